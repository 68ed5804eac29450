/*
 * Shows a dialog that requires a new password, typed twice, and that cannot be dismissed. Continue
 * checks the two fields and then sends DataManager a User that carries only the current user's id,
 * the trimmed password and the status "2". The dialog registers on the Otto bus in onCreateDialog
 * and unregisters in onDestroyView. When ModifyUserPwdEvent arrives, it sets the cached user's
 * status to "2", saves it, asks the host activity to open user details and dismisses itself. The
 * back key and outside touches are blocked, so within this code the dialog closes only after that
 * event.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.ModifyUserPwdEvent;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.ClickableEditText;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.fid.FidAddActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserLoginActivity;
import com.squareup.otto.Subscribe;

public class UserChangePwdDialog extends AlertDialogWhite {

    private ClickableEditText newPwdValue;
    private ClickableEditText newPwdValueConfirmed;

    /**
     * Kept as a field so that the bus callback, which runs later, can dismiss the dialog.
     */
    private Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Builds its own Dialog and layout instead of calling super.onCreateDialog. For that
        // reason, every inherited view field used here (root, titleView, continueButton) is
        // assigned by hand.
        dialog = new Dialog(getActivity(), R.style.AlertDialog);
        root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_white_change_pwd, null);

        titleView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_title);

        newPwdValue = (ClickableEditText) root.findViewById(R.id.edit_pwd);
        newPwdValue.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdValue.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        continueButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, "abcdefgh" and "abcdefgh " trim to equal strings of length 8 and
                // pass. "abcdefg" has length 7 and fails.
                if (checkData()) {
                    User user = new User();
                    user.setId(DataManager.getInstance().getCurrentUser().getId());
                    user.setPassword(newPwdValue.getText().toString().trim());
                    user.setStatutRequalifCU2("2");
                    DataManager.getInstance().modifyUserInfosForPwd(user);
                } else {
                    // The same message is shown for a mismatch and for a password that is too
                    // short.
                    errorDialog(getString(R.string.connection_password_error_empty));
                }
            }
        });

        newPwdValueConfirmed = (ClickableEditText) root.findViewById(R.id.edit_pwd_confirm);
        newPwdValueConfirmed.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdValueConfirmed.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        newPwdValueConfirmed.setDrawableVisibility(false);


        // Using the first field's listener shows the same rules message as a failed check. The
        // confirm field's drawable is hidden at the line above.
        newPwdValue.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog(getString(R.string.connection_password_error_empty));
            }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key (returning true) keeps the dialog open. All other keys
                // pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // Paired with unregister in onDestroyView. Without it, onModifyUserEvent would never be
        // called.
        BusProvider.getInstance().register(this);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));
        return dialog;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }
    
    private void errorDialog(String msg){
        SpannableString span = new SpannableString(msg);
        ContentClickableDialog dialog = new ContentClickableDialog(span);
        ((BaseActivity)getActivity()).showDialog(dialog);
    }
    
    /**
     * Both fields are trimmed. They must be equal, and the first must be at least 8 characters
     * long.
     */
    private boolean checkData() {
        return newPwdValue.getEditText().getText().toString().trim().equals(newPwdValueConfirmed.getEditText().getText().toString().trim())
                && newPwdValue.getEditText().getText().toString().trim().length() > 7;
    }

    /*	BUS EVENT	*/
    @Subscribe
    public void onModifyUserEvent(ModifyUserPwdEvent pEvent) {
        // Skips the event when the fragment is detached or the host is closing, because the work
        // below needs the activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (pEvent != null) {

            ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    User userupdated = DataManager.getInstance().getCurrentUser();
                    userupdated.setStatutRequalifCU2("2");
                    DataManager.getInstance().insertOrUpdateUser(userupdated, "false");

                    // Only these four host types are asked to open user details. With any other
                    // host, the dialog is still dismissed.
                    if (getActivity() instanceof UserLoginActivity) {
                        ((UserLoginActivity) getActivity()).launchUserDetailsV2Activity();
                    } else if (getActivity() instanceof UserCreateAccountV2Activity) {
                        ((UserCreateAccountV2Activity) getActivity()).launchUserDetailsV2Activity();
                    } else if (getActivity() instanceof FidAddActivity) {
                        ((FidAddActivity) getActivity()).launchUserDetailsV2Activity();
                    } else if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).launchUserDetailsV2Activity();
                    }

                    dialog.dismiss();
                }
            });
        }
    }
}
