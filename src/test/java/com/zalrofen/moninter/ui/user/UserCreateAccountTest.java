/*
 * Drives account creation from the onboarding through its steps (credentials, loyalty card,
 * personal details, store) and checks both the fake backend and what the phone keeps. openCreation
 * launches the app and keeps the onboarding activity in a field, because finish and the login test
 * must hand control back to it once the creation screen closes. The creation activity changes its
 * content between steps, so each step is awaited by polling for a view only that step holds. Each
 * private helper fills one section of the form; assertCredentials and assertDetails press the
 * button and close the refusal they expect.
 */
package com.zalrofen.moninter.ui.user;

import static com.zalrofen.moninter.testing.AccountSteps.closeDialog;
import static com.zalrofen.moninter.testing.AccountSteps.fill;
import static com.zalrofen.moninter.testing.AccountSteps.inDialog;
import static com.zalrofen.moninter.testing.AccountSteps.prefs;
import static com.zalrofen.moninter.testing.AccountSteps.waitForDialog;
import static com.zalrofen.moninter.testing.AppDriver.click;
import static com.zalrofen.moninter.testing.AppDriver.view;
import static com.zalrofen.moninter.testing.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.testing.AccountSteps;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.home.HomeActivity;

import org.junit.Test;

import backend.Backend;
import backend.State;

/** Creating an account from the onboarding, every step; the e-mail that already has an account. */
public class UserCreateAccountTest extends AppTest {

    /**
     * Set by openCreation; returnTo brings the app back to it, and the activity it starts next is
     * expected to be home.
     */
    private Activity onboarding;

    @Test
    public void anAccountAskingForADigitalCardIsCreatedStepByStep() throws Exception {
        Activity create = openCreation();
        credentials(create, "lea.petit@example.fr", "motdepasse9");
        // The card step appears only after the backend has answered the credentials, hence the 30
        // s wait.
        waitUntil("the card step", 30000, () -> create.findViewById(R.id.fid_no) != null);
        // Without a card of its own, the account asks for one with create_yes; the assertions
        // below expect a card number on the created account.
        click(create, R.id.fid_no);
        click(create, R.id.create_yes);
        click(create, R.id.user_create_button);

        waitUntil("the details step", 10000, () -> create.findViewById(R.id.user_details_infos_madam_button) != null);
        click(create, R.id.user_details_infos_madam_button);
        fill(create, R.id.user_details_infos_lastname, "PETIT");
        fill(create, R.id.user_details_infos_firstname, "Léa");
        // Months count from 0, so 4 is May and the backend receives dateN "12/05/1990".
        birthDate(create, R.id.user_details_dob_container, 1990, 4, 12);
        address(create, "12 rue de la Gare", "35000", "Rennes");
        optins(create, R.id.user_create_radio_email_yes, R.id.user_create_radio_land_line_no);
        acceptTerms(create);
        click(create, R.id.user_create_button);

        waitUntil("the store step", 30000, () -> create.findViewById(R.id.store_search_edit) != null);
        fill(create, R.id.store_search_edit, "Rennes");
        click(create, R.id.store_search_button);
        // The search results come in a dialog; the store is picked by its address text and the
        // choice confirmed in that same dialog.
        waitForDialog("résultats pour « Rennes »", 30000);
        AccountSteps.tapInDialog("12 avenue Jean Janvier");
        click(inDialog(R.id.dialog_store_search_choose));
        Activity home = finish(create, "lea.petit@example.fr");

        State.Account account = Backend.state().accountByEmail("lea.petit@example.fr");
        // The account exists but is not yet active, and both pdvPref and pdvFid hold the store
        // picked in the search, 1001.
        assertFalse(account.active);
        assertEquals("PETIT", account.get("nom"));
        assertEquals("12/05/1990", account.get("dateN"));
        assertEquals("1001", account.get("pdvPref"));
        assertEquals("1001", account.get("pdvFid"));
        // Only the prefix of the card number is fixed by the test.
        assertTrue(account.get("numfid").startsWith("925000100000000"));
        assertEquals("CGU_FID", ((java.util.Map<?, ?>) account.cgus.get(0)).get("codeCgu"));
        assertEquals("true", account.optins.get("email"));
        assertEquals("false", account.optins.get("fixe"));
        // The phone keeps the user locally as activating and remembers the chosen store in its
        // preferences.
        assertStoredLocally("lea.petit@example.fr", "PETIT");
        assertEquals("1001", prefs().getString("pdvPref", null));
        assertEquals(HomeActivity.class, home.getClass());
    }

