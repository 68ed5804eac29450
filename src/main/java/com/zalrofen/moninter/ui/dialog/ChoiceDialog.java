/*
 * Shows a list of text rows, each with an optional icon from a parallel array of image resources.
 * The flag fromMenuButton picks between two dialog styles when the dialog is built. The instance
 * is retained across configuration changes. Any creation with a saved state is dismissed at once
 * in onCreate.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrofen.moninter.R;

public class ChoiceDialog extends DialogFragment {
	protected String[] textArray;
	protected int[] imageIds;
	protected View root;
	protected ListView list;
	protected int positionY;
	protected boolean fromMenuButton;

	public ChoiceDialog() {
		super();
		this.setCancelable(true);
		// Retaining keeps this instance, and the arrays it holds, across configuration changes.
		this.setRetainInstance(true);
	}

	@SuppressLint("ValidFragment")
	public ChoiceDialog(Context context, String[] textArray, int[] imageIds) {
		super();
		this.textArray = textArray;
		this.imageIds = imageIds;
		this.setCancelable(true);
		this.setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state marks a recreated dialog, which is closed rather than shown again.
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
		// fromMenuButton must be set before the dialog is created. Changing it later does not
		// restyle a dialog already built.
		Dialog dialog = new Dialog(getActivity(), fromMenuButton ? R.style.ChoiceMenuDialog : R.style.ChoiceDialog);
		root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout, null);
		list = (ListView) root.findViewById(R.id.dialog_list);
		// The adapter and content view are set only while the text array is present. A dialog
		// restored without it gets neither and is dismissed in onCreate.
		if (textArray != null) {
			// getView fills each row itself from textArray, inflating a new row only when no
			// recycled view is passed in.
			ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(), R.layout.dialog_item_row, R.id.dialog_item_text, textArray) {
				@Override
				public View getView(int position, View v, ViewGroup parent) {
					if (v == null) {
						v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_row, null);
					}
					TextView text = (TextView) v.findViewById(R.id.dialog_item_text);
					text.setText(textArray[position]);
					// imageIds is indexed by the same position as textArray, so it needs at least
					// as many entries. For example, three texts need three ids, or imageIds[2]
					// throws.
					if (imageIds != null) {
						ImageView icon = (ImageView) v.findViewById(R.id.dialog_item_image);
						icon.setImageResource(imageIds[position]);
					} else {
						((ImageView) v.findViewById(R.id.dialog_item_image)).setVisibility(View.GONE);
					}

					return v;
				}
			};
			list.setAdapter(adapter);
			dialog.setContentView(root);
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}

	public int getPositionY() {
		return positionY;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	public boolean isFromMenuButton() {
		return fromMenuButton;
	}

	public void setFromMenuButton(boolean fromMenuButton) {
		this.fromMenuButton = fromMenuButton;
	}
}
