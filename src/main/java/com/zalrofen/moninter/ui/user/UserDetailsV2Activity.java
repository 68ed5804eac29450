/*
 * Shares the state that its steps read and write through public fields: the working user copy, the
 * card creation data, the checked store number and the search type. All four are saved across
 * recreation, and the two fragment references are found again by tag. Store searches go through
 * DataManager.searchPdvCreateFidV2. Their answers come back as FidCreateV2FindPdvEvent and are
 * mapped to the base's three-way display. Steps are pushed with displayStep, under their class
 * names or the two requalif tags. The details fragment is added with no back stack entry, so
 * popping every entry brings the details back.
 */
package com.zalrofen.moninter.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.FidCreateV2FindPdvEvent;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.StoreSearchHostActivity;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreHomeFragment;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchFragment;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.FidDeleteDialog;
import com.zalrofen.moninter.ui.fid.FidCreateV2Fragment;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.squareup.otto.Subscribe;


/**
 * "Mon compte": the user's details, with the password change, adding or creating a card and the
 * store search shown in the same container. The details fragment stays at the bottom of the back
 * stack.
 */
public class UserDetailsV2Activity extends StoreSearchHostActivity {

	/**
	 * Back stack names used in place of the class names when the store search and store
	 * confirmation are opened for the requalif path.
	 */
	public static final String TAG_SEARCH_PDV_REQUALIF = "Search Pdv pref for requalif";
	public static final String TAG_REQUALIF_CU_FIN = "Requalif Cu Fin";

	// Working copy of the user, written by the details fragment when it pauses
	public User backupUser;
	// Card creation data handed back by FidCreateV2Fragment or by FidHomeActivity
	public User fidCreateUser;
	// Store of the card just checked by the add card step
	public String numPdv;
	// "pdvPref" or "pdvFid": the store the search is for
	public String pdvType;

