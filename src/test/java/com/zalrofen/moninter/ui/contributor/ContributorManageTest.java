/*
 * Tests how a list owner controls who shares which lists. Each test starts from a backend state
 * with two of the owner's lists, one of them shared with a single invitee, and logs in as the
 * owner. It then works the manage screen, reached either from a list's menu or from the profile.
 * Afterwards it checks that the backend's contributor record and the app's local sharing table
 * agree with the boxes ticked or the person removed. The removal tests pass through a confirmation
 * dialog and check that cancelling keeps the contributor.
 */
package com.zalrofen.moninter.ui.contributor;

import static com.zalrofen.moninter.ui.contributor.Sharing.CLAIRE;
import static com.zalrofen.moninter.ui.contributor.Sharing.JEAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AccountSteps;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import backend.Backend;
import backend.State;

/** Who sees which of my lists, and no longer sharing with a person. */
public class ContributorManageTest extends AppTest {

    private State.ShoppingList groceries;
    private State.ShoppingList weekend;
    private State.Contributor claire;

    @Before
    public void jeanSharesHisGroceriesWithClaire() {
        // Both lists belong to account 100001, but only groceries is passed to invited(), so the
        // invitee starts with exactly one shared list. The checked and unchecked assertions below
        // rely on that.
        groceries = Sharing.list("100001", "Courses de Jean");
        weekend = Sharing.list("100001", "Week-end");
        claire = Sharing.invited("100001", CLAIRE, "Claire", "4321", groceries);
    }

    @Test
    public void theContributorsOfAListAreChosenFromItsMenu() throws Exception {
        Activity lists = Sharing.openMyLists(Sharing.logIn(JEAN), "Week-end");

        Sharing.editMenu(lists, "Week-end", "Gérer les participants");
        // The manage screen is the activity the menu choice starts.
        Activity manage = AppDriver.next(lists, 5000);
        // The contributor rows load in the background, so the test waits for the row before it
        // reads the box.
        AppDriver.waitUntil("my contributors", 30000, () -> AppDriver.shows(manage, "Claire"));
        assertTrue(AppDriver.shows(manage, "Week-end"));
        assertFalse(Sharing.box(manage, "Claire").isChecked());
        Sharing.tick(manage, "Claire");
        Sharing.confirm(manage);

        Sharing.waitUntilClosed(manage);
        // claire.lists is the backend's own record, changed by the app's request. The expected
        // order puts the id that was already shared first and the newly ticked id after it.
        assertEquals(Arrays.asList(groceries.id, weekend.id), claire.lists);
        // The screen is already closed, so the local store is read once here instead of being
        // polled.
        assertEquals(Arrays.asList(groceries.id, weekend.id), Sharing.storedSharing(claire.id));
    }

    @Test
    public void theListsOfAContributorAreChosenFromTheProfile() throws Exception {
        Activity profile = Sharing.openProfile(Sharing.logIn(JEAN));
        AppDriver.waitUntil("my contributors", 30000, () -> AppDriver.shows(profile, "Claire"));

        AppDriver.click(profile, R.id.contributor_Name);
        Activity manage = AppDriver.next(profile, 5000);
        AppDriver.waitUntil("my lists", 30000, () -> AppDriver.shows(manage, "Week-end"));
        assertTrue(Sharing.box(manage, "Courses de Jean").isChecked());
        assertFalse(Sharing.box(manage, "Week-end").isChecked());
        // Ticks toggle, so this unticks the list that was shared and the next line ticks the other
        // one. The expected result is therefore a list holding only weekend's id.
        Sharing.tick(manage, "Courses de Jean");
        Sharing.tick(manage, "Week-end");
        Sharing.confirm(manage);

        Sharing.waitUntilClosed(manage);
        assertEquals(Collections.singletonList(weekend.id), claire.lists);
        // The local store is polled here, unlike the list-menu test, which reads it once.
        AppDriver.waitUntil("the stored sharing", 30000,
                () -> Sharing.storedSharing(claire.id).equals(Collections.singletonList(weekend.id)));
    }

    @Test
    public void sharingWithAPersonStopsFromTheProfileOnceConfirmed() throws Exception {
        Activity profile = Sharing.openProfile(Sharing.logIn(JEAN));
        AppDriver.waitUntil("my contributors", 30000, () -> AppDriver.shows(profile, "Claire"));

        AppDriver.click(profile, R.id.remove);
        AccountSteps.waitForDialog("Etes-vous sûr(e) de ne plus vouloir", 5000);
        // Cancelling first proves that only OK removes the person: the contributor is still in the
        // backend's map.
        AccountSteps.tapInDialog("ANNULER");
        assertTrue(Backend.state().contributors.containsKey(claire.id));
        // The second tap reopens the same dialog, and OK is tapped straight away.
        AppDriver.click(profile, R.id.remove);
        AccountSteps.tapInDialog("OK");

        AppDriver.waitUntil("Claire to go", 30000, () -> !AppDriver.shows(profile, "Claire"));
        // sent() matches by prefix plus status, so this checks that the contributor's DELETE with
        // the client id was answered 200.
        assertTrue(Sharing.sent("DELETE ldc-prd.example/ldc-ws/rest/contributeurs/" + claire.id + "?idClient=100001", 200));
        assertTrue(Backend.state().contributors.isEmpty());
        // Both the local contributor row and its list links must be gone, not only the backend
        // record.
        assertNull(Sharing.storedContributor(CLAIRE));
        assertTrue(Sharing.storedSharing(claire.id).isEmpty());
    }

    @Test
    public void sharingWithAPersonStopsFromTheContributorsOfAList() throws Exception {
        Activity lists = Sharing.openMyLists(Sharing.logIn(JEAN), "Week-end");
        Sharing.editMenu(lists, "Courses de Jean", "Gérer les participants");
        Activity manage = AppDriver.next(lists, 5000);
        AppDriver.waitUntil("my contributors", 30000, () -> AppDriver.shows(manage, "Claire"));

        // Here the remove icon is the one inside the invitee's row on the list's manage screen,
        // not the profile's.
        AppDriver.click(Sharing.row(manage, "Claire").findViewById(R.id.remove));
        AccountSteps.waitForDialog("Etes-vous sûr(e) de ne plus vouloir", 5000);
        AccountSteps.tapInDialog("OK");

        // The backend change is awaited before the local contributor is checked, then the screen
        // is awaited to drop the row.
        AppDriver.waitUntil("the stand-in to forget Claire", 30000, () -> Backend.state().contributors.isEmpty());
        assertNull(Sharing.storedContributor(CLAIRE));
        AppDriver.waitUntil("Claire's row to go", 30000, () -> !AppDriver.shows(manage, "Claire"));
    }
}
