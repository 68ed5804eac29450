/*
 * Asks the user to confirm a store as their favorite and applies that choice. The store comes in
 * through the one-argument constructor. The title, message and the two buttons are views that the
 * parent AlertDialogWhite creates in super.onCreateDialog, and this class only fills them in.
 * Confirming hands the store to the hosting StoreSearchActivity, saves its id locally, updates and
 * uploads the current user if there is one, and logs an analytics event. Cancelling closes the
 * dialog and also finishes the host activity.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.store.StoreSearchActivity;
import com.zalrofen.moninter.utils.RcUserUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

public class StoreModifyFavoriteDialog extends AlertDialogWhite {

	/**
	 * Set only by the one-argument constructor and read when the continue button is clicked.
	 */
	private Store store;
	private User currentUser;

	public StoreModifyFavoriteDialog(){
		setCancelable(true);
	}

	@SuppressLint("ValidFragment")
	public StoreModifyFavoriteDialog(Store pStore){
		store = pStore;
		setCancelable(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated dialog closes itself at once. The store is never written to the bundle, so a
		// recreated instance would not have it.
		if (savedInstanceState != null) {
			  this.dismiss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// This runs after super.onCreateDialog because that call is what creates titleView,
		// messageView and both buttons.
		titleView.setText(getString(R.string.dialog_store_modify_pdvpref_title));
		titleView.setVisibility(View.VISIBLE);
		messageView.setText(getString(R.string.dialog_store_modify_pdvpref_message));
		messageView.setVisibility(View.VISIBLE);
	
	
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreModifyFavoriteDialog.this.dismiss();
				// Cancelling leaves the whole store search screen, not just the dialog.
				StoreModifyFavoriteDialog.this.getActivity().finish();
			}

		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((StoreSearchActivity)StoreModifyFavoriteDialog.this.getActivity()).selectStore(store);
				DataManager.getInstance().savePdvPref(store.getId());
				DataManager.getInstance().savePdvPrefDefined(true);
				currentUser = DataManager.getInstance().getCurrentUser();
				// With no logged-in user, only the two local preferences are saved. Otherwise the
				// cached user is updated and a reduced copy of it is sent to the server.
				if(currentUser != null) {
					currentUser.setPdvPref(store.getId());
					DataManager.getInstance().insertOrUpdateUser(currentUser);
					DataManager.getInstance().modifyUserInfos(RcUserUtils.CreateUserForChangePdvPref(currentUser));
				}
				AnalyticsHelper.sendEvent(StoreModifyFavoriteDialog.this.getActivity(), "Magasin", "magasin préféré modifié", store.getId(), null);
				StoreModifyFavoriteDialog.this.dismiss();
			}
		});
		return dialog;
	}

}
