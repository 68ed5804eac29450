/*
 * Shows a non-cancelable confirmation message with its close cross hidden. It starts a 2000 ms
 * Timer, and when the timer fires it asks the hosting FidRegisterActivity to open the details
 * screen. dismiss and onDestroy both cancel the timer, so a dialog that is closed or destroyed
 * early does not trigger the navigation. At most one timer is pending at a time, because
 * launchTimer cancels any earlier one before scheduling.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.fid.FidRegisterActivity;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FidCongratsDialog extends DialogFragment {

	/**
	 * Delay in milliseconds before navigation is triggered.
	 */
	private final static int DURATION = 2000;

	private Timer timer;

	public FidCongratsDialog() {
		// With no cross and no cancel, the dialog is meant to end through the timer.
		this.setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

		final Dialog dialog = new Dialog(getActivity(), R.style.StoreDialog);
		View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_connection_alert_layout, null);

		// The shared alert layout includes a cross; hiding it leaves no manual close control.
		root.findViewById(R.id.connection_alert_dialog_cross).setVisibility(View.GONE);

		TypefaceTextView txtView = (TypefaceTextView) root.findViewById(R.id.connection_alert_dialog_message);
		SpannableString resultLabel = new SpannableString(getString(R.string.dialog_fid_saved));
		// Applies the typeface to characters 0 up to 16 of the string; the string must be at least
		// 16 characters long, or setSpan throws.
		resultLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 0, 16,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		txtView.setText(resultLabel);
		// Adds 3 px of extra spacing between lines while keeping the normal line-height
		// multiplier.
		txtView.setLineSpacing(3.0f, 1.0f);

		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);

		if (UIUtils.isXLargeScreen(getActivity()) || UIUtils.isLargeScreen(getActivity())) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}

		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));

		// The countdown starts when the dialog is built, not when it first appears on screen.
		launchTimer();

		return dialog;
	}

	// After a short delay, moves on to the next screen of the hosting activity
	private void launchTimer() {
		// Cancels any earlier timer first, so building the dialog again never leaves two pending
		// navigations.
		cancelTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own thread, not the UI thread. Only FidRegisterActivity
				// hosts this dialog.
				cancelTimer();
				if (getActivity() instanceof FidRegisterActivity) {
					((FidRegisterActivity) getActivity()).launchFidDetailsActivity();
				}
			}
		}, DURATION);
	}

	/**
	 * Sets the field to null after cancelling, so repeated calls from the task, dismiss and
	 * onDestroy are harmless no-ops.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	public void onDestroy() {
		cancelTimer();
		super.onDestroy();
	}

	@Override
	public void dismiss() {
		// The timer is stopped before the dialog goes away, so a dismissed dialog cannot trigger
		// navigation later.
		cancelTimer();
		super.dismiss();
	}

}
