/*
 * End-to-end tests of the monthly personal offers screen, run through the app's activities under
 * Robolectric against a backend in the same process, whose shared state and request log the tests
 * seed and read. Each test logs in and opens the offers from the home tile. The helpers skip the
 * first-visit tutorial and wait for the fetch to end. The test then works the grid, the category
 * drawer, the basket and the shopping-list dialogs. Request counts are compared before and after
 * an action, so requests made during login do not matter. Loaded offers are seeded and read in the
 * backend under the encrypted card number that cardKey computes.
 */
package com.zalrofen.moninter.ui.benefit;

import static com.zalrofen.moninter.testing.AccountSteps.tapInDialog;
import static com.zalrofen.moninter.testing.AccountSteps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.utils.RijndaelCrypt;
import com.zalrofen.moninter.ui.dialog.AddLoadedPersonalBenefitArticleDialog;
import com.zalrofen.moninter.ui.dialog.AddPersonalBenefitArticleDialog;
import com.zalrofen.moninter.ui.dialog.CreateNewPersonalBenefitListDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.State;

/**
 * The personal offers of the month, reached from the home tile. The offers of the
 * card and store and the loading of offers go to the offers stand-in with the card number
 * encrypted by the key of the catalina.key setting; the stand-in keeps the loaded offers per
 * encrypted card.
 */
public class BenefitsTest extends AppTest {

    private static final String EMAIL = "jean.dupont@example.fr";
    /**
     * The six offers of the month that the grid lists when none is loaded on the card; tests find
     * grid cells by these names.
     */
    private static final List<String> MONTH = List.of("Café moulu Café des Monts", "Pâtes Pâtes Bella",
            "Eau minérale Source Claire", "Jus de fruits Jus du Verger", "Gel douche Douceur", "Lessive Blanc Net");
    /**
     * Text of the dialog that confirms a load; tests wait for it before tapping through to the
     * offers.
     */
    private static final String LOADED = "Vos avantages sont bien chargés sur votre carte de fidélité.";

    @Test
    public void firstVisitShowsTheTutorialThenTheOffersOfMyCardAndStore() throws Exception {
        Activity home = AppDriver.logIn(EMAIL, "motdepasse1");
        // Counts are taken after login, so each later assertion checks exactly one new request of
        // each kind, caused by opening the screen.
        int fetched = count("GET www.offers.example/api/offers/loaded_updated -> 200");
        int categories = count("GET www.bons.example/api/categories -> 200");
        int ordered = count("POST www.offers.example/api/offers/ltc_ordered_for_user -> 200");

        AppDriver.click(home, R.id.home_item_personal_benefit);
        // The first visit goes to the tutorial instead of the list; the second visit at the end of
        // the test must skip it.
        Activity tuto = AppDriver.next(home, 10000);
        assertEquals(TutoActivity.class, tuto.getClass());
        AppDriver.click(tuto, R.id.tuto_button_exit);
        BenefitsListActivity list = open(tuto);

        // Leaving the tutorial stores the flag that makes later visits open the list directly.
        assertEquals("true", prefs().getString("Load2CardTutoDone", null));
        assertEquals(fetched + 1, count("GET www.offers.example/api/offers/loaded_updated -> 200"));
        assertEquals(categories + 1, count("GET www.bons.example/api/categories -> 200"));
        assertEquals(ordered + 1, count("POST www.offers.example/api/offers/ltc_ordered_for_user -> 200"));
        // Categories 1 to 3 are cached in preferences from the categories request.
        for (int id = 1; id <= 3; id++) {
            assertNotNull(prefs().getString("BenefitCategory" + id, null));
        }
        assertTrue(AppDriver.shows(list, "Mes avantages à charger"));
        assertEquals(MONTH.size(), names(list).size());
        assertTrue(names(list).containsAll(MONTH));

        list.onBackPressed();
        // Second visit: with the flag set, the home tile opens the list itself.
        AppDriver.click(home, R.id.home_item_personal_benefit);
        assertEquals(BenefitsListActivity.class, AppDriver.next(home, 10000).getClass());
    }

