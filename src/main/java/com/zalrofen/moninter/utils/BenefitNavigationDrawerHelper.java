/*
 * Builds the category filter shown in the benefits drawer and reports which categories are ticked.
 * The adapter collects the category ids used by the current personal vouchers and keeps only the
 * matching known categories, placed after a leading "Tous" entry. It also holds a
 * position-to-checked map in which only "Tous" starts ticked. Taps on a row flip that map, let
 * updateItems clear the opposite side, and refresh the drawer list of the hosting
 * BenefitsListActivity. getSelectedCategories reads the map back into a string of ids separated by
 * spaces.
 */
package com.zalrofen.moninter.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.BenefitCategory;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.ui.benefit.BenefitsListActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper class to handle Navigation Drawer in BenefitsActivity
 */

public class BenefitNavigationDrawerHelper {

    /**
     * Passed to the adapter, whose updateItems casts it to BenefitsListActivity, so the helper
     * must be created with that activity.
     */
    private Context context;
    private DrawerAdapter adapter;

    /**
     * The adapter is built at once, so DataManager must already hold the categories and vouchers
     * when this helper is constructed.
     */
    public BenefitNavigationDrawerHelper(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        adapter = new DrawerAdapter(context, R.layout.drawer_benefit_item_row);

    }

    public DrawerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(DrawerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Appends the id of each ticked row followed by a space. For example, only the first row
     * ticked gives "Tous ", and two specific categories give "12 40 ". Nothing ticked gives an
     * empty string.
     */
    public String getSelectedCategories() {
        String selectedCategories = new String();
        for (int x = 0; x < adapter.categories.size(); x++) {
            if (adapter.isCheckBoxChecked.get(x)) {
                selectedCategories += adapter.categories.get(x).getId() + " ";
            }
        }
        return selectedCategories;
    }

    public class DrawerAdapter extends ArrayAdapter<BenefitCategory> implements View.OnClickListener {

        private LayoutInflater inflater;
        private DrawerHolder drawerListHolder;

        /**
         * Keyed by row position rather than by category id, so it matches categories only while
         * that list keeps the order it was built in.
         */
        public HashMap<Integer, Boolean> isCheckBoxChecked;
        public ArrayList<BenefitCategory> categories;
        private Context mContext;

        /**
         * super gets no item list, so ArrayAdapter's own list stays empty; getCount and getItem
         * are overridden to read the categories field instead.
         */
        public DrawerAdapter(Context context, int resource) {
            super(context, resource);
            mContext = context;
            inflater = LayoutInflater.from(context);
            isCheckBoxChecked = new HashMap<>();
            categories = getStrippedCategories();
        }

        /**
         * Returns "Tous" first, then the known categories in the order getAllBenefitCategoryV2
         * gives them, but only those whose id appears on some voucher. Voucher category ids with
         * no matching known category are dropped; with no vouchers the list holds only "Tous".
         */
        private ArrayList<BenefitCategory> getStrippedCategories() {
            ArrayList<BenefitCategory> allCategories = DataManager.getInstance().getAllBenefitCategoryV2();

            ArrayList<String> uniqueCatIds = new ArrayList<>();
            ArrayList<BenefitCategory> stripedCategories = new ArrayList<>();

            BenefitCategory tous = new BenefitCategory();
            tous.setName("Tous");
            tous.setId("Tous");
            stripedCategories.add(tous);

            ArrayList<Load2CardVoucher> allBenefitToLoad = DataManager.getInstance().getAllPersonalBenefitV2();
            // An id shared by several vouchers is recorded once.
            for (Load2CardVoucher pb : allBenefitToLoad) {
                // while going through all benefits
                for (String catId : pb.getCategories()) {
                    // while going through all CURRENT benefit category
                    if (!uniqueCatIds.contains(catId)) {
                        uniqueCatIds.add(catId);
                    }
                }
            }

            if (uniqueCatIds.size() > 0) {
                for (BenefitCategory cat : allCategories) {
                    if (uniqueCatIds.contains(cat.getId())) {
                        stripedCategories.add(cat);
                    }
                }
            }

            initCheckBox(stripedCategories);
            return stripedCategories;
        }

        /**
         * Ticks a row when its name is "Tous", so the entry added first starts selected and every
         * real category starts unticked.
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

        @Override
        public int getCount() {
            // A null list shows as an empty drawer.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public BenefitCategory getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call instead of reusing convertView. It then sets the
            // title and the checkbox from isCheckBoxChecked for this position.
            if (getItem(position) != null) {
                convertView = inflater.inflate(R.layout.drawer_benefit_item_row, null);

                if (drawerListHolder == null) drawerListHolder = new DrawerHolder();

                drawerListHolder.title = convertView.findViewById(R.id.benefit_categorie_text);
                drawerListHolder.checkBoxContainer = convertView.findViewById(R.id.benefits_filter_checkbox_container);
                drawerListHolder.checkBox = convertView.findViewById(R.id.benefits_filter_checkbox);

                drawerListHolder.title.setText(getItem(position).getName());

                if (isCheckBoxChecked.get(position)) {
                    drawerListHolder.checkBox.setChecked(true);
                } else {
                    drawerListHolder.checkBox.setChecked(false);
                }

                // Captured in a final local so the click listener can toggle this row's map entry
                // later.
                final int myPos = position;

                // The whole container reacts to a tap: it flips this row's stored state, then
                // updateItems applies the selection rule and redraws the list.
                drawerListHolder.checkBoxContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCheckBoxChecked.get(myPos)) {
                            drawerListHolder.checkBox.setChecked(false);
                            isCheckBoxChecked.put(myPos, false);
                            updateItems(myPos);
                        } else {
                            drawerListHolder.checkBox.setChecked(true);
                            isCheckBoxChecked.put(myPos, true);
                            updateItems(myPos);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Ticking "Tous" unticks every other position, and ticking a specific category unticks
         * "Tous". Unticking either one changes nothing else, so all boxes can end up unticked.
         * invalidateViews makes the list call getView again, so every checkbox is redrawn from the
         * map.
         */
        private void updateItems(int position) {

            // "Tous" (position 0) and the other categories exclude each other
            if (position == 0) {
                if (isCheckBoxChecked.get(0)) {
                    // The map has one entry per row, so its size bounds the rows to clear.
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

            ((BenefitsListActivity) mContext).drawerList.invalidateViews();
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Holds the views of a drawer row, found by id in getView.
     */
    static class DrawerHolder {
        TextView title;
        LinearLayout checkBoxContainer;
        CheckBox checkBox;
    }
}
