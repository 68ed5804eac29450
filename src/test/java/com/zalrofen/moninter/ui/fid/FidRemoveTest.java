/*
 * Tests remove the JEAN_CARD card from the account. myCard logs in, opens the details from the
 * home balance tile and taps the card; its trash button opens a FidDeleteDialog. Confirming sends
 * the removal: on success the details screen finishes, and the card disappears from the server
 * account, the current user and the local database, while cancelling or a failing server keeps the
 * card everywhere. The third test relies on CardSteps.addCardScreenAfterFlaggedCard, where the
 * server flags the card and the app clears it itself and lands on FidAddActivity.
 */
package com.zalrofen.moninter.ui.fid;

import static com.zalrofen.moninter.ui.fid.CardSteps.JEAN;
import static com.zalrofen.moninter.ui.fid.CardSteps.JEAN_CARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.FidDeleteDialog;

import org.junit.Test;

import backend.Backend;
import backend.State;

/** Remove my card from my account, by hand or when the server flags it. */
public class FidRemoveTest extends AppTest {

    @Test
    public void theRemovedCardLeavesTheAccount() throws Exception {
        Activity card = myCard();

        AppDriver.click(card, R.id.fid_details_trash);
        assertTrue(CardSteps.dialogShowing(card, FidDeleteDialog.class,
                "Voulez-vous vraiment supprimer votre carte de fidélité de l'application ?"));
        // The continue button confirms the removal and sends the request.
        AppDriver.click(CardSteps.dialog(card, FidDeleteDialog.class).getDialog().findViewById(R.id.alert_dialog_continue));

        // Success closes the details screen; the test polls isFinishing for up to 30 seconds.
        AppDriver.waitUntil("the way back home", 30000, card::isFinishing);
        State.Account account = Backend.state().accountByEmail(JEAN);
        // Both card fields of the server account are emptied to the empty string.
        assertEquals("", account.get("numfid"));
        assertEquals("", account.get("pdvFid"));
        assertEquals("", DataManager.getInstance().getCurrentUser().getNumfid());
        // The local card row is deleted, so the lookup by number returns null.
        assertNull(DataManager.getInstance().getSqlUtils().getFidCard(JEAN_CARD));
    }

    @Test
    public void aCancelledOrFailedRemovalKeepsTheCard() throws Exception {
        Activity card = myCard();

        AppDriver.click(card, R.id.fid_details_trash);
        AppDriver.click(CardSteps.dialog(card, FidDeleteDialog.class).getDialog().findViewById(R.id.alert_dialog_cancel));
        // Cancel dismisses the dialog without a request, so the dialog lookup returns null.
        assertNull(CardSteps.dialog(card, FidDeleteDialog.class));

        // With the backend stopped, the confirmed removal fails and shows an error dialog instead
        // of closing the screen.
        Backend.stop();
        AppDriver.click(card, R.id.fid_details_trash);
        AppDriver.click(CardSteps.dialog(card, FidDeleteDialog.class).getDialog().findViewById(R.id.alert_dialog_continue));
        AppDriver.waitUntil("the error", 30000, () -> CardSteps.dialogShowing(card, ConnectionAlertDialog.class,
                "Une erreur s'est produite durant la suppression de la carte de fidélité"));
        assertFalse(card.isFinishing());
        // The server account and the current user still hold JEAN_CARD after the failure.
        assertEquals(JEAN_CARD, Backend.state().accountByEmail(JEAN).get("numfid"));
        assertEquals(JEAN_CARD, DataManager.getInstance().getCurrentUser().getNumfid());
    }

    @Test
    public void aCardTheServerFlagsIsRemovedAtHome() throws Exception {
        Activity add = CardSteps.addCardScreenAfterFlaggedCard();

        assertEquals(FidAddActivity.class, add.getClass());
        // The app clears the flagged card on the server with a PUT on the account, answered with
        // 200.
        assertTrue(Backend.requests().contains("PUT gateway.example/ReferentielClient/v2.1/compte/100001 -> 200"));
        State.Account account = Backend.state().accountByEmail(JEAN);
        assertEquals("", account.get("numfid"));
        assertEquals("", account.get("pdvFid"));
        // After this clearing, the current user has no card number at all, null rather than the
        // empty string.
        assertNull(DataManager.getInstance().getCurrentUser().getNumfid());
    }

    /** Jean opens his card from the home balance tile, then the card itself. */
    private static Activity myCard() throws Exception {
        Activity home = AppDriver.logIn(JEAN, "motdepasse1");
        AppDriver.click(home, R.id.home_item_fid_solde);
        Activity details = AppDriver.next(home, 10000);
        // The returned activity is the details screen, whose trash button the tests use next.
        AppDriver.click(details, R.id.fid_info_card_container);
        return details;
    }
}
