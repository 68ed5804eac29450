/*
 * Checks where the category, segment and store tables come from at start. When Backend is up, each
 * list is requested once from the servers; when it is down, the bundled files are used, then
 * refreshed at the next start and not requested after that. The foodDbSync and pdvSync preferences
 * show which happened: they start with today's date after a server refresh, and pdvSync holds the
 * bundled version after a fallback.
 */
package com.zalrofen.moninter.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.connection.ConnectionHomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.Backend;

/** The nomenclature and the stores, refreshed at start from the servers or the bundled files. */
public class ReferenceDataTest extends AppTest {

    private static final String CATEGORIES_CALL = "GET ldc-prd.example/ldc-ws/rest/categories";
    private static final String STORES_CALL = "GET gateway.example/sigma-digital-px/PdvFrontalWeb/GetData?modele=2";
    /** The version of the bundled pdv.json. */
    private static final String BUNDLED_VERSION = "20250101000000";

    @Test
    public void theStartFillsTheTablesFromTheServers() throws Exception {
        AppDriver.launchToFirstScreen(30000);

        assertEquals(1, calls(CATEGORIES_CALL + " -> 200"));
        // On this start the stores request carries the separator parameter and no version
        // parameter.
        assertEquals(1, calls(STORES_CALL + "&separateur=%3Csep%3E -> 200"));
        assertTheTablesAreFilled();
        assertTrue(prefs().getString("foodDbSync", "").startsWith(today()));
        assertTrue(prefs().getString("pdvSync", "").startsWith(today()));
    }

    @Test
    public void withTheServersDownTheBundledDataIsUsedUntilTheNextStart() throws Exception {
        Backend.stop();
        assertEquals(ConnectionHomeActivity.class, AppDriver.launchToFirstScreen(30000).getClass());
        assertTheTablesAreFilled();
        // With no server refresh, the nomenclature sync stays empty while the stores sync records
        // the bundled version.
        assertEquals("", prefs().getString("foodDbSync", ""));
        assertEquals(BUNDLED_VERSION, prefs().getString("pdvSync", ""));

        Backend.start();
        restart();
        assertEquals(1, calls(CATEGORIES_CALL + " -> 200"));
        // The refresh after the fallback sends the stored bundled version as a request parameter.
        assertEquals(1, calls(STORES_CALL + "&version=" + BUNDLED_VERSION + "&separateur=%3Csep%3E -> 200"));
        assertTrue(prefs().getString("pdvSync", "").startsWith(today()));

        restart();
        // Without a status suffix these count every request, so the second restart on the same day
        // made no request of either kind.
        assertEquals(1, calls(CATEGORIES_CALL));
        assertEquals(1, calls(STORES_CALL));
    }

    private static void assertTheTablesAreFilled() {
        DataManager data = DataManager.getInstance();
        // One PDV row for each store Backend serves, and store 1001 is read back with its name.
        assertEquals(Backend.world().stores.size(), data.getTableSize("PDV"));
        assertEquals("Super Rennes Gare", data.getStore("1001").getName());
        assertTrue(data.getTableSize("categorie") > 0);
        assertTrue(data.getTableSize("segment") > 0);
    }

    /**
     * Counts recorded requests that start with the prefix; adding " -> 200" to a prefix also
     * checks the status.
     */
    private static long calls(String prefix) {
        return Backend.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    private static void restart() throws Exception {
        AppDriver.closeAll();
        if (DataManager.getInstance() != null) {
            DataManager.getInstance().onDestroy();
        }
        AppDriver.launchToFirstScreen(30000);
    }

    /**
     * Today's date as yyyyMMdd, the form the sync preferences start with.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.FRANCE).format(new Date());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MFSC_Settings", Context.MODE_PRIVATE);
    }
}
