/*
 * Asks the user to confirm moving a dropped article to another shelf. The shelf, article and
 * target position are captured by the three-argument constructor. Continue posts them in a
 * ChangeShelfEvent, and cancel just closes the dialog.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.ChangeShelfEvent;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Shelf;

public class ChangeShelfDialog extends AlertDialogWhite {
	private Shelf destinationShelf;
	private GenericArticle droppedArticle;
	private int futurePosition;

	public ChangeShelfDialog() {
		super();
		this.setCancelable(true);
	}

	/**
	 * These values live only in fields, not in fragment arguments, so a recreated instance lacks
	 * them. onCreate dismisses in that case.
	 */
	@SuppressLint("ValidFragment")
	public ChangeShelfDialog(Shelf shelf, GenericArticle article, int position) {
		super();
		this.destinationShelf = shelf;
		this.droppedArticle = article;
		this.futurePosition = position;
		this.setCancelable(true);
	}

	/**
	 * A non-null saved state means this is a recreated dialog without its shelf data, so it is
	 * closed instead of shown.
	 */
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
		// The parent creates cancelButton and continueButton, so they must exist before these
		// listeners are attached.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event is posted before dismiss, so subscribers receive the move request even
				// as the dialog closes.
				BusProvider.getInstance().post(new ChangeShelfEvent(destinationShelf, droppedArticle,futurePosition));
				dismiss();
			}
		});
		return dialog;
	}
}
