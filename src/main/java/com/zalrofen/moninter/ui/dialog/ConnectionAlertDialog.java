/*
 * Shows a single message with an optional cross button that closes it. Tapping the cross runs an
 * optional listener, then dismisses the dialog. The cross's visibility and listener are read when
 * the dialog is built. The window is content-wide on large and extra-large screens and full-width
 * otherwise.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.UIUtils;

public class ConnectionAlertDialog extends DialogFragment {
	protected View root;
	protected String message;
	/**
	 * Visible by default. setCrossButtonVisible only takes effect if called before onCreateDialog
	 * runs.
	 */
	protected boolean crossButtonVisible = true;
	protected View.OnClickListener crossListener;

	public ConnectionAlertDialog() {
		super();
		this.setCancelable(true);
	}

	@SuppressLint("ValidFragment")
	public ConnectionAlertDialog(String message) {
		super();
		this.message = message;
		this.setCancelable(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		Dialog dialog = new Dialog(getActivity(), R.style.StoreDialog);
		root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_connection_alert_layout, null);
		root.findViewById(R.id.connection_alert_dialog_cross).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The caller's listener runs first, then the dialog always dismisses, whether or
				// not a listener is set.
				if (crossListener != null) {
					crossListener.onClick(view);
				}
				dismiss();
			}
		});
		root.findViewById(R.id.connection_alert_dialog_cross).setVisibility(crossButtonVisible ? View.VISIBLE : View.GONE);
		((TypefaceTextView) root.findViewById(R.id.connection_alert_dialog_message)).setText(message);
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		// Large and extra-large screens size the window to its content, while smaller screens
		// stretch it to the full width.
		if (UIUtils.isXLargeScreen(getActivity()) || UIUtils.isLargeScreen(getActivity())) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_alert_login_background));
		return dialog;
	}

	public View.OnClickListener getCrossListener() {
		return crossListener;
	}

	public void setCrossListener(View.OnClickListener crossListener) {
		this.crossListener = crossListener;
	}

	public boolean isCrossButtonVisible() {
		return crossButtonVisible;
	}

	public void setCrossButtonVisible(boolean crossButtonVisible) {
		this.crossButtonVisible = crossButtonVisible;
	}
}
