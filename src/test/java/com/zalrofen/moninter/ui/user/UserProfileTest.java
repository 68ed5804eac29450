/*
 * Covers the profile screen and logging out from it. The share helper seeds lists and contributors
 * straight into the Backend state before the app starts, so the profile's requests find them.
 * openProfile logs in through the real flow and opens the profile from home. The checks read the
 * screen, the request log, the preferences, and the DataManager's current user and local
 * contributor store.
 */
package com.zalrofen.moninter.ui.user;

import static com.zalrofen.moninter.testing.AccountSteps.fill;
import static com.zalrofen.moninter.testing.AccountSteps.prefs;
import static com.zalrofen.moninter.testing.AccountSteps.tapInDialog;
import static com.zalrofen.moninter.testing.AccountSteps.waitForDialog;
import static com.zalrofen.moninter.testing.AppDriver.click;
import static com.zalrofen.moninter.testing.AppDriver.shows;
import static com.zalrofen.moninter.testing.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

/** My profile, and logging out from it. */
public class UserProfileTest extends AppTest {

    @Test
    public void theProfileShowsTheAccountItsCardItsContributorsAndTheListsSharedWithMe() throws Exception {
        // The two shares run in opposite directions. Jean's list goes to Claire, and Claire's list
        // goes to Jean with code 4321, which is typed below.
        share("100001", "claire.martin@example.fr", "Claire", "1234", "Courses de Jean");
        share("100002", "jean.dupont@example.fr", "Jean", "4321", "Courses de Claire");
        Activity profile = openProfile();

        assertTrue(shows(profile, "M. Jean Dupont"));
        assertTrue(shows(profile, "jean.dupont@example.fr"));
        assertTrue(shows(profile, "9250001000000000011"));
        // The contributors load after the screen opens, so the test polls for up to 30000 ms
        // instead of checking once.
        waitUntil("my contributors", 30000, () -> shows(profile, "Claire"));

        click(profile, R.id.contribute);
        Activity participate = AppDriver.next(profile, 5000);
        fill(participate, R.id.participateEmail, "jean.dupont@example.fr");
        // The code is entered one digit per box, in order, taking characters 0 to 3 of "4321".
        int[] digits = {R.id.nip_first_digit, R.id.nip_second_digit, R.id.nip_third_digit, R.id.nip_fourth_digit};
        for (int i = 0; i < 4; i++) {
            fill(participate, digits[i], String.valueOf("4321".charAt(i)));
        }
        click(participate, R.id.user_details_profile_login_button);
        waitForDialog("Partage de liste réussi", 30000);
        tapInDialog("Partage de liste réussi");
        // Closing the success dialog goes back to the profile, which should now show Claire's
        // address.
        Activity profileAgain = AppDriver.next(participate, 5000);
        assertTrue(shows(profileAgain, "claire.martin@example.fr"));
    }

    @Test
    public void loggingOutEndsTheSessionAndClearsTheAccountData() throws Exception {
        share("100001", "claire.martin@example.fr", "Claire", "1234", "Courses de Jean");
        Activity profile = openProfile();
        waitUntil("my contributors", 30000, () -> shows(profile, "Claire"));
        // Contributors are stored locally before the logout, so the null check after it shows that
        // the logout removed them.
        assertNotNull(DataManager.getInstance().getSqlUtils().getAllContributor());

        // This button opens the logout confirmation.
        click(profile, R.id.user_profile_complete_profile);
        waitForDialog("Voulez-vous vraiment vous déconnecter ?", 5000);
        tapInDialog("OK");
        Activity home = AppDriver.next(profile, 30000);

        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("Vous êtes déconnecté.", ShadowToast.getTextOfLatestToast());
        // The server must have logged this exact disconnect request with a 204 reply.
        assertTrue(Backend.requests().contains("GET gateway.example/ReferentielClient/v1/compte/100001/deconnexion -> 204"));
        assertFalse(Backend.state().tokens.containsValue("100001"));
        assertNull(prefs().getString("authentToken", null));
        assertNull(prefs().getString("userId", null));
        // With "" as the default, the check passes whether pdvPref was removed or emptied.
        assertTrue(prefs().getString("pdvPref", "").isEmpty());
        assertNull(DataManager.getInstance().getCurrentUser());
        assertNull(DataManager.getInstance().getSqlUtils().getAllContributor());
        assertTrue(AppDriver.shows(home, "Préparez votre prochaine liste de courses"));
    }

    /** In the stand-in, the owner shares a new list of theirs with a contributor (their code given). */
    private static void share(String owner, String email, String firstName, String code, String listName) {
        // Writes to the shared state before the app starts, so the app's first requests already
        // see the list and the contributor.
        State state = Backend.state();
        State.ShoppingList list = state.newList(owner);
        list.name = listName;
        // The list gets the current time as its modification date.
        list.dateModif = System.currentTimeMillis();
        State.Contributor contributor = state.newContributor(owner);
        contributor.email = email;
        contributor.firstName = firstName;
        contributor.code = code;
        // The contributor is linked to the list by the list's id.
        contributor.lists.add(list.id);
    }

    private static Activity openProfile() throws Exception {
        Activity home = AppDriver.logIn("jean.dupont@example.fr", "motdepasse1");
        click(home, R.id.home_item_user);
        return AppDriver.next(home, 5000);
    }
}
