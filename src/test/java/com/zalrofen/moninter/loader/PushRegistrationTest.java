/*
 * Checks on Robolectric, against Backend, that the app registers for push at start, sends the id
 * only once and registers again for a new app version. It also checks that the user's attributes
 * reach Batch and how a splash opened from a notification behaves. Assertions read the app's
 * preferences and Backend's recorded requests and push ids. The @Before method makes Play services
 * look installed before each test.
 */
package com.zalrofen.moninter.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.SplashscreenActivity;
import com.zalrofen.moninter.ui.connection.ConnectionHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Push registration at start, the Batch user attributes, a launch from a notification. */
public class PushRegistrationTest extends AppTest {

    /**
     * Prefix of the push registration request as Backend records it; the tests append the id and
     * the status.
     */
    private static final String PUSH_CALL = "GET boom-prd.example/boom-ws/rest/mfsc/push/android/";

    /** The device has Google Play services (and the Play Store), signed as on a phone. */
    @Before
    public void installPlayServices() throws Exception {
        // Reads a static certificate array from the Play services library by reflection and builds
        // a Signature from its first entry's getBytes. Both installed packages then carry the
        // signature the library itself holds.
        Field certificates = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void theStartRegistersTheDeviceAndBatchGetsTheUser() throws Exception {
        // The Batch attributes map is static and live, so clearing it drops the values an earlier
        // test left.
        batchUser().clear();

        AppDriver.logIn("jean.dupont@example.fr", "motdepasse1");

        String id = prefs().getString("registrationId", "");
        // Exactly one id reached Backend: the one the app stored.
        assertEquals(List.of(id), Backend.state().pushIds);
        assertTrue(Backend.requests().contains(PUSH_CALL + id + " -> 204"));
        assertTrue(prefs().getBoolean("registrationIdSent", false));
        // 1 is the app version stored with the id; the second test sets it to 0 to force a new
        // registration.
        assertEquals(1, prefs().getInt("appVersion", 0));
        // The attributes arrive after the login returns, so the test waits for the visit count
        // before reading the others.
        AppDriver.waitUntil("the user attributes", 30000, () -> "2".equals(batchUser().get("nb_store_visits")));
        Map<String, Object> user = batchUser();
        assertEquals("Jean", user.get("user_name"));
        assertEquals("male", user.get("user_gender"));
        assertEquals("1001", user.get("my_active_store"));
        assertEquals("true", user.get("has_intermarche_card"));
        assertEquals("100001", batchField("identifier"));
    }

    @Test
    public void anUnsentIdIsSentAtTheNextStartAndANewVersionRegistersAgain() throws Exception {
        // With Backend stopped, the id is still obtained and stored, but its upload fails, so
        // registrationIdSent stays false.
        Backend.stop();
        AppDriver.launchToFirstScreen(30000);
        String id = prefs().getString("registrationId", "");
        assertFalse(prefs().getBoolean("registrationIdSent", true));

        Backend.start();
        restart();
        assertEquals(List.of(id), Backend.state().pushIds);
        assertTrue(prefs().getBoolean("registrationIdSent", false));
        restart();
        // Across both restarts only one push request was recorded, so an id already sent is not
        // sent again.
        assertEquals(1, Backend.requests().stream().filter(r -> r.startsWith(PUSH_CALL)).count());

        // A stored version other than the app's makes the next start register a new id. Backend
        // then holds both ids, in order.
        prefs().edit().putInt("appVersion", 0).commit();
        restart();
        String newId = prefs().getString("registrationId", "");
        assertNotEquals(id, newId);
        assertEquals(List.of(id, newId), Backend.state().pushIds);
    }

    @Test
    public void aNotificationOpenedWhileTheAppRunsOnlyClosesTheSplash() throws Exception {
        AppDriver.launchToFirstScreen(30000);
        // The same intent is used for both launches below, so only whether the app is running
        // differs.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class)
                .putExtra(Boolean.class.getName(), true);

        Activity splash = AppDriver.start(fromNotification);
        AppDriver.settle(2000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Still one version request, from the first launch, so the second splash made none.
        assertEquals(1, Backend.requests().stream().filter(r -> r.contains("/mfsc/version/")).count());

        AppDriver.closeAll();
        // With the screens and the DataManager gone, the same intent goes through the full start
        // to the onboarding screen.
        if (DataManager.getInstance() != null) {
            DataManager.getInstance().onDestroy();
        }
        Activity started = AppDriver.start(fromNotification);
        assertEquals(ConnectionHomeActivity.class, AppDriver.next(started, 30000).getClass());
    }

    /**
     * Closes every screen and ends the DataManager before launching again, so each call runs the
     * app's start anew.
     */
    private static void restart() throws Exception {
        AppDriver.closeAll();
        if (DataManager.getInstance() != null) {
            DataManager.getInstance().onDestroy();
        }
        AppDriver.launchToFirstScreen(30000);
    }

    /**
     * The private preferences file the app keeps its push and sync settings in.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MFSC_Settings", Context.MODE_PRIVATE);
    }

    /** What the Batch stand-in holds for the user: its attributes (a live map) or another field. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> batchUser() throws Exception {
        return (Map<String, Object>) batchField("attributes");
    }

    /**
     * Reads a static field of Batch$User by reflection; get(null) works because the field is
     * static.
     */
    private static Object batchField(String name) throws Exception {
        Field field = Class.forName("com.batch.android.Batch$User").getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
