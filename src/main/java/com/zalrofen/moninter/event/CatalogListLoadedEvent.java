/*
 * Bus event carrying a list of CatalogDetails plus an error message and code, each replaceable
 * through its setter.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.CatalogDetails;

import java.util.ArrayList;

public class CatalogListLoadedEvent {
    private ArrayList<CatalogDetails> catalogs;
    private String errorMessage;
    private String errorCode;

    /**
     * Leaves the list and both error fields null.
     */
    public CatalogListLoadedEvent() {
    }

    /**
     * Keeps the given list itself, not a copy; the error fields stay null.
     */
    public CatalogListLoadedEvent(ArrayList<CatalogDetails> catalogs) {
        this.catalogs = catalogs;
    }

    /**
     * Returns the held list, so one subscriber's changes are visible to others.
     */
    public ArrayList<CatalogDetails> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(ArrayList<CatalogDetails> catalogs) {
        this.catalogs = catalogs;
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