    @Test
    public void aCardHolderIsCreatedWithTheNamesAndStoreOfTheCard() throws Exception {
        Activity create = openCreation();
        credentials(create, "luc.bernard@example.fr", "motdepasse8");
        waitUntil("the card step", 30000, () -> create.findViewById(R.id.fid_yes) != null);
        // With fid_yes, the card's number, names and birth date must be given, and the holder is
        // checked against them.
        click(create, R.id.fid_yes);
        fill(create, R.id.create_add_fid_card_number, "9250001000000000037");
        fill(create, R.id.create_register_fid_lastname, "BERNARD");
        fill(create, R.id.create_register_fid_firstname, "PAUL");
        birthDate(create, R.id.create_register_fid_dob, 1990, 10, 21);
        click(create, R.id.user_create_button);
        // PAUL doesn't match the holder of this card, so the creation is refused and the details
        // step never appears.
        closeDialog("Seul le titulaire de la carte", 30000);
        assertNull(create.findViewById(R.id.user_details_infos_madam_button));

        fill(create, R.id.create_register_fid_firstname, "LUC");
        click(create, R.id.user_create_button);
        waitUntil("the details step", 30000, () -> create.findViewById(R.id.user_details_infos_madam_button) != null);
        // The details step comes filled from the card: the last name can't be edited, and
        // 1990/10/21 (months from 0) shows as 21/11/1990.
        TextView lastName = view(create, R.id.user_details_infos_lastname);
        assertEquals("BERNARD", lastName.getText().toString());
        assertFalse(lastName.isEnabled());
        assertEquals("21/11/1990", ((TextView) view(create, R.id.user_details_dob)).getText().toString());
        click(create, R.id.user_details_infos_mister_button);
        address(create, "3 rue Garibaldi", "69003", "Lyon");
        optins(create, R.id.user_create_radio_email_no, R.id.user_create_radio_land_line_no);
        acceptTerms(create);
        click(create, R.id.user_create_button);

        // No store search here: the step opens straight on its finalize button, and the account
        // gets store 3001 for both preferences.
        waitUntil("the store of the card", 30000, () -> create.findViewById(R.id.connection_store_home_finalize) != null);
        finish(create, "luc.bernard@example.fr");

        State.Account account = Backend.state().accountByEmail("luc.bernard@example.fr");
        assertEquals("9250001000000000037", account.get("numfid"));
        assertEquals("3001", account.get("pdvFid"));
        assertEquals("3001", account.get("pdvPref"));
        assertEquals("21/11/1990", account.get("dateN"));
        assertStoredLocally("luc.bernard@example.fr", "BERNARD");
    }

    @Test
    public void theCredentialsAreCheckedInTheirOrder() throws Exception {
        Activity create = openCreation();
        String email = "lea.petit@example.fr";
        // Each call rewrites all four fields, so a message shows only when everything checked
        // before it passes; an empty e-mail is reported first.
        assertCredentials(create, "", "", "", "", "Veuillez renseigner votre adresse email.");
        assertCredentials(create, email, "lea.petit@example.com", "", "", "Les adresses email saisies ne sont pas identiques.");
        // Both e-mail fields are equal but malformed, so the format is checked after the match.
        assertCredentials(create, "lea.petit@", "lea.petit@", "", "", "Votre adresse email n'est pas valide.");
        assertCredentials(create, email, email, "", "", "Veuillez renseigner votre mot de passe.");
        String longEmail = "lea.petit.de.la.grande.famille.des.petits.de.rennes.sud.est@example.fr";
        // An over-long address typed identically in both fields is still reported with the
        // mismatch message, which the test pins.
        assertCredentials(create, longEmail, longEmail, "", "", "Les adresses email saisies ne sont pas identiques.");
        assertCredentials(create, email, email, "motdepasse9", "motdepasse8", "Les mots de passe saisis ne sont pas identiques.");
        // "court12" has 7 characters, one short of the 8 the message asks for.
        assertCredentials(create, email, email, "court12", "court12", "Votre mot de passe doit contenir entre 8 et 64 caractères.");

        // Choosing the professional profile is refused at once, and the choice falls back to
        // individual.
        click(create, R.id.user_create_radio_corporate);
        closeDialog("ne permet pas la création d'un compte client avec un profil \"Professionnel\"", 5000);
        assertTrue(((android.widget.RadioButton) view(create, R.id.user_create_radio_individual)).isChecked());
        // The backend still holds three accounts, so none of the refused forms created one.
        assertEquals(3, Backend.state().accounts.size());
    }

