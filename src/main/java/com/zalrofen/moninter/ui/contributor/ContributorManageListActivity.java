/*
 * Hosts a ContributorManageListFragment built from the intent extras idContributor,
 * contributor_first_name and contributor_SharedListIds, and turns the fragment's toggled list ids
 * into one update request. Tapping the check-shaped home button calls updateContributor, which
 * reads listUpdatedChecked and listUpdatedUnchecked from the fragment and hands DataManager one
 * ContributorForListUpdate per id. The result arrives on the Otto bus: on success contributors are
 * reloaded for the user profile and the activity finishes.
 */
package com.zalrofen.moninter.ui.contributor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.ContributorListUpdateForManageListEvent;
import com.zalrofen.moninter.model.ContributorForListUpdate;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.user.UserProfileActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Gere l'affichage et l'interaction avec l'utilisateur pour le partage des listes avec un proche
 */
public class ContributorManageListActivity extends BaseActivity{

    private ContributorManageListFragment contributorManageListFragment;
    private String idContributor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contributor);
        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_check);
        actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

        // After recreation the fragment manager has already restored the fragment, so it is only
        // looked up by its container id; adding a new one would stack a second copy.
        if (savedInstanceState != null) {
            contributorManageListFragment = (ContributorManageListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_contributor);
        } else {
            displayFragmentContent();
        }

    }

    @Override
    protected void displayFragmentContent() {
// Check if fragment exists
        if (contributorManageListFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            contributorManageListFragment = ContributorManageListFragment.newInstance(0, ContributorManageListFragment.FragmentContainer.MY_LISTS,getIntent().getExtras().getLong("idContributor"),getIntent().getExtras().getString("contributor_first_name"),getIntent().getExtras().getIntegerArrayList("contributor_SharedListIds"));
            ft.add(R.id.fragment_contributor, contributorManageListFragment);
            ft.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item with id 0 is reported as not handled and skips the home handling below.
        if (item.getItemId() == 0) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home://button check

                // The home button shows the check icon, so pressing it submits the changes before
                // the default handling runs.
                updateContributor();

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    //we go back to userProfileActivity
    public void launchUserProfileActivity() {
        // Opens the profile screen with the left push animation; this activity is not finished
        // here.
        Intent goToUserProfileActivity = new Intent(this,UserProfileActivity.class);
        startActivity(goToUserProfileActivity);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    public void updateContributor() {
        //on recupere les id des listes qui ont etes partages ou enleve
        ArrayList<Integer> updatedCheckList = contributorManageListFragment.listUpdatedChecked;
        ArrayList<Integer> updatedUnCheckList = contributorManageListFragment.listUpdatedUnchecked;
        // Example: checked ids [3, 5] and unchecked [7] give three entries, (3, state 0), (5,
        // state 0) and (7, state 1), each carrying the contributor id from the intent.
        ArrayList<ContributorForListUpdate> finalListOfUpdatedContributor = new ArrayList<>();

        for(Integer idList : updatedCheckList){
            ContributorForListUpdate tempcontrib = new ContributorForListUpdate();

            tempcontrib.setSharedListId(idList);
            tempcontrib.setId(getIntent().getExtras().getLong("idContributor"));
            tempcontrib.setStateValue(0);
            finalListOfUpdatedContributor.add(tempcontrib);
        }

        for(Integer idList : updatedUnCheckList){
            ContributorForListUpdate tempcontrib = new ContributorForListUpdate();
            tempcontrib.setSharedListId(idList);
            tempcontrib.setId(getIntent().getExtras().getLong("idContributor"));
            tempcontrib.setStateValue(1);
            finalListOfUpdatedContributor.add(tempcontrib);
        }

        // The outcome is not returned here; it arrives later as a
        // ContributorListUpdateForManageListEvent.
        DataManager.getInstance().updateContributorsListForManageList(DataManager.getInstance().getCurrentUser(),finalListOfUpdatedContributor);

    }

    /*
     * OTTO BUS
     */

    @Subscribe
    public void onContributorListUpdateEvent(ContributorListUpdateForManageListEvent event) {
        // On success the profile's contributors are reloaded before finishing, so the screen
        // beneath shows the new sharing; on failure the activity stays open and only the help
        // dialog is dismissed.
        if (event.getIsContributorListUpdated()) {

            DataManager.getInstance().loadContributorForUserProfile(DataManager.getInstance().getCurrentUser());

            finish();

        } else {
            dismissHelpDialog();
        }
    }
}
