/*
 * Shows a cancelable hint dialog whose message string gets a custom typeface over a fixed
 * character range, with a cross button that dismisses it. The window wraps its content on large
 * and extra-large screens and fills the width elsewhere, over a custom background drawable.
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
import android.view.WindowManager;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.UIUtils;

public class FidCardHintDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance is dismissed rather than redrawn after recreation.
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	public FidCardHintDialog() {
		this.setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Delegates unchanged, so the content comes only from the Dialog built in onCreateDialog.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = new Dialog(getActivity(), R.style.StoreDialog);

		View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fid_card_hint_layout, null);

		root.findViewById(R.id.dialog_fid_hint_cross).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		SpannableString resultLabel = new SpannableString(getString(R.string.connection_fid_hint_card));
		// The span covers characters 20 up to, but not including, 32 of the string resource. A
		// string shorter than 32 characters makes setSpan throw an IndexOutOfBoundsException.
		resultLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 20, 32,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		((TypefaceTextView) root.findViewById(R.id.dialog_fid_hint_message)).setText(resultLabel);

		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);

		// Large screens keep the dialog at content width; smaller screens stretch it across the
		// full width.
		if (UIUtils.isXLargeScreen(getActivity()) || UIUtils.isLargeScreen(getActivity())) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}

		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));

		return dialog;
	}

}
