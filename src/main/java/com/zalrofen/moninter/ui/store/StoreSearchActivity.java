/*
 * Hosts the store search fragment and runs the store lookups it asks for: a text search, a
 * coordinate search, or a GPS search that uses a cached position or waits for a location update
 * under a five-second timeout. Each lookup goes through DataManager.searchPdv, and most of them
 * show a wait dialog. The answer arrives as a FindPdvEvent in the Otto subscriber onFindPdvEvent,
 * which dismisses the dialog, re-enables the fragment's buttons and shows an address choice
 * dialog, a result list dialog or a toast. The fields progressDialog, locationManager,
 * locationListener and gpsTimer are shared by the GPS path, the timeout and onDestroy, and each of
 * these releases them. selectStore returns the chosen Store to the caller with result code 101 and
 * closes the screen.
 */
package com.zalrofen.moninter.ui.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.com.response.GoogleApiMapResponse;
import com.zalrofen.moninter.event.FindPdvEvent;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreChoiceDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreResultDialog;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.LocationUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity hébergeant le fragment de recherche de PDV
 */
public class StoreSearchActivity extends BaseActivity {

	/**
	 * Delay in milliseconds before a GPS wait gives up: 5000 ms, so five seconds.
	 */
	private static final int GPS_TIMER_DELAY = 5000;

	/**
	 * Wait dialog of the latest lookup, dismissed by onFindPdvEvent or by the GPS timeout.
	 */
	private ProgressDialog progressDialog;

	// Le fragment
	private StoreSearchFragment storeSearchFragment;

	// Timer de géoloc
	private Timer gpsTimer;

