/*
 * Tests of shopping lists shared between two accounts, run through the app's screens. The Sharing
 * helper logs in as either account, seeds lists and invitations in the backend state, and moves to
 * another phone. An invited account joins through the profile's join screen with its e-mail and
 * the invitation code. Each test then checks both what the backend holds and what the phone shows
 * or stores. The offer tests reuse the offers helpers of BenefitsTest to seed the card's loaded
 * offers and open the offers screen. They then put one offer in a list owned by the other account
 * and inspect the product fields that reach the backend.
 */
package com.zalrofen.moninter.ui.contributor;

import static com.zalrofen.moninter.ui.contributor.Sharing.CLAIRE;
import static com.zalrofen.moninter.ui.contributor.Sharing.JEAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.testing.AccountSteps;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.benefit.BenefitsListActivity;
import com.zalrofen.moninter.ui.benefit.BenefitsTest;
import com.zalrofen.moninter.ui.components.ClickableEditText;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.State;

/**
 * Leaving a list shared with me, a list going from one account to another and back, and an offer
 * put into a list shared with me.
 */
public class SharedListTest extends AppTest {

    @Test
    public void aListSharedWithMeCanBeLeft() throws Exception {
        // The invited contributor is seeded with access to the owner's list under code 4321; its
        // lists empty out once leaving reaches the backend.
        State.Contributor claire = Sharing.invited("100001", CLAIRE, "Claire", "4321",
                Sharing.list("100001", "Courses de Jean"));
        Activity home = Sharing.logIn(CLAIRE);
        join(home, "4321");
        Activity lists = Sharing.openMyLists(home, "Courses de Jean");
        AppDriver.waitUntil("the owner of the list", 10000, () -> AppDriver.shows(lists, "Liste de Jean"));

        Sharing.editMenu(lists, "Courses de Jean", "Ne plus participer à la liste");

        // Leaving must both clear the contributor's lists and send a DELETE for that contributor's
        // id.
        AppDriver.waitUntil("the stand-in to stop sharing", 30000, claire.lists::isEmpty);
        assertTrue(Sharing.sent("DELETE ldc-prd.example/ldc-ws/rest/listeContributeurs?idContributeur=" + claire.id, 200));
        AppDriver.waitUntil("the list gone from my lists", 10000, () -> AppDriver.shows(lists, "Aucune liste"));
        assertFalse(AppDriver.shows(lists, "Courses de Jean"));
        // The phone no longer stores the list either.
        assertNull(Sharing.storedList("Courses de Jean"));
    }

    @Test
    public void jeanInvitesClaireWhoAddsAnArticleThatJeanThenSees() throws Exception {
        State.ShoppingList groceries = Sharing.list("100001", "Courses de Jean");
        Activity home = Sharing.logIn(JEAN);
        // The owner's lists are opened and left once, so the list is on the phone before the
        // invitation is made.
        Sharing.back(Sharing.openMyLists(home, "Courses de Jean"), home);
        Activity profile = Sharing.openProfile(home);
        AppDriver.click(profile, R.id.invite_contributors);
        Activity invite = AppDriver.next(profile, 5000);
        AppDriver.type(invite, R.id.contributor_first_name, "Claire");
        AppDriver.type(invite, R.id.contributor_email, CLAIRE);
        // The code typed here is the one the invited account joins with further down.
        Sharing.typeCode(invite, "4321");
        AppDriver.click(invite, R.id.contributor_validate_info_button);
        AppDriver.waitUntil("my lists", 30000, () -> AppDriver.shows(invite, "Courses de Jean"));
        Sharing.tick(invite, "Courses de Jean");
        AppDriver.click(invite, R.id.contributor_list_validate_button);
        AccountSteps.waitForDialog("Vos listes sont désormais partagées avec Claire.", 30000);

        // The rest runs as the invited account on a separate phone.
        Sharing.onAnotherPhone();
        Activity claireHome = Sharing.logIn(CLAIRE);
        join(claireHome, "4321");
        Activity claireLists = Sharing.openMyLists(claireHome, "Courses de Jean");
        AppDriver.click(Sharing.row(claireLists, "Courses de Jean").findViewById(R.id.my_lists_text_container));
        Sharing.choose("Préparer ma liste");
        Activity prepare = AppDriver.next(claireLists, 5000);
        AppDriver.click(prepare, R.id.search_button);
        AccountSteps.<ClickableEditText>inDialog(R.id.add_button_message).getEditText().setText("Pommes");
        ListView found = AccountSteps.inDialog(R.id.prepare_list_search_listview);
        // Search results fill in after typing; the first row is the article to create from the
        // typed name.
        AppDriver.waitUntil("the article to create", 5000, () -> found.getChildCount() > 0);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // Running the main looper's queued work lets the pick send the article.
        shadowOf(Looper.getMainLooper()).idle();
        // Done once the owner's list in the backend holds a product named Pommes.
        AppDriver.waitUntil("Claire's article in Jean's list", 30000, () -> hasProduct(groceries, "Pommes"));

        Sharing.onAnotherPhone();
        Activity jeanLists = Sharing.openMyLists(Sharing.logIn(JEAN), "Courses de Jean");
        // Back on the owner's phone, the list shows one article and the stored copy counts one.
        AppDriver.waitUntil("the article count", 30000, () -> AppDriver.shows(jeanLists, "1 article"));
        assertEquals(1, Sharing.storedList("Courses de Jean").getArticleAmount());
    }

