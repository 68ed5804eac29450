/*
 * Drives the leaflet screens for the tests the way a user would: logging in, tapping the home
 * tile, picking a gallery row, sliding up a page's article bar, opening an article and going back.
 * Robolectric does not pause or resume covered screens by itself, so next and back call those
 * lifecycle steps and then idle the main looper. Every step waits with AppDriver.waitUntil for a
 * text or a visibility, since data arrives after the tap. restart closes every screen and destroys
 * the DataManager singleton, so the next launch starts from stored state only.
 */
package com.zalrofen.moninter.ui.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.List;

/** The steps a user takes through the leaflet screens, shared by the leaflet tests. */
final class Leaflets {

    /**
     * Gallery titles of the two leaflets; the list counts as loaded once CHEESE shows.
     */
    static final String CHEESE = "Spécial fromages";
    static final String DEALS = "Les bons plans de la semaine";

    private Leaflets() {
    }

    /** Jean (store 1001, leaflets 501 and 502) logs in and taps the leaflets tile of the home screen. */
    static Activity logInAndOpenList() throws Exception {
        Activity home = AppDriver.logIn("jean.dupont@example.fr", "motdepasse1");
        return openList(home);
    }

    static Activity openList(Activity home) throws Exception {
        AppDriver.click(home, R.id.home_item_catalog);
        Activity list = next(home);
        // Waiting for a title rather than only for the activity means the list data has arrived
        // and the gallery is filled.
        AppDriver.waitUntil("the leaflets", 30000, () -> AppDriver.shows(list, CHEESE));
        return list;
    }

    /** Taps the leaflet in the gallery and waits for its first page. */
    static Activity openLeaflet(Activity list, String name) throws Exception {
        tapLeaflet(list, name);
        Activity details = next(list);
        // The tests count a leaflet as loaded once "Page 1 / 2" shows, so they assume two-page
        // leaflets.
        AppDriver.waitUntil("the pages of " + name, 30000, () -> AppDriver.shows(details, "Page 1 / 2"));
        return details;
    }

    static void tapLeaflet(Activity list, String name) {
        AdapterView<?> gallery = AppDriver.view(list, R.id.catalog_list);
        View row = rowShowing(gallery, name);
        // performItemClick fires the gallery's item listener as a tap would, with 0 as the id,
        // whereas tapRow passes the adapter's id.
        gallery.performItemClick(row, gallery.getPositionForView(row), 0);
        // Idling runs the work the click posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the header of the bottom bar, which slides up the articles of the page. */
    static void showPageArticles(Activity details) {
        View header = AppDriver.view(details, R.id.animated_bar_header_container);
        // Both events share one down time, as in a real gesture, and the up comes 50 ms after the
        // down.
        long t = SystemClock.uptimeMillis();
        header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The looper clock is moved past the double-tap timeout plus one second, so tap handling
        // that waits out that timeout has run before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1000));
        AppDriver.waitUntil("the articles of the page", 10000,
                () -> AppDriver.view(details, R.id.animated_bar_list).getVisibility() == View.VISIBLE);
    }

    /** Opens the articles of the page, then taps the article's name. */
    static Activity openArticle(Activity details, String name) throws Exception {
        // The header is tapped only while the list is hidden, so calling this after
        // showPageArticles does not tap it a second time.
        if (AppDriver.view(details, R.id.animated_bar_list).getVisibility() != View.VISIBLE) {
            showPageArticles(details);
        }
        View row = rowShowing(AppDriver.view(details, R.id.animated_bar_list), name);
        AppDriver.click(row.findViewById(R.id.catalog_article_name));
        Activity article = next(details);
        // The stock notice is the text that marks the article screen as loaded.
        AppDriver.waitUntil("the article " + name, 30000, () -> AppDriver.shows(article, "Dans la limite des stocks disponibles."));
        return article;
    }

    /** The screen the app opens next; the one it covers is paused, as on a device. */
    static Activity next(Activity from) throws Exception {
        Activity next = AppDriver.next(from, 10000);
        // The covered screen is paused by hand, as a device would do, before the new one is used.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(from);
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** The user presses back on one screen and is brought back to the one below it. */
    static void back(Activity from, Activity to) {
        from.onBackPressed();
        // The screen returned to is resumed by hand in the same way, and work it does on resume,
        // such as hiding the home badge, runs on the idle that follows.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(to);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the list (or gallery) that shows this text, once laid out. */
    static View rowShowing(ViewGroup list, String text) {
        // A one-element array lets the lambda pass the matching row out, since captured locals
        // must be effectively final.
        View[] found = new View[1];
        AppDriver.waitUntil("a row showing " + text, 10000, () -> {
            // Only the children the list has laid out are searched, and the first one whose texts
            // contain the text is taken.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the row of a dialog's list that shows this text. */
    static void tapRow(AdapterView<?> list, String text) {
        View row = rowShowing(list, text);
        int position = list.getPositionForView(row);
        // Unlike tapLeaflet, the adapter's real item id for the row is passed.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last, once it is up. */
    static Dialog shownDialog(String text) {
        // The latest dialog must be showing and contain the text in its decor view, so an older or
        // closed dialog does not match.
        AppDriver.waitUntil("a dialog showing " + text, 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    static List<String> texts(View view) {
        return AppDriver.visibleTexts(view);
    }


    static SharedPreferences prefs() {
        // The app's settings file, from which the tests read values such as the leaflet sync time.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MFSC_Settings", Context.MODE_PRIVATE);
    }

    /** Closes the app (every screen and the data manager) and starts it again from the launcher. */
    static Activity restart() throws Exception {
        AppDriver.closeAll();
        // The null check covers a run in which no DataManager was ever created; otherwise it is
        // destroyed before the relaunch.
        if (DataManager.getInstance() != null) {
            DataManager.getInstance().onDestroy();
        }
        return AppDriver.launchToFirstScreen(30000);
    }
}
