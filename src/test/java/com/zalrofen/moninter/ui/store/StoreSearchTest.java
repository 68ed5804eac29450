/*
 * Tests the store search and favourite-store screens against the fake backend, using the AppDriver
 * and StoreScreens helpers. Each test reaches the search activity from the home store tile, either
 * without an account (through searchScreen or onboarding) or after logging in. It then types a
 * town or postcode, or presses the locate button, and waits for a choice or result dialog.
 * Choosing a new store shows a confirmation dialog, while picking the store that is already the
 * favourite ends the search at once. The tests then check the favourite in shared preferences, in
 * the local SQL user and on the backend account. The location tests steer GPS through
 * Robolectric's LocationManager shadow: provider on or off, a last known fix, a simulated fix and
 * the count of registered listeners.
 */
package com.zalrofen.moninter.ui.store;

import static com.zalrofen.moninter.ui.store.StoreScreens.allowLocation;
import static com.zalrofen.moninter.ui.store.StoreScreens.choose;
import static com.zalrofen.moninter.ui.store.StoreScreens.click;
import static com.zalrofen.moninter.ui.store.StoreScreens.dialog;
import static com.zalrofen.moninter.ui.store.StoreScreens.locationManager;
import static com.zalrofen.moninter.ui.store.StoreScreens.logInAsJean;
import static com.zalrofen.moninter.ui.store.StoreScreens.position;
import static com.zalrofen.moninter.ui.store.StoreScreens.prefs;
import static com.zalrofen.moninter.ui.store.StoreScreens.returnResult;
import static com.zalrofen.moninter.ui.store.StoreScreens.storeIds;
import static com.zalrofen.moninter.ui.store.StoreScreens.texts;
import static com.zalrofen.moninter.ui.store.StoreScreens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreChoiceDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreResultDialog;
import com.zalrofen.moninter.ui.dialog.StoreModifyFavoriteDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import backend.Backend;

/** The "my store" screens: search stores, pick the favourite one, change it. */
public class StoreSearchTest extends AppTest {

    /** With no store yet, the store tile leads to the search; a town gives its stores first. */
    @Test
    public void searchATownAndPickMyStore() throws Exception {
        // With nothing in the preferences, launch stops on onboarding. The discover button enters
        // home without an account, so no favourite store exists yet.
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        AppDriver.click(onboarding, R.id.connection_home_discover);
        Activity home = AppDriver.next(onboarding, 10000);
        AppDriver.click(home, R.id.home_item_pdv);
        Activity search = AppDriver.next(home, 10000);
        assertEquals(StoreSearchActivity.class, search.getClass());

        // A partial town fills the auto-complete adapter, and its first suggestion must be the
        // full town name.
        AppDriver.type(search, R.id.store_search_edit, "Nan");
        AutoCompleteTextView field = AppDriver.view(search, R.id.store_search_edit);
        assertEquals("Nantes", field.getAdapter().getItem(0));
        AppDriver.type(search, R.id.store_search_edit, "Nantes");
        AppDriver.click(search, R.id.store_search_button);
        SearchStoreResultDialog results = waitForDialog(search, SearchStoreResultDialog.class, 30000);

        // The search geocodes the typed town through the maps geocoding call, which appears in the
        // backend's request log.
        assertTrue(Backend.requests().toString().contains("maps/api/geocode/json?address=Nantes"));
        assertTrue(texts(results).contains("7 résultats pour « Nantes »"));
        // The first two ids are compared as a set, so their order is not asserted here, unlike the
        // position searches below.
        assertEquals(new HashSet<>(Arrays.asList("2001", "2002")), new HashSet<>(storeIds(results).subList(0, 2)));
        choose(results, "2002");
        // The confirmation dialog appears even though no favourite existed before. Continuing it
        // is what finishes the search.
        click(waitForDialog(search, StoreModifyFavoriteDialog.class, 10000), R.id.alert_dialog_continue);

        assertTrue(search.isFinishing());
        assertEquals("2002", prefs().getString("pdvPref", null));
        // Once the search result reaches home, home opens the store details, which show the chosen
        // store's street.
        returnResult(search, home);
        Activity details = AppDriver.next(home, 10000);
        assertEquals(StoreDetailsActivity.class, details.getClass());
        assertTrue(AppDriver.shows(details, "8 rue de Strasbourg"));
    }

