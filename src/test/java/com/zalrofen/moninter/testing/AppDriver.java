/*
 * Drives the app on Robolectric the way a user would. launch opens the manifest's launcher screen,
 * launchToFirstScreen and next follow the intents each screen starts, and click, type and view act
 * on what is shown. Every started screen's controller goes into STARTED, which closeAll tears
 * down, so closeAll runs before relaunching in the same test. Waiting means idling the main looper
 * in real time with short sleeps, so the app's worker threads can finish and post back.
 */
package com.zalrofen.moninter.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the app as a user would: starts it from its launcher and follows it from screen to screen. */
public final class AppDriver {

    /**
     * Shared by all tests in the process: start appends to it and closeAll empties it.
     */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    private AppDriver() {
    }

    /** Runs the main looper, letting the app's worker threads go on, until the condition holds. */
    public static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                // Idles before each check, so callbacks posted by worker threads have run when the
                // condition is read.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The deadline is checked after the condition, so even a 1 ms timeout gets one
                // full check.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("Timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the main looper and the worker threads run for a while. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that the manifest declares as the launcher, on a device with its storage mounted. */
    public static Activity launch() throws ClassNotFoundException {
        // The storage state is set to mounted before the launcher screen is created, so the app
        // sees it from its first callback.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        STARTED.add(controller);
        // setup takes the new screen through create, start, resume and visible before it is
        // returned.
        return controller.setup().get();
    }

    /** Closes every screen started so far, so that none stays registered on the app's bus. */
    public static void closeAll() {
        // Reverse order closes the latest screen first, as the back stack would.
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the app
            }
        }
        STARTED.clear();
    }

    /** Waits until the activity starts another one, then brings that one up. */
    public static Activity next(Activity from, long timeoutMs) throws ClassNotFoundException {
        final Intent[] started = new Intent[1];
        waitUntil("a screen after " + from.getClass().getSimpleName(), timeoutMs, () -> {
            // getNextStartedActivity removes the intent it returns, so the intent is kept in the
            // array for use after the wait; the lambda can only write through such a holder.
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        return start(started[0]);
    }

    /** Follows the screens the app opens by itself, from the launcher to the first one that stays. */
    public static Activity launchToFirstScreen(long timeoutMs) throws ClassNotFoundException {
        Activity current = launch();
        // One deadline covers the whole chain, so timeoutMs bounds all the hops together, not each
        // hop.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            final Activity shown = current;
            final Intent[] started = new Intent[1];
            try {
                // Math.max keeps the timeout at least 1 ms once the deadline has passed, so the
                // current screen still gets one check.
                waitUntil("the next screen", Math.max(1, end - System.currentTimeMillis()), () -> {
                    started[0] = shadowOf(shown).getNextStartedActivity();
                    // The wait ends when the screen has started another, or when it is neither
                    // finishing nor a splash or ad screen. Trace: the splash starts the
                    // onboarding, which is brought up; the onboarding starts nothing and is
                    // stable, so the loop returns it.
                    return started[0] != null || (!shown.isFinishing() && stableFor(shown));
                });
            } catch (AssertionError e) {
                // A timeout is not a failure here: the screen reached so far is returned, even a
                // splash that never moved on.
                return current;
            }
            if (started[0] == null) {
                return current;
            }
            current = start(started[0]);
        }
    }

    /**
     * Starts the app and logs in through the onboarding's login screen, as a user would.
     * Returns the screen the app shows after the login.
     */
    public static Activity logIn(String email, String password) throws ClassNotFoundException {
        Activity onboarding = launchToFirstScreen(30000);
        click(onboarding, com.zalrofen.moninter.R.id.connection_home_login);
        // Each hop waits for the screen the tap opens: 5 s for the login screen, then 30 s for the
        // screen after the login.
        Activity login = next(onboarding, 5000);
        type(login, com.zalrofen.moninter.R.id.connection_login_edit_email, email);
        type(login, com.zalrofen.moninter.R.id.connection_login_edit_pwd, password);
        click(login, com.zalrofen.moninter.R.id.connection_login_button);
        return next(login, 30000);
    }

    private static boolean stableFor(Activity activity) {
        // Splash and ad screens never count as stable, so launchToFirstScreen stops on them only
        // when time runs out.
        return !(activity instanceof com.zalrofen.moninter.ui.SplashscreenActivity)
                && !(activity instanceof com.zalrofen.moninter.ui.ad.AdActivity);
    }

    /** The view with this id on the activity's screen (fragments included). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, int id) {
        // Searches the window's view tree, so views of attached fragments are found; dialogs are
        // separate windows and are not.
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("No view " + activity.getResources().getResourceEntryName(id) + " on "
                    + activity.getClass().getSimpleName());
        }
        return (T) view;
    }

    /** Taps the view, then lets the app react. */
    public static void click(View view) {
        // performClick returns false when no click listener is set, and this is reported as a
        // failed tap rather than ignored.
        if (!view.performClick()) {
            throw new AssertionError("Nothing handles a tap on " + view);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(view(activity, id));
    }

    /** Replaces the text of a field as typing would. */
    public static void type(Activity activity, int id, String text) {
        TextView field = view(activity, id);
        // Sets the whole text at once without key events, then idles so that work posted from text
        // watchers has run.
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True once a view of the screen (dialogs excluded) shows this text. */
    public static boolean shows(Activity activity, String text) {
        // Matches the whole trimmed text: a view showing "Total: 5" does not match "Total".
        return visibleTexts(activity).contains(text);
    }

    /** The texts a user sees on the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a user sees in this view (a dialog's window, a row...), in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree. Text fields count too, since EditText
        // is a TextView, and texts that are blank after trimming are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
