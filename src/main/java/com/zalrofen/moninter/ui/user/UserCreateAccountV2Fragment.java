/*
 * Runs the email-and-password step of account creation. It checks the four fields locally, asks
 * DataManager to validate the pair remotely, and moves to the host activity's launchFidFragment
 * step only when the validation reply carries no error data. The create button writes the trimmed
 * credentials into the activity's getUser_2() user and stays disabled until the reply arrives as
 * an Otto event. If the server reports the email as already used, a login dialog lets the user
 * sign in with it or request a password reset. Login, reset and activation-renewal replies come
 * back as bus events, and field contents are copied on pause and written back on resume.
 */
package com.zalrofen.moninter.ui.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.ForgetPasswordEvent;
import com.zalrofen.moninter.event.LoginUserEvent;
import com.zalrofen.moninter.event.RcEmailPwdValidateEvent;
import com.zalrofen.moninter.event.RenewActivationTokenEvent;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.uniqueaccount.error.RCError;
import com.zalrofen.moninter.model.uniqueaccount.error.RCErrorMess;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.ClickableEditText;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.ui.dialog.UserChangePwdDialog;
import com.zalrofen.moninter.ui.dialog.UserReqCuDialog;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.FieldUtils;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The host must be a BaseActivity, and a UserCreateAccountV2Activity for the create, success and
 * home paths. The login handlers also accept UserLoginActivity as host.
 */
public class UserCreateAccountV2Fragment extends BaseFragment
{
    private RadioGroup                 accountType;

    private RadioButton                individual;

    private RadioButton                corporate;

    private ClickableEditText          email;

    private ClickableEditText          confirmEmail;

    private ClickableEditText          password;

    private ClickableEditText          confirmPassword;

    private TypefaceButton             createButton;

    private TypefaceTextView           dialogTitle;

    private TypefaceTextView           dialogMsg;

    private TypefaceTextView           dialogLnk;

    private TypefaceTextView           dialogAlertMsg;

    private TypefaceTextView           dialogPwdLink;

    /**
     * Password box inside the email-already-used dialog; connectDialog replaces it each time it
     * runs, and the dialog's continue button reads it.
     */
    EditText                           dialogPwd;

    /**
     * Holds the most recently inflated dialog view, from connectDialog or onForgetPasswordEvent.
     * onCreateView uses its own local root and never sets this field.
     */
    protected View                     root;

    /**
     * The email-already-used dialog built by connectDialog; onLoginEvent dismisses it when any
     * login reply arrives.
     */
    private Dialog                     dialog;

    private Dialog                     dialogRenewPwd;

    /**
     * Non-cancellable spinner shown while an activation-token renewal is pending;
     * onRenewActivationTokenEvent dismisses it and sets it back to null.
     */
    private ProgressDialog             progressDialog;

    private UserCreateAccountV2AddFidFragment userCreateAccountV2AddFidFragment;

    /**
     * Snapshot taken in onPause, in the fixed order email, confirm email, password, confirm
     * password; restoreData depends on that order and on the size being 4.
     */
    private ArrayList<String>          backupData;

    /**
     * CheckData writes these seven flags and contextErrorDialog reads them to choose a message.
     * CheckData updates only the flags for checks it reaches, so a flag under a failed outer check
     * keeps its value from the previous run. For example, emailFormat stays true after the
     * confirmation email is changed to a mismatch.
     */
    boolean                            emailEqualConfirmation;

    boolean                            emailFormat;

    boolean                            pwdEqualConfirmation;

    boolean                            emailLenght;

    boolean                            pwdLenght;

    boolean                            emailNotEmpty;

    boolean                            pwdNotEmpty;

    /**
     * Stores the index in the arguments bundle under the key "index"; nothing in this class reads
     * it back.
     */
    public static UserCreateAccountV2Fragment newInstance(int index)
    {
        UserCreateAccountV2Fragment f = new UserCreateAccountV2Fragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // This local shadows the root field, so the dialog-view field is left untouched here.
        View root = inflater.inflate(R.layout.fragment_user_create_account_v2, container, false);

        init(root);

        return root;
    };

