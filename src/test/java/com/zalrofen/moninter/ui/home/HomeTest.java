/*
 * Tests drive the home dashboard for a visitor without an account, for a logged-in card holder,
 * and for accounts whose server fields make dialogs appear at login. assertTile taps a tile, reads
 * the next started intent from the home activity's shadow, compares its component class and calls
 * comeBack, so each tile check starts again from the home screen. nextScreen reads the same shadow
 * but returns null when nothing was started. logInWithoutLeaving fills and submits the login form
 * and returns the login activity, so dialogs shown before home opens can still be handled.
 */
package com.zalrofen.moninter.ui.home;

import static com.zalrofen.moninter.testing.AccountSteps.comeBack;
import static com.zalrofen.moninter.testing.AccountSteps.fill;
import static com.zalrofen.moninter.testing.AccountSteps.tapInDialog;
import static com.zalrofen.moninter.testing.AccountSteps.waitForDialog;
import static com.zalrofen.moninter.testing.AppDriver.click;
import static com.zalrofen.moninter.testing.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.about.AboutActivity;
import com.zalrofen.moninter.ui.benefit.TutoActivity;
import com.zalrofen.moninter.ui.catalog.CatalogListActivity;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchActivity;
import com.zalrofen.moninter.ui.fid.FidDetailsActivityV2;
import com.zalrofen.moninter.ui.fid.FidHomeActivity;
import com.zalrofen.moninter.ui.store.StoreDetailsActivity;
import com.zalrofen.moninter.ui.store.StoreSearchActivity;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.ui.user.UserHomeActivity;
import com.zalrofen.moninter.ui.user.UserProfileActivity;
import com.zalrofen.moninter.ui.video.VideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.State;

/** The home dashboard, its tiles, its top message and the dialogs it opens by itself. */
public class HomeTest extends AppTest {

    @Test
    public void withoutAnAccountTheTilesLeadToLoginOrSearchAndTheTopMessageFollowsTheConnection() throws Exception {
        // Waits up to 30 seconds for the first screen of the app.
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        // The discover button enters the home screen without logging in.
        click(onboarding, R.id.connection_home_discover);
        Activity home = AppDriver.next(onboarding, 5000);

        assertTrue(shows(home, "Préparez votre prochaine liste de courses"));
        assertTile(home, R.id.home_item_user, UserHomeActivity.class);
        // Without an account the card tile leads to the account screen and its intent carries
        // ButtonOrig set to "fid".
        assertEquals("fid", assertTile(home, R.id.home_item_fid, UserHomeActivity.class).getStringExtra("ButtonOrig"));
        assertTile(home, R.id.home_item_personal_benefit, UserHomeActivity.class);
        // This intent is really started, because FidHomeActivity then forwards to
        // UserHomeActivity; the forwarded intent carries the same "fid" extra.
        Activity balance = AppDriver.start(assertTile(home, R.id.home_item_fid_solde, FidHomeActivity.class));
        Activity account = AppDriver.next(balance, 5000);
        assertEquals(UserHomeActivity.class, account.getClass());
        assertEquals("fid", account.getIntent().getStringExtra("ButtonOrig"));
        assertTile(home, R.id.home_item_pdv, StoreSearchActivity.class);
        assertTile(home, R.id.home_item_catalog, StoreSearchActivity.class);
        assertTile(home, R.id.home_item_shopping_lists, VideoActivity.class);
        assertTile(home, R.id.home_infos_button, AboutActivity.class);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, coming back to the home screen switches the top message to the
        // welcome text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        comeBack(home);
        assertTrue(shows(home, "Bienvenue dans Mon Inter"));
    }

    @Test
    public void aLoggedInCardHolderReachesHisAccountCardStoreCatalogsAndBenefits() throws Exception {
        Activity home = AppDriver.logIn("jean.dupont@example.fr", "motdepasse1");

        // For a card holder, the card tile is gone and the balance tile leads to the card details.
        assertEquals(View.GONE, AppDriver.view(home, R.id.home_item_fid).getVisibility());
        assertTile(home, R.id.home_item_user, UserProfileActivity.class);
        assertTile(home, R.id.home_item_fid_solde, FidDetailsActivityV2.class);
        assertTile(home, R.id.home_item_pdv, StoreDetailsActivity.class);
        assertTile(home, R.id.home_item_catalog, CatalogListActivity.class);
        assertTile(home, R.id.home_item_personal_benefit, TutoActivity.class);
    }

    @Test
    public void anAccountToCompleteIsAskedForItsDetailsOnceHome() throws Exception {
        State.Account jean = Backend.state().accountByEmail("jean.dupont@example.fr");
        // Both fields are set on the server account before login, so the login answer carries
        // them.
        jean.fields.put("requalif", "true");
        jean.fields.put("statutRequalifCU2", "2");

        // The first dialog appears before the home screen, so the test keeps the login activity to
        // wait on it.
        Activity login = logInWithoutLeaving("jean.dupont@example.fr", "motdepasse1");
        waitForDialog("Bonne nouvelle votre compte évolue !", 30000);
        // Continuing leaves the login screen for home, where a second dialog asks for the account
        // details.
        tapInDialog("Continuer");
        Activity home = AppDriver.next(login, 5000);
        waitForDialog("Je mets à jour mes données", 10000);
        tapInDialog("Je mets à jour mes données");
        assertEquals(UserDetailsV2Activity.class, nextScreen(home));
    }

    @Test
    public void aFavouriteStoreThatNoLongerExistsIsReportedAndSearchedAgain() throws Exception {
        // The favourite store code is set to one the test expects the backend not to know.
        Backend.state().accountByEmail("jean.dupont@example.fr").fields.put("pdvPref", "1999");

        Activity home = AppDriver.logIn("jean.dupont@example.fr", "motdepasse1");
        waitForDialog("Erreur sur votre magasin", 10000);

        tapInDialog("Continuer");
        // Continuing from the store error opens the store search used at connection time.
        assertEquals(ConnectionStoreSearchActivity.class, nextScreen(home));
    }

    private static Activity logInWithoutLeaving(String email, String password) throws Exception {
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        click(onboarding, R.id.connection_home_login);
        Activity login = AppDriver.next(onboarding, 5000);
        fill(login, R.id.connection_login_edit_email, email);
        fill(login, R.id.connection_login_edit_pwd, password);
        click(login, R.id.connection_login_button);
        return login;
    }

    private static Class<?> nextScreen(Activity from) throws ClassNotFoundException {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Class.forName throws if the started class is not found.
        return started == null ? null : Class.forName(started.getComponent().getClassName());
    }

    /** Taps the tile, checks the screen it opens, and comes back home. */
    private static Intent assertTile(Activity home, int tile, Class<?> screen) {
        click(home, tile);
        // This reads the next intent not yet consumed from the home activity's shadow; comeBack
        // then returns to home so the following tile starts from the same place.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        comeBack(home);
        return started;
    }
}
