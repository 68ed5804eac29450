/*
 * Account-creation step with one email field and a button. The click trims the input and shows an
 * error dialog for an empty or invalid address. Otherwise it hands the trimmed address to the
 * host's launchUserCreatePasswordActivity, so the host must be a UserCreateAccountActivity. No
 * request is sent from this class.
 */
package com.zalrofen.moninter.ui.connection.account;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.ui.user.UserCreateAccountActivity;
import com.zalrofen.moninter.utils.FieldUtils;

/**
 * First step of the account creation of UserCreateAccountActivity: the email, checked here and
 * handed to the password step.
 */
public class ConnectionCreateAccountFragment extends BaseFragment {

    private TypefaceEditText email;

    /**
     * The index is stored in the arguments under "index"; this class does not read it back.
     */
    public static ConnectionCreateAccountFragment newInstance(int index) {
        ConnectionCreateAccountFragment f = new ConnectionCreateAccountFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_connection_create_account, container, false);

        email = (TypefaceEditText) root.findViewById(R.id.connection_create_account_edit_email);
        ((TypefaceButton) root.findViewById(R.id.connection_create_account_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes input of only spaces count as empty, so "   " gets the
                // empty message rather than the invalid one. A null text is treated the same way.
                String value = email.getText() == null ? "" : email.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    showError(getString(R.string.connection_create_error_empty));
                } else if (!FieldUtils.isEmailV2(value)) {
                    showError(getString(R.string.connection_create_error_unvalid_email));
                } else {
                    ((UserCreateAccountActivity) getActivity()).launchUserCreatePasswordActivity(value);
                }
            }
        });

        return root;
    }

    private void showError(String message) {
        // The message is wrapped in a SpannableString because the dialog takes spanned content;
        // the host, which must be a BaseActivity, shows it.
        ContentClickableDialog dialog = new ContentClickableDialog(new SpannableString(message));
        ((BaseActivity) getActivity()).showDialog(dialog);
    }
}
