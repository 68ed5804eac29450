/*
 * Checks the onboarding carousel: the pager advances by itself and moves the red indicator dot,
 * and each of the four buttons opens its own screen. Discover goes home and leaves the onboarding
 * preference unset or true. Login and shared lists finish the onboarding screen, while account
 * creation opens on top of it.
 */
package com.zalrofen.moninter.ui.connection;

import static com.zalrofen.moninter.testing.AccountSteps.prefs;
import static com.zalrofen.moninter.testing.AppDriver.click;
import static com.zalrofen.moninter.testing.AppDriver.next;
import static com.zalrofen.moninter.testing.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.contributor.ContributorParticipateActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The onboarding carousel and its four entries. */
public class ConnectionHomeTest extends AppTest {

    @Test
    public void theCarouselTurnsByItselfAndDiscoverGoesHomeKeepingTheOnboarding() throws Exception {
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        ViewPager pager = AppDriver.view(onboarding, R.id.connection_home_pager);
        // The dot's image is read back as the resource it was created from, through the drawable's
        // shadow.
        assertEquals(R.drawable.page_indicator_red_background, indicator(onboarding, R.id.connection_home_indicator_0));

        // No input is given: the pager must reach item 101 within 15 s by itself.
        waitUntil("the next page", 15000, () -> pager.getCurrentItem() == 101);
        assertEquals(R.drawable.page_indicator_red_background, indicator(onboarding, R.id.connection_home_indicator_1));
        assertEquals(R.drawable.page_indicator_grey_background, indicator(onboarding, R.id.connection_home_indicator_0));

        click(onboarding, R.id.connection_home_discover);
        assertEquals(HomeActivity.class, next(onboarding, 5000).getClass());
        assertTrue(onboarding.isFinishing());
        // With true as the default, this passes when the flag is true or absent, but not when it
        // has been set to false.
        assertTrue(prefs().getBoolean("showConnectionScreen", true));
    }

    @Test
    public void theOtherEntriesOpenLoginAccountCreationAndSharedLists() throws Exception {
        assertEntry(R.id.connection_home_login, UserLoginActivity.class, true);
        // Account creation is the one entry that does not finish the onboarding screen.
        assertEntry(R.id.connection_home_create_account, UserCreateAccountV2Activity.class, false);
        assertEntry(R.id.connection_home_share, ContributorParticipateActivity.class, true);
    }

    private static int indicator(Activity onboarding, int id) {
        ImageView dot = AppDriver.view(onboarding, id);
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    private static void assertEntry(int button, Class<?> screen, boolean closesOnboarding) throws Exception {
        // Each entry gets a new onboarding screen, so one button finishing it does not affect the
        // next check.
        Activity onboarding = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ConnectionHomeActivity.class));
        click(onboarding, button);
        assertEquals(screen, next(onboarding, 5000).getClass());
        assertEquals(closesOnboarding, onboarding.isFinishing());
    }
}
