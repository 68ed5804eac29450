/*
 * Shows a confirmation dialog for deleting the user account, built on the parent AlertDialog's
 * views and restyled with a white background, black text and grey buttons. The cancel button's
 * listener asks DataManager to delete the account, dismisses the dialog, and then has the host
 * user details screen show progress and open home. The continue button's listener only dismisses.
 * Button labels can be set before display and fall back to default strings when null or empty. The
 * dialog cannot be cancelled by the back key or by touching outside it.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.user.UserDetailsActivity;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.utils.TypeFaceHelper;

public class UserDeleteDialog extends AlertDialog {

	protected View.OnClickListener continueClickListener;
	protected View.OnClickListener cancelClickListener;
	protected String continueButtonText;
	protected String cancelButtonText;

	public UserDeleteDialog() {
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated dialog closes itself instead of reappearing after a state restore.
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

		// The root gets a white color, and its top-level view gets the error dialog background
		// behind it.
		root.setBackgroundColor(getResources().getColor(R.color.white));
		root.getRootView().setBackgroundResource(R.drawable.dialog_login_error_background);

		titleView.setTextColor(getResources().getColor(R.color.black));
		titleView.setTypeface(TypeFaceHelper.getTypeFace(getActivity(), 5) );
		messageView.setTextColor(getResources().getColor(R.color.black));
		messageView.setTypeface(TypeFaceHelper.getTypeFace(getActivity(), 1) );
		messageView.setPadding(30,0,30,0);
		// A null or empty text falls back to the default delete label.
		if (continueButtonText != null && !TextUtils.isEmpty(continueButtonText)) {
			continueButton.setText(continueButtonText);
		} else {
			continueButton.setText(getString(R.string.dialog_delete));
		}
		continueButton.setTextColor(getResources().getColor(R.color.red_mfsc));
		continueButton.setBackgroundResource(R.drawable.button_background_light_grey);

		// A null or empty text falls back to the default cancel label.
		if (cancelButtonText != null && !TextUtils.isEmpty(cancelButtonText)) {
			cancelButton.setText(cancelButtonText);
		} else {
			cancelButton.setText(getString(R.string.dialog_cancel));
		}
		cancelButton.setTextColor(getResources().getColor(R.color.default_green));
		cancelButton.setBackgroundResource(R.drawable.button_background_light_grey);

		cancelClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataManager.getInstance().deleteUserAccount(getActivity());
				UserDeleteDialog.this.dismiss();
				// UserDetailsV2Activity is checked first. Any other host is cast as
				// UserDetailsActivity, so the dialog is meant to be shown only from those two
				// screens.
				if (UserDeleteDialog.this.getActivity() instanceof UserDetailsV2Activity) {
					((UserDetailsV2Activity) UserDeleteDialog.this.getActivity()).showProgressDialog();
					((UserDetailsV2Activity) UserDeleteDialog.this.getActivity()).launchHomeActivity();
				}
				else {
					((UserDetailsActivity) UserDeleteDialog.this.getActivity()).showProgressDialog();
					((UserDetailsActivity) UserDeleteDialog.this.getActivity()).launchHomeActivity();
				}
			}
				
		};
		cancelButton.setOnClickListener(cancelClickListener);
			
		 continueClickListener = new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 UserDeleteDialog.this.dismiss();
			 }
		};
		continueButton.setOnClickListener(continueClickListener);

		// Together with setCancelable(false) in the constructor, this means only the two buttons
		// can close the dialog.
		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		return dialog;
	}

	public View.OnClickListener getContinueClickListener(){
		return continueClickListener;
	}
	
	public void setContinueClickListener(View.OnClickListener pClickListener) {
		continueClickListener = pClickListener;
	}
	
	public View.OnClickListener getCancelClickListener(){
		return cancelClickListener;
	}
	
	public void setCancelClickListener(View.OnClickListener pClickListener) {
		cancelClickListener = pClickListener;
	}

	/**
	 * Sets the continue button's label. It must be called before onCreateDialog, which reads it
	 * once.
	 */
	public void setPositiveButtonText(String pText) {
		continueButtonText = pText;
	}

	/**
	 * Sets the cancel button's label. It is read once in onCreateDialog, just like the continue
	 * text.
	 */
	public void setNegativeButtonText(String pText) {
		cancelButtonText = pText;
	}

}
