/*
 * Reads the e-mail from the launching intent and checks the two password fields on the device.
 * Only when they pass does it call DataManager.createAccountRequest, with the trimmed password and
 * both checkbox states, under a wait dialog that cannot be cancelled. The answer arrives later as
 * a CreateAccountEvent on an Otto subscriber. That subscriber closes the wait dialog on the UI
 * thread and shows either the success dialog or the error. The success dialog has no other way out
 * than its button, which sets RESULT_OK and closes the screen.
 */
package com.zalrofen.moninter.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.CreateAccountEvent;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.squareup.otto.Subscribe;

/**
 * Second step of the account creation started with an e-mail (String extra): the password and the
 * newsletter and partner offers. The account is created here; its activation link is sent by
 * e-mail.
 */
public class UserCreatePasswordActivity extends BaseActivity {

	private String email;
	private ProgressDialog progressDialog;

	private TypefaceEditText password;
	private TypefaceEditText confirmPassword;
	private CheckBox newsletter;
	private CheckBox partners;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_create_password);

		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		// getStringExtra returns null when the launching intent carries no extra under this key.
		email = getIntent().getStringExtra(String.class.getName());
		// Must run after setContentView, since it looks up the views of that layout.
		displayFragmentContent();

		sendScreen("Ecran - Mon compte - Création - Mot de passe");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			return false;
		}
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// A wait dialog still showing when the screen is destroyed is dismissed first, so its
		// window does not outlive the activity.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void displayFragmentContent() {
		password = (TypefaceEditText) findViewById(R.id.user_create_password_edit);
		confirmPassword = (TypefaceEditText) findViewById(R.id.user_create_password_edit_confirm);
		newsletter = (CheckBox) findViewById(R.id.user_create_password_newsletter);
		partners = (CheckBox) findViewById(R.id.user_create_password_partners);

		findViewById(R.id.user_create_password_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null means the fields passed. Otherwise it is the message to show, and no
				// request is sent.
				String error = checkPassword();
				if (error != null) {
					showDialog(new ConnectionAlertDialog(error));
				} else {
					progressDialog = ProgressDialog.show(UserCreatePasswordActivity.this, "", getString(R.string.please_wait), true);
					// Not cancellable, so no second request can be started while the first is
					// pending.
					progressDialog.setCancelable(false);
					// The password is sent trimmed, as it was checked: "  abcdefgh " is sent as
					// "abcdefgh".
					DataManager.getInstance().createAccountRequest(email, password.getText().toString().trim(), newsletter.isChecked(), partners.isChecked());
				}
			}
		});
	}

	/**
	 * Same rules as the account creation form: filled in, confirmed, 8 to 64 characters.
	 */
	private String checkPassword() {
		String pwd = password.getText().toString().trim();
		// After trimming, a field holding only spaces counts as empty.
		if (pwd.equals("")) {
			return getString(R.string.connection_password_error_empty);
		}
		// The confirmation is trimmed too, so "secret123" and "secret123 " match.
		if (!pwd.equals(confirmPassword.getText().toString().trim())) {
			return getString(R.string.connection_password_error_unvalid_confirmation);
		}
		// The checks run in order: empty, then mismatch, then length. A 5-character password with
		// a different confirmation reports the mismatch. Lengths 8 and 64 pass; 7 and 65 fail.
		if (pwd.length() < 8 || pwd.length() > 64) {
			return getString(R.string.connection_password_error_unvalid);
		}
		return null;
	}

	@Subscribe
	public void onCreateAccountEvent(final CreateAccountEvent event) {
		// An answer arriving while the screen is closing is ignored.
		if (!isFinishing()) {
			// Otto calls the subscriber on the thread that posted the event, so the dialogs are
			// shown through the UI thread handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (event.isLoginDone()) {
						final ContentClickableDialog dialog = new ContentClickableDialog(new SpannableString(getString(R.string.connection_password_creation_success, email)));
						dialog.setCancelable(false);
						dialog.setShowButton(true);
						// With no cancel and no cross, the button is the only way out of the
						// success dialog.
						dialog.setCrossButtonVisible(false);
						dialog.setClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								launchHomeActivity();
							}
						});
						// Saved as soon as the account is created, before the button is pressed.
						DataManager.getInstance().saveShowConnectionScreen(false);
						showDialog(dialog);
					} else {
						showDialog(new ConnectionAlertDialog(event.getErrorMessage()));
					}
				}
			});
		}
	}

	/**
	 * The account creation screens before this one close in turn on RESULT_OK.
	 */
	public void launchHomeActivity() {
		setResult(Activity.RESULT_OK);
		finish();
	}
}
