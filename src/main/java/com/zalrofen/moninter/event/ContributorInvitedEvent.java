/*
 * Bus event reporting an invitation: a Contributor list, an invited flag, and an error message and
 * code, all set through setters after the empty constructor.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.Contributor;

import java.util.ArrayList;

public class ContributorInvitedEvent {
    private ArrayList<Contributor> contributor;
    /**
     * Primitive, so it is false until setIsContributorInvited(true) runs. It is set apart from the
     * list, which may still be null when the flag is true.
     */
    private boolean isContributorInvited;
    private String errorMessage;
    private String errorCode;

    public ContributorInvitedEvent() {
    }

    public ArrayList<Contributor> getContributor() {
        return contributor;
    }

    public void setContributor(ArrayList<Contributor> contributor) {
        this.contributor = contributor;
    }

    public boolean getIsContributorInvited() {
        return isContributorInvited;
    }

    public void setIsContributorInvited(boolean isContributorInvited) {
        this.isContributorInvited = isContributorInvited;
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
