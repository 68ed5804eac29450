/*
 * Holds a FidCguResponse, an error message and an error code, all null until set. Otto matches
 * subscribers by the posted object's class, so a CguLoadedEvent handler never receives this event,
 * nor the reverse.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.FidCguResponse;

/**
 * Same fields as CguLoadedEvent; this one goes to the CGU dialog.
 */
public class CguLoadedForDialogEvent {
    private FidCguResponse cgu;
    private String errorMessage;
    private String errorCode;

    public CguLoadedForDialogEvent() {
    }

    public FidCguResponse getCgu() {
        return cgu;
    }

    public void setCgu(FidCguResponse cgu) {
        this.cgu = cgu;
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