    @Test
    public void loadedOffersAreListedWithTheirTotal() throws Exception {
        Activity home = AppDriver.logIn(EMAIL, "motdepasse1");
        // Ids 11 and 13 are the café and water offers, so the screen must show those two as
        // loaded.
        loadedAtTheStandIn("11", "13");

        BenefitsListActivity list = openFromHome(home);

        List<String> texts = AppDriver.visibleTexts(list);
        assertTrue(texts.contains("Mes avantages chargés"));
        assertTrue(texts.contains("Vous avez 2 avantages chargés sur votre carte"));
        assertTrue(texts.contains("Soit 2,50 € d'économies"));
        assertEquals(List.of("Café moulu Café des Monts", "Eau minérale Source Claire"), names(list));
        // The toast counts down from a card limit of 30, so 2 loaded offers leave 28.
        assertEquals("Vous avez 2 avantages chargés sur votre carte. Il vous reste 28 avantages à charger.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineInANewMonthShowsNoConnectionUntilRetried() throws Exception {
        Activity home = AppDriver.logIn(EMAIL, "motdepasse1");
        // The last fetch time goes one month back, stored in seconds, so the screen cannot rely on
        // what it cached and must fetch.
        Calendar lastFetch = Calendar.getInstance();
        lastFetch.add(Calendar.MONTH, -1);
        prefs().edit().putString("PeBeTimeStamp", String.valueOf(lastFetch.getTimeInMillis() / 1000)).commit();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int fetched = count("GET www.offers.example/api/offers/loaded_updated -> 200");

        AppDriver.click(home, R.id.home_item_personal_benefit);
        Activity offline = next(home);
        AppDriver.settle(500);

        assertTrue(AppDriver.shows(offline, "Vos avantages n'ont pas pu être affichés ici. Vérifiez votre connexion puis réessayez."));
        // Nothing was cached and no fetch request went out while offline.
        assertNull(prefs().getString("PersonalBenefit11", null));
        assertEquals(fetched, count("GET www.offers.example/api/offers/loaded_updated -> 200"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppDriver.click(offline, R.id.benefits_list_empty_message_retry);
        // Retry finishes the offline screen and opens a fresh offers screen, which open waits on
        // before the fetch is counted.
        assertTrue(offline.isFinishing());
        open(offline);

        assertEquals(fetched + 1, count("GET www.offers.example/api/offers/loaded_updated -> 200"));
        assertNotNull(prefs().getString("PersonalBenefit11", null));
    }

    @Test
    public void searchAndCategoryFilterNarrowTheOffers() throws Exception {
        BenefitsListActivity list = openFromHome(AppDriver.logIn(EMAIL, "motdepasse1"));
        // No filter yet: the grid holds all six offers.
        assertEquals(MONTH.size(), grid(list).getCount());

        EditText search = AppDriver.view(list, R.id.search_text);
        search.setText("café");
        // The search is started through the keyboard's search action, as a user would start it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle(300);
        assertEquals(List.of("Café moulu Café des Monts"), names(list));
        AppDriver.click(list, R.id.clear_search);
        AppDriver.settle(300);
        assertEquals(MONTH.size(), grid(list).getCount());

        // Tapping the search bar opens the category drawer on the right; slide lets the drawer's
        // animation run to its end.
        AppDriver.click(list, R.id.search_bar);
        slide(list);
        assertTrue(list.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        ListView categories = AppDriver.view(list, R.id.left_drawer);
        List<String> shown = new ArrayList<>();
        View boissons = null;
        // Rows are read from the drawer's child views; the first must be the catch-all "Tous"
        // entry.
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.benefit_categorie_text)).getText().toString();
            shown.add(name);
            if (name.equals("Boissons")) {
                boissons = row.findViewById(R.id.benefits_filter_checkbox_container);
            }
        }
        assertEquals("Tous", shown.get(0));
        assertTrue(shown.containsAll(List.of("Épicerie", "Boissons", "Hygiène et entretien")));
        // Ticking Boissons and validating keeps only the two drink offers, and the drawer closes
        // once slide has run its animation.
        AppDriver.click(boissons);
        AppDriver.click(list, R.id.validate_filter);
        slide(list);

        assertEquals(List.of("Eau minérale Source Claire", "Jus de fruits Jus du Verger"), names(list));
        assertFalse(list.drawerLayout.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void tickedOffersAreLoadedFromTheBasketAndComeBackLoaded() throws Exception {
        Activity home = AppDriver.logIn(EMAIL, "motdepasse1");
        BenefitsListActivity list = openFromHome(home);

        // Each tick adds one offer to the shared basket, whose count the bottom menu shows.
        tick(list, "Café moulu Café des Monts");
        tick(list, "Eau minérale Source Claire");
        assertEquals("2", AppDriver.<TextView>view(list, R.id.basket_count_menu).getText().toString());
        AppDriver.click(list, R.id.bottom_menu_basket_header);
        AddLoadedPersonalBenefitArticleDialog basket = dialog(list, AddLoadedPersonalBenefitArticleDialog.class);
        assertEquals(2, ((ListView) basket.getDialog().findViewById(R.id.dialog_bottom_list)).getCount());
        // The basket dialog's create button sends the load request for both offers.
        AppDriver.click(basket.getDialog().findViewById(R.id.dialog_bottom_create_button));

        waitForDialog(LOADED, 30000);
        tapInDialog("VOIR MES AVANTAGES");
        AppDriver.settle(300);
        // The backend now holds both ids for this card, and the basket is emptied after the load.
        assertEquals(List.of("11", "13"), loadedAtTheStandIn());
        assertEquals(0, DataManager.getInstance().mBasket.size());
        assertTrue(AppDriver.shows(list, "Vous avez 2 avantages chargés sur votre carte"));
        list.finish();

        // A new screen must read the loaded state back from the backend, not from the old
        // activity.
        BenefitsListActivity again = openFromHome(home);
        assertTrue(AppDriver.shows(again, "Vous avez 2 avantages chargés sur votre carte"));
        assertEquals(List.of("Café moulu Café des Monts", "Eau minérale Source Claire"), names(again));
    }

    @Test
    public void leavingWithABasketAsksToLoadItOrDropIt() throws Exception {
        Activity home = AppDriver.logIn(EMAIL, "motdepasse1");
        BenefitsListActivity list = openFromHome(home);
        // Lessive is offer 16, the only one in the basket.
        tick(list, "Lessive Blanc Net");

        list.onBackPressed();
        waitForDialog("Avantages non chargés", 10000);
        // Declining drops the basket and closes the screen.
        tapInDialog("NON MERCI");
        assertTrue(list.isFinishing());
        assertEquals(0, DataManager.getInstance().mBasket.size());

        BenefitsListActivity again = openFromHome(home);
        tick(again, "Lessive Blanc Net");
        again.onBackPressed();
        waitForDialog("Avantages non chargés", 10000);
        // Accepting opens the basket dialog, and its create button loads the offer.
        tapInDialog("CHARGER");
        AppDriver.click(dialog(again, AddLoadedPersonalBenefitArticleDialog.class).getDialog()
                .findViewById(R.id.dialog_bottom_create_button));
        waitForDialog(LOADED, 30000);
        tapInDialog("VOIR MES AVANTAGES");
        assertEquals(List.of("16"), loadedAtTheStandIn());
    }

    @Test
    public void theCardHoldsThirtyOffersAtMost() throws Exception {
        Activity home = AppDriver.logIn(EMAIL, "motdepasse1");
        // Offers 17 to 41 are added to those the backend already serves, so offers are still left
        // to load once the card is nearly full.
        synchronized (Backend.state()) {
            for (int id = 17; id <= 41; id++) {
                Backend.state().offers.add(new String[] {String.valueOf(id), "1", "Marque " + id, "1.00",
                        "Produit " + id, "1,00 € offert", "*"});
            }
        }
        // Twenty-nine ids, 11 through 39, are loaded, which is one below the card's limit of 30.
        String[] loaded = new String[29];
        for (int i = 0; i < loaded.length; i++) {
            loaded[i] = String.valueOf(11 + i);
        }
        loadedAtTheStandIn(loaded);
        BenefitsListActivity list = openFromHome(home);
        assertTrue(AppDriver.shows(list, "Vous avez 29 avantages chargés sur votre carte"));

        // The grid is switched with the center button before ticking; offers 40 and 41 must be in
        // it then.
        AppDriver.click(list, R.id.button_center);
        AppDriver.settle(300);
        // Offer 40 fits as the 30th. Offer 41 would make 31, so it is refused with the dialog and
        // the basket stays at one.
        tick(list, "Produit 40 Marque 40");
        tick(list, "Produit 41 Marque 41");

        waitForDialog("BIEN ESSAYE !", 10000);
        assertEquals(1, DataManager.getInstance().mBasket.size());
    }

    @Test
    public void offersGoToANewOrAnExistingShoppingList() throws Exception {
        Activity home = AppDriver.logIn(EMAIL, "motdepasse1");
        loadedAtTheStandIn("11", "13");
        BenefitsListActivity list = openFromHome(home);

        // The café offer's title opens its detail screen.
        AppDriver.click(grid(list).getChildAt(names(list).indexOf("Café moulu Café des Monts"))
                .findViewById(R.id.title_personal_benefit));
        Activity detail = AppDriver.next(list, 10000);
        assertEquals(PersonalBenefitDetailActivity.class, detail.getClass());
        // The detail shows the offer's amount and ends its validity on the last day of the current
        // month.
        assertTrue(AppDriver.shows(detail, "1.50€"));
        assertTrue(AppDriver.shows(detail, "Offre valable du 1er au " + lastDayOfMonth()));
        AppDriver.click(detail, R.id.dialog_bottom_add_button);
        // Adding from the detail into a new list makes that list hold offer 11 and become the
        // default list.
        ShoppingList mine = intoNewList(detail, "Avantages");
        assertEquals(List.of(11L), mine.getArticleIds());
        assertEquals(mine.getId(), DataManager.getInstance().getDefaultShoppingListId());
        detail.finish();

        // All the loaded offers, to that list
        AppDriver.click(list, R.id.button_right);
        ListView lists = (ListView) dialog(list, AddPersonalBenefitArticleDialog.class).getDialog()
                .findViewById(R.id.dialog_bottom_list);
        int row = 0;
        // The lists dialog's adapter holds other rows before the shopping lists, so the first
        // ShoppingList row is searched for.
        while (!(lists.getAdapter().getItem(row) instanceof ShoppingList)) {
            row++;
        }
        assertEquals("Avantages", ((ShoppingList) lists.getAdapter().getItem(row)).getName());
        // performItemClick needs a row view, so one is built from the adapter in case the row is
        // not laid out.
        lists.performItemClick(lists.getAdapter().getView(row, null, lists), row, row);
        AppDriver.settle(300);
        assertTrue(DataManager.getInstance().getShoppingList(mine.getId()).getArticleIds().containsAll(List.of(11L, 13L)));
        // The list is also pushed to the lists server for user 100001; the wait ends once a list
        // of that name there holds both offers.
        AppDriver.waitUntil("the list on the lists server", 30000, () -> {
            for (State.ShoppingList l : Backend.state().listsOf("100001")) {
                if (l.name.equals("Avantages") && l.products.containsKey(11L) && l.products.containsKey(13L)) {
                    return true;
                }
            }
            return false;
        });

        // and to a new one
        AppDriver.click(list, R.id.button_right);
        // The same dialog's create path makes a second list that holds both loaded offers.
        List<Long> all = intoNewList(list, "Tous mes avantages").getArticleIds();
        assertEquals(2, all.size());
        assertTrue(all.containsAll(List.of(11L, 13L)));
    }

    // ---------------------------------------------------------------------------------------

    /** What an earlier load this month left at the offers stand-in for the user's card. */
    public static void loadedAtTheStandIn(String... ids) {
        // Replaces whatever the backend held for this card, under the state's lock, which every
        // access here takes.
        synchronized (Backend.state()) {
            Backend.state().loadedOffers.put(cardKey(), new ArrayList<>(List.of(ids)));
        }
    }

    /** The offers the stand-in holds as loaded on the user's card. */
    private static List<String> loadedAtTheStandIn() {
        synchronized (Backend.state()) {
            // Gives an empty list when nothing was ever loaded for this card.
            return Backend.state().loadedOffers.getOrDefault(cardKey(), List.of());
        }
    }

    /** The card number as the app sends it to the offers server, encrypted with the offers key. */
    private static String cardKey() {
        // Needs a logged-in user, since the card number comes from the current user.
        String card = DataManager.getInstance().getCurrentUser().getNumfid();
        // Line breaks in the encrypted text are removed so the string matches the key the loaded
        // offers map is filed under.
        return new RijndaelCrypt(System.getProperty("catalina.key")).encrypt(card.getBytes()).replace("\n", "");
    }

    /** Ticks the offer's box on the offers to load. */
    private static void tick(Activity list, String name) {
        GridView grid = grid(list);
        // Grid children exist only for visible cells, so the adapter position is shifted by the
        // first visible one; a cell off screen would give a null child.
        AppDriver.click(grid.getChildAt(names(list).indexOf(name) - grid.getFirstVisiblePosition())
                .findViewById(R.id.avantage_add_list_select));
    }

    /** Creates a list with the name from the add dialog on the screen; the list saved. */
    private static ShoppingList intoNewList(Activity host, String name) {
        // The add dialog must already be on screen; its create button opens the dialog that names
        // the new list.
        AppDriver.click(dialog(host, AddPersonalBenefitArticleDialog.class).getDialog()
                .findViewById(R.id.dialog_bottom_create_button));
        CreateNewPersonalBenefitListDialog create = dialog(host, CreateNewPersonalBenefitListDialog.class);
        ((EditText) create.getDialog().findViewById(R.id.dialog_add_catalog_edit)).setText(name);
        AppDriver.click(create.getDialog().findViewById(R.id.alert_dialog_continue));
        // The first stored list with that name is returned.
        return DataManager.getInstance().getShoppingListByName(name).get(0);
    }

    /** The offers screen opened from the home tile, past the tutorial, once loaded. */
    public static BenefitsListActivity openFromHome(Activity home) throws Exception {
        AppDriver.click(home, R.id.home_item_personal_benefit);
        return open(home);
    }

    /** The offers screen the activity opens, once its fetch is over and the waiting dialog gone. */
    private static BenefitsListActivity open(Activity from) throws Exception {
        BenefitsListActivity list = (BenefitsListActivity) next(from);
        // The screen counts as loaded once its loading flag is off and its waiting dialog, if any,
        // no longer shows; the 30-second limit covers the backend's answer.
        AppDriver.waitUntil("the offers", 30000, () -> !list.isCurrentlyLoadingBenefit
                && (list.loadingDialog == null || !list.loadingDialog.isShowing()));
        AppDriver.settle(300);
        return list;
    }

    /** The screen this one opens, past the tutorial that the first visit shows. */
    private static Activity next(Activity from) throws Exception {
        Activity next = AppDriver.next(from, 10000);
        // The tutorial appears only while its stored flag is unset, so both cases are handled.
        if (next instanceof TutoActivity) {
            AppDriver.click(next, R.id.tuto_button_exit);
            next = AppDriver.next(next, 10000);
        }
        return next;
    }

    private static GridView grid(Activity list) {
        return AppDriver.view(list, R.id.benefits_grid_view);
    }

    /** The names of the offers the grid holds. */
    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<>();
        GridView grid = grid(list);
        for (int i = 0; i < grid.getCount(); i++) {
            // Names come from the adapter, so cells that are not laid out count too.
            names.add(((Load2CardVoucher) grid.getAdapter().getItem(i)).getTextCart());
        }
        return names;
    }

    private static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
        // The first fragment of the requested type is returned; if there is none, the test fails.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " on " + activity.getClass().getSimpleName());
    }

    /** "31 décembre 2026" for this month. */
    private static String lastDayOfMonth() {
        // The day is the month's actual last day, so it is 28, 29, 30 or 31 depending on the
        // month, followed by the French month name and year.
        Calendar now = Calendar.getInstance();
        return now.getActualMaximum(Calendar.DAY_OF_MONTH) + " "
                + new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.FRENCH).format(now.getTime());
    }

    /** Draws the screen frame after frame for a second, as the phone does while the drawer slides. */
    private static void slide(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms make about 960 ms of main-looper time, each one drawn so the
        // drawer's animation advances.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        AppDriver.settle(200);
    }

    private static int count(String request) {
        int n = 0;
        for (String r : Backend.requests()) {
            // Matches the log entry exactly: method, host, path and status.
            if (r.equals(request)) {
                n++;
            }
        }
        return n;
    }

    private static SharedPreferences prefs() {
        // The app's settings file, from which the tests read flags, timestamps and cached offers.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MFSC_Settings", Context.MODE_PRIVATE);
    }
}
