/*
 * Wraps the shopping list to remove. It is held by reference, so later edits to that object are
 * visible to the reader.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.ShoppingList;

public class RemoveShoppingListsEvent {
    private ShoppingList shoppingList;

    public RemoveShoppingListsEvent(ShoppingList shoppingList) {
        this.shoppingList = shoppingList;
    }

    public ShoppingList getShoppingList() {
        return shoppingList;
    }

    public void setShoppingList(ShoppingList shoppingList) {
        this.shoppingList = shoppingList;
    }
}
