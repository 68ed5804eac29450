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
import com.zalrofen.moninter.event.RemoveShoppingListsEvent;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;

/**
 * Confirmation before deleting a shopping list. Continue posts RemoveShoppingListsEvent with the
 * list, then closes; cancel only closes.
 */
public class RemoveListDialog extends AlertDialogWhite {

    private ShoppingList shoppingList;

    /**
     * Empty constructor is required for DialogFragment
     * Make sure not to add arguments to the constructor
     * Use Fragment#setArguments(Bundle) instead
     * this constructor is called when the device is rotated
     */
    public RemoveListDialog() {
        setCancelable(true);
    }

    /**
     * When user click 'x' and back button dialog dismisses itself
     *
     */
    @SuppressLint("ValidFragment")
    public RemoveListDialog(ShoppingList shoppingList) {
        // Kept by reference and not saved in the bundle, which is why a restored instance is
        // closed in onCreate.
        this.shoppingList = shoppingList;
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // metodo per questioni di stato su rotazione schermo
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

        //set the alert message
        Spannable messageLabel = new SpannableString(message);
        // Fixed offsets into message: characters 25 to 34 and 40 to 46 are styled. The text must
        // be at least 46 characters long and keep those words at these positions in every locale.
        messageLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 25, 34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        messageLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 40, 46, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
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
                BusProvider.getInstance().post(new RemoveShoppingListsEvent(shoppingList));
                dismiss();
            }
        });

        return dialog;

    }
}
