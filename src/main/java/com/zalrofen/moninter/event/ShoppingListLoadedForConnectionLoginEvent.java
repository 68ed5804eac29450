/*
 * Holds a list of ShoppingList objects and a ShoppingListFragment.FragmentContainer value. These
 * are filled by the two-argument constructor or by the setters. Its fields match the other
 * shopping-list load events, so the class type alone tells them apart.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.shoppinglist.ShoppingListFragment;

import java.util.ArrayList;

public class ShoppingListLoadedForConnectionLoginEvent {
    private ArrayList<ShoppingList> shoppingList;
    /**
     * Is null after the no-argument constructor until setFragmentContainer is called.
     */
    private ShoppingListFragment.FragmentContainer fragmentContainer;

    public ShoppingListLoadedForConnectionLoginEvent() {
    }

    /**
     * Assigns both references without copying or validating them, so the list returned later is
     * the very object passed in here.
     */
    public ShoppingListLoadedForConnectionLoginEvent(ArrayList<ShoppingList> shoppingList, ShoppingListFragment.FragmentContainer fragmentContainer) {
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
