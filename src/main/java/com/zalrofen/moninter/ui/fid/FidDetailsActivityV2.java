/*
 * Extends the card screen so that the first fragment is the details (FidDetailsFragmentV2). The
 * card fragment replaces it on request in the same container, and the fragments set the public
 * flags to tell which one is shown. Back on the card returns to the details instead of closing.
 * The other launch methods open the store screen or the programme web page.
 */
package com.zalrofen.moninter.ui.fid;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.com.URLBuilder;
import com.zalrofen.moninter.event.FidDeletedEvent;
import com.zalrofen.moninter.ui.store.StoreDetailsActivity;
import com.squareup.otto.Subscribe;

/**
 * The card's details (balance, visits, store: FidDetailsFragmentV2), and from there the card with
 * its barcode (FidDetailsFragment), shown in turn in the same container. Turning the phone to
 * landscape on the details also shows the card.
 */
public class FidDetailsActivityV2 extends FidDetailsActivity {

	// Which screen is shown, set by the fragments
	public boolean fromFidDetailsOld;
	public boolean fromFidDetailsV2;
	public boolean fromStoreDetails;
	public boolean fromProgramDetails;
	// True while the details are shown and may turn with the phone
	public boolean changeOrientation;

	@Override
	protected void displayFragmentContent() {
		// Also used by launchFidDetails to go back from the card to the details.
		displayFragment(FidDetailsFragmentV2.newInstance(0));
	}

	public void hideActionBar() {
		actionBarHelper.setActionBarVisibility(false);
	}

	public void showActionBar() {
		actionBarHelper.setActionBarVisibility(true);
	}

	public void launchFidCard() {
		displayFragment(FidDetailsFragment.newInstance(0));
	}

	public void launchFidDetails() {
		displayFragmentContent();
	}

	public void launchStoreDetail() {
		startActivity(new Intent(this, StoreDetailsActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * The loyalty programme is described on the web site.
	 */
	public void launchProgramDetail() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLBuilder.getRespFidURL())));
	}

	/**
	 * Back from the card returns to the details.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies only while the card is shown; on the details screen the parent handles Back.
		if (keyCode == KeyEvent.KEYCODE_BACK && fromFidDetailsOld && !hideCardOverlay()) {
			launchFidDetails();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Subscribe
	@Override
	public void onFidDeletedEvent(FidDeletedEvent event) {
		// Only passes the event to the parent's handler.
		super.onFidDeletedEvent(event);
	}
}
