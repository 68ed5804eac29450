/*
 * Builds a delete-confirmation dialog by restyling the views prepared by its AlertDialog parent:
 * colours, typefaces, padding and button labels. Cancel only dismisses. Continue calls
 * DataManager.fidDelete, dismisses, then shows a progress dialog on the host if it is one of three
 * known activity types. The dialog can't be cancelled or closed by touching outside, so one of the
 * two buttons must be pressed.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.fid.FidDetailsActivity;
import com.zalrofen.moninter.ui.fid.FidDetailsActivityV2;
import com.zalrofen.moninter.ui.user.UserDetailsActivity;
import com.zalrofen.moninter.utils.TypeFaceHelper;

public class FidDeleteDialog extends AlertDialog {

	public FidDeleteDialog() {
		this.setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance is dismissed rather than shown again after recreation.
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Called first because the inherited root, title, message and button fields used below are
		// read only after this parent call.
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		root.setBackgroundColor(getResources().getColor(R.color.white));
		root.getRootView().setBackgroundResource(R.drawable.dialog_login_error_background);

		titleView.setTextColor(getResources().getColor(R.color.black));
		titleView.setTypeface(TypeFaceHelper.getTypeFace(getActivity(), 5));

		messageView.setTextColor(getResources().getColor(R.color.black));
		messageView.setTypeface(TypeFaceHelper.getTypeFace(getActivity(), 1));
		// Horizontal padding in raw pixels, not density-independent units.
		messageView.setPadding(30, 0, 30, 0);

		continueButton.setText(getString(R.string.dialog_delete));
		continueButton.setTextColor(getResources().getColor(R.color.red_mfsc));
		continueButton.setBackgroundResource(R.drawable.button_background_light_grey);

		cancelButton.setText(getString(R.string.dialog_cancel));
		cancelButton.setTextColor(getResources().getColor(R.color.black));
		cancelButton.setBackgroundResource(R.drawable.button_background_light_grey);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The delete request is made before the dialog closes; its result is not awaited
				// here.
				DataManager.getInstance().fidDelete();
				dismiss();

				// Only these three host types show a progress dialog; any other host gets none.
				if (getActivity() instanceof FidDetailsActivity) {
					((FidDetailsActivity) getActivity()).showProgressDialog();
				} else if (getActivity() instanceof UserDetailsActivity) {
					((UserDetailsActivity) getActivity()).showProgressDialog();
				} else if (getActivity() instanceof FidDetailsActivityV2) {
					((FidDetailsActivityV2) getActivity()).showProgressDialog();
				}
			}

		});

		dialog.setCanceledOnTouchOutside(false);
		// Wraps the window to its content in both directions, regardless of screen size.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
