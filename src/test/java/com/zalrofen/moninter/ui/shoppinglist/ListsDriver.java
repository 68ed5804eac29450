/*
 * Test helpers that move Robolectric activities through the lifecycle a device would apply when
 * one screen starts another and later finishes. They also find and tap dialogs, list rows and drag
 * handles. open pauses the starting screen and records it in PAUSED, and records the new screen in
 * FOR_RESULT when it was started for a result. back uses those records to tear down the top
 * screen, deliver its result and resume the screen below. Both lists are static and shared by
 * every test in the JVM, so closePaused must run after each test to empty them.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalrofen.moninter.testing.AppDriver;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.State;

/**
 * What the list tests add to AppDriver: screens that go to the background while another one is on
 * top (as on a phone: paused, then resumed with the result of the one on top), dialogs, rows.
 */
final class ListsDriver {

    /**
     * Screens paused by open and not yet resumed or destroyed. back and closePaused use membership
     * here to know that a pause already happened.
     */
    private static final List<Activity> PAUSED = new ArrayList<>();
    /** Screens started for a result, which they hand back when they finish. */
    private static final List<Activity> FOR_RESULT = new ArrayList<>();

    private ListsDriver() {
    }

    /** Waits until the screen opens another one; the first is paused before the second starts. */
    static Activity open(Activity from, long timeoutMs) throws ClassNotFoundException {
        // The lambda can only capture effectively final locals, so a one-element array carries the
        // found intent out of it.
        final Intent[] started = new Intent[1];
        AppDriver.waitUntil("a screen after " + from.getClass().getSimpleName(), timeoutMs, () -> {
            started[0] = shadowOf(from).peekNextStartedActivity();
            return started[0] != null;
        });
        // Android starts a plain activity with a request code of -1, so any code of zero or more
        // marks a start made for a result.
        boolean forResult = shadowOf(from).peekNextStartedActivityForResult().requestCode >= 0;
        // A screen that already called finish is not paused or recorded. back will later run its
        // full pause, stop and destroy.
        if (!from.isFinishing()) {
            controller(from).pause();
            PAUSED.add(from);
        }
        Activity next = AppDriver.next(from, 1);
        // Recording the new screen lets back hand its result to whichever screen it returns to.
        if (forResult) {
            FOR_RESULT.add(next);
        }
        return next;
    }

