/*
 * Orders ShoppingList objects newest first by negating the natural ascending comparison of their
 * dates.
 */
package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.ShoppingList;

import java.util.Comparator;

public class ShoppingListComparator implements Comparator<ShoppingList> {

    @Override
    public int compare(ShoppingList shoppingList1, ShoppingList shoppingList2) {
        return -shoppingList1.getDate().compareTo(shoppingList2.getDate());
    }
}
