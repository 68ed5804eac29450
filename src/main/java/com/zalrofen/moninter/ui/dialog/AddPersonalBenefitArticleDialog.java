/*
 * Bottom sheet dialog that lets the user pick a shopping list to receive one personal benefit
 * article or a batch of them, or jump to creating a new list instead. The constructors stamp every
 * article with the shelf id and register the fragment on the Otto bus, and onDismiss unregisters
 * it. onCreateDialog builds the view and installs ShoppingListAdapter, whose rows come from
 * DataManager as a recent section followed by the remaining lists. Choosing a list row runs
 * addArticle, which persists the articles, updates the list and the recent lists, then shows a
 * toast; a later MeasurableListViewDrawnEvent sizes the tap-to-close strip above the sheet.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.MeasurableListViewDrawnEvent;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.PersonalBenefitArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.CustomToastAddBenefitArticles;
import com.zalrofen.moninter.ui.components.DrawableSpan;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.ShoppingListComparator;
import com.zalrofen.moninter.utils.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AddPersonalBenefitArticleDialog extends DialogFragment {

    /**
     * Set only by the single-article constructor; when it is non-null it wins over
     * personalBenefitArticleList in both addArticle and the create button.
     */
    private PersonalBenefitArticle personalBenefitArticle;

    private TypefaceTextView clickToClose;

    /**
     * Marker strings stored in the adapter content between ShoppingList rows; getView compares
     * against HEADER_RECENT to pick the header label.
     */
    private static final String HEADER_RECENT = "recent";
    private static final String HEADER_ALL_LISTS = "allLists";

    private ListView list;
    private View root;

    private ArrayList<PersonalBenefitArticle> personalBenefitArticleList;

    /**
     * Registers on the bus but sets no article, so addArticle from this constructor alone would
     * pass empty article lists.
     */
    public AddPersonalBenefitArticleDialog() {
        BusProvider.getInstance().register(this);
    }

    @SuppressLint("ValidFragment")
    public AddPersonalBenefitArticleDialog(PersonalBenefitArticle pbArticle) {
        super();
        personalBenefitArticle = pbArticle;
        // Shelf id used for personal benefit articles
        personalBenefitArticle.setShelfId(98001L);
        BusProvider.getInstance().register(this);
    }

    /**
     * Batch variant: the list is held by reference and each element receives the same shelf id as
     * the single-article constructor applies.
     */
    @SuppressLint("ValidFragment")
    public AddPersonalBenefitArticleDialog(
        ArrayList<PersonalBenefitArticle> pbArticle) {
        super();
        personalBenefitArticleList = pbArticle;
        for (PersonalBenefitArticle article : personalBenefitArticleList) {
            article.setShelfId(98001L);
        }
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated from saved state has lost its constructor arguments, so it
        // dismisses itself at once instead of showing without articles.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        // The view is only built on a fresh start; a restored instance gets a bare dialog and is
        // already being dismissed in onCreate.
        if (savedInstanceState == null) {
            root = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_add_catalog_article_bottom, null);

            list = (ListView) root.findViewById(R.id.dialog_bottom_list);
            clickToClose = (TypefaceTextView) root
                .findViewById(R.id.dialog_bottom_click_to_close);
            clickToClose.setVisibility(View.GONE);

            Button createButton = (Button) root.findViewById(
                R.id.dialog_bottom_create_button);
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_create_list);

            BitmapDrawable bmd = new BitmapDrawable(getResources(), bmp);

            int width = bmd.getIntrinsicWidth();
            int height = bmd.getIntrinsicHeight();

            // The icon is shown at half its intrinsic size on large and extra-large screens, e.g.
            // 96x96 becomes 48x48 before setBounds.
            if (UIUtils.isLargeScreen(getActivity())
                || UIUtils.isXLargeScreen(getActivity())) {
                width /= 2;
                height /= 2;
            }
            bmd.setBounds(0, 0, width, height);

            // The three leading spaces leave room for the icon: the DrawableSpan replaces only the
            // first character, leaving two spaces between icon and text.
            Spannable buttonLabel = new SpannableString(
                "   " + getString(R.string.my_lists_create_list));
            buttonLabel.setSpan(new DrawableSpan(bmd, 0), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            createButton.setText(buttonLabel);
            createButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The batch, when the dialog was opened for all the loaded benefits.
                    ((BaseActivity) getActivity())
                        .showDialog(personalBenefitArticle != null
                            ? new CreateNewPersonalBenefitListDialog(
                                personalBenefitArticle, true, null)
                            : new CreateNewPersonalBenefitListDialog(
                                personalBenefitArticleList, true, null));
                    // The create dialog is shown before this one is dismissed, so getActivity() is
                    // still attached when showDialog runs.
                    dismiss();
                }
            });

            SpannableString span = new SpannableString(
                getString(R.string.dialog_add_catalog_benefit_articles_title));
            ((TypefaceTextView) root.findViewById(R.id.dialog_bottom_title)).
                setText(span);

            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Writing width on the window attributes stretches the bottom-anchored sheet across
            // the full screen width.
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                    // Header rows are plain strings, so tapping one falls through and leaves the
                    // dialog open.
                    if (parent.getItemAtPosition(position) instanceof ShoppingList) {
                        ShoppingList shoppingList = (ShoppingList) parent.getItemAtPosition(
                            position);
                        if (DataManager.getInstance().
                            getDefaultShoppingListId() <= 0) {
                            // The application context is passed so the toast shown by addArticle
                            // does not depend on this dialog, which is dismissed right after.
                            addArticle(getActivity().getApplicationContext(),
                                shoppingList.getId());
                        }
                        else {
                            addArticle(getActivity().getApplicationContext(),
                                shoppingList.getId());
                        }
                        dismiss();
                    }
                }
            });
            ShoppingListAdapter adapter = new ShoppingListAdapter(getActivity(),
                R.layout.my_lists_item_row);
            list.setAdapter(adapter);
            // Taps on the root that child views do not consume close the sheet.
            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * Looks the list up by id, then builds two lists holding the same articles, one typed for
     * persistArticles and one for addArticles; with neither field set both stay empty.
     */
    private void addArticle(Context context, int shoppingListId) {
        ShoppingList shoppingList = DataManager.getInstance().getShoppingList(
            shoppingListId);
        ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
        ArrayList<Article> articless = new ArrayList<Article>();
        if (personalBenefitArticle != null) {
            articles.add(personalBenefitArticle);
            articless.add(personalBenefitArticle);
        }
        else if (personalBenefitArticleList != null) {
            for (PersonalBenefitArticle article : personalBenefitArticleList) {
                articles.add(article);
                articless.add(article);
            }
        }

        // Articles are persisted through the SQL utils first, then attached to the in-memory list,
        // which is saved and marked recent so it appears in the recent section next time.
        shoppingList.persistArticles(articless,
            DataManager.getInstance().getSqlUtils());
        shoppingList.addArticles(articles);
        DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
        DataManager.getInstance().saveRecentShoppingList(shoppingList);
        // The toast receives the added articles and the target list name.
        CustomToastAddBenefitArticles
            customToast = new CustomToastAddBenefitArticles(context,
            articles,
            shoppingList.getName());
        customToast.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregistering here pairs with the register call in every constructor, so dismissed
        // dialogs stop receiving bus events.
        BusProvider.getInstance().unregister(this);
        super.onDismiss(dialog);
    }

    /**
     * Flattens headers and shopping lists into one mContent list; getCount and getItem read
     * mContent rather than ArrayAdapter storage, which is created empty.
     */
    class ShoppingListAdapter extends ArrayAdapter<Object> {

        public static final int ITEM_VIEW_TYPE_HEADER = 0;
        protected static final int ITEM_VIEW_TYPE_COUNT = 2;
        public static final int ITEM_VIEW_TYPE_SHOPPING_LIST = 1;

        private ArrayList<Object> mContent;
        private SparseArray<String> dateNames;
        private LayoutInflater inflater;
        private HeaderHolder headerHolder;
        private ShoppingListHolder shoppingListHolder;

        public ShoppingListAdapter(Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
            // Content is loaded immediately so the list has rows as soon as setAdapter is called.
            updateContent();
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilding before notifying means any data change refetches everything from
            // DataManager rather than editing mContent in place.
            updateContent();
            super.notifyDataSetChanged();
        }

        protected void updateContent() {
            if (mContent != null) {
                mContent.clear();
            }
            // Layout example: recents [A], all lists [A, B, C] gives ["recent", A, "allLists", B,
            // C]; a section whose lists are empty gets no header.
            mContent = new ArrayList<Object>();
            ArrayList<ShoppingList> recents = DataManager.getInstance()
                .getRecentShoppingLists();
            if (recents != null && !recents.isEmpty()) {
                mContent.add(HEADER_RECENT);
                for (ShoppingList list : recents) {
                    mContent.add(list);
                }
            }
            ArrayList<ShoppingList> allListsBefore = DataManager.getInstance()
                .getShoppingListsLight();
            if (allListsBefore != null && !allListsBefore.isEmpty()) {
                // Only the full list is sorted; recent lists keep the order DataManager returns.
                Collections.sort(allListsBefore, new ShoppingListComparator());
            }
            ArrayList<ShoppingList> allListsAfter = new ArrayList<ShoppingList>();
            if (allListsBefore != null && !allListsBefore.isEmpty()) {
                for (ShoppingList list : allListsBefore) {
                    // Membership uses ShoppingList.equals, so a recent list is not repeated in the
                    // all-lists section.
                    if (recents != null && recents.contains(list)) {
                        continue;
                    }
                    else {
                        allListsAfter.add(list);
                    }
                }
            }
            if (allListsAfter != null && !allListsAfter.isEmpty()) {
                mContent.add(HEADER_ALL_LISTS);
                mContent.addAll(allListsAfter);
            }
            // Labels are built from the full list, recents included, so every row shown has an
            // entry in dateNames.
            setDateNames(allListsBefore);
        }

        /**
         * Maps list id to display label: a non-empty name is used as is, otherwise a formatted
         * date string; with null or empty input dateNames is left unchanged.
         */
        private void setDateNames(ArrayList<ShoppingList> shoppingLists) {
            if (shoppingLists != null && !shoppingLists.isEmpty()) {
                dateNames = new SparseArray<String>();
                HashMap<String, Integer> listNameCounter = new HashMap<String, Integer>();
                for (ShoppingList shoppingList : shoppingLists) {
                    if (!TextUtils.isEmpty(shoppingList.getName())) {
                        dateNames.put(shoppingList.getId(), shoppingList.getName());
                        continue;
                    }
                    // Unnamed lists are counted per toString() value; the first gets the plain
                    // date label, later ones get a suffix, e.g. three matching lists read "date",
                    // "date (2)", "date (3)".
                    if (listNameCounter.containsKey(shoppingList.toString())) {
                        listNameCounter.put(shoppingList.toString(),
                            listNameCounter.get(shoppingList.toString()) + 1);
                        int index = listNameCounter.get(shoppingList.toString());
                        dateNames.put(shoppingList.getId(), getString(R.string.my_lists_date,
                            DateHelper.getDefaultFormat(shoppingList.getDate()))
                            + " (" + index + ")");
                        continue;
                    }
                    listNameCounter.put(shoppingList.toString(), 1);
                    dateNames.put(shoppingList.getId(), getString(R.string.my_lists_date,
                        DateHelper.getDefaultFormat(shoppingList.getDate())));
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Anything that is not a ShoppingList is treated as a header, which covers both marker
            // strings.
            return (mContent.get(position) instanceof ShoppingList) ? ITEM_VIEW_TYPE_SHOPPING_LIST
                : ITEM_VIEW_TYPE_HEADER;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let ListView hand getView only a convertView of the matching type,
            // which makes the holder casts in the else branches valid.
            return ITEM_VIEW_TYPE_COUNT;
        }

        @Override
        public Object getItem(int position) {
            // Empty or missing content yields null and a count of zero, so the list shows no rows.
            return mContent != null && !mContent.isEmpty() ? mContent.get(position)
                : null;
        }

        @Override
        public int getCount() {
            return mContent != null && !mContent.isEmpty() ? mContent.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
            case ITEM_VIEW_TYPE_HEADER:
                // Header rows are built in code: a transparent RelativeLayout wrapping a grey
                // TextView with a top margin and padding, and the holder is kept as the view tag
                // for reuse.
                if (convertView == null) {
                    convertView = new RelativeLayout(getContext());
                    convertView.setLayoutParams(
                        new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                    headerHolder = new HeaderHolder();
                    headerHolder.text = new TextView(getContext());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, BaseActivity.toPixel(5f), 0, 0);
                    headerHolder.text.setLayoutParams(params);
                    headerHolder.text.setPadding(20, 10, 20, 10);
                    headerHolder.text.setBackgroundResource(
                        R.drawable.add_catalag_article_header);
                    headerHolder.text.setTextColor(Color.GRAY);
                    ((RelativeLayout) convertView).addView(headerHolder.text);
                    convertView.setTag(headerHolder);
                }
                else {
                    headerHolder = (HeaderHolder) convertView.getTag();
                }
                // The label is picked from the marker string of the row, not from position.
                headerHolder.text.setText(
                    getActivity().getString(getItem(position).equals(HEADER_RECENT)
                        ? R.string.dialog_add_catalog_article_header_recent
                        : R.string.dialog_add_catalog_article_header_all_lists));
                // Only large screens get a fixed 20sp size; on other screens the TextView keeps
                // its default text size.
                if (UIUtils.isLargeScreen(getContext())
                    || UIUtils.isXLargeScreen(getContext())) {
                    headerHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                }
                break;

            case ITEM_VIEW_TYPE_SHOPPING_LIST:
                if (convertView == null) {
                    // List rows are inflated from the layout once, and their child views are
                    // cached in a ShoppingListHolder tag.
                    convertView = inflater.inflate(R.layout.add_catalog_article_item_row,
                        null);
                    convertView.setBackgroundResource(R.drawable.dialog_item_background);
                    shoppingListHolder = new ShoppingListHolder();
                    shoppingListHolder.amount = (TextView) convertView.findViewById(
                        R.id.my_lists_amount);
                    shoppingListHolder.date = (TypefaceTextView) convertView.findViewById(
                        R.id.my_lists_date);
                    shoppingListHolder.textContainer = convertView.findViewById(
                        R.id.my_lists_text_container);
                    convertView.setTag(shoppingListHolder);
                }
                else {
                    shoppingListHolder = (ShoppingListHolder) convertView.getTag();
                }
                ShoppingList shoppingList = ((ShoppingList) getItem(position));
                shoppingListHolder.date
                    .setText(dateNames.get(shoppingList.getId()));
                // The count is the number of article ids, zero when the list has none; only counts
                // above one use the plural string, so zero and one share the singular string.
                int amount = 0;
                if (((ShoppingList) getItem(position)).getArticleIds() != null) {
                    amount = ((ShoppingList) getItem(position)).getArticleIds().size();
                }
                if (amount > 1) {
                    shoppingListHolder.amount
                        .setText(getString(R.string.my_lists_amount_multiple, amount));
                }
                else {
                    shoppingListHolder.amount
                        .setText(getString(R.string.my_lists_amount_single, amount));
                }
                // The row position is stored on the text container tag.
                shoppingListHolder.textContainer.setTag(position);
                break;
            }
            return convertView;
        }
    }

    /**
     * Sizes the tap-to-close strip to fill the screen height above the sheet, then makes it
     * visible; the event is ignored if the activity is gone or finishing or if the reported height
     * is not positive.
     */
    @Subscribe
    public void onMeasurableListViewDrawnEvent(MeasurableListViewDrawnEvent event) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (event != null && event.getHeight() > 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenHeight = metrics.heightPixels;
                int containerHeight = root.findViewById(
                    R.id.dialog_bottom_main_container).getHeight()
                    + root.findViewById(R.id.dialog_button_main_container)
                    .getHeight();
                // Example: a 1920 px screen with containers 600 px and 200 px tall gives a strip
                // 1120 px high.
                int textHeigth = screenHeight - containerHeight;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, textHeigth);
                clickToClose.setLayoutParams(params);
                clickToClose.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * View holders for the two row types; each is created once per inflated row and kept in its
     * tag.
     */
    static class HeaderHolder {

        TextView text;
    }

    static class ShoppingListHolder {

        TypefaceTextView date;
        TextView amount;
        View textContainer;
    }
}
