/*
 * Asks the user to confirm removing articles, using the message view and buttons that
 * AlertDialogWhite provides. Cancel only dismisses the dialog. Continue posts a
 * RemoveArticlesEvent with the article list and event type from the constructor, then dismisses.
 * The message gets typeface spans at fixed offsets, plus a second span when the type is
 * DELETE_ALL. A copy restored from saved state dismisses itself in onCreate.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.RemoveArticlesEvent;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;

import java.util.ArrayList;

public class RemoveArticleDialog extends AlertDialogWhite {
    /**
     * Values for eventType, passed unchanged into RemoveArticlesEvent; here only DELETE_ALL
     * changes the message styling.
     */
    public static final int DELETE_MULTIPLE = 1;
    public static final int DELETE_ALL = 0;
    private ArrayList<GenericArticle> articles;
    private int eventType;

    /**
     * Empty constructor is required for DialogFragment
     * Make sure not to add arguments to the constructor
     * Use Fragment#setArguments(Bundle) instead
     * this constructor is called when the device is rotated
     */
    public RemoveArticleDialog() {
        setCancelable(true);
    }

    /**
     * When user click 'x' and back button dialog dismisses itself
     *
     */
    @SuppressLint("ValidFragment")
    public RemoveArticleDialog(ArrayList<GenericArticle> articles, int type) {
        this.articles = articles;
        this.eventType = type;
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // metodo per questioni di stato su rotazione schermo
        if (savedInstanceState != null) {

            // articles and eventType live only in fields, so a recreated instance would have a
            // null article list; it closes instead of offering a Continue that would post it.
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

        //set the alert message
        Spannable messageLabel = new SpannableString(message);
        // Fixed offsets into the inherited message: characters 25 to 33 are styled, and a message
        // shorter than 34 characters makes setSpan throw IndexOutOfBoundsException.
        messageLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 25, 34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (eventType == DELETE_ALL) {
            // Styles from index 44 up to but not including the last character; a 50-character
            // message gets indices 44 to 48 styled, and its final character keeps the normal
            // typeface.
            messageLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 44, messageLabel.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        messageView.setText(messageLabel);

        // Cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Continue button
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts before dismissing, handing subscribers the same list reference given to
                // the constructor along with the type.
                BusProvider.getInstance().post(new RemoveArticlesEvent(articles, eventType));
                dismiss();
            }
        });

        return dialog;

    }


}
