/*
 * Covers inviting a contributor from the profile. The send button enables only once the first
 * name, a complete email and a four-digit code are filled in. The inviting user's lists then show
 * for ticking, and confirming records the contributor on the backend and locally, then starts a
 * chooser with an email that carries the code. With no list, the invitation stops at a dialog.
 */
package com.zalrofen.moninter.ui.contributor;

import static com.zalrofen.moninter.ui.contributor.Sharing.CLAIRE;
import static com.zalrofen.moninter.ui.contributor.Sharing.JEAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.testing.AccountSteps;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.user.UserProfileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import backend.Backend;
import backend.State;

/** Inviting a person to some of my lists. */
public class ContributorInviteTest extends AppTest {

    @Test
    public void anInvitedPersonGetsTheChosenListsAndAnEmailWithTheCode() throws Exception {
        // Two lists are created on the backend for the account, and only the first is ticked, so
        // the second shows that only ticked lists are shared.
        State.ShoppingList groceries = Sharing.list("100001", "Courses de Jean");
        Sharing.list("100001", "Week-end");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(JEAN, "com.google"));
        Activity home = Sharing.logIn(JEAN);
        // Opening My lists until "Week-end" shows, then going back, makes the two backend lists
        // appear in the app before the invitation.
        Sharing.back(Sharing.openMyLists(home, "Week-end"), home);
        Activity profile = Sharing.openProfile(home);

        AppDriver.click(profile, R.id.invite_contributors);
        Activity invite = AppDriver.next(profile, 5000);
        View send = AppDriver.view(invite, R.id.contributor_validate_info_button);
        assertFalse(send.isEnabled());
        AppDriver.type(invite, R.id.contributor_first_name, "Claire");
        AppDriver.type(invite, R.id.contributor_email, "claire.martin@example");
        Sharing.typeCode(invite, "123");
        // A three-digit code keeps sending off.
        assertFalse(send.isEnabled());
        Sharing.typeCode(invite, "1234");
        // With a four-digit code the button stays off, since "claire.martin@example" is not
        // accepted as an email.
        assertFalse(send.isEnabled());
        AppDriver.type(invite, R.id.contributor_email, " Claire.Martin@example.fr");
        // An email with a leading space and capital letters is enough to turn sending on.
        assertTrue(send.isEnabled());
        AppDriver.click(send);
        AppDriver.waitUntil("my lists", 30000, () -> AppDriver.shows(invite, "Week-end"));
        assertTrue(AppDriver.shows(invite, "Les listes partagées avec Claire"));
        Sharing.tick(invite, "Courses de Jean");
        AppDriver.click(invite, R.id.contributor_list_validate_button);

        AccountSteps.waitForDialog("Vos listes sont désormais partagées avec Claire.", 30000);
        // The first contributor in the backend state is taken as the invited one.
        State.Contributor claire = Backend.state().contributors.values().iterator().next();
        assertEquals(CLAIRE, claire.email);
        assertEquals("Claire", claire.firstName);
        assertEquals("1234", claire.code);
        assertEquals(Collections.singletonList(groceries.id), claire.lists);
        Contributor stored = Sharing.storedContributor(CLAIRE);
        assertNotNull(stored);
        assertEquals(Arrays.asList(groceries.id), Sharing.storedSharing(stored.getId()));
        // The started activity carries the real send intent in its EXTRA_INTENT extra, so the
        // email is read from there.
        Intent email = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(CLAIRE, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Jean Dupont souhaite partager sa liste de course Courses de Jean avec vous."));
        // The code follows the colon with no space, and the text is matched exactly as written.
        assertTrue(text, text.contains("Votre code secret est :1234"));

        AccountSteps.tapInDialog("OK");
        assertEquals(UserProfileActivity.class, AppDriver.next(invite, 5000).getClass());
    }

    @Test
    public void withoutAListThereIsNothingToShare() throws Exception {
        Activity profile = Sharing.openProfile(Sharing.logIn(JEAN));

        AppDriver.click(profile, R.id.invite_contributors);

        AccountSteps.waitForDialog("Vous n'avez aucune liste à partager.", 5000);
        // Only the dialog appears, and no screen is started.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
    }
}
