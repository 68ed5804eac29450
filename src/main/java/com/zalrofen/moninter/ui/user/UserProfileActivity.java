/*
 * Shows the account profile screen. It hosts a UserProfileFragment under a red action bar titled
 * with the activity title, and records the page tag through BatchHelper. Both the up button and
 * back go to HomeActivity through launchHomeActivityByIntent, which closes this screen and then
 * starts home. The contributor screens are started for a result. Any RESULT_OK that comes back
 * makes this screen return RESULT_OK to its own caller and close. The fragment is saved in and
 * restored from the instance state under its class name, as in the login screen.
 */
package com.zalrofen.moninter.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.contributor.ContributorInviteActivity;
import com.zalrofen.moninter.ui.contributor.ContributorParticipateActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.BatchHelper;

public class UserProfileActivity extends BaseActivity {

	public static final int RESULT_STORE = 101;

	/**
	 * The screen tag sent to batch
	 */
	public static final String BATCH_PAGE_TAG = "mon_compte";

	private UserProfileFragment userProfileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_user_profile);

	    // Action bar
	    actionBarHelper.setActionBarLayout(getActionBarBackground());
	    actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
	    // The single action bar line uses the activity title from the manifest or a setTitle call,
	    // at the big text size.
	    actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

        if (savedInstanceState != null) {
            userProfileFragment = (UserProfileFragment) getSupportFragmentManager().getFragment(savedInstanceState, UserProfileFragment.class.getName());
        } else {
            displayFragmentContent();
        }

	    sendScreen("Ecran - Mon compte - Accueil");
	    // Marks this page as visited under "mon_compte".
	    BatchHelper.setVisitedPage(BATCH_PAGE_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0){
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
            {
                // Up starts HomeActivity instead of just closing this screen, and the item is
                // still passed to the superclass afterwards.
                launchHomeActivityByIntent();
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
        // If putFragment or the superclass call throws NullPointerException, the exception is only
        // logged at info level and the rest of the save is skipped.
        try {
            getSupportFragmentManager().putFragment(outState, UserProfileFragment.class.getName(), userProfileFragment);
            super.onSaveInstanceState(outState);
        } catch (NullPointerException e) {
            Log.i("<<<MAT>>>", "NullPointerException UserProfileActivity");
        }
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
        if (userProfileFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            userProfileFragment = UserProfileFragment.newInstance(0);
            ft.add(R.id.fragment_user_profile_container, userProfileFragment);
            ft.commit();
        }
    }

    /**
     * finish runs before the start call, so this screen is already closing when
     * UserDetailsV2Activity is launched with request code 1.
     */
    public void launchUserDetailsActivity() {
	    finish();
	    startActivityForResult(new Intent(UserProfileActivity.this, UserDetailsV2Activity.class), 1);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

	public void launchContributorInviteActivity() {
		startActivityForResult(new Intent(UserProfileActivity.this, ContributorInviteActivity.class), 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void launchParticipateActivity() {
		startActivityForResult(new Intent(UserProfileActivity.this, ContributorParticipateActivity.class), 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}


	public void launchHomeActivityByIntent() {
		finish();
		startActivityForResult(new Intent(UserProfileActivity.this, HomeActivity.class), 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void launchHomeActivity() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The request code is ignored. For example, ContributorInviteActivity ending with
		// RESULT_OK makes this screen pass RESULT_OK up and close as well.
		if (resultCode == Activity.RESULT_OK) {
			launchHomeActivity();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The superclass is not called. Back finishes, and then launchHomeActivityByIntent
		// finishes again and starts HomeActivity.
		finish();
		launchHomeActivityByIntent();
	}
}