    /** The user changes the favourite store; it is kept on the phone and on the account. */
    @Test
    public void changeMyFavouriteStore() throws Exception {
        Activity home = logInAsJean();
        AppDriver.click(home, R.id.home_item_pdv);
        Activity details = AppDriver.next(home, 10000);
        // The modify button sits inside the favourite-store block of the details screen, hence the
        // nested lookup.
        AppDriver.click(details.findViewById(R.id.store_details_favorite).findViewById(R.id.store_details_modify));
        Activity search = AppDriver.next(details, 10000);
        AppDriver.type(search, R.id.store_search_edit, "Lyon");
        AppDriver.click(search, R.id.store_search_button);
        choose(waitForDialog(search, SearchStoreResultDialog.class, 30000), "3001");
        StoreModifyFavoriteDialog confirm = waitForDialog(search, StoreModifyFavoriteDialog.class, 10000);
        assertTrue(texts(confirm).contains("Voulez-vous choisir un autre magasin préféré ?"));
        click(confirm, R.id.alert_dialog_continue);
        // The account update is asynchronous, so the test polls backend account "100001" until its
        // pdvPref reads "3001".
        AppDriver.waitUntil("the account update", 30000,
                () -> "3001".equals(Backend.state().accounts.get("100001").get("pdvPref")));

        assertEquals("3001", prefs().getString("pdvPref", null));
        // The local SQL copy of the same user must carry the new favourite too.
        assertEquals("3001", DataManager.getInstance().getSqlUtils().getUser("100001").getPdvPref());
        returnResult(search, details);
        assertTrue(AppDriver.shows(details, "Lyon"));
        // The default of true makes this pass only if isChangingPdvPref was written back as false
        // once the change completed.
        assertFalse(prefs().getBoolean("isChangingPdvPref", true));
    }

    /** Without an account the favourite store lives on the phone only: picking it again keeps it. */
    @Test
    public void withoutAnAccountTheStoreStaysOnThePhone() throws Exception {
        // The seeded preferences skip the connection screen and mark "1001" as the favourite.
        // commit writes them synchronously before the app launches and reads them.
        prefs().edit().putBoolean("showConnectionScreen", false).putString("pdvPref", "1001")
                .putBoolean("pdvPrefDefined", true).commit();
        Activity home = AppDriver.launchToFirstScreen(30000);
        AppDriver.click(home, R.id.home_item_pdv);
        Activity details = AppDriver.next(home, 10000);
        AppDriver.click(details.findViewById(R.id.store_details_favorite).findViewById(R.id.store_details_modify));
        Activity search = AppDriver.next(details, 10000);
        AppDriver.type(search, R.id.store_search_edit, "Rennes");
        AppDriver.click(search, R.id.store_search_button);
        // Choosing "1001", the current favourite, brings no confirmation dialog. The search is
        // expected to be finishing straight away.
        choose(waitForDialog(search, SearchStoreResultDialog.class, 30000), "1001");

        assertTrue(search.isFinishing());
        // The search returns result code 101 to the details screen in this case.
        assertEquals(101, shadowOf(search).getResultCode());
        assertEquals("1001", prefs().getString("pdvPref", null));
        // Without an account, no PUT request of any kind is sent.
        assertFalse(Backend.requests().toString().contains("PUT"));
    }

