/*
 * Wraps the shopping list chosen as the default. The list is held by reference, so edits made to
 * it after sending are visible to the reader.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.ShoppingList;

public class DefaultShoppingListDefinedEvent {
    private ShoppingList shoppingList;

    public DefaultShoppingListDefinedEvent(ShoppingList shoppingList) {
        this.shoppingList = shoppingList;
    }

    public ShoppingList getShoppingList() {
        return shoppingList;
    }

    public void setShoppingList(ShoppingList shoppingList) {
        this.shoppingList = shoppingList;
    }
}
