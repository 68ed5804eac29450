/*
 * Exercises the account details screen against the fake backend using the AppDriver and
 * AccountSteps helpers. Every test except the terms test logs in through openDetails, reaches the
 * details form from the profile screen, edits fields, submits and clicks through the dialogs that
 * follow. Outcomes are checked on three sides: the backend State (account fields, optins,
 * password, tokens), the backend's request log, and the app's own copies in DataManager and shared
 * preferences. The validation test walks the form's checks in order, correcting each field before
 * breaking the next. The password and deletion tests check that a refused step leaves the stored
 * values unchanged. readAfterUpdate and count scan the request log, whose entries begin with the
 * method and path and, once answered, carry "-> status".
 */
package com.zalrofen.moninter.ui.user;

import static com.zalrofen.moninter.testing.AccountSteps.closeDialog;
import static com.zalrofen.moninter.testing.AccountSteps.fill;
import static com.zalrofen.moninter.testing.AccountSteps.inDialog;
import static com.zalrofen.moninter.testing.AccountSteps.prefs;
import static com.zalrofen.moninter.testing.AccountSteps.tapInDialog;
import static com.zalrofen.moninter.testing.AccountSteps.waitForDialog;
import static com.zalrofen.moninter.testing.AppDriver.click;
import static com.zalrofen.moninter.testing.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.testing.AccountSteps;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.ui.fid.CardSteps;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.State;

/** My details, the address check, my password and deleting my account. */
public class UserDetailsTest extends AppTest {

    /**
     * The message shown after a successful save. Every saving test waits for it and presses
     * continue to reach the profile.
     */
    private static final String CONFIRMATION = "Les modifications effectuées ont bien été prises en compte.";

    @Test
    public void changedDetailsReachTheServerAndComeBackWithTheAccount() throws Exception {
        Activity details = openDetails("jean.dupont@example.fr", "motdepasse1");
        fill(details, R.id.user_details_infos_cellphone, "0698112233");
        fill(details, R.id.user_details_infos_adress, "8 place de la Gare");
        click(details, R.id.user_create_radio_partners_yes);
        click(details, R.id.user_push_radio_no);
        click(details, R.id.user_create_button);
        waitForDialog(CONFIRMATION, 30000);
        click(inDialog(R.id.alert_dialog_continue));
        Activity profile = AppDriver.next(details, 30000);
        // The stored user is checked only after the log shows a GET of the account following a
        // successful PUT, since the app reads the account again after saving.
        waitUntil("the account read again", 30000, () -> readAfterUpdate(Backend.requests()));

        State.Account jean = Backend.state().accountByEmail("jean.dupont@example.fr");
        assertEquals("0698112233", jean.get("mob"));
        assertEquals("8 place de la Gare", jean.get("adresse3"));
        // The partners radio reaches the server as the string "true" in the account's optins map.
        assertEquals("true", jean.optins.get("partenaires"));
        User stored = DataManager.getInstance().getCurrentUser();
        assertEquals("0698112233", stored.getMobileNumber());
        // The backend field adresse3 maps to the user's mAddress3.
        assertEquals("8 place de la Gare", stored.mAddress3);
        // The default of true means the "no" push radio must have written the flag as false.
        assertFalse(prefs().getBoolean("isBatchPushAllowed", true));
        assertEquals(UserProfileActivity.class, profile.getClass());
    }

