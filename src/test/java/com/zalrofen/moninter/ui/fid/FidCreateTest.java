/*
 * Drives the card-request screen from end to end against the fake backend. Each test logs in
 * through cardForm as an account with no card and opens the card tile from home, then works the
 * form that opens. The success path accepts the terms, submits, waits for the confirmation dialog
 * and checks the outcome in three places: the backend account, the in-memory current user and a
 * shared-preferences flag. The other tests cover the name and connection checks, the terms dialog
 * and a store choice that changes the card store but leaves the favourite store alone. cardForm
 * must run first in every test because it yields the activity all later steps act on.
 */
package com.zalrofen.moninter.ui.fid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AccountSteps;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.dialog.CguDialog;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.State;

/** Request a new digital card; read and accept the card terms. */
public class FidCreateTest extends AppTest {

    /**
     * The account the tests log in as. The backend lookups by this email read its record back
     * after each action.
     */
    private static final String CLAIRE = "claire.martin@example.fr";
    /**
     * The number the success test expects in both the confirmation text and the account. The
     * backend supplies it; the form never types it.
     */
    private static final String NEW_CARD = "9250001000000001000";

    @Test
    public void theRequestedCardGetsItsNumber() throws Exception {
        Activity form = cardForm();
        // The terms are accepted before submitting because the terms test shows the create button
        // stays disabled until then.
        CardSteps.acceptTerms(form, R.id.user_create_cgu);

        AppDriver.click(form, R.id.user_create_button);

        String done = "Bravo ! Votre carte de fidélité dématérialisée n° " + NEW_CARD
                + " est créée. Un email de confirmation a été envoyé à " + CLAIRE + ".";
        // Creation answers asynchronously, so the test polls for up to 30 seconds for a dialog
        // with this exact confirmation text instead of asserting right after the click.
        AppDriver.waitUntil("the new card's number", 30000,
                () -> CardSteps.dialogShowing(form, ContentClickableDialog.class, done));
        State.Account account = Backend.state().accountByEmail(CLAIRE);
        assertEquals(NEW_CARD, account.get("numfid"));
        // No store is picked in this test, yet the card store is set to "2001". That is the
        // favourite store the store test below finds in DataManager.
        assertEquals("2001", account.get("pdvFid"));
        // One acceptance of the terms in the form leaves exactly one terms record on the account.
        assertEquals(1, account.cgus.size());
        assertEquals(NEW_CARD, DataManager.getInstance().getCurrentUser().getNumfid());
        // Because the default is true, this passes only if the creation flow actually wrote the
        // flag as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MFSC_Settings", Context.MODE_PRIVATE)
                .getBoolean("showConnectionScreen", true));
        AppDriver.click(CardSteps.dialog(form, ContentClickableDialog.class).getDialog()
                .findViewById(R.id.connection_alert_dialog_button));
        // Closing the confirmation dialog finishes the form itself.
        assertTrue(form.isFinishing());
    }

    @Test
    public void tooLongNamesOrAnUnreachableServerRequestNoCard() throws Exception {
        Activity form = cardForm();
        CardSteps.acceptTerms(form, R.id.user_create_cgu);

        // A first name that is too long gets the same message as a missing one. The check runs on
        // submit, before any request.
        AppDriver.type(form, R.id.user_details_infos_firstname, "Claire-Marie-Josephine");
        AppDriver.click(form, R.id.user_create_button);
        assertTrue(CardSteps.dialogShowing(form, ContentClickableDialog.class, "Veuillez renseigner votre prénom"));

        // Each field is corrected before the next one is broken, so each submit fails on exactly
        // one check.
        AppDriver.type(form, R.id.user_details_infos_firstname, "Claire");
        AppDriver.type(form, R.id.user_details_infos_lastname, "Martin-Dubois-Lefebvre-De-La-Fontaine");
        AppDriver.click(form, R.id.user_create_button);
        assertTrue(CardSteps.dialogShowing(form, ContentClickableDialog.class, "Veuillez renseigner votre nom."));

        // the server cannot be reached
        AppDriver.type(form, R.id.user_details_infos_lastname, "Martin");
        // The backend stops only after the names pass validation, so this submit is the first one
        // to reach the network.
        Backend.stop();
        AppDriver.click(form, R.id.user_create_button);
        AppDriver.waitUntil("the error", 30000,
                () -> CardSteps.dialogShowing(form, ContentClickableDialog.class, "Connection to https://gateway.example refused"));
        // Backend state can still be read after stop, and the account still has no card number.
        assertEquals(null, Backend.state().accountByEmail(CLAIRE).get("numfid"));
    }

    @Test
    public void theTermsAreReadToTheEndBeforeTheyAreAccepted() throws Exception {
        Activity form = cardForm();

        // Ticking the box opens the terms dialog instead of just checking it. The text loads into
        // a web view, hence the wait on both the dialog and the view's last loaded data.
        CardSteps.tick(form, R.id.user_create_cgu);
        AppDriver.waitUntil("the terms text", 20000, () -> CardSteps.dialog(form, CguDialog.class) != null
                && shadowOf(CardSteps.termsView(form)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(CardSteps.termsView(form)).getLastLoadDataWithBaseURL().data
                .contains("Conditions générales d'utilisation de la carte de fidélité"));
        AppDriver.click(CardSteps.dialog(form, CguDialog.class).getDialog().findViewById(R.id.alert_dialog_cancel));
        assertFalse(AppDriver.<android.widget.CheckBox>view(form, R.id.user_create_cgu).isChecked());
        assertFalse(AppDriver.view(form, R.id.user_create_button).isEnabled());

        CardSteps.acceptTerms(form, R.id.user_create_cgu);
        assertTrue(AppDriver.<android.widget.CheckBox>view(form, R.id.user_create_cgu).isChecked());
        assertTrue(AppDriver.view(form, R.id.user_create_button).isEnabled());
        // read once from the server, then kept by the form
        assertEquals(1, Backend.requests().stream().filter(r -> r.contains("getCguData")).count());
    }

    @Test
    public void theStoreChosenForTheCardIsKeptApartFromTheFavouriteStore() throws Exception {
        Activity form = cardForm();
        // The store search opens inside the same activity, so the wait looks for its field in the
        // form rather than in a new screen.
        AppDriver.click(form, R.id.fid_modify_pdv_button);

        AppDriver.waitUntil("the store search", 30000, () -> form.findViewById(R.id.store_search_edit) != null);
        AccountSteps.fill(form, R.id.store_search_edit, "Nantes");
        AppDriver.click(form, R.id.store_search_button);
        AccountSteps.waitForDialog("résultats pour « Nantes »", 30000);
        AccountSteps.tapInDialog("8 rue de Strasbourg");
        AppDriver.click(AccountSteps.inDialog(R.id.dialog_store_search_choose));
        AppDriver.waitUntil("the store to confirm", 10000,
                () -> form.findViewById(R.id.connection_store_home_finalize) != null);

        // The chosen store becomes the card store while the favourite store keeps its earlier
        // value.
        assertEquals("2002", DataManager.getInstance().getPdvFid());
        assertEquals("2001", DataManager.getInstance().getPdvPref());
    }

    /** Claire, who has no card, opens the card tile of the home screen. */
    private static Activity cardForm() throws Exception {
        Activity home = AppDriver.logIn(CLAIRE, "motdepasse2");
        AppDriver.click(home, R.id.home_item_fid);
        // The card form must be FidHomeActivity; otherwise every test fails here before touching
        // the form.
        Activity form = AppDriver.next(home, 10000);
        assertEquals(FidHomeActivity.class, form.getClass());
        return form;
    }
}
