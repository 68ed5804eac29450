/*
 * Runs the tutorial video screen: it hides the action bar, attaches one VideoFragment or takes
 * back the one restored after recreation, and records that the tutorial has been shown. Every
 * exit, whether from the home item, the back key or the fragment's close cross, goes through
 * leaveActivity. That method reads the fragment's step and finished flag to send an analytics
 * event, opens MyListsActivity when the launching intent marked this as a first showing, and then
 * finishes.
 */
package com.zalrofen.moninter.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.shoppinglist.MyListsActivity;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

public class VideoActivity extends BaseActivity {

    /// Fragments ///
    private VideoFragment videoFragment;

    /**
     * Comes from the launching intent's boolean extra keyed by Boolean's class name; when true,
     * leaving opens the lists screen.
     */
    private boolean firstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getSupportActionBar().hide();
        // The launching intent must carry extras, since getExtras is dereferenced directly; a
        // missing key reads as false.
        firstTime = getIntent().getExtras().getBoolean(Boolean.class.getName());
        if (savedInstanceState != null) {
            // The fragment manager re-adds saved fragments itself, so only the reference is
            // fetched, under the key used in onSaveInstanceState; adding again would stack a
            // second fragment.
            videoFragment = (VideoFragment) getSupportFragmentManager().getFragment(savedInstanceState, VideoFragment.class.getName());
        } else {
            displayFragmentContent();
        }

        // Runs on every creation, including after a configuration change.
        DataManager.getInstance().saveTutorialDisplayed(true);

        sendScreen("Ecran - Listes - Tutoriel");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // An item with id 0 is reported as not handled, without reaching the base class.
        if (item.getItemId() == 0) {
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                leaveActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true with no items, so the activity shows no options menu of its own.
        return true;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Saved under the class name so onCreate can fetch the same instance back after
        // recreation.
        getSupportFragmentManager().putFragment(outState, VideoFragment.class.getName(), videoFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void displayFragmentContent() {
        // Guards against adding a second fragment when one is already attached.
        if (videoFragment == null) {
            final FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();

            // create fragment for display
            videoFragment = VideoFragment.newInstance(0);
            ft.add(R.id.fragment_video_container, videoFragment);

            ft.commit();
        }
    }

    public void leaveActivity() {
        String message = null;
        Long mesureAction = null;
        // Steps 0 to 2 send "tutoriel quitté" with a measure of step + 1, so leaving at step 1
        // sends 2. Step 3 sends "tutoriel fini" with no measure once its clip completed, and
        // otherwise "tutoriel quitté" with 4.
        switch (videoFragment.getStep()) {
            case VideoFragment.STEP_PART_0:
                message = "tutoriel quitté";
                mesureAction = 1l;
                break;
            case VideoFragment.STEP_PART_1:
                message = "tutoriel quitté";
                mesureAction = 2l;
                break;
            case VideoFragment.STEP_PART_2:
                message = "tutoriel quitté";
                mesureAction = 3l;
                break;
            case VideoFragment.STEP_PART_3:
                if (videoFragment.isVideoFinished()) {
                    message = "tutoriel fini";
                } else {
                    message = "tutoriel quitté";
                }
                if (videoFragment.isVideoFinished()) {
                    mesureAction = null;
                } else {
                    mesureAction = 4l;
                }
                break;
        }
        AnalyticsHelper.sendEvent(this, "Tutoriel", message, null, mesureAction);
        if (firstTime) {
            Intent i = new Intent(this, MyListsActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back runs the same exit path as the home item before the default key handling.
            leaveActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

}
