/*
 * Hosts the loyalty card screen. onCreate sets up the red action bar and, on first creation only,
 * puts the card fragment into the container; subclasses choose the first fragment through
 * displayFragmentContent. Removing the card goes through displayFidDeleteDialog, then
 * showProgressDialog, then a FidDeletedEvent from the bus, whose handler closes the progress and
 * either finishes with RESULT_OK or shows the error. Back first closes the magnified barcode.
 */
package com.zalrofen.moninter.ui.fid;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.FidDeletedEvent;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.FidDeleteDialog;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.squareup.otto.Subscribe;

/**
 * The loyalty card with its barcode (FidDetailsFragment). The Boolean extra tells whether it was
 * opened from the shopping screen, in which case the card cannot be removed here.
 */
public class FidDetailsActivity extends BaseActivity {

	/**
	 * Kept so the delete handler and onDestroy can close it; null when none is shown.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fid_details);

		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		// On recreation the fragment manager has already put the shown fragment back
		if (savedInstanceState == null) {
			displayFragmentContent();
		}

		sendScreen("Ecran - Fidélité - Ma carte");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 0 is refused here, before the superclass sees it.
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
	protected void onDestroy() {
		// A dialog still shown when the activity is destroyed would leak its window.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is set right after finish so the screen slides out to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void displayFragmentContent() {
		displayFragment(FidDetailsFragment.newInstance(0));
	}

	protected void displayFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace keeps a single fragment in the container, which lets the V2 screen switch
		// between details and card.
		ft.replace(R.id.fragment_fid_details_container, fragment);
		ft.commit();
	}

	/**
	 * Back first closes the magnified barcode of the card when it is shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && hideCardOverlay()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True when the card was shown magnified and is not any more. The card fragment only binds
	 * its overlay for a user with a card number.
	 */
	protected boolean hideCardOverlay() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_fid_details_container);
		User user = DataManager.getInstance().getCurrentUser();
		// The chain stops at the first false value, so hideOveray runs only on a card fragment
		// whose view exists, for a user with a card number; otherwise the result is false and Back
		// goes on as usual.
		return fragment instanceof FidDetailsFragment && fragment.getView() != null && user != null && user.getNumfid() != null
				&& ((FidDetailsFragment) fragment).hideOveray();
	}

	public boolean isFromShoppingScreen() {
		// The extra's key is the Boolean class name; without the extra the result is false.
		return getIntent().getBooleanExtra(Boolean.class.getName(), false);
	}

	public void launchHomeActivity() {
		// Called after a successful removal, so the launching activity receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	public void displayFidDeleteDialog() {
		FidDeleteDialog dialog = new FidDeleteDialog();
		dialog.setTitle(getString(R.string.dialog_caution));
		dialog.setMessage(getString(R.string.dialog_remove_fid_card));
		showDialog(dialog);
	}

	public void showProgressDialog() {
		// Dismissed when FidDeletedEvent arrives
		progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		progressDialog.setCancelable(false);
	}

	/**
	 * Without the card there is nothing left to show here. Subclasses must redeclare it with
	 * {@code @Subscribe}: the bus only looks at the methods of the registered class itself.
	 */
	@Subscribe
	public void onFidDeletedEvent(final FidDeletedEvent event) {
		// Events that arrive while the activity is finishing are ignored.
		if (!isFinishing()) {
			// The dialog work and finish run in a later message on handler, not inside the bus
			// delivery.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Null when no progress was shown, or when it was already closed.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (event.isFidDeleted()) {
						launchHomeActivity();
					} else {
						ConnectionAlertDialog dialog = new ConnectionAlertDialog(event.getErrorMessage());
						showDialog(dialog);
					}
				}
			});
		}
	}
}
