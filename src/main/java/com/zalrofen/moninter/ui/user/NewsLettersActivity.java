package com.zalrofen.moninter.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;

/**
 * Newsletters subscription activity
 */
public class NewsLettersActivity extends BaseActivity {

    /**
     * Either restored from saved state or created in displayFragmentContent, but never both.
     */
    NewsLettersFragment newsLettersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the account-creation layout; the fragment goes into its
        // fragment_user_create_container.
        setContentView(R.layout.activity_user_create_account);
        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setTopMessage("Je m'inscris", getResources().getDimension(R.dimen.action_bar_small_text_size), 1);
        actionBarHelper.setBottomMessage("aux newsletters", getResources().getDimension(R.dimen.action_bar_big_text_size), 1);
        // On recreation the fragment manager has already restored the fragment. Taking the
        // reference here avoids adding a second instance. It only works if the fragment was saved
        // under this class-name key.
        if (savedInstanceState != null) {
            newsLettersFragment = (NewsLettersFragment) getSupportFragmentManager().getFragment(savedInstanceState, NewsLettersFragment.class.getName());
        } else {
            displayFragmentContent();
        }
    }

    /**
     * Launch user home and finish this activity
     * Called when the user click on the back button of toolbar
     */
    public void LaunchUserHomeActivity() {

        Intent userHomeIntent = new Intent(this, UserHomeActivity.class);
        startActivityForResult(userHomeIntent, 1);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    /**
     * Called when the fragment needs to be displayed
     */
    @Override
    protected void displayFragmentContent() {
        // Adds the fragment only once per activity instance.
        if (newsLettersFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            newsLettersFragment = NewsLettersFragment.newInstance(0);
            ft.add(R.id.fragment_user_create_container, newsLettersFragment, "news letters");
            ft.commit();
        }
    }

    /**
     * Finish this activity and launch home by intent
     */
    public void launchHomeActivityByIntent() {

        // This activity is finished before HomeActivity starts, and the push-left animation
        // applies to that switch.
        finish();
        Intent homeIntent = new Intent(this, HomeActivity.class);
        startActivityForResult(homeIntent, 1);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Called when the user click on the toolbar
     * @return false for item id 0, otherwise the parent's result
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Item id 0 is reported as not handled.
            case 0:
                return false;
            case android.R.id.home:
                LaunchUserHomeActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fired by Android OS when the user clicks on back button
     */
    @Override
    public void onBackPressed(){
        // Back is redirected to UserHomeActivity, the same as the toolbar home button, instead of
        // the default back behavior.
        LaunchUserHomeActivity();
    }
}