    /** The screen on top has finished: it is closed, and the one below gets its result and resumes. */
    static Activity back(Activity top, Activity below) {
        // Polls for up to ten seconds for finish to have been called. The launch intent and shadow
        // are read before the screen is torn down.
        AppDriver.waitUntil(top.getClass().getSimpleName() + " finishing", 10000, top::isFinishing);
        Intent request = top.getIntent();
        ShadowActivity shadow = shadowOf(top);
        // A screen still in PAUSED was already paused by open, so only stop and destroy remain. A
        // resumed one goes through pause first. remove also drops the record.
        if (PAUSED.remove(top)) {
            controller(top).stop().destroy();
        } else {
            controller(top).pause().stop().destroy();
        }
        if (FOR_RESULT.remove(top)) {
            // The top screen's launch intent is passed as the request so the shadow of below can
            // match it to its pending request code.
            shadowOf(below).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (!below.isFinishing()) {
            // a screen that finishes on the result is not resumed
            controller(below).resume();
            // Once resumed, the screen is no longer in the background, so closePaused must not
            // stop it again.
            PAUSED.remove(below);
        }
        // Runs what the resume and result posted to the main looper before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return below;
    }

    /** Closes the screens left in the background (AppDriver closes the resumed ones). */
    static void closePaused() {
        // Each screen is closed in its own try, so one that throws does not keep the rest open.
        for (Activity a : PAUSED) {
            try {
                controller(a).stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        // Clearing both static lists keeps one test's screens from leaking into the next.
        PAUSED.clear();
        FOR_RESULT.clear();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Activity activity) {
        // Reads the controller that built the activity from the shadow's field named controller.
        // The unchecked cast is why the method carries SuppressWarnings.
        return (ActivityController<Activity>) ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** The dialog fragment of that class shown by the screen, once it shows. */
    static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
        final Object[] found = new Object[1];
        AppDriver.waitUntil("a " + type.getSimpleName(), 10000, () -> {
            // Rescans the support fragments on every poll. Only a fragment whose dialog exists and
            // is showing counts, and if several match, the last one in the manager's order wins.
            // The activity must be a FragmentActivity or the cast fails.
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static View in(DialogFragment dialog, int id) {
        // getDialog must be non-null, so pass a fragment found by dialog. A missing id fails the
        // test with the id instead of returning null.
        View view = dialog.getDialog().findViewById(id);
        if (view == null) {
            throw new AssertionError("No view " + id + " in " + dialog.getClass().getSimpleName());
        }
        return view;
    }

    static List<String> texts(Dialog dialog) {
        // Reads texts from the dialog window's whole decor view, so the title, body and buttons
        // are all included.
        return texts(dialog.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        return AppDriver.visibleTexts(view);
    }


    /** Taps the row of a list (a menu of a bottom dialog, search results...) at that position. */
    static void tapRow(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of using an on-screen child, so a
        // position scrolled out of view can still be tapped. performItemClick calls the item
        // listener directly, with no touch events.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown row with that text. */
    static void tapRow(ListView list, String text) {
        // Unlike the positional tap, this uses the visible child, so the row must be on screen.
        // The position and id come from the list's own mapping of that child.
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row of the list whose texts contain that text. */
    static View row(ListView list, String text) {
        // Only visible children are polled, for up to ten seconds, and the first match is
        // returned. contains on the text list needs one element to equal the given text, not
        // merely include it.
        final View[] found = new View[1];
        try {
            AppDriver.waitUntil("a row \"" + text + "\"", 10000, () -> {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains(text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            // Rethrows with the texts the list currently shows, so a failed lookup reports what
            // was there instead.
            throw new AssertionError(e.getMessage() + " among " + texts(list), e);
        }
        return found[0];
    }

    /** What the list shows, row after row (shelves, articles...), scrolled or not: the names its adapter holds. */
    static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        // Walks adapter positions between header and footer views, so rows off screen count too.
        // With a header, ListView's adapter wraps headers and footers into its count. For example,
        // 1 header, 4 items and 1 footer give a count of 6, and i runs from 1 to 4. Items of other
        // types are skipped.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.zalrofen.moninter.model.GenericArticle) {
                names.add(((com.zalrofen.moninter.model.GenericArticle) item).getName());
            } else if (item instanceof com.zalrofen.moninter.model.Category) {
                names.add(((com.zalrofen.moninter.model.Category) item).getName());
            }
        }
        return names;
    }

    /** Drags a row by its handle to where the row "onto" is, as a finger would: down, move, up. */
    static void drag(ListView list, View handle, View onto) {
        touch(list, handle, MotionEvent.ACTION_DOWN);
        // Both the move and the up land at the target's position, with no intermediate motion in
        // between.
        touch(list, onto, MotionEvent.ACTION_MOVE);
        touch(list, onto, MotionEvent.ACTION_UP);
    }

    private static void touch(ListView list, View at, int action) {
        int[] origin = new int[2];
        int[] point = new int[2];
        list.getLocationInWindow(origin);
        at.getLocationInWindow(point);
        // dispatchTouchEvent takes coordinates in the list's own space, so the target's window
        // position is made relative to the list. It is shifted 2 px inward from the view's
        // top-left corner. Example: a list at (0,100) and a target at (0,340) give (2,242). Event
        // times and meta state are 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, point[0] - origin[0] + 2, point[1] - origin[1] + 2, 0);
        list.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and must not be used afterwards.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a list of this client on the stand-in, as the app would have saved it: {product id, quantity}... */
    static State.ShoppingList serverList(String idClient, String name, long[]... products) {
        State state = backend.Backend.state();
        // All writes happen under the state's monitor, the same one ListsTest's readers lock, so a
        // reader never sees a half-built list.
        synchronized (state) {
            State.ShoppingList list = state.newList(idClient);
            list.name = name;
            list.dateModif = System.currentTimeMillis();
            // Products get ordreProduit in argument order: the first pair gets 0, the second 1.
            int order = 0;
            for (long[] product : products) {
                // product[0] must be a key of the world's articles. The entry is read as name,
                // category id and category label.
                Object[] article = backend.Backend.world().articles.get(product[0]);
                Map<String, Object> p = new java.util.LinkedHashMap<>();
                p.put("id", state.newProductId());
                p.put("idProduit", product[0]);
                p.put("libelleProduit", article[0]);
                p.put("idCategorie", article[1]);
                p.put("libelleCategorie", article[2]);
                p.put("ordreCategorie", 0L);
                p.put("ordreProduit", (long) order++);
                p.put("qteProduit", product[1]);
                p.put("typeProduit", 1L);
                p.put("urlPhoto", "");
                p.put("idClient", idClient);
                p.put("dateModif", list.dateModif);
                // Keyed by product id, so passing the same product twice keeps only the last pair,
                // while order still advances.
                list.products.put(product[0], p);
            }
            return list;
        }
    }
}
