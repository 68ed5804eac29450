/*
 * Lets the user pick a store through a hosted search fragment, searching points of sale by typed
 * text, by coordinates or by a GPS fix through DataManager, and showing the outcome in dialogs
 * when a FindPdvEvent arrives. For GPS, a last known location is searched at once; otherwise
 * location updates start along with a cancelable wait dialog and a timer that gives up after 5000
 * ms. The wait dialog opened by a search is dismissed by onFindPdvEvent, by the timer or by
 * onDestroy, while the location manager, listener and timer are torn down together. A chosen store
 * either goes back to the caller with result code 101 or is handed to ConnectionStoreHomeActivity.
 */
package com.zalrofen.moninter.ui.connection.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.FindPdvEvent;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreChoiceDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreResultDialog;
import com.zalrofen.moninter.utils.LocationUtils;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectionStoreSearchActivity extends BaseActivity {

    public static final int MAX_STORE_SIZE = 12;

    private ProgressDialog progressDialog;

    /**
     * Set by both store-selection methods just before they finish, so finish() can pick its exit
     * animation.
     */
    private boolean justSelectedStore;
    // IndentLauncher
    private boolean fromStoreHomeActivity;
    // Timer to avoid infinite waiting time for GPS
    private static final int GPS_TIMER_DELAY = 5000;
    /**
     * Non-null only while a GPS wait is pending; launchGpsTimer and cancelGpsTimer keep at most
     * one timer alive.
     */
    private Timer gpsTimer;
    //LocationClass
    private LocationListener locationListener;
    //LocationManager
    private LocationManager locationManager;
    // Fragments
    private ConnectionStoreSearchFragment connectionStoreSearchFragment;

    // PdvType
    public String pdvType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_store_search);
        actionBarHelper.setActionBarVisibility(false);
        setActionBarValues();
        // The extras are read before the fragment is set up so that selectStore can send pdvType
        // back later.
        fromStoreHomeActivity = getIntent().getBooleanExtra(ConnectionStoreHomeActivity.class.getName(), false);
        pdvType =  getIntent().getStringExtra("pdvType");

        // After a configuration change the fragment manager has already re-added the fragment, so
        // only the field is restored; creating a new one here would stack a second copy.
        if (savedInstanceState != null) {
            connectionStoreSearchFragment = (ConnectionStoreSearchFragment) getSupportFragmentManager().getFragment(savedInstanceState, ConnectionStoreSearchFragment.class.getName());
        } else {
            displayFragmentContent();
        }


    }

    @Override
    protected void onDestroy() {
        // Releases everything a pending search or GPS wait may still hold, so no dialog, timer or
        // listener outlives the activity.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        cancelGpsTimer();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the fragment reference under its class name, the key onCreate uses to get it
        // back.
        getSupportFragmentManager().putFragment(outState, ConnectionStoreSearchFragment.class.getName(), connectionStoreSearchFragment);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition applied depends on whether the screen was opened from the store home
        // screen (push right) or from elsewhere (push top and bottom).
        if (justSelectedStore) {
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }
        if (fromStoreHomeActivity) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        } else {
            overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);

        }
    }

    public void launchHomeActivity() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns the chosen store to the caller as a Parcelable keyed by the Store class name,
     * together with the pdvType received at launch, under result code 101.
     */
    public void selectStore(Store store) {

        justSelectedStore = true;
        Bundle b = new Bundle();
        b.putParcelable(Store.class.getName(), store);
        b.putString("pdvType",pdvType);

        Intent data = new Intent();
        data.putExtras(b);

        setResult(101, data);


        finish();
    }

    /**
     * Passes the chosen store to ConnectionStoreHomeActivity instead of returning it, and this
     * activity finishes right after the launch.
     */
    public void selectStoreCU(Store store) {

        justSelectedStore = true;
        Bundle b = new Bundle();
        b.putParcelable(Store.class.getName(), store);

        Intent data = new Intent(this,ConnectionStoreHomeActivity.class);
        data.putExtras(b);

        startActivityForResult(data,1);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A RESULT_OK from any child, whether the store home screen or the location settings
        // screen, is passed up to this activity's caller through launchHomeActivity; other result
        // codes are ignored.
        if (resultCode == RESULT_OK) {
            launchHomeActivity();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void displayFragmentContent() {
        // The null check lets onRequestPermissionsResult call this freely without adding a second
        // fragment.
        if (connectionStoreSearchFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            connectionStoreSearchFragment = ConnectionStoreSearchFragment.newInstance(0);
            ft.add(R.id.fragment_store_search_container, connectionStoreSearchFragment);
            ft.commit();
        }
    }

    /**
     * Fills the shared action bar layout with this screen's two texts and sets the three point
     * images to the light, normal and dark drawables.
     */
    private void setActionBarValues() {
        // Textes
        TextView upperText = (TextView) findViewById(R.id.actionbar_upper_text);
        upperText.setText(getString(R.string.action_bar_connection_indicate));
        TextView bottomText = (TextView) findViewById(R.id.actionbar_bottom_text);
        bottomText.setText(getString(R.string.action_bar_connection_my_store));
        // Points
        ((ImageView) findViewById(R.id.actionbar_point_up)).setImageResource(R.drawable.ic_login_point_light);
        ((ImageView) findViewById(R.id.actionbar_point_middle)).setImageResource(R.drawable.ic_login_point_normal);
        ((ImageView) findViewById(R.id.actionbar_point_bottom)).setImageResource(R.drawable.ic_login_point_dark);
    }

    /**
     * Text search: the coordinates argument is passed as null. The wait dialog is not cancelable,
     * so it stays up until onFindPdvEvent or onDestroy dismisses it.
     */
    public void launchFindPdvRequest(String localization) {
        DataManager.getInstance().searchPdv(localization, null);
        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
    }

    /**
     * Coordinate search: the text argument is null and the array is expected as {latitude,
     * longitude}, as built by the GPS path.
     */
    public void launchFindPdvRequest(double[] localization) {
        DataManager.getInstance().searchPdv(null, localization);
        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
    }


    public void launchFindPdvUsingGpsRequest() {
        // A request still waiting for a fix, its wait dialog cancelled, stops listening first.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        // Handles only the first usable fix. It searches with {latitude, longitude}, stops updates
        // and cancels the timeout, so a later fix or the timer cannot start a second search.
        this.locationListener = new LocationListener() {

            public void onStatusChanged(String provider, int status, Bundle extras) { }

            public void onProviderEnabled(String provider) { }

            public void onProviderDisabled(String provider) { }

            public void onLocationChanged(Location location) {
                if (location == null) {
                    // A null fix only shows a toast. Updates and the timer keep running, so the
                    // timeout can still end the wait.
                    Toast.makeText(ConnectionStoreSearchActivity.this, "géolocalisation impossible", Toast.LENGTH_SHORT).show();
                } else {
                    DataManager.getInstance().searchPdv(null, new double[]{location.getLatitude(), location.getLongitude()});
                    if (locationManager != null) {
                        locationManager.removeUpdates(this);
                    }
                    cancelGpsTimer();
                }
            }
        };
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        String bestAvailableProvider = LocationUtils.getBestProvider(this);

        // A null provider or only the passive one means no fix can be requested, so the user is
        // sent toward the system location settings instead.
        if (bestAvailableProvider == null || bestAvailableProvider.equals(LocationManager.PASSIVE_PROVIDER)) { // Exception (pas de provider)
            showGpsSettingsDialog();
        } else {
            Location lastLocation = LocationUtils.getBestLastKnownLocation(this);
            if (lastLocation == null) { // Requête en cours
                // No cached fix exists, so the search waits on the listener. This wait dialog is
                // cancelable, unlike the text and coordinate ones, and the timer limits how long
                // the wait lasts.
                LocationUtils.enableLocationUpdates(this, locationListener);

                progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
                progressDialog.setCancelable(true);
                launchGpsTimer();
            } else { // On a deja un last location
                // A cached fix starts the search at once, without a wait dialog or timer, and the
                // new listener is never registered.
                DataManager.getInstance().searchPdv(null, new double[]{lastLocation.getLatitude(), lastLocation.getLongitude()});
            }
        }
    }

    private void launchGpsTimer() {
        // Cancelling first ensures a repeated GPS request replaces the pending timeout instead of
        // adding a second one.
        cancelGpsTimer();
        gpsTimer = new Timer();
        // The java.util.Timer task runs on the timer's own thread, which is why the UI work is
        // posted through handler.
        gpsTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs GPS_TIMER_DELAY (5000 ms) after the request if no fix has cancelled it:
                // updates stop, the wait dialog closes and the GPS error is shown, on the UI
                // thread. Nothing is shown once the activity is finishing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (locationManager != null) {
                                locationManager.removeUpdates(locationListener);
                                locationManager = null;
                            }
                            if (locationListener != null) {
                                locationListener = null;
                            }
                            cancelGpsTimer();
                            ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_store_gps_error));
                            showDialog(dialog);
                        }
                    }
                });
            }
        }, GPS_TIMER_DELAY);
    }

    /**
     * Does nothing when no timer is pending, so every exit path can call it; purge drops the
     * cancelled task and the null marks that no wait is active.
     */
    public void cancelGpsTimer() {
        if (gpsTimer != null) {
            gpsTimer.cancel();
            gpsTimer.purge();
            gpsTimer = null;
        }
    }

    private void showGpsSettingsDialog() {
        final AlertDialogWhite dialog = new AlertDialogWhite();
        dialog.setMainTextGravity(2);
        dialog.setMessage(getString(R.string.store_search_no_localisation));
        dialog.setPositiveButtonText(getString(R.string.params));
        dialog.setHideButtonIcons(true);
        dialog.setContinueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Request code 0. Coming back from settings reaches onActivityResult, which reacts
                // only to RESULT_OK; the user must start the GPS search again.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            }
        });
        showDialog(dialog);
    }

    /**
     * Otto subscriber for search outcomes. The work is posted through handler so the dialogs and
     * toasts are created from the handler's thread, and nothing is done once the activity is
     * finishing.
     */
    @Subscribe
    public void onFindPdvEvent(final FindPdvEvent event) {
        if (!isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A null event type means the search failed, so only its error message is
                    // shown.
                    if (event.getEventType() == null) {
                        Toast.makeText(ConnectionStoreSearchActivity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        switch (event.getEventType()) {
                            // An ambiguous location produces a list of addresses to choose from. A
                            // missing list falls back to the error message.
                            case DISPLAY_POPUP: // Afficher popup choix adresses
                                if (event.getAdressList() != null) {
                                    SearchStoreChoiceDialog dialog = new SearchStoreChoiceDialog(ConnectionStoreSearchActivity.this, event.getAdressList());
                                    showDialog(dialog);
                                } else {
                                    Toast.makeText(ConnectionStoreSearchActivity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Passes the stores, the searched value and false to the result
                            // dialog; a missing store list also falls back to the error message.
                            case DISPLAY_RESULTS: // Cas valide: afficher popup résultats
                                if (event.getStores() != null) {
                                    SearchStoreResultDialog dialog = new SearchStoreResultDialog(event.getStores(), event.getSearched(), false);
                                    showDialog(dialog);
                                } else {
                                    Toast.makeText(ConnectionStoreSearchActivity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first asks the fragment to close its popup. Only when it reports that nothing was
        // hidden does the default back handling run and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && connectionStoreSearchFragment.hideConnectionPopup()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one answered here. The fragment is created first if needed;
        // displayFragmentContent assigns the field before the transaction commits, so the call
        // reaches the new instance.
        if (requestCode == 1) {
            if (connectionStoreSearchFragment != null) {
                connectionStoreSearchFragment.checkGeolocationPermissionAndContinue();
            } else {
                displayFragmentContent();
                connectionStoreSearchFragment.checkGeolocationPermissionAndContinue();
            }
        }
    }
}
