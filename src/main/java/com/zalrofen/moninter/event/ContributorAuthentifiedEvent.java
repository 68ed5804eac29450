/*
 * Bus event reporting a contributor authentication. It carries a code string, the
 * AuthentifiedContributor, a three-state flag, and an error message and code, all null after the
 * empty constructor.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.AuthentifiedContributor;

public class ContributorAuthentifiedEvent {
    private String code;
    private AuthentifiedContributor contributor;
    /**
     * Boxed: stays null when the event only carries synchronised lists, and the subscriber then
     * ignores it.
     */
    private Boolean isContributorAuthentified;
    private String errorMessage;
    private String errorCode;

    public ContributorAuthentifiedEvent() {
    }

    /**
     * The code string exactly as the poster set it; null by default.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Null unless setContributor is called.
     */
    public AuthentifiedContributor getContributor() {
        return contributor;
    }

    public void setContributor(AuthentifiedContributor contributor) {
        this.contributor = contributor;
    }

    /**
     * Returns the boxed flag, which may be null. Unboxing a null flag throws NullPointerException,
     * so test for null before using it as a boolean.
     */
    public Boolean getIsContributorAuthentified() {
        return isContributorAuthentified;
    }

    public void setIsContributorAuthentified(Boolean isContributorAuthentified) {
        this.isContributorAuthentified = isContributorAuthentified;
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
