/*
 * Shows the login screen: it sets up a red action bar with a back logo and two text lines, then
 * hosts a ConnectionLoginFragment that is created once and carried across recreation through the
 * saved state. The launch methods are public, and after a login they send the user to the next
 * screen. Some return RESULT_OK to the caller and close. launchNextActivity and
 * launchFidV2Activity leave this screen open. The others replace this screen with home, profile,
 * details or store search. Every call to finish here plays a slide-right exit animation, because
 * finish is overridden.
 */
package com.zalrofen.moninter.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.connection.account.ConnectionLoginFragment;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreHomeActivity;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchActivity;
import com.zalrofen.moninter.ui.fid.FidAddActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;

public class UserLoginActivity extends BaseActivity {
	public static final int RESULT_STORE = 101;

	private ConnectionLoginFragment connectionLoginFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		// Action bar
		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setTopMessage(getString(R.string.action_bar_connection_login));
		actionBarHelper.setBottomMessage(getString(R.string.action_bar_connection_client_connect));
		// Sets the same two texts again, now with sizes read from dimension resources and a
		// further argument of 1, so the top line is small and the bottom line is big.
		actionBarHelper.setTopMessage(getString(R.string.action_bar_connection_login), getResources().getDimension(R.dimen.action_bar_small_text_size), 1);
		actionBarHelper.setBottomMessage(getString(R.string.action_bar_connection_client_connect), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		// On recreation the fragment manager has already restored the fragment, so the field is
		// taken back from the bundle under the key onSaveInstanceState used, instead of adding a
		// second copy.
		if (savedInstanceState != null) {
			connectionLoginFragment = (ConnectionLoginFragment) getSupportFragmentManager().getFragment(savedInstanceState, ConnectionLoginFragment.class.getName());
		} else {
			displayFragmentContent();
		}

		sendScreen("Ecran - Mon compte - Accueil");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A menu item with id 0 is rejected outright and is not passed on to the superclass.
		if (item.getItemId() == 0){
			return false;
		}

		switch (item.getItemId()) {
			case android.R.id.home:
			{
				finish();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the fragment under its class name, the same key onCreate reads back.
		getSupportFragmentManager().putFragment(outState, ConnectionLoginFragment.class.getName(), connectionLoginFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void displayFragmentContent() {
		// The null check keeps the fragment from being added twice when this runs after the field
		// is already set.
		if (connectionLoginFragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			connectionLoginFragment = ConnectionLoginFragment.newInstance(0);
			ft.add(R.id.fragment_user_login_container, connectionLoginFragment);
			ft.commit();
		}
	}

	/**
	 * Tells the activity that started this screen that login succeeded, then closes it.
	 */
	public void launchHomeActivity() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Launch home activity after success login from first connexion
	 */
	public void launchHomeActivityFromFirstConnexion() {
		this.startActivity(new Intent(UserLoginActivity.this, HomeActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * Both branches return RESULT_OK and close this screen. Only a user with no version 2 loyalty
	 * card gets FidAddActivity (request code 1) opened first.
	 */
	public void launchFidActivity() {
		User user = DataManager.getInstance().getCurrentUser();
		if (!user.isFidCardV2Available()) {
			startActivityForResult(new Intent(UserLoginActivity.this, FidAddActivity.class), 1);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

    /**
     * Same card check as launchFidActivity, but finish is never called, so this screen stays open
     * under FidAddActivity or stays visible.
     */
    public void launchFidV2Activity() {
        User user = DataManager.getInstance().getCurrentUser();
        if (!user.isFidCardV2Available()) {
            startActivityForResult(new Intent(UserLoginActivity.this, FidAddActivity.class), 1);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_OK);
        }
    }


	/**
	 * Picks one of three screens, each started with request code 1 while this screen stays open.
	 * Without a version 2 card the user goes to FidAddActivity. With a card and a preference
	 * (isPdvPrefAvailable), the user goes to ConnectionStoreHomeActivity. Otherwise the user goes
	 * to ConnectionStoreSearchActivity.
	 */
	public void launchNextActivity() {
		User user = DataManager.getInstance().getCurrentUser();
		if (!user.isFidCardV2Available()) {
			startActivityForResult(new Intent(UserLoginActivity.this, FidAddActivity.class), 1);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
		} else {
			if (user.isPdvPrefAvailable()) {
				startActivityForResult(new Intent(UserLoginActivity.this, ConnectionStoreHomeActivity.class), 1);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
			} else {
				startActivityForResult(new Intent(UserLoginActivity.this, ConnectionStoreSearchActivity.class), 1);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
			}
		}
	}

	/**
	 * The next three methods share one pattern: start the target, slide left, and close this
	 * screen so back does not return to it.
	 */
	public void launchUserProfileActivity() {
		this.startActivity(new Intent(this, UserProfileActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	public void launchUserDetailsV2Activity() {
		this.startActivity(new Intent(this, UserDetailsV2Activity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	public void launchConnectionStoreSearchActivity() {
		this.startActivity(new Intent(this, ConnectionStoreSearchActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
}