	/**
	 * Set while a GPS lookup is listening for updates, and cleared by the timeout and in
	 * onDestroy.
	 */
	private LocationManager locationManager;
	private LocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_store_search);

		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		// After recreation the fragment manager already holds the fragment, so only the reference
		// is restored, using the key written in onSaveInstanceState, and no second instance is
		// added.
		if (savedInstanceState != null) {
			storeSearchFragment = (StoreSearchFragment) getSupportFragmentManager().getFragment(savedInstanceState,
					StoreSearchFragment.class.getName());
		} else {
			displayFragmentContent();
		}

		sendScreen("Ecran - Mon Magasin - Recherche");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the screen, and the second switch still runs afterwards.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}

		switch (item.getItemId()) {
			// An item with id 0 is reported as not handled, and every other id, home included,
			// goes to the base class.
			case 0:
				return false;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items gives an empty menu.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the class name so that onCreate can look it up with the same key.
		getSupportFragmentManager().putFragment(outState, StoreSearchFragment.class.getName(), storeSearchFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer and the location updates here keeps the timeout and the listener from
		// acting on a destroyed activity.
		cancelGpsTimer();
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
		if (locationListener != null) {
			locationListener = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the slide-right animation to every way of closing, including selectStore and the
		// home arrow.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void displayFragmentContent() {
		// Adds the fragment only once, so repeated calls, such as from onRequestPermissionsResult,
		// reuse the existing instance.
		if (storeSearchFragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			storeSearchFragment = StoreSearchFragment.newInstance(0);
			ft.add(R.id.fragment_store_search_container, storeSearchFragment);
			ft.commit();
		}
	}


	/**
	 * Text search with no coordinates, and its dialog can't be cancelled, so it stays until
	 * onFindPdvEvent dismisses it.
	 */
	public void launchFindPdvRequest(String localization) {
		DataManager.getInstance().searchPdv(localization, null);
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		progressDialog.setCancelable(false);
	}


	public void launchFindPdvRequest(double[] localization) {
		launchFindPdvRequest(null, localization);
	}

	/**
	 * Both arguments are passed through unchanged, and either may be null.
	 */
	public void launchFindPdvRequest(String searched, double[] localization) {
		DataManager.getInstance().searchPdv(searched, localization);
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		progressDialog.setCancelable(false);

	}

	/**
	 * Uses a cached position when one exists, otherwise listens for updates behind a cancellable
	 * wait dialog and the timeout, and with no usable provider asks the user to open location
	 * settings.
	 */
	public void launchFindPdvUsingGpsRequest() {
		// A request still waiting for a fix, its wait dialog cancelled, stops listening first.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String s, int i, Bundle bundle) {

			}

			@Override
			public void onProviderEnabled(String s) {

			}

			@Override
			public void onProviderDisabled(String s) {

			}

			@Override
			public void onLocationChanged(Location location) {
				// A null fix only shows a toast and keeps listening, leaving the timer to end the
				// wait.
				if (location == null) {
					Toast.makeText(StoreSearchActivity.this, "géolocalisation impossible", Toast.LENGTH_SHORT).show();
				} else {
					// The first non-null fix sends the search, then stops updates and the timeout,
					// so each GPS request sends at most one search from this listener, and the
					// dialog stays until onFindPdvEvent.
					DataManager.getInstance().searchPdv(null, new double[]{location.getLatitude(), location.getLongitude()});
					locationManager.removeUpdates(this);
					cancelGpsTimer();
				}
			}
		};

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		String provider = LocationUtils.getBestProvider(this);
		// A null provider or the passive provider alone counts as having no location source.
		if ((provider != null) && !provider.equals(LocationManager.PASSIVE_PROVIDER)) {
			Location lastKnownLocation = LocationUtils.getBestLastKnownLocation(this);
			if (lastKnownLocation == null) {
				LocationUtils.enableLocationUpdates(this, locationListener);
				progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
				progressDialog.setCancelable(true);
				launchGpsTimer();
			} else {
				// A cached position searches at once, with no wait dialog and no timer.
				DataManager.getInstance().searchPdv(null, new double[]{lastKnownLocation.getLatitude(),
						lastKnownLocation.getLongitude()});
			}
		} else {
			showGpsSettingsDialog();
		}
	}

	/**
	 * Lance le timer qui, au bout de 5 secondes, ferme la ProgressDialog, arrête la géoloc et affiche une erreur
	 */
	private void launchGpsTimer() {
		// Cancelling first keeps at most one pending timeout.
		cancelGpsTimer();
		gpsTimer = new Timer();
		gpsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread and hands its work to the UI thread, where it does
				// nothing once the activity is finishing.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If a fix came at 3 s, cancelGpsTimer already cancelled this task, so it
						// doesn't run; at 5 s with no fix it closes the dialog, stops the updates
						// and shows the GPS error dialog.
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

							// The task has already fired, and cancelling ends the Timer thread and
							// clears the field.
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
	 * Annule le timer
	 */
	public void cancelGpsTimer() {
		if (gpsTimer != null) {
			// cancel stops the Timer thread and drops pending tasks, purge empties its queue, and
			// nulling the field makes repeated calls do nothing.
			gpsTimer.cancel();
			gpsTimer.purge();
			gpsTimer = null;
		}
	}

	/**
	 * Renvoie le PDV choisi en résultat et ferme l'activity
	 *
	 * @param store Le {@link Store} choisi
	 */
	public void selectStore(Store store) {
		// On transmet le store saisi
		Bundle bundle = new Bundle();
		// Keyed by Store's class name, which the caller must use to read the extra.
		bundle.putParcelable(Store.class.getName(), store);
		Intent data = new Intent();
		data.putExtras(bundle);
		// Result code 101 tells the caller that a store was chosen.
		setResult(101, data);

		finish();
	}

	private void displaySearchStoreChoiceDialog(ArrayList<GoogleApiMapResponse.Result> adressList) {
		SearchStoreChoiceDialog dialog = new SearchStoreChoiceDialog(this, adressList);
		showDialog(dialog);
	}

	private void displaySearchStoreResultDialog(ArrayList<Store> resultList, String searched) {
		SearchStoreResultDialog dialog = new SearchStoreResultDialog(resultList, searched, false);
		showDialog(dialog);
	}

	private void showGpsSettingsDialog() {
		final AlertDialogWhite dialog = new AlertDialogWhite();
		dialog.setMainTextGravity(2);
		dialog.setMessage(getString(R.string.store_search_no_localisation));
		dialog.setPositiveButtonText(getString(R.string.params));
		dialog.setHideButtonIcons(true);
		dialog.setContinueClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Opens the system location settings so the user can enable a provider and tap
				// locate again.
				startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
			}
		});
		showDialog(dialog);
	}

	@Subscribe
	public void onFindPdvEvent(final FindPdvEvent event) {
		// Events that arrive while the activity is finishing are dropped, and the rest are handled
		// through handler.
		if (!isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Re-enables the buttons that the fragment disabled when it started the text
					// search.
					storeSearchFragment.setButtonsClickable(true);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					// A null event type marks an error, shown as a toast with the event's message.
					if (event.getEventType() == null) {
						Toast.makeText(StoreSearchActivity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
					} else {
						switch (event.getEventType()) {
							// DISPLAY_POPUP lets the user pick among matching addresses, and
							// DISPLAY_RESULTS lists stores, and in each case a null list falls
							// back to the error toast.
							case DISPLAY_POPUP:
								if (event.getAdressList() != null) {
									displaySearchStoreChoiceDialog(event.getAdressList());
								} else {
									Toast.makeText(StoreSearchActivity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
								}
								break;
							case DISPLAY_RESULTS:
								if (event.getStores() != null) {
									displaySearchStoreResultDialog(event.getStores(), event.getSearched());
								} else {
									Toast.makeText(StoreSearchActivity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
								}
								break;
						}
					}
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			// sous Android 6+, le résultat de la demande de permission se fait en callback
			case 1:
				// Request code 1 matches the fragment's requestPermissions call, and a missing
				// fragment is created first so that the permission check can go on.
				if (storeSearchFragment != null) {
					storeSearchFragment.checkGeolocationPermissionAndContinue();
				} else {
					displayFragmentContent();
					storeSearchFragment.checkGeolocationPermissionAndContinue();
				}
				break;
		}
	}
}
