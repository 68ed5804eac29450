/*
 * Bus event carrying one name string, given at construction and replaceable through setName.
 */
package com.zalrofen.moninter.event;

public class ChangeListNameEvent {
    private String name;

    public ChangeListNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
