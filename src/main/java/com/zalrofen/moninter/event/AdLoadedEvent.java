/*
 * Bus event carrying a list of Ad together with an optional error message and code.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.Ad;

import java.util.ArrayList;

public class AdLoadedEvent {
    private ArrayList<Ad> adList;
    private String errorMessage;
    private String errorCode;

    /**
     * Leaves adList null. There is no setter for it, so only the list constructor can supply ads.
     */
    public AdLoadedEvent() {
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through.
     */
    public AdLoadedEvent(ArrayList<Ad> adList) {
        this.adList = adList;
    }

    public ArrayList<Ad> getAdList() {
        return adList;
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
