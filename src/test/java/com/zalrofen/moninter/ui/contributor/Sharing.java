/*
 * Helpers shared by the sharing tests, in three groups. Some seed the backend state with lists and
 * invitations and check its request log. Some drive screens: login, the lists screen past the
 * tutorial video, the profile, the digit boxes, and rows found by their visible text. The rest
 * read the app's local database, turning null into empty or null results. Row, box, tick and
 * editMenu all build on find(), a depth-first search for a visible TextView. onAnotherPhone resets
 * local state so the next logIn starts from the backend alone.
 */
package com.zalrofen.moninter.ui.contributor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.testing.AccountSteps;
import com.zalrofen.moninter.testing.AppDriver;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.State;

/** The steps a user takes to share lists, shared by the sharing tests. */
final class Sharing {

    /**
     * Used both as login e-mails and as invitation addresses. logIn picks the password from
     * whether the address equals JEAN.
     */
    static final String JEAN = "jean.dupont@example.fr";
    static final String CLAIRE = "claire.martin@example.fr";

    private Sharing() {
    }

    /** In the stand-in, a list of this account (100001 Jean, 100002 Claire). */
    static State.ShoppingList list(String owner, String name) {
        // newList gives the list its id. The name and modification time are filled in here.
        State.ShoppingList list = Backend.state().newList(owner);
        list.name = name;
        list.dateModif = System.currentTimeMillis();
        return list;
    }

    /** In the stand-in, the owner has invited a person to these lists with this code. */
    static State.Contributor invited(String owner, String email, String firstName, String code,
            State.ShoppingList... lists) {
        State.Contributor contributor = Backend.state().newContributor(owner);
        contributor.email = email;
        contributor.firstName = firstName;
        contributor.code = code;
        // Ids are added in argument order, and with no lists given the contributor shares nothing.
        for (State.ShoppingList list : lists) {
            contributor.lists.add(list.id);
        }
        return contributor;
    }

    /** True once the stand-in answered a request that starts so with this status. */
    static boolean sent(String request, int status) {
        // Each log line ends in " -> status". With a prefix "POST a/b" and status 200, the line
        // "POST a/b?c=1 -> 200" matches but "POST a/b -> 400" does not.
        for (String line : Backend.requests()) {
            if (line.startsWith(request) && line.endsWith(" -> " + status)) {
                return true;
            }
        }
        return false;
    }

    static Activity logIn(String email) throws Exception {
        // Any e-mail other than JEAN uses the second password.
        return AppDriver.logIn(email, JEAN.equals(email) ? "motdepasse1" : "motdepasse2");
    }

    /** From home: the lists tile, the first time through the tutorial video, left at once. */
    static Activity openMyLists(Activity home, String shown) throws Exception {
        AppDriver.click(home, R.id.home_item_shopping_lists);
        Activity video = AppDriver.next(home, 5000);
        // Pressing back on the tutorial video leads on to the lists screen.
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Activity lists = AppDriver.next(video, 5000);
        // Waiting for a named list ensures the lists have loaded before the caller uses rows.
        AppDriver.waitUntil("the list " + shown, 30000, () -> AppDriver.shows(lists, shown));
        return lists;
    }

    /** Back from a screen to the one below, which shows again. */
    static void back(Activity from, Activity to) {
        from.finish();
        AccountSteps.comeBack(to);
    }

    static Activity openProfile(Activity home) throws Exception {
        AppDriver.click(home, R.id.home_item_user);
        return AppDriver.next(home, 5000);
    }