    @Test
    public void anOfferPutInAListSharedWithMeIsSentWithItsEndDateInMilliseconds() throws Exception {
        State.ShoppingList groceries = Sharing.list("100002", "Courses de Claire");
        // Integer.MAX_VALUE loads every offer of the month on the card before the offer is put in
        // the list.
        long id = putAnOfferInClairesList(groceries, Integer.MAX_VALUE);

        long endDate = Long.parseLong(DataManager.getInstance().getPersonalBenefitV2((int) id).getEndDate());
        assertEquals(4L, ((Number) sentProduct(groceries, id).get("typeProduit")).longValue());
        // The end date is stored in seconds and sent in milliseconds, 1000 times the stored value.
        assertEquals(endDate * 1000, ((Number) sentProduct(groceries, id).get("dateFinProspectus")).longValue());
    }

    /** With offers of the month left to load, the phone keeps none of the loaded ones. */
    @Test
    public void anOfferPutInAListSharedWithMeReachesItWhileOtherOffersAreLeftToLoad() throws Exception {
        State.ShoppingList groceries = Sharing.list("100002", "Courses de Claire");
        // Only one offer is loaded, so others are left to load and the sent type differs from the
        // all-loaded case.
        long id = putAnOfferInClairesList(groceries, 1);

        assertEquals(3L, ((Number) sentProduct(groceries, id).get("typeProduit")).longValue());
    }

    /**
     * Jean joins Claire's list, then puts the first offer that his offers screen shows into it,
     * with this many offers of the month loaded on his card. Returns once the stand-in holds it.
     */
    private static long putAnOfferInClairesList(State.ShoppingList groceries, int loaded) throws Exception {
        // The roles are swapped here: the list belongs to user 100002, and the account logged in
        // is invited to it with code 1234.
        Sharing.invited("100002", JEAN, "Jean", "1234", groceries);
        Activity home = Sharing.logIn(JEAN);
        join(home, JEAN, "1234");
        Sharing.back(Sharing.openMyLists(home, "Courses de Claire"), home);

        // Offers of the month loaded on my card earlier, up to this many
        List<String> month = new ArrayList<>();
        synchronized (Backend.state()) {
            // The first ids in the backend's offer order are taken; a count above the number of
            // offers takes them all.
            for (String[] offer : Backend.state().offers) {
                if (month.size() < loaded) {
                    month.add(offer[0]);
                }
            }
        }
        BenefitsTest.loadedAtTheStandIn(month.toArray(new String[0]));
        BenefitsListActivity offers = BenefitsTest.openFromHome(home);
        GridView grid = AppDriver.view(offers, R.id.benefits_grid_view);
        // The first cell's offer is kept before the click, so its id can be read afterwards.
        Load2CardVoucher offer = (Load2CardVoucher) grid.getAdapter().getItem(0);
        // Its select box opens a dialog of lists, in which the shared one is clicked by name.
        AppDriver.click(grid.getChildAt(0).findViewById(R.id.avantage_add_list_select));
        ListView lists = AccountSteps.inDialog(R.id.dialog_bottom_list);
        for (int row = 0; row < lists.getCount(); row++) {
            Object item = lists.getAdapter().getItem(row);
            if (item instanceof ShoppingList && ((ShoppingList) item).getName().equals("Courses de Claire")) {
                lists.performItemClick(lists.getAdapter().getView(row, null, lists), row, row);
                break;
            }
        }
        // Queued main-thread work runs so the add reaches the backend.
        shadowOf(Looper.getMainLooper()).idle();

        // The offer's id is also the product key in the backend list.
        long id = Long.parseLong(offer.getId());
        AppDriver.waitUntil("the offer in Claire's list", 30000, () -> sentProduct(groceries, id) != null);
        return id;
    }

    /** From home, the profile's "join a shared list", with Claire's e-mail and the code. */
    private static void join(Activity home, String code) throws Exception {
        join(home, CLAIRE, code);
    }

    /** From home, the profile's "join a shared list", with this e-mail and the code. */
    private static void join(Activity home, String email, String code) throws Exception {
        Activity profile = Sharing.openProfile(home);
        AppDriver.click(profile, R.id.contribute);
        Activity participate = AppDriver.next(profile, 5000);
        AppDriver.type(participate, R.id.participateEmail, email);
        Sharing.typeCode(participate, code);
        AppDriver.click(participate, R.id.user_details_profile_login_button);
        // The join counts only once this dialog shows; the join screen is then closed and the
        // profile left for home.
        AccountSteps.waitForDialog("Partage de liste réussi", 30000);
        participate.finish();
        Sharing.back(profile, home);
    }

    /** The product of this id as the stand-in keeps it in the list, or null. */
    private static Map<String, Object> sentProduct(State.ShoppingList list, long id) {
        synchronized (Backend.state()) {
            Map<String, Object> product = list.products.get(id);
            // A copy is returned so callers can read it outside the lock; the result is null when
            // the list lacks that id.
            return product == null ? null : new HashMap<>(product);
        }
    }

    private static boolean hasProduct(State.ShoppingList list, String name) {
        synchronized (Backend.state()) {
            for (Map<String, Object> product : list.products.values()) {
                // Articles are matched on their product label field.
                if (name.equals(product.get("libelleProduit"))) {
                    return true;
                }
            }
            return false;
        }
    }
}
