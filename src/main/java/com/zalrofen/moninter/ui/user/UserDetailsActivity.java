/*
 * Hosts a UserDetailsFragment, adding it on a first launch and, after recreation, only looking up
 * the copy that onSaveInstanceState saved. The action bar's home button asks the fragment to
 * refresh and compare the user details. If they changed, a confirmation dialog either saves and
 * closes or just closes; otherwise the activity closes at once. Public helpers start the child
 * user and card screens, show a blocking progress dialog, and close with RESULT_OK. That progress
 * dialog is dismissed when a FidDeletedEvent arrives on the Otto bus.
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

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.FidDeletedEvent;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.FidDeleteDialog;
import com.zalrofen.moninter.ui.fid.FidAddActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.squareup.otto.Subscribe;

public class UserDetailsActivity extends BaseActivity {

	/**
	 * Null until displayFragmentContent adds it or onCreate restores it from the saved Bundle.
	 */
	private UserDetailsFragment userDetailsFragment;
	/**
	 * Set only by showProgressDialog, so it stays null if that was never called; onFidDeletedEvent
	 * checks for that.
	 */
	private ProgressDialog progressDialog;
    public static final int RESULT_STORE = 101;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// INIT GLOBALS
		super.onCreate(savedInstanceState);

		// SET LAYOUT
		setContentView(R.layout.activity_user_details);

		// INIT ACTION BAR
        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_check);
        actionBarHelper.setSingleMessage(getTitle().toString(),
                getResources().getDimension(R.dimen.action_bar_big_text_size),1);

		// INIT
		if (savedInstanceState != null) {
			// The fragment manager re-adds the fragment by itself. Here the reference is only read
			// back under the class-name key written in onSaveInstanceState. Calling
			// displayFragmentContent instead would see a null field and add a second copy.
			userDetailsFragment = (UserDetailsFragment) getSupportFragmentManager().getFragment(
					savedInstanceState, UserDetailsFragment.class.getName());
		} else {
			displayFragmentContent();
		}

		//GA
        sendScreen("Ecran - Mon compte - Accueil");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// No items are added, so only the home button reaches onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// PERFORM
		if (item.getItemId() == Menu.NONE) {
			// Items with id Menu.NONE are reported as not handled.
			return false;
		}

		// SELECT
		switch (item.getItemId()) {

		case android.R.id.home:

			userDetailsFragment.updateUserWhoInfo();
			if (userDetailsFragment.checkUserDetailsChanged()) {
				final AlertDialogWhite dialogWhite = new AlertDialogWhite();

				dialogWhite.setMainTextGravity(2);

				dialogWhite.setMessage(getString(R.string.user_details_change_account_details_confirmation));

				dialogWhite.setContinueClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Continue saves through the fragment before closing; cancel closes
						// without saving.
						userDetailsFragment.updateUserInfo();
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

			}else{
				finish();
			}
			// After the break the home item still falls through to super.onOptionsItemSelected,
			// whether finish() ran or the dialog is showing.
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Uses the same key that onCreate reads back.
		fragmentManager.putFragment(outState, UserDetailsFragment.class.getName(), userDetailsFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Every close plays the right-slide exit animation, including closes from the dialogs and
		// from launchHomeActivity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Fragment
	 */
	@Override
	protected void displayFragmentContent() {

		// The null check keeps a repeated call from adding a second fragment.
		if (userDetailsFragment == null) {

			// BEGIN
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			// CREATE & ADD
			userDetailsFragment = UserDetailsFragment.newInstance(0);
			fragmentTransaction.add(R.id.fragment_user_details_container, userDetailsFragment);

			// COMMIT
			fragmentTransaction.commit();
		}
	}

	/**
	 * DIALOGS
	 */
	public void displayFidDeleteDialog() {
		FidDeleteDialog dialog = new FidDeleteDialog();
		dialog.setTitle(getString(R.string.dialog_caution));
		dialog.setMessage(getString(R.string.dialog_remove_fid_card));
		showDialog(dialog);
	}

	/**
	 * PROGRESS
	 */
	public void showProgressDialog() {
		// Indeterminate, with an empty title. Because it is not cancelable, back cannot close it;
		// it stays until onFidDeletedEvent dismisses it.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		progressDialog.setCancelable(false);
	}

	/**
	 * EVENTS
	 */

	@Subscribe
	public void onFidDeletedEvent(final FidDeletedEvent event) {
		// The dismissal is posted through the base class handler, not done inline, and is skipped
		// once the activity is finishing.
		if (!this.isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * ACTIVITIES
	 */
	public void launchUserCreatePasswordActivity(String email) {
		Bundle b = new Bundle();
		// The email is keyed by String's class name, so the started activity has to read it with
		// that same key.
		b.putString(String.class.getName(), email);
		Intent data = new Intent(UserDetailsActivity.this, UserCreatePasswordActivity.class);
		data.putExtras(b);
		// Every child launch here uses request code 1 and the left-slide animation, the mirror of
		// finish()'s right slide.
		startActivityForResult(data, 1);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void launchHomeActivity() {

		// Returns RESULT_OK to the caller before closing; RESULT_STORE is not used on this path.
		setResult(RESULT_OK);
		finish();
	}
	
	public void launchUserCreateAccountActivity() {
		startActivityForResult(new Intent(UserDetailsActivity.this, UserCreateAccountV2Activity.class),
                1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void launchUserLoginActivity() {
		startActivityForResult(new Intent(UserDetailsActivity.this, UserLoginActivity.class), 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}
	
	public void launchUserFidAddActivity() {
		startActivityForResult(new Intent(UserDetailsActivity.this, FidAddActivity.class), 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}



	

}
