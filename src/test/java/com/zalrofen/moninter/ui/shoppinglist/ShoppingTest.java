/*
 * Checks the shopping page of an opened list. Tapping an article's text puts it in the basket: the
 * row leaves its shelf, "Dans mon caddie" appears, the device counts it through
 * getStrippedArticleAmount, and the backend marks it with panier = 1. Once the backend shows both
 * ticks, the test leaves and reopens the list to see that they persist. Menu entry 1 then clears
 * them all.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.ui.BaseActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import backend.Backend;
import backend.State;

/** Shopping in the store with the list. */
public class ShoppingTest extends ListsTest {

    /** Ticked articles go to the caddie and stay ticked, through the sync too; "Tout décocher" puts them all back. */
    @Test
    public void tickArticlesOffThenDeselectAll() throws Exception {
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 2}, new long[] {LAIT, 1}, new long[] {SPAGHETTI, 1});
        Activity lists = myListsOfJean();
        // Page 1 of the pager is the shopping page; the assertion confirms openList opened it
        // there.
        Activity list = openList(lists, "Courses", 1);
        assertEquals(1, ((PrepareListActivity) list).getPager().getCurrentItem());
        ListView shopping = page(list, ShoppingFragment.class);
        openShelves(shopping, "Crèmerie / 1 produit", "Épicerie salée / 1 produit", "Fruits et légumes / 1 produit");

        // Tapping the text ticks the row: the two ticked articles leave the shelf listing,
        // Spaghetti stays, and the stored count becomes 2.
        AppDriver.click(ListsDriver.row(shopping, "Lait demi-écrémé").findViewById(R.id.prepare_list_text));
        AppDriver.click(ListsDriver.row(shopping, "Pommes").findViewById(R.id.prepare_list_text));

        assertFalse(ListsDriver.shown(shopping).contains("Lait demi-écrémé"));
        assertFalse(ListsDriver.shown(shopping).contains("Pommes"));
        assertTrue(ListsDriver.shown(shopping).contains("Spaghetti"));
        assertTrue(AppDriver.shows(list, "Dans mon caddie"));
        assertEquals(2, stored("Courses").getStrippedArticleAmount());

        // the sync carries the ticks to the stand-in, and back on my lists they come back from it
        synced("the ticks on the stand-in", () -> ticked(onStandIn("Courses")) == 2);
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ListsDriver.back(list, lists);
        // The test reopens the list only once the lists screen no longer shows its help dialog.
        AppDriver.waitUntil("the lists reloaded", 10000, () -> !((BaseActivity) lists).isHelpDialogShowing());
        list = openList(lists, "Courses", 1);
        shopping = page(list, ShoppingFragment.class);
        assertEquals(2, stored("Courses").getStrippedArticleAmount());
        assertTrue(AppDriver.shows(list, "Dans mon caddie"));

        // Menu entry 1 unticks everything. Shelves must be expanded again before the returned rows
        // can be seen.
        listMenu(list, 1);
        openShelves(shopping, "Crèmerie / 1 produit", "Épicerie salée / 1 produit", "Fruits et légumes / 1 produit");

        assertTrue(ListsDriver.shown(shopping).containsAll(Arrays.asList("Lait demi-écrémé", "Pommes", "Spaghetti")));
        assertFalse(AppDriver.shows(list, "Dans mon caddie"));
        assertEquals(0, stored("Courses").getStrippedArticleAmount());
    }

    /** How many products of the stand-in's list are in the basket. */
    private static int ticked(State.ShoppingList list) {
        // Counts while holding Backend.state()'s lock, so code that updates the state under that
        // lock cannot change the products mid-count. panier is compared with Long 1, so any other
        // value or numeric type counts as not in the basket.
        int count = 0;
        synchronized (Backend.state()) {
            for (Map<String, Object> product : list.products.values()) {
                count += Long.valueOf(1).equals(product.get("panier")) ? 1 : 0;
            }
        }
        return count;
    }
}
