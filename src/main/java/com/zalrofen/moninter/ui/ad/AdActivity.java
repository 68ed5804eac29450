/*
 * Shows an ad image for four seconds, then opens the connection or home screen. The bitmap comes
 * from DataManager using the URL extra set by the launch screen. A Timer fires navigation on its
 * own thread. If the activity is paused, launchNextActivity only sets a flag that onResume
 * replays. Back and the fragment's close cross cancel the timer and navigate at once, and finish
 * also cancels the timer.
 */
package com.zalrofen.moninter.ui.ad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.connection.ConnectionHomeActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;

import java.util.Timer;
import java.util.TimerTask;

public class AdActivity extends BaseActivity {

    /**
     * Milliseconds, so 4000 means four seconds.
     */
    private static final int AD_TIMER_DELAY = 4000;
    private Timer adTimer;
    private boolean isPaused;
    /**
     * Set when navigation is requested while paused; onResume performs it.
     */
    private boolean launchHomeActivity;

    private AdFragment adFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        getSupportActionBar().hide();


        if (savedInstanceState != null) {
            adFragment = (AdFragment) getSupportFragmentManager().getFragment(savedInstanceState, AdFragment.class.getName());
        } else {
            displayFragmentContent();
        }

        // Started on every onCreate, including recreation, so the full delay restarts.
        launchAdTimer();

        sendScreen("Ecran - Publicité");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if(launchHomeActivity && !isFinishing()) {
            launchNextActivity();
        }
    }

    @Override
    protected void displayFragmentContent() {
        if (adFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            adFragment = AdFragment.newInstance(0,
                    DataManager.getInstance().getImage(getIntent().getStringExtra(String.class.getName())));
            ft.add(R.id.fragment_ad_container, adFragment);
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getSupportFragmentManager().putFragment(outState, AdFragment.class.getName(),adFragment);
        super.onSaveInstanceState(outState);
    }

    private void launchAdTimer() {
        // Cancelling first leaves at most one timer per activity.
        cancelTimer();
        adTimer = new Timer();
        adTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's background thread, not the main thread.
                if(!isFinishing()) {
                    launchNextActivity();
                }
            }
        }, AD_TIMER_DELAY);
    }

    public void launchNextActivity() {
        // While paused, navigation is only recorded and runs in onResume.
        if (isPaused) {
            launchHomeActivity = true;
        } else {
            if (DataManager.getInstance().showConnectionScreen()) {
                startActivity(new Intent(AdActivity.this, ConnectionHomeActivity.class));
            } else {
                startActivity(new Intent(AdActivity.this, HomeActivity.class));
            }
            finish();
        }
    }

    public void cancelTimer() {
        if (adTimer != null) {
            adTimer.cancel();
            // purge drops the cancelled tasks from the timer's queue.
            adTimer.purge();
            adTimer = null;
        }
    }

    @Override
    public void finish() {
        // Cancelling here covers every exit path, so the timer cannot fire after another route has
        // started navigation.
        super.finish();
        cancelTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so instead of the default finish it moves on to the
        // next screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelTimer();
            launchNextActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
