/*
 * Hosts one ContributorFragment with the action bar hidden. On a fresh start onCreate calls
 * displayFragmentContent, which adds the fragment to fragment_home_container once. After
 * recreation, onCreate only recovers the reference that onSaveInstanceState stored under the
 * fragment's class name. Selecting the home item finishes the activity.
 */
package com.zalrofen.moninter.ui.contributor;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;

public class ContributorActivity extends BaseActivity {

    /** Activity's fragments **/
    private ContributorFragment contributorFragment;


    /** Methods **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contributor);

        getSupportActionBar().hide();
        // A non-null bundle means the fragment manager re-adds the saved fragment itself, so
        // adding it again here would stack a second copy in the container.
        if (savedInstanceState != null) {
            contributorFragment = (ContributorFragment) getSupportFragmentManager().getFragment(savedInstanceState, ContributorFragment.class.getName());
        }
        else {
            displayFragmentContent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contributorFragment != null) {
            // The key must match the one read back in onCreate for the reference to survive
            // recreation.
            getSupportFragmentManager().putFragment(outState, ContributorFragment.class.getName(), contributorFragment);
        }
    }

    @Override
    protected void displayFragmentContent() {
        // The null check keeps repeated calls from adding more than one fragment per activity
        // instance.
        if (contributorFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            contributorFragment = ContributorFragment.newInstance(0);
            ft.add(R.id.fragment_home_container, contributorFragment);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // An item id of 0 returns false without reaching the base class; every other id, home
        // included, is still passed to super after the switch.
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

}