    @Test
    public void theDetailsAreCheckedInTheirOrder() throws Exception {
        Activity create = openCreation();
        credentials(create, "lea.petit@example.fr", "motdepasse9");
        waitUntil("the card step", 30000, () -> create.findViewById(R.id.fid_no) != null);
        click(create, R.id.fid_no);
        click(create, R.id.create_yes);
        click(create, R.id.user_create_button);
        // The details checks start from the same point as the first test, past the credentials and
        // card steps.
        waitUntil("the details step", 10000, () -> create.findViewById(R.id.user_details_infos_madam_button) != null);

        assertDetails(create, "Veuillez renseigner votre civilité.");
        click(create, R.id.user_details_infos_madam_button);
        // Here a name containing "!" is reported with the "renseigner" message, not the "n'est pas
        // valide" one of the other screens.
        fill(create, R.id.user_details_infos_lastname, "PETIT!");
        assertDetails(create, "Veuillez renseigner votre nom.");
        fill(create, R.id.user_details_infos_lastname, "PETIT");
        fill(create, R.id.user_details_infos_firstname, "Léa-Marie-Françoise");
        assertDetails(create, "Veuillez renseigner votre prénom.");
        fill(create, R.id.user_details_infos_firstname, "Léa");
        assertDetails(create, "Veuillez renseigner votre date de naissance.");
        birthDate(create, R.id.user_details_dob_container, 1990, 4, 12);
        assertDetails(create, "Veuillez renseigner votre adresse ou Lieu dit/Boite postale.");
        // With a six-digit postal code, 350000, and an empty town, the postal code is reported
        // first; the town is reported only once 35000 is typed.
        address(create, "12 rue de la Gare", "350000", "");
        assertDetails(create, "Veuillez renseigner votre code postal.");
        fill(create, R.id.user_details_infos_zipcode, "35000");
        assertDetails(create, "Veuillez renseigner votre ville.");
        fill(create, R.id.user_details_infos_town, "Rennes");
        assertDetails(create, "Veuillez indiquer si vous souhaitez recevoir nos offres.");
        // Asking for offers by landline makes a valid landline number required.
        optins(create, R.id.user_create_radio_email_no, R.id.user_create_radio_land_line_yes);
        assertDetails(create, "Veuillez renseigner un numéro de téléphone fixe valide.");
        fill(create, R.id.user_details_infos_landline, "0299123456");
        fill(create, R.id.user_details_infos_cellphone, "0123");
        assertDetails(create, "Veuillez renseigner un numéro de téléphone mobile valide.");
        fill(create, R.id.user_details_infos_cellphone, "0612345678");
        // Every field now passes and only the terms remain; no account was created by any of these
        // presses.
        assertDetails(create, "Veuillez accepter les conditions générales d'utilisation.");
        assertEquals(3, Backend.state().accounts.size());
    }

    @Test
    public void anEmailThatHasAnAccountLogsInWithIt() throws Exception {
        Activity create = openCreation();
        credentials(create, "jean.dupont@example.fr", "motdepasse9");
        // An e-mail that already has an account opens a dialog asking for its password instead of
        // moving to the card step.
        waitForDialog("Votre adresse email existe déjà", 30000);
        ((EditText) inDialog(R.id.edit_pwd)).setText("mauvais1");
        click(inDialog(R.id.alert_dialog_continue));
        // A wrong password keeps the user logged out and leaves the form in place, so the create
        // button can open the dialog again.
        closeDialog("mot de passe ne sont pas valides.", 30000);
        assertNull(prefs().getString("userId", null));

        click(create, R.id.user_create_button);
        waitForDialog("Votre adresse email existe déjà", 30000);
        ((EditText) inDialog(R.id.edit_pwd)).setText("motdepasse1");
        click(inDialog(R.id.alert_dialog_continue));
        // With the right password the creation screen finishes and the app is logged in as the
        // existing account, 100001, without a new one.
        waitUntil("the login", 30000, create::isFinishing);

        assertEquals("100001", prefs().getString("userId", null));
        assertEquals("jean.dupont@example.fr", DataManager.getInstance().getCurrentUser().getEmail());
        assertEquals(3, Backend.state().accounts.size());
        AccountSteps.returnTo(onboarding, create);
        assertEquals(HomeActivity.class, AppDriver.next(onboarding, 5000).getClass());
    }

