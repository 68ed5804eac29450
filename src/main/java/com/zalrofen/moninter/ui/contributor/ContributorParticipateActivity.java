/*
 * Hosts ContributorParticipateFragment under a red action bar with a back logo. onCreate adds the
 * fragment on a first launch and only looks it up after recreation. The up button either finishes
 * or opens the home screen, and three helpers open other screens with the same slide animation.
 */
package com.zalrofen.moninter.ui.contributor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.ui.user.UserHomeActivity;
import com.zalrofen.moninter.ui.user.UserProfileActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;

public class ContributorParticipateActivity extends BaseActivity{
	private ContributorParticipateFragment contributorParticipateFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contributor);
		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);
		if(savedInstanceState != null){
			// After recreation the fragment manager restores the added fragment, so only the
			// reference is fetched by its class-name key instead of adding a second copy.
			contributorParticipateFragment = (ContributorParticipateFragment) getSupportFragmentManager().getFragment(savedInstanceState, ContributorParticipateFragment.class.getName());
		} else {
			 displayFragmentContent();
		}
	}
	
	@Override
	protected void displayFragmentContent() {
		// The guard keeps a second call from adding another fragment instance.
		if(contributorParticipateFragment == null){
			FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
			contributorParticipateFragment = ContributorParticipateFragment.newInstance(0);
			localFragmentTransaction.add(R.id.fragment_contributor, contributorParticipateFragment);
			localFragmentTransaction.commit();
			}
		}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  boolean result = true;
	  // An item id of 0 returns false without reaching super.
	  if (item.getItemId() == 0) {
	   result = false;
	  } else {
	   switch (item.getItemId()) {
	   case android.R.id.home:
	    // Without a calling activity, go back to the home screen
	    try{
		    // getCallingActivity() is null unless this activity was started for a result, so the
		    // NullPointerException path sends the user to the home screen; with a caller it simply
		    // finishes.
		    if(getCallingActivity().getClassName() == null){
		    	launchHomeActivity();
		    } else {
		    	finish();
		    }
		}catch(NullPointerException e){
			launchHomeActivity();
		}
	    break;
	   default:
	    break;
	   }
	   // super runs for every nonzero id and its return value replaces result, including after the
	   // home handling.
	   result = super.onOptionsItemSelected(item);
	  }
	  return result;
	}
	
	/**
	 * None of the launchers finish this activity, so it stays beneath the screen it opens.
	 */
	public void launchUserProfileActivity() {
		startActivity(new Intent(this, UserProfileActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void launchUserHomeActivity() {
		startActivity(new Intent(this, UserHomeActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void launchHomeActivity() {
		startActivity(new Intent(this, HomeActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	
}
