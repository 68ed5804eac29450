/*
 * Bus event carrying one CatalogDetails plus an error message and code, each settable after
 * construction.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.CatalogDetails;

public class CatalogLoadedEvent {
    private CatalogDetails catalog;
    private String errorMessage;
    private String errorCode;

    /**
     * Every field starts null.
     */
    public CatalogLoadedEvent() {
    }

    /**
     * Sets the catalog only; errorMessage and errorCode stay null.
     */
    public CatalogLoadedEvent(CatalogDetails catalog) {
        this.catalog = catalog;
    }

    /**
     * Null unless given to the constructor or to setCatalog.
     */
    public CatalogDetails getCatalog() {
        return catalog;
    }

    public void setCatalog(CatalogDetails catalog) {
        this.catalog = catalog;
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
