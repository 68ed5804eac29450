/*
 * Base for the shopping-list tests. It holds the test account's credentials, a few catalogue
 * product ids, and steps that log in, open the lists screen, and open a list's page or menu. It
 * also reads lists back either from the phone's DataManager or from the backend's State. Screens
 * are moved with ListsDriver, and the After hook empties its records of paused screens after every
 * test. Backend reads lock the state's monitor, as ListsDriver.serverList does. The waiting
 * helpers poll, because loading and syncing run asynchronously.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.dialog.MyListsBottomDialog;
import com.zalrofen.moninter.ui.dialog.PrepareListEditBottomDialog;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.State;

/** Shared steps of the shopping-list tests, on a phone whose screen holds a list of a few shelves. */
@Config(qualifiers = "w360dp-h800dp")
public abstract class ListsTest extends AppTest {

    static final String JEAN = "jean.dupont@example.fr";
    /**
     * The client id passed to serverList for lists owned by the JEAN account.
     */
    static final String JEAN_ID = "100001";

    // nomenclature articles (assets/nomenclature.json)
    static final long POMMES = 200020010001L;
    static final long CAROTTES = 200020020001L;
    static final long LAIT = 200010010001L;
    static final long SPAGHETTI = 100010010001L;
    static final long THON = 100010020002L;

    @After
    public void closeScreensInTheBackground() {
        ListsDriver.closePaused();
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MFSC_Settings", Context.MODE_PRIVATE);
    }

    /** Jean, who has seen the tutorial before, logs in and opens "Mes listes" from the home tile. */
    static Activity myListsOfJean() throws Exception {
        // Marking the tutorial as seen keeps the first tap on the lists tile from opening the
        // video screen instead of the lists.
        settings().edit().putBoolean("tutorialDisplayed", true).commit();
        Activity home = AppDriver.logIn(JEAN, "motdepasse1");
        AppDriver.click(home, R.id.home_item_shopping_lists);
        return ListsDriver.open(home, 10000);
    }

    static ListView rows(Activity lists) {
        return AppDriver.view(lists, R.id.my_list);
    }

    /** Taps the list's row, then "Préparer ma liste" (0) or "Faire mes courses" (1) in its menu. */
    static Activity openList(Activity lists, String name, int choice) throws Exception {
        // Clicks the row's text container, not the row itself. The menu fragment is then awaited
        // before its row is tapped.
        AppDriver.click(ListsDriver.row(rows(lists), name).findViewById(R.id.my_lists_text_container));
        MyListsBottomDialog menu = ListsDriver.dialog(lists, MyListsBottomDialog.class);
        ListsDriver.tapRow((ListView) ListsDriver.in(menu, R.id.dialog_bottom_list), choice);
        // The chosen menu row starts the list screen, which open waits for and returns.
        return ListsDriver.open(lists, 10000);
    }

    /** The list of the page "Je prépare ma liste" (PrepareListFragment) or "Je suis en magasin". */
    static ListView page(Activity list, Class<? extends Fragment> page) {
        for (Fragment f : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                // Each page keeps its list under its own view id. Any page class other than
                // PrepareListFragment is looked up under shopping_list.
                return (ListView) f.getView().findViewById(
                        page == PrepareListFragment.class ? R.id.dragndrop_list : R.id.shopping_list);
            }
        }
        throw new AssertionError("No page " + page.getSimpleName());
    }

    /** Opens the shelves (closed when the list comes from the stand-in) by tapping them. */
    static void openShelves(ListView list, String... shelves) {
        for (String shelf : shelves) {
            // Each tap idles the main looper before the next shelf name is looked up among the
            // visible rows.
            ListsDriver.tapRow(list, shelf);
        }
    }

    /** "Options" in the action bar, then that row of the list's menu. */
    static void listMenu(Activity list, int row) {
        AppDriver.click(list, R.id.action_bar_more_button);
        PrepareListEditBottomDialog menu = ListsDriver.dialog(list, PrepareListEditBottomDialog.class);
        ListsDriver.tapRow((ListView) ListsDriver.in(menu, R.id.dialog_bottom_list), row);
    }

    /** The list stored on the phone under that name, or null. */
    static ShoppingList stored(String name) {
        List<ShoppingList> all = DataManager.getInstance().getShoppingLists();
        // A null result from getShoppingLists is treated as no lists. The first list with that
        // name wins.
        for (ShoppingList list : all == null ? new ArrayList<ShoppingList>() : all) {
            if (name.equals(list.getName())) {
                return list;
            }
        }
        return null;
    }

    /** Name and quantity of each article of the stored list. */
    static List<String> articles(ShoppingList list) {
        List<String> result = new ArrayList<>();
        for (Shelf shelf : list.getShelves()) {
            for (GenericArticle article : shelf.getArticles()) {
                // Example: an article named Pommes with amount 2 gives "Pommes x2". Shelves and
                // articles keep their stored order.
                result.add(article.getName() + " x" + article.getAmount());
            }
        }
        return result;
    }

    /** The stand-in's list of that name, or null. */
    static State.ShoppingList onStandIn(String name) {
        // Locks the same monitor serverList writes under, so the lists are never read half-built.
        synchronized (Backend.state()) {
            for (State.ShoppingList list : Backend.state().lists.values()) {
                if (name.equals(list.name)) {
                    return list;
                }
            }
            return null;
        }
    }

    /** Name and quantity of each product of the stand-in's list. */
    static List<String> products(State.ShoppingList list) {
        List<String> result = new ArrayList<>();
        synchronized (Backend.state()) {
            for (Map<String, Object> p : list.products.values()) {
                // Uses the keys serverList writes. A product map without libelleProduit would show
                // as null.
                result.add(p.get("libelleProduit") + " x" + p.get("qteProduit"));
            }
        }
        return result;
    }

    /** Waits until the row showing that name shows exactly these texts (the screen may still be loading). */
    static void assertRow(ListView list, String name, String... texts) {
        List<String> expected = java.util.Arrays.asList(texts);
        try {
            AppDriver.waitUntil("the row " + expected, 10000,
                    () -> expected.equals(ListsDriver.texts(ListsDriver.row(list, name))));
        } catch (AssertionError e) {
            // row waits again here and can itself fail if the row has disappeared meanwhile.
            throw new AssertionError("expected row " + expected + " but was " + ListsDriver.texts(ListsDriver.row(list, name)));
        }
    }

    /** Waits for the scheduled sync to bring the stand-in to that state. */
    static void synced(String what, Callable<Boolean> condition) {
        // Allows twenty seconds, twice the other waits, because the sync runs on its own schedule.
        AppDriver.waitUntil(what, 20000, condition);
    }
}
