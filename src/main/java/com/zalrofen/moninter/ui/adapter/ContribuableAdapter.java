/*
 * Shows a list of email strings, one row per entry, by inflating the item_contributed layout for
 * each position and writing the string into its contributed_name text view.
 */
package com.zalrofen.moninter.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrofen.moninter.R;

import java.util.ArrayList;

public class ContribuableAdapter extends ArrayAdapter<String> {

    private int layoutResourceId;
    private Context context;
    private LayoutInflater mInflater;

    private TextView contribuableEmail;

    /**
     * The list goes to ArrayAdapter, so getItem and the row count come from it. The adapter only
     * keeps the inflater and the layout id itself.
     */
    public ContribuableAdapter(Context context, int ViewResourceId, ArrayList<String> contribualbleShoppingListsEmail) {
        super(context, ViewResourceId,contribualbleShoppingListsEmail);
        mInflater = LayoutInflater.from(context);
        layoutResourceId = ViewResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mInflater.inflate(layoutResourceId,parent,false);
        }
        String contribuableShoppingListEmail = getItem(position);
        // A new row view is built on every call, so nothing from an earlier row carries over to
        // another position.
        View view = mInflater.inflate(R.layout.item_contributed,null);

        contribuableEmail = (TextView)view.findViewById(R.id.contributed_name);
        contribuableEmail.setText(contribuableShoppingListEmail);
        return view;
    }
}
