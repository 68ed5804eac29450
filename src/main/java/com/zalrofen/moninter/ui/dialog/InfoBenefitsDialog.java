/*
 * Shows a one-button information dialog built from the connection-alert layout, with parts of a
 * string resource drawn in another typeface. onCreateDialog builds the whole dialog: it hides the
 * close cross, makes the button read "OK" and dismiss on tap, and applies four typeface spans at
 * fixed character ranges. The window width depends on screen size class. A copy restored from
 * saved state dismisses itself in onCreate.
 */
package com.zalrofen.moninter.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.UIUtils;

import java.util.Timer;

public class InfoBenefitsDialog extends DialogFragment {

    private Timer timer;
    private static final int DURATION = 2000;

    /**
     * Set in the constructor so the non-cancelable flag is already in place when the framework
     * builds and shows the dialog.
     */
    public InfoBenefitsDialog() {
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the framework recreated this fragment, for example after
        // rotation, so the restored copy closes itself instead of being shown again.
        if (bundle != null) {
            dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the StoreDialog theme and sets its own content view instead of relying on the
        // fragment's onCreateView.
        Dialog dialog = new Dialog(getActivity(), R.style.StoreDialog);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated with a null parent because dialog.setContentView attaches it below.
        View root = inflater.inflate(R.layout.dialog_connection_alert_layout, null);
        root.findViewById(R.id.connection_alert_dialog_cross).setVisibility(View.GONE);
        TypefaceTextView btn = (TypefaceTextView) root.findViewById(R.id.connection_alert_dialog_button);
        btn.setVisibility(View.VISIBLE);
        btn.setText("OK");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        TypefaceTextView txtView = (TypefaceTextView) root.findViewById(R.id.connection_alert_dialog_message);
        // The span offsets are fixed character indices into benefits_info_2, so 4 to 14 styles ten
        // characters starting at the fifth. If the string is edited or translated to fewer than
        // 308 characters, setSpan throws IndexOutOfBoundsException.
        SpannableString resultLabel = new SpannableString(getString(R.string.benefits_info_2));
        resultLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 4, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        resultLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 61, 101, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        resultLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 207, 244, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        resultLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 274, 308, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtView.setText(resultLabel);
        // Adds 3 pixels between lines and keeps the multiplier at 1.0, so the normal line height
        // is unchanged.
        txtView.setLineSpacing(3f, 1.0f);

        dialog.setContentView(root);


        dialog.setCanceledOnTouchOutside(true);
        // Large and xlarge screens get a content-sized window; smaller screens stretch it to full
        // width.
        if (UIUtils.isXLargeScreen(getActivity()) || UIUtils.isLargeScreen(getActivity())) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
