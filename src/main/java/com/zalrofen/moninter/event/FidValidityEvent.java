/*
 * Carries fidPdv as a plain string, or an error message and code. All three start null and are
 * filled only through the setters, since this is the only constructor.
 */
package com.zalrofen.moninter.event;

public class FidValidityEvent {
    private String fidPdv;
    private String errorMessage;
    private String errorCode;

    public FidValidityEvent() {
    }

    public String getFidPdv() {
        return fidPdv;
    }

    public void setFidPdv(String fidPdv) {
        this.fidPdv = fidPdv;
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
