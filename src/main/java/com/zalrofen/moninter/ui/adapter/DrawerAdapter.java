/*
 * Builds the drawer's category filter as a list of checkbox rows. The list starts with a synthetic
 * "Tous" entry, followed only by the benefit categories that at least one personal benefit uses.
 * Checked states live in a map keyed by row position, which is filled when the list is built and
 * updated on each checkbox click. updateItems then resolves conflicts and redraws the list. The
 * categories are computed once in the constructor from DataManager, so later changes there show
 * only in a new adapter.
 */
package com.zalrofen.moninter.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.BenefitCategory;
import com.zalrofen.moninter.model.Load2CardVoucher;

import java.util.ArrayList;
import java.util.HashMap;

public class DrawerAdapter extends ArrayAdapter<BenefitCategory> implements View.OnClickListener {

    private LayoutInflater inflater;
    private DrawerHolder drawerListHolder;
    private ArrayList<BenefitCategory> categories;
    private HashMap<Integer, Boolean> isCheckBoxChecked;


    /**
     * Collects the distinct category ids across all personal benefits, then keeps the DataManager
     * categories whose id is in that set, in DataManager's order. Example: benefits with
     * categories [a,b] and [b,c] give the ids a, b and c. From categories a, c and d, only a and c
     * then follow "Tous". With no ids at all, the list holds just "Tous".
     */
    private ArrayList<BenefitCategory> getStrippedCategories() {

        ArrayList<BenefitCategory> allCategories = DataManager.getInstance().getAllBenefitCategoryV2();
        ArrayList<String> uniqueCatIds = new ArrayList<>();
        ArrayList<BenefitCategory> stripedCategories = new ArrayList<>();

        /* Tous category */
        BenefitCategory tous = new BenefitCategory();
        tous.setName("Tous");
        stripedCategories.add(tous);

        ArrayList<Load2CardVoucher> allBenefitToLoad = DataManager.getInstance().getAllPersonalBenefitV2();

        for(Load2CardVoucher pb : allBenefitToLoad) {
            for(String catId : pb.getCategories()) {
                if(!uniqueCatIds.contains(catId)) {
                    uniqueCatIds.add(catId);
                }
            }
        }

        if(uniqueCatIds.size() > 0)
        {
            for(BenefitCategory cat : allCategories) {
                if(uniqueCatIds.contains(cat.getId())) {
                    stripedCategories.add(cat);
                }
            }
        }

        // The map gets one entry per returned row here, before getView or updateItems ever read
        // it.
        initCheckBox(stripedCategories);
        return stripedCategories;

    }

    public DrawerAdapter(Context context, int resource) {
        super(context, resource);
        inflater = LayoutInflater.from(context);
        isCheckBoxChecked = new HashMap<>();
        categories = getStrippedCategories();

    }

    /**
     * Map key x equals the list index. A row starts checked only when its name equals "Tous",
     * which the builder puts at index 0.
     */
    private void initCheckBox(ArrayList<BenefitCategory> categories) {
        int x = 0;
            for (BenefitCategory categorie : categories) {
                if (categorie.getName().equals("Tous")) {
                    isCheckBoxChecked.put(x, true);
                } else {
                    isCheckBoxChecked.put(x, false);
                }
                x++;
            }
    }

    /**
     * Counts the stripped category list rather than ArrayAdapter's own storage, which the
     * constructor never fills.
     */
    @Override
    public int getCount() {
        if(categories == null) {
            return 0;
        }

        return categories.size();
    }

    @Override
    public BenefitCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    static class DrawerHolder {
        TextView title;
        CheckBox checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is not reused. The holder is only
        // used within this call.
        if (getItem(position) != null) {
            convertView = inflater.inflate(R.layout.drawer_benefit_item_row, null);

            final int myPos = position;

            drawerListHolder = new DrawerHolder();

            drawerListHolder.title = (TextView) convertView.findViewById(R.id.benefit_categorie_text);
            drawerListHolder.checkBox = (CheckBox) convertView.findViewById(R.id.benefits_filter_checkbox);

            drawerListHolder.title.setText(getItem(position).getName());

            // The click stores this row's new checked state under its position, then lets
            // updateItems settle the other rows.
            drawerListHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        isCheckBoxChecked.put(myPos, true);
                        updateItems(myPos);
                    } else {
                        isCheckBoxChecked.put(myPos, false);
                        updateItems(myPos);
                    }
                }
            });

            // The state comes from the map; updateItems binds every row again after a change.
            if (isCheckBoxChecked.get(position)) {
                drawerListHolder.checkBox.setChecked(true);
            } else {
                drawerListHolder.checkBox.setChecked(false);
            }

        }
        return convertView;
    }

    // "Tous" (position 0) and the individual categories exclude each other
    private void updateItems(int position) {

        // Checking "Tous" clears every other entry, while unchecking it changes nothing else, so
        // all rows can end up unchecked. Checking any other row clears "Tous". Example: with
        // "Tous" checked, checking row 2 leaves only row 2 checked.
        if (position == 0) {
            if (isCheckBoxChecked.get(0)) {
                // Walks keys 1 to size-1, which relies on the keys being exactly 0 to size-1 as
                // initCheckBox sets them.
                for (int x = 1; x < isCheckBoxChecked.size(); x++) {
                    if (isCheckBoxChecked.get(x)) {
                        isCheckBoxChecked.put(x, false);
                    }
                }
            }
        } else {
            if (isCheckBoxChecked.get(position)) {
                isCheckBoxChecked.put(0, false);
            }
        }
        // Redraws every row so that each checkbox reloads its state from the map.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }
}
