/*
 * Checks the leaflet list screen. The first test covers the list request for the logged-in
 * account's store, the two leaflets stored in the local database and the sync preference that is
 * written. The others cover the prompt shown to an account with no store, the home badge counting
 * leaflets fetched at startup, and the offline case, where the stored list still shows but opening
 * a leaflet is refused with a dialog. Each test reads the backend's request log to tell which
 * calls were made.
 */
package com.zalrofen.moninter.ui.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The current leaflets of my store. */
public class CatalogListTest extends AppTest {

    /**
     * The store's leaflet request, in the backend log format of method, URL and status.
     */
    private static final String LIST_CALL = "GET catalog.example/services/YOUR_CATALOG_API_KEY/catalog_shop/1001 -> 200";

    @Test
    public void theLeafletsOfMyStoreAreListed() throws Exception {
        Activity list = Leaflets.logInAndOpenList();

        List<String> texts = AppDriver.visibleTexts(list);
        assertTrue(texts.contains("2 prospectus disponibles"));
        assertTrue(texts.contains(Leaflets.DEALS));
        assertTrue(Backend.requests().contains(LIST_CALL));
        // storedLeaflets sorts the ids, so the order in which the database returns them does not
        // matter.
        assertEquals(List.of(501, 502), storedLeaflets());
        // Only non-emptiness is checked, with "" as the default, so a missing key also fails.
        assertFalse(Leaflets.prefs().getString("catalogSync", "").isEmpty());
    }

    @Test
    public void withoutAStoreTheScreenAsksForOne() throws Exception {
        // This account is activated without a store, so the screen must ask for one and the log
        // must never contain a catalog_shop call.
        Backend.activate("paul.durand@example.fr");
        Activity home = AppDriver.logIn("paul.durand@example.fr", "motdepasse3");

        AppDriver.click(home, R.id.home_item_catalog);
        Activity list = Leaflets.next(home);

        assertTrue(AppDriver.shows(list, "Choisissez votre magasin pour consulter ses prospectus."));
        assertFalse(Backend.requests().toString().contains("catalog_shop"));
    }

    @Test
    public void leafletsNewAtStartShowOnTheHomeBadge() throws Exception {
        AppDriver.logIn("jean.dupont@example.fr", "motdepasse1");

        // Restarting after a login makes the app fetch the list during startup, before the list
        // screen is opened, and that fetch feeds the badge.
        Activity home = Leaflets.restart();

        assertEquals(HomeActivity.class, home.getClass());
        TextView badge = AppDriver.view(home, R.id.home_item_catalog).findViewById(R.id.home_item_catalog_notif);
        AppDriver.waitUntil("the badge", 10000, () -> "2".contentEquals(badge.getText()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(Backend.requests().contains(LIST_CALL));

        // Opening the list and coming back is what must hide the badge.
        Leaflets.back(Leaflets.openList(home), home);
        AppDriver.waitUntil("the badge to go", 10000, () -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void offlineTheStoredLeafletsAreListedButTheirPagesCannotBeOpened() throws Exception {
        Activity home = AppDriver.logIn("jean.dupont@example.fr", "motdepasse1");
        // One online visit to the list stores the leaflets that the offline visit then shows.
        Leaflets.back(Leaflets.openList(home), home);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity list = Leaflets.openList(home);
        Leaflets.tapLeaflet(list, Leaflets.CHEESE);

        Leaflets.shownDialog("Aucune connexion internet. Veuillez vérifier votre connexion et réessayer.");
        // No detail screen may be started while offline.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        // The list was requested only by the first, online visit.
        assertEquals(1, Backend.requests().stream().filter(LIST_CALL::equals).count());
    }

    private static List<Integer> storedLeaflets() {
        List<Integer> ids = new ArrayList<>();
        for (CatalogDetails catalog : DataManager.getInstance().getCatalogListFromSql()) {
            ids.add(catalog.getCatalogId());
        }
        // sort(null) uses the natural order of Integer.
        ids.sort(null);
        return ids;
    }
}
