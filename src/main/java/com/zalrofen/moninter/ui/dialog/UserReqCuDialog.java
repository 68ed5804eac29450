/*
 * Builds a white alert dialog that cannot be cancelled. Its only action is a continue button,
 * labelled with a green check icon, that sends the user to the details screen of whichever known
 * activity hosts it. onCreateDialog inflates the layout into the inherited root, titleView and
 * continueButton fields, then wires the button. It also blocks dismissal by outside touch and back
 * key, registers this fragment with BusProvider, and sizes the window to full width.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.ui.components.ClickableEditText;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.fid.FidAddActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserLoginActivity;

public class UserReqCuDialog extends AlertDialogWhite {
	private RadioGroup radioGRoupChangeMail;
	private ClickableEditText newPwdValue;
	private ClickableEditText newPwdValueConfirmed;
	private LinearLayout newEmailContainer;
	private String currentEmail;
	private String newEmail;
	private RadioButton keepEmail;
	private RadioButton changeEmail;
	private Boolean isEmailChanging;
	private Boolean waitForUserModif;
	private ImageView newEmailValueImg;
	private ImageView newEmailValueConfirmedImg;
	private TypefaceTextView secondContinueButton;
	private View.OnClickListener validateFirstButton;
	private View.OnClickListener validateSecondButton;
	private Dialog dialog;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(getActivity(), R.style.AlertDialog);

		root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_white_cu, null);
		titleView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_title);
		continueButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);

		// The leading space is a placeholder: the ImageSpan covers index 0 to 1, so exactly that
		// one character is drawn as ic_check_green ahead of the label text.
		Spannable continueLabel = new SpannableString(" Je mets à jour mes données");
		continueLabel.setSpan(new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_check_green, 0), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		continueButton.setText(continueLabel);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each host activity exposes its own launchUserDetailsV2Activity, so the host type
				// is tested one by one. Any other host gets no action, and this listener never
				// dismisses the dialog itself.
				if(getActivity() instanceof UserLoginActivity){
					((UserLoginActivity)getActivity()).launchUserDetailsV2Activity();
				} else if(getActivity() instanceof UserCreateAccountV2Activity){
					((UserCreateAccountV2Activity)getActivity()).launchUserDetailsV2Activity();
				} else if(getActivity() instanceof FidAddActivity){
					((FidAddActivity)getActivity()).launchUserDetailsV2Activity();
				}
				else if(getActivity() instanceof HomeActivity){
					((HomeActivity)getActivity()).launchUserDetailsV2Activity();
				}

			}
		});

		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Returning true for KEYCODE_BACK consumes back key events, while every other key returns
		// false and falls through to default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return (keyCode == KeyEvent.KEYCODE_BACK);
			}
		});
		BusProvider.getInstance().register(this);
		// The window is full width and only as tall as its content, and the background drawable
		// replaces the window's default background.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));
		return (dialog);
	}

}