    /** Types the 4-digit code, one digit a box. */
    static void typeCode(Activity activity, String code) {
        // The boxes are filled in order, one character each. A shorter code leaves the later boxes
        // empty, so "43" types "4", "3", "", "". Characters past the fourth are ignored.
        int[] boxes = {R.id.nip_first_digit, R.id.nip_second_digit, R.id.nip_third_digit, R.id.nip_fourth_digit};
        for (int i = 0; i < boxes.length; i++) {
            AppDriver.type(activity, boxes[i], i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    /** The row of a list on screen that shows this text. */
    static View row(Activity activity, String text) {
        // find() returns the first visible TextView whose trimmed text is exactly this, searched
        // depth-first.
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs the parents until the view is a direct child of a ListView, which is the row
        // itself.
        while (view != null && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        // Null means the text was not found or is not inside a ListView. The error lists the
        // visible texts to help diagnose the test.
        if (view == null) {
            throw new AssertionError("No row shows \"" + text + "\"; the screen shows " + AppDriver.visibleTexts(activity));
        }
        return view;
    }

    static CompoundButton box(Activity activity, String rowText) {
        // The rows of both manage screens and the invite screen carry their box under this id.
        return (CompoundButton) row(activity, rowText).findViewById(R.id.my_lists_check);
    }

    /** Taps the box of the row. */
    static void tick(Activity activity, String rowText) {
        box(activity, rowText).performClick();
        // Idling runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row's edit icon, then the choice of the menu that slides up. */
    static void editMenu(Activity lists, String listName, String choice) {
        AppDriver.click(row(lists, listName).findViewById(R.id.my_lists_edit));
        choose(choice);
    }

    /** Taps the choice of the menu that slid up from the bottom. */
    static void choose(String choice) {
        ListView menu = AccountSteps.inDialog(R.id.dialog_bottom_list);
        // Only children the ListView has laid out are searched.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (find(menu.getChildAt(i), choice) != null) {
                // Position and id are both passed as the child index.
                menu.performItemClick(menu.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("The menu has no \"" + choice + "\"; it shows " + AccountSteps.dialogTexts());
    }

    /** The check icon of the action bar, which saves the choices. */
    static void confirm(Activity activity) {
        AppDriver.click(activity, R.id.action_bar_logo_button);
    }

    static void waitUntilClosed(Activity activity) {
        // Polls isFinishing rather than waiting for destruction.
        AppDriver.waitUntil(activity.getClass().getSimpleName() + " to close", 30000, activity::isFinishing);
    }

    /** The local list of this name, or null. */
    static ShoppingList storedList(String name) {
        List<ShoppingList> lists = DataManager.getInstance().getSqlUtils().getShoppingLists();
        // A null result from the database counts as no lists.
        for (ShoppingList list : lists == null ? new ArrayList<ShoppingList>() : lists) {
            if (name.equals(list.getName())) {
                return list;
            }
        }
        return null;
    }

    /** The local contributor of this e-mail, or null. */
    static Contributor storedContributor(String email) {
        List<Contributor> contributors = DataManager.getInstance().getSqlUtils().getAllContributor();
        for (Contributor contributor : contributors == null ? new ArrayList<Contributor>() : contributors) {
            if (email.equals(contributor.getEmail())) {
                return contributor;
            }
        }
        return null;
    }

    /** The ids of the lists stored as shared with this contributor. */
    static List<Integer> storedSharing(long contributorId) {
        List<Integer> ids = DataManager.getInstance().getSqlUtils().getContributorRelationIdList(contributorId);
        // Null becomes an empty list, so callers can use isEmpty and equals directly.
        return ids == null ? new ArrayList<Integer>() : ids;
    }

    /** The app on another phone: the screens of this one closed, its database and settings gone. */
    static void onAnotherPhone() {
        // Screens are closed before the DataManager is destroyed and the database deleted, so no
        // open activity still uses them.
        AppDriver.closeAll();
        // No instance may exist yet, in which case there is nothing to destroy.
        if (DataManager.getInstance() != null) {
            DataManager.getInstance().onDestroy();
        }
        RuntimeEnvironment.getApplication().deleteDatabase("DB_MFSC");
        AccountSteps.prefs().edit().clear().commit();
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact after trimming, so a longer text that merely contains the words does
        // not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
