/*
 * Checks the leaflet detail screen against the test backend: the list is opened through the
 * Leaflets helpers, a leaflet is tapped, and each page's article bar is slid up and read. The
 * second test restarts the app and stops the backend. It then shows that a leaflet opened earlier
 * still displays from storage, while a leaflet never downloaded fails with a toast and an empty
 * pager.
 */
package com.zalrofen.moninter.ui.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/** A leaflet's pages and the articles of each page. */
public class CatalogDetailsTest extends AppTest {

    /**
     * Backend.requests() logs each call as one string of method, URL and status, so this exact
     * text is looked up in that log.
     */
    private static final String PAGES_CALL = "GET catalog.example/services/YOUR_CATALOG_API_KEY/catalog/501/0/2 -> 200";

    @Test
    public void theLeafletsPagesShowTheirArticles() throws Exception {
        Activity details = Leaflets.openLeaflet(Leaflets.logInAndOpenList(), Leaflets.DEALS);

        Leaflets.showPageArticles(details);
        assertTrue(AppDriver.visibleTexts(details).containsAll(List.of("Lait demi-écrémé 6x1L", "4,32 €", "Café moulu 4x250g")));
        ((ViewPager) AppDriver.view(details, R.id.catalog_details_pager)).setCurrentItem(1);
        AppDriver.waitUntil("the second page", 10000, () -> AppDriver.shows(details, "Page 2 / 2"));
        Leaflets.showPageArticles(details);
        assertTrue(AppDriver.visibleTexts(details).containsAll(List.of("Lessive liquide 40 lavages", "Pommes Golden 2kg")));

        assertTrue(Backend.requests().contains(PAGES_CALL));
        // Both pages must also have been written to the local database, not only shown.
        assertEquals(2, DataManager.getInstance().getCatalogFromSql(501).getCurrentTotalPages());
    }

    @Test
    public void storedPagesOpenWithoutTheServerAndAFailedDownloadIsReported() throws Exception {
        Leaflets.openLeaflet(Leaflets.logInAndOpenList(), Leaflets.DEALS);
        // The first open downloads and stores DEALS, and restarting drops every screen and the
        // data manager, so the next open of DEALS can only use stored data.
        Activity list = Leaflets.openList(Leaflets.restart());

        Backend.stop();
        Activity stored = Leaflets.openLeaflet(list, Leaflets.DEALS);
        Leaflets.showPageArticles(stored);
        assertTrue(AppDriver.shows(stored, "Lait demi-écrémé 6x1L"));
        // Exactly one pages request in the log shows that the stored open made no second call.
        assertEquals(1, Backend.requests().stream().filter(PAGES_CALL::equals).count());

        Leaflets.back(stored, list);
        Leaflets.tapLeaflet(list, Leaflets.CHEESE);
        Activity details = Leaflets.next(list);
        // CHEESE was never opened, so its pages are not stored and the download fails; a toast is
        // the error signal waited for.
        AppDriver.waitUntil("the error", 30000, () -> ShadowToast.shownToastCount() > 0);
        assertEquals(View.GONE, AppDriver.view(details, R.id.catalog_details_progress).getVisibility());
        assertEquals(0, ((ViewPager) AppDriver.view(details, R.id.catalog_details_pager)).getChildCount());
    }
}
