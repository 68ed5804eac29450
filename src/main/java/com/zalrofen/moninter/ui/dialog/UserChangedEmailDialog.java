/*
 * Runs during login to let the user keep or replace the email shown in the radio labels. The first
 * continue either sends the keep request and continues login, or reveals two email fields and a
 * second continue button. The second continue saves the new email locally, sends the change
 * request, shows a closing message and waits. When ModifyUserEventChangeEmail arrives during that
 * wait, the session is disconnected and the local user row is deleted. The isEmailChanging and
 * waitForUserModif flags decide what the cancel button does at each stage.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.ModifyUserEventChangeEmail;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.ui.user.UserLoginActivity;
import com.zalrofen.moninter.utils.UIUtils;
import com.squareup.otto.Subscribe;

public class UserChangedEmailDialog extends AlertDialogWhite {

	private RadioButton changeEmail;
	private RadioButton keepEmail;
	private RadioGroup radioGRoupChangeMail;
	private LinearLayout newEmailContainer;
	private EditText newEmailValue;
	private EditText newEmailValueConfirmed;
	private String currentEmail;
	private String newEmail;
	private ImageView newEmailValueImg;
	private ImageView newEmailValueConfirmedImg;
	private TypefaceTextView secondContinueButton;
	private View.OnClickListener validateFirstButton;
	private View.OnClickListener validateSecondButton;
	/**
	 * True from a successful second confirm until the bus event has been handled. While it is
	 * true, cancel does nothing in the change stage.
	 */
	private Boolean waitForUserModif;
	/**
	 * Becomes true only after the new email is accepted. It switches cancel from finishing login
	 * to going home.
	 */
	private Boolean isEmailChanging;

	/**
	 * Must be called before onCreateDialog, because currentEmail fills the radio button labels
	 * there.
	 */
	public void setMail(String pCurrentEmail, String pNewEmail){
		currentEmail = pCurrentEmail;
		newEmail = pNewEmail;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);
		root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_white_change_mail, null);	

		// Both flags are reset each time the dialog is built.
		isEmailChanging = false;
		waitForUserModif = false;

		messageView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_message);
		messageView.setText(getString(R.string.change_mail_main_text));
		titleView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_title);

		cancelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_cancel);
		continueButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);
		radioGRoupChangeMail = (RadioGroup) root.findViewById(R.id.radioGroupChangeMail);
		radioGRoupChangeMail.setVisibility(View.VISIBLE);

		newEmailValueConfirmedImg = (ImageView) root.findViewById(R.id.newEmailValueConfirmedImg);
		newEmailValueImg = (ImageView) root.findViewById(R.id.newEmailValueImg);

		newEmailValueConfirmedImg.setVisibility(View.GONE);
		newEmailValueImg.setVisibility(View.GONE);

		newEmailContainer = (LinearLayout) root.findViewById(R.id.newEmailValueContainer);
		newEmailContainer.setVisibility(View.GONE);
		changeEmail = (RadioButton) root.findViewById(R.id.radioChangeEmail);
		keepEmail = (RadioButton) root.findViewById(R.id.radioKeepEmail);

		changeEmail.setText(getString(R.string.user_login_change_email, currentEmail));
		keepEmail.setText(getString(R.string.user_login_keep_email, currentEmail));

		newEmailValue = (EditText) root.findViewById(R.id.newEmailValue);
		newEmailValueConfirmed = (EditText) root.findViewById(R.id.newEmailValueConfirmed);

		newEmailValue.setVisibility(View.VISIBLE);
		newEmailValueConfirmed.setVisibility(View.VISIBLE);

		// Only the confirm field is watched, so editing the first field afterwards does not
		// recolor anything. checkEmail runs twice per edit, once in onTextChanged and once in
		// afterTextChanged, and both calls give the same result.
		newEmailValueConfirmed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkEmail();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkEmail();
			}

		});

		secondContinueButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue_2);


		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Before any change, cancel closes the dialog and continues login. After the
				// change, cancel is ignored until the bus event clears waitForUserModif, and then
				// it closes the dialog and opens HomeActivity.
				if(!isEmailChanging){
					dismiss();
					finishLoginSequence();
				} else {
					if(!waitForUserModif){
						dismiss();
						startActivity(new Intent(getActivity(), HomeActivity.class));
					}
				}
			}
		});

		validateFirstButton = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If "change" is checked, the dialog moves to the second stage and hides cancel,
				// so the only way forward is to confirm. Any other state, including no radio
				// button selected, sends the keep request.
				if(changeEmail.isChecked()) {
					newEmailContainer.setVisibility(View.VISIBLE);

					newEmailValue.setVisibility(View.VISIBLE);
					newEmailValueConfirmed.setVisibility(View.VISIBLE);

					continueButton.setVisibility(View.GONE);
					secondContinueButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.GONE);
				} else {
					DataManager.getInstance().modifyUserInfosChangeEmail();
					finishLoginSequence();
				}
			}
		};
		validateSecondButton = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The comparison is exact, with no trimming: a trailing space is a mismatch, and
				// two empty fields are refused. A mismatch does nothing here; the red background is the
				// only feedback.
				if(newEmailValue.getText().length() > 0 && newEmailValue.getText().toString().equals(newEmailValueConfirmed.getText().toString())){
					// The new email is written to the cached user before the request is sent.
					// waitForUserModif is set before that call, so the event that answers it is
					// not ignored.
					User currentUser = DataManager.getInstance().getCurrentUser();
					currentUser.setEmail(newEmailValue.getText().toString());
					DataManager.getInstance().insertOrUpdateUser(currentUser);

					waitForUserModif = true;
					DataManager.getInstance().modifyUserInfosChangeEmail();

					messageView.setText(Html.fromHtml(getString(R.string.change_email_finish_text, newEmailValue.getText().toString())));

					// Cancel is shown again as the only exit from the finished state. It works
					// only once waitForUserModif is false.
					cancelButton.setVisibility(View.VISIBLE);
					secondContinueButton.setVisibility(View.GONE);
					radioGRoupChangeMail.setVisibility(View.GONE);
					newEmailContainer.setVisibility(View.GONE);

					isEmailChanging = true;
				}
			}
		};

		continueButton.setOnClickListener(validateFirstButton);
		secondContinueButton.setOnClickListener(validateSecondButton);

		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		BusProvider.getInstance().register(this);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));
		return dialog;
	}

	private Boolean checkEmail() {
		if(!newEmailValue.getText().toString().equals(newEmailValueConfirmed.getText().toString())){
			if(UIUtils.isJellyBean()){
				newEmailValueConfirmed.setBackground(getResources().getDrawable(R.drawable.user_mail_changed_red_container_background));
			}
			newEmailValueConfirmedImg.setVisibility(View.GONE);
			newEmailValueImg.setVisibility(View.GONE);
		} else{
			if(UIUtils.isJellyBean()){
				newEmailValueConfirmed.setBackground(getResources().getDrawable(R.drawable.user_mail_changed_green_container_background));
			}
			newEmailValueConfirmedImg.setVisibility(View.VISIBLE);
			newEmailValueImg.setVisibility(View.VISIBLE);
		}

		return newEmailValue.getText().toString().equals(newEmailValueConfirmed.getText().toString());
	}

	/**
	 * The show-connection-screen flag is cleared only when the host is a UserLoginActivity. The
	 * host is then cast to UserLoginActivity to launch the fid screen.
	 */
	private void finishLoginSequence(){

		if( getActivity() instanceof UserLoginActivity) {
			DataManager.getInstance().saveShowConnectionScreen(false);
		}
		((UserLoginActivity) getActivity()).launchFidActivity();
	}

	/**
	 * Disconnects, deletes the local row of the current user by id, and clears the wait flag so
	 * that cancel can lead home.
	 */
	private void breakConnectionToHome() {
		DataManager.getInstance().disconnectUserRequest();
		DataManager.getInstance().getSqlUtils().deleteUser(DataManager.getInstance().getCurrentUser().getId());
		waitForUserModif = false;
	}

	@Override
	public void onDestroyView() {
		// Paired with the register call in onCreateDialog.
		BusProvider.getInstance().unregister(this);
		super.onDestroyView();
	}

	/* BUS EVENT */
	@Subscribe
	public void onModifyUserEventChangeEmail(ModifyUserEventChangeEmail pEvent) {
		// Events that arrive outside the wait that follows a second confirm are ignored.
		if(waitForUserModif){
			breakConnectionToHome();
		}
	}
}
