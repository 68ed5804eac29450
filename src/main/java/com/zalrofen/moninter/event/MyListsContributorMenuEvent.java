/*
 * Pairs an int action code with the ShoppingList it applies to. Two constants name the codes, but
 * the constructor and the setter accept any int without checking.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.ShoppingList;

/**
 * Used to load MyListsContributor Menu events.
 */
public class MyListsContributorMenuEvent {
    /**
     * STOP_CONTRIB is 1 and SHARE is 0, so comparing eventType with these constants tells the two
     * actions apart. These values differ from the same-named constants in MyListsMenuEvent.
     */
    public static final int STOP_CONTRIB = 1;
    public static final int SHARE = 0;

    private int eventType;

    private ShoppingList shoppingList;

    public MyListsContributorMenuEvent(int eventType, ShoppingList shoppingList) {
        this.eventType = eventType;
        this.shoppingList = shoppingList;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public ShoppingList getShoppingList() {
        return shoppingList;
    }

    public void setShoppingList(ShoppingList shoppingList) {
        this.shoppingList = shoppingList;
    }
}
