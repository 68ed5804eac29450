/*
 * Carries the User after the email change, or an error message and code. All three start null and
 * are set only through setters, since there is no other constructor.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.User;

public class ModifyUserEventChangeEmail {
    private User user;
    private String errorMessage;
    private String errorCode;

    public ModifyUserEventChangeEmail() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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
