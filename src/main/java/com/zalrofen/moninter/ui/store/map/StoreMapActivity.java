/*
 * Shows one store on a map, fetches a route from the device's network location to that store,
 * draws it and shows its distance and duration in a bottom bar. onCreate picks the store from
 * DataManager using a favorite flag from the intent, then either requests location permission or
 * asks the map fragment for its map; onMapReady places the store marker and, if permission is
 * granted, subscribes to location updates. Each location update launches the itinerary loader
 * until a route is drawn. onLoadFinished posts the result to the handler, which animates the
 * camera, draws the polyline and fills the bottom bar. googleMap, itineraryDrawn and
 * itineraryMapLoader are the state these callbacks share, and onDestroy cancels the loader and
 * removes the location listener.
 */
package com.zalrofen.moninter.ui.store.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.loader.ItineraryMapLoader;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.itinerary.Bounds;
import com.zalrofen.moninter.model.itinerary.Itinerary;
import com.zalrofen.moninter.model.itinerary.Leg;
import com.zalrofen.moninter.model.itinerary.Route;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.AsyncTaskLoaderHelper;
import com.zalrofen.moninter.utils.GeoLocUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

/**
 * Store map page
 */
public class StoreMapActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Itinerary>,
        LocationListener, OnMapReadyCallback {

    // toolbar
    private ActionBarHelper actionBarHelper;

    // map
    private static final String DEST_LAT = "destLat";
    /**
     * Bundle keys written by launchItineraryMapLoader and read back by onCreateLoader, so both
     * sides must use these same constants.
     */
    private static final String DEST_LON = "destLon";
    private static final String ORIGIN_LAT = "originLat";
    private static final String ORIGIN_LON = "originLon";
    /**
     * Created in onCreate, so the Runnable posted from onLoadFinished runs on the main thread
     * where views and the map are updated.
     */
    private Handler handler;
    /**
     * Stays null until onMapReady, and checkReady tests it before any camera or polyline call.
     */
    private GoogleMap googleMap;
    private Store store;
    private SupportMapFragment storeMapFragment;
    private LocationManager locationManager;
    /**
     * Read from the intent extra keyed by Boolean's class name; it selects which store id is
     * looked up in DataManager.
     */
    private boolean isFavorite;
    private LatLng storePosition;
    /**
     * Set to true only once a polyline is actually added; until then every location update starts
     * the loader again.
     */
    private boolean itineraryDrawn;
    /**
     * Keeps the running loader so it can be cancelled before a relaunch or in onDestroy; null when
     * none is running.
     */
    private ItineraryMapLoader itineraryMapLoader;
    private TypefaceTextView title;
    private TypefaceTextView adress;
    private TypefaceTextView infos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_map);

        // The singleton is created here when absent because the store and user lookups below read
        // from it.
        if (DataManager.getInstance() == null) {
            DataManager.initInstance(this);
        }

        // toolbar
        actionBarHelper = new ActionBarHelper(this);
        actionBarHelper.setActionBarLayout(LayoutInflater.from(this).inflate(R.layout.actionbar_background, null));
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

        handler = new Handler();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isFavorite = getIntent().getExtras().getBoolean(Boolean.class.getName());
        // When favorite, the store id comes from getPdvPref, otherwise from the current user's
        // getPdvFid; store must be set before init because setBottomBarValues reads it.
        store = DataManager.getInstance().getStore(isFavorite ? DataManager.getInstance().getPdvPref() : DataManager.getInstance().getCurrentUser().getPdvFid());

        // request location permission before displaying the map
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the value onRequestPermissionsResult checks; only the request code
            // is tested there before the map fragment is asked for its map.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {

            // get map management fragment and init it
            storeMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(com.zalrofen.moninter.R.id.map);
            // onMapReady is called back on this activity once the map is available.
            storeMapFragment.getMapAsync(this);
        }

        init();

        AnalyticsHelper.sendScreen(this, "Ecran - Mon Magasin - Itin\u00e9raire");
    }

    /**
     * Initialize properties
     */
    private void init() {
        title = (TypefaceTextView) findViewById(com.zalrofen.moninter.R.id.map_bottom_bar_title);
        adress = (TypefaceTextView) findViewById(com.zalrofen.moninter.R.id.map_bottom_bar_adress);
        infos = (TypefaceTextView) findViewById(com.zalrofen.moninter.R.id.map_bottom_bar_infos);
        // A null itinerary selects the loading text, so the bar shows the store name and address
        // with a loading line.
        setBottomBarValues(null);
    }

    /**
     * Set bottom bar values depending on if we have an itinerary or not
     */
    private void setBottomBarValues(Itinerary itinerary) {
        title.setText(store.getEnseigneType());
        adress.setText(store.getStreet() + ", " + store.getPostal());
        String text;
        // Only status "OK" with at least one route counts, and only the first route's first leg is
        // read; for example a leg with distance "12 km" and duration "15 min" gives "12 km (15
        // min)".
        if (itinerary != null && itinerary.getStatus().equals("OK") && !itinerary.getRoutes().isEmpty()) {
            Route route = itinerary.getRoutes().get(0);
            String time = route.getLegs().get(0).getDuration().getText();
            String distance = route.getLegs().get(0).getDistance().getText();
            text = distance + " (" + time + ")";
        } else {
            // In the shown code this branch is reached only from init, because onLoadFinished
            // calls this method only after the same test has passed.
            text = getString(R.string.store_itinerary_loading);
        }
        infos.setText(text);
    }

    /**
     * @return true if map engine is ready
     */
    private boolean checkReady() {
        return googleMap != null;
    }

    /**
     * Launch the itinerary loader from the given origin to the store
     */
    private void launchItineraryMapLoader(double originLatitude, double originLongitude) {

        // Cancels any pending request first, so a newer origin replaces the earlier one.
        stopItineraryMapLoader();
        Bundle args = new Bundle();
        args.putDouble(ORIGIN_LAT, originLatitude);
        args.putDouble(ORIGIN_LON, originLongitude);
        args.putDouble(DEST_LAT, store.getLat());
        args.putDouble(DEST_LON, store.getLon());
        // The cast depends on onCreateLoader returning an ItineraryMapLoader;
        // LoaderManager.initLoader reuses an existing loader with the same id instead of calling
        // onCreateLoader again.
        itineraryMapLoader = (ItineraryMapLoader) getSupportLoaderManager().initLoader(AsyncTaskLoaderHelper.getId(), args, this);
    }

    /**
     * Stop the itinerary loader if it's already started
     */
    private void stopItineraryMapLoader() {
        if (itineraryMapLoader != null) {
            // Nulling the field turns a second call from onDestroy into a no-op.
            itineraryMapLoader.cancelLoad();
            itineraryMapLoader = null;
        }
    }

    /**
     * Called when the user click on the toolbar
     * Back button is handled here just in case there are some extras buttons
     * @return false for item id 0, otherwise the parent's result
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Item id 0 is reported as unhandled without calling the parent.
            case 0:
                return false;
            case android.R.id.home:
                // finish() also plays the slide-right transition defined in the override below.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; the toolbar content comes from ActionBarHelper.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The fragment is saved only if it was looked up; while the permission request is pending
        // it is still null.
        if (storeMapFragment != null) {
            getSupportFragmentManager().putFragment(outState, SupportMapFragment.class.getName(), storeMapFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Fired when activity is killed
     */
    @Override
    protected void onDestroy() {
        stopItineraryMapLoader();
        // This activity is the listener registered in onMapReady, so removing it here ends those
        // updates.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Adds a specific transition when the activity finishes
     */
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit animation applies to this activity's closing.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Create the itinerary loader
     * Called before Async Task launch
     */
    @Override
    public Loader<Itinerary> onCreateLoader(int id, Bundle args) {
        // The coordinates come from the Bundle built in launchItineraryMapLoader; Bundle.getDouble
        // returns 0.0 for a missing key.
        ItineraryMapLoader loader = new ItineraryMapLoader(this);
        loader.setOriginLatitude(args.getDouble(ORIGIN_LAT));
        loader.setOriginLongitude(args.getDouble(ORIGIN_LON));
        loader.setDestinationLatitude(args.getDouble(DEST_LAT));
        loader.setDestinationLongitude(args.getDouble(DEST_LON));
        return loader;
    }

    /**
     * Fired when the itinerary loader has finished
     * @param itinerary contains a list of routes, only the first one is used
     */
    @Override
    public void onLoadFinished(Loader<Itinerary> loader, final Itinerary itinerary) {
        // Results that arrive while the activity is finishing are dropped; posting defers the UI
        // work to the main-thread handler.
        if (!isFinishing() && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (itinerary != null && itinerary.getStatus().equals("OK") && !itinerary.getRoutes().isEmpty()) {

                        Route route = itinerary.getRoutes().get(0);
                        Bounds bounds = route.getBounds();
                        // Camera and polyline need the map, but the bottom bar below is updated
                        // even if the map is not ready yet.
                        if (checkReady()) {

                            // locate the perimeter which contains the itinerary and draw a path
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(bounds.getSouthwest(), bounds.getNortheast()), 50));
                            // GeoLocUtils.decodePoly turns the route's encoded overview string
                            // into the list of points drawn below.
                            String encodedPoints = route.getOverviewPolyline().getPoints();
                            if (!TextUtils.isEmpty(encodedPoints)) {

                                // draw itinerary line on the map
                                googleMap.addPolyline(new PolylineOptions().addAll(GeoLocUtils.decodePoly(encodedPoints)).width(10).color(Color.BLUE));
                                // From here on, onLocationChanged stops relaunching the loader.
                                itineraryDrawn = true;
                            }
                        }

                        // update bottom bar to display time and kilometers
                        setBottomBarValues(itinerary);
                    } else {
                        // A null result, a status other than "OK" or an empty route list shows the
                        // error text, and itineraryDrawn stays false, so the next location update
                        // tries again.
                        infos.setText(getString(R.string.store_itinerary_error));
                    }
                }
            });
        }
    }

    /**
     * Unused method called if the task is resetted
     */
    @Override
    public void onLoaderReset(Loader<Itinerary> loader) {}

    /**
     * Called when the user's position has changed
     */
    @Override
    public void onLocationChanged(Location location) {
        // Location updates are requested with 0 ms and 0 m thresholds, so each delivered fix
        // relaunches the loader until a route has been drawn.
        if (!itineraryDrawn) {
            launchItineraryMapLoader(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Unused method
     */
    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Unused method
     */
    @Override
    public void onProviderEnabled(String s) {

    }

    /**
     * Unused method
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Called when the map is ready to be used
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Checked again here because the map is also requested after the permission answer,
        // whether or not it was granted.
        boolean locationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (locationGranted) {
            googleMap.setMyLocationEnabled(true);

            // enable current position utilisation
            googleMap.setMyLocationEnabled(true);
        }
        // The same coordinates are sent to the loader as the destination.
        storePosition = new LatLng(store.getLat(), store.getLon());

        // display the store
        googleMap.addMarker(new MarkerOptions().position(storePosition).snippet(store.getEnseigneType()));
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(10);
        CameraUpdate center = CameraUpdateFactory.newLatLng(storePosition);
        // The camera is centered instantly first, and the zoom to level 10 is then animated around
        // the store.
        googleMap.moveCamera(center);
        googleMap.animateCamera(zoom);

        // get current location
        if (locationGranted) {
            // Registered only when permission is granted, since requestLocationUpdates throws a
            // SecurityException without it; updates come from the network provider.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    /**
     * Called when the user answers the location permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // init the map fragment once the permission request is answered
        if (requestCode == 1) {
            // Looked up here because onCreate skipped this step while permission was missing.
            storeMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(com.zalrofen.moninter.R.id.map);
            storeMapFragment.getMapAsync(this);
        }
    }
}
