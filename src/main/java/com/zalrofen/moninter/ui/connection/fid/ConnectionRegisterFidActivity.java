/*
 * Hosts the card-registration step of the connection flow by showing one form fragment in its own
 * layout and restoring that fragment after the activity is recreated. Each forward move starts a
 * child screen with request code 1: the store search screen when no preferred store is saved, or
 * the store home screen otherwise. Child results come back through onActivityResult. RESULT_OK
 * closes this screen with OK too, and result 101 opens store home with the returned store. Back
 * first closes the fragment's popup before normal handling.
 */
package com.zalrofen.moninter.ui.connection.fid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.about.AboutActivity;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreHomeActivity;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchActivity;

public class ConnectionRegisterFidActivity extends BaseActivity {
	
	/**
	 * Set either from the saved state or when the fragment is first added; onSaveInstanceState and
	 * onKeyDown both read it.
	 */
	private ConnectionRegisterFidFragment connectionRegisterFidFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection_register_fid);
		// The standard action bar is hidden; setActionBarValues fills the layout's own action bar
		// views instead.
		actionBarHelper.setActionBarVisibility(false);
		
		// Action bar custom
		setActionBarValues();
		
		// Ajout du fragment
		if (savedInstanceState != null) {
			// After recreation the fragment manager has already re-attached the fragment, so only
			// the reference is restored, under the class-name key that onSaveInstanceState writes.
			connectionRegisterFidFragment = (ConnectionRegisterFidFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, ConnectionRegisterFidFragment.class.getName());
		} else {
			displayFragmentContent();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu stays empty.
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Sauvegarde du fragment
		getSupportFragmentManager().putFragment(outState,
				ConnectionRegisterFidFragment.class.getName(), connectionRegisterFidFragment);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every finish of this activity goes through here, including calls made by the fragment,
		// so each exit slides out to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	// ------------------- Actions
	
	public void skipStep() {
		// Without a preferred store the user must pick one in the search screen first. With one,
		// the user goes straight to store home.
		if (TextUtils.isEmpty(DataManager.getInstance().getPdvPref())) {
			startActivityForResult(
					new Intent(this, ConnectionStoreSearchActivity.class),
					1);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
		} else {
			startActivityForResult(new Intent(this,
					ConnectionStoreHomeActivity.class), 1);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
		}
	}
	
	/**
	 * Called by the fragment once a card is accepted. It routes exactly as skipStep does.
	 */
	public void launchNextActivity() {
		
		if (TextUtils.isEmpty(DataManager.getInstance().getPdvPref())) {
			startActivityForResult(
					new Intent(this, ConnectionStoreSearchActivity.class),
					1);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
		} else {
			startActivityForResult(new Intent(this,
					ConnectionStoreHomeActivity.class), 1);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
		}
	}
	
	public void launchHomeActivity() {
		// RESULT_OK tells the caller the connection flow is complete.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * store may be null when the returning intent carried no extras. It is stored as a parcelable
	 * under the Store class name.
	 */
	public void launchStoreHomeActivity(final Store store) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(Store.class.getName(), store);
		Intent intent = new Intent(this, ConnectionStoreHomeActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
	}
	
	public void launchAboutActivity() {
		startActivity(new Intent(this, AboutActivity.class));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 101: a store was picked in the store search screen
		if (resultCode == 101) {
			Store store = null;
			if (data != null && data.getExtras() != null) {
				store = data.getExtras().getParcelable(Store.class.getName());
			}
			launchStoreHomeActivity(store);
		} else if (resultCode == Activity.RESULT_OK) {
			// A child screen finished with OK, so this screen also closes with OK and passes
			// completion back up the chain.
			launchHomeActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// ------------------- Fragment
	@Override
	protected void displayFragmentContent() {
		// The null guard stops a second call from adding another copy of the form.
		if (connectionRegisterFidFragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The card number is read from the launching intent under the String class-name key
			// and passed on under that same key.
			connectionRegisterFidFragment = ConnectionRegisterFidFragment.newInstance(0, getIntent().getStringExtra(String.class.getName()));
			ft.add(R.id.fragment_register_fid_container, connectionRegisterFidFragment);
			ft.commit();
		}
	}
	
	// ------------------- Actionbar
	
	private void setActionBarValues() {
		TextView upperText = (TextView) findViewById(R.id.actionbar_upper_text);
		upperText.setText(getString(R.string.action_bar_connection_register));
		TextView bottomText = (TextView) findViewById(R.id.actionbar_bottom_text);
		bottomText.setText(getString(R.string.action_bar_connection_my_fid));
		
		ImageView one = (ImageView) findViewById(R.id.actionbar_point_up);
		one.setImageResource(R.drawable.ic_login_point_light);
		ImageView two = (ImageView) findViewById(R.id.actionbar_point_middle);
		two.setImageResource(R.drawable.ic_login_point_dark);
		ImageView three = (ImageView) findViewById(R.id.actionbar_point_bottom);
		three.setImageResource(R.drawable.ic_login_point_normal);
		
	}
	
	// ------------------- Listener
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the popup is open, Back only closes it and consumes the key. Otherwise the default
		// back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && connectionRegisterFidFragment.hideConnectionPopup())
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
}
