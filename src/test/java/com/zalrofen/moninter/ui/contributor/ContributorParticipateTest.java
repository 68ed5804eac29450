/*
 * Tests the join screen opened from onboarding, before any account exists. The invitee enters an
 * e-mail and the 4-digit code, and the app posts them to the contributor auth endpoint. On a 200
 * answer the app stores the shared list and a local contributor and shows a success dialog that
 * leads to the user home. On a 400 answer it shows a failure dialog and stores nothing. The join
 * button's enabled state tracks whether the typed input is complete and well formed.
 */
package com.zalrofen.moninter.ui.contributor;

import static com.zalrofen.moninter.ui.contributor.Sharing.CLAIRE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.testing.AccountSteps;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.user.UserHomeActivity;

import org.junit.Test;

import backend.Backend;
import backend.State;

/** Joining the lists someone shared with me, with my e-mail and the code. */
public class ContributorParticipateTest extends AppTest {

    @Test
    public void theEmailAndCodeGiveAccessToTheSharedList() throws Exception {
        // The backend holds an invitation with code 4321 to one list of account 100001, and the
        // returned record gives the id checked at the end.
        State.Contributor invitation = Sharing.invited("100001", CLAIRE, "Claire", "4321",
                Sharing.list("100001", "Courses de Jean"));
        Activity participate = openFromOnboarding();
        View join = AppDriver.view(participate, R.id.user_details_profile_login_button);
        // With no e-mail and no code yet, the button starts disabled.
        assertFalse(join.isEnabled());

        // The e-mail differs from the invitation in capitals and has a trailing space. The button
        // still enables and the auth is answered 200, so this input is accepted.
        AppDriver.type(participate, R.id.participateEmail, "Claire.Martin@example.fr ");
        Sharing.typeCode(participate, "4321");
        assertTrue(join.isEnabled());
        AppDriver.click(join);

        AccountSteps.waitForDialog("Vous avez désormais accès à la liste de Jean.", 30000);
        assertTrue(AccountSteps.dialogText("Partage de liste réussi") != null);
        assertTrue(Backend.requests().contains("POST ldc-prd.example/ldc-ws/rest/contributeurs/auth -> 200"));
        ShoppingList shared = Sharing.storedList("Courses de Jean");
        // The stored list records contributor state 1, the owner's e-mail and the code that was
        // used.
        assertEquals(1, shared.getContributorState());
        assertEquals(Sharing.JEAN, shared.getOwnerEmail());
        assertEquals("4321", shared.getContributorCode());
        // The local contributor row takes its id from the backend's invitation.
        assertEquals(invitation.id, (long) DataManager.getInstance().getSqlUtils().getlocalContributor().getId());

        AccountSteps.tapInDialog("Partage de liste réussi");
        // Closing the success dialog moves on to UserHomeActivity.
        assertEquals(UserHomeActivity.class, AppDriver.next(participate, 5000).getClass());
    }

    @Test
    public void aWrongCodeOrAnInvalidEmailGivesNoAccess() throws Exception {
        Sharing.invited("100001", CLAIRE, "Claire", "4321", Sharing.list("100001", "Courses de Jean"));
        Activity participate = openFromOnboarding();
        View join = AppDriver.view(participate, R.id.user_details_profile_login_button);

        // Code 4322 differs from the invitation's 4321 in its last digit only. The e-mail lacks a
        // domain ending, which keeps the button disabled.
        Sharing.typeCode(participate, "4322");
        AppDriver.type(participate, R.id.participateEmail, "claire.martin@example");
        assertFalse(join.isEnabled());
        // Once a well-formed e-mail is typed the button is enabled even with the wrong code. The
        // code is therefore only rejected by the server's 400.
        AppDriver.type(participate, R.id.participateEmail, CLAIRE);
        AppDriver.click(join);

        AccountSteps.waitForDialog("Echec du partage de liste", 30000);
        assertTrue(AccountSteps.dialogText("combinaison adresse e-mail/code secret") != null);
        assertTrue(Backend.requests().contains("POST ldc-prd.example/ldc-ws/rest/contributeurs/auth -> 400"));
        // A failed join leaves no list and no local contributor behind.
        assertNull(Sharing.storedList("Courses de Jean"));
        assertNull(DataManager.getInstance().getSqlUtils().getlocalContributor());
    }

    /** The onboarding's "join a shared list" button, before any account. */
    private static Activity openFromOnboarding() throws Exception {
        // Onboarding is the first screen when no one is logged in, and its share button opens the
        // join screen.
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        AppDriver.click(onboarding, R.id.connection_home_share);
        return AppDriver.next(onboarding, 5000);
    }
}
