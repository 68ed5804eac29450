package com.zalrofen.moninter.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.com.response.GoogleApiMapResponse;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchFragment;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreChoiceDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreResultDialog;
import com.zalrofen.moninter.utils.LocationUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the screens that host the store search on their way (account creation, card request,
 * account details): the search requests, the location fix with its time limit, and the answer
 * shown as the address choice or the store results.
 */
public abstract class StoreSearchHostActivity extends BaseActivity {

	private static final int GPS_TIMER_DELAY = 5000;

	protected ProgressDialog progressDialog;
	private Timer gpsTimer;
	private LocationManager locationManager;
	private LocationListener locationListener;

	/**
	 * Asks for the stores around the searched text or the position; the answer comes as this
	 * host's own find-store event.
	 */
	protected abstract void searchPdv(String searched, double[] localization);

	/** The container the store search fragment is shown in. */
	protected abstract int getStepContainerId();

	/**
	 * The shown step is replaced and kept in the back stack under its tag, which the store
	 * fragments look up.
	 */
	protected void displayStep(Fragment fragment, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(getStepContainerId(), fragment, tag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	@Override
	protected void onDestroy() {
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
		locationListener = null;
		super.onDestroy();
	}

	public void launchFindPdvRequest(String localization) {
		searchPdv(localization, null);
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		progressDialog.setCancelable(false);
	}

	public void launchFindPdvRequest(String searched, double[] localization) {
		searchPdv(searched, localization);
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		progressDialog.setCancelable(false);
	}

	public void launchFindPdvUsingGpsRequest() {
		// A request still waiting for a fix, its wait dialog cancelled, stops listening first.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				if (location == null) {
					Toast.makeText(StoreSearchHostActivity.this, "géolocalisation impossible", Toast.LENGTH_SHORT).show();
				} else {
					searchPdv(null, new double[]{location.getLatitude(), location.getLongitude()});
					if (locationManager != null) {
						locationManager.removeUpdates(this);
					}
					cancelGpsTimer();
				}
			}
		};
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		String provider = LocationUtils.getBestProvider(this);

		if (provider == null || provider.equals(LocationManager.PASSIVE_PROVIDER)) {
			showGpsSettingsDialog();
		} else {
			Location lastLocation = LocationUtils.getBestLastKnownLocation(this);
			if (lastLocation == null) {
				LocationUtils.enableLocationUpdates(this, locationListener);
				progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
				progressDialog.setCancelable(true);
				launchGpsTimer();
			} else {
				searchPdv(null, new double[]{lastLocation.getLatitude(), lastLocation.getLongitude()});
			}
		}
	}

	private void launchGpsTimer() {
		cancelGpsTimer();
		gpsTimer = new Timer();
		gpsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timeout's UI work runs on the UI thread.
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
							locationListener = null;
							cancelGpsTimer();
							ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_store_gps_error));
							showDialog(dialog);
						}
					}
				});
			}
		}, GPS_TIMER_DELAY);
	}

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
				startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
			}
		});
		showDialog(dialog);
	}

	/**
	 * Shows a find-store answer on the UI thread: the choice between the addresses found, the
	 * stores found, or the error.
	 *
	 * @param popup null when the search failed, true for the addresses, false for the stores
	 */
	protected void showFindPdvResult(final Boolean popup, final ArrayList<GoogleApiMapResponse.Result> adressList,
			final ArrayList<Store> stores, final String searched, final String errorMessage) {
		if (!isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (popup == null) {
						Toast.makeText(StoreSearchHostActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					} else if (popup) {
						if (adressList != null) {
							showDialog(new SearchStoreChoiceDialog(StoreSearchHostActivity.this, adressList));
						} else {
							Toast.makeText(StoreSearchHostActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						}
					} else if (stores != null) {
						showDialog(new SearchStoreResultDialog(stores, searched, false));
					} else {
						Toast.makeText(StoreSearchHostActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 is the location permission asked by the store search
		if (requestCode == 1) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(getStepContainerId());
			if (fragment instanceof ConnectionStoreSearchFragment) {
				((ConnectionStoreSearchFragment) fragment).checkGeolocationPermissionAndContinue();
			}
		}
	}
}
