/*
 * Wraps one PrepareListMenuEventType value. The enum restricts the action to its six constants or
 * null, unlike the int codes used by the list menu events.
 */
package com.zalrofen.moninter.event;

public class PrepareListMenuEvent {
    private PrepareListMenuEventType eventType;

    public PrepareListMenuEvent(PrepareListMenuEventType eventType) {
        this.eventType = eventType;
    }

    public PrepareListMenuEventType getEventType() {
        return eventType;
    }

    public void setEventType(PrepareListMenuEventType eventType) {
        this.eventType = eventType;
    }

    public enum PrepareListMenuEventType {
        RENAME, MOVE, DELETE, DELETE_ALL, SHARE, DESELECT_ALL;
    }
}
