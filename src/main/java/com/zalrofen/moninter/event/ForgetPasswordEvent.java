/*
 * Pairs a boolean completion flag with an email string. After the no-argument constructor the flag
 * is false and the email is null.
 */
package com.zalrofen.moninter.event;

public class ForgetPasswordEvent {
    private boolean requestDone;
    private String email;

    public ForgetPasswordEvent() {
    }

    public ForgetPasswordEvent(boolean requestDone, String email) {
        this.requestDone = requestDone;
        this.email = email;
    }

    public boolean isRequestDone() {
        return this.requestDone;
    }

    public void setRequestDone(boolean loginDone) {
        this.requestDone = loginDone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
