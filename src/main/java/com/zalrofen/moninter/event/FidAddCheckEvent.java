/*
 * Holds the result of the add check, either a PdvFid or an error message and code. The empty
 * constructor leaves all three null, so the sender must call the setters for whichever outcome
 * applies.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.PdvFid;

public class FidAddCheckEvent {
    private PdvFid pdvFid;
    private String errorMessage;
    private String errorCode;

    public FidAddCheckEvent() {
    }

    public PdvFid getPdvFid() {
        return pdvFid;
    }

    public void setPdvFid(PdvFid pdvFid) {
        this.pdvFid = pdvFid;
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
