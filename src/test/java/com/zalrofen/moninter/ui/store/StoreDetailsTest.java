/*
 * Exercises the store details screen for a logged-in account and for a user without one, using the
 * StoreScreens helpers. Each test reaches the screen from the home tile and then checks four
 * things: shown texts, the intent started for dialing, the map activity's markers and itinerary,
 * and what the feedback SDK received. Backend.requests() lists the calls the backend answered and
 * proves that icons and directions were fetched. Fields of the map and SDK objects are read by
 * reflection through recorded.
 */
package com.zalrofen.moninter.ui.store;

import static com.zalrofen.moninter.ui.store.StoreScreens.allowLocation;
import static com.zalrofen.moninter.ui.store.StoreScreens.dialog;
import static com.zalrofen.moninter.ui.store.StoreScreens.locationManager;
import static com.zalrofen.moninter.ui.store.StoreScreens.logInAsJean;
import static com.zalrofen.moninter.ui.store.StoreScreens.position;
import static com.zalrofen.moninter.ui.store.StoreScreens.prefs;
import static com.zalrofen.moninter.ui.store.StoreScreens.recorded;
import static com.zalrofen.moninter.ui.store.StoreScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.CritizrSDK.CritizrSDK;
import com.google.android.gms.maps.model.LatLng;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.testing.AppDriver;
import com.zalrofen.moninter.testing.AppTest;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.store.map.StoreMapActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/** My store's details, calling it, the way there, and feedback on it. */
public class StoreDetailsTest extends AppTest {

    /** Address, phone, hours, services and the drive store; the call and the itinerary. */
    @Test
    public void viewMyStoreCallItAndSeeTheWayThere() throws Exception {
        // Gives the account a drive store before login, so the details show "Mon drive" and its
        // address.
        Backend.state().accounts.get("100001").fields.put("pdvDrive", "1002");
        Activity details = myStore();
        View favourite = details.findViewById(R.id.store_details_favorite);

        assertTrue(AppDriver.visibleTexts(details).containsAll(List.of("Mon magasin préféré", "12 avenue Jean Janvier",
                "35000", "Rennes", "02 99 00 10 01", "Mon drive", "Route de Nantes")));
        // Opening hours stay hidden until the schedule button is tapped.
        AppDriver.click(favourite.findViewById(R.id.store_schedule_button));
        assertEquals("08:30 - 20:00", text(favourite, R.id.store_schedule_monday_hours));
        assertEquals("Fermé", text(favourite, R.id.store_schedule_sunday_hours));
        GridView services = favourite.findViewById(R.id.store_details_service_grid);
        // Service icons load over the network. The grid must hold four items, the fourth with a
        // drawable, before any is tapped, and the request log proves one image was fetched.
        AppDriver.waitUntil("the service icons", 30000, () -> services.getChildCount() == 4
                && ((ImageView) services.getChildAt(3)).getDrawable() != null);
        assertTrue(Backend.requests().contains("GET gateway.example/sigma-digital-px/image/pdv/svcLarge/11 -> 200"));
        // Tapping a service icon shows its name in a toast.
        services.performItemClick(services.getChildAt(0), 0, 0);
        assertEquals("Drive", ShadowToast.getTextOfLatestToast());

        // The phone row starts ACTION_DIAL with a tel: URI of the number exactly as shown, spaces
        // included.
        AppDriver.click(favourite.findViewById(R.id.store_phone_container));
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02 99 00 10 01", dial.getData().toString());

        // Location is allowed first, since the itinerary below starts from the phone's position.
        allowLocation();
        AppDriver.click(favourite.findViewById(R.id.store_adress_container));
        Activity map = AppDriver.next(details, 10000);
        assertEquals(StoreMapActivity.class, map.getClass());
        // The map fragment's map object and its markers are read through recorded; the first
        // marker must be at the store's latitude, to within 0.0001.
        Object googleMap = recorded(((StoreMapActivity) map).getSupportFragmentManager().findFragmentById(R.id.map), "map");
        AppDriver.waitUntil("the store on the map", 10000, () -> !((List<?>) recorded(googleMap, "markers")).isEmpty());
        LatLng store = (LatLng) recorded(((List<?>) recorded(googleMap, "markers")).get(0), "position");
        assertEquals(48.1062, store.latitude, 0.0001);

        // A network-provider fix sets the origin of the directions request. The itinerary counts
        // as ready once a polyline is drawn, and its distance and time appear on the map screen.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager()).simulateLocation(position(LocationManager.NETWORK_PROVIDER, 48.11, -1.68));
        AppDriver.waitUntil("the itinerary", 30000, () -> !((List<?>) recorded(googleMap, "polylines")).isEmpty());
        assertTrue(Backend.requests().toString().contains("maps/api/directions/json?sensor=true&language=fr&origin=48.11,-1.68"));
        assertTrue(AppDriver.visibleTexts(map).contains("508 m (1 min)"));
    }

