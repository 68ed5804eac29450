/*
 * Same shape as the other contributor list events: a Contributor list, a loaded flag, and an error
 * message and code. Each field is null or false until its setter runs.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.Contributor;

import java.util.ArrayList;

/**
 * The contributor list events share their fields; only the class type tells them apart.
 */
public class ContributorForLoginListEvent {
    /**
     * Null when the list could not be loaded.
     */
    private ArrayList<Contributor> contributor;
    /**
     * Defaults to false. The flag and the list are set separately, so a true flag does not by
     * itself ensure a non-null list.
     */
    private boolean isContributorListLoaded;
    private String errorMessage;
    private String errorCode;

    public ContributorForLoginListEvent() {
    }

    /**
     * Hands back the held list, not a copy.
     */
    public ArrayList<Contributor> getContributor() {
        return contributor;
    }

    public void setContributor(ArrayList<Contributor> contributor) {
        this.contributor = contributor;
    }

    public boolean getIsContributorListLoaded() {
        return isContributorListLoaded;
    }

    public void setIsContributorListLoaded(boolean isContributorListLoaded) {
        this.isContributorListLoaded = isContributorListLoaded;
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
