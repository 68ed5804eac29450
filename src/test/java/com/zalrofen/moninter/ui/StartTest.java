/*
 * Drives a cold launch and checks where it ends. By default it reaches the onboarding screen, and
 * the home when the saved preference turns onboarding off. An ad screen comes first when the
 * Backend serves an ad, and no further screen follows when the Backend reports a newer mandatory
 * version. The Backend logs each request as "METHOD host/path -> status", which shows that the
 * version check and the ad lookup ran.
 */
package com.zalrofen.moninter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.ad.AdActivity;
import com.zalrofen.moninter.ui.connection.ConnectionHomeActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The start from the launcher, through the version check, the init loader and the ads. */
public class StartTest extends AppTest {

    @Test
    public void firstStartChecksTheVersionLoadsTheDataAndShowsOnboarding() throws Exception {
        Activity shown = AppDriver.launchToFirstScreen(30000);

        assertEquals(ConnectionHomeActivity.class, shown.getClass());
        assertTrue(AppDriver.visibleTexts(shown).contains("Me connecter"));
        // The version path carries the app's own version, 5.3.7. With the default state both
        // lookups answer 204, and the start goes on to onboarding.
        assertTrue(Backend.requests().contains("GET boom-prd.example/boom-ws/rest/mfsc/version/2/5.3.7 -> 204"));
        assertTrue(Backend.requests().contains("GET boom-prd.example/boom-ws/rest/mfsc/pub/android -> 204"));
    }

    @Test
    public void withoutOnboardingTheStartGoesHome() throws Exception {
        // commit() writes the preference synchronously, so it is saved before the launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MFSC_Settings", Context.MODE_PRIVATE)
                .edit().putBoolean("showConnectionScreen", false).commit();

        assertEquals(HomeActivity.class, AppDriver.launchToFirstScreen(30000).getClass());
    }

    @Test
    public void anAdIsShownBeforeTheNextScreen() throws Exception {
        Backend.state().ad = true;

        Activity splash = AppDriver.launch();
        Activity ad = AppDriver.next(splash, 30000);

        assertEquals(AdActivity.class, ad.getClass());
        assertEquals(ConnectionHomeActivity.class, AppDriver.next(ad, 10000).getClass());
    }

    @Test
    public void aMandatoryUpdateStopsTheStart() throws Exception {
        // 9.0.0 is above the 5.3.7 the start sends, and with updateMandatory set the update dialog
        // appears.
        Backend.state().latestAppVersion = "9.0.0";
        Backend.state().updateMandatory = true;

        Activity splash = AppDriver.launch();
        AppDriver.waitUntil("the update dialog", 30000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The extra second gives any navigation after the dialog time to happen. The two checks
        // below then show the start stopped, rather than not yet moved on.
        AppDriver.settle(1000);

        assertFalse(splash.isFinishing());
        assertEquals(null, org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
    }
}
