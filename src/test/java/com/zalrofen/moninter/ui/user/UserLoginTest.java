/*
 * Checks logging in from the onboarding. A successful login is read back from three places: the
 * shared preferences, the app's current user and the Backend state. The failure test reuses one
 * login activity for several attempts, and submit refills both fields each time so one attempt's
 * text can't leak into the next.
 */
package com.zalrofen.moninter.ui.user;

import static com.zalrofen.moninter.testing.AccountSteps.fill;
import static com.zalrofen.moninter.testing.AccountSteps.inDialog;
import static com.zalrofen.moninter.testing.AccountSteps.prefs;
import static com.zalrofen.moninter.testing.AccountSteps.waitForDialog;
import static com.zalrofen.moninter.testing.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.testing.AccountSteps;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.home.HomeActivity;

import org.junit.Test;

import backend.Backend;

/** Logging in with e-mail and password from the onboarding. */
public class UserLoginTest extends AppTest {

    @Test
    public void loggingInStoresTheSessionAndTheAccountThenGoesHome() throws Exception {
        Activity home = AppDriver.logIn("jean.dupont@example.fr", "motdepasse1");

        assertEquals(HomeActivity.class, home.getClass());
        // The stored auth token must map back, through the backend's token table, to the same user
        // id saved in the preferences.
        assertEquals("100001", prefs().getString("userId", null));
        assertEquals("100001", Backend.state().tokens.get(prefs().getString("authentToken", null)));
        // The default of true makes this fail if the key was never written.
        assertFalse(prefs().getBoolean("showConnectionScreen", true));
        assertEquals("1001", prefs().getString("pdvPref", null));
        User user = DataManager.getInstance().getCurrentUser();
        assertEquals("jean.dupont@example.fr", user.getEmail());
        assertEquals("Dupont", user.getLastName());
        assertEquals("9250001000000000011", user.getFidCardV2().getNum());
        // The login also created the client record on the backend.
        assertNotNull(Backend.state().clients.get("100001"));
    }

    @Test
    public void theFormAndTheServerErrorsAreShownAndAnInactiveAccountCanAskForItsLinkAgain() throws Exception {
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        click(onboarding, R.id.connection_home_login);
        Activity login = AppDriver.next(onboarding, 5000);

        assertError(login, "jean.dupont@", "motdepasse1", "Veuillez saisir une adresse email valide.");
        // A password made of a single space counts as missing.
        assertError(login, "jean.dupont@example.fr", " ", "Veuillez renseigner votre mot de passe.");
        // A well-formed but wrong password is refused by the server, not by the form.
        assertError(login, "jean.dupont@example.fr", "mauvais1", "mot de passe ne sont pas valides.");
        // None of the three failed attempts saved a token.
        assertEquals(null, prefs().getString("authentToken", null));

        String oldLink = Backend.state().accountByEmail("paul.durand@example.fr").activationToken;
        // An account that is not yet active gets the resend-link dialog instead of a session.
        submit(login, "paul.durand@example.fr", "motdepasse3");
        waitForDialog("cliquez ici pour recevoir un", 30000);
        AccountSteps.tapLink(inDialog(R.id.connection_alert_dialog_message));
        waitForDialog("Un nouveau lien d'activation vous a été envoyé par e-mail.", 30000);
        // Tapping the link replaced the account's activation token with a new one.
        assertFalse(oldLink.equals(Backend.state().accountByEmail("paul.durand@example.fr").activationToken));
        assertFalse(login.isFinishing());
    }

    private static void submit(Activity login, String email, String password) {
        fill(login, R.id.connection_login_edit_email, email);
        fill(login, R.id.connection_login_edit_pwd, password);
        click(login, R.id.connection_login_button);
    }

    private static void assertError(Activity login, String email, String password, String message) {
        submit(login, email, password);
        // Closing the dialog clears the way for the next submit to reach the form.
        AccountSteps.closeDialog(message, 30000);
    }
}
