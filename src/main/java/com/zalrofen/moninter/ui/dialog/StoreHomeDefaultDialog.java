/*
 * Shows a styled message with modify and cancel buttons, using AlertDialogWhite's message view and
 * buttons. Building the dialog sends an analytics event labelled with the saved preferred store;
 * modify asks the StoreDetailsActivity host to open the store search and then closes the dialog,
 * while cancel only closes it. An instance restored from saved state dismisses itself.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.store.StoreDetailsActivity;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

public class StoreHomeDefaultDialog extends AlertDialogWhite {

    public StoreHomeDefaultDialog() {
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance closes itself instead of being shown again.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sent each time the dialog is built, with the currently saved preferred store id as the
        // label.
        AnalyticsHelper.sendEvent(getActivity(), "Magasin", "magasin préféré défini", DataManager.getInstance().getPdvPref(), null);
        SpannableString span = new SpannableString(getActivity().getString(R.string.dialog_store_home_default));
        // The custom typeface covers a fixed character range of the message, so that range depends
        // on the wording of the string resource.
        span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 6, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(span);
        messageView.setVisibility(View.VISIBLE);
        // The same dimension is used as padding on all four sides.
        messageView.setPadding((int) (getResources().getDimension(R.dimen.store_home_dialog_button_horizontal_padding)),
                (int) (getResources().getDimension(R.dimen.store_home_dialog_button_horizontal_padding)),
                (int) (getResources().getDimension(R.dimen.store_home_dialog_button_horizontal_padding)),
                (int) (getResources().getDimension(R.dimen.store_home_dialog_button_horizontal_padding)));

        continueButton.setText(getString(R.string.dialog_modify).toUpperCase());
        cancelButton.setText(getString(R.string.dialog_cancel).toUpperCase());
        continueButton.setTextColor(getResources().getColor(R.color.red_mfsc));
        cancelButton.setTextColor(getResources().getColor(R.color.black));

        // Requires a StoreDetailsActivity host, which is asked to open the store search before the
        // dialog closes.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StoreDetailsActivity) (getActivity())).launchStoreSearchActivity();
                StoreHomeDefaultDialog.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreHomeDefaultDialog.this.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

}
