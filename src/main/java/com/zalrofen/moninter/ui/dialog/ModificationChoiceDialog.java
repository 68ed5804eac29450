/*
 * Shows a ChoiceDialog of modification actions for one ShoppingList and reports the tapped row on
 * the event bus. The caller sets the background resource and vertical gravity through the setters
 * before the dialog is shown. onCreateDialog then applies them with a fixed width and, unless the
 * dialog was opened from the menu button, the inherited positionY offset. The dialog configures
 * itself only on first creation; a copy restored from saved state dismisses itself in onCreate.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.ModifyListEvent;
import com.zalrofen.moninter.model.ShoppingList;

public class ModificationChoiceDialog extends ChoiceDialog {
    //Data
    private ShoppingList shoppingList;
    //Resources
    private int backrgoundId;
    /**
     * Top gravity makes wmlp.y an offset measured from the top of the window.
     */
    private int verticalGravity = Gravity.TOP;


    //Constructors
    public ModificationChoiceDialog() {
    }

    /**
     * The list is held only in a field, not in fragment arguments, so a framework-recreated
     * instance would have it null.
     */
    @SuppressLint("ValidFragment")
    public ModificationChoiceDialog(Context context, String[] textArray, int[] imageIds, ShoppingList shoppingList) {
        super(context, textArray, imageIds);
        this.shoppingList = shoppingList;
        // This instance is not kept across activity recreation; a restored copy closes itself in onCreate.
        setRetainInstance(false);
    }


    //LifeCycle

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            dismiss();
        }
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Skipped for a restored instance, which onCreate has already told to dismiss.
        if (savedInstanceState == null) {
            // Reads the id given to setBackgroundId, so that setter must run before show.
            dialog.getWindow().setBackgroundDrawableResource(backrgoundId);

            //Set the dimension
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = verticalGravity;
            wmlp.width = (int) getResources().getDimension(R.dimen.dialog_shopping_lists_width);
            // When opened from the menu button, y is left at its default and gravity alone places
            // the dialog.
            if(!isFromMenuButton()) {
                wmlp.y = positionY;
            }
            wmlp.verticalMargin = 0.0f;
            dialog.getWindow().setAttributes(wmlp);

            //Set Interactions
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // The position is the row's index in the textArray passed to the constructor;
                    // subscribers turn it into an action on this list.
                    BusProvider.getInstance().post(new ModifyListEvent(position, shoppingList));
                    dismiss();
                }
            });
        }
        return dialog;
    }

    //Getters / Setters

    public int getBackrgoundId() {
        return backrgoundId;
    }

    public void setBackgroundId(int backrgoundId) {
        this.backrgoundId = backrgoundId;
    }

    public int getVerticalGravity() {
        return verticalGravity;
    }

    public void setVerticalGravity(int verticalGravity) {
        this.verticalGravity = verticalGravity;
    }
}
