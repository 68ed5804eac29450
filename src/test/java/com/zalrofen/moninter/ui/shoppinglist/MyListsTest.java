/*
 * End-to-end Robolectric tests of the lists screen: the first-visit tutorial, which lists show in
 * which section, and creating, renaming, sharing and deleting a list. They also check how local
 * changes reach the backend through the scheduled sync, including while it is offline. Each test
 * seeds the backend State with ListsDriver.serverList and drives the screens through AppDriver and
 * ListsDriver. It then checks three places: the views, the lists DataManager keeps on the phone,
 * and the backend's lists and recorded requests. The private helpers at the end open a row's edit
 * menu and fill the name dialog used to create or rename a list.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.CreateNewShoppingListDialog;
import com.zalrofen.moninter.ui.dialog.MyListsEditBottomDialog;
import com.zalrofen.moninter.ui.dialog.RemoveListDialog;
import com.zalrofen.moninter.ui.video.VideoActivity;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.SynChroTimer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.State;

/** My lists, creating, renaming, deleting and sharing one, the tutorial video. */
public class MyListsTest extends ListsTest {

    /** The first visit to the lists plays the four parts of the tutorial, then shows the lists; later ones do not. */
    @Test
    public void theFirstVisitShowsTheTutorialVideoThenTheLists() throws Exception {
        // With the connection screen off and tutorialDisplayed unset, launching lands on home, and
        // the lists tile leads to the video first.
        settings().edit().putBoolean("showConnectionScreen", false).commit();
        Activity home = AppDriver.launchToFirstScreen(30000);

        AppDriver.click(home, R.id.home_item_shopping_lists);
        Activity video = ListsDriver.open(home, 10000);
        assertEquals(VideoActivity.class, video.getClass());
        // The flag is already set once the video screen opens, not only after the last part.
        assertTrue(settings().getBoolean("tutorialDisplayed", false));

        VideoView player = AppDriver.view(video, R.id.video_view);
        String[] next = {"Comment ça marche ?", "Suivant", "Suivant", "C'est parti !"};
        for (int part = 0; part < 4; part++) {
            // The parts are checked as consecutive raw resources from video_part_0, so part 2 must
            // play R.raw.video_part_0 + 2.
            assertEquals("android.resource://com.zalrofen.moninter/" + (R.raw.video_part_0 + part),
                    shadowOf(player).getVideoURIString());
            // Completion is simulated by calling the registered listener with a null player. The
            // next button's label for that part is then checked before it is clicked.
            shadowOf(player).getOnCompletionListener().onCompletion(null);
            assertEquals(next[part], ((TextView) AppDriver.view(video, R.id.video_next)).getText().toString());
            AppDriver.click(video, R.id.video_next);
        }
        // The click on the last part starts the lists screen and finishes the video.
        Activity lists = ListsDriver.open(video, 10000);

        assertTrue(video.isFinishing());
        assertEquals(MyListsActivity.class, lists.getClass());
        AppDriver.waitUntil("the empty lists", 10000, () -> AppDriver.shows(lists, "Aucune liste"));

        // Going back home and tapping the tile again must open the lists directly, so the tutorial
        // plays only once.
        lists.onBackPressed();
        ListsDriver.back(lists, home);
        AppDriver.click(home, R.id.home_item_shopping_lists);
        assertEquals(MyListsActivity.class, ListsDriver.open(home, 10000).getClass());
    }

