/*
 * Bus event reporting a contributor deletion as a boolean, with an error message and code.
 */
package com.zalrofen.moninter.event;

public class ContributorDeleteEvent {
    /**
     * Primitive, so it is false until setIsContributorDeleted(true) is called; an event posted
     * without that setter reads as not deleted.
     */
    private boolean isContributorDeleted;
    private String errorMessage;
    private String errorCode;

    public ContributorDeleteEvent() {
    }

    public boolean getIsContributorDeleted() {
        return isContributorDeleted;
    }

    public void setIsContributorDeleted(boolean isContributorDeleted) {
        this.isContributorDeleted = isContributorDeleted;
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
