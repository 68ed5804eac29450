/*
 * Bus event carrying an updated flag with an error message and code, all set through setters.
 */
package com.zalrofen.moninter.event;

public class ContributorListUpdateEvent {
    /**
     * Primitive, so it reads false until setIsContributorListUpdated(true) is called.
     */
    private boolean isContributorListUpdated;
    private String errorMessage;
    private String errorCode;

    public ContributorListUpdateEvent() {
    }

    public boolean getIsContributorListUpdated() {
        return isContributorListUpdated;
    }

    public void setIsContributorListUpdated(boolean isContributorListUpdated) {
        this.isContributorListUpdated = isContributorListUpdated;
    }

    /**
     * Null unless the poster sets it.
     */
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
