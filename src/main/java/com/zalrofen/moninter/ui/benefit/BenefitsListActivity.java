/*
 * Shows the user's personal benefit vouchers in a list fragment and keeps a basket of vouchers
 * waiting to be loaded. The basket is copied into the shared DataManager basket on create, pause
 * and destroy, and read back from it on resume. On create, a connection plus a non-empty
 * getNumfid() value leads either straight to the list or to a blocking progress dialog and a WS1
 * call; otherwise cached benefits or a no-connection fragment are shown. Answers arrive as Otto
 * bus events: a loaded WS1 answer starts WS2, the WS2 answer redraws the list, and a WS3 answer
 * moves the matched vouchers out of the basket into the stored loaded benefits. Back and home
 * navigation follow one rule: go back to the loaded view, close the screen, or ask through a
 * dialog what to do with a non-empty basket.
 */
package com.zalrofen.moninter.ui.benefit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.ActivityBenefitsListWs3Event;
import com.zalrofen.moninter.event.BenefitsImageLoadedEvent;
import com.zalrofen.moninter.event.BenefitsListWs1Event;
import com.zalrofen.moninter.event.BenefitsListWs2Event;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.loader.PersonnalBenefitsLoader;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefitArticle;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.dialog.AddLoadedPersonalBenefitArticleDialog;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.InfoBenefitsDialog;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.AsyncTaskLoaderHelper;
import com.zalrofen.moninter.utils.BatchHelper;
import com.zalrofen.moninter.utils.BenefitNavigationDrawerHelper;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

/**
 * Benefits list activity containing a ListView with all the benefits
 */
public class BenefitsListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<Load2CardVoucher>>{

    /**
     * Passed to BatchHelper.setVisitedPage in onCreate to record this screen as visited.
     */
    public static final String BATCH_PAGE_TAG = "avantages_perso";

    /* Drawer menu **/
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    public BenefitNavigationDrawerHelper drawerHelper;
    public TextView drawerButton;
    /**
     * Built in initDrawer and registered as the drawer listener, so that opening or closing the
     * drawer redraws the options menu.
     */
    private ActionBarDrawerToggle drawerToggle;
    private View drawerClose;

    public ConnectivityHelper conHelper;
    /**
     * Working copy of the basket. It is filled from DataManager.mBasket plus an optional intent
     * voucher, and written back to mBasket in onCreate, onPause and onDestroy. An empty list is
     * never written back, so emptying this list alone leaves mBasket unchanged.
     */
    private ArrayList<Load2CardVoucher> avantagesToLoad;
    public boolean isNewBenefitLoaded = false;
    /**
     * True only when the stored no-benefit flag is exactly the string "true".
     */
    public boolean isLoadedBenefit;
    public boolean showJustLoadedDialog = false;
    /**
     * Set when WS1 is started, and cleared by the WS1 handler when the list is not loaded or by
     * the WS2 handler.
     */
    public boolean isCurrentlyLoadingBenefit = false;
    /**
     * Tells which view the fragment is showing and drives the back and home rules. It defaults to
     * true, can be overridden by the "showArticleToLoad" extra, and is set again by the WS2 and
     * WS3 handlers.
     */
    public boolean showLoadedBenefits = true;
    public boolean isFirstConnexion;

    private boolean itemClickable;
    private boolean isConnected;
    /**
     * Written only through setDialogVisible and read only through isDialogVisible.
     */
    private boolean dialogVisible;

    /**
     * Created only on the WS1 path of onCreate, which is why each bus handler checks it for null
     * before dismissing it.
     */
    public ProgressDialog loadingDialog;

