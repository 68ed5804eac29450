/*
 * Drives the password-reset and activation-link flows end to end through the app's own screens.
 * Each test launches to the first screen, moves to the login or sign-up activity, fills fields and
 * taps buttons, then waits for or closes the dialog whose text it names. Results are then read
 * from the shared Backend state and request log, so a test checks the account record and not just
 * the message on screen. The private helpers build the two entry paths and filter the request log.
 */
package com.zalrofen.moninter.ui.user;

import static com.zalrofen.moninter.testing.AccountSteps.closeDialog;
import static com.zalrofen.moninter.testing.AccountSteps.fill;
import static com.zalrofen.moninter.testing.AccountSteps.inDialog;
import static com.zalrofen.moninter.testing.AccountSteps.waitForDialog;
import static com.zalrofen.moninter.testing.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AccountSteps;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.State;

/** Resetting a forgotten password; asking for the activation e-mail again from the sign-up. */
public class UserLoginHelpTest extends AppTest {

    @Test
    public void aForgottenPasswordSendsTheResetLinkToTheAccountsAddress() throws Exception {
        Activity login = openLogin();
        fill(login, R.id.connection_login_edit_email, "jean.dupont@example.fr");
        click(login, R.id.connection_login_forget_pwd);
        // The 30000 ms wait covers the network round trip, and the token assertion below only
        // holds once this dialog has appeared.
        closeDialog("Vous allez recevoir un e-mail vous permettant de créer un nouveau mot de passe.", 30000);

        assertNotNull(Backend.state().accountByEmail("jean.dupont@example.fr").resetToken);
        // A sent reset leaves the user on the login screen instead of finishing it.
        assertFalse(login.isFinishing());
    }

    @Test
    public void theResetNeedsAValidAddressThatHasAnAccount() throws Exception {
        Activity login = openLogin();
        // An address with nothing after the @ is refused on the device. The short 5000 ms wait and
        // the request-log check below both rest on no request being sent for it.
        fill(login, R.id.connection_login_edit_email, "jean.dupont@");
        click(login, R.id.connection_login_forget_pwd);
        closeDialog("Veuillez saisir une adresse email valide.", 5000);
        // This address differs from the seeded one by a single letter, so no account matches it
        // and the server answers 400.
        fill(login, R.id.connection_login_edit_email, "jean.dupond@example.fr");
        click(login, R.id.connection_login_forget_pwd);
        closeDialog("Une erreur s'est produite durant l'envoi du mail.", 30000);

        // Exactly one request reached the reset endpoint, the one for the unknown address, which
        // proves the malformed address never left the form.
        assertEquals("[GET gateway.example/ReferentielClient/v1/compte/jean.dupond@example.fr/oubliMdpMobile -> 400]",
                requestsTo("/oubliMdpMobile").toString());
        // The real account got no token, so the lookup matched the exact address and not a near
        // one.
        assertNull(Backend.state().accountByEmail("jean.dupont@example.fr").resetToken);
    }

    @Test
    public void theSignUpOffersTheResetForAnAddressThatHasAnAccount() throws Exception {
        Activity create = openSignUp("jean.dupont@example.fr");
        // waitForDialog leaves the dialog open, which inDialog needs so it can reach the reset
        // link inside it.
        waitForDialog("Votre adresse email existe déjà", 30000);
        click(inDialog(R.id.link_forgot_pwd));
        waitForDialog("Vous aller recevoir un email vous permettant de créer un nouveau mot de passe.", 30000);

        assertNotNull(Backend.state().accountByEmail("jean.dupont@example.fr").resetToken);
        assertFalse(create.isFinishing());
    }

    @Test
    public void anAccountWaitingForActivationGetsANewLinkFromTheSignUp() throws Exception {
        // The same Account object is read again after the flow, so the assertions depend on the
        // backend updating this record in place.
        State.Account paul = Backend.state().accountByEmail("paul.durand@example.fr");
        String oldLink = paul.activationToken;
        Activity create = openSignUp("paul.durand@example.fr");
        waitForDialog("Votre adresse email existe déjà", 30000);
        ((EditText) inDialog(R.id.edit_pwd)).setText("motdepasse3");
        click(inDialog(R.id.alert_dialog_continue));
        waitForDialog("cliquez ici pour recevoir un", 30000);
        // The wait dialogs are counted before the link tap and again after the confirmation
        // closes, so a wait dialog left behind by the resend fails the test.
        int waiting = waiting();
        AccountSteps.tapLink(inDialog(R.id.connection_alert_dialog_message));
        closeDialog("Un nouveau lien d'activation vous a été envoyé par e-mail.", 30000);
        assertEquals(waiting, waiting());

        assertNotNull(paul.activationToken);
        assertFalse(oldLink.equals(paul.activationToken));
        assertFalse(paul.active);
        assertFalse(create.isFinishing());
    }

    /** How many "please wait" dialogs are on screen. */
    private static int waiting() {
        // Collections.frequency counts only exact matches, so a dialog text with any other words
        // is not counted.
        return Collections.frequency(AccountSteps.dialogTexts(), "Veuillez patienter…");
    }

    /**
     * Keeps the log entries that contain part, in log order. With no match the list is empty and
     * prints as [].
     */
    private static List<String> requestsTo(String part) {
        List<String> found = new ArrayList<>();
        for (String request : Backend.requests()) {
            if (request.contains(part)) {
                found.add(request);
            }
        }
        return found;
    }

    private static Activity openLogin() throws Exception {
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        click(onboarding, R.id.connection_home_login);
        // Waits up to 5000 ms for the activity that the login button starts.
        return AppDriver.next(onboarding, 5000);
    }

    /** Starts the sign-up and gives its first step an address, with a password. */
    private static Activity openSignUp(String email) throws Exception {
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        click(onboarding, R.id.connection_home_create_account);
        Activity create = AppDriver.next(onboarding, 5000);
        fill(create, R.id.user_create_edit_email, email);
        fill(create, R.id.user_create_edit_confirm_email, email);
        // Both fields get the same valid password, so the form's own checks pass and the server's
        // answer decides which dialog comes up.
        fill(create, R.id.user_create_edit_pwd, "motdepasse9");
        fill(create, R.id.user_create_edit_pwd_confirm, "motdepasse9");
        click(create, R.id.user_create_button);
        return create;
    }
}
