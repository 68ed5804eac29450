/*
 * Login screen that also offers a forgotten-password request and, for an inactive account, a link
 * that re-sends the activation email. Each request goes to DataManager after the local checks,
 * with the help dialog or a spinner shown. Its answer comes back as a bus event, whose handler
 * posts to handler and drops the answer once the activity is gone. A successful login marks the
 * onboarding as done, then branches on the user's requalification fields: a requalification
 * dialog, a change-password or account-details dialog, or straight home through
 * launchHomeActivity. A failed login shows the server message, with parts styled or made clickable
 * according to the error code.
 */
package com.zalrofen.moninter.ui.connection.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.ForgetPasswordEvent;
import com.zalrofen.moninter.event.LoginUserEvent;
import com.zalrofen.moninter.event.RenewActivationTokenEvent;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.ui.dialog.UserChangePwdDialog;
import com.zalrofen.moninter.ui.dialog.UserReqCuDialog;
import com.zalrofen.moninter.ui.user.UserLoginActivity;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.FieldUtils;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.squareup.otto.Subscribe;

/**
 * Login form (email and password) of UserLoginActivity. The answer comes back in onLoginEvent,
 * handled as on the account creation screen.
 */
public class ConnectionLoginFragment extends BaseFragment {

    private TypefaceEditText email;
    private TypefaceEditText password;
    private TypefaceButton loginButton;
    /**
     * Spinner of the activation re-send; set in launchRenewActivationTokenRequest and cleared by
     * its answer.
     */
    private ProgressDialog progressDialog;
    /**
     * The successful login, kept while the requalification dialog is open because its continue
     * button needs the user after onLoginEvent has returned.
     */
    private LoginUserEvent requalifEvent;

    public static ConnectionLoginFragment newInstance(int index) {
        ConnectionLoginFragment f = new ConnectionLoginFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_connection_login, container, false);

        init(root);

