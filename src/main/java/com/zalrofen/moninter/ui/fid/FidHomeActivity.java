/*
 * Hosts the request for a digital card. With a user signed in, onCreate adds the card form once,
 * under its class name as tag, and the store steps are shown on top of it through displayStep.
 * launchPdvFragment records which store the search is for, selectStore shows the chosen store, and
 * launchCreateFid pops every step back to the form. The chosen stores and pdvType live in this
 * activity and are saved in the instance bundle, so they survive recreation. Searches go to
 * DataManager, and the results come back as a FidCreateV2FindPdvEvent.
 */
package com.zalrofen.moninter.ui.fid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.FidCreateV2FindPdvEvent;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.StoreSearchHostActivity;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreHomeFragment;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchFragment;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.ui.user.UserHomeActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.squareup.otto.Subscribe;


/**
 * Request of a digital card: the card form, then the store search and the store confirmation in
 * the same container, back to the form once the stores are chosen.
 */
public class FidHomeActivity extends StoreSearchHostActivity {

	// Read by CguDialog
	public FidCreateV2Fragment fidCreateV2Fragment;
	// "pdvPref" or "pdvFid": the store the search is for
	public String pdvType;

	/**
	 * Set through setPdvFid by the steps; saved and restored with the instance state like pdvPref.
	 */
	private Store pdvFid;
	private Store pdvPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The card form reads the current user: without an account, "Mon compte" as from the card tile
		if (DataManager.getInstance().getCurrentUser() == null) {
			startActivity(new Intent(this, UserHomeActivity.class).putExtra("ButtonOrig", "fid"));
			finish();
			// Returns so that no layout or fragment is set up in an activity that is already
			// finishing.
			return;
		}
		setContentView(R.layout.activity_fid_home);

		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		if (savedInstanceState != null) {
			pdvType = savedInstanceState.getString("pdvType");
			pdvFid = savedInstanceState.getParcelable("pdvFid");
			pdvPref = savedInstanceState.getParcelable("pdvPref");
			// The fragment manager has restored the form; the field is found again by its tag, and
			// displayFragmentContent is skipped so no second form is added.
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
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void displayFragmentContent() {
		// A non-null field means the form is already there, so it is never added twice.
		if (fidCreateV2Fragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			fidCreateV2Fragment = FidCreateV2Fragment.newInstance(0);
			// The form is added without addToBackStack, so it is the screen that remains when the
			// steps are popped.
			ft.add(R.id.fragment_fid_home_container, fidCreateV2Fragment, FidCreateV2Fragment.class.getName());
			ft.commit();
		}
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
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, which leaves only
		// the form.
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
		// This screen finishes, so the user details take its place.
		finish();
	}

	public void launchHomeActivity() {
		setResult(RESULT_OK);
		finish();
	}

	@Subscribe
	public void onFidCreateV2FindPdvEvent(final FidCreateV2FindPdvEvent event) {
		// The type becomes a Boolean three ways: a null type gives null, DISPLAY_POPUP gives true,
		// and any other type gives false.
		showFindPdvResult(event.getEventType() == null ? null : event.getEventType() == FidCreateV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_POPUP,
				event.getAdressList(), event.getStores(), event.getSearched(), event.getErrorMessage());
	}

	@Override
	protected void searchPdv(String searched, double[] localization) {
		// The result is not returned here; it arrives later on the bus as a
		// FidCreateV2FindPdvEvent.
		DataManager.getInstance().searchPdvCreateFidV2(searched, localization);
	}

	@Override
	protected int getStepContainerId() {
		return R.id.fragment_fid_home_container;
	}
}
