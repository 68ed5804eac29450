package com.zalrofen.moninter.ui.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;

import org.junit.Test;

import java.util.Arrays;

/** Job 41: shopping in the store with the list. */
public class ShoppingTest extends ListsTest {

    /** Ticked articles go to the caddie and stay ticked; "Tout décocher" puts them all back. */
    @Test
    public void tickArticlesOffThenDeselectAll() throws Exception {
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 2}, new long[] {LAIT, 1}, new long[] {SPAGHETTI, 1});
        Activity list = openList(myListsOfJean(), "Courses", 1);
        assertEquals(1, ((PrepareListActivity) list).getPager().getCurrentItem());
        ListView shopping = page(list, ShoppingFragment.class);
        openShelves(shopping, "Crèmerie / 1 produit", "Épicerie salée / 1 produit", "Fruits et légumes / 1 produit");

        AppDriver.click(ListsDriver.row(shopping, "Lait demi-écrémé").findViewById(R.id.prepare_list_text));
        AppDriver.click(ListsDriver.row(shopping, "Pommes").findViewById(R.id.prepare_list_text));

        assertFalse(ListsDriver.shown(shopping).contains("Lait demi-écrémé"));
        assertFalse(ListsDriver.shown(shopping).contains("Pommes"));
        assertTrue(ListsDriver.shown(shopping).contains("Spaghetti"));
        assertTrue(AppDriver.shows(list, "Dans mon caddie"));
        assertEquals(2, stored("Courses").getStrippedArticleAmount());

        listMenu(list, 1);

        assertTrue(ListsDriver.shown(shopping).containsAll(Arrays.asList("Lait demi-écrémé", "Pommes", "Spaghetti")));
        assertFalse(AppDriver.shows(list, "Dans mon caddie"));
        assertEquals(0, stored("Courses").getStrippedArticleAmount());
    }
}
