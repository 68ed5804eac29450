/*
 * Shows the contributor invitation flow under a red action bar that has a back logo and the
 * activity title. A fresh start adds ContributorInviteFragment to fragment_contributor. After
 * recreation, only its reference is read back from the bundle, where onSaveInstanceState stored it
 * under the fragment's class name. displayInviteListFragmentContent can add
 * ContributorInviteListFragment to the same container. launchUserProfileActivity opens the profile
 * screen with a custom transition, and the home item finishes the activity.
 */
package com.zalrofen.moninter.ui.contributor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.shoppinglist.ShoppingListFragment;
import com.zalrofen.moninter.ui.user.UserProfileActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;

public class ContributorInviteActivity extends BaseActivity {

    /** Activity's fragments **/
    private ContributorInviteFragment contributorInviteFragment;
    private ContributorInviteListFragment contributorInviteListFragment;


    /** Methods **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contributor);

        // The action bar is configured before any fragment is added; the title is the activity
        // label, drawn bold at the action_bar_big_text_size dimension.
        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setSingleMessage(this.getTitle().toString(),getResources().getDimension(R.dimen.action_bar_big_text_size),Typeface.BOLD);

        // On recreation the fragment manager restores the added fragment on its own, so only the
        // field is refilled here to avoid a duplicate add.
        if (savedInstanceState != null) {
            contributorInviteFragment = (ContributorInviteFragment) getSupportFragmentManager().getFragment(savedInstanceState, ContributorInviteFragment.class.getName());
        }
        else {
            displayFragmentContent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment only accepts a fragment the manager currently holds, so isAdded keeps out
        // one whose commit has not run yet.
        if (contributorInviteFragment != null && contributorInviteFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, ContributorInviteFragment.class.getName(), contributorInviteFragment);
        }
    }

    @Override
    protected void displayFragmentContent() {
        if (contributorInviteFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // newInstance writes index 0, the MY_LISTS container type and list id -1 into the
            // fragment's arguments.
            contributorInviteFragment = ContributorInviteFragment.newInstance(0, ShoppingListFragment.FragmentContainer.MY_LISTS, -1);
            ft.add(R.id.fragment_contributor, contributorInviteFragment);
            ft.commit();
        }
    }

    /**
     * Adds the list fragment into the same container on top of its current content, at most once
     * per activity instance. This reference is not written to the saved state, so it is null again
     * after recreation.
     */
    protected void displayInviteListFragmentContent() {
        if (contributorInviteListFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            contributorInviteListFragment = ContributorInviteListFragment.newInstance(0, ContributorInviteListFragment.FragmentContainer.MY_LISTS, -1);
            ft.add(R.id.fragment_contributor, contributorInviteListFragment);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Id 0 is answered with false directly; any other id, including home after finish, also
        // goes through the base class handling.
        if (item.getItemId() == 0)
            result = false;
        else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                default:
                    break;
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Opens the user profile screen
     */
    public void launchUserProfileActivity() {
        // An explicit intent targets UserProfileActivity within this app.
        Intent GOTO_UserProfileActivity = new Intent(this, UserProfileActivity.class);
        startActivity(GOTO_UserProfileActivity);
        // Must follow startActivity so the push_left animations replace the default transition for
        // this launch.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