    @Test
    public void aNewEmailIsSentAndItsConfirmationAnnounced() throws Exception {
        Activity details = openDetails("jean.dupont@example.fr", "motdepasse1");
        fill(details, R.id.user_details_modif_email, "jean.dupont@example.com");
        fill(details, R.id.user_details_confirm_modif_email, "jean.dupont@example.com");
        click(details, R.id.user_create_button);
        waitForDialog(CONFIRMATION, 30000);
        click(inDialog(R.id.alert_dialog_continue));
        // After the save confirmation, a second dialog announces the confirmation email sent to
        // the new address.
        waitForDialog("Un email de confirmation a été envoyé à jean.dupont@example.com.", 30000);
        click(inDialog(R.id.alert_dialog_continue));

        assertEquals(UserProfileActivity.class, AppDriver.next(details, 5000).getClass());
        assertEquals("jean.dupont@example.com", Backend.state().accounts.get("100001").email());
        // The server already holds the new email, while the app's current user keeps the old one.
        assertEquals("jean.dupont@example.fr", DataManager.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void eachFieldIsCheckedWithItsMessage() throws Exception {
        // Removing the title and birth date from the fixture account makes the form open without
        // them, so those two checks can fire.
        State.Account claire = Backend.state().accountByEmail("claire.martin@example.fr");
        claire.fields.remove("civilite");
        claire.fields.remove("dateN");
        Activity details = openDetails("claire.martin@example.fr", "motdepasse2");

        fill(details, R.id.user_details_infos_lastname, "MARTIN!");
        // The name is already invalid, yet the title message comes first: the messages show the
        // order in which the form runs its checks.
        assertDetails(details, "Veuillez renseigner votre civilité");
        click(details, R.id.user_details_infos_madam_button);
        assertDetails(details, "Votre nom n'est pas valide.");
        fill(details, R.id.user_details_infos_lastname, "MARTIN");
        fill(details, R.id.user_details_infos_firstname, "Claire-Marie-Françoise");
        assertDetails(details, "Votre prénom n'est pas valide.");
        fill(details, R.id.user_details_infos_firstname, "Claire");
        assertDetails(details, "Veuillez renseigner votre date de naissance.");
        // Months count from 0, so 6 means July. A 2015 birth date gets the same message as a
        // missing one.
        birthDate(details, 2015, 6, 2);
        assertDetails(details, "Veuillez renseigner votre date de naissance.");
        birthDate(details, 1975, 6, 2);
        fill(details, R.id.user_details_infos_adress, "");
        assertDetails(details, "Veuillez renseigner votre adresse ou Lieu dit/Boite postale");
        fill(details, R.id.user_details_infos_adress, "45 boulevard des Poilus");
        // A six-digit postcode is refused; the five-digit one on the next line passes.
        fill(details, R.id.user_details_infos_zipcode, "443000");
        assertDetails(details, "Veuillez renseigner votre code postal");
        fill(details, R.id.user_details_infos_zipcode, "44300");
        fill(details, R.id.user_details_infos_town, "");
        assertDetails(details, "Veuillez renseigner votre ville");
        fill(details, R.id.user_details_infos_town, "Nantes");
        // Choosing "yes" for a landline makes that number mandatory.
        click(details, R.id.user_create_radio_land_line_yes);
        assertDetails(details, "Veuillez renseigner votre numéro de téléphone fixe");
        fill(details, R.id.user_details_infos_landline, "0240123456");
        // A four-digit mobile number is refused.
        fill(details, R.id.user_details_infos_cellphone, "0123");
        assertDetails(details, "Veuillez renseigner votre numéro de téléphone mobile");
        fill(details, R.id.user_details_infos_cellphone, "0698765432");
        // The new email and its confirmation differ, which yields only the generic
        // mandatory-fields message.
        fill(details, R.id.user_details_confirm_modif_email, "claire.martin@example.com");
        fill(details, R.id.user_details_modif_email, "claire@example.fr");
        assertDetails(details, "Veuillez saisir tous les champs obligatoires");

        click(details, R.id.user_create_radio_corporate);
        // Choosing the professional profile brings up a refusal dialog, and the radio falls back
        // to individual.
        closeDialog("ne permet pas la création d'un compte client avec un profil \"Professionnel\"", 5000);
        assertTrue(((android.widget.RadioButton) AppDriver.view(details, R.id.user_create_radio_individual)).isChecked());
        // Every submit in this test failed validation, so the account was never sent with a PUT.
        assertFalse(Backend.requests().toString().contains("PUT gateway.example/ReferentielClient/v2.1/compte"));
    }

    @Test
    public void anAddedCardIsSavedWithItsNumberAndItsStore() throws Exception {
        Activity details = openDetails("claire.martin@example.fr", "motdepasse2");
        // The add-card button opens a card-number and terms step inside the same activity.
        click(details, R.id.add_fid_button);
        fill(details, R.id.create_add_fid_card_number, "9250001000000000029");
        CardSteps.acceptTerms(details, R.id.create_register_fid_cgu);
        // The first submit completes the card step and returns to the details, which is seen once
        // the card number field is gone. The second submit saves the account.
        click(details, R.id.user_create_button);
        waitUntil("the details again", 30000, () -> details.findViewById(R.id.create_add_fid_card_number) == null);
        click(details, R.id.user_create_button);
        waitForDialog(CONFIRMATION, 30000);
        click(inDialog(R.id.alert_dialog_continue));
        AppDriver.next(details, 30000);

        State.Account claire = Backend.state().accountByEmail("claire.martin@example.fr");
        assertEquals("9250001000000000029", claire.get("numfid"));
        // No store was chosen, and the card still gets store "2001".
        assertEquals("2001", claire.get("pdvFid"));
        assertEquals("9250001000000000029", DataManager.getInstance().getCurrentUser().getNumfid());
    }

    @Test
    public void cancellingTheTermsUnticksTheDetailsTermsBox() throws Exception {
        // Jean holds a card; his account is to be completed
        Backend.state().accountByEmail("jean.dupont@example.fr").fields.put("statutRequalifCU2", "2");
        // This test logs in by hand because the requalification status set above makes login offer
        // an update dialog instead of home.
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        click(onboarding, R.id.connection_home_login);
        Activity login = AppDriver.next(onboarding, 5000);
        fill(login, R.id.connection_login_edit_email, "jean.dupont@example.fr");
        fill(login, R.id.connection_login_edit_pwd, "motdepasse1");
        click(login, R.id.connection_login_button);
        waitForDialog("Je mets à jour mes données", 30000);
        tapInDialog("Je mets à jour mes données");
        Activity details = AppDriver.next(login, 5000);
        CheckBox terms = AppDriver.view(details, R.id.user_create_cgu);
        // Here the terms box is visible on the details form, which is what this test needs.
        assertEquals(View.VISIBLE, terms.getVisibility());

        // Clicking ticks the box and opens the terms dialog, which is recognised by its
        // cgu_content view.
        terms.performClick();
        assertTrue(terms.isChecked());
        waitUntil("the terms", 20000, () -> AccountSteps.dialogs().stream().anyMatch(
                d -> d.findViewById(R.id.cgu_content) != null));
        click(inDialog(R.id.alert_dialog_cancel));

        assertFalse(terms.isChecked());
        // Cancelling also leaves no dialog with the "C.G.U." text.
        assertNull(AccountSteps.dialogText("C.G.U."));
    }

    @Test
    public void aWrongPostalCodeIsReplacedByTheProposedAddress() throws Exception {
        Activity details = openDetails("jean.dupont@example.fr", "motdepasse1");
        // A Rennes street with a Nantes-area postcode makes the address check propose the same
        // street with postcode 35000.
        fill(details, R.id.user_details_infos_zipcode, "44000");
        click(details, R.id.user_create_button);
        waitForDialog("Adresse saisie : 12 rue des Lilas, 44000, Rennes, FRA", 30000);
        TextView proposal = inDialog(R.id.register_address_choice_orda);
        assertEquals("Utiliser l'adresse proposée : 12 rue des Lilas, 35000, Rennes, FRA", proposal.getText().toString());
        // Selecting the proposal and pressing OK saves the proposed postcode and town instead of
        // the typed ones.
        proposal.performClick();
        click(inDialog(R.id.dialog_ok));
        waitForDialog(CONFIRMATION, 30000);
        click(inDialog(R.id.alert_dialog_continue));
        AppDriver.next(details, 30000);

        State.Account jean = Backend.state().accountByEmail("jean.dupont@example.fr");
        assertEquals("35000", jean.get("codePostal"));
        assertEquals("Rennes", jean.get("ville"));
        assertEquals("35000", DataManager.getInstance().getCurrentUser().getPostal());
    }

    @Test
    public void anAddressThatIsNotFoundIsEditedAgainOrKeptAsTyped() throws Exception {
        Activity details = openDetails("jean.dupont@example.fr", "motdepasse1");
        fill(details, R.id.user_details_infos_zipcode, "3500");
        click(details, R.id.user_create_button);
        waitForDialog("Nous n'avons trouvé aucune adresse correspondant à votre saisie.", 30000);
        // When nothing is found, the proposed-address row is hidden and only modify or keep
        // remain.
        assertEquals(View.GONE, inDialog(R.id.register_address_choice_orda).getVisibility());
        // "Modify" closes the dialog without saving and leaves the form open for editing.
        inDialog(R.id.register_address_choice_modify).performClick();
        click(inDialog(R.id.dialog_ok));
        assertNull(AccountSteps.dialogText("Nous n'avons trouvé aucune adresse"));

        click(details, R.id.user_create_button);
        waitForDialog("Nous n'avons trouvé aucune adresse correspondant à votre saisie.", 30000);
        // "Keep" saves the address as typed. The account then records statutAdrOrda "3" along with
        // the unchecked postcode.
        inDialog(R.id.register_address_choice_keep).performClick();
        click(inDialog(R.id.dialog_ok));
        waitForDialog(CONFIRMATION, 30000);
        click(inDialog(R.id.alert_dialog_continue));
        AppDriver.next(details, 30000);

        State.Account jean = Backend.state().accountByEmail("jean.dupont@example.fr");
        assertEquals("3500", jean.get("codePostal"));
        assertEquals("3", jean.get("statutAdrOrda"));
    }

    @Test
    public void theNewPasswordIsSetOnceTheOldOneIsChecked() throws Exception {
        Activity details = openDetails("jean.dupont@example.fr", "motdepasse1");
        click(details, R.id.user_details_modif_pwd_link);
        fill(details, R.id.user_details_old_pwd, "motdepasse1");
        fill(details, R.id.user_details_new_pwd, "nouveaumdp1");
        fill(details, R.id.user_details_conf_pwd, "nouveaumdp1");
        // The password form submits with its own validate button, not the details create button.
        click(details, R.id.validate_button);
        waitForDialog("Modification de votre mot de passe", 30000);
        click(inDialog(R.id.alert_dialog_continue));

        assertEquals("nouveaumdp1", Backend.state().accountByEmail("jean.dupont@example.fr").password);
        // After success, the password fields close and the details form returns.
        waitUntil("the details again", 10000, () -> details.findViewById(R.id.user_details_old_pwd) == null);
    }

    @Test
    public void aWrongOldPasswordOrANewOneThatDoesNotMatchChangesNothing() throws Exception {
        Activity details = openDetails("jean.dupont@example.fr", "motdepasse1");
        click(details, R.id.user_details_modif_pwd_link);
        fill(details, R.id.user_details_old_pwd, "motdepasse1");
        fill(details, R.id.user_details_new_pwd, "nouveaumdp1");
        // A mismatched confirmation, and then "court12", are both refused by the form itself.
        fill(details, R.id.user_details_conf_pwd, "nouveaumdp2");
        click(details, R.id.validate_button);
        fill(details, R.id.user_details_new_pwd, "court12");
        fill(details, R.id.user_details_conf_pwd, "court12");
        click(details, R.id.validate_button);
        // settle gives any asynchronous request time to appear before the log is counted.
        AppDriver.settle(2000);
        // The single login POST is the one openDetails made. Neither refused attempt reached the
        // server.
        assertEquals(1, count(Backend.requests(), "POST gateway.example/ReferentielClient/v1/login"));

        fill(details, R.id.user_details_old_pwd, "mauvais12");
        fill(details, R.id.user_details_new_pwd, "nouveaumdp1");
        fill(details, R.id.user_details_conf_pwd, "nouveaumdp1");
        click(details, R.id.validate_button);
        // The server rejects a wrong old password with this message, and the stored password stays
        // as it was.
        closeDialog("le mot de passe d'origine est incorrect", 30000);
        assertEquals("motdepasse1", Backend.state().accountByEmail("jean.dupont@example.fr").password);
    }

    @Test
    public void aDeletedAccountIsGoneFromTheServerAndThePhone() throws Exception {
        Activity details = openDetails("jean.dupont@example.fr", "motdepasse1");
        click(details, R.id.user_details_remove_account_link);
        waitForDialog("Etes vous sur de vouloir supprimer votre compte ?", 5000);
        // Confirming leaves the details for home, and a toast reports the deletion once the server
        // has answered.
        tapInDialog("Oui");
        Activity home = AppDriver.next(details, 10000);
        waitUntil("the account deleted", 30000, () -> "Suppression réussie".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(Backend.state().accountByEmail("jean.dupont@example.fr"));
        // No session token maps to id "100001" anymore.
        assertFalse(Backend.state().tokens.containsValue("100001"));
        assertNull(prefs().getString("userId", null));
        assertNull(prefs().getString("authentToken", null));
        // The stored id and token are removed from the preferences and the current user is
        // cleared.
        assertNull(DataManager.getInstance().getCurrentUser());
        assertEquals(HomeActivity.class, home.getClass());
    }

    @Test
    public void aDeletionTheServerRefusesKeepsTheAccount() throws Exception {
        Activity details = openDetails("jean.dupont@example.fr", "motdepasse1");
        // With all tokens cleared, the backend answers the DELETE with 403, which the log line
        // waited for below shows.
        Backend.state().tokens.clear();
        click(details, R.id.user_details_remove_account_link);
        waitForDialog("Etes vous sur de vouloir supprimer votre compte ?", 5000);
        tapInDialog("Oui");
        AppDriver.next(details, 10000);
        waitUntil("the refusal", 30000, () -> Backend.requests().contains(
                "DELETE gateway.example/ReferentielClient/v1/compte/100001 -> 403"));
        // settle lets the app handle the refusal before the test checks that the account, the
        // stored id and the current user remain.
        AppDriver.settle(1000);

        assertEquals("100001", Backend.state().accountByEmail("jean.dupont@example.fr").id);
        assertEquals("100001", prefs().getString("userId", null));
        assertEquals("jean.dupont@example.fr", DataManager.getInstance().getCurrentUser().getEmail());
    }

    /** True once the account was read again after an update. */
    private static boolean readAfterUpdate(List<String> requests) {
        // Holds the index of the latest successful PUT, or -1 until one is seen.
        int put = -1;
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).startsWith("PUT gateway.example/ReferentielClient/v2.1/compte/100001 -> 200")) {
                put = i;
            } else if (put >= 0 && requests.get(i).startsWith("GET gateway.example/ReferentielClient/v2.1/compte/100001")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the log entries that start with the given prefix; the password test uses it to count
     * login POSTs.
     */
    private static int count(List<String> requests, String start) {
        int n = 0;
        for (String request : requests) {
            if (request.startsWith(start)) {
                n++;
            }
        }
        return n;
    }

    /** Picks the date in the date dialog the field opens (month from 0). */
    private static void birthDate(Activity details, int year, int month, int day) {
        // The birth-date field opens a dialog with a date picker. The date is set on the picker
        // and confirmed with the dialog's button.
        click(details, R.id.user_details_dob_container);
        DatePicker picker = inDialog(R.id.formulaireDatePicker);
        picker.updateDate(year, month, day);
        click(inDialog(R.id.connection_alert_dialog_button));
    }

    private static void assertDetails(Activity details, String message) {
        // The submit button must be visible. The click then has to raise a dialog containing the
        // message within 5 seconds, and that dialog is closed.
        assertEquals(View.VISIBLE, AppDriver.view(details, R.id.user_create_button).getVisibility());
        click(details, R.id.user_create_button);
        closeDialog(message, 5000);
    }

    /**
     * Logs in, opens the profile from the home user tile, then the details form from the name
     * block, waiting up to 5 seconds for each screen.
     */
    private static Activity openDetails(String email, String password) throws Exception {
        Activity home = AppDriver.logIn(email, password);
        click(home, R.id.home_item_user);
        Activity profile = AppDriver.next(home, 5000);
        click(profile, R.id.user_profile_name_container);
        return AppDriver.next(profile, 5000);
    }
}
