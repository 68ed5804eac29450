/*
 * Drives the two requalification stages, chosen by setting the account's statutRequalifCU2 field
 * before login. "1" leads to a new-password dialog and then the details screen, and "2" leads to
 * the details form and a store choice. The login activity is left open, so each test continues
 * from the dialogs that appear over it. Checks read both the Backend account and the app's cached
 * current user.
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

import android.app.Activity;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.components.ClickableEditText;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.home.HomeActivity;

import org.junit.Test;

import backend.Backend;
import backend.State;

/** The unified account asks for a new password, then for the account to be completed. */
public class UserRequalificationTest extends AppTest {

    @Test
    public void anAccountThatAsksForANewPasswordGetsItThenGoesOnToItsDetails() throws Exception {
        State.Account jean = Backend.state().accountByEmail("jean.dupont@example.fr");
        // This is set before login so the login response carries it.
        jean.fields.put("statutRequalifCU2", "1");
        Activity login = logInWithoutLeaving("jean.dupont@example.fr", "motdepasse1");
        waitForDialog("Merci de choisir un nouveau mot de passe.", 30000);
        // A confirmation that differs from the password is refused with the missing-password
        // message.
        newPassword("nouveaumdp1", "nouveaumdp2");
        closeDialog("Veuillez renseigner votre mot de passe.", 5000);
        // A seven-character password is refused here too, with the same message.
        newPassword("court12", "court12");
        closeDialog("Veuillez renseigner votre mot de passe.", 5000);
        newPassword("nouveaumdp1", "nouveaumdp1");
        // Only the valid pair moves on, to the details activity.
        Activity details = AppDriver.next(login, 30000);

        assertEquals(UserDetailsV2Activity.class, details.getClass());
        assertEquals("nouveaumdp1", jean.password);
        // The status moves from 1 to 2 both on the server and in the cached user.
        assertEquals("2", jean.get("statutRequalifCU2"));
        assertEquals("2", DataManager.getInstance().getCurrentUser().getStatutRequalifCU2());
    }

    @Test
    public void anAccountToCompleteConfirmsItsDetailsAndChoosesAStoreForTheOneItNamesNoLonger() throws Exception {
        State.Account claire = Backend.state().accountByEmail("claire.martin@example.fr");
        claire.fields.put("statutRequalifCU2", "2");
        // A preferred store set before login. The test ends with it replaced by 2002.
        claire.fields.put("pdvPref", "2999");
        Activity login = logInWithoutLeaving("claire.martin@example.fr", "motdepasse2");
        waitForDialog("Je mets à jour mes données", 30000);
        tapInDialog("Je mets à jour mes données");
        Activity details = AppDriver.next(login, 5000);
        click(details, R.id.user_create_button);

        // The store search appears only after the form is confirmed, so the test polls for its
        // view.
        waitUntil("the store search", 30000, () -> details.findViewById(R.id.store_search_edit) != null);
        fill(details, R.id.store_search_edit, "Nantes");
        click(details, R.id.store_search_button);
        waitForDialog("résultats pour « Nantes »", 30000);
        // The result is picked by its address line.
        tapInDialog("8 rue de Strasbourg");
        click(inDialog(R.id.dialog_store_search_choose));
        waitUntil("the store to confirm", 10000, () -> details.findViewById(R.id.connection_store_home_finalize) != null);
        click(details, R.id.connection_store_home_finalize);
        waitForDialog("Votre compte est maintenant complété.", 30000);
        click(inDialog(R.id.alert_dialog_continue));
        Activity home = AppDriver.next(details, 5000);

        // Completion leaves the status as an empty string, not null.
        assertEquals("", claire.get("statutRequalifCU2"));
        assertEquals("2002", claire.get("pdvPref"));
        assertEquals("", DataManager.getInstance().getCurrentUser().getStatutRequalifCU2());
        assertEquals("2002", prefs().getString("pdvPref", null));
        assertEquals(HomeActivity.class, home.getClass());
    }

    private static void newPassword(String password, String confirmation) {
        ((ClickableEditText) inDialog(R.id.edit_pwd)).getEditText().setText(password);
        ((ClickableEditText) inDialog(R.id.edit_pwd_confirm)).getEditText().setText(confirmation);
        click(inDialog(R.id.alert_dialog_continue));
    }

    private static Activity logInWithoutLeaving(String email, String password) throws Exception {
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        click(onboarding, R.id.connection_home_login);
        Activity login = AppDriver.next(onboarding, 5000);
        fill(login, R.id.connection_login_edit_email, email);
        fill(login, R.id.connection_login_edit_pwd, password);
        // Returns right after the tap, without waiting, because the requalification dialogs open
        // over this login activity.
        click(login, R.id.connection_login_button);
        return login;
    }
}
