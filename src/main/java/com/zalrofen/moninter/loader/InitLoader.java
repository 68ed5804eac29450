package com.zalrofen.moninter.loader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.event.BenefitsListEvent;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.model.BenefitCategory;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.Univers;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.SplashscreenActivity;
import com.zalrofen.moninter.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Startup loader. It makes sure DataManager exists and its database is filled, handles push
 * registration, then starts the first syncs. It delivers the DataManager singleton.
 */
public class InitLoader extends AsyncTaskLoader<DataManager> {

    /**
     * Never assigned in this class, so onStartLoading always sees null and starts a new load.
     */
    private ArrayList<Univers> universList;
    private Context context;

    private GoogleCloudMessaging gcm;
    private String regid;

    // Identifiant de l'application sur  GOOGLE PROJECT ( pour les PUSH GCM )
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    public InitLoader(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Called when there is new data to deliver to the client. The super class
     * will take care of delivering it; the implementation here just adds a
     * little more logic.
     */
    @Override
    public void deliverResult(DataManager universList) {

        // Results arriving after a reset are dropped.
        if (!isReset()) {
            super.deliverResult(universList);
        }

    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {

        // takeContentChanged is evaluated first, so the pending-change flag is consumed on every
        // start.
        if (takeContentChanged() || universList == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * @see android.support.v4.content.Loader#forceLoad()
     */

    public void forceLoad(int identifier) {
        // identifier is ignored.
        forceLoad();
    }

    /**
     * Background runnable task for AsyncTaskLoader
     */
    @Override
    public DataManager loadInBackground() {
        // The singleton is created lazily here on the background thread. Every later getInstance()
        // call in this class relies on it.
        if (DataManager.getInstance() == null) {
            DataManager.initInstance(getContext());
        }

        // Database init comes before push setup and sync, because both read their state from
        // DataManager.
        if (DataManager.getInstance().needDatabaseInit()) {
            DataManager.getInstance().initData(context);
        }

        // C'est ici qu'on enregistre l'application en tant que recepteur de PUSH Notif ( Play Services )
        try {
            // Only RuntimeException is caught, for example from getAppVersion or the Activity
            // cast. Loading then continues with the sync.
            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(context);
                regid = getRegistrationId(context.getApplicationContext());
                // An empty id means there was no registration or the app version changed. The
                // stored id is cleared and the sent flag reset before registering again.
                if (regid.isEmpty()) {
					if (DataManager.getInstance().getPushRegId() != null){
                        DataManager.getInstance().savePushRegId("");
					}
					DataManager.getInstance().savePushRegIdSent(false);
                    registerInBackground();
				} else {
					// A valid id the backend has not acknowledged is sent again on every start
					// until the flag is set.
					if(!DataManager.getInstance().isPushRegIdSent()){
                        DataManager.getInstance().sendDevicePushKey();
					}
				}
            }
        } catch (RuntimeException rt) {
            Log.i("MFSC", "runtime exception while loading in background");
        }


        // Runs even when push setup failed or was skipped.
        launchSyncProcess();
        return DataManager.getInstance();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // onStopLoading and onDestroy null the context, so fall back to the loader's own context.
        if (context == null) context = getContext();
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The cast requires an Activity. With any other context it throws
                // ClassCastException, which loadInBackground catches.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(context.getApplicationContext(), "This device does not support Google Cloud Messaging", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration id for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration id, or empty string if the registration is not
     * complete.
     */
    private String getRegistrationId(Context context) {
        // Starts empty rather than null, so the caller's isEmpty() cannot hit a null.
        String registrationId = new String();

        if (DataManager.getInstance() != null && DataManager.getInstance().getPushRegId() != null){
            registrationId = DataManager.getInstance().getPushRegId();
		}
        if (TextUtils.isEmpty(registrationId)) {
            Log.i("MFSC", ">>> GCM - Registration not found..");
            registrationId = "";
        } else {

            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = DataManager.getInstance().getPushAppVersion();
            // This branch is reached only with a non-empty stored id, which implies the
            // DataManager instance exists.
            int currentVersion = getAppVersion(context);
            // Any version difference, not only an upgrade, forces a new registration.
            if (registeredVersion != currentVersion) {
                //Registered version mistmatch ..
                registrationId = "";
            }
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Registers the application with GCM servers and stores the registration
     * id and app versionCode.
     */
    private String registerInBackground() {
        String msg = "";

        // Registration is skipped while the hosting Activity is finishing. The cast assumes an
        // Activity context.
        if (!((Activity) context).isFinishing()) {

            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
                }
                // register() is a blocking network call. It runs here because loadInBackground is
                // off the main thread.
                regid = gcm.register(SENDER_ID);
                msg = "Device registered, registration ID=" + regid;
                // The id and the app version are saved together so getRegistrationId can detect an
                // update on the next start.
                DataManager.getInstance().savePushRegId(regid);
                DataManager.getInstance().savePushAppVersion(getAppVersion(context.getApplicationContext()));
                sendRegistrationIdToBackend();
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
                ex.printStackTrace();
            }
        }
        // The caller in this class ignores the returned text.
        return msg;
    }


    /**
     * Sends the registration ID to the backend.
     */
    private void sendRegistrationIdToBackend() {
        DataManager.getInstance().sendDevicePushKey();
    }


    /**
     * Permet de lancer les synchro au démarrage de l'app
     */
    private void launchSyncProcess() {
        // Comparing the simple name first means the cast applies only to SplashscreenActivity.
        // Contexts of other classes pass this test whatever their state.
        if (context != null
                && (!context.getClass().getSimpleName().equals("SplashscreenActivity")
                || !((SplashscreenActivity) context).isFinishing())
                && DataManager.getInstance() != null) {

            // The flag is set before the call so a second start does not launch the same user sync
            // again.
            if (DataManager.getInstance().getCurrentUser() != null && !DataManager.getInstance().isUserInfoSync) {
                DataManager.getInstance().isUserInfoSync = true;
                DataManager.getInstance().getUserInfosSync(false);
            }

            /* Synchronisation de la page d'accueil si la MAJ n'a pas encore été faite */
            if (!DataManager.getInstance().isInitHomeScreenInfosDone()) {
                // Vérifier si compte Client Intermarché ou Pro - Cas d'un compte Pro ( CU2 ) : supprimer le User courant
                DataManager dm = DataManager.getInstance();
                User u = dm.getCurrentUser();
                // A non-empty statutRequalifCU2 marks a pro account. It is disconnected and its
                // local user, contributors and store preferences are removed.
                if (u != null && u.getStatutRequalifCU2() != null && !u.getStatutRequalifCU2().equals("")) {
                    //  La personne est pro
                    dm.disconnectUserRequest();

                    // suppression du compte pro en local
                    dm.getSqlUtils().deleteUser(DataManager.getInstance().getCurrentUser().getId());

                    // suppression des adhérents en local et de l'association entre le pro et les adhérents
                    dm.getSqlUtils().deleteAllContributorRelation();
                    dm.getSqlUtils().deleteAllContributor();

                    if (dm.getSettings().getPdvDrv() != null && !dm.getSettings().getPdvDrv().equals("")) {
                        dm.getSettings().savePdvDrv("");
                    }
                    if (dm.getSettings().getPdvPref() != null && !dm.getSettings().getPdvPref().equals("")) {
                        dm.getSettings().savePdvPref("");
                    }
                } else {
                    // Conditions pour déclencher la synchro de solde de la Carte
                    if (u != null && u.getNumfid() != null && !u.getNumfid().equals("")) {
                        // Balance sync needs a non-empty card number, along with the name and
                        // birth date of the user.
                        dm.fidSoldeSync(u.getLastName(), u.getFirstName(), u.getNumfid(), u.getBirthDate());
                    }
                    if (u != null && u.getNumfid() != null && !u.getNumfid().equals("")) {
                        // on lance la synchro et on la traite côté custom event
                        loadPersonnalBenefits();
                    }

                    // Conditions pour déclencher la synchro du catalogue
                    if (!TextUtils.isEmpty(dm.getPdvPref())
                            && dm.needCatalogSync()) {
                        dm.getCatalogListSync();
                    }
                }
            }

            // Set whenever the outer checks pass, pro accounts included. The home-screen block
            // therefore runs only once until the flag is cleared.
            DataManager.getInstance().setInitHomeScreenInfosDone(true);
        }
    }


    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
        // Dropping the context means a stopped loader holds no Activity. launchSyncProcess then
        // skips, and checkPlayServices falls back to getContext().
        context = null;
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

    }

    /**
     * Not a Loader callback, so it runs only when called explicitly.
     */
    protected void onDestroy() {
        context = null;
    }

    private void loadPersonnalBenefits(){

        // The event is always posted in finally. isBenefitListLoaded is false for an empty list or
        // any caught error.
        BenefitsListEvent ble = new BenefitsListEvent();
        ArrayList<Load2CardVoucher> avantages = new  ArrayList<>();

        try {
            avantages = HttpService.getLoad2CardWs1();
            if(avantages != null && avantages.size() != 0){
                // Stored benefits are cleared only when the new list is non-empty, so an empty
                // response keeps the old ones.
                DataManager.getInstance().clearPersonnalBenefit();
                for(Load2CardVoucher pb: avantages){
                    // A NullPointerException on one voucher skips that item without stopping the
                    // others.
                    try {
                        DataManager.getInstance().savePersonalBenefitV2(pb);
                    }catch(NullPointerException npe){
                        // rien à faire là
                    }
                }
            }
            if (avantages != null && avantages.size() != 0) {
                ble.setAvantages(avantages);
                ble.setIsBenefitListLoaded(true);
                Logger.d("on enregistre les avantages dans le dataManager , nb d'avantages : " + avantages.size());
                // The in-memory list is cleared and refilled in place, so existing references see
                // the new content.
                if(DataManager.getInstance().mPersonalBenefitListV2 != null ){
                    DataManager.getInstance().mPersonalBenefitListV2.clear();
                }else{
                    DataManager.getInstance().mPersonalBenefitListV2 = new ArrayList<>();
                }
                DataManager.getInstance().mPersonalBenefitListV2.addAll(avantages);
            } else {
                ble.setIsBenefitListLoaded(false);
            }
            // Categories are fetched even when the voucher list is empty. A failure here comes
            // after the vouchers are saved but still marks the event as not loaded.
            ArrayList<BenefitCategory> categories = HttpService.getCategoriesLoad2CardWs4();
            if(categories != null && categories.size() > 0){
                DataManager.getInstance().clearAllBenefitCategories();
                for(BenefitCategory bc : categories){
                    DataManager.getInstance().savePersonalBenefitCategoryV2(bc);
                }
            }
        } catch (IOException e) {
            // An IOException has no numeric code, so the code is sent as an empty string.
            ble.setErrorCode("");
            ble.setErrorMessage(e.getMessage());
            ble.setIsBenefitListLoaded(false);
            e.printStackTrace();
        }catch(NetworkException ne){
            ble.setErrorCode(String.valueOf(ne.getErrorCode()));
            ble.setErrorMessage(ne.getMessage());
            ble.setIsBenefitListLoaded(false);
            ne.printStackTrace();
        }catch(NullPointerException npe ){
            ble.setErrorCode("");
            ble.setErrorMessage(npe.getMessage());
            ble.setIsBenefitListLoaded(false);
            npe.printStackTrace();
        }finally{
            BusProvider.getInstance().post(ble);
        }
    }
}
