/*
 * Hosts ConnectionStoreHomeFragment for the store connection step and routes its navigation.
 * onCreate adds the fragment once, or takes back the instance saved in onSaveInstanceState after
 * recreation. The store search is started from here for a result. A RESULT_OK from it closes this
 * activity with RESULT_OK too, while RESULT_STORE makes the fragment set the favorite store. The
 * back key is first offered to the fragment to close its popup.
 */
package com.zalrofen.moninter.ui.connection.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;

public class ConnectionStoreHomeActivity extends BaseActivity {

	/**
	 * Result code that makes onActivityResult ask the fragment to set the favorite store; 101
	 * differs from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public final static int RESULT_STORE = 101;
	private ConnectionStoreHomeFragment connectionStoreHomeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection_store_home);
		actionBarHelper.setActionBarVisibility(false);
		setActionBarValues();
		// After recreation the fragment manager already holds the fragment, so only the reference
		// is fetched instead of adding a second copy.
		if (savedInstanceState != null) {
			connectionStoreHomeFragment = (ConnectionStoreHomeFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, ConnectionStoreHomeFragment.class.getName());
		} else {
			displayFragmentContent();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getSupportFragmentManager().putFragment(outState, ConnectionStoreHomeFragment.class.getName(),
				connectionStoreHomeFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
	}

	public void launchHomeActivity() {
		setResult(RESULT_OK);// On finish la Connection
		finish();
	}
	
	public void launchHomeActivityForErrCu() {
		startActivity(new Intent(this, HomeActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * Starts the store search for a result with request code 1 and flags the request with this
	 * class's name set to true. It forwards the caller's class name, read from the extra keyed
	 * "UserCreateAccountV2Activity", as "activityClassName"; that value is null when the caller
	 * did not set it.
	 */
	public void launchSearchStoreActivity() {
		// intent di demarage
		Intent activityIntent  = getIntent();

		Intent intent = new Intent(this, ConnectionStoreSearchActivity.class);
		intent.putExtra(ConnectionStoreHomeActivity.class.getName(), true);

		// On recupere le Classe qui a originairement lance cette activity
		String activityClassName  = activityIntent.getStringExtra("UserCreateAccountV2Activity");
		intent.putExtra("activityClassName", activityClassName);

		startActivityForResult(intent, 1);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void launchSearchStoreActivity(String pdvType) {
		// intent di demarage
		Intent activityIntent  = getIntent();
		// Lancement...
		Intent intent = new Intent(this, ConnectionStoreSearchActivity.class);
		intent.putExtra(ConnectionStoreHomeActivity.class.getName(), true);

		// On recupere le Classe qui a originairement lance cette activity
		String activityClassName  = activityIntent.getStringExtra("UserCreateAccountV2Activity");
		intent.putExtra("activityClassName", activityClassName);

		// pdvType is the key of an extra in this activity's starting Intent; its value, or null,
		// is forwarded as "pdvType".
		String pdvTypeStr = activityIntent.getStringExtra(pdvType);
		intent.putExtra("pdvType", pdvTypeStr);
		startActivityForResult(intent, 1);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only resultCode is checked, so any child returning RESULT_OK closes this activity with
		// RESULT_OK as well.
		switch (resultCode) {
			case RESULT_OK:
				launchHomeActivity();
				break;
			case ConnectionStoreHomeActivity.RESULT_STORE:
				connectionStoreHomeFragment.setFavoriteStore();
				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void displayFragmentContent() {
		// The null check keeps a second call from adding another fragment.
		if (connectionStoreHomeFragment == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Passes 0 and the Store parcelable from the starting Intent, which is null if the
			// caller passed none.
			connectionStoreHomeFragment = ConnectionStoreHomeFragment.newInstance(0, (Store) getIntent().getParcelableExtra(Store.class.getName()));
			transaction.add(R.id.fragment_store_details_container, connectionStoreHomeFragment);
			transaction.commit();
		}
	}

	/**
	 * Fills the custom action bar: two text lines and the three point images set to light, normal
	 * and dark.
	 */
	private void setActionBarValues() {
		TextView upperText = (TextView) findViewById(R.id.actionbar_upper_text);
		upperText.setText(getString(R.string.action_bar_connection_indicate));

		TextView bottomText = (TextView) findViewById(R.id.actionbar_bottom_text);
		bottomText.setText(getString(R.string.action_bar_connection_my_store));

		ImageView point1 = (ImageView) findViewById(R.id.actionbar_point_up);
		point1.setImageResource(R.drawable.ic_login_point_light);

		ImageView point2 = (ImageView) findViewById(R.id.actionbar_point_middle);
		point2.setImageResource(R.drawable.ic_login_point_normal);

		ImageView point3 = (ImageView) findViewById(R.id.actionbar_point_bottom);
		point3.setImageResource(R.drawable.ic_login_point_dark);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when hideConnectionPopup returns true; otherwise default key handling
		// runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && connectionStoreHomeFragment.hideConnectionPopup()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
