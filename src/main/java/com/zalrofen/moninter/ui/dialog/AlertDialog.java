/*
 * Confirmation dialog fragment showing an optional title and message, set through the setters
 * before it is shown, above a cancel and a continue button. onCreateDialog inflates the layout,
 * hides the title or message view when its text is empty, labels both buttons with a leading icon
 * and sizes the window by screen class. Both buttons only dismiss the dialog; the views are kept
 * in protected fields.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.UIUtils;

public class AlertDialog extends DialogFragment {

    /**
     * Plain fields, not fragment arguments, so they are not saved with the fragment's state.
     */
    protected String message;
    protected String title;

    protected TypefaceTextView titleView;
    protected TypefaceTextView messageView;
    protected Button cancelButton;
    protected Button continueButton;
    protected View root;

    public AlertDialog() {
        // Back can cancel the dialog, while touches outside it are blocked later in
        // onCreateDialog.
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance has lost title and message, so it closes at once rather than
        // showing an empty dialog.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialog);

        root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert, null);
        messageView = (TypefaceTextView) root
            .findViewById(R.id.alert_dialog_message);
        titleView = (TypefaceTextView) root
            .findViewById(R.id.alert_dialog_title);
        // Title and message are read only here, so setting them after the dialog is created has no
        // visible effect.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        else {
            messageView.setVisibility(View.GONE);
        }

        cancelButton = (Button) root.findViewById(R.id.alert_dialog_cancel);
        continueButton = (Button) root.findViewById(R.id.alert_dialog_continue);

        // The ImageSpan replaces the first of the three leading spaces with the icon, leaving two
        // spaces before the label.
        Spannable cancelLabel = new SpannableString("   " + getString(R.string.dialog_cancel));
        cancelLabel.setSpan(
            new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_cross_white, 0), 0, 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cancelButton.setText(cancelLabel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Spannable continueLabel = new SpannableString("   " + getString(R.string.dialog_continue));
        continueLabel.setSpan(
            new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_check_black, 0), 0, 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        continueButton.setText(continueLabel);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Continue, like cancel, only dismisses.
                dismiss();
            }
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        // Large screens size the window to its content; smaller screens stretch it to full width.
        if (UIUtils.isXLargeScreen(getActivity()) || UIUtils.isLargeScreen(getActivity())) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.getWindow().setBackgroundDrawable(
            getResources().getDrawable(R.drawable.dialog_alert_background));

        return dialog;
    }
}
