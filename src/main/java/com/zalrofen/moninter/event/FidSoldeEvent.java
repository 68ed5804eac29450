/*
 * Carries a FidCardV2 or an error message and code. The empty constructor leaves all three null,
 * so which fields the sender filled tells the reader which outcome it got.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.FidCardV2;

public class FidSoldeEvent {
    private FidCardV2 fidCard;
    private String errorMessage;
    private String errorCode;

    public FidSoldeEvent() {
    }

    public FidCardV2 getFidCard() {
        return fidCard;
    }

    public void setFidCard(FidCardV2 fidCard) {
        this.fidCard = fidCard;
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
