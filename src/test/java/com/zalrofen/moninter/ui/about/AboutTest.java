/*
 * Walks from onboarding through the discover button to the home, then through the info icon to the
 * About screen. It checks that the terms fetched from the store server are shown.
 */
package com.zalrofen.moninter.ui.about;

import static com.zalrofen.moninter.testing.AppDriver.click;
import static com.zalrofen.moninter.testing.AppDriver.visibleTexts;
import static com.zalrofen.moninter.testing.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;

import org.junit.Test;

import backend.Backend;

/** The legal notices, from the home's info icon. */
public class AboutTest extends AppTest {

    @Test
    public void theLegalNoticesShowTheTermsOfTheServer() throws Exception {
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        click(onboarding, R.id.connection_home_discover);
        Activity home = AppDriver.next(onboarding, 5000);
        click(home, R.id.home_infos_button);
        Activity about = AppDriver.next(home, 5000);

        assertEquals(AboutActivity.class, about.getClass());
        // The terms arrive asynchronously, so the joined visible texts are polled for up to 30
        // seconds instead of being read once.
        waitUntil("the terms", 30000, () -> String.join("\n", visibleTexts(about)).contains("La carte est gratuite et nominative."));
        assertTrue(Backend.requests().contains("GET www.store.example/home.getCguData.do -> 200"));
    }
}
