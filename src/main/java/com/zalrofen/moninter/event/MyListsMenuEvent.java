/*
 * Pairs an int action code with the ShoppingList it targets, using five named codes. Any int is
 * accepted by the constructor and the setter.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.ShoppingList;

/**
 * Used to load MyLists Menu events.
 */
public class MyListsMenuEvent {
    /**
     * The codes span 0 to 4 but are declared out of numeric order: RENAME 0, DELETE 1, SHARE 2,
     * MANAGE_CONTRIB 3, STOP_CONTRIB 4. SHARE and STOP_CONTRIB differ from
     * MyListsContributorMenuEvent, so codes cannot be reused between the two classes.
     */
    public static final int DELETE = 1;
    public static final int RENAME = 0;
    public static final int SHARE = 2;
    public static final int STOP_CONTRIB = 4;
    public static final int MANAGE_CONTRIB = 3;

    private int eventType;

    private ShoppingList shoppingList;

    public MyListsMenuEvent(int eventType, ShoppingList shoppingList) {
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
