package com.zalrofen.moninter.ui.user;

import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.CreateAccountV2FindPdvEvent;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreHomeFragment;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchFragment;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreChoiceDialog;
import com.zalrofen.moninter.ui.dialog.SearchStoreResultDialog;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.LocationUtils;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Account creation in steps shown one at a time in the same container: e-mail and password, card,
 * personal details, store search and store confirmation. Back goes to the previous step. The user
 * being created is held here and filled in by every step.
 */
public class UserCreateAccountV2Activity extends BaseActivity {

	private static final int GPS_TIMER_DELAY = 5000;

	// Read by CguDialog
	public UserCreateAccountV2DetailsFragment userCreateAccountV2DetailsFragment;

	// Never null: the first steps read it as soon as they are created
	private User user_2 = new User();

	private ProgressDialog progressDialog;
	private Timer gpsTimer;
	private LocationManager locationManager;
	private LocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_create_account);

		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		if (savedInstanceState != null) {
			user_2 = (User) savedInstanceState.getSerializable(User.class.getName());
			userCreateAccountV2DetailsFragment = (UserCreateAccountV2DetailsFragment) getSupportFragmentManager().findFragmentByTag(UserCreateAccountV2DetailsFragment.class.getName());
		} else {
			displayFragmentContent();
		}

		sendScreen("Ecran - Mon compte - Création");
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
		outState.putSerializable(User.class.getName(), user_2);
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
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_user_create_container) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_user_create_container, UserCreateAccountV2Fragment.newInstance(0), UserCreateAccountV2Fragment.class.getName());
			ft.commit();
		}
	}

	/**
	 * Each step replaces the previous one and is kept in the back stack under its tag.
	 */
	private void displayStep(Fragment fragment, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_user_create_container, fragment, tag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	public User getUser_2() {
		return user_2;
	}

	public void setUser(User user) {
		user_2 = user;
	}

	public void launchFidFragment() {
		displayStep(UserCreateAccountV2AddFidFragment.newInstance(0, true), UserCreateAccountV2AddFidFragment.class.getName());
	}

	/**
	 * Also called from the address dialog shown over the details step, which then stays.
	 */
	public void launchUserDetailsFragment() {
		if (userCreateAccountV2DetailsFragment == null || !userCreateAccountV2DetailsFragment.isAdded()) {
			userCreateAccountV2DetailsFragment = UserCreateAccountV2DetailsFragment.newInstance(0);
			displayStep(userCreateAccountV2DetailsFragment, UserCreateAccountV2DetailsFragment.class.getName());
		}
	}

	public void launchPdvFragment() {
		displayStep(ConnectionStoreSearchFragment.newInstance(0), ConnectionStoreSearchFragment.class.getName());
	}

	public void selectStore(Store store) {
		displayStep(ConnectionStoreHomeFragment.newInstance(0, store), ConnectionStoreHomeFragment.class.getName());
	}

	public void launchHomeActivity() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	public void launchUserDetailsV2Activity() {
		startActivity(new Intent(this, UserDetailsV2Activity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	public void launchFindPdvRequest(String localization) {
		DataManager.getInstance().searchPdvCreateAccountV2(localization, null);
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		progressDialog.setCancelable(false);
	}

	public void launchFindPdvRequest(String searched, double[] localization) {
		DataManager.getInstance().searchPdvCreateAccountV2(searched, localization);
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
					Toast.makeText(UserCreateAccountV2Activity.this, "géolocalisation impossible", Toast.LENGTH_SHORT).show();
				} else {
					DataManager.getInstance().searchPdvCreateAccountV2(null, new double[]{location.getLatitude(), location.getLongitude()});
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
				DataManager.getInstance().searchPdvCreateAccountV2(null, new double[]{lastLocation.getLatitude(), lastLocation.getLongitude()});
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
	public void onCreateAccountV2FindPdvEvent(final CreateAccountV2FindPdvEvent event) {
		if (!isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (event.getEventType() == null) {
						Toast.makeText(UserCreateAccountV2Activity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
					} else {
						switch (event.getEventType()) {
							case DISPLAY_POPUP:
								if (event.getAdressList() != null) {
									showDialog(new SearchStoreChoiceDialog(UserCreateAccountV2Activity.this, event.getAdressList()));
								} else {
									Toast.makeText(UserCreateAccountV2Activity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
								}
								break;
							case DISPLAY_RESULTS:
								if (event.getStores() != null) {
									showDialog(new SearchStoreResultDialog(event.getStores(), event.getSearched(), false));
								} else {
									Toast.makeText(UserCreateAccountV2Activity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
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
		// Request code 1 is the location permission asked by the store search step
		if (requestCode == 1) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_user_create_container);
			if (fragment instanceof ConnectionStoreSearchFragment) {
				((ConnectionStoreSearchFragment) fragment).checkGeolocationPermissionAndContinue();
			}
		}
	}
}