    /** Jean's lists, the one he shares and the one Claire shares with him, each in its section. */
    @Test
    public void myListsSharedByMeAndSharedWithMe() throws Exception {
        // Two lists belong to this account and one to client 100002. The contributor records share
        // the second with another address and give this account code 4321 for the third.
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 2});
        State.ShoppingList picnic = ListsDriver.serverList(JEAN_ID, "Pique-nique", new long[] {LAIT, 6});
        State.ShoppingList birthday = ListsDriver.serverList("100002", "Anniversaire", new long[] {SPAGHETTI, 2});
        synchronized (Backend.state()) {
            State.Contributor paul = Backend.state().newContributor(JEAN_ID);
            paul.email = "paul.durand@example.fr";
            paul.firstName = "Paul";
            paul.code = "1234";
            paul.lists.add(picnic.id);
            State.Contributor jean = Backend.state().newContributor("100002");
            jean.email = JEAN;
            jean.firstName = "Jean";
            jean.code = "4321";
            jean.lists.add(birthday.id);
        }
        settings().edit().putBoolean("tutorialDisplayed", true).commit();
        Activity home = AppDriver.logIn(JEAN, "motdepasse1");
        // Jean joins Claire's list from his profile, then goes back home to his lists
        AppDriver.click(home, R.id.home_item_user);
        Activity profile = ListsDriver.open(home, 10000);
        AppDriver.click(profile, R.id.contribute);
        Activity join = ListsDriver.open(profile, 10000);
        // The email and the digits 4, 3, 2, 1, typed one per field, match the contributor record
        // for the third list, so joining succeeds.
        AppDriver.type(join, R.id.participateEmail, JEAN);
        AppDriver.type(join, R.id.nip_first_digit, "4");
        AppDriver.type(join, R.id.nip_second_digit, "3");
        AppDriver.type(join, R.id.nip_third_digit, "2");
        AppDriver.type(join, R.id.nip_fourth_digit, "1");
        AppDriver.click(join, R.id.user_details_profile_login_button);
        // Polls the latest dialog, since the success alert is a plain Dialog that
        // ListsDriver.dialog cannot find.
        AppDriver.waitUntil("the joined list", 15000, () -> ShadowDialog.getLatestDialog() != null
                && ListsDriver.texts(ShadowDialog.getLatestDialog()).contains("Partage de liste réussi"));
        // Tapping the alert leads to a new profile screen started from the join screen, which open
        // waits for.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_main_container));
        Activity profileAgain = ListsDriver.open(join, 10000);
        profileAgain.onBackPressed();
        Activity homeAgain = ListsDriver.open(profileAgain, 10000);
        AppDriver.click(homeAgain, R.id.home_item_shopping_lists);
        Activity lists = ListsDriver.open(homeAgain, 10000);

        ListView rows = rows(lists);
        // Each row shows its section header, name and article count. The joined list is checked
        // with containsAll, so extra texts on that row are allowed.
        assertRow(rows, "Courses", "Mes listes de courses", "Courses", "1 article");
        assertRow(rows, "Pique-nique", "Mes listes partagées", "Pique-nique", "1 article");
        assertTrue(ListsDriver.texts(ListsDriver.row(rows, "Anniversaire"))
                .containsAll(Arrays.asList("Les listes de mes proches", "Anniversaire", "1 article")));
        assertEquals(3, rows.getAdapter().getCount());
        // The joined list has contributor state 1 and the own shared list 0. The shared list keeps
        // the backend id as its api id.
        assertEquals(1, stored("Anniversaire").getContributorState());
        assertEquals(0, stored("Pique-nique").getContributorState());
        assertEquals(picnic.id, stored("Pique-nique").getApiId());
        // showing the lists changes none of them, so nothing is sent back to the stand-in
        AppDriver.settle(2500);
        assertFalse(Backend.requests().stream().anyMatch(call -> call.startsWith("POST ldc-prd.example/ldc-ws/rest/listes?")));
    }

    /**
     * A local save is sent to the stand-in by the scheduled sync; a list deleted while the
     * stand-in cannot be reached is deleted there by the next sync.
     */
    @Test
    public void savesAreSyncedAndAnOfflineDeletionGoesWithTheNextSync() throws Exception {
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 2});
        ListsDriver.serverList(JEAN_ID, "Vieille liste", new long[] {LAIT, 1});
        Activity lists = myListsOfJean();
        // Waiting for this row makes sure the lists have loaded before the backend goes offline.
        ListsDriver.row(rows(lists), "Vieille liste");

        // With the backend unreachable, the deletion can happen only on the phone.
        Backend.offline = true;
        editMenu(lists, "Vieille liste", 1);
        RemoveListDialog remove = ListsDriver.dialog(lists, RemoveListDialog.class);
        AppDriver.click(ListsDriver.in(remove, R.id.alert_dialog_continue));
        AppDriver.waitUntil("the deletion", 10000, () -> stored("Vieille liste") == null);
        AppDriver.settle(2500);

        assertNotNull(onStandIn("Vieille liste"));
        // The deleted list's id stays in suppressListIds for a later sync. 1002 is the id of the
        // second list seeded in this test.
        assertEquals(Arrays.asList(1002), DataManager.getInstance().suppressListIds);
        // Only Courses remains on screen, though the backend still holds both lists.
        assertEquals(1, rows(lists).getAdapter().getCount());

        Backend.offline = false;
        // Back online, the rename leads to a sync that carries both the new name and the pending
        // deletion.
        rename(lists, "Courses", "Courses de la semaine");

        synced("the rename and the deletion on the stand-in", () -> onStandIn("Courses de la semaine") != null
                && onStandIn("Vieille liste") == null);
        assertEquals(Arrays.asList("Pommes x2"), products(onStandIn("Courses de la semaine")));
        // The pending ids are emptied once the deletion has reached the backend.
        assertTrue(DataManager.getInstance().suppressListIds.isEmpty());
    }

    /** Without an account, an untouched name takes the date; the list is made on the phone and opens. */
    @Test
    public void createAListWithoutAnAccount() throws Exception {
        settings().edit().putBoolean("showConnectionScreen", false).putBoolean("tutorialDisplayed", true).commit();
        Activity home = AppDriver.launchToFirstScreen(30000);
        AppDriver.click(home, R.id.home_item_shopping_lists);
        Activity lists = ListsDriver.open(home, 10000);

        AppDriver.click(lists, R.id.my_lists_create_button);
        CreateNewShoppingListDialog create = ListsDriver.dialog(lists, CreateNewShoppingListDialog.class);
        // The name field's hint is today's date in the action-bar format, and continuing with the
        // field untouched uses it as the name.
        String today = DateHelper.getActionBarFormat(Calendar.getInstance().getTime());
        assertEquals(today, ((TextView) ListsDriver.in(create, R.id.dialog_add_catalog_edit)).getHint().toString());
        AppDriver.click(ListsDriver.in(create, R.id.alert_dialog_continue));
        Activity list = ListsDriver.open(lists, 10000);

        assertEquals(PrepareListActivity.class, list.getClass());
        assertTrue(AppDriver.shows(list, today));
        assertTrue(AppDriver.shows(list, "0 produit"));
        List<ShoppingList> all = DataManager.getInstance().getShoppingLists();
        assertEquals(1, all.size());
        // With no account, the owner is Local_User, the api id stays -1 and the firstLists setting
        // reads 1.
        assertEquals("Local_User", all.get(0).getOwnerEmail());
        assertEquals(-1, all.get(0).getApiId());
        assertEquals(1, settings().getInt("firstLists", 0));
        // No request touched the list resources, because nobody is logged in.
        for (String call : Backend.requests()) {
            assertFalse(call, call.contains("/ldc-ws/rest/liste"));
        }
    }

    /**
     * Logged in, the stand-in's id replaces the local one; when the stand-in cannot be
     * reached the list keeps its local id and is still made and opened.
     */
    @Test
    public void createAListLoggedInTakesTheStandInId() throws Exception {
        Activity lists = myListsOfJean();

        Activity list = create(lists, "Courses du samedi");

        assertEquals(PrepareListActivity.class, list.getClass());
        assertTrue(AppDriver.shows(list, "Courses du samedi"));
        State.ShoppingList made = onStandIn("Courses du samedi");
        assertEquals(JEAN_ID, made.idClient);
        // The backend's id replaces the local one as both id and api id, in storage and in the
        // list held by the opened screen.
        assertEquals(made.id, stored("Courses du samedi").getId());
        assertEquals(made.id, stored("Courses du samedi").getApiId());
        assertEquals(made.id, ((PrepareListActivity) list).getShoppingList().getId());

        // Back is sent as a key event, which finishes the list screen. ListsDriver.back then
        // resumes the lists screen.
        list.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        ListsDriver.back(list, lists);
        Backend.offline = true;
        Activity offline = create(lists, "Sans réseau");

        assertTrue(AppDriver.shows(offline, "Sans réseau"));
        // Offline, the backend has no such list, and the phone's copy keeps its local id with api
        // id -1.
        assertNull(onStandIn("Sans réseau"));
        assertEquals(((PrepareListActivity) offline).getShoppingList().getId(), stored("Sans réseau").getId());
        assertEquals(-1, stored("Sans réseau").getApiId());
    }

    /** A list made on the phone before logging in, which the stand-in does not know, is shown beside Jean's. */
    @Test
    public void aListMadeBeforeLoggingInIsShownBesideTheStandInLists() throws Exception {
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 2});
        settings().edit().putBoolean("tutorialDisplayed", true).commit();
        Activity onboarding = AppDriver.launchToFirstScreen(30000);
        // The discover button enters the app without logging in.
        AppDriver.click(onboarding, R.id.connection_home_discover);
        Activity home = AppDriver.next(onboarding, 5000);
        AppDriver.click(home, R.id.home_item_shopping_lists);
        create(ListsDriver.open(home, 10000), "Pour la fête");
        // the sync the new list asks for runs while nobody is logged in, so the list stays on the phone
        SynChroTimer sync = ReflectionHelpers.getField(DataManager.getInstance(), "synChroShopingListTimer");
        AppDriver.waitUntil("the sync of the new list", 30000, () -> !sync.isPending());
        // Jean leaves the app, and logs in when he comes back
        ListsDriver.closePaused();
        AppDriver.closeAll();

        Activity lists = myListsOfJean();

        assertRow(rows(lists), "Courses", "Mes listes de courses", "Courses", "1 article");
        ListsDriver.row(rows(lists), "Pour la fête");
        // Both lists show after login, and the one made locally was never uploaded.
        assertEquals(2, rows(lists).getAdapter().getCount());
        assertNull(onStandIn("Pour la fête"));
    }

    /** Rename (an empty name is refused), share as text and delete a list from its edit menu. */
    @Test
    public void renameShareAndDeleteAList() throws Exception {
        // The two products sit on two shelves, which later lets the shared text be checked shelf
        // by shelf.
        ListsDriver.serverList(JEAN_ID, "Courses", new long[] {POMMES, 2}, new long[] {LAIT, 1});
        Activity lists = myListsOfJean();

        editMenu(lists, "Courses", 0);
        CreateNewShoppingListDialog rename = ListsDriver.dialog(lists, CreateNewShoppingListDialog.class);
        TextView name = (TextView) ListsDriver.in(rename, R.id.dialog_add_catalog_edit);
        assertEquals("Courses", name.getText().toString());
        // An empty name is refused with an alert and leaves the stored list unchanged.
        name.setText("");
        AppDriver.click(ListsDriver.in(rename, R.id.alert_dialog_continue));
        ConnectionAlertDialog refused = ListsDriver.dialog(lists, ConnectionAlertDialog.class);
        assertEquals(Arrays.asList("Veuillez donner un nom à votre liste."), ListsDriver.texts(refused.getDialog()));
        // The rename dialog stays open behind the alert, so the same field is filled again and
        // confirmed.
        refused.dismiss();
        assertNotNull(stored("Courses"));
        name.setText("Courses de Noël");
        AppDriver.click(ListsDriver.in(rename, R.id.alert_dialog_continue));

        assertRow(rows(lists), "Courses de Noël", "Mes listes de courses", "Courses de Noël", "2 articles");
        assertNotNull(stored("Courses de Noël"));
        synced("the new name on the stand-in", () -> onStandIn("Courses de Noël") != null);

        editMenu(lists, "Courses de Noël", 2);
        // Sharing starts a chooser wrapping a plain-text ACTION_SEND intent.
        // getNextStartedActivity consumes it, so later open calls do not see it.
        Intent chooser = shadowOf(lists).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The subject carries the stored list's date in the default format.
        assertEquals("[MFSC] liste du " + DateHelper.getDefaultFormat(stored("Courses de Noël").getDate()),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The body gives each shelf with a leading dash, and each article with a plus and its
        // quantity after two spaces.
        assertTrue(text, text.contains(" - Fruits et légumes") && text.contains("+ Pommes  x2")
                && text.contains(" - Crèmerie") && text.contains("+ Lait demi-écrémé  x1"));

        editMenu(lists, "Courses de Noël", 1);
        RemoveListDialog remove = ListsDriver.dialog(lists, RemoveListDialog.class);
        assertTrue(ListsDriver.texts(remove.getDialog()).contains("Êtes-vous sûr de vouloir supprimer cette liste ?"));
        AppDriver.click(ListsDriver.in(remove, R.id.alert_dialog_continue));

        AppDriver.waitUntil("the row gone", 10000, () -> rows(lists).getAdapter().getCount() == 0);
        assertNull(stored("Courses de Noël"));
        synced("the deletion on the stand-in", () -> onStandIn("Courses de Noël") == null);
        // The deletion reached the backend as a DELETE of list 1001, the first list seeded here,
        // answered with status 204.
        assertTrue(Backend.requests().stream().anyMatch(
                call -> call.startsWith("DELETE ldc-prd.example/ldc-ws/rest/liste/1001?") && call.endsWith("-> 204")));
    }

    private static void editMenu(Activity lists, String list, int row) {
        // Opens the row's edit menu through its edit button. The tests use row 0 to rename, 1 to
        // delete and 2 to share.
        AppDriver.click(ListsDriver.row(rows(lists), list).findViewById(R.id.my_lists_edit));
        MyListsEditBottomDialog menu = ListsDriver.dialog(lists, MyListsEditBottomDialog.class);
        ListsDriver.tapRow((ListView) ListsDriver.in(menu, R.id.dialog_bottom_list), row);
    }

    private static void rename(Activity lists, String list, String name) {
        editMenu(lists, list, 0);
        CreateNewShoppingListDialog rename = ListsDriver.dialog(lists, CreateNewShoppingListDialog.class);
        ((TextView) ListsDriver.in(rename, R.id.dialog_add_catalog_edit)).setText(name);
        // Confirms the new name without waiting. Callers check the result through assertRow or
        // synced.
        AppDriver.click(ListsDriver.in(rename, R.id.alert_dialog_continue));
    }

    private static Activity create(Activity lists, String name) throws Exception {
        AppDriver.click(lists, R.id.my_lists_create_button);
        CreateNewShoppingListDialog create = ListsDriver.dialog(lists, CreateNewShoppingListDialog.class);
        ((TextView) ListsDriver.in(create, R.id.dialog_add_catalog_edit)).setText(name);
        AppDriver.click(ListsDriver.in(create, R.id.alert_dialog_continue));
        // Waits 15 s for the new list screen, longer than the other opens, since a logged-in
        // creation contacts the backend first.
        return ListsDriver.open(lists, 15000);
    }
}
