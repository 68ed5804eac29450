/*
 * Shows a full-width menu anchored to the bottom of the screen, with a title, a list of text rows
 * that each carry an icon, and a close area. Callers pass parallel text and icon arrays to the
 * constructor and may set a title before showing; onCreateDialog reads them once to fill the list.
 * One row can appear greyed out and untappable when the dialog is a PrepareListEditBottomDialog in
 * shopping mode. The instance is retained across configuration changes but dismisses itself when
 * restored from saved state.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.shoppinglist.PrepareListActivity;

public class BottomDialog extends DialogFragment {
    protected String title;
    protected View root;

    protected ListView list;
    protected String[] textArray;
    /**
     * Holds one icon resource per row, indexed like textArray; it needs at least as many entries
     * as textArray or a row lookup goes out of range.
     */
    protected int[] imageIds;
    /**
     * listSwitchState and noStrippedItem feed the greyed-row rule in the adapter; nothing in this
     * class assigns them.
     */
    protected PrepareListActivity.SwitchState listSwitchState;
    protected boolean noStrippedItem;

    protected TypefaceTextView titleView;
    protected TypefaceTextView messageView;

    public BottomDialog() {
        super();
        this.setCancelable(true);
        this.setRetainInstance(true);
    }

    @SuppressLint("ValidFragment")
    public BottomDialog(Context context, String[] _textArray, int[] _imageIds) {
        super();
        this.textArray = _textArray;
        this.imageIds = _imageIds;
        this.setCancelable(true);
        this.setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance closes immediately rather than rebuilding the menu.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        return result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);

        root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom, null);

        list = (ListView) root.findViewById(R.id.dialog_bottom_list);
        // Content is built only when there is no saved state; otherwise an empty dialog is
        // returned.
        if (savedInstanceState == null) {
            root.findViewById(R.id.dialog_bottom_click_to_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // An empty title leaves the title view as the layout defines it.
            if (!TextUtils.isEmpty(title))
                ((TypefaceTextView) root.findViewById(R.id.dialog_bottom_title)).setText(title);
            // The list is filled only when both arrays are set; a null array leaves it empty.
            if (textArray != null && imageIds != null) {
                ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(), R.layout.dialog_item_row, R.id.dialog_item_text, textArray) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Rows are recycled, so each branch below resets text colour, sub-text and
                        // icon; otherwise a row could carry the previous row's look.
                        if (convertView == null)
                            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_row, null);

                        ((TextView) convertView.findViewById(R.id.dialog_item_text)).setText(textArray[position]);

                        // The third row (position 2) becomes a disabled move entry only when this
                        // dialog is a PrepareListEditBottomDialog, the list is in SHOPPING mode
                        // and noStrippedItem is false. That row then shows its sub-text, grey text
                        // and a grey move icon.
                        boolean moveModeAvailable = ((BottomDialog.this instanceof PrepareListEditBottomDialog)
                                && listSwitchState == PrepareListActivity.SwitchState.SHOPPING
                                && !noStrippedItem
                                && position == 2);

                        if (moveModeAvailable) {
                            convertView.findViewById(R.id.dialog_item_sub_text).setVisibility(View.VISIBLE);
                            ((TextView) convertView.findViewById(R.id.dialog_item_text)).setTextColor(getResources().getColor(R.color.separator));
                            ((ImageView) convertView.findViewById(R.id.dialog_item_image)).setImageResource(R.drawable.ic_menu_move_grey);
                        } else {
                            convertView.findViewById(R.id.dialog_item_sub_text).setVisibility(View.GONE);
                            ((TextView) convertView.findViewById(R.id.dialog_item_text)).setTextColor(getResources().getColor(R.color.black));

                            if (imageIds != null)
                                ((ImageView) convertView.findViewById(R.id.dialog_item_image)).setImageResource(imageIds[position]);
                            else
                                ((ImageView) convertView.findViewById(R.id.dialog_item_image)).setVisibility(View.GONE);
                        }

                        return convertView;
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        // This condition must stay identical to the one in getView: returning
                        // false here stops taps on the greyed row that getView drew.
                        boolean moveModeAvailable = ((BottomDialog.this instanceof PrepareListEditBottomDialog)
                                && listSwitchState == PrepareListActivity.SwitchState.SHOPPING
                                && !noStrippedItem
                                && position == 2);

                        if (moveModeAvailable)
                            return false;
                        else
                            return super.isEnabled(position);
                    }
                };

                list.setAdapter(adapter);
            }

            dialog.setContentView(root);
            // Unlike the white alerts, a touch outside closes this menu.
            dialog.setCanceledOnTouchOutside(true);

            // Pins the window to the bottom edge and stretches it to the full screen width.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        return dialog;
    }
}
