/*
 * Changes the signed-in user's password in two server steps, driven by Otto bus events. A single
 * TextWatcher enables the validate button only while all three fields hold text. A click runs the
 * stricter checkdata (new password equals its confirmation after trimming and has at least 8
 * characters), shows the base activity's help dialog as a busy indicator, and sends a login
 * request with the current email and the old password. When the LoginUserChangePwdEvent reports
 * success, a modify request carrying the new password follows; on failure an error dialog is
 * shown. A ModifyUserPwdEvent shows a confirmation whose continue button returns to the details
 * screen of the hosting UserDetailsV2Activity.
 */
package com.zalrofen.moninter.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.LoginUserChangePwdEvent;
import com.zalrofen.moninter.event.ModifyUserPwdEvent;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.squareup.otto.Subscribe;

public class UserDetailsChangePwdV2Fragment extends BaseFragment {

    private TypefaceEditText oldPwd;
    private TypefaceEditText newPwd;
    private TypefaceEditText confNewPwd;
    private TypefaceButton validateButton;

    public static UserDetailsChangePwdV2Fragment newInstance(int index) {

        // CREATE
        UserDetailsChangePwdV2Fragment f = new UserDetailsChangePwdV2Fragment();

        // PUT PARAMETERS
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        // RETURN
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // INIT
        super.onCreateView(inflater, container, savedInstanceState);

        // INIT ROOT VIEW
        View root = inflater.inflate(R.layout.fragment_user_details_change_pwd, container, false);

        // init must run before the view is returned, because it wires the listeners and sets the
        // button's starting state.
        init(root);
        return root;
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // View
    // //////////////////////////////////////////////////////////////////////////////////////

    private void init(View root) {

        // PASSWORD FIELDS
        oldPwd = (TypefaceEditText) root.findViewById(R.id.user_details_old_pwd);
        newPwd = (TypefaceEditText) root.findViewById(R.id.user_details_new_pwd);
        confNewPwd = (TypefaceEditText) root.findViewById(R.id.user_details_conf_pwd);


        // The password variation masks the typed text in all three fields.
        oldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        validateButton = (TypefaceButton) root.findViewById(R.id.validate_button);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click that fails checkdata does nothing and shows no message. For example,
                // "abc12345" with confirmation "abc12345 " passes: after trimming they match and
                // have 8 characters. "abc1234" fails because it has only 7.
                if(checkdata()){
                    ((BaseActivity)getActivity()).showHelpDialog();
    				launchRequest();
                }
            }
        });

        // One watcher is shared by the three fields, so any edit re-evaluates the button.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableValidateButton();

            }
        };

        oldPwd.addTextChangedListener(textWatcher);
        newPwd.addTextChangedListener(textWatcher);
        confNewPwd.addTextChangedListener(textWatcher);
        // The button starts grey and disabled until every field has text.
        validateButton.setBackgroundColor(getResources().getColor(R.color.check_list_add_button_grey));
        validateButton.setEnabled(false);
    }


    private void enableValidateButton(){

        // Only emptiness is checked here, so a field holding just spaces counts as filled.
        if (!oldPwd.getText().toString().equals("") && !newPwd.getText().toString().equals("")
                && !confNewPwd.getText().toString().equals(""))
        {
            validateButton.setBackgroundResource(R.drawable.button_background_red_mfsc_gradient);
            validateButton.setEnabled(true);
        }
        else {
            validateButton.setBackgroundColor(getResources().getColor(R.color.check_list_add_button_grey));
            validateButton.setEnabled(false);
        }
    }

    private boolean checkdata(){
        // The emptiness checks use the untrimmed text, while the match and length checks use
        // trimmed text.
        return !oldPwd.getText().toString().equals("") && !newPwd.getText().toString().equals("")
                && !confNewPwd.getText().toString().equals("")
                && newPwd.getText().toString().trim().equals(confNewPwd.getText().toString().trim())
                && newPwd.getText().toString().trim().length() > 7;
    }

    private void launchRequest(){
        // Step one checks the old password by logging in with the current email. The result comes
        // back as a LoginUserChangePwdEvent.
        DataManager.getInstance().loginRequestForPwd(
                DataManager.getInstance().getCurrentUser().getEmail().toString().trim(),
                oldPwd.getText().toString().trim()
        );
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enables the button on every resume, whatever the fields hold; the next edit runs
        // enableValidateButton again.
        validateButton.setEnabled(true);
    }

	@Subscribe
	public void onLoginUserEvent(final LoginUserChangePwdEvent event) {
		// isFinishing is checked again inside the Runnable, because the activity can start
		// finishing between the post and the run.
		if (!getActivity().isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {

					if (!getActivity().isFinishing()) {

						// Closes the busy dialog opened on click, before either outcome.
						if(((BaseActivity) getActivity()).isHelpDialogShowing()){
							((BaseActivity) getActivity()).dismissHelpDialog();
						}

						if (event.isLoginDone()) {

							((BaseActivity) getActivity()).showHelpDialog();

							// The new User carries only the id and the trimmed new password. Its
							// result arrives as a ModifyUserPwdEvent.
							User user = new User();
							user.setId(DataManager.getInstance().getCurrentUser().getId());
							user.setPassword(newPwd.getText().toString().trim());
							DataManager.getInstance().modifyUserInfosForPwd(user);
						} else {

							// On failure only a continue button is shown, and it just dismisses;
							// the fields keep their text for a retry.
							final AlertDialogWhite dialog = new AlertDialogWhite();

							dialog.setMainTextGravity(2);

							dialog.setTitle("Erreur de mot passe");
							dialog.setMessage("le mot de passe d'origine est incorrect");
							dialog.setContinueButtonVisibility(true);
							dialog.setCancelButtonVisibility(false);

							dialog.setContinueClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();

								}
							});

							((BaseActivity) getActivity()).showDialog(dialog);
						}
					}
				}
			});
		}
	}



    @Subscribe
    public void onModifyUserEvent(final ModifyUserPwdEvent event) {
        // Unlike the login handler, this one also checks for a detached fragment and posts through
        // the activity's getHandler().
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                @Override
                public void run() {

                    // Disabling the button after success keeps the same change from being sent
                    // again.
                    validateButton.setEnabled(false);
                    if (((BaseActivity) getActivity()).isHelpDialogShowing()) {
                        ((BaseActivity) getActivity()).dismissHelpDialog();
                    }

                    final AlertDialogWhite dialog2 = new AlertDialogWhite();
                    // Not cancelable, so continue is the only way out of the dialog.
                    dialog2.setCancelable(false);
                    dialog2.setTitle("Modification de votre mot de passe");
                    dialog2.setMessage("Les modifications effectuées ont bien été prises en compte " +
                            "pour tous les programmes et services d’Intermarché*.");
                    dialog2.setMainTextGravity(1);
                    dialog2.setLinkVisible(true);
                        dialog2.setCancelButtonVisibility(false);
                    dialog2.setContinueClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The continue handler casts the activity to UserDetailsV2Activity, so
                            // this fragment must be hosted by that activity or the cast throws
                            // ClassCastException.
                            dialog2.dismiss();
                            ((BaseActivity) getActivity()).showHelpDialog();

                            ((UserDetailsV2Activity) getActivity()).launchUserDetailsFragment();
                        }
                    });
                    ((BaseActivity) getActivity()).showDialog(dialog2);

                }


            });


        }

    }


    /**
     * Assigned in init and shared by the three password fields.
     */
    private TextWatcher textWatcher;
}