    private Activity openCreation() throws Exception {
        onboarding = AppDriver.launchToFirstScreen(30000);
        click(onboarding, R.id.connection_home_create_account);
        return AppDriver.next(onboarding, 5000);
    }

    /** The last step: the store is confirmed, the account created, and the app goes home. */
    private Activity finish(Activity create, String email) throws Exception {
        // Finalizing creates the account; after OK the creation screen must be finishing and
        // showConnectionScreen false, so the onboarding next opens home.
        click(create, R.id.connection_store_home_finalize);
        waitForDialog("Votre compte est bien créé, activez-le !", 30000);
        AccountSteps.tapInDialog("OK");
        assertTrue(create.isFinishing());
        AccountSteps.returnTo(onboarding, create);
        assertFalse(prefs().getBoolean("showConnectionScreen", true));
        return AppDriver.next(onboarding, 5000);
    }

    /**
     * Types each value into its field and its confirmation, then presses create to leave the
     * credentials step.
     */
    private static void credentials(Activity create, String email, String password) {
        fill(create, R.id.user_create_edit_email, email);
        fill(create, R.id.user_create_edit_confirm_email, email);
        fill(create, R.id.user_create_edit_pwd, password);
        fill(create, R.id.user_create_edit_pwd_confirm, password);
        click(create, R.id.user_create_button);
    }

    /**
     * Lets each field differ from its confirmation, which is how the mismatch messages are
     * reached.
     */
    private static void assertCredentials(Activity create, String email, String confirmEmail, String password,
            String confirmPassword, String message) {
        fill(create, R.id.user_create_edit_email, email);
        fill(create, R.id.user_create_edit_confirm_email, confirmEmail);
        fill(create, R.id.user_create_edit_pwd, password);
        fill(create, R.id.user_create_edit_pwd_confirm, confirmPassword);
        click(create, R.id.user_create_button);
        closeDialog(message, 5000);
    }

    /**
     * Presses create and closes the refusal naming the first field that fails.
     */
    private static void assertDetails(Activity create, String message) {
        click(create, R.id.user_create_button);
        closeDialog(message, 5000);
    }

    /** Picks the date in the date dialog the field opens (month from 0). */
    private static void birthDate(Activity create, int field, int year, int month, int day) {
        click(create, field);
        // The picker sits in the dialog opened by the field; the date is set on it directly and
        // confirmed with that dialog's button.
        DatePicker picker = inDialog(R.id.formulaireDatePicker);
        picker.updateDate(year, month, day);
        click(inDialog(R.id.connection_alert_dialog_button));
    }

    private static void address(Activity create, String street, String postalCode, String town) {
        fill(create, R.id.user_details_infos_adress, street);
        fill(create, R.id.user_details_infos_zipcode, postalCode);
        fill(create, R.id.user_details_infos_town, town);
    }

    /**
     * Answers no to mail, mobile and partners, and the two given choices for e-mail and landline,
     * so no opt-in question is left unanswered.
     */
    private static void optins(Activity create, int email, int landLine) {
        for (int id : new int[] {R.id.user_create_radio_mail_no, email, R.id.user_create_radio_cell_no, landLine,
                R.id.user_create_radio_partners_no}) {
            click(create, id);
        }
    }

    /** Ticks the terms box, reads the terms to their end and accepts them. */
    private static void acceptTerms(Activity create) {
        click(create, R.id.user_create_cgu);
        // The content is scrolled only once it is visible, and continue is pressed after the
        // scroll.
        waitUntil("the terms", 30000, () -> inDialog(R.id.cgu_content).getVisibility() == View.VISIBLE);
        inDialog(R.id.cgu_content).scrollTo(0, 200);
        click(inDialog(R.id.alert_dialog_continue));
    }

    private static void assertStoredLocally(String email, String lastName) {
        // Reads the user saved in the app's local database, which must carry the e-mail, the last
        // name and the activating flag.
        User stored = DataManager.getInstance().getSqlUtils().getUser("");
        assertEquals(email, stored.getEmail());
        assertEquals(lastName, stored.getLastName());
        assertTrue(stored.isActivating());
    }
}
