/*
 * Pairs a shopping list with a position. The position is an int stored unchecked, so nothing here
 * makes it a valid index, and the list is held by reference.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.ShoppingList;

public class ModifyListEvent {
    private int position;
    private ShoppingList shoppingList;

    public ModifyListEvent(int position, ShoppingList shoppingList) {
        this.position = position;
        this.shoppingList = shoppingList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ShoppingList getShoppingList() {
        return shoppingList;
    }

    public void setShoppingList(ShoppingList shoppingList) {
        this.shoppingList = shoppingList;
    }
}