    /** The search field: empty, offline, and a postcode area that covers several towns. */
    @Test
    public void theSearchFieldAsksForATownAndAConnection() throws Exception {
        Activity search = searchScreen();

        // An empty field only raises a toast; no dialog and no request follow.
        AppDriver.click(search, R.id.store_search_button);
        assertEquals("Veuillez saisir une ville ou un code postal.", ShadowToast.getTextOfLatestToast());

        // "35" matches several places, so a choice dialog listing towns appears instead of store
        // results.
        AppDriver.type(search, R.id.store_search_edit, "35");
        AppDriver.click(search, R.id.store_search_button);
        SearchStoreChoiceDialog towns = waitForDialog(search, SearchStoreChoiceDialog.class, 30000);
        assertTrue(texts(towns).containsAll(Arrays.asList("35000 Rennes, France", "35510 Cesson-Sévigné, France")));
        ListView list = towns.getDialog().findViewById(R.id.dialog_list);
        // Item 1 is the second town in the list. Its label then becomes the results header.
        list.performItemClick(list.getChildAt(1), 1, 1);
        SearchStoreResultDialog results = waitForDialog(search, SearchStoreResultDialog.class, 30000);
        assertEquals("1003", storeIds(results).get(0));
        assertTrue(texts(results).contains("7 résultats pour « 35510 Cesson-Sévigné, France »"));
        results.dismiss();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. The alert appears at once, so it
        // is read without waiting, with "35" still in the field.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.click(search, R.id.store_search_button);
        assertTrue(texts(dialog(search, AlertDialogWhite.class))
                .contains("Aucune connexion internet. La recherche de magasin est impossible."));
    }

    /** The locate button: location off, no fix within five seconds, then a fix. */
    @Test
    public void theLocateButtonSearchesAroundMyPosition() throws Exception {
        Activity search = searchScreen();
        allowLocation();
        LocationManager locations = locationManager();

        // With GPS disabled, locating asks the user to turn location on in the settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppDriver.click(search, R.id.store_search_localize);
        AlertDialogWhite settings = waitForDialog(search, AlertDialogWhite.class, 10000);
        assertTrue(texts(settings).contains("La localisation est désactivée. Activez-la dans les paramètres pour"
                + " trouver les magasins autour de vous."));
        settings.dismiss();

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppDriver.click(search, R.id.store_search_localize);
        // Nothing sets or simulates a fix, so the wait ends on its own with the no-position
        // dialog. The 30-second poll covers that wait.
        ConnectionAlertDialog noFix = waitForDialog(search, ConnectionAlertDialog.class, 30000);
        assertTrue(texts(noFix).contains("Votre position n'a pas pu être déterminée. Veuillez saisir une ville ou un"
                + " code postal."));
        noFix.dismiss();

        // With a last known fix available, locating returns results immediately. Here the order
        // "3002" then "3001" is asserted.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                position(LocationManager.GPS_PROVIDER, 45.77, 4.88));
        AppDriver.click(search, R.id.store_search_localize);
        SearchStoreResultDialog results = waitForDialog(search, SearchStoreResultDialog.class, 30000);
        assertEquals(Arrays.asList("3002", "3001"), storeIds(results).subList(0, 2));
        assertTrue(texts(results).contains("7 résultats pour « position actuelle »"));
    }

    /** Cancelling the wait for a fix and locating again: the phone's next fix gives one search. */
    @Test
    public void aCancelledWaitForMyPositionStopsListeningWhenILocateAgain() throws Exception {
        Activity search = searchScreen();
        allowLocation();
        LocationManager locations = locationManager();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        AppDriver.click(search, R.id.store_search_localize);
        // Locating with no fix available shows a progress dialog while the app listens for one.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        // Back cancels that waiting dialog.
        wait.onBackPressed();
        assertFalse(wait.isShowing());
        AppDriver.click(search, R.id.store_search_localize);
        // After the second locate, exactly one location listener is registered. The listener from
        // the cancelled wait is gone, so one fix leads to one search.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

        shadowOf(locations).simulateLocation(position(LocationManager.GPS_PROVIDER, 45.77, 4.88));
        SearchStoreResultDialog results = waitForDialog(search, SearchStoreResultDialog.class, 30000);
        assertEquals(Arrays.asList("3002", "3001"), storeIds(results).subList(0, 2));
        // Delivering the fix also unregisters the listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Preferences skip the connection screen, so launch lands on home with no account and no
     * favourite, and the store tile opens the search.
     */
    private static Activity searchScreen() throws Exception {
        prefs().edit().putBoolean("showConnectionScreen", false).commit();
        Activity home = AppDriver.launchToFirstScreen(30000);
        AppDriver.click(home, R.id.home_item_pdv);
        return AppDriver.next(home, 10000);
    }
}
