package com.zalrofen.moninter.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.StoreDetailsLayout;
import com.zalrofen.moninter.ui.dialog.StoreHomeDefaultDialog;
import com.zalrofen.moninter.ui.store.map.StoreMapActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;

/**
 * The favourite store and, for a user, the drive store, each in a StoreDetailsLayout. Their
 * "modify" links open the store search, and the address opens the map.
 */
public class StoreDetailsActivity extends BaseActivity {

	private StoreDetailsLayout favoriteLayout;
	private StoreDetailsLayout driveLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_details);

		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		favoriteLayout = (StoreDetailsLayout) findViewById(R.id.store_details_favorite);
		driveLayout = (StoreDetailsLayout) findViewById(R.id.store_details_drive);
		// The drive card slides along when the favourite store's schedule opens or closes
		favoriteLayout.setStoreToAnimate(driveLayout);
		favoriteLayout.enableCritiz();
		driveLayout.disableCritiz();

		displayFragmentContent();

		// A favourite store chosen by default (the card's store) is announced once
		if (!DataManager.getInstance().isPdvPrefDefined() && !DataManager.getInstance().isPdvPrefDefaultPopupDisplayed()) {
			DataManager.getInstance().savePdvPrefDefaultPopupDisplayed(true);
			showDialog(new StoreHomeDefaultDialog());
		}

		sendScreen("Ecran - Mon Magasin - Détails");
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
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void displayFragmentContent() {
		DataManager dataManager = DataManager.getInstance();
		favoriteLayout.setValues(dataManager.getStore(dataManager.getPdvPref()), true, false);
		// The drive store belongs to the account
		User user = dataManager.getCurrentUser();
		if (user != null && !user.isLocalUser()) {
			driveLayout.setValues(dataManager.getStore(dataManager.getPdvDrv()), false, true);
			driveLayout.setVisibility(View.VISIBLE);
		} else {
			driveLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The search returns 101 with the chosen store, saved by then; the cards are filled again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		DataManager.getInstance().savePdvPrefChanging(false);
		DataManager.getInstance().savePdvDrvChanging(false);
		if (resultCode == 101) {
			displayFragmentContent();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void launchStoreSearchActivity() {
		startActivityForResult(new Intent(this, StoreSearchActivity.class), 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void launchStoreMapActivity(boolean isFavorite) {
		Intent intent = new Intent(this, StoreMapActivity.class);
		intent.putExtra(Boolean.class.getName(), isFavorite);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
