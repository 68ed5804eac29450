/*
 * Static helpers shared by the store tests, built on Robolectric's application object, its shadows
 * and the support fragment manager. Dialog helpers (dialog, waitForDialog, texts, click) find
 * showing dialog fragments by type and act on them. storeIds and choose read and tap the search
 * result list. returnResult passes a finished activity's result to its caller. prefs,
 * locationManager, position and allowLocation prepare the device, and recorded reads private
 * fields by reflection.
 */
package com.zalrofen.moninter.ui.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.ui.dialog.SearchStoreResultDialog;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the store tests do on the store screens: their dialogs, the result list, the phone's position. */
public final class StoreScreens {

    private StoreScreens() {
    }

    /**
     * Logs Jean Dupont in (favourite and card store 1001) and lets the home screen's refresh of
     * his account end, as it would while he looks at the screen.
     */
    public static Activity logInAsJean() throws ClassNotFoundException {
        Activity home = AppDriver.logIn("jean.dupont@example.fr", "motdepasse1");
        // Login returns home before the account refresh ends. Waiting for isUserInfoSync to clear
        // keeps later reads of the user's data from racing that refresh.
        AppDriver.waitUntil("the account refresh", 30000, () -> !DataManager.getInstance().isUserInfoSync);
        return home;
    }

    /** The dialog of this type the activity shows last, or null. */
    public static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
        // Only fragments whose dialog exists and is showing count, so dismissed ones still in the
        // manager are skipped. Of several matches, the last one in fragment order wins.
        T found = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    public static <T extends DialogFragment> T waitForDialog(Activity activity, Class<T> type, long timeoutMs) {
        // Polls dialog() until a showing dialog of the type appears, then looks it up again to
        // return it.
        AppDriver.waitUntil(type.getSimpleName(), timeoutMs, () -> dialog(activity, type) != null);
        return dialog(activity, type);
    }

    /** The texts the dialog's window shows. */
    public static List<String> texts(DialogFragment dialog) {
        return AppDriver.visibleTexts(dialog.getDialog().getWindow().getDecorView());
    }

    public static void click(DialogFragment dialog, int id) {
        AppDriver.click(dialog.getDialog().findViewById(id));
    }

    /** The store ids of the result list, in the order shown. */
    public static List<String> storeIds(SearchStoreResultDialog results) {
        ListView list = results.getDialog().findViewById(R.id.dialog_store_search_list);
        List<String> ids = new ArrayList<>();
        // getCount includes the header rows, so the loop starts past them to reach Store items
        // only.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(((Store) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    /** Ticks the store's row of the result list, then taps "choose". */
    public static void choose(SearchStoreResultDialog results, String storeId) {
        ListView list = results.getDialog().findViewById(R.id.dialog_store_search_list);
        // Only rows currently laid out are searched, and a row matches by the Store in its address
        // container's tag. A store that is not laid out ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.store_adress_container);
            if (row != null && row.getTag() instanceof Store && ((Store) row.getTag()).getId().equals(storeId)) {
                AppDriver.click(row);
                // Returns right after tapping choose, so a single store is picked.
                click(results, R.id.dialog_store_search_choose);
                return;
            }
        }
        throw new AssertionError("No row for store " + storeId);
    }

    /** The result the activity finished with, handed to the one that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        // Delivers the finished activity's result code and intent to the caller's shadow; the
        // finished activity's starting intent identifies the request.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    public static SharedPreferences prefs() {
        // The settings file the tests read and write for pdvPref and the other flags.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MFSC_Settings", Context.MODE_PRIVATE);
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    public static Location position(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The user lets the app use the phone's position. */
    public static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A field of a stand-in that records what the app handed it. */
    public static Object recorded(Object standIn, String field) throws ReflectiveOperationException {
        // A Class argument reads a static field. Any other object reads a field declared on its
        // own runtime class, so inherited fields are not found.
        Class<?> type = standIn instanceof Class ? (Class<?>) standIn : standIn.getClass();
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(standIn instanceof Class ? null : standIn);
    }

}
