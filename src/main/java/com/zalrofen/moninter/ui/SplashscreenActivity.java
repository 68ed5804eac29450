/*
 * Runs the app's launch screen: it checks for an app update, initialises the data layer and then
 * opens either the ad screen or the home/connection screen. When opened from a notification while
 * the DataManager singleton already exists, it finishes at once. Otherwise onCreate sets up
 * DataManager, registers on the event bus and starts a worker thread that fetches version info
 * synchronously. A returned Version shows an update dialog on the main thread; no Version starts
 * InitLoader, whose completion calls getAds. An AdLoadedEvent from the bus then picks a
 * density-specific image URL, downloads it, and navigates. While paused, the chosen destination is
 * stored and replayed in onResume.
 */
package com.zalrofen.moninter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.AdLoadedEvent;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.loader.InitLoader;
import com.zalrofen.moninter.model.Ad;
import com.zalrofen.moninter.model.Version;
import com.zalrofen.moninter.ui.ad.AdActivity;
import com.zalrofen.moninter.ui.connection.ConnectionHomeActivity;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.utils.AsyncTaskLoaderHelper;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.UIUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SplashscreenActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<DataManager> {

    /**
     * Destination remembered when the image download finishes while the activity is paused.
     */
    private enum NextActivity {
        AD_ACTIVITY, HOME_ACTIVITY;
    }

    /**
     * Created in onCreate on the main thread, so runnables posted from the worker thread run on
     * the UI thread.
     */
    private Handler handler;
    /**
     * True from onPause until onResume (and set again in onDestroy); decides whether navigation
     * runs immediately or is deferred.
     */
    private boolean isPaused;
    /**
     * Image URL kept for a deferred ad launch; onResume uses it only when nextActivity is
     * AD_ACTIVITY and it is non-empty.
     */
    private String url;
    private NextActivity nextActivity;
    private boolean launchNextActivity;
    /**
     * Kept so stopInitializer can cancel a previous load before another is started.
     */
    private InitLoader initLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean extra keyed by the Boolean class name; an intent without extras counts as not
        // from a notification.
        boolean fromNotification = getIntent().getExtras() == null ? false : getIntent().getExtras().getBoolean(Boolean.class.getName());
        handler = new Handler();

        Batch.Push.setGCMSenderId("YOUR_GCM_SENDER_ID");
        Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));

        // Registering even on this early-exit path keeps the unconditional unregister in onDestroy
        // matched.
        if (fromNotification && DataManager.getInstance() != null) {
            BusProvider.getInstance().register(this);
            finish();
        } else {
            // The no-title feature must be requested before setContentView, so that branch
            // precedes the layout.
            if (UIUtils.isHoneyCombOrAfter()) {
                getActionBar().hide();
            } else {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            setContentView(R.layout.activity_splashcreen);

            // An existing singleton is reused; only a missing one is created.
            if(DataManager.getInstance() == null) {
                DataManager.initInstance(this);
            }

            DataManager.getInstance().sendInitialBatchUserData();
            DataManager.getInstance().saveUserRegisteredServerLDC(true);

            // Registered before any ads are requested, since getAds is reached only after the
            // loader started later finishes.
            BusProvider.getInstance().register(this);

            AnalyticsHelper.sendScreen(this, "Ecran - Splashscreen");

            //Check version is valid or not
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives this worker thread a message queue. It is quit before Looper.loop()
                    // at the end, so the thread ends.
                    Looper.prepare();
                    // Blocking call made off the main thread; a non-null Version means the update
                    // dialog is shown instead of starting initialisation directly.
                    final Version version = DataManager.getInstance().getVersionSync();
                    if(version != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final AlertDialogWhite dialogWhite = new AlertDialogWhite();
                                dialogWhite.setMainTextGravity(2);
                                dialogWhite.setCancelable(false);
                                dialogWhite.setMessage(version.getMessageApp());

                                // Status 0 makes the update mandatory: no cancel button, and
                                // continuing opens the store and closes the splash. Otherwise
                                // cancel resumes startup through launchInitializer, while continue
                                // opens the store and leaves the dialog up.
                                final boolean mandatory = version.getStatutApp() == 0;
                                if(mandatory){
                                    dialogWhite.setCancelButtonVisibility(false);
                                }else {
                                    dialogWhite.setCancelClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            launchInitializer();
                                            dialogWhite.dismiss();
                                        }
                                    });
                                }

                                dialogWhite.setContinueClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrlAppStore())));
                                        if(mandatory){
                                            dialogWhite.dismiss();
                                            finish();
                                        }
                                    }
                                });
                                // Goes through showDialog, which commits allowing state loss, so a
                                // post arriving after state was saved does not throw.
                                showDialog(dialogWhite);
                            }
                        });
                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                launchInitializer();
                            }
                        });
                    }
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();
        }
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
        // Launch Ad based screen
        if (launchNextActivity) {
            // A deferred ad launch with an empty URL falls back to the home screen.
            if (nextActivity == NextActivity.AD_ACTIVITY && !TextUtils.isEmpty(url)) {
                launchAdActivity(url);
            } else {
                launchHomeActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Batch.onDestroy(SplashscreenActivity.this);
        isPaused = true;
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Cancels any earlier load, then starts InitLoader under a fresh id with this activity as
     * callbacks; the cast relies on onCreateLoader returning an InitLoader.
     */
    protected void launchInitializer() {
        stopInitializer();
        initLoader = (InitLoader) getSupportLoaderManager().initLoader(AsyncTaskLoaderHelper.getId(), null, this);
    }

    protected void stopInitializer() {
        if (initLoader != null) {
            initLoader.cancelLoad();
            initLoader = null;
        }
    }

    @Subscribe
    public void onAdLoadedEvent(AdLoadedEvent event) {
        // Events that arrive while the activity is finishing are ignored.
        if(!isFinishing()){
            launchNextActivity(event.getAdList());
        }
    }

    /**
     * Expects a non-empty list when not null, as the first ad is read. Example: density 320
     * (XHIGH) selects getXhighUrl; an unlisted density such as 120 uses getHighUrl. A null list
     * goes to the home screen, deferred if paused.
     */
    private void launchNextActivity(ArrayList<Ad> adList) {
        if (adList != null) {
            // If the calling thread has no looper, one is prepared for the download request;
            // quitting it before loop() makes loop() return at once.
            boolean ownLooper = Looper.myLooper() == null;
            if (ownLooper) {
                Looper.prepare();
            }
            Ad currentAd = adList.get(0);

            String url;
            switch (UIUtils.getScreenDensityDpi(this)) {

                case DisplayMetrics.DENSITY_MEDIUM:
                    url = currentAd.getMediumUrl();
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    url = currentAd.getHighUrl();
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    url = currentAd.getXhighUrl();
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    url = currentAd.getXxhighUrl();
                    break;

                default:
                    url = currentAd.getHighUrl();
                    break;
            }

            DataManager.getInstance().downloadImage(this, new ImageHelper.ImageDownloadListener() {

                @Override
                public void onImageDownloaded(String url, Bitmap bitmap, View view) {
                    // A downloaded bitmap leads to the ad screen, a null one to the home screen;
                    // each is deferred instead when paused and not finishing.
                    if (bitmap != null) {
                        if (isPaused && !isFinishing()) {
                            launchNextActivity = true;
                            // Stores the callback's URL, which is then passed to AdActivity in
                            // onResume.
                            SplashscreenActivity.this.url = url;
                            nextActivity = NextActivity.AD_ACTIVITY;
                        } else {
                            launchAdActivity(url);
                        }
                    } else if (isPaused && !isFinishing()) {
                        launchNextActivity = true;
                        nextActivity = NextActivity.HOME_ACTIVITY;

                    } else {
                        launchHomeActivity();
                    }
                }
            }, url, null, true, false);
            if (ownLooper) {
                Looper.myLooper().quit();
                Looper.loop();
            }
        } else if (isPaused && !isFinishing()) {
            launchNextActivity = true;
            nextActivity = NextActivity.HOME_ACTIVITY;
        } else {
            launchHomeActivity();
        }
    }

    private void launchAdActivity(String url) {
        Intent intent = new Intent(this, AdActivity.class);
        // URL extra keyed by the String class name; AdActivity reads it to get the bitmap from
        // DataManager.getImage.
        intent.putExtra(String.class.getName(), url);
        startActivity(intent);
        finish();
    }

    private void launchHomeActivity() {
        // Connection screen when DataManager asks for it; with no instance it falls back to
        // HomeActivity.
        if(DataManager.getInstance() != null && DataManager.getInstance().showConnectionScreen()) {
            startActivity(new Intent(SplashscreenActivity.this, ConnectionHomeActivity.class));
        } else {
            startActivity(new Intent(SplashscreenActivity.this, HomeActivity.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            // On back while not finishing, DataManager is torn down before the default handling
            // closes the activity.
            case KeyEvent.KEYCODE_BACK:
                if (!isFinishing()) {
                    if (DataManager.getInstance() != null) {
                        DataManager.getInstance().onDestroy();
                    }
                }
                return super.onKeyDown(keyCode, event);
            default:
                break;

        }
        return super.onKeyDown(keyCode, event);

    }

    public int showDialog(DialogFragment dialogFragment){
        // Uses the DialogFragment class name as tag and allows state loss.
        return showDialog(getSupportFragmentManager().beginTransaction(), dialogFragment, DialogFragment.class.getName(), true);
    }

    public int showDialog(final FragmentTransaction fragmentTransaction, final DialogFragment dialogFragment, String tag, boolean allowStateLoss){
        fragmentTransaction.add(dialogFragment, tag);
        return allowStateLoss ? fragmentTransaction.commitAllowingStateLoss() : fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Batch.onStart(this);
    }

    @Override
    protected void onStop() {
        // Batch is notified before super.onStop, mirroring onStart where it follows super.
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public Loader<DataManager> onCreateLoader(int id, Bundle bundle) {
        // Always an InitLoader, whatever the id.
        return new InitLoader(this);
    }

    @Override
    public void onLoaderReset(Loader<DataManager> loader) {

    }

    @Override
    public void onLoadFinished(Loader<DataManager> loader, DataManager dataManager) {
        // The delivered DataManager is not used; the singleton is queried instead.
        if(DataManager.getInstance() != null) {
            DataManager.getInstance().getAds();
        }
    }
}
