/*
 * Adds dialog and screen-return steps for the account tests on top of AppDriver. Dialogs are
 * separate windows, so the helpers walk ShadowDialog's shown dialogs, keep those still showing and
 * search their decor views from the latest back. Failures add the dialog texts to the message.
 * Every step that changes the UI idles the main looper afterwards, so the app has reacted before
 * the next check.
 */
package com.zalrofen.moninter.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrofen.moninter.ui.components.ClickableEditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the account tests need on top of AppDriver: the dialogs the user sees, and the fields with an info icon. */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** Types into a field, the edit text inside a ClickableEditText included. */
    public static void fill(Activity activity, int id, String text) {
        View view = AppDriver.view(activity, id);
        // For a ClickableEditText the text goes into the edit text it holds; any other view must
        // be a TextView or the cast fails.
        TextView field = view instanceof ClickableEditText ? ((ClickableEditText) view).getEditText() : (TextView) view;
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialogs on screen, latest last. */
    public static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps only dialogs still showing, each once, in the order they were shown, so the
            // latest is last.
            if (dialog.isShowing() && !shown.contains(dialog)) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The texts of every dialog on screen. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            texts.addAll(AppDriver.visibleTexts(dialog.getWindow().getDecorView()));
        }
        return texts;
    }

    /** Waits until a dialog on screen shows a text that contains this one. */
    public static void waitForDialog(String part, long timeoutMs) {
        try {
            AppDriver.waitUntil("a dialog with \"" + part + "\"", timeoutMs, () -> dialogText(part) != null);
        } catch (AssertionError e) {
            // Rethrown with every dialog's texts, so a timeout shows what was on screen instead.
            throw new AssertionError(e.getMessage() + "; dialogs show " + dialogTexts());
        }
    }

    /** The first dialog text that contains this part, or null. */
    public static String dialogText(String part) {
        for (String text : dialogTexts()) {
            if (text.contains(part)) {
                return text;
            }
        }
        return null;
    }

    /** The view with this id in the latest dialog on screen that has one. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inDialog(int id) {
        List<Dialog> shown = dialogs();
        // Searches from the latest dialog back, so an id present in stacked dialogs resolves to
        // the top one.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).getWindow().getDecorView().findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        throw new AssertionError("No dialog on screen has the view "
                + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + "; dialogs show "
                + dialogTexts());
    }

    /** Taps the text shown exactly so in the latest dialog that has it (the row or button holding it). */
    public static void tapInDialog(String text) {
        List<Dialog> shown = dialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = find(shown.get(i).getWindow().getDecorView(), text);
            // A matched label usually sits inside a clickable row or button, so the loop climbs
            // parents until one is clickable. At the window root the climb stops and the tap goes
            // to the root, where AppDriver.click fails if nothing handles it.
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // Stops at the first dialog, counting from the latest, whose tree holds the text;
            // older dialogs are not tried after a match.
            if (view != null) {
                AppDriver.click(view);
                return;
            }
        }
        throw new AssertionError("No dialog shows \"" + text + "\"; dialogs show " + dialogTexts());
    }

    /** Waits for a dialog showing this message, then closes it with its cross or its single button. */
    public static void closeDialog(String message, long timeoutMs) {
        waitForDialog(message, timeoutMs);
        List<Dialog> shown = dialogs();
        View root = shown.get(shown.size() - 1).getWindow().getDecorView();
        View close = root.findViewById(com.zalrofen.moninter.R.id.connection_alert_dialog_cross);
        // Uses the cross when it exists and is visible, and otherwise the continue button of the
        // latest dialog.
        if (close == null || close.getVisibility() != View.VISIBLE) {
            close = root.findViewById(com.zalrofen.moninter.R.id.alert_dialog_continue);
        }
        AppDriver.click(close);
        // click has already idled the looper, so if the message is still found, the tap did not
        // dismiss its dialog.
        if (dialogText(message) != null) {
            throw new AssertionError("The dialog \"" + message + "\" stays on screen");
        }
    }

    /** The screen below gets the result of the one that closed, as the system hands it back. */
    public static void returnTo(Activity below, Activity closed) {
        // Hands the closed screen's result to the screen below. The closed screen's starting
        // intent identifies the request, followed by its result code and data, and receiveResult
        // calls onActivityResult on the screen below.
        shadowOf(below).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                shadowOf(closed).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the screen for another one and comes back to it. */
    public static void comeBack(Activity activity) {
        Instrumentation instrumentation = new Instrumentation();
        // Runs onPause then onResume, with no onStop or onRestart in between, then lets posted
        // work run.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the link (clickable part) of a text. */
    public static void tapLink(TextView text) {
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ClickableSpan.class);
        if (links.length == 0) {
            throw new AssertionError("No link in \"" + text.getText() + "\"");
        }
        // The text must be Spanned, and only its first clickable span is tapped.
        links[0].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MFSC_Settings", Context.MODE_PRIVATE);
    }

    /**
     * Depth-first in layout order, returning the first view whose trimmed text equals the whole
     * given text; an invisible or gone view hides its whole subtree.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null
                && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