    /** The feedback form opens for my store, with who I am. */
    @Test
    public void giveFeedbackOnMyStore() throws Exception {
        Activity details = myStore();

        AppDriver.click(critizrButton(details));

        // The SDK instance for this key holds what the button passed: a place id built on the
        // store id, and the params.
        CritizrSDK critizr = CritizrSDK.getInstance("YOUR_CRITIZR_API_KEY");
        assertEquals("PDV1001", recorded(critizr, "lastPlaceId"));
        JSONObject params = (JSONObject) recorded(critizr, "lastParams");
        assertEquals("send_feedback", params.getString("mode"));
        // The user param is Base64 text that decodes to the account's names and e-mail joined by
        // "|", with the last two fields empty.
        assertEquals("Jean|Dupont|jean.dupont@example.fr||",
                new String(Base64.decode(params.getString("user"), Base64.DEFAULT)));
    }

    /** Without an account: no drive store, anonymous feedback; without a connection: no map. */
    @Test
    public void withoutAnAccountOrAConnection() throws Exception {
        // A favourite store is put in prefs and the connection screen is skipped, so the app opens
        // home with no account.
        prefs().edit().putBoolean("showConnectionScreen", false).putString("pdvPref", "2001")
                .putBoolean("pdvPrefDefined", true).commit();
        Activity home = AppDriver.launchToFirstScreen(30000);
        AppDriver.click(home, R.id.home_item_pdv);
        Activity details = AppDriver.next(home, 10000);
        assertTrue(AppDriver.shows(details, "45 boulevard des Poilus"));
        // Without an account the drive block is GONE.
        assertEquals(View.GONE, details.findViewById(R.id.store_details_drive).getVisibility());

        AppDriver.click(critizrButton(details));
        CritizrSDK critizr = CritizrSDK.getInstance("YOUR_CRITIZR_API_KEY");
        assertEquals("PDV2001", recorded(critizr, "lastPlaceId"));
        // Feedback without an account passes the place id but no params.
        assertNull(recorded(critizr, "lastParams"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. The address tap then shows an
        // alert, and no map activity is started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.click(details.findViewById(R.id.store_details_favorite).findViewById(R.id.store_adress_container));
        assertTrue(texts(dialog(details, AlertDialogWhite.class))
                .contains("Aucune connexion internet : l'itinéraire ne peut pas être calculé."));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /**
     * Logs in, follows the store tile and checks that the next activity is the details screen.
     */
    private static Activity myStore() throws Exception {
        Activity home = logInAsJean();
        AppDriver.click(home, R.id.home_item_pdv);
        Activity details = AppDriver.next(home, 10000);
        assertEquals(StoreDetailsActivity.class, details.getClass());
        return details;
    }

    private static View critizrButton(Activity details) {
        // The feedback button is the first child of the critizr layout; its label is checked
        // before it is returned.
        ViewGroup layout = details.findViewById(R.id.store_details_favorite).findViewById(R.id.critizr_layout);
        assertEquals("Donnez votre avis", ((TextView) layout.getChildAt(0)).getText().toString());
        return layout.getChildAt(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
