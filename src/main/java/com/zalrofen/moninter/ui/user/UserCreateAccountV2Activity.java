/*
 * Builds on the store search host: the base class handles the search requests, the location fix
 * and the result dialogs, while this class names the step container and sends each search through
 * DataManager.searchPdvCreateAccountV2. The answer comes back as a CreateAccountV2FindPdvEvent
 * through an Otto subscriber and is turned into the base's three-way flag. Later steps are pushed
 * with displayStep under their class names. The first step is added with no back stack entry. The
 * user in progress survives recreation through the saved state. The flow ends with RESULT_OK to
 * the caller, or by moving on to the details screen.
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
import com.zalrofen.moninter.event.CreateAccountV2FindPdvEvent;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.StoreSearchHostActivity;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreHomeFragment;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchFragment;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.squareup.otto.Subscribe;


/**
 * Account creation in steps shown one at a time in the same container: e-mail and password, card,
 * personal details, store search and store confirmation. Back goes to the previous step. The user
 * being created is held here and filled in by every step.
 */
public class UserCreateAccountV2Activity extends StoreSearchHostActivity {

	// Read by CguDialog
	public UserCreateAccountV2DetailsFragment userCreateAccountV2DetailsFragment;

	// Never null: the first steps read it as soon as they are created
	private User user_2 = new User();

	/**
	 * On a fresh start the first step is added. After recreation the fragment manager restores the
	 * shown steps itself, so only the user and the details fragment reference are recovered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_create_account);

		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		if (savedInstanceState != null) {
			// Read back under the same key that onSaveInstanceState writes.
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
		// An item with id 0 is reported as not handled and skips the base class handling.
		if (item.getItemId() == 0) {
			return false;
		}
		switch (item.getItemId()) {
			// The back arrow closes the whole screen. Going back one step uses the system back
			// key, which pops the back stack.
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
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void displayFragmentContent() {
		// Only an empty container gets the first step, so a second call cannot stack another one.
		// Because it is added without a back stack entry, back from it leaves the activity.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_user_create_container) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_user_create_container, UserCreateAccountV2Fragment.newInstance(0), UserCreateAccountV2Fragment.class.getName());
			ft.commit();
		}
	}


	public User getUser_2() {
		return user_2;
	}

	/**
	 * Replaces the shared reference. A step that kept the previous User object keeps that object.
	 */
	public void setUser(User user) {
		user_2 = user;
	}

	public void launchFidFragment() {
		// UserDetailsV2Activity shows the same card step with false instead of true.
		displayStep(UserCreateAccountV2AddFidFragment.newInstance(0, true), UserCreateAccountV2AddFidFragment.class.getName());
	}

	/**
	 * Also called from the address dialog shown over the details step, which then stays.
	 */
	public void launchUserDetailsFragment() {
		// A fresh instance is made when none exists or the previous one was removed, for example
		// popped. While it is still added nothing happens, so the dialog over it does not push a
		// duplicate.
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
		// RESULT_OK tells the calling screen that the account creation is complete.
		setResult(Activity.RESULT_OK);
		finish();
	}

	public void launchUserDetailsV2Activity() {
		startActivity(new Intent(this, UserDetailsV2Activity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// This screen closes once the details screen is started, so back from the details does not
		// return to the creation steps.
		finish();
	}

	@Subscribe
	public void onCreateAccountV2FindPdvEvent(final CreateAccountV2FindPdvEvent event) {
		// A null event type gives null, and the error toast is shown. DISPLAY_POPUP gives true,
		// and the address choice is shown. Any other type gives false, and the store results are
		// shown.
		showFindPdvResult(event.getEventType() == null ? null : event.getEventType() == CreateAccountV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_POPUP,
				event.getAdressList(), event.getStores(), event.getSearched(), event.getErrorMessage());
	}

	@Override
	protected void searchPdv(String searched, double[] localization) {
		DataManager.getInstance().searchPdvCreateAccountV2(searched, localization);
	}

	@Override
	protected int getStepContainerId() {
		// This must be the container used in displayFragmentContent, because the base looks up the
		// search step here after a permission answer.
		return R.id.fragment_user_create_container;
	}
}
