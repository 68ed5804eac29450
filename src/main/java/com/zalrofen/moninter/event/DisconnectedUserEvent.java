/*
 * Reports whether the user was disconnected. The flag is set once in the constructor and cannot
 * change afterwards.
 */
package com.zalrofen.moninter.event;

public class DisconnectedUserEvent {
    private boolean userDisconnected;

    public DisconnectedUserEvent(boolean userDisconnected) {
        this.userDisconnected = userDisconnected;
    }

    public boolean isUserDisconnected() {
        return userDisconnected;
    }
}
