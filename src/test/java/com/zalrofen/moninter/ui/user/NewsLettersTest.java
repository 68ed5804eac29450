/*
 * Drives the newsletter form that a visitor who is not logged in reaches from the account tile,
 * then checks what the fake backend recorded. openNewsletters walks from the onboarding through
 * home and the account screen to the form. form fills all three text fields together, so each call
 * overwrites the earlier values. assertMessage presses validate and closes the dialog it expects.
 * One test subscribes a new address and lands on home; the other walks the validation messages in
 * the order the screen reports them, then the two refusals the backend decides.
 */
package com.zalrofen.moninter.ui.user;

import static com.zalrofen.moninter.testing.AccountSteps.closeDialog;
import static com.zalrofen.moninter.testing.AccountSteps.fill;
import static com.zalrofen.moninter.testing.AccountSteps.inDialog;
import static com.zalrofen.moninter.testing.AccountSteps.waitForDialog;
import static com.zalrofen.moninter.testing.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.TextView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.home.HomeActivity;

import org.junit.Test;

import backend.Backend;
import backend.State;

/** Subscribing to the newsletter without an account, from "Mon compte" of a user not logged in. */
public class NewsLettersTest extends AppTest {

    @Test
    public void aVisitorSubscribesAndIsSentHome() throws Exception {
        Activity newsletters = openNewsletters();
        // Choosing madam must give its text a colour different from mister's, which is how the
        // chosen civility is shown.
        click(newsletters, R.id.user_details_infos_madam_button);
        assertNotEquals(textColor(newsletters, R.id.user_details_infos_mister_button),
                textColor(newsletters, R.id.user_details_infos_madam_button));
        form(newsletters, "PETIT", "Léa", "lea.petit@example.fr");
        click(newsletters, R.id.validate_button);
        // The confirmation gets 30 s because it waits on the backend, while the validation dialogs
        // in assertMessage get 5 s.
        waitForDialog("Votre demande a bien été prise en compte.", 30000);
        click(inDialog(R.id.alert_dialog_continue));
        Activity home = AppDriver.next(newsletters, 5000);

        // The subscription is stored as a prospect keyed by e-mail, not as an account; madam
        // reaches it as civilite 2, and it stays inactive.
        State.Prospect prospect = Backend.state().prospects.get("lea.petit@example.fr");
        assertEquals("PETIT", prospect.fields.get("nom"));
        assertEquals("Léa", prospect.fields.get("prenom"));
        assertEquals("2", String.valueOf(prospect.fields.get("civilite")));
        assertEquals("true", String.valueOf(prospect.fields.get("optinEmail")));
        assertFalse(prospect.active);
        assertEquals(HomeActivity.class, home.getClass());
    }

    @Test
    public void theFormIsCheckedInItsOrderAndKnownAddressesAreTold() throws Exception {
        Activity newsletters = openNewsletters();
        // With every field empty, civility is reported first, so each later message shows only
        // once the fields checked before it pass.
        assertMessage(newsletters, "Veuillez renseigner votre civilité.");
        click(newsletters, R.id.user_details_infos_mister_button);
        assertMessage(newsletters, "Veuillez renseigner votre adresse email.");
        // The e-mail is checked before the names: with both names empty, the malformed address is
        // still the message shown.
        form(newsletters, "", "", "jean.dupont@");
        assertMessage(newsletters, "Votre adresse email n'est pas valide.");
        form(newsletters, "", "", "jean.dupont@example.fr");
        assertMessage(newsletters, "Veuillez renseigner votre nom.");
        form(newsletters, "DUPONT!", "", "jean.dupont@example.fr");
        assertMessage(newsletters, "Votre nom n'est pas valide.");
        form(newsletters, "DUPONT", "", "jean.dupont@example.fr");
        assertMessage(newsletters, "Veuillez renseigner votre prénom.");
        // A first name of letters and hyphens only, "Jean-Baptiste-Emmanuel", is still refused.
        form(newsletters, "DUPONT", "Jean-Baptiste-Emmanuel", "jean.dupont@example.fr");
        assertMessage(newsletters, "Votre prénom n'est pas valide.");

        form(newsletters, "DUPONT", "Jean", "jean.dupont@example.fr");
        click(newsletters, R.id.validate_button);
        // This address is already subscribed in the backend, so the screen reports it and stays on
        // the form for the next attempt.
        closeDialog("Cette adresse email est déjà abonnée à la newsletter Intermarché.", 30000);
        form(newsletters, "DURAND", "Paul", "paul.durand@example.fr");
        click(newsletters, R.id.validate_button);
        // paul.durand has an account waiting for activation, which also refuses the subscription.
        closeDialog("Ce compte est en attente d'activation", 30000);
        // Neither refusal created a prospect, and paul's account keeps its e-mail opt-in at false.
        assertEquals(0, Backend.state().prospects.size());
        assertEquals("false", Backend.state().accountByEmail("paul.durand@example.fr").optins.get("email"));
    }

    /**
     * Presses validate with whatever the fields hold and closes the dialog carrying the message,
     * failing if it doesn't show within 5 s.
     */
    private static void assertMessage(Activity newsletters, String message) {
        click(newsletters, R.id.validate_button);
        closeDialog(message, 5000);
    }

    /**
     * The current text colour is what tells the selected civility button from the other.
     */
    private static int textColor(Activity activity, int id) {
        return ((TextView) AppDriver.view(activity, id)).getCurrentTextColor();
    }

    /**
     * Always writes all three fields, so an empty string clears one left from an earlier call.
     */
    private static void form(Activity newsletters, String lastName, String firstName, String email) {
        fill(newsletters, R.id.user_name, lastName);
        fill(newsletters, R.id.user_firstname, firstName);
        fill(newsletters, R.id.user_email, email);
    }

    /** From the onboarding's "discover", home's account tile leads to "Mon compte" and its newsletter button. */
    private static Activity openNewsletters() throws Exception {
        // Launching may take up to 30 s; each following screen is awaited for 5 s as the activity
        // started from the previous one.
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        click(onboarding, R.id.connection_home_discover);
        Activity home = AppDriver.next(onboarding, 5000);
        click(home, R.id.home_item_user);
        Activity account = AppDriver.next(home, 5000);
        click(account, R.id.user_home_newsletters);
        return AppDriver.next(account, 5000);
    }
}
