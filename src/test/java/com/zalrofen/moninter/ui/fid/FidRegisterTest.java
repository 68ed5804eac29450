/*
 * Tests open the register screen by calling FidAddActivity.launchFidRegisterActivity with
 * JEAN_CARD on the add-card screen that CardSteps.addCardScreenAfterFlaggedCard returns. They fill
 * the last name, first name and birth date and tap register. The success test checks the
 * congratulations dialog, numfid on the server and on the current user, and that
 * FidDetailsActivity follows. The failure test walks the checks in order: all fields missing,
 * birth date missing, no network forced through the ConnectivityManager shadow, then a holder
 * mismatch answered by the server. pickBirthDate opens the DateDialog, sets its picker and
 * confirms.
 */
package com.zalrofen.moninter.ui.fid;

import static com.zalrofen.moninter.ui.fid.CardSteps.JEAN;
import static com.zalrofen.moninter.ui.fid.CardSteps.JEAN_CARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.DatePicker;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.DateDialog;
import com.zalrofen.moninter.ui.dialog.FidCongratsDialog;

import org.junit.Test;

import java.util.Calendar;

import backend.Backend;

/** Register a card by the holder's names and birth date. */
public class FidRegisterTest extends AppTest {

    @Test
    public void theRegisteredCardIsSavedAndShown() throws Exception {
        Activity add = CardSteps.addCardScreenAfterFlaggedCard();
        // The terms are accepted on the add-card screen before the register screen is opened.
        CardSteps.acceptTerms(add, R.id.create_register_fid_cgu);
        Activity register = registerScreen(add);
        // The register screen shows the number it was opened for.
        assertTrue(AppDriver.shows(register, JEAN_CARD));

        AppDriver.type(register, R.id.connection_register_fid_lastname, "Dupont");
        AppDriver.type(register, R.id.connection_register_fid_firstname, "Jean");
        // Calendar.MARCH is 2, since months count from zero, which is also how
        // DatePicker.updateDate reads its month.
        pickBirthDate(register, 1980, Calendar.MARCH, 15);
        AppDriver.click(register, R.id.connection_register_fid_button);

        // The register request answers asynchronously; the test polls for up to 30 seconds.
        AppDriver.waitUntil("the congratulations", 30000, () -> CardSteps.dialogShowing(register,
                FidCongratsDialog.class, "Félicitations ! Votre carte de fidélité est enregistrée."));
        assertEquals(JEAN_CARD, Backend.state().accountByEmail(JEAN).get("numfid"));
        assertEquals(JEAN_CARD, DataManager.getInstance().getCurrentUser().getNumfid());
        assertEquals(FidDetailsActivity.class, AppDriver.next(register, 10000).getClass());
    }

    @Test
    public void missingFieldsNoNetworkOrAnotherHolderRegisterNothing() throws Exception {
        Activity register = registerScreen(CardSteps.addCardScreenAfterFlaggedCard());

        // With nothing filled in, a single message asks for all three fields.
        AppDriver.click(register, R.id.connection_register_fid_button);
        assertTrue(CardSteps.dialogShowing(register, ConnectionAlertDialog.class,
                "Veuillez renseigner votre nom, votre prénom et votre date de naissance."));
        // The last name differs from the one used in the success test; the server's holder refusal
        // at the end depends on it.
        AppDriver.type(register, R.id.connection_register_fid_lastname, "Durand");
        AppDriver.type(register, R.id.connection_register_fid_firstname, "Jean");
        AppDriver.click(register, R.id.connection_register_fid_button);
        assertTrue(CardSteps.dialogShowing(register, ConnectionAlertDialog.class,
                "Veuillez renseigner votre date de naissance."));

        pickBirthDate(register, 1980, Calendar.MARCH, 15);
        // The current network info is kept so the connection can be restored later in the same
        // test.
        ConnectivityManager network = (ConnectivityManager) register.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network makes the app refuse on the device, showing the no-connection
        // message without sending the request.
        shadowOf(network).setActiveNetworkInfo(null);
        AppDriver.click(register, R.id.connection_register_fid_button);
        assertTrue(CardSteps.dialogShowing(register, AlertDialogWhite.class,
                "Aucune connexion internet. Votre carte de fidélité n'a pas pu être enregistrée."));

        shadowOf(network).setActiveNetworkInfo(connected);
        AppDriver.click(register, R.id.connection_register_fid_button);
        // Once the network is back, the server rejects the names; the expected text contains a
        // line break and must match exactly.
        AppDriver.waitUntil("the server's answer", 30000, () -> CardSteps.dialogShowing(register,
                ConnectionAlertDialog.class, "Seul le titulaire de la carte de\nfidélité peut utiliser ce N° pour créer un compte."
                + " Si vous êtes bien le titulaire, veuillez corriger les informations renseignées ou contacter le service client."));
        // numfid stays the empty string left by the flagged-card setup.
        assertEquals("", Backend.state().accountByEmail(JEAN).get("numfid"));
    }

    /** The register screen the add-card screen opens for a number (nothing in the app calls it yet). */
    private static Activity registerScreen(Activity add) throws Exception {
        ((FidAddActivity) add).launchFidRegisterActivity(JEAN_CARD);
        Activity register = AppDriver.next(add, 10000);
        assertEquals(FidRegisterActivity.class, register.getClass());
        return register;
    }

    private static void pickBirthDate(Activity register, int year, int month, int day) {
        AppDriver.click(register, R.id.connection_register_fid_dob);
        // The DatePicker and the confirm button live in the DateDialog's own Dialog, not in the
        // activity's views.
        DateDialog dialog = CardSteps.dialog(register, DateDialog.class);
        DatePicker picker = dialog.getDialog().findViewById(R.id.formulaireDatePicker);
        picker.updateDate(year, month, day);
        AppDriver.click(dialog.getDialog().findViewById(R.id.connection_alert_dialog_button));
    }
}