    /**
     * Looks up every view, wires the listeners and resets all validation flags. It must run on
     * each new view hierarchy, because every field is replaced from the given root.
     */
    private void init(View root)
    {
        accountType = (RadioGroup) root.findViewById(R.id.user_create_radiogroup);
        individual = (RadioButton) root.findViewById(R.id.user_create_radio_individual);
        corporate = (RadioButton) root.findViewById(R.id.user_create_radio_corporate);

        email = (ClickableEditText) root.findViewById(R.id.user_create_edit_email);
        confirmEmail = (ClickableEditText) root.findViewById(R.id.user_create_edit_confirm_email);
        password = (ClickableEditText) root.findViewById(R.id.user_create_edit_pwd);
        confirmPassword = (ClickableEditText) root.findViewById(R.id.user_create_edit_pwd_confirm);

        // The web-email input type applies to both email boxes, so the confirmation box gets the
        // same keyboard.
        email.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        confirmEmail.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

        createButton = (TypefaceButton) root.findViewById(R.id.user_create_button);
        createButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // CheckData also refreshes the flags, so the else branch can explain exactly which
                // check failed. On success, the trimmed email and password go into the activity's
                // user for the later steps.
                if (CheckData())
                {
                    ((UserCreateAccountV2Activity) getActivity()).getUser_2()
                            .setEmail(email.getText().toString().trim());
                    ((UserCreateAccountV2Activity) getActivity()).getUser_2().setPassword(password.getText().toString()
                            .trim());

                    // A separate User that carries only email and password, so the activity's user
                    // is not sent for validation.
                    User tempUser = new User();
                    tempUser.setEmail(email.getText().toString().trim());
                    tempUser.setPassword(password.getText().toString().trim());

                    // Asynchronous request; its answer arrives in onRcValidityEvent as an
                    // RcEmailPwdValidateEvent.
                    DataManager.getInstance().userEmailPwdRcValidation(tempUser);
                    ((BaseActivity)getActivity()).showHelpDialog();
                    // Blocks a second submission while the request is pending. Only the error
                    // branch of onRcValidityEvent turns the button back on; on success the flow
                    // moves on to the next step.
                    createButton.setEnabled(false);
                }
                else
                {
                    contextErrorDialog();
                }
            }
        });

        // Tapping the email field's listener area shows the email help text instead of running any
        // validation.
        email.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                errorDialog(getString(R.string.connection_create_infos_email));

            }
        });

        confirmEmail.setDrawableVisibility(false);

        password.setListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                errorDialog(getString(R.string.connection_password_error_empty));
            }
        });
        // The password boxes use the password variation, so their text is masked while typed.
        password.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The corporate choice is refused at once. Checks are reset to individual and a French
        // message says a professional profile cannot be created here, so only individual accounts
        // ever get through this screen.
        corporate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UserCreateAccountV2Fragment.this.corporate.setChecked(false);
                UserCreateAccountV2Fragment.this.individual.setChecked(true);

                String msg = "Désolé,\n\nMon Inter ne permet pas la création d'un compte client avec un profil \"Professionnel\". Créez votre compte client sur l'application mobile Drive Intermarché.";

                errorDialog(msg);

            }
        });

        confirmPassword.setDrawableVisibility(false);
        confirmPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Individual is the default and is the only state the radio group can keep.
        individual.setChecked(true);
        corporate.setChecked(false);

        // Every check counts as failed until CheckData first runs.
        emailEqualConfirmation = false;
        emailFormat = false;
        pwdEqualConfirmation = false;
        emailLenght = false;
        pwdLenght = false;
        emailNotEmpty = false;
        pwdNotEmpty = false;
    }

    /**
     * Drops the listeners of the email, confirm-email and create-button views before the base
     * teardown.
     */
    @Override
    public void onDestroy()
    {
        if (email != null)
        {
            email.setListener(null);
        }
        if (confirmEmail != null)
        {
            confirmEmail.setListener(null);
        }
        if (createButton != null)
        {
            createButton.setOnClickListener(null);
        }
        super.onDestroy();
    }

    /**
     * Runs nested checks, where each inner check runs only when the outer one passed, and returns
     * true only if all seven flags end up true. Trimmed values are compared and measured, but
     * emptiness is tested on the untrimmed text. So "   " counts as not empty, then fails later on
     * the trimmed value.
     */
    private boolean CheckData()
    {
        boolean ok = true;

        if (!email.getText().toString().equals(""))
        {
            emailNotEmpty = true;

            if (email.getText().toString().trim().equals(confirmEmail.getText().toString().trim()))
            {
                emailEqualConfirmation = true;

                // Trimmed email must be at most 64 characters: 64 passes and 65 fails. The format
                // test runs only after the length test passes.
                if (email.getText().toString().trim().length() < 65)
                {
                    emailLenght = true;

                    if (FieldUtils.isEmailV2(email.getText().toString().trim()))
                    {
                        emailFormat = true;
                    }
                    else
                    {
                        emailFormat = false;
                    }

                }
                else
                {
                    emailLenght = false;
                }

            }
            else
            {
                emailEqualConfirmation = false;

            }
        }
        else
        {
            emailNotEmpty = false;
        }

        if (!password.getText().toString().equals(""))
        {
            pwdNotEmpty = true;

            // The confirmation must match after trimming both sides, so "secret12 " and "secret12"
            // are treated as equal.
            if (password.getText().toString().trim().equals(confirmPassword.getText().toString().trim()))
            {
                pwdEqualConfirmation = true;

                // Trimmed password length must be 8 to 64. For example "abc12345" (8) passes,
                // "abc1234" (7) fails and 65 characters fails.
                if (password.getText().toString().trim().length() < 65 && password.getText().toString().trim().length() > 7)
                {
                    pwdLenght = true;
                }
                else
                {
                    pwdLenght = false;
                }

            }
            else
            {
                pwdEqualConfirmation = false;

            }
        }
        else
        {
            pwdNotEmpty = false;
        }

        // A single false flag fails the whole form; contextErrorDialog reports the first false
        // one.
        if (!emailEqualConfirmation || !emailFormat || !pwdEqualConfirmation || !emailLenght || !pwdLenght
                || !emailNotEmpty || !pwdNotEmpty)
        {
            ok = false;
        }
        return ok;
    }

    /**
     * Hands over to the host activity's launchFidFragment; called only when a validation reply
     * carries null data.
     */
    private void launchNextFragment()
    {
        ((UserCreateAccountV2Activity) getActivity()).launchFidFragment();
    }

    /**
     * Wraps plain text in a SpannableString so ContentClickableDialog can display it, then shows
     * it through the BaseActivity host.
     */
    private void errorDialog(String msg)
    {
        SpannableString span = new SpannableString(msg);
        ContentClickableDialog dialog = new ContentClickableDialog(span);
        ((BaseActivity) getActivity()).showDialog(dialog);
    }

    /**
     * Checks the flags in fixed priority, all email checks before any password check, and shows
     * the message for the first one that is false. It is only called after CheckData returned
     * false, so at least one flag is false and msg is set.
     */
    private void contextErrorDialog()
    {
        String msg = "";

        if (!emailNotEmpty)
        {
            msg = getString(R.string.connection_create_error_empty);
        }
        else if (!emailEqualConfirmation)
        {
            msg = getString(R.string.connection_create_error_unvalid_confirmation);
        }
        else if (!emailFormat)
        {
            msg = getString(R.string.connection_create_error_unvalid_email);
        }
        else if (!emailLenght)
        {
            msg = getString(R.string.connection_create_error_unvalid_confirmation);
        }
        else if (!pwdNotEmpty)
        {
            msg = getString(R.string.connection_password_error_empty);
        }
        else if (!pwdEqualConfirmation)
        {
            msg = getString(R.string.connection_password_error_unvalid_confirmation);
        }
        else if (!pwdLenght)
        {
            msg = getString(R.string.connection_password_error_unvalid);
        }

        errorDialog(msg);

    }

    /**
     * Otto subscriber for the remote email/password validation reply. Null data means the pair was
     * accepted; non-null data carries an error.
     */
    @Subscribe
    public void onRcValidityEvent(final RcEmailPwdValidateEvent event)
    {
        // Skips all handling when the fragment is detached or the activity is finishing; in that
        // case the button stays disabled.
        if (getActivity() != null && !getActivity().isFinishing())
        {
            // we stop the loading spinner
            if(((BaseActivity)getActivity()).isHelpDialogShowing())
            {
                ((BaseActivity)getActivity()).dismissHelpDialog();
            }

            // The UI work runs through the fragment's handler instead of directly in the bus
            // callback.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (event.getData() != null)
                    {
                        String errorMsg = "";

                        // The error payload is an RCError stored under the key
                        // "mfsc.extra.EXCEPTION_REASON"; its error list holds one RCErrorMess per
                        // problem.
                        if ( ( (RCError) event.getData().getSerializable("mfsc.extra.EXCEPTION_REASON") ) != null
                          && ( (RCError) event.getData().getSerializable("mfsc.extra.EXCEPTION_REASON")).error != null)
                        {
                            ArrayList <RCErrorMess> errors = ( (RCError) event.getData().getSerializable(
                                    "mfsc.extra.EXCEPTION_REASON")).error;

                            // An "erreur.email.unique" entry opens the login dialog. Every other
                            // entry adds its message to a newline-joined text, and errorDialog is
                            // called after each one. With two such messages A and B, one dialog
                            // shows "A" and another shows "A\nB".
                            for (RCErrorMess errorMess : errors)
                            {
                                if (errorMess.mCode.equals("erreur.email.unique"))
                                {
                                    connectDialog(errorMess);
                                }
                                else
                                {
                                    if (errorMsg.equals(""))
                                    {
                                        errorMsg = errorMess.mMessage;
                                    }
                                    else
                                    {
                                        errorMsg = errorMsg + "\n" + errorMess.mMessage;
                                    }

                                    errorDialog(errorMsg);

                                }

                            }

                        }
                        else
                        {
                            // A missing RCError or a missing error list gets a generic
                            // service-unavailable message in French.
                            errorDialog("Service temporairement indisponible");
                        }

                        // Re-enables submission after any error reply, including the
                        // email-already-used case.
                        createButton.setEnabled(true);
                    }
                    else
                    {
                        launchNextFragment();
                    }
                    // if the loading spinner is running we stop it
                    if(((BaseActivity)getActivity()).isHelpDialogShowing())
                    {
                        ((BaseActivity)getActivity()).dismissHelpDialog();
                    }

                }
            });
        }

    }

    /**
     * Builds a custom Dialog from dialog_alert_white_connect and stores it and its views in the
     * shared fields. A later call or onForgetPasswordEvent replaces these references.
     */
    private void connectDialog(RCErrorMess error)
    {
        dialog = new Dialog(getActivity(), R.style.StoreDialog);
        root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_white_connect, null);

        dialogTitle = (TypefaceTextView) root.findViewById(R.id.alert_dialog_title);

        dialogLnk = (TypefaceTextView) root.findViewById(R.id.more_details);
        // The details link opens a separate AlertDialogWhite listing the programmes that share the
        // account; its only button dismisses it.
        dialogLnk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final AlertDialogWhite dialog = new AlertDialogWhite();
                dialog.setMainTextGravity(2);
                dialog.setTitle("Programmes et services d'Intermarché");
                String msg = "- Intermarche.com et son application mobile Mon Inter<BR>"
                        + "- Drive.intermarché.com et ses applications";
                dialog.setMessage(msg);
                dialog.setMainTextGravity(1);
                dialog.setContinueButtonVisibility(true);
                dialog.setCancelButtonVisibility(false);
                dialog.setPositiveButtonText("ok");

                dialog.setContinueClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                ((BaseActivity) getActivity()).showDialog(dialog);

            }
        });

        dialogTitle.setText("Votre adresse email existe déjà");

        dialogMsg = (TypefaceTextView) root.findViewById(R.id.alert_dialog_message);
        dialogMsg
                .setText("Il semble que votre adresse email soit associée à un autre compte existant au sein des programmes et services d'Intermarché*.\n\nNous vous invitons à renseigner un mot de passe pour retrouver toutes vos informations");

        dialogAlertMsg = (TypefaceTextView) root.findViewById(R.id.alert_connect_message);

        dialogAlertMsg.setText("Mot de passe :");

        dialogPwd = (EditText) root.findViewById(R.id.edit_pwd);

        dialogPwdLink = (TypefaceTextView) root.findViewById(R.id.link_forgot_pwd);
        // The whole forgot-password label is underlined so it reads as a link.
        SpannableString content = new SpannableString(getString(R.string.connection_login_forget_pwd));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        dialogPwdLink.setText(content);
        dialogPwdLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the untrimmed email text from the form; the reply comes back in
                // onForgetPasswordEvent.
                DataManager.getInstance().forgetPasswordRequest(email.getText().toString());
            }
        });

        TypefaceTextView cancelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_cancel);
        TypefaceTextView continuelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes only this dialog; the create button was already re-enabled by the
                // validation handler.
                dialog.dismiss();
            }
        });
        // Logs in with the trimmed form email and the trimmed dialog password, then shows the help
        // spinner. onLoginEvent closes both the dialog and the spinner when the reply arrives.
        continuelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialogPwd.getText() != null)
                {
                    DataManager.getInstance().loginRequest(email.getText().toString().trim(),
                            dialogPwd.getText().toString().trim());
                }

                ((BaseActivity)getActivity()).showHelpDialog();

            }
        });

        dialog.setContentView(root);
        // Gives the dialog window the same background drawable as the other login dialogs in this
        // class.
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));
        dialog.show();

    }

    /**
     * Otto subscriber for the password-reset reply. It shows a French success or failure message
     * in a one-button dialog built on the handler.
     */
    @Subscribe
    public void onForgetPasswordEvent(final ForgetPasswordEvent event)
    {
        if (getActivity() != null && !getActivity().isFinishing())
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // we display the dialog with the message
                    String message = event.isRequestDone() ? "Vous aller recevoir un email vous permettant de créer un nouveau mot de passe."
                            + "Connectez vous à votre compte avec ce nouveau mot de passe."
                            : "Une erreur s'est produite durant l'envoi du mail.\nVeuillez réessayer ultérieurement";

                    dialogRenewPwd = new Dialog(getActivity(), R.style.StoreDialog);
                    // This overwrites the shared root, dialogTitle and dialogMsg fields, so they
                    // now point to this info dialog instead of the connect dialog.
                    root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_white, null);

                    dialogTitle = (TypefaceTextView) root.findViewById(R.id.alert_dialog_title);
                    dialogTitle.setText("Information");

                    dialogMsg = (TypefaceTextView) root.findViewById(R.id.alert_dialog_message);
                    dialogMsg.setText(message);

                    TypefaceTextView cancelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_cancel);
                    // The cancel button is hidden, so "Fermer" is the only way out, and it
                    // dismisses dialogRenewPwd.
                    cancelButton.setVisibility(View.GONE);
                    TypefaceTextView continuelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);
                    continuelButton.setText("Fermer");
                    continuelButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialogRenewPwd.dismiss();

                        }
                    });

                    dialogRenewPwd.setContentView(root);
                    dialogRenewPwd.getWindow().setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.dialog_alert_login_background));
                    dialogRenewPwd.show();

                }
            });
        }

    }

    /**
     * Otto subscriber for a login reply. It first closes the email-already-used dialog and the
     * spinner. On success it branches on the requalif flag, then on getStatutRequalifCU2: "1"
     * shows the change-password dialog, "2" shows UserReqCuDialog, other non-empty values show
     * nothing, and null or empty loads the contributor and goes home.
     */
    @Subscribe
    public void onLoginEvent(final LoginUserEvent event)
    {
        if (getActivity() != null && !getActivity().isFinishing())
        {
            if (dialog != null)
                dialog.dismiss();
            // we stop the loading spinner
            if(((BaseActivity)getActivity()).isHelpDialogShowing())
            {
                ((BaseActivity)getActivity()).dismissHelpDialog();
            }

            if (event.isLoginDone())
            {
                // if the user is requalif we offer to go to the user details
                if (DataManager.getInstance().getCurrentUser().getRequalif().equals("true"))
                {
                    // Non-cancellable, so the user has to pick one of its two buttons.
                    final AlertDialogWhite dialogRequalif = new AlertDialogWhite();
                    dialogRequalif.setMainTextGravity(2);
                    dialogRequalif.setCancelable(false);

                    dialogRequalif.setTitle("Bonne nouvelle votre compte évolue !");
                    String msg = "Désormais vous bénéficiez d'un accès unique et sécurisé aux programmes et services d'Intermarché."
                            + "<br>- Drive.intermarche.com et ses applications mobiles" + "<br>- Intermarche.com et son application mobile Mon Inter"

                            + "<br><br>Cela ne prend que quelques instants, il vous suffit de compléter et vérifier vos informations personnelles.";
                    dialogRequalif.setMessage(msg);
                    dialogRequalif.setMainTextGravity(1);

                    dialogRequalif.setNegativeButtonText("Voir Mon compte");
                    dialogRequalif.setHideButtonIcons(true);
                    dialogRequalif.setPositiveButtonText("Continuer");

                    View.OnClickListener accountListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Any host other than UserLoginActivity is cast to
                            // UserCreateAccountV2Activity, so the fragment must sit in one of the
                            // two when this runs.
                            if(getActivity() instanceof UserLoginActivity)
                            {
                                ( (UserLoginActivity) getActivity() ).launchUserDetailsV2Activity();
                                dialogRequalif.dismiss();
                            }
                            else
                            {
                                (( UserCreateAccountV2Activity) UserCreateAccountV2Fragment.this.getActivity()).launchUserDetailsV2Activity();
                                dialogRequalif.dismiss();
                            }

                        }
                    };
                    View.OnClickListener homeListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if(getActivity() instanceof UserLoginActivity)
                            {
                                ( (UserLoginActivity) getActivity() ).launchHomeActivity();
                                dialogRequalif.dismiss();
                            }
                            else
                            {
                                (( UserCreateAccountV2Activity) UserCreateAccountV2Fragment.this.getActivity()).launchHomeActivity();
                                dialogRequalif.dismiss();
                            }

                        }
                    };

                    // The continue button leads home and the cancel button opens the user details;
                    // each listener also closes the dialog.
                    dialogRequalif.setContinueClickListener(homeListener);
                    dialogRequalif.setCancelClickListener(accountListener);

                    // FragmentManager throws IllegalStateException when a dialog is shown after
                    // the state was saved. The exception is caught, so in that case the dialog is
                    // simply not shown.
                    try{
                        dialogRequalif.show(getFragmentManager(),"dialog requalif");

                    }catch (IllegalStateException ex)
                    {

                    }

                    // if the user is the case 1 we redirect it to the change
                    // email
                }
                else if (event.getUser().getStatutRequalifCU2() != null && !event.getUser().getStatutRequalifCU2().equals(""))
                {
                    if (event.getUser().getStatutRequalifCU2().equals("1"))
                    {
                        UserChangePwdDialog dialogChangePwd = new UserChangePwdDialog();
                        try{
                            // This show is guarded against IllegalStateException in the same way
                            // as the requalif dialog.
                            dialogChangePwd.show(getFragmentManager(),"dialog change email");
                        }catch (IllegalStateException ex){

                        }
                        // if the user is the case 2 we show the confusion dialog
                    }
                    else if (event.getUser().getStatutRequalifCU2().equals("2"))
                    {

                        UserReqCuDialog dialogWhite = new UserReqCuDialog();
                        ((BaseActivity) getActivity()).showDialog(dialogWhite);
                    }

                    // else we continue to use the app
                }
                else
                {
                    // This branch casts the host to UserCreateAccountV2Activity without the
                    // instanceof check used in the dialog listeners.
                    DataManager.getInstance().loadContributorForLogin(event.getUser());
                    ( (UserCreateAccountV2Activity) getActivity()).launchHomeActivity();
                }
            }
            else
            {
                // On failure, the server's error message is shown with extra typeface, link and
                // colour spans that depend on the error code.
                final ContentClickableDialog dialog = new ContentClickableDialog();
                SpannableString span;
                // we modify the error message
                span = new SpannableString(event.getErrorMessage());
                // These spans cover characters 6 to 20 and 31 to 45 of the server text. setSpan
                // throws IndexOutOfBoundsException if the text is shorter than 45 characters.
                if (event.getErrorCode().equals("erreur.id.mdp.inconnu"))
                {
                    span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 6, 20,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 31, 45,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else if (event.getErrorCode().equals("erreur.compte.inactif"))
                {
                    // The typeface covers the last 25 characters, so for a 60-character message
                    // the range is 35 to 60.
                    span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)),
                            span.length() - 25, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Tapping the span starts an activation-token renewal for the form email and
                    // closes the error dialog.
                    final ClickableSpan clickableSpan = new ClickableSpan()
                    {
                        @Override
                        public void onClick(View textView)
                        {
                            launchRenewActivationTokenRequest();
                            dialog.dismiss();
                        }
                    };
                    // The clickable range is characters 40 to 51; the message must be at least 51
                    // characters long.
                    span.setSpan(clickableSpan, 40, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // We set the font to avoid no font at all
                    span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 40, 51,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // We change the color of the link to black.
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 40, 51,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // The span is set on the dialog before it is shown; only the inactive-account case
                // makes the content clickable, so the link works only there.
                dialog.setSpan(span);
                // we set the content clickable only for the inactive account case.
                dialog.setContentClickable(event.getErrorCode().equals("erreur.compte.inactif"));
                ((BaseActivity) getActivity()).showDialog(dialog);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Copies the fields so that onResume can put them back.
        backupData();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On the first resume backupData is still null, so nothing is restored.
        restoreData();
    }

    /**
     * Shows the invalid-email message unless the form email is non-empty and passes isEmailV2
     * after trimming. Otherwise it sends the untrimmed email text for renewal and shows a spinner
     * that onRenewActivationTokenEvent removes.
     */
    protected void launchRenewActivationTokenRequest()
    {
        if (email.getText() == null || TextUtils.isEmpty(email.getText().toString())
                || !FieldUtils.isEmailV2(email.getText().toString().trim()))
        {
            SpannableString span = new SpannableString(getString(R.string.connection_login_error_unvalid_email));
            ContentClickableDialog dialog = new ContentClickableDialog(span);
            ((BaseActivity) getActivity()).showDialog(dialog);
        }
        else
        {
            DataManager.getInstance().renewActiovationTokenRequest(email.getText().toString());
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Otto subscriber for the renewal reply. The spinner is dismissed even when the activity is
     * gone, and the result message is shown only if the activity is still running.
     */
    @Subscribe
    public void onRenewActivationTokenEvent(final RenewActivationTokenEvent event)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (getActivity() != null && !getActivity().isFinishing())
                {
                    ((BaseActivity) getActivity()).showDialog(new ConnectionAlertDialog(getString(event.isRequestDone()
                            ? R.string.connection_login_activation_done : R.string.connection_login_activation_error)));
                }
            }
        });
    }

    /**
     * A new list is built on every pause. Values are stored trimmed, so leading and trailing
     * spaces are gone after a restore.
     */
    private void backupData()
    {
        backupData = new ArrayList<String>();
        backupData.clear();
        backupData.add(email.getText().toString().trim());
        backupData.add(confirmEmail.getText().toString().trim());
        backupData.add(password.getText().toString().trim());
        backupData.add(confirmPassword.getText().toString().trim());
    }

    private void restoreData()
    {
        // Restores only a complete four-entry snapshot, using the index order set by backupData.
        if (backupData != null && backupData.size() == 4)
        {
            email.setText(backupData.get(0));
            confirmEmail.setText(backupData.get(1));
            password.setText(backupData.get(2));
            confirmPassword.setText(backupData.get(3));
        }
    }

}
