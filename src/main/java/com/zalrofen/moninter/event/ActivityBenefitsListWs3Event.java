/*
 * Plain data holder posted on the bus. The no-argument constructor leaves all three fields null,
 * and the poster fills them through setters.
 */
package com.zalrofen.moninter.event;

/**
 * Result of loading offers onto the card, for the benefits list screen.
 */
public class ActivityBenefitsListWs3Event {
    /**
     * Ids of the offers the server loaded and those it refused; null when the call failed.
     */
    private String[] loaded;
    private String[] failed;
    /**
     * Stays null unless the poster calls setErrorMessage.
     */
    private String errorMessage;

    public ActivityBenefitsListWs3Event() {
    }

    /**
     * Returns the array itself, not a copy, so changes made by one subscriber are seen by later
     * ones.
     */
    public String[] getLoaded() {
        return loaded;
    }

    public void setLoaded(String[] loaded) {
        this.loaded = loaded;
    }

    public String[] getFailed() {
        return failed;
    }

    public void setFailed(String[] failed) {
        this.failed = failed;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
