/*
 * Pairs a ShoppingList list with a ShoppingListFragment.FragmentContainer value, using the same
 * fields and accessors as the other shopping-list event classes here. Only the class type
 * distinguishes it from them.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.shoppinglist.ShoppingListFragment;

import java.util.ArrayList;

public class ShoppingListLoadedEvent {
    private ArrayList<ShoppingList> shoppingList;
    /**
     * Refers to a type nested in the UI fragment class, which ties this event to
     * ShoppingListFragment.
     */
    private ShoppingListFragment.FragmentContainer fragmentContainer;

    public ShoppingListLoadedEvent() {
    }

    /**
     * Keeps the caller's list reference directly, so both sides see later edits to the same list.
     * Null values are stored as they are.
     */
    public ShoppingListLoadedEvent(ArrayList<ShoppingList> shoppingList, ShoppingListFragment.FragmentContainer fragmentContainer) {
        this.shoppingList = shoppingList;
        this.fragmentContainer = fragmentContainer;
    }

    public ArrayList<ShoppingList> getShoppingList() {
        return this.shoppingList;
    }

    public void setShoppingList(ArrayList<ShoppingList> shoppingList) {
        this.shoppingList = shoppingList;
    }

    public ShoppingListFragment.FragmentContainer getFragmentContainer() {
        return fragmentContainer;
    }

    public void setFragmentContainer(ShoppingListFragment.FragmentContainer fragmentContainer) {
        this.fragmentContainer = fragmentContainer;
    }
}
