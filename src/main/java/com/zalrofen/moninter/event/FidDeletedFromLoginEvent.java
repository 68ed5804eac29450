/*
 * Reports the result of a deletion made during login: a success flag that stays false until set,
 * plus an error message and code. Because it is a distinct class, neither it nor FidDeletedEvent
 * can be used where the other is expected.
 */
package com.zalrofen.moninter.event;

/**
 * Same fields as FidDeletedEvent; posted when the card is removed during login.
 */
public class FidDeletedFromLoginEvent {
    private boolean fidDeleted;
    private String errorMessage;
    private String errorCode;

    public FidDeletedFromLoginEvent() {
    }

    public boolean isFidDeleted() {
        return fidDeleted;
    }

    public void setFidDeleted(boolean fidDeleted) {
        this.fidDeleted = fidDeleted;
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
