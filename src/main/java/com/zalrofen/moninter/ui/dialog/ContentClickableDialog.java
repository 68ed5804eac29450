/*
 * Shows a ConnectionAlertDialog whose message can carry styled text, tappable links and an
 * optional OK button. Callers set the flags, listener and span through the setters before the
 * dialog is created, because onCreateDialog reads them once after the superclass has built the
 * view held in root. The message view gets the SpannableString when one was given and otherwise
 * the plain message string.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.TypefaceTextView;

public class ContentClickableDialog extends ConnectionAlertDialog {

	private View.OnClickListener clickListener;
	private boolean contentClickable;
	private boolean showButton;
	private SpannableString span;
	
	public ContentClickableDialog() {
		super("");
	}

	/**
	 * The superclass receives the plain text, while the span is kept so that its styling is what
	 * ends up on screen.
	 */
	@SuppressLint("ValidFragment")
	public ContentClickableDialog(SpannableString message)
	{
		super(message.toString());
		span = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		root.findViewById(R.id.connection_alert_dialog_message).setPadding(BaseActivity.toPixel(4), BaseActivity.toPixel(30), BaseActivity.toPixel(4), BaseActivity.toPixel(15));

		// Without LinkMovementMethod the message view would not route taps to clickable spans in
		// the text.
		if (contentClickable) {
			((TypefaceTextView) root.findViewById(R.id.connection_alert_dialog_message)).setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (showButton) {
			((TypefaceTextView) root.findViewById(R.id.connection_alert_dialog_button)).setVisibility(View.VISIBLE);
			// The ImageSpan covers index 0, so the first of the two tabs is drawn as the green
			// check icon and the second leaves a gap before the OK label.
			SpannableString str = new SpannableString("\t\t" + getString(android.R.string.ok));
			str.setSpan(new ImageSpan(getActivity().getApplicationContext(), R.drawable.ic_check_green, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TypefaceTextView) root.findViewById(R.id.connection_alert_dialog_button)).setText(str);
			((TypefaceTextView) root.findViewById(R.id.connection_alert_dialog_button)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is optional; the dialog dismisses after the tap either way.
					if (clickListener != null) {
						clickListener.onClick(v);
					}
					dismiss();
				}
			});
		}

		((TypefaceTextView) root.findViewById(R.id.connection_alert_dialog_message)).setText(span != null ? span : message);
		return dialog;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public boolean isContentClickable() {
		return contentClickable;
	}

	public void setContentClickable(boolean contentClickable) {
		this.contentClickable = contentClickable;
	}

	public boolean isShowButton() {
		return showButton;
	}

	public void setShowButton(boolean showButton) {
		this.showButton = showButton;
	}

	public SpannableString getSpan() {
		return span;
	}

	public void setSpan(SpannableString span) {
		this.span = span;
	}
}
