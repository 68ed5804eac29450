/*
 * Holds the outcome of a login in the password-change flow: loginDone, which is false until set,
 * plus an error message and code. Unlike LoginUserEvent it carries no User.
 */
package com.zalrofen.moninter.event;

public class LoginUserChangePwdEvent {
    private boolean loginDone;
    private String errorMessage;
    private String errorCode;

    public LoginUserChangePwdEvent() {
    }

    public boolean isLoginDone() {
        return loginDone;
    }

    public void setLoginDone(boolean loginDone) {
        this.loginDone = loginDone;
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
