/*
 * Builds a white alert from the title, message, alignment and button-text fields it inherits,
 * without calling the parent's onCreateDialog. When the host is UserLoginActivity, both buttons
 * call its launchUserProfileActivity. Cancel dismisses first, while continue leaves the dialog
 * showing. The window is sized by screen class, and the dialog cannot be closed by touching
 * outside it.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.user.UserLoginActivity;
import com.zalrofen.moninter.utils.UIUtils;

import java.util.Locale;

public class ConnectionAlertDialogNameChange extends AlertDialogWhite {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Every view this dialog uses is looked up here. Nothing is taken from views the parent
		// may have set up.
		Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_white, null);
		messageView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_message);
		titleView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_title);
		// An empty or null title hides the title view instead of showing a blank line.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(message)) {
			// The message is parsed as HTML, so markup in it is rendered rather than shown as
			// text.
			messageView.setText(Html.fromHtml(message));
		} else {
			messageView.setVisibility(View.GONE);
		}
		// 0 = right, 1 = left, 2 = center
		switch (mainTextAlignment) {
			case 0:
				messageView.setGravity(Gravity.RIGHT);
				break;
			case 1:
				messageView.setGravity(Gravity.LEFT);
				break;
			case 2:
				messageView.setGravity(Gravity.CENTER);
				break;
			// Any other value leaves the gravity set by the layout.
			default:

				break;
		}
		cancelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_cancel);
		continueButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);
		// With icons hidden, default labels are uppercased using the French locale; custom texts
		// are used as given.
		if (hideButtonIcons) {
			cancelButton.setText(!TextUtils.isEmpty(negativeButtonText) ? negativeButtonText : getString(R.string.dialog_cancel).toUpperCase(Locale.FRANCE));
			continueButton.setText(!TextUtils.isEmpty(positiveButtonText) ? positiveButtonText : getString(R.string.dialog_continue).toUpperCase(Locale.FRANCE));
		} else {
			// With icons, each label gets three leading spaces. For example, a negativeButtonText
			// of "Non" becomes "   Non". The default cancel label is uppercased with the default
			// locale, while the default continue label is the platform "OK" string as is.
			Spannable sp = new SpannableString(!TextUtils.isEmpty(negativeButtonText) ? "   " + negativeButtonText : "   " + getString(R.string.dialog_cancel).toUpperCase());
			cancelButton.setText(sp);

			sp = new SpannableString(!TextUtils.isEmpty(positiveButtonText) ? "   " + positiveButtonText : "   " + getString(android.R.string.ok));
			continueButton.setText(sp);
		}
		continueButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs before the host check, so the dialog closes on every host.
				dismiss();
				// Matching is on the exact class name string, so subclasses of UserLoginActivity do
				// not match. Renaming or moving that class stops the navigation without any error.
				if(getActivity().getClass().getName().equals("com.zalrofen.moninter.ui.user.UserLoginActivity")) {
					((UserLoginActivity)getActivity()).launchUserProfileActivity();
				}
			}
		});
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this class check gates the action. On any other host, a tap leaves the
				// dialog open and does nothing.
				if(getActivity().getClass().getName().equals("com.zalrofen.moninter.ui.user.UserLoginActivity")) {
					((UserLoginActivity)getActivity()).launchUserProfileActivity();
				}
			}
		});
		dialog.setContentView(root);
		// Outside touches are ignored, so the user must pick one of the two buttons.
		dialog.setCanceledOnTouchOutside(false);
		// Large and extra-large screens get a content-wide window, while smaller screens get a
		// full-width one.
		if (UIUtils.isXLargeScreen(getActivity()) || UIUtils.isLargeScreen(getActivity())) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));
		return dialog;
	}
}
