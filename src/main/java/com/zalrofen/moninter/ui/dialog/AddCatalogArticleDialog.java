/*
 * Shows a bottom-anchored dialog where the user picks a shopping list to receive one catalog
 * article, or starts creating a new list instead. The constructor prepares the article and
 * registers the fragment on the event bus. onCreateDialog builds the view and fills the list from
 * ShoppingListAdapter: recent lists first, then every other list, each group under a header.
 * Tapping a list row goes through addArticle, which persists the change, shows a toast and logs
 * analytics. A drawn-list bus event sizes the tap-to-close strip, and onDismiss unregisters from
 * the bus.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.CustomToastAddArticles;
import com.zalrofen.moninter.ui.components.DrawableSpan;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.BatchHelper;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.ShoppingListComparator;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.UIUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AddCatalogArticleDialog extends DialogFragment {

    private View root;
    private TypefaceTextView clickToClose;
    private ListView list;
    /**
     * Only the argument constructor sets this, so an instance made through the no-argument
     * constructor has no article to add.
     */
    private CatalogArticle catalogArticle;

    private static final String HEADER_RECENT = "recent";
    private static final String HEADER_ALL_LISTS = "allLists";

    /**
     * Registration here pairs with the unregister in onDismiss, so bus events reach the fragment
     * only between construction and dismissal.
     */
    public AddCatalogArticleDialog() {
        BusProvider.getInstance().register(this);
    }

    @SuppressLint("ValidFragment")
    public AddCatalogArticleDialog(CatalogArticle catalogArticle) {
        this.catalogArticle = catalogArticle;
        // Before any list sees the article, it is forced to a fixed shelf id and an amount of one,
        // whatever values it arrived with.
        this.catalogArticle.setShelfId(98001L);
        this.catalogArticle.setAmount(1);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is dismissed right away rather than rebuilt, because the article it
        // needs comes only through the constructor.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);

        // The view is inflated and wired only on a fresh creation; on restore the plain dialog is
        // returned empty, since onCreate has already asked for dismissal.
        if (savedInstanceState == null) {

            root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_catalog_article_bottom, null);

            list = (ListView) root.findViewById(R.id.dialog_bottom_list);
            clickToClose = (TypefaceTextView) root.findViewById(R.id.dialog_bottom_click_to_close);
            clickToClose.setVisibility(View.GONE);

            Button createButton = (Button) root.findViewById(R.id.dialog_bottom_create_button);

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_create_list);
            BitmapDrawable bmd = new BitmapDrawable(getResources(), bmp);
            int width = bmd.getIntrinsicWidth();
            int height = bmd.getIntrinsicHeight();

            // On large and extra-large screens the icon bounds are halved, so a 96×96 intrinsic
            // size is drawn at 48×48.
            if (UIUtils.isLargeScreen(getActivity()) || UIUtils.isXLargeScreen(getActivity())) {
                width = width / 2;
                height = height / 2;
            }

            bmd.setBounds(0, 0, width, height);

            // The three leading spaces are deliberate: the DrawableSpan replaces the first
            // character with the icon, and the other two keep a gap before the label.
            Spannable buttonLabel = new SpannableString("   " + getString(R.string.my_lists_create_list));
            buttonLabel.setSpan(new DrawableSpan(bmd, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            createButton.setText(buttonLabel);

            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the create dialog hands over the same article, and this dialog
                    // closes right after so the two are not stacked.
                    BatchHelper.setCreatedShoppingList();
                    ((BaseActivity) getActivity()).showDialog(new CreateNewShoppingListDialog(catalogArticle, true, false, null));
                    dismiss();
                }
            });

            SpannableString span = new SpannableString(getString(R.string.dialog_add_catalog_article_title));
            // The typeface span covers characters 7 through 20 of the title. The localized title
            // must be at least 21 characters long, or setSpan throws an IndexOutOfBoundsException.
            span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 7, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TypefaceTextView titleView = (TypefaceTextView) root.findViewById(R.id.dialog_bottom_title);
            titleView.setText(span);

            dialog.setContentView(root);

            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Together with the bottom gravity, the match-parent width stretches the window across
            // the screen like a bottom sheet.
            dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header rows are plain String markers, so clicks on them fall through this
                    // check and do nothing.
                    if (parent.getItemAtPosition(position) instanceof ShoppingList) {
                        final ShoppingList shoppingList = (ShoppingList) parent.getItemAtPosition(position);
                        // When no default list is set (id zero or below) and the prompt has never
                        // been shown, the user is asked once whether this list should become the
                        // default. Yes and no both still add the article.
                        if (DataManager.getInstance().getDefaultShoppingListId() <= 0) {
                            if (!DataManager.getInstance().defaultListPopupDisplayed()) {
                                final AlertDialogWhite dialog = new AlertDialogWhite();
                                dialog.setMainTextGravity(2);

                                dialog.setMessage(getString(R.string.dialog_add_catalog_article_default_list_long));
                                dialog.setPositiveButtonText(getString(R.string.dialog_yes));
                                dialog.setNegativeButtonText(getString(R.string.dialog_no));
                                dialog.setContinueClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DataManager.getInstance().saveDefaultShoppingListId(shoppingList.getId());

                                        // The chosen list id is sent as the event value, so it can
                                        // be told apart from the per-article event sent by
                                        // addArticle.
                                        AnalyticsHelper.sendEvent((Activity) list.getContext(), "Prospectus", "prospectus - nouvelle liste par d\u00e9faut", null, (long) shoppingList.getId());

                                        // The context comes from the alert rather than this
                                        // fragment, because this fragment is dismissed right after
                                        // the alert is shown.
                                        addArticle(dialog.getActivity().getApplicationContext(), shoppingList.getId());
                                        dialog.dismiss();
                                    }

                                });

                                dialog.setCancelClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addArticle(dialog.getActivity().getApplicationContext(), shoppingList.getId());
                                        dialog.dismiss();
                                    }
                                });

                                ((BaseActivity) getActivity()).showDialog(dialog);
                                // The flag is saved as soon as the prompt appears, not when it is
                                // answered, so leaving the prompt without choosing still means it
                                // is never offered again.
                                DataManager.getInstance().saveDefaultListPopupDisplayed(true);
                            } else {
                                addArticle(getActivity().getApplicationContext(), shoppingList.getId());
                            }
                        } else {
                            addArticle(getActivity().getApplicationContext(), shoppingList.getId());
                        }
                        // Reached on every path for a list row, so this dialog closes even while
                        // the default-list prompt is still open.
                        dismiss();
                    }
                }
            });

            ShoppingListAdapter adapter = new ShoppingListAdapter(getActivity(), R.layout.my_lists_item_row);
            list.setAdapter(adapter);

            // A tap anywhere on the root outside the child views closes the dialog; the rows and
            // buttons handle their own clicks first.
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
     * Fetches the full list by id, not the lightweight adapter item, so the article is appended to
     * complete data before it is stored.
     */
    private void addArticle(Context context, int shoppingListId) {
        ShoppingList shoppingList = DataManager.getInstance().getShoppingList(shoppingListId);
        shoppingList.addArticle(catalogArticle);

        // The list is saved before being recorded as recent, so the recent entry refers to the
        // updated list.
        DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
        DataManager.getInstance().saveRecentShoppingList(shoppingList);

        ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
        articles.add(catalogArticle);

        CustomToastAddArticles customToast = new CustomToastAddArticles(context, articles, shoppingList.getName());
        customToast.show();

        // The cast assumes the ListView was inflated with an Activity context, which holds because
        // it comes from getActivity().
        AnalyticsHelper.sendEvent((Activity) list.getContext(), "Prospectus", "produits ajout\u00e9s - prospectus", catalogArticle.getName(), (long) catalogArticle.getId());
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregistering before the superclass call stops bus events from reaching a fragment that
        // is being dismissed.
        BusProvider.getInstance().unregister(this);
        super.onDismiss(dialog);
    }

    @Subscribe
    public void onMeasurableListViewDrawnEvent(MeasurableListViewDrawnEvent event) {
        // The guard skips events that arrive without a live activity or before the list has a real
        // height.
        if (getActivity() != null && !getActivity().isFinishing() && event != null && event.getHeight() > 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            // The strip takes whatever vertical space the two containers leave. For example, a
            // 1920 px screen with containers of 900 and 200 px gives the strip 820 px.
            int containerHeight = root.findViewById(R.id.dialog_bottom_main_container).getHeight() + root.findViewById(R.id.dialog_button_main_container).getHeight();
            int textHeigth = screenHeight - (containerHeight);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, textHeigth);
            clickToClose.setLayoutParams(params);
            clickToClose.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Backs the list with a flat sequence of Objects: String markers become header rows and
     * ShoppingList items become selectable rows.
     */
    class ShoppingListAdapter extends ArrayAdapter<Object> {

        public static final int ITEM_VIEW_TYPE_HEADER = 0;

        public static final int ITEM_VIEW_TYPE_SHOPPING_LIST = 1;
        protected static final int ITEM_VIEW_TYPE_COUNT = 2;

        /**
         * A single list holds both headers and shopping lists, so positions line up directly with
         * ListView positions.
         */
        private ArrayList<Object> mContent;
        private LayoutInflater inflater;

        /**
         * Labels are keyed by shopping list id, whether a list's own name or a generated date
         * label.
         */
        private SparseArray<String> dateNames;

        /**
         * These hold the holder from the most recent getView call; each call reassigns them before
         * use.
         */
        private ShoppingListHolder shoppingListHolder;
        private HeaderHolder headerHolder;

        public ShoppingListAdapter(Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
            updateContent();
        }

        @Override
        public void notifyDataSetChanged() {
            // The content is rebuilt from DataManager before the base notification, so any refresh
            // shows fresh data and not just redraws the old snapshot.
            updateContent();
            super.notifyDataSetChanged();
        }


        protected void updateContent() {
            if (mContent != null) {
                mContent.clear();
            }
            // Example order: recents [A] and all lists [A, B, C] become [recent, A, allLists, B,
            // C]. A header is added only when its group has at least one entry.
            mContent = new ArrayList<Object>();

            ArrayList<ShoppingList> recents = DataManager.getInstance().getRecentShoppingLists();
            if (recents != null && !recents.isEmpty()) {
                mContent.add(HEADER_RECENT);
                for (ShoppingList list : recents) {
                    mContent.add(list);
                }
            }

            ArrayList<ShoppingList> allListsBefore = DataManager.getInstance().getShoppingListsLight();

            if (allListsBefore != null && !allListsBefore.isEmpty()) {
                Collections.sort(allListsBefore, new ShoppingListComparator());
            }

            ArrayList<ShoppingList> allListsAfter = new ArrayList<ShoppingList>();


            if (allListsBefore != null && !allListsBefore.isEmpty()) {
                for (ShoppingList list : allListsBefore) {
                    // Lists already shown as recent are left out of the second group. contains
                    // relies on ShoppingList equality, so duplicates only drop out if equals
                    // matches them.
                    if (recents == null || !recents.contains(list)) {
                        allListsAfter.add(list);
                    }
                }
            }

            if (allListsAfter != null && !allListsAfter.isEmpty()) {
                mContent.add(HEADER_ALL_LISTS);
                mContent.addAll(allListsAfter);
            }

            //Set date names
            setDateNames(allListsBefore);
        }

        private void setDateNames(ArrayList<ShoppingList> shoppingLists) {

            // With no lists, dateNames keeps whatever value it had before; it is not cleared.
            if (shoppingLists == null || shoppingLists.isEmpty()) {
                return;
            }

            dateNames = new SparseArray<String>();
            HashMap<String, Integer> listNameCounter = new HashMap<String, Integer>();
            for (ShoppingList shoppingList : shoppingLists) {
                // A named list shows its name. An unnamed list shows a date label, and a later
                // unnamed list with the same toString gets a counter: three matching lists read
                // "date", "date (2)", "date (3)".
                if (!TextUtils.isEmpty(shoppingList.getName())) {
                    dateNames.put(shoppingList.getId(), shoppingList.getName());
                } else {
                    if (listNameCounter.containsKey(shoppingList.toString())) {
                        // The counter counts how many times each toString has appeared, so the
                        // first repeat is numbered 2 and the first occurrence gets no suffix.
                        listNameCounter.put(shoppingList.toString(), listNameCounter.get(shoppingList.toString()) + 1);

                        int index = listNameCounter.get(shoppingList.toString());

                        dateNames.put(shoppingList.getId(), getString(R.string.my_lists_date, DateHelper.getDefaultFormat(shoppingList.getDate())) + " (" + index + ")");
                    } else {
                        listNameCounter.put(shoppingList.toString(), 1);
                        dateNames.put(shoppingList.getId(), getString(R.string.my_lists_date, DateHelper.getDefaultFormat(shoppingList.getDate())));
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Any entry that is not a ShoppingList is treated as a header, which is why only the
            // two String markers may go into mContent.
            return mContent.get(position) instanceof ShoppingList ? ITEM_VIEW_TYPE_SHOPPING_LIST : ITEM_VIEW_TYPE_HEADER;
        }

        @Override
        public int getViewTypeCount() {
            // Declaring two view types lets ListView recycle header rows and list rows separately,
            // so the tag casts in getView get a holder of the right kind.
            return ITEM_VIEW_TYPE_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return mContent != null && !mContent.isEmpty() ? mContent.get(position) : null;
        }

        @Override
        public int getCount() {
            return mContent != null && !mContent.isEmpty() ? mContent.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            switch (getItemViewType(position)) {
                case ITEM_VIEW_TYPE_HEADER:
                    // Header rows are built in code rather than inflated, and the holder is kept
                    // in the view tag for reuse.
                    if (convertView == null) {

                        convertView = new RelativeLayout(getContext());
                        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        convertView.setBackgroundColor(0x00000000);

                        headerHolder = new HeaderHolder();
                        headerHolder.text = new TextView(getContext());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, BaseActivity.toPixel(5), 0, 0);

                        headerHolder.text.setLayoutParams(params);
                        headerHolder.text.setPadding(20, 10, 20, 10);
                        headerHolder.text.setBackgroundResource(R.drawable.add_catalag_article_header);
                        headerHolder.text.setTextColor(Color.GRAY);
                        ((RelativeLayout) convertView).addView(headerHolder.text);

                        convertView.setTag(headerHolder);
                    } else {
                        headerHolder = (HeaderHolder) convertView.getTag();
                    }

                    // The marker is compared by equals, so any marker other than HEADER_RECENT
                    // shows the all-lists title.
                    headerHolder.text.setText(getActivity().getString(getItem(position).equals(HEADER_RECENT) ? R.string.dialog_add_catalog_article_header_recent : R.string.dialog_add_catalog_article_header_all_lists));

                    // The larger text size is set only on large screens. A recycled header keeps
                    // whatever size it already had.
                    if (UIUtils.isLargeScreen(getContext()) || UIUtils.isXLargeScreen(getContext())) {
                        headerHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    }

                    break;
                case ITEM_VIEW_TYPE_SHOPPING_LIST:

                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.add_catalog_article_item_row, null);
                        convertView.setBackgroundResource(R.drawable.dialog_item_background);

                        shoppingListHolder = new ShoppingListHolder();
                        shoppingListHolder.amount = (TextView) convertView.findViewById(R.id.my_lists_amount);
                        shoppingListHolder.date = (TypefaceTextView) convertView.findViewById(R.id.my_lists_date);
                        shoppingListHolder.textContainer = convertView.findViewById(R.id.my_lists_text_container);

                        convertView.setTag(shoppingListHolder);
                    } else {
                        shoppingListHolder = (ShoppingListHolder) convertView.getTag();
                    }

                    ShoppingList shoppingList = (ShoppingList) getItem(position);

                    // The label comes from dateNames by id, so it shows the list name or the
                    // generated date text built in setDateNames.
                    shoppingListHolder.date.setText(dateNames.get(shoppingList.getId()));

                    // The count is the number of article ids. A list with null ids counts as zero.
                    int amount = 0;
                    if (((ShoppingList) getItem(position)).getArticleIds() != null) {
                        amount = ((ShoppingList) getItem(position)).getArticleIds().size();
                    }

                    // Only counts above one use the plural string, so zero and one both use the
                    // singular form.
                    if (amount > 1) {
                        shoppingListHolder.amount.setText(getString(R.string.my_lists_amount_multiple, amount));
                    } else {
                        shoppingListHolder.amount.setText(getString(R.string.my_lists_amount_single, amount));
                    }

                    // The row position is stored on the text container, so anything reading that
                    // view's tag gets back the adapter position.
                    shoppingListHolder.textContainer.setTag(position);

                    break;
                default:
                    break;
            }
            return convertView;
        }

    }

    /**
     * Caches the header TextView so recycled header rows skip rebuilding their views.
     */
    static class HeaderHolder {
        TextView text;
    }

    /**
     * Caches the views that getView updates on each shopping list row.
     */
    static class ShoppingListHolder {
        TextView amount;
        TypefaceTextView date;
        View textContainer;
    }

}
