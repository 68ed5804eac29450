/*
 * Shows PrepareListActivity's list menu as a BottomDialog and turns the tapped row into a
 * PrepareListMenuEvent. The menu rows differ with the activity's switch state and with the flags
 * passed to the constructor, so the same position can mean different actions. The click handler
 * reads those flags to pick the event type, then dismisses the dialog and posts the event. The
 * title turns red while the list is being prepared and light grey otherwise. onDismiss tells a
 * PrepareListActivity host that the dialog is no longer visible, and a restored copy dismisses
 * itself in onCreate.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.PrepareListMenuEvent;
import com.zalrofen.moninter.ui.shoppinglist.PrepareListActivity;

public class PrepareListEditBottomDialog extends BottomDialog {
    //Data
    private boolean isListEmpty;

    //Constructors
    public PrepareListEditBottomDialog() {

    }

    @SuppressLint("ValidFragment")
    public PrepareListEditBottomDialog(Context context, String[] textArray, int[] imageIds, PrepareListActivity.SwitchState listSwitchState, boolean isListEmpty, boolean noStrippedItem) {
        super(context, textArray, imageIds);
        // listSwitchState and noStrippedItem are fields declared in BottomDialog; they are set
        // here so the click handler can read them.
        this.listSwitchState = listSwitchState;
        this.isListEmpty = isListEmpty;
        this.noStrippedItem = noStrippedItem;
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

            //Change the background color of the dialog title if we are in the shopping mode for instance
            root.findViewById(R.id.dialog_bottom_title).setBackgroundResource(listSwitchState == PrepareListActivity.SwitchState.PREPARING_LIST ? R.color.red_mfsc : R.color.grey_mfsc_light);

            //set onClickListener
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    dismiss();
                    // Stays null for any position without a case, such as 5 in preparing mode or 4
                    // in shopping mode, and the event is then posted with a null type.
                    PrepareListMenuEvent.PrepareListMenuEventType type = null;
                    if (listSwitchState == PrepareListActivity.SwitchState.PREPARING_LIST) {
                        switch (position) {
                            case 0: // rename
                                type = PrepareListMenuEvent.PrepareListMenuEventType.RENAME;
                                break;
                            case 1: //delete or share if empty
                                // An empty list shows fewer rows, so Share moves up to row 1. With
                                // isListEmpty true, tapping row 1 gives SHARE; with it false, the
                                // same tap gives DELETE.
                                if (isListEmpty) { //if list empty - share
                                    type = PrepareListMenuEvent.PrepareListMenuEventType.SHARE;
                                } else {
                                    type = PrepareListMenuEvent.PrepareListMenuEventType.DELETE;
                                }
                                break;
                            case 2: //deleteAll
                                type = PrepareListMenuEvent.PrepareListMenuEventType.DELETE_ALL;
                                break;
                            case 3: // move if items
                                type = PrepareListMenuEvent.PrepareListMenuEventType.MOVE;
                                break;
                            case 4: // share if items
                                type = PrepareListMenuEvent.PrepareListMenuEventType.SHARE;
                                break;
                        }
                    } else {//shopping mode
                        switch (position) {
                            case 0: // rename
                                type = PrepareListMenuEvent.PrepareListMenuEventType.RENAME;
                                break;
                            case 1: // move if items / Deselect if stripped
                                // With noStrippedItem true, rows 1 and 2 are Move and Delete all.
                                // With false, a Deselect-all row takes row 1, shifting Move to row
                                // 2 and Delete all to row 3, which is why case 3 exists.
                                if (noStrippedItem) {
                                    type = PrepareListMenuEvent.PrepareListMenuEventType.MOVE;
                                } else {
                                    type = PrepareListMenuEvent.PrepareListMenuEventType.DESELECT_ALL;
                                }
                                break;
                            case 2: //deleteAll if stripped / Move
                                if (noStrippedItem) {
                                    type = PrepareListMenuEvent.PrepareListMenuEventType.DELETE_ALL;
                                } else {
                                    type = PrepareListMenuEvent.PrepareListMenuEventType.MOVE;
                                }
                                break;
                            case 3: // DeleteAll
                                type = PrepareListMenuEvent.PrepareListMenuEventType.DELETE_ALL;
                                break;
                        }
                    }
                    // Posted after dismiss and read by subscribers on the bus.
                    BusProvider.getInstance().post(new PrepareListMenuEvent(type));
                }
            });
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The instanceof check skips hosts that are not a PrepareListActivity, including a null
        // activity after detach.
        if (getActivity() instanceof PrepareListActivity) {
            ((PrepareListActivity) getActivity()).setDialogVisible(false);
        }
    }
}
