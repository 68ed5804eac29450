/*
 * Reports whether the user was deleted. The flag is fixed at construction, with no setter.
 */
package com.zalrofen.moninter.event;

public class DeleteUserEvent {
    private boolean userDeleted;

    public DeleteUserEvent(boolean userDeleted) {
        this.userDeleted = userDeleted;
    }

    public boolean isUserDeleted() {
        return userDeleted;
    }
}
