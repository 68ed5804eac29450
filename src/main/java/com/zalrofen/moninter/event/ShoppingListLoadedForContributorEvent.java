/*
 * Holds a ShoppingList list and a ShoppingListFragment.FragmentContainer value, with the same
 * layout as the other shopping-list load events. Both fields stay null when the empty constructor
 * is used and no setter is called.
 */
package com.zalrofen.moninter.event;

import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.shoppinglist.ShoppingListFragment;

import java.util.ArrayList;

/**
 * Event launched to load list for contributors
 */
public class ShoppingListLoadedForContributorEvent {
    private ArrayList<ShoppingList> shoppingList;
    /**
     * Depends on the nested FragmentContainer type of ShoppingListFragment, so this event compiles
     * only alongside that UI class.
     */
    private ShoppingListFragment.FragmentContainer fragmentContainer;

    public ShoppingListLoadedForContributorEvent() {
    }

    /**
     * Stores the list and the container by reference, with no null check and no defensive copy.
     */
    public ShoppingListLoadedForContributorEvent(ArrayList<ShoppingList> shoppingList, ShoppingListFragment.FragmentContainer fragmentContainer) {
        this.shoppingList = shoppingList;
        this.fragmentContainer = fragmentContainer;
    }

    public ArrayList<ShoppingList> getShoppingList() {
        return this.shoppingList;
    }

    /**
     * The parameter is named list here, unlike the sibling classes, but it is assigned to the same
     * shoppingList field.
     */
    public void setShoppingList(ArrayList<ShoppingList> list) {
        this.shoppingList = list;
    }

    public ShoppingListFragment.FragmentContainer getFragmentContainer() {
        return fragmentContainer;
    }

    public void setFragmentContainer(ShoppingListFragment.FragmentContainer fragmentContainer) {
        this.fragmentContainer = fragmentContainer;
    }
}
