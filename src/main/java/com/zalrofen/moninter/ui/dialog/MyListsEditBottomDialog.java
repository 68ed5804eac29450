package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.MyListsMenuEvent;
import com.zalrofen.moninter.model.ShoppingList;

/**
 * Edit menu of a shopping list in My lists. The rows follow the MyListsMenuEvent codes (rename,
 * delete, share, manage contributors), so a tap posts the row position as the event type; a list
 * shared with me has the rows share and leave.
 */
public class MyListsEditBottomDialog extends BottomDialog {
    //Data
    private ShoppingList shoppingList;

    //Constructors
    public MyListsEditBottomDialog() {
    }

    @SuppressLint("ValidFragment")
    public MyListsEditBottomDialog(Context context, String[] textArray, int[] imageIds, ShoppingList shoppingList) {
        super(context, textArray, imageIds);
        this.shoppingList = shoppingList;
        // A list shared with me can be shared as text or left (STOP_CONTRIB).
        if (isSharedWithMe()) {
            // Overwrites the rows that super stored from the caller; the texts and the icons must
            // stay the same length, two here.
            this.textArray = context.getResources().getStringArray(R.array.edit_contributor_list);
            this.imageIds = new int[]{R.drawable.ic_menu_share, R.drawable.ic_menu_delete};
        }
    }

    private boolean isSharedWithMe() {
        // A null list counts as not shared, so the positions of the full menu are used.
        return shoppingList != null && shoppingList.getContributorState() == 1;
    }

    //LifeCycle
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The list is not in the bundle, so a restored instance closes itself.
        if (bundle != null) {
            dismiss();
        }
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (savedInstanceState == null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    dismiss();
                    // Example: on a shared list, row 1 gives STOP_CONTRIB; on my own list, row 1
                    // gives type 1 directly, which works only while the row order matches the
                    // event codes.
                    int type = !isSharedWithMe() ? position : position == 0 ? MyListsMenuEvent.SHARE : MyListsMenuEvent.STOP_CONTRIB;
                    BusProvider.getInstance().post(new MyListsMenuEvent(type, shoppingList));
                }
            });
        }
        return dialog;
    }
}
