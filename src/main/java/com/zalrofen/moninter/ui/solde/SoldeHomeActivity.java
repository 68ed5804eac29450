/*
 * Reuses the card details screen: updateScreenInfos reloads the details fragment only while it is
 * shown, and the delete handler is declared again so the bus finds it on this class.
 */
package com.zalrofen.moninter.ui.solde;

import com.zalrofen.moninter.event.FidDeletedEvent;
import com.zalrofen.moninter.ui.fid.FidDetailsActivityV2;
import com.squareup.otto.Subscribe;

/**
 * The card balance. It is shown by the card details screen, refreshed once the first balance
 * sync is done.
 */
public class SoldeHomeActivity extends FidDetailsActivityV2 {

	public void updateScreenInfos() {
		if (fromFidDetailsV2) {
			launchFidDetails();
		}
	}

	@Subscribe
	@Override
	public void onFidDeletedEvent(FidDeletedEvent event) {
		super.onFidDeletedEvent(event);
	}
}
