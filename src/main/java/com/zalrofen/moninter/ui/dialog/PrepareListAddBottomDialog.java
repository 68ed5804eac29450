/*
 * Shows a BottomDialog of ways to add articles to a ShoppingList. Each row has a title, a subtitle
 * and an optional icon. onCreateDialog replaces the parent's list adapter with one that reads
 * textArray, subtitleArray and imageIds by row position. Tapping a row closes the dialog and posts
 * an AddArticleChoiceEvent with that position and the list. A copy restored from saved state
 * dismisses itself in onCreate.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.AddArticleChoiceEvent;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.model.ShoppingList;

public class PrepareListAddBottomDialog extends BottomDialog {
    //Data
    private ShoppingList shoppingList;
    /**
     * Parallel to textArray: entry i is the subtitle of row i, so it must be at least as long as
     * textArray, or getView throws ArrayIndexOutOfBoundsException.
     */
    private String[] subtitleArray;

    //Constructors
    public PrepareListAddBottomDialog() {

    }

    @SuppressLint("ValidFragment")
    public PrepareListAddBottomDialog(Context context, String[] textArray, String[] subtitleArray, int[] imageIds, ShoppingList shoppingList) {
        super(context, textArray, imageIds);
        this.shoppingList = shoppingList;
        this.subtitleArray = subtitleArray;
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

        if (savedInstanceState == null) {
            // create adapter
            ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(), R.layout.dialog_item_prepare_row, R.id.dialog_item_text, textArray) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Reuses a recycled row when the list offers one and inflates a new row only
                    // otherwise.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_prepare_row, null);
                    }
                    ((TextView) convertView.findViewById(R.id.dialog_item_text)).setText(textArray[position]);
                    ((TextView) convertView.findViewById(R.id.dialog_item_subtitle)).setText(subtitleArray[position]);
                    // A null imageIds hides the icon on every row; otherwise imageIds needs an
                    // entry for each row position.
                    if (imageIds != null) {
                        ((ImageView) convertView.findViewById(R.id.dialog_item_image)).setImageResource(imageIds[position]);
                    } else {
                        ((ImageView) convertView.findViewById(R.id.dialog_item_image)).setVisibility(View.GONE);
                    }
                    return convertView;
                }
            };
            list.setAdapter(adapter);

            //set onClickListener
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // Closes the dialog first, then posts the choice together with the list given
                    // to the constructor.
                    dismiss();
                    BusProvider.getInstance().post(new AddArticleChoiceEvent(position, shoppingList));
                }
            });
        }
        return dialog;
    }

}
