/*
 * Loads the current user's contributors, shows ContributorManageFragment for one shopping list,
 * and on the home button sends the fragment's tick changes to DataManager. Two flags tell
 * onContributorListEvent which request a load answers. isContributorLoadingFromAct is set by init
 * for the first load, which leads to showing or restoring the fragment.
 * isContributorLoadingFromFrag is set after a successful update, which leads to finish. The intent
 * must carry a ShoppingListID extra. The fragment is put into the saved bundle and fetched back
 * from savedInstanceStateTemp rather than added again.
 */
package com.zalrofen.moninter.ui.contributor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.ContributorForContributorManageEvent;
import com.zalrofen.moninter.event.ContributorListUpdateEvent;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.ContributorForListUpdate;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.shoppinglist.MyListsActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ContributorManageActivity extends BaseActivity {


    private ContributorManageFragment contributorManageFragment;
    /**
     * Set only when a reload follows a successful list update; a load that answers it closes the
     * screen.
     */
    private Boolean isContributorLoadingFromFrag;
    /**
     * Set by init for the first contributor load; a load that answers it shows the fragment.
     */
    private Boolean isContributorLoadingFromAct;
    /**
     * Keeps the onCreate bundle for the later event handlers; it is null on a fresh start, and
     * then the fragment is added anew.
     */
    private Bundle savedInstanceStateTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_contributor);

        savedInstanceStateTemp = savedInstanceState;

        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_check);
        actionBarHelper.setSingleMessage(getTitle()
                                                 .toString(), getResources()
                                                 .getDimension(R.dimen.action_bar_big_text_size),1);

        isContributorLoadingFromFrag = false;
        isContributorLoadingFromAct = false;

        // The help dialog stays up until a contributor event handler dismisses it.
        showHelpDialog();

        init();



    }

    @Override
    protected void displayFragmentContent() {
        if (contributorManageFragment == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Adds the fragment only once, passing the list id from the ShoppingListID intent
            // extra.
            contributorManageFragment = ContributorManageFragment.newInstance(1, ContributorManageFragment.FragmentContainer.MY_LISTS, getIntent().getExtras().getInt("ShoppingListID"));
            ft.add(R.id.fragment_manage_contributor, contributorManageFragment);
            ft.commit();
        }
    }

    private void init(){

        isContributorLoadingFromAct = true;

        DataManager dataManager = DataManager.getInstance();

        dataManager.loadContributorForContributorManage(dataManager.getCurrentUser());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        boolean value;
        switch (itemId) {
            // Item id 0 returns false without reaching super.
            case 0:
                return false;
            // Home shows the help dialog and pushes the tick changes, then falls through to super.
            case android.R.id.home:
                showHelpDialog();
                updateList();
                break;
            default:
                break;
        }
        value = super.onOptionsItemSelected(item);

        return value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                getIntent().getExtras().getInt("ShoppingListID");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void launchMyListActivityActivity(){
        startActivity(new Intent(this, MyListsActivity.class));
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    /**
     * Builds one ContributorForListUpdate per changed contributor, all for the fragment's list id,
     * with state 0 for ticked and 1 for unticked. Two ticked and one unticked give three entries:
     * 0, 0 and 1. With no fragment yet, it shows or restores the fragment and dismisses the dialog
     * instead of sending.
     */
    public void updateList() {
        if (contributorManageFragment != null ) {
            if(contributorManageFragment.contributorList != null){
                ArrayList<Contributor> updatedCheckcontrib = contributorManageFragment.contribUpdatedChecked;
                ArrayList<Contributor> updatedUnCheckcontrib = contributorManageFragment.contribUpdatedUnchecked;

                int idShoppingList = contributorManageFragment.getIdShoppingList();

                ArrayList<ContributorForListUpdate> finalListOfUpdatedContributor = new ArrayList<>();

                for(Contributor contrib : updatedCheckcontrib){

                    ContributorForListUpdate tempcontrib = new ContributorForListUpdate();
                    tempcontrib.setSharedListId(idShoppingList);
                    tempcontrib.setId(contrib.getId());
                    tempcontrib.setStateValue(0);
                    finalListOfUpdatedContributor.add(tempcontrib);
                }

                for(Contributor contrib : updatedUnCheckcontrib){

                    ContributorForListUpdate tempcontrib = new ContributorForListUpdate();
                    tempcontrib.setSharedListId(idShoppingList);
                    tempcontrib.setId(contrib.getId());
                    tempcontrib.setStateValue(1);
                    finalListOfUpdatedContributor.add(tempcontrib);
                }

                DataManager.getInstance().updateContributorsList(DataManager.getInstance().getCurrentUser(),finalListOfUpdatedContributor);

            }

        } else {
            if (savedInstanceStateTemp != null) {
                //Restore the fragment's state here
                contributorManageFragment = (ContributorManageFragment) getSupportFragmentManager().getFragment
                        (savedInstanceStateTemp, ContributorManageFragment.class.getName());
            } else {
                displayFragmentContent();
            }
            dismissHelpDialog();
        }
    }

    /**
     * Reload the contributors once the list update succeeded
     *
     * @param event ContributorListUpdateEvent
     */
    @Subscribe
    public void onContributorListUpdateEvent(final ContributorListUpdateEvent event) {
        // On success it reloads with the update flag set, so the next loaded event finishes the
        // screen; on failure it only dismisses the dialog.
        if(event.getIsContributorListUpdated()){
            isContributorLoadingFromFrag = true;
            DataManager.getInstance().loadContributorForContributorManage(DataManager.getInstance().getCurrentUser());
        }else{
            dismissHelpDialog();
        }
    }

    /**
     * Handle the loaded contributors, either closing the screen after an update or showing the fragment
     *
     * @param event ContributorForContributorManageEvent
     */
    @Subscribe
    public void onContributorListEvent(final ContributorForContributorManageEvent event) {



        // A successful load answering an update closes the screen; one answering the first load
        // shows or restores the fragment.
        if(event.getIsContributorListLoaded()){
            if (isContributorLoadingFromFrag) {
                isContributorLoadingFromFrag = false;
                finish();
            }else if(isContributorLoadingFromAct){
                isContributorLoadingFromAct = false;
                if (savedInstanceStateTemp != null) {
                    //Restore the fragment's state here
                    contributorManageFragment = (ContributorManageFragment) getSupportFragmentManager().getFragment
                            (savedInstanceStateTemp, ContributorManageFragment.class.getName());
                } else {
                    displayFragmentContent();
                }
            }
        }else{
            // A failed first load still shows the fragment unless an update reload is pending; any
            // other failed load finishes the screen.
            if (isContributorLoadingFromAct) {
                if (!isContributorLoadingFromFrag) {
                    if (savedInstanceStateTemp != null) {
                        //Restore the fragment's state here
                        contributorManageFragment = (ContributorManageFragment) getSupportFragmentManager().getFragment
                                (savedInstanceStateTemp, ContributorManageFragment.class.getName());
                    } else {
                        displayFragmentContent();
                    }
                }
            }else {
                finish();
            }
        }

        // The help dialog is dismissed in every branch.
        dismissHelpDialog();

    }

    public void launchInviteActivity() {
        startActivity(new Intent(this, ContributorInviteActivity.class));
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment is saved only while it is added, under its class name, the same key used to
        // restore it.
        if (contributorManageFragment != null && contributorManageFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, ContributorManageFragment.class.getName(), contributorManageFragment);
        }
    }
}
