/*
 * Follows the onboarding flow that replaces a wrong store. An account whose preferred store is set
 * to an unknown id gets a warning dialog at login, which leads to a search screen, then a search
 * around the phone's location, a choice among the results and a confirmation screen. The final
 * checks read the backend account, the settings preferences and the locally stored user, so the
 * new store must be saved in all three and its field error cleared.
 */
package com.zalrofen.moninter.ui.connection.store;

import static com.zalrofen.moninter.ui.store.StoreScreens.allowLocation;
import static com.zalrofen.moninter.ui.store.StoreScreens.choose;
import static com.zalrofen.moninter.ui.store.StoreScreens.click;
import static com.zalrofen.moninter.ui.store.StoreScreens.locationManager;
import static com.zalrofen.moninter.ui.store.StoreScreens.logInAsJean;
import static com.zalrofen.moninter.ui.store.StoreScreens.position;
import static com.zalrofen.moninter.ui.store.StoreScreens.prefs;
import static com.zalrofen.moninter.ui.store.StoreScreens.storeIds;
import static com.zalrofen.moninter.ui.store.StoreScreens.texts;
import static com.zalrofen.moninter.ui.store.StoreScreens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreResultDialog;
import com.zalrofen.moninter.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/** The onboarding store screens, reached when the account's store is wrong. */
public class ConnectionStoreTest extends AppTest {

    /** The account names a store that no longer exists: the user picks one near them and confirms it. */
    @Test
    public void aWrongStoreIsReplacedByOneNearMeAndConfirmed() throws Exception {
        // The preferred store is set to 1999 on the backend before login, and the error dialog
        // below comes from this value.
        Backend.state().accounts.get("100001").fields.put("pdvPref", "1999");
        Activity home = logInAsJean();
        AlertDialogWhite wrongStore = waitForDialog(home, AlertDialogWhite.class, 30000);
        assertTrue(texts(wrongStore).contains("Erreur sur votre magasin"));
        // Continuing from the dialog is what opens the search screen over home.
        click(wrongStore, R.id.alert_dialog_continue);
        Activity search = AppDriver.next(home, 10000);
        assertEquals(ConnectionStoreSearchActivity.class, search.getClass());

        // An empty field, then the stores around the phone's position.
        AppDriver.click(search, R.id.store_search_button);
        // Searching with an empty field is refused with this toast.
        assertEquals("Veuillez saisir une ville ou un code postal.", ShadowToast.getTextOfLatestToast());
        // Location permission is granted first, and the shadow location manager then returns a
        // last known GPS position for the app to read.
        allowLocation();
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                position(LocationManager.GPS_PROVIDER, 47.24, -1.52));
        AppDriver.click(search, R.id.store_search_localize);
        SearchStoreResultDialog results = waitForDialog(search, SearchStoreResultDialog.class, 30000);
        // For this position the first two results must be 2001 and 2002, in that order; the rest
        // of the seven are not checked.
        assertEquals(List.of("2001", "2002"), storeIds(results).subList(0, 2));
        assertTrue(texts(results).contains("7 résultats pour « position actuelle »"));
        choose(results, "2001");

        // The card's store and the new favourite one, confirmed.
        Activity confirm = AppDriver.next(search, 10000);
        assertEquals(ConnectionStoreHomeActivity.class, confirm.getClass());
        assertTrue(AppDriver.visibleTexts(confirm).containsAll(List.of("Magasin où ma carte a été créée",
                "12 avenue Jean Janvier", "Mon magasin favori", "45 boulevard des Poilus", "VALIDER")));
        AppDriver.click(confirm, R.id.store_home_title_created_here_infos);
        // The list of texts is joined into one string, so the sentence is found as a substring of
        // any of them.
        assertTrue(texts(waitForDialog(confirm, ContentClickableDialog.class, 10000)).toString()
                .contains("Magasin de fidélité : magasin qui gère votre carte de fidélité"));
        AppDriver.click(confirm, R.id.connection_store_home_finalize);
        // Validating sends the new store to the backend, and waiting on the backend state ensures
        // the update request has arrived before the next screen is checked.
        AppDriver.waitUntil("the account update", 30000,
                () -> "2001".equals(Backend.state().accounts.get("100001").get("pdvPref")));
        assertEquals(HomeActivity.class, AppDriver.next(confirm, 10000).getClass());
        // isUserInfoSync going false marks the end of the account refresh, so the checks below see
        // the refreshed data.
        AppDriver.waitUntil("the account refresh", 30000, () -> !DataManager.getInstance().isUserInfoSync);

        assertEquals("2001", prefs().getString("pdvPref", null));
        User stored = DataManager.getInstance().getSqlUtils().getUser("100001");
        assertEquals("2001", stored.getPdvPref());
        // String.valueOf turns a null error list into "null", so a null list also passes.
        assertFalse(String.valueOf(stored.getCu2FieldsError()).contains("pdvPref"));
    }
}
