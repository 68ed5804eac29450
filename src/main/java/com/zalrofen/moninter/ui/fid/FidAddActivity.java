/*
 * Lets the user add a loyalty card through a hosted UserCreateAccountV2AddFidFragment, which this
 * activity creates once and restores after recreation under a key equal to the fragment's class
 * name. The fragment calls back into the public launch methods to start the barcode scanner, the
 * register screen, home, about or user details. A scan result comes back through onActivityResult
 * as a compressed bitmap plus the "SCAN_RESULT" text, which is decoded and handed to the fragment.
 * Leaving by the home button or the back key starts HomeActivity and finishes this one, and every
 * finish plays a slide-right animation.
 */
package com.zalrofen.moninter.ui.fid;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.about.AboutActivity;
import com.zalrofen.moninter.ui.connection.fid.scan.ZBarScannerActivity;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2AddFidFragment;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

public class FidAddActivity extends BaseActivity {

	/**
	 * Set either by displayFragmentContent on a fresh start or from the saved Bundle on
	 * recreation; onActivityResult and onSaveInstanceState both rely on it.
	 */
	public UserCreateAccountV2AddFidFragment addFidFragment;
	/**
	 * Request code that onActivityResult matches; the register launch uses request code 1, which
	 * the switch does not match and which reaches only super.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fid_add);
		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), Typeface.BOLD);
		actionBarHelper.setTopMessage("J'ajoute", getResources().getDimension(R.dimen.action_bar_small_text_size), Typeface.BOLD);
		actionBarHelper.setBottomMessage("ma Carte Intermarché", getResources().getDimension(R.dimen.action_bar_big_text_size), Typeface.BOLD);

		// On recreation the fragment manager has already re-added the fragment, so only the
		// reference is fetched, using the same key as onSaveInstanceState; adding it again would
		// stack a second copy.
		if (savedInstanceState != null) {
			addFidFragment = (UserCreateAccountV2AddFidFragment) getSupportFragmentManager().getFragment(savedInstanceState, UserCreateAccountV2AddFidFragment.class.getName());
		} else {
			displayFragmentContent();
		}
		sendScreen("Ecran - Fidélité - Ajout");
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items with id 0 are reported as not handled and never reach super.
		if (item.getItemId() == 0) {
			return false;

		}
		switch (item.getItemId()) {
			case android.R.id.home:
				launchHomeActivityFromFirstConnexion();
				break;


			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores a reference to the fragment so onCreate can look it up by the same key.
		getSupportFragmentManager().putFragment(outState, UserCreateAccountV2AddFidFragment.class.getName(), addFidFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the slide-right exit plays for every path that finishes this
		// activity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Launch FidRegisterActivity
	 *
	 * @param cardNumber
	 */
	public void launchFidRegisterActivity(String cardNumber) {
		Intent intent = new Intent(this, FidRegisterActivity.class);
		// The card number travels under the key String's class name, which the receiving activity
		// must read with the same key.
		intent.putExtra(String.class.getName(), cardNumber);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Launch the camera for the scanner of barcode
	 */
	public void launchScanner() {
		//if camera is available
		if (isCameraAvailable()) {
			Intent intent = new Intent(this, ZBarScannerActivity.class);
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} else {
			ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_scan_no_camera));
			showDialog(dialog);
		}
	}

	/**
	 * Reports RESULT_OK to whichever activity started this one for a result before closing.
	 */
	public void launchHomeActivity() {
		setResult(RESULT_OK);
		finish();
	}

	public void launchHomeActivityFromFirstConnexion() {
		startActivity(new Intent(this, HomeActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case ZBAR_SCANNER_REQUEST:
				if (resultCode == RESULT_OK) {
					// The scanner returns the image as a byte array under Bitmap's class name; it
					// is decoded over its full length.
					Bitmap bmp = BitmapFactory.decodeByteArray(intent.getByteArrayExtra(Bitmap.class.getName()), 0, intent.getByteArrayExtra(Bitmap.class.getName()).length);
					addFidFragment.displayScanResult(bmp, intent.getStringExtra("SCAN_RESULT"));
					AnalyticsHelper.sendEvent(this, "Carte fidélité", "Carte fidélité scannée", null, null);
				} else if (resultCode == RESULT_CANCELED && intent != null) {
					String error = intent.getStringExtra("ERROR_INFO");
					if (!TextUtils.isEmpty(error)) {
						ConnectionAlertDialog dialog = new ConnectionAlertDialog(error);
						showDialog(dialog);
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public boolean isCameraAvailable() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	protected void displayFragmentContent() {
		// The null check keeps repeat calls from adding a second fragment into the container.
		if (addFidFragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			addFidFragment = UserCreateAccountV2AddFidFragment.newInstance(0, false);
			ft.add(R.id.fragment_fid_add_container, addFidFragment);
			ft.commit();
		}
	}

	public void launchAboutActivity() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens HomeActivity and finishes, and the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			launchHomeActivityFromFirstConnexion();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void launchUserDetailsV2Activity() {
		startActivity(new Intent(this, UserDetailsV2Activity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

}