	/**
	 * After recreation both references are looked up again by their class-name tags in onCreate.
	 */
	public UserDetailsV2Fragment userDetailsV2Fragment;
	public FidCreateV2Fragment fidCreateV2Fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);

		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		// Here the home button shows a check mark. From the details it leads to the save question
		// in onOptionsItemSelected.
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_check);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		if (savedInstanceState != null) {
			// The keys match those written in onSaveInstanceState.
			backupUser = (User) savedInstanceState.getSerializable("backupUser");
			fidCreateUser = (User) savedInstanceState.getSerializable("fidCreateUser");
			numPdv = savedInstanceState.getString("numPdv");
			pdvType = savedInstanceState.getString("pdvType");
			FragmentManager fm = getSupportFragmentManager();
			userDetailsV2Fragment = (UserDetailsV2Fragment) fm.findFragmentByTag(UserDetailsV2Fragment.class.getName());
			fidCreateV2Fragment = (FidCreateV2Fragment) fm.findFragmentByTag(FidCreateV2Fragment.class.getName());
		} else {
			// On a first start, card creation data may come with the launching intent. The value
			// is null when there is no such extra.
			fidCreateUser = (User) getIntent().getSerializableExtra(User.class.getName());
			displayFragmentContent();
		}

		sendScreen("Ecran - Mon compte - Mes informations");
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
				// When any step is shown over the details, the home button pops only that step.
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
				} else if (userDetailsV2Fragment.checkUserDetailsChanged()) {
					final AlertDialogWhite dialogWhite = new AlertDialogWhite();
					dialogWhite.setMainTextGravity(2);
					dialogWhite.setMessage(getString(R.string.user_details_change_account_details_confirmation));
					dialogWhite.setContinueClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							userDetailsV2Fragment.updateUserInfo();
							dialogWhite.dismiss();
							finish();
						}
					});
					dialogWhite.setCancelClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogWhite.dismiss();
							finish();
						}
					});
					showDialog(dialogWhite);
				} else {
					finish();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("backupUser", backupUser);
		outState.putSerializable("fidCreateUser", fidCreateUser);
		outState.putString("numPdv", numPdv);
		outState.putString("pdvType", pdvType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void displayFragmentContent() {
		// Adds the details only when no reference exists, so a restored screen, whose reference
		// was found by tag, does not get a second copy.
		if (userDetailsV2Fragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			userDetailsV2Fragment = UserDetailsV2Fragment.newInstance(0);
			ft.add(R.id.fragment_user_details_container, userDetailsV2Fragment, UserDetailsV2Fragment.class.getName());
			ft.commit();
		}
	}


	private boolean isInBackStack(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			// Entry names are the tags given to displayStep. After launchAddFid then
			// launchCreateFid, the names are the AddFid and FidCreateV2Fragment class names.
			if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
				return true;
			}
		}
		return false;
	}

	public User getUser_2() {
		// Until the details fragment has written a working copy, the steps read the user stored in
		// DataManager.
		return backupUser != null ? backupUser : DataManager.getInstance().getCurrentUser();
	}

	public User createUserForUpdate(User originalUser, User finalUser) {
		return userDetailsV2Fragment.createUserForUpdate(originalUser, finalUser);
	}

	/**
	 * Back to the details, dropping every step shown over them.
	 */
	public void launchUserDetailsFragment() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The details stay because
		// they were added with no entry of their own.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void launchChangePwd() {
		displayStep(UserDetailsChangePwdV2Fragment.newInstance(0), UserDetailsChangePwdV2Fragment.class.getName());
	}

	public void launchAddFid() {
		displayStep(UserCreateAccountV2AddFidFragment.newInstance(0, false), UserCreateAccountV2AddFidFragment.class.getName());
	}

	/**
	 * Coming back from the store confirmation returns to the card creation already shown.
	 */
	public void launchCreateFid() {
		if (isInBackStack(FidCreateV2Fragment.class.getName())) {
			// A flag of 0 pops only the entries above the named one. For example, card creation,
			// search, confirmation becomes card creation, with its filled-in fragment kept.
			getSupportFragmentManager().popBackStack(FidCreateV2Fragment.class.getName(), 0);
		} else {
			fidCreateV2Fragment = FidCreateV2Fragment.newInstance(0);
			displayStep(fidCreateV2Fragment, FidCreateV2Fragment.class.getName());
		}
	}

	public void launchPdvFragment(String type) {
		// Set before the search is shown, so the store steps can read which store they are
		// choosing.
		pdvType = type;
		displayStep(ConnectionStoreSearchFragment.newInstance(0), ConnectionStoreSearchFragment.class.getName());
	}

	public void launchPdvFragmentForRequalif(String type) {
		pdvType = type;
		displayStep(ConnectionStoreSearchFragment.newInstance(0), TAG_SEARCH_PDV_REQUALIF);
	}

	public void selectStore(Store store) {
		displayStep(ConnectionStoreHomeFragment.newInstance(0, store), ConnectionStoreHomeFragment.class.getName());
	}

	public void selectStoreCu2(Store store) {
		displayStep(ConnectionStoreHomeFragment.newInstance(0, store), TAG_REQUALIF_CU_FIN);
	}

	public void displayFidDeleteDialog() {
		FidDeleteDialog dialog = new FidDeleteDialog();
		dialog.setTitle(getString(R.string.dialog_caution));
		dialog.setMessage(getString(R.string.dialog_remove_fid_card));
		showDialog(dialog);
	}

	public void showProgressDialog() {
		// Uses the base's progressDialog field, so a find-store answer or onDestroy dismisses it.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		progressDialog.setCancelable(false);
	}

	/**
	 * Home may or may not be under this screen: it is brought back to the top, or started.
	 */
	public void launchHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing Home in the task has the screens above it
		// closed and receives the intent again. Without one, a new Home is started.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	public void launchHomeActivityCu() {
		launchHomeActivity();
	}

	public void launchUserProfileActivity() {
		startActivity(new Intent(this, UserProfileActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// This screen closes once the profile is started, so back does not return here.
		finish();
	}

	@Subscribe
	public void onFidCreateV2FindPdvEvent(final FidCreateV2FindPdvEvent event) {
		// A null type gives the error toast, DISPLAY_POPUP gives the address choice, and any other
		// type gives the store results.
		showFindPdvResult(event.getEventType() == null ? null : event.getEventType() == FidCreateV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_POPUP,
				event.getAdressList(), event.getStores(), event.getSearched(), event.getErrorMessage());
	}

	@Override
	protected void searchPdv(String searched, double[] localization) {
		// The answer comes back as the FidCreateV2FindPdvEvent handled above.
		DataManager.getInstance().searchPdvCreateFidV2(searched, localization);
	}

	@Override
	protected int getStepContainerId() {
		// This must match the container the details and the steps are placed in, because the base
		// looks up the search step here after a permission answer.
		return R.id.fragment_user_details_container;
	}
}
