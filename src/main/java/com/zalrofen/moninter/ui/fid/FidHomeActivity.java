package com.zalrofen.moninter.ui.fid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.FidCreateV2FindPdvEvent;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreHomeFragment;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchFragment;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreChoiceDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreResultDialog;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.LocationUtils;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Request of a digital card: the card form, then the store search and the store confirmation in
 * the same container, back to the form once the stores are chosen.
 */
public class FidHomeActivity extends BaseActivity {

	private static final int GPS_TIMER_DELAY = 5000;

	// Read by CguDialog
	public FidCreateV2Fragment fidCreateV2Fragment;
	// "pdvPref" or "pdvFid": the store the search is for
	public String pdvType;

	private Store pdvFid;
	private Store pdvPref;

	private ProgressDialog progressDialog;
	private Timer gpsTimer;
	private LocationManager locationManager;
	private LocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fid_home);

		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		if (savedInstanceState != null) {
			pdvType = savedInstanceState.getString("pdvType");
			pdvFid = savedInstanceState.getParcelable("pdvFid");
			pdvPref = savedInstanceState.getParcelable("pdvPref");
			fidCreateV2Fragment = (FidCreateV2Fragment) getSupportFragmentManager().findFragmentByTag(FidCreateV2Fragment.class.getName());
		} else {
			displayFragmentContent();
		}

		sendScreen("Ecran - Fidélité - Création");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			return false;
		}
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("pdvType", pdvType);
		outState.putParcelable("pdvFid", pdvFid);
		outState.putParcelable("pdvPref", pdvPref);
		super.onSaveInstanceState(outState);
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

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void displayFragmentContent() {
		if (fidCreateV2Fragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			fidCreateV2Fragment = FidCreateV2Fragment.newInstance(0);
			ft.add(R.id.fragment_fid_home_container, fidCreateV2Fragment, FidCreateV2Fragment.class.getName());
			ft.commit();
		}
	}

	private void displayStep(Fragment fragment, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_fid_home_container, fragment, tag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	public Store getPdvFid() {
		return pdvFid;
	}

	public void setPdvFid(Store pdvFid) {
		this.pdvFid = pdvFid;
	}

	public Store getPdvPref() {
		return pdvPref;
	}

	public void setPdvPref(Store pdvPref) {
		this.pdvPref = pdvPref;
	}

	public void launchPdvFragment(String type) {
		pdvType = type;
		displayStep(ConnectionStoreSearchFragment.newInstance(0), ConnectionStoreSearchFragment.class.getName());
	}

	public void selectStore(Store store) {
		displayStep(ConnectionStoreHomeFragment.newInstance(0, store), ConnectionStoreHomeFragment.class.getName());
	}

	/**
	 * Back to the card form, which reads the chosen stores again.
	 */
	public void launchCreateFid() {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * A user being requalified completes the card request from their details.
	 */
	public void launchUserDetailsActivity(User tempUser) {
		Intent intent = new Intent(this, UserDetailsV2Activity.class);
		intent.putExtra(User.class.getName(), tempUser);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	public void launchHomeActivity() {
		setResult(RESULT_OK);
		finish();
	}

	public void launchFindPdvRequest(String localization) {
		DataManager.getInstance().searchPdvCreateFidV2(localization, null);
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		progressDialog.setCancelable(false);
	}

	public void launchFindPdvRequest(String searched, double[] localization) {
		DataManager.getInstance().searchPdvCreateFidV2(searched, localization);
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		progressDialog.setCancelable(false);
	}

	public void launchFindPdvUsingGpsRequest() {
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
					Toast.makeText(FidHomeActivity.this, "géolocalisation impossible", Toast.LENGTH_SHORT).show();
				} else {
					DataManager.getInstance().searchPdvCreateFidV2(null, new double[]{location.getLatitude(), location.getLongitude()});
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
				DataManager.getInstance().searchPdvCreateFidV2(null, new double[]{lastLocation.getLatitude(), lastLocation.getLongitude()});
			}
		}
	}

	private void launchGpsTimer() {
		cancelGpsTimer();
		gpsTimer = new Timer();
		gpsTimer.schedule(new TimerTask() {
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

	@Subscribe
	public void onFidCreateV2FindPdvEvent(final FidCreateV2FindPdvEvent event) {
		if (!isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (event.getEventType() == null) {
						Toast.makeText(FidHomeActivity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
					} else {
						switch (event.getEventType()) {
							case DISPLAY_POPUP:
								if (event.getAdressList() != null) {
									showDialog(new SearchStoreChoiceDialog(FidHomeActivity.this, event.getAdressList()));
								} else {
									Toast.makeText(FidHomeActivity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
								}
								break;
							case DISPLAY_RESULTS:
								if (event.getStores() != null) {
									showDialog(new SearchStoreResultDialog(event.getStores(), event.getSearched(), false));
								} else {
									Toast.makeText(FidHomeActivity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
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
		// Request code 1 is the location permission asked by the store search
		if (requestCode == 1) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_fid_home_container);
			if (fragment instanceof ConnectionStoreSearchFragment) {
				((ConnectionStoreSearchFragment) fragment).checkGeolocationPermissionAndContinue();
			}
		}
	}
}