    /**
     * When non-null, displayFragmentContent puts this instance back into the container instead of
     * building a new fragment from the DataManager lists.
     */
    public BenefitsListFragment benefitsListFragment;
    /**
     * Holds the most recent basket dialog, so that its own listeners and a WS1 answer with no
     * loaded list can dismiss it.
     */
    private AlertDialogWhite alertDialogWhiteBasket;
    private int cpt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefits_list);

        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);

        conHelper = new ConnectivityHelper(this);
        // Connectivity is read here to choose the loading path; onResume refreshes the flag, but
        // only onCreate uses it.
        isConnected = conHelper.isConnected();

        //definit si c'est la premiere fois que l'utilisateur se connecte
        if(DataManager.getInstance().getLoad2CardFirstConnexion()!= null && DataManager.getInstance().getLoad2CardFirstConnexion().equals("true")){
            // The flag is stored as a string, so only the exact value "true" sets it; null, "TRUE"
            // or "1" all leave it false.
            isFirstConnexion = true;
        } else {
            isFirstConnexion = false;
        }

        //Defini si nous avons deja eu un appel avec un WS3 avec la réponse "Aucun avantage"
        if(DataManager.getInstance().getLoad2CardNoBenefit()!= null && DataManager.getInstance().getLoad2CardNoBenefit().equals("true")){
            isLoadedBenefit = true;
        } else {
            isLoadedBenefit = false;
        }

        // Must run after setContentView, because it looks up the drawer views in the inflated
        // layout.
        initDrawer();

        BatchHelper.setVisitedPage(BATCH_PAGE_TAG);

        /**
         * Check date and remove benefits if month has changed
         */
        if(DataManager.getInstance().getLoad2CardTimeStamp() != null && !DataManager.getInstance().getLoad2CardTimeStamp().equals("")){
            long timeStamp = System.currentTimeMillis();

            // The stored stamp is read as seconds since the epoch and scaled to milliseconds for
            // Date; for example "1700000000" becomes 1700000000000. A non-numeric string makes
            // Long.parseLong throw NumberFormatException.
            long timeStampOrig = Long.parseLong(DataManager.getInstance().getLoad2CardTimeStamp())*1000;
            Date resultDate = new Date(timeStampOrig);
            Date curDate = new Date(timeStamp);

            // The months are compared with their years (local time), e.g. stored March and current
            // May, or stored December and the next January, clears both the loaded and the personal
            // benefit stores.
            if(curDate.getYear() * 12 + curDate.getMonth() > resultDate.getYear() * 12 + resultDate.getMonth()){
                DataManager.getInstance().clearLoadedPersonnalBenefit();
                DataManager.getInstance().clearPersonnalBenefit();
            }
        }

        // Basket entries come first and the intent voucher is appended after them, so a shared
        // basket of 2 plus an extra gives 3 entries.
        avantagesToLoad = new ArrayList<Load2CardVoucher>();
        if(DataManager.getInstance().mBasket != null && DataManager.getInstance().mBasket.size() > 0)
            avantagesToLoad.addAll(DataManager.getInstance().mBasket);

        if (getIntent().hasExtra("Load2CardVoucher")){
            Load2CardVoucher test = new Load2CardVoucher();
            test = (Load2CardVoucher) getIntent().getExtras().get("Load2CardVoucher");
            avantagesToLoad.add(test);
        }

        if(getIntent().hasExtra("showArticleToLoad")) {
            // The extra is unboxed from Boolean, so a key that is present with a null value throws
            // NullPointerException here.
            showLoadedBenefits = (Boolean)getIntent().getExtras().get("showArticleToLoad");
        }


        // Replaces mBasket with the merged list, so the intent voucher also becomes part of the
        // shared basket; when the merged list is empty, mBasket is left as it was.
        if(avantagesToLoad!=null&&avantagesToLoad.size()>0){
            DataManager.getInstance().mBasket.clear();
            DataManager.getInstance().mBasket.addAll(avantagesToLoad);
        }

        // The online path needs both a connection and a non-empty getNumfid() value; failing
        // either one leads to the cache-only branch.
        if(isConnected && (DataManager.getInstance().getCurrentUser().getNumfid() != null && !DataManager.getInstance().getCurrentUser().getNumfid().equals(""))){

            // A non-empty basket skips WS1 and shows whatever lists DataManager already holds.
            if(avantagesToLoad.size()>0){
                displayFragmentContent();
            }else{
                // WS1 is sent once the screen listens and the dialog is open, so that its answer,
                // which arrives through onBenefitsListEvent, can come before onResume.
                BusProvider.getInstance().register(this);
                // Marked as loading before the dialog opens and the call is sent;
                // onBenefitsListEvent or onBenefitsListEvent2 clears it.
                isCurrentlyLoadingBenefit = true;
                displayFragmentContent();
                // The non-cancelable dialog blocks the screen until onBenefitsListEvent,
                // onBenefitsListEvent2 or onLoad2CardWs3Result dismisses it.
                loadingDialog = ProgressDialog.show(this, "", getString(R.string.benefits_waiting_message), true);
                loadingDialog.setCancelable(false);
                DataManager.getInstance().sendGetLoad2CardWs1Async();
                sendScreen("Ecran - Mes avantages personnels - Accueil");
            }
        }else{
            // The stored list replaces the in-memory list only when it is non-empty; an empty or
            // null store leaves mPersonalBenefitListV2 as it was.
            if(DataManager.getInstance().getAllPersonalBenefitV2()!=null  && DataManager.getInstance().getAllPersonalBenefitV2().size()>0){
                DataManager.getInstance().mPersonalBenefitListV2 = DataManager.getInstance().getAllPersonalBenefitV2();
            }
            // Only null selects the no-connection fragment; an empty but non-null list still goes
            // through displayFragmentContent.
            if(DataManager.getInstance().mPersonalBenefitListV2 == null) {
                Logger.d(" On n'a ni connexion ni cache : Avantages perso");
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_benefits_list_container, NoConnectionBenefitsFragment.newInstance());
                ft.commit();
            } else {
                Logger.d(" On n'a pas de connexion mais on a du cache : Avantages perso");
                displayFragmentContent();
            }
        }
    }

    private PersonnalBenefitsLoader personalBenefitsLoader;

    /**
     * Starts a loader under a fresh id from AsyncTaskLoaderHelper with an empty bundle;
     * onCreateLoader builds it, and the returned loader is kept in personalBenefitsLoader.
     */
    private void launchBenefits() {
        Bundle bundle = new Bundle();
        personalBenefitsLoader = (PersonnalBenefitsLoader) getSupportLoaderManager().initLoader(AsyncTaskLoaderHelper.getId(), bundle, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        itemClickable = true;
        isConnected = conHelper.isConnected();

        // Copies the shared basket into the local list only when the shared basket is non-empty;
        // an empty mBasket leaves the local list untouched.
        if(DataManager.getInstance().mBasket!=null && DataManager.getInstance().mBasket.size()>0){
            avantagesToLoad.clear();
            avantagesToLoad.addAll(DataManager.getInstance().mBasket);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Writes the local basket back before the activity leaves the foreground, skipping the
        // write when the list is empty.
        if(avantagesToLoad!=null&&avantagesToLoad.size()>0){
            DataManager.getInstance().mBasket.clear();
            DataManager.getInstance().mBasket.addAll(avantagesToLoad);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item with id 0 returns false at once, without reaching the superclass.
        if (item.getItemId() == 0) return false;

        switch (item.getItemId()) {
            // Follows the same rule as onBackPressed, then falls through to the superclass call
            // after the break.
            case android.R.id.home:
                if(showLoadedBenefits){
                    if(avantagesToLoad.size()>0){
                        showBasketDialog();
                    }else{
                        finish();
                    }
                }else{
                    if(DataManager.getInstance().getAllLoadedPersonalBenefit()!=null && !DataManager.getInstance().getAllLoadedPersonalBenefit().isEmpty()){
                        // Depends on the fragment added under the "benefit" tag by
                        // displayFragmentContent.
                        BenefitsListFragment fragment = (BenefitsListFragment) getSupportFragmentManager().findFragmentByTag("benefit");
                        fragment.updateFragmentView(true);
                        showLoadedBenefits = true;
                    }else{
                        if(avantagesToLoad.size()>0){
                            showBasketDialog();
                        }else{
                            finish();
                        }
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // With showLoadedBenefits true, a basket of 2 opens the basket dialog and an empty basket
        // closes the screen. With it false and a non-empty loaded store, the fragment switches
        // back to the loaded view and the screen stays open.
        if(showLoadedBenefits){
            if(avantagesToLoad.size()>0){
                showBasketDialog();
            }else{
                finish();
            }
        }else{
            if(DataManager.getInstance().getAllLoadedPersonalBenefit()!=null && !DataManager.getInstance().getAllLoadedPersonalBenefit().isEmpty()){
                BenefitsListFragment fragment = (BenefitsListFragment) getSupportFragmentManager().findFragmentByTag("benefit");
                fragment.updateFragmentView(true);
                showLoadedBenefits = true;
            }else{
                if(avantagesToLoad.size()>0){
                    showBasketDialog();
                }else{
                    finish();
                }
            }
        }
    }

    /**
     * Charger la liste des offres
     */
    @Override
    protected void displayFragmentContent(){
        // A new fragment is built from the first non-empty list in this order: in-memory loaded,
        // for-my-pdv, in-memory personal, stored loaded, then stored personal. For example, an
        // empty loaded list and a for-my-pdv list of 4 gives a fragment built from those 4. The
        // last fallback is passed even when it is null or empty.
        FragmentTransaction ft;

        if(benefitsListFragment == null) {
            ft = getSupportFragmentManager().beginTransaction();

            if(DataManager.getInstance().mLoadedPersonalBenefitListV2 != null && !DataManager.getInstance().mLoadedPersonalBenefitListV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, BenefitsListFragment.newInstance(DataManager.getInstance().mLoadedPersonalBenefitListV2), "benefit");
            }else if(DataManager.getInstance().mPersonalBenefitListForMyPdvV2 != null && !DataManager.getInstance().mPersonalBenefitListForMyPdvV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, BenefitsListFragment.newInstance(DataManager.getInstance().mPersonalBenefitListForMyPdvV2), "benefit");
            }else if(DataManager.getInstance().mPersonalBenefitListV2 != null && !DataManager.getInstance().mPersonalBenefitListV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, BenefitsListFragment.newInstance(DataManager.getInstance().mPersonalBenefitListV2), "benefit");
            }else if(DataManager.getInstance().getAllLoadedPersonalBenefit() != null && !DataManager.getInstance().getAllLoadedPersonalBenefit().isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, BenefitsListFragment.newInstance(DataManager.getInstance().getAllLoadedPersonalBenefit()), "benefit");
            }else{
                ft.replace(R.id.fragment_benefits_list_container, BenefitsListFragment.newInstance(DataManager.getInstance().getAllPersonalBenefitV2()), "benefit");
            }
            ft.commit();
        } else {
            // With an existing fragment, every branch puts that same instance back, and it is
            // added without the "benefit" tag.
            ft = getSupportFragmentManager().beginTransaction();
            if(DataManager.getInstance().mLoadedPersonalBenefitListV2 != null && !DataManager.getInstance().mLoadedPersonalBenefitListV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, benefitsListFragment);
            }else if(DataManager.getInstance().mPersonalBenefitListForMyPdvV2 != null && !DataManager.getInstance().mPersonalBenefitListForMyPdvV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, benefitsListFragment);
            }else if(DataManager.getInstance().mPersonalBenefitListV2 != null && !DataManager.getInstance().mPersonalBenefitListV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, benefitsListFragment);
            }else if(DataManager.getInstance().getAllLoadedPersonalBenefit() != null && !DataManager.getInstance().getAllLoadedPersonalBenefit().isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, benefitsListFragment);
            }else{
                ft.replace(R.id.fragment_benefits_list_container, benefitsListFragment);
            }
            ft.commit();
        }
    }

    /**
     * Charger la liste des offres
     */
    protected void displayFragmentContent(Boolean showLoadedBenefits){
        // Picks the fragment with the same priority order and reuse rule as
        // displayFragmentContent().
        FragmentTransaction ft;

        if(benefitsListFragment == null) {
            ft = getSupportFragmentManager().beginTransaction();

            if(DataManager.getInstance().mLoadedPersonalBenefitListV2 != null && !DataManager.getInstance().mLoadedPersonalBenefitListV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, BenefitsListFragment.newInstance(DataManager.getInstance().mLoadedPersonalBenefitListV2), "benefit");
            }else if(DataManager.getInstance().mPersonalBenefitListForMyPdvV2 != null && !DataManager.getInstance().mPersonalBenefitListForMyPdvV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, BenefitsListFragment.newInstance(DataManager.getInstance().mPersonalBenefitListForMyPdvV2), "benefit");
            }else if(DataManager.getInstance().mPersonalBenefitListV2 != null && !DataManager.getInstance().mPersonalBenefitListV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, BenefitsListFragment.newInstance(DataManager.getInstance().mPersonalBenefitListV2), "benefit");
            }else if(DataManager.getInstance().getAllLoadedPersonalBenefit() != null && !DataManager.getInstance().getAllLoadedPersonalBenefit().isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, BenefitsListFragment.newInstance(DataManager.getInstance().getAllLoadedPersonalBenefit()), "benefit");
            }else{
                ft.replace(R.id.fragment_benefits_list_container, BenefitsListFragment.newInstance(DataManager.getInstance().getAllPersonalBenefitV2()), "benefit");
            }
            ft.commit();
        } else {
            ft = getSupportFragmentManager().beginTransaction();
            if(DataManager.getInstance().mLoadedPersonalBenefitListV2 != null && !DataManager.getInstance().mLoadedPersonalBenefitListV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, benefitsListFragment);
            }else if(DataManager.getInstance().mPersonalBenefitListForMyPdvV2 != null && !DataManager.getInstance().mPersonalBenefitListForMyPdvV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, benefitsListFragment);
            }else if(DataManager.getInstance().mPersonalBenefitListV2 != null && !DataManager.getInstance().mPersonalBenefitListV2.isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, benefitsListFragment);
            }else if(DataManager.getInstance().getAllLoadedPersonalBenefit() != null && !DataManager.getInstance().getAllLoadedPersonalBenefit().isEmpty()){
                ft.replace(R.id.fragment_benefits_list_container, benefitsListFragment);
            }else{
                ft.replace(R.id.fragment_benefits_list_container, benefitsListFragment);
            }
            ft.commit();
        }
    }

    /**
     * Adds or removes the action bar text button with id menu_more.
     */
    public void updateActionBar(boolean showButton) {
        if (showButton)
            actionBarHelper.addTextButton(R.id.menu_more, R.string.menu_list);
        else
            actionBarHelper.removeTextButton(R.id.menu_more);
    }

    public boolean isDialogVisible() {
        return dialogVisible;
    }

    public void setDialogVisible(boolean dialogVisible) {
        this.dialogVisible = dialogVisible;
    }

    @Override
    public Loader<ArrayList<Load2CardVoucher>> onCreateLoader(int id, Bundle bundle) {
        PersonnalBenefitsLoader personnalBenefitsLoader = new PersonnalBenefitsLoader(this);
        return personnalBenefitsLoader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Load2CardVoucher>> arrayListLoader, ArrayList<Load2CardVoucher> personalBenefits) {

    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Load2CardVoucher>> arrayListLoader) {

    }

    @Override
    protected void onDestroy() {
        // Writes the basket back one last time before super.onDestroy, again only when the list is
        // non-empty.
        if(avantagesToLoad != null && avantagesToLoad.size()>0){
            DataManager.getInstance().mBasket.clear();
            DataManager.getInstance().mBasket.addAll(avantagesToLoad);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     *
     * @param event : BenefitsListWs1Event
     *
     * Réponse du WS1 : lance le WS2 si la liste est chargée,
     * sinon affiche la liste et un message si aucun avantage n'est disponible
     */
    @Subscribe
    public void onBenefitsListEvent(BenefitsListWs1Event event) {

        // A null flag counts as not loaded. When the list is loaded, the progress dialog stays
        // open until the WS2 answer reaches onBenefitsListEvent2.
        if(event.getIsBenefitListLoaded()!=null && event.getIsBenefitListLoaded()){
            DataManager.getInstance().sendGetLoad2CardWs2Async();
        }else{
            isCurrentlyLoadingBenefit = false;
            displayFragmentContent();
            if (loadingDialog != null)
                loadingDialog.dismiss();
            // A basket dialog that is still open is closed too, so the error dialog below does not
            // stack on it.
            if(alertDialogWhiteBasket!=null){
                alertDialogWhiteBasket.dismiss();
            }
            // The no-network dialog appears only when the stored personal list is null or empty;
            // any cached entry suppresses it.
            if (DataManager.getInstance().getAllPersonalBenefitV2() != null && DataManager.getInstance().getAllPersonalBenefitV2().size() != 0)
                return;
            AlertDialogWhite dialog = new AlertDialogWhite();
            dialog.setMessage(getString(R.string.benefit_no_network_error_text));
            dialog.setMainTextGravity(2);
            dialog.setCancelButtonVisibility(false);
            dialog.show(getSupportFragmentManager(), "dialog no connection");
        }

    }

    /**
     *
     * @param event : BenefitsListWs2Event
     *
     * Réponse du WS2 : affiche la liste des avantages
     */
    @Subscribe
    public void onBenefitsListEvent2(BenefitsListWs2Event event) {
        isCurrentlyLoadingBenefit = false;

        if(event.getIsNewBenefitLoaded()){
            isNewBenefitLoaded = true;
        }else {
            isNewBenefitLoaded = false;
        }


        // Both branches redraw the list; only showLoadedBenefits differs, and it is true only when
        // the flag is non-null and true.
        if(event.getIsBenefitListLoaded()!=null && event.getIsBenefitListLoaded()){
            displayFragmentContent();
            showLoadedBenefits = true;
        }else {
            displayFragmentContent();
            showLoadedBenefits = false;
        }

        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void downloadImages() {
        // Asks DataManager to load the thumbnail of each voucher in mPersonalBenefitListV2.
        for(Load2CardVoucher pb : DataManager.getInstance().mPersonalBenefitListV2) {
            DataManager.getInstance().loadImage(BenefitsListActivity.this, pb.getImageThumb());
        }
    }

    @Subscribe
    public void onBenefitsImageLoadedEvent(BenefitsImageLoadedEvent event) {
        // Every image-loaded event redraws the list container, so N images cause N redraws.
        displayFragmentContent();
    }


    public void displayInfoBenefitsDialog() {
        InfoBenefitsDialog dialog = new InfoBenefitsDialog();
        showDialog(dialog);
    }

    public void changeTopMenuTitle(String title) {
        actionBarHelper.setSingleMessage(title, getResources().getDimension(R.dimen.action_bar_big_text_size), 1);
    }

    public ArrayList<Load2CardVoucher> getAvantagesToLoad() {
        return avantagesToLoad;
    }

    /**
     * Replaces the reference itself; later write-backs and WS3 matching use the new list.
     */
    public void setAvantagesToLoad(ArrayList<Load2CardVoucher> avantagesToLoad) {
        this.avantagesToLoad = avantagesToLoad;
    }

    @Subscribe
    public void onLoad2CardWs3Result(ActivityBenefitsListWs3Event event){

        if (loadingDialog != null)
            loadingDialog.dismiss();

        // Closes any help dialog so the result view is not hidden behind it.
        if (isHelpDialogShowing())
            dismissHelpDialog();

        ArrayList<Load2CardVoucher> loadedArticleToRemove = new ArrayList<Load2CardVoucher>();

        // Each loaded id is compared with every basket voucher by ItmCode. For example, a basket
        // of A, B and C answered with ids [A, C] collects A and C, and an id that appears twice
        // collects its voucher twice.
        if(event.getLoaded()!=null && event.getLoaded().length>0){
            for(String id : event.getLoaded()){
                for(Load2CardVoucher article : getAvantagesToLoad()){
                    if(article.getItmCode().equals(id)){
                        loadedArticleToRemove.add(article);
                    }
                }
            }
            // When at least one voucher matches, the whole local and shared basket is cleared,
            // unmatched entries included; in the example above, B is removed as well.
            if(loadedArticleToRemove.size()>0){
                avantagesToLoad.clear();
                DataManager.getInstance().mBasket.clear();

                for(Load2CardVoucher article : loadedArticleToRemove){
                    DataManager.getInstance().saveLoadedPersonalBenefit(article);
                }
                // The matched vouchers are saved to the loaded store one by one and also appended
                // to the in-memory personal list.
                DataManager.getInstance().mPersonalBenefitListV2.addAll(loadedArticleToRemove);
            }
        }

        // The next step depends only on whether mLoadedPersonalBenefitListV2 is non-empty: if so,
        // the loaded view is shown; otherwise the screen closes.
        if(DataManager.getInstance().mLoadedPersonalBenefitListV2!=null && !DataManager.getInstance().mLoadedPersonalBenefitListV2.isEmpty()){

            // Posts the fragment update to the main thread; runOnUiThread runs it at once when the
            // event is already delivered there.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    BenefitsListFragment fragment = (BenefitsListFragment) getSupportFragmentManager().findFragmentByTag("benefit");
                    fragment.updateFragmentView(true);
                    showLoadedBenefits = true;
                }
            });
        }else{
            finish();
        }
    }

    /**
     * Initialize the navigation drawer
     */
    private void initDrawer() {
        // The adapter comes from BenefitNavigationDrawerHelper, and the views are looked up in the
        // layout set in onCreate.
        drawerHelper = new BenefitNavigationDrawerHelper(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerClose = findViewById(R.id.drawer_close);
        drawerButton = (TextView) findViewById(R.id.validate_filter);



        drawerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer only when the right-side drawer is open; otherwise the tap
                // does nothing.
                if(isDrawerVisible()){
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            }
        });

        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);

        // set up the drawer's list view with items and click listener
        if(UIUtils.isLargeScreen(this) || UIUtils.isXLargeScreen(this)) {
            // On large and extra-large screens the list is at least 80 percent of the screen
            // width. The multiplication happens before the division, so 1201 px gives 96080 / 100
            // = 960.
            drawerList.setMinimumWidth((UIUtils.getScreenWidth(this) * 80) / 100);
        }


        drawerList.setAdapter(drawerHelper.getAdapter());

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Redraws the options menu when the drawer opens or closes, but only on Honeycomb or
        // later, where invalidateOptionsMenu exists.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_home_gate, R.string.drawer_open, R.string.drawer_close){
                public void onDrawerClosed(View view) {
                    if (UIUtils.isHoneyCombOrAfter())
                        invalidateOptionsMenu();

                }

                public void onDrawerOpened(View drawerView) {
                    if (UIUtils.isHoneyCombOrAfter())
                        invalidateOptionsMenu();

                }
            };
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /*
     * Listener for our drawer list
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        }
    }

    public void setDrawerVisibility(){
            // Toggles the right-side drawer based on its current open state.
            if(isDrawerVisible()){
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
    }

    public boolean isDrawerVisible(){
        return drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    public void showBasketDialog(){
        // Each call builds a new dialog and replaces the field, so the field always refers to the
        // most recent basket dialog.
        alertDialogWhiteBasket = new AlertDialogWhite();
        alertDialogWhiteBasket.setMessage(getString(R.string.benefit_basket_not_empty_text));
        alertDialogWhiteBasket.setMainTextGravity(2);
        alertDialogWhiteBasket.setTitle(getString(R.string.benefit_basket_not_empty_title));
        alertDialogWhiteBasket.setPositiveButtonText(getString(R.string.benefit_basket_not_empty_button_yes));
        alertDialogWhiteBasket.setNegativeButtonText(getString(R.string.benefit_basket_not_empty_button_no));
        alertDialogWhiteBasket.setHideButtonIcons(false);
        alertDialogWhiteBasket.setContinueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps each basket voucher in a PersonalBenefitArticle for the add dialog; the
                // basket itself is not changed here.
                ArrayList<PersonalBenefitArticle> listLoad2Card = new ArrayList<PersonalBenefitArticle>();

                for(Load2CardVoucher article : avantagesToLoad){
                    listLoad2Card.add(new PersonalBenefitArticle(article));
                }
                AddLoadedPersonalBenefitArticleDialog dialog = new AddLoadedPersonalBenefitArticleDialog(listLoad2Card);
                showDialog(dialog);

                BenefitsListFragment fragment = (BenefitsListFragment) getSupportFragmentManager().findFragmentByTag("benefit");
                // Switches the fragment to the non-loaded view without changing
                // showLoadedBenefits.
                fragment.updateFragmentView(false);
                alertDialogWhiteBasket.dismiss();

            }
        });
        alertDialogWhiteBasket.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties both the local and the shared basket before finishing, so the
                // write-backs in onPause and onDestroy find an empty list and restore nothing.
                if(avantagesToLoad!=null && avantagesToLoad.size()>0){
                    avantagesToLoad.clear();
                }
                if(DataManager.getInstance().mBasket!=null && DataManager.getInstance().mBasket.size()>0){
                    DataManager.getInstance().mBasket.clear();
                }
                alertDialogWhiteBasket.dismiss();
                finish();
            }
        });
        showDialog(alertDialogWhiteBasket);
    }
}