        return root;
    }

    private void init(View root) {
        email = (TypefaceEditText) root.findViewById(R.id.connection_login_edit_email);
        password = (TypefaceEditText) root.findViewById(R.id.connection_login_edit_pwd);

        loginButton = (TypefaceButton) root.findViewById(R.id.connection_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && stops at the first failed check, so only one error dialog is shown at a time.
                if (checkEmail() && checkPassword()) {
                    ((BaseActivity) getActivity()).showHelpDialog();
                    // The help dialog stays until onLoginEvent dismisses it. Both values are
                    // trimmed, so spaces around the password are not sent.
                    DataManager.getInstance().loginRequest(email.getText().toString().trim(), password.getText().toString().trim());
                }
            }
        });

        TypefaceTextView forgetPwd = (TypefaceTextView) root.findViewById(R.id.connection_login_forget_pwd);
        SpannableString content = new SpannableString(getString(R.string.connection_login_forget_pwd));
        // Underlines the whole label so it reads as a link; the click is set on the view itself.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        forgetPwd.setText(content);
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer comes back through onForgetPasswordEvent.
                if (checkEmail()) {
                    ((BaseActivity) getActivity()).showHelpDialog();
                    DataManager.getInstance().forgetPasswordRequest(email.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Shows the error and returns false when the email is empty or not valid.
     */
    private boolean checkEmail() {
        // Emptiness is tested on the raw text and the format on the trimmed text. Both failures
        // show the same message, so a blank entry gets it too.
        if (email.getText() == null || TextUtils.isEmpty(email.getText().toString())
                || !FieldUtils.isEmailV2(email.getText().toString().trim())) {
            showError(getString(R.string.connection_login_error_unvalid_email));
            return false;
        }
        return true;
    }

    private boolean checkPassword() {
        // A password made only of spaces counts as empty.
        if (password.getText() == null || TextUtils.isEmpty(password.getText().toString().trim())) {
            showError(getString(R.string.connection_password_error_empty));
            return false;
        }
        return true;
    }

    private void showError(String message) {
        ContentClickableDialog dialog = new ContentClickableDialog(new SpannableString(message));
        ((BaseActivity) getActivity()).showDialog(dialog);
    }

    /**
     * Answer of loginRequest. The activity check comes first because dismissing the help dialog
     * and every next step go through the host.
     */
    @Subscribe
    public void onLoginEvent(final LoginUserEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((BaseActivity) getActivity()).dismissHelpDialog();

                if (event.isLoginDone()) {
                    // The login sequence is over: the onboarding is not shown again.
                    DataManager.getInstance().saveShowConnectionScreen(false);

                    // Compared as a string with "true", so a null value just moves on to the next
                    // test. A CU2 status other than "1" or "2" shows no dialog and leaves the user
                    // on this screen.
                    if ("true".equals(event.getUser().getRequalif())) {
                        requalifEvent = event;
                        displayRequalifDialog();
                    } else if (!TextUtils.isEmpty(event.getUser().getStatutRequalifCU2())) {
                        // Status "1" asks for a new password, "2" for the account details. Both
                        // dialogs go on to UserDetailsV2Activity through the host.
                        if (event.getUser().getStatutRequalifCU2().equals("1")) {
                            ((BaseActivity) getActivity()).showDialog(new UserChangePwdDialog());
                        } else if (event.getUser().getStatutRequalifCU2().equals("2")) {
                            ((BaseActivity) getActivity()).showDialog(new UserReqCuDialog());
                        }
                    } else {
                        // Contributor data is loaded before leaving, both here and after the
                        // requalification dialog's continue button.
                        DataManager.getInstance().loadContributorForLogin(event.getUser());
                        launchHomeActivity();
                    }
                } else {
                    displayLoginError(event);
                }
            }
        });
    }

    private void displayRequalifDialog() {
        final AlertDialogWhite dialogRequalif = new AlertDialogWhite();
        // Not cancelable, so the user must choose: the negative button opens the account details
        // screen, and the positive one carries on to home.
        dialogRequalif.setCancelable(false);
        dialogRequalif.setTitle(getString(R.string.connection_login_requalif_title));
        dialogRequalif.setMessage(getString(R.string.connection_login_requalif_message));
        dialogRequalif.setMainTextGravity(1);
        dialogRequalif.setNegativeButtonText(getString(R.string.connection_login_requalif_account));
        dialogRequalif.setHideButtonIcons(true);
        dialogRequalif.setPositiveButtonText(getString(R.string.connection_login_requalif_continue));
        dialogRequalif.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRequalif.dismiss();
                ((UserLoginActivity) getActivity()).launchUserDetailsV2Activity();
            }
        });
        dialogRequalif.setContinueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRequalif.dismiss();
                // Reads requalifEvent, stored just before this dialog was shown.
                DataManager.getInstance().loadContributorForLogin(requalifEvent.getUser());
                launchHomeActivity();
            }
        });
        ((BaseActivity) getActivity()).showDialog(dialogRequalif);
    }

    private void displayLoginError(LoginUserEvent event) {
        final ContentClickableDialog dialog = new ContentClickableDialog();
        // A null message becomes empty, so the length tests below see 0 and no span is set out of
        // range.
        SpannableString span = new SpannableString(event.getErrorMessage() == null ? "" : event.getErrorMessage());
        // The fixed ranges need a message of at least 45 characters; a shorter one with this code
        // is shown plain.
        if ("erreur.id.mdp.inconnu".equals(event.getErrorCode()) && span.length() >= 45) {
            span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 6, 20,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 31, 45,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if ("erreur.compte.inactif".equals(event.getErrorCode())) {
            // Tapping the link asks for a new activation email and closes this dialog, which is
            // captured as final above.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    launchRenewActivationTokenRequest();
                    dialog.dismiss();
                }
            };
            // Characters 40 to 51 of the server message are the link that re-sends the
            // activation email; a shorter message is a link as a whole.
            int start = span.length() >= 51 ? 40 : 0;
            // Example: a 60-character message links characters 40 to 50; a 30-character message
            // links all 30.
            int end = span.length() >= 51 ? 51 : span.length();
            span.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Only this branch marks the content clickable, the one case with a ClickableSpan.
            dialog.setContentClickable(true);
        }
        dialog.setSpan(span);
        ((BaseActivity) getActivity()).showDialog(dialog);
    }

    protected void launchRenewActivationTokenRequest() {
        // The address is read again from the field when the link is tapped, so it must still pass
        // checkEmail; nothing is sent otherwise.
        if (checkEmail()) {
            DataManager.getInstance().renewActiovationTokenRequest(email.getText().toString().trim());
            // The spinner cannot be cancelled and stays until onRenewActivationTokenEvent
            // dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Answer of the activation re-send, shown in a ConnectionAlertDialog whether it succeeded or
     * not.
     */
    @Subscribe
    public void onRenewActivationTokenEvent(final RenewActivationTokenEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The spinner is closed before the activity check, so it goes away even when the
                // rest of the answer is dropped.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((BaseActivity) getActivity()).showDialog(new ConnectionAlertDialog(getString(event.isRequestDone()
                        ? R.string.connection_login_activation_done : R.string.connection_login_activation_error)));
            }
        });
    }

    /**
     * Answer of forgetPasswordRequest: the help dialog shown at the click is closed and the
     * outcome is shown in a ConnectionAlertDialog.
     */
    @Subscribe
    public void onForgetPasswordEvent(final ForgetPasswordEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((BaseActivity) getActivity()).dismissHelpDialog();
                ((BaseActivity) getActivity()).showDialog(new ConnectionAlertDialog(getString(event.isRequestDone()
                        ? R.string.connection_login_forget_pwd_done : R.string.connection_login_forget_pwd_error)));
            }
        });
    }

    /**
     * Reached from the onboarding, whose screen has closed, login is alone in its task and opens
     * home; otherwise it returns to the screen below.
     */
    private void launchHomeActivity() {
        UserLoginActivity host = (UserLoginActivity) getActivity();
        // Both paths are methods of the host, which must be a UserLoginActivity; isTaskRoot is
        // true when it is the first activity of its task.
        if (host.isTaskRoot()) {
            host.launchHomeActivityFromFirstConnexion();
        } else {
            host.launchHomeActivity();
        }
    }
}
