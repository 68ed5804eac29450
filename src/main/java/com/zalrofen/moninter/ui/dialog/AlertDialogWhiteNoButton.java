/*
 * A variant of the white alert that shows only a title and an HTML message, with no buttons and no
 * link line, and treats a tap anywhere on the main container as the action. It reuses the parent's
 * layout, fields and setters. Its own onCreateDialog ignores the alignment, text size, link and
 * button settings. As in the parent, settings are read only when the dialog is built.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.contributor.ContributorParticipateActivity;
import com.zalrofen.moninter.utils.UIUtils;

public class AlertDialogWhiteNoButton extends AlertDialogWhite {
    protected View.OnClickListener generalLayoutListener;

    /**
     * Must be set before the dialog is built. The listener replaces the default action and does
     * not dismiss the dialog unless it calls dismiss() itself.
     */
    public void setOnGeneralLayoutClickListener(View.OnClickListener listener) {
        generalLayoutListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);

        root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_white, null);

        cancelButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_cancel);
        continueButton = (TypefaceTextView) root.findViewById(R.id.alert_dialog_continue);
        // Both buttons are hidden, so tapping the container or pressing the back key are the only
        // ways to close the dialog.
        cancelButton.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);

        messageView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_message);
        titleView = (TypefaceTextView) root.findViewById(R.id.alert_dialog_title);

        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        else
            titleView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(message))
            messageView.setText(Html.fromHtml(message));
        else
            messageView.setVisibility(View.GONE);

        generalLayout = (LinearLayout) root.findViewById(R.id.alert_dialog_main_container);
        // When no listener was given, the default action sends a user with a current session to
        // the profile screen, or otherwise to the home screen, then closes the dialog. The host
        // must be a ContributorParticipateActivity for the casts to succeed. The default is stored
        // in the field, so a rebuilt dialog reuses it.
        if (generalLayoutListener == null) generalLayoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataManager.getInstance().getCurrentUser() != null)
                    ((ContributorParticipateActivity) getActivity()).launchUserProfileActivity();
                else
                    ((ContributorParticipateActivity) getActivity()).launchUserHomeActivity();
                dismiss();
            }
        };
        generalLayout.setOnClickListener(generalLayoutListener);

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);

        boolean useMarginForDialogMargins = UIUtils.isXLargeScreen(getActivity())
                || UIUtils.isLargeScreen(getActivity());

        if (useMarginForDialogMargins) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));

        return dialog;
    }
}
