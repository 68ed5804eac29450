/*
 * Bus event carrying one CatalogArticle plus an error message and code, each settable after
 * construction.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.CatalogArticle;

public class CatalogArticleLoadedEvent {
    private CatalogArticle catalogArticle;
    private String errorMessage;
    private String errorCode;

    /**
     * Leaves every field null; the poster fills the ones it has through the setters.
     */
    public CatalogArticleLoadedEvent() {
    }

    /**
     * Sets only the article; the error fields stay null.
     */
    public CatalogArticleLoadedEvent(CatalogArticle catalogArticle) {
        this.catalogArticle = catalogArticle;
    }

    /**
     * Null when built with the empty constructor and never set.
     */
    public CatalogArticle getCatalogArticle() {
        return catalogArticle;
    }

    public void setCatalogArticle(CatalogArticle catalogArticle) {
        this.catalogArticle = catalogArticle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
