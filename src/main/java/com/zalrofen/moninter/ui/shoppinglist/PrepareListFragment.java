/*
 * Shows the shopping list being prepared as a drag-sortable list of shelves and their articles,
 * and handles quantity changes, reordering, moving articles between shelves and marking articles
 * for removal. The list itself, the current mode and the map of shelf flags all belong to the
 * hosting PrepareListActivity, which every method reaches by casting getActivity() or
 * getContext(). Changes to the list are written back through
 * DataManager.insertOrUpdateShoppingList, and the activity is asked to refresh its other
 * fragments. switchPrepareMode decides which of the search bar, list header, delete bar and
 * dragging are active. Two timers give delayed effects: one clears the pink highlight of recently
 * added or moved articles, and one posts the removal of an article whose quantity dropped to zero
 * unless the user undoes it first.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.RemoveArticlesEvent;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.adapter.ShoppingListContentAdapter;
import com.zalrofen.moninter.ui.components.DrawableSpan;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.ChangeShelfDialog;
import com.zalrofen.moninter.ui.dialog.PrepareListAddBottomDialog;
import com.zalrofen.moninter.ui.dialog.RemoveArticleDialog;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is itself the list's item-click listener, which opens and closes shelves, and its
 * drop listener, which applies reorders and shelf changes.
 */
public class PrepareListFragment extends BaseFragment implements AdapterView.OnItemClickListener, DragSortListView.DropListener {

    /**
     * Argument key under which newInstance stores the first-list flag.
     */
    public static final  String KEY_FIRST_LIST              = "isFirstList";
    /**
     * Milliseconds an article stays in the undo state after its quantity reached zero before its
     * removal event is posted.
     */
    private static final long   DELETE_TIMER_DURATION       = 3000;
    /**
     * Milliseconds after which the list of highlighted articles is cleared.
     */
    private static final long   ARTICLE_EFFECT_DURATION = 1500;

    /**
     * Header row added to the list whose child is as tall as the search bar; hiding the child
     * collapses the header without removing it from the list.
     */
    private RelativeLayout header;
    private View headerContent;

    /**
     * Copy of the mode set at the end of switchPrepareMode; setSearchBarVisibility only animates
     * while this is NORMAL, whereas getView reads the activity's mode instead.
     */
    private PrepareListActivity.ShoppingListMode mode;

    private View emptyView;
    private View emptyViewLight;
    private DragSortController controller;
    private DragSortListView dragListView;
    private DragNDropAdapter adapter;
    private ImageView searchButton;
    private View searchBar;
    private ImageView addButton;
    private BitmapDrawable addButtonWhiteIcon;
    private BitmapDrawable addButtonGreyIcon;
    /**
     * Direction decided by the last scroll event (true means the bar should show);
     * setSearchBarVisibility also compares against it to skip repeated requests.
     */
    private boolean showSearchField;

    private TypefaceTextView removeArticleButton;
    private TypefaceTextView removeArticleCount;
    private TypefaceTextView removeArticleMessage;
    /**
     * At most one Timer of each kind exists at a time; the cancel helpers drop the reference so
     * the next launch creates a fresh Timer.
     */
    private Timer            deleteTimer;
    private Timer            articleTimer;
    private View             bottomDeleteBar;
    /**
     * Article waiting for delayed removal, drawn by getView with its undo row; null when nothing
     * is pending.
     */
    private GenericArticle   deleteArticle;
    private Animation        topIn;
    private Animation        topOut;
    /**
     * Snapshot of the activity's shelf flag map, taken before a shelf drag or on entering DELETE
     * mode; retrieveShelfState writes it back and sets this to null.
     */
    private HashMap<Long, Boolean> shelfPreviousStateMap;
    /**
     * Articles painted pink in NORMAL mode; this holds the very list passed to launchArticleTimer,
     * not a copy.
     */
    private ArrayList<GenericArticle> pinkArticles;

    /**
     * Packs the index, the shopping list as a Parcelable keyed by its class name, and the
     * first-list flag into the fragment's arguments.
     */
    public static PrepareListFragment newInstance(int num, ShoppingList shoppingList, boolean isFirstList) {
        PrepareListFragment f = new PrepareListFragment();
        Bundle args = new Bundle();
        args.putInt("index", num);
        args.putParcelable(ShoppingList.class.getName(), shoppingList);
        args.putBoolean(KEY_FIRST_LIST, isFirstList);

        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_prepare_list, container, false);

        // init builds and wires every view before the root is returned.
        init(root);

        return root;
    }

    /**
     * Releases the drag list and controller and cancels both timers, so no pending task later
     * posts work for a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(dragListView != null) {
            dragListView.onDestroy();
        }
        if(controller != null) {
            controller.onDestroy();
        }
        if(pinkArticles != null) {
            pinkArticles.clear();
            pinkArticles = null;
        }

        // cancelDeleteTimer also clears deleteArticle and refreshes the adapter if it exists.
        cancelArticleTimer();
        cancelDeleteTimer();
    }

    /**
     * Only delegates; none of this fragment's fields are saved here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Order matters here: the header is added before setAdapter is called, and the empty views are
     * prepared before the first refresh, which toggles them.
     */
    private void init(View root) {
        mode = PrepareListActivity.ShoppingListMode.NORMAL;

        emptyView = root.findViewById(R.id.prepare_list_empty_view);
        emptyViewLight = root.findViewById(R.id.prepare_list_empty_view_light);

        // Bounds are set to the intrinsic size because a Drawable draws nothing until it has
        // bounds when it is not hosted by an ImageView.
        addButtonWhiteIcon = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.check_box_on_green));
        int width = addButtonWhiteIcon.getIntrinsicWidth();
        int height = addButtonWhiteIcon.getIntrinsicHeight();
        addButtonWhiteIcon.setBounds(0, 0, width, height);

        addButtonGreyIcon = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.check_box_on_green));
        width = addButtonGreyIcon.getIntrinsicWidth();
        height = addButtonGreyIcon.getIntrinsicHeight();
        addButtonGreyIcon.setBounds(0, 0, width, height);

        // Shared by the add button and its message label; the two string arrays and the icon array
        // are passed side by side, one entry per option of the bottom dialog.
        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrepareListAddBottomDialog dialog = new PrepareListAddBottomDialog(getActivity(),
                        getResources().getStringArray(R.array.add_article),
                        getResources().getStringArray(R.array.add_article_subtitles),
                        new int[]{R.drawable.ic_menu_old_lists, R.drawable.ic_menu_catalog, R.drawable.ic_menu_checklist},
                        ((PrepareListActivity) getActivity()).getShoppingList());

                dialog.setTitle(getString(R.string.prepare_list_add_dialog_title));

                ((BaseActivity) getActivity()).showDialog(dialog);
            }
        };

        addButton = (ImageView) root.findViewById(R.id.add_button);

        addButton.setOnClickListener(addListener);
        root.findViewById(R.id.add_button_message).setOnClickListener(addListener);

        bottomDeleteBar = root.findViewById(R.id.prepare_list_delete_container);
        removeArticleMessage = (TypefaceTextView)bottomDeleteBar.findViewById(R.id.prepare_list_delete_message);
        removeArticleCount = (TypefaceTextView)bottomDeleteBar.findViewById(R.id.prepare_list_delete_count);
        removeArticleButton = (TypefaceTextView)bottomDeleteBar.findViewById(R.id.prepare_list_delete_button);
        // Posts a RemoveArticlesEvent carrying the checked articles, and does nothing when none
        // are checked.
        removeArticleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<GenericArticle> checkedArticlesForDelete = adapter.getCheckedArticlesForDelete();
                if(checkedArticlesForDelete != null && !checkedArticlesForDelete.isEmpty()) {
                    BusProvider.getInstance().post(new RemoveArticlesEvent(checkedArticlesForDelete, 1));
                }
            }
        });

        searchBar = root.findViewById(R.id.prepare_list_search_bar);
        searchButton = (ImageView) root.findViewById(R.id.search_button);
        // Opens the search dialog only when the activity reports that it is not already shown.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((PrepareListActivity) getActivity()).isSearchViewShown()) {
                    ((PrepareListActivity) getActivity()).showSearchDialog(v);
                }
            }
        });

        dragListView = (DragSortListView) root.findViewById(R.id.dragndrop_list);

        // The adapter also serves as the list's start-drag listener, so onStartDrag below runs
        // when a drag begins.
        adapter = new DragNDropAdapter(getActivity(), R.layout.prepare_list_article_row);

        // buildController stores the controller in the field that the next lines use as float view
        // manager and touch listener.
        buildController(dragListView);

        dragListView.setDropListener(PrepareListFragment.this);
        dragListView.setFloatViewManager(controller);
        dragListView.setOnTouchListener(controller);
        // Dragging starts disabled; only MOVE mode in switchPrepareMode turns it on.
        dragListView.setDragEnabled(false);
        dragListView.setStartDragListener(adapter);
        dragListView.setOnItemClickListener(this);

        setHeaderViewVisiblity(true);

        // Shows or hides the search bar according to the scroll direction.
        dragListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Values remembered from the previous onScroll call: the last top offset change, the
            // first row's top offset, and the first visible position.
            private int oldDiff;
            private int oldTop;
            private int oldFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Runs when there is no list, or when the list has content and at least one row is
                // laid out; && binds tighter than ||, so the child check applies only to the
                // second case.
                if(((PrepareListActivity)getActivity()).getShoppingList() == null || !((PrepareListActivity)getActivity()).getShoppingList().isEmpty() && view.getChildAt(0) != null) {
                    // At the very top of the list the bar is always requested.
                    if (dragListView != null && dragListView.getFirstVisiblePosition() == 0) {
                        showSearchField = true;
                        if (searchBar.getVisibility() != View.VISIBLE)
                            setSearchBarVisibility(showSearchField);
                    } else {
                        // When the same row stays first, its top offset gives the direction; a
                        // change of one pixel or less keeps the previous decision, and a larger
                        // move only flips it if the previous change had the same sign, so a single
                        // jittery frame is ignored. Example: oldTop -20, top -14 gives diff 6;
                        // with oldDiff 3 the result is scrolling up, with oldDiff -2 the previous
                        // decision is kept.
                        boolean isScrollingUp;
                        int threshold = 1;
                        int top = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
                        int diff = top - oldTop;

                        if (firstVisibleItem == oldFirstVisibleItem) {
                            if (diff <= threshold && diff >= -threshold) {
                                isScrollingUp = showSearchField;
                            } else if (diff > threshold && oldDiff > 0) {
                                isScrollingUp = true;
                            } else if (diff < -threshold && oldDiff < 0) {
                                isScrollingUp = false;
                            } else {
                                isScrollingUp = showSearchField;
                            }
                            oldDiff = diff;
                        } else {
                            // When a different row becomes first, the direction is whether its
                            // index went down, and the remembered offset change is reset.
                            isScrollingUp = firstVisibleItem < oldFirstVisibleItem;
                            oldDiff = 0;
                        }

                        // setSearchBarVisibility is called before showSearchField is updated, so
                        // its own guard still compares against the previous decision.
                        if (showSearchField != isScrollingUp) {
                            setSearchBarVisibility(isScrollingUp);
                        }
                        oldTop = top;
                        oldFirstVisibleItem = firstVisibleItem;

                        showSearchField = isScrollingUp;
                    }
                }
            }
        });

        initEmptyView(root);

        dragListView.setAdapter(adapter);
        // The overridden notifyDataSetChanged also updates the empty views.
        adapter.notifyDataSetChanged();
        // Nothing is checked yet, so the delete bar starts hidden.
        updateDeleteBar();

        searchBar.setVisibility(View.VISIBLE);
    }

    /**
     * The header is created and added to the list only on the first call; later calls only show or
     * hide its child, so the list's header count stays the same, which onStartDrag relies on.
     */
    private void setHeaderViewVisiblity(boolean showHeaderView) {
        if(header==null) {
            header = new RelativeLayout(getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            headerContent = new View(getActivity());
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.prepare_list_search_bar_height));
            headerContent.setLayoutParams(contentParams);
            header.addView(headerContent);
            header.setLayoutParams(params);
            header.setBackgroundColor(getResources().getColor(R.color.default_grey));
            dragListView.addHeaderView(header);
        }

        if(showHeaderView)
            headerContent.setVisibility(View.VISIBLE);
        else
            headerContent.setVisibility(View.GONE);
    }

    /**
     * Adds to the shared list adapter the mode-dependent styling, the row button handlers, and
     * reactions to the start and cancel of a drag.
     */
    class DragNDropAdapter extends ShoppingListContentAdapter implements DragSortListView.DragStateChangedListener {

        public DragNDropAdapter(Context context, int resource) {
            super(context, resource, PrepareListFragment.this);
        }

        /**
         * Every refresh from any caller first brings the empty views in line with the current
         * list.
         */
        @Override
        public void notifyDataSetChanged() {
            setEmptyViewVisibility();
            super.notifyDataSetChanged();
        }

        /**
         * super.getView sets currentType, the current article fields and the holders for this
         * position, and this override then restyles that row; it has to run after the super call.
         * Types 1 and 2 use articleHolder and catalogArticleHolder, type 3 uses
         * benefitArticleHolder, and types 2 and 3 both take their article from
         * currentCatalogArticle; rows of other types are left as built.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            //Setting the remove article :
            if(currentType == 1 || currentType == 3 || currentType == 2) {
                ArticleHolder holder = articleHolder;
                
                if(currentType == 2) {
                    holder = catalogArticleHolder;
                }
                else if(currentType == 3) {
                    holder = benefitArticleHolder;
                }

                GenericArticle article;
                
                if(currentType == 1) {
                    article = currentArticle;
                } else {
                    article = currentCatalogArticle;
                }

                // Only NORMAL mode restyles; MOVE and DELETE keep the base adapter's look.
                switch (((PrepareListActivity)getActivity()).getShoppingListMode()){
                    case NORMAL :
                        try {
                            //PinkMode :
                            if (pinkArticles != null && pinkArticles.contains(article)) {
                                holder.mainContainer.setBackgroundColor(getResources().getColor(R.color.pink));
                            } else {
                                holder.mainContainer.setBackgroundColor(Color.TRANSPARENT);
                            }

                            // The row pending removal shows the undo container, handled by this
                            // adapter's onClick, red text built from the delete string, and a
                            // hidden minus with no listener, so the amount can't be lowered again
                            // during the countdown.
                            if(deleteArticle != null && deleteArticle.equals(article)) {
                                holder.mainContainer.setBackgroundColor(getResources().getColor(R.color.pink));
                                holder.deleteContainer.setVisibility(View.VISIBLE);
                                holder.deleteContainer.setOnClickListener(this);
                                holder.text.setText(getString(R.string.prepare_list_delete_article_name, article.getName()));
                                holder.text.setTextColor(getResources().getColor(R.color.red_mfsc));
                                holder.minusTrashContainer.setVisibility(View.INVISIBLE);
                                holder.minus.setOnClickListener(null);
                            } else {
                                holder.deleteContainer.setVisibility(View.GONE);
                                holder.deleteContainer.setOnClickListener(null);
                                holder.text.setText(article.getName());
                                holder.text.setTextColor(getResources().getColor(R.color.black));
                                holder.minusTrashContainer.setVisibility(View.VISIBLE);
                                holder.minus.setOnClickListener(this);
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case MOVE :
                        break;
                    case DELETE :
                        break;
                }
            }
            return view;
        }

        /**
         * Only shelf drags are handled. The activity's flag map is copied under its monitor, every
         * shelf's entry is then set to false and the rows are refreshed. Because the rows can now
         * sit at other positions, the drag source is set again from the shelf's index in mContent
         * plus the header count. Example: if the shelf is now third in mContent (index 2) with one
         * header, the source position becomes 3.
         */
        @Override
        public void onStartDrag(int position) {
           if(getItem(position) instanceof Shelf){

               //Store the current state :
               shelfPreviousStateMap = new HashMap<Long, Boolean>();

               HashMap<Long, Boolean> shelfStateMap = ((PrepareListActivity)getActivity()).getShelfStateMap();

               synchronized (shelfStateMap){
                   Iterator<Long> it = shelfStateMap.keySet().iterator();
                   while(it.hasNext()) {
                       long key = it.next();
                       boolean value = shelfStateMap.get(key);
                       shelfPreviousStateMap.put(key, value);
                   }
               }

               for(Shelf shelf : ((PrepareListActivity)getActivity()).getShoppingList().getShelves()){
                   shelfStateMap.put(shelf.getId(), false);
               }

               Shelf item = (Shelf) getItem(position);

               notifyDataSetChanged();

               dragListView.setSrcPos(mContent.indexOf(item) + dragListView.getHeaderViewsCount());

           }
        }

        /**
         * A cancelled drag puts back the shelf flags saved at drag start, if any were saved.
         */
        @Override
        public void onDragCanceled() {
           if(shelfPreviousStateMap != null){
               retrieveShelfState();
               adapter.notifyDataSetChanged();
           }
        }

        /**
         * Row buttons carry their article in the view tag; the view id decides the action, and
         * several ids only act in a particular mode.
         */
        @Override
        public void onClick(View v) {
            // Fetched once so the plus and minus branches can persist the whole list.
            ShoppingList shoppingList = ((PrepareListActivity) getContext()).getShoppingList();
            PrepareListActivity.ShoppingListMode shoppingListMode;
            switch (v.getId()) {
                // The trash button asks for confirmation through a dialog about this one article,
                // showing its name.
                case R.id.prepare_list_trash:
                    ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
                    articles.add((GenericArticle)v.getTag());

                    RemoveArticleDialog dialog = new RemoveArticleDialog(articles, 1);

                    String name = articles.get(0).getName();
                    dialog.setMessage(getString(R.string.dialog_remove_single_article_message, name));

                    ((BaseActivity) getContext()).showDialog(dialog);

                    break;
                // In DELETE mode the image toggles the article's checked state; in NORMAL mode a
                // catalog article opens its detail screen with its id cast to int.
                case R.id.prepare_list_catalog_article_img :
                    shoppingListMode = ((PrepareListActivity) getActivity()).getShoppingListMode();
                    if(shoppingListMode == PrepareListActivity.ShoppingListMode.DELETE) {
                        updateCheckedItemsForDelete((GenericArticle)v.getTag());
                        this.notifyDataSetChanged();
                    } else if(shoppingListMode == PrepareListActivity.ShoppingListMode.NORMAL) {
                        if (v.getTag() instanceof CatalogArticle) {
                            ((PrepareListActivity) getActivity()).launchCatalogActicleActivity((int) ((CatalogArticle) v.getTag()).getId(), false);
                        }
                    }
                    break;
                case R.id.prepare_list_see_details :
                    if (v.getTag() instanceof CatalogArticle) {
                        ((PrepareListActivity) getActivity()).launchCatalogActicleActivity((int) ((CatalogArticle) v.getTag()).getId(), false);
                    }
                    if (v.getTag() instanceof Article) {

                    }
                    break;
                case R.id.prepare_list_text_container :
                    shoppingListMode = ((PrepareListActivity) getActivity()).getShoppingListMode();
                    if(shoppingListMode == PrepareListActivity.ShoppingListMode.DELETE) {
                        updateCheckedItemsForDelete((GenericArticle)v.getTag());
                        this.notifyDataSetChanged();
                    }
                    break;
                // The undo container stops the pending removal, so the article keeps its amount of
                // 1.
                case R.id.prepare_list_delete_container:
                    deleteArticle = null;
                    cancelDeleteTimer();
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.prepare_list_delete_check:
                    if(((PrepareListActivity) getActivity()).getShoppingListMode() == PrepareListActivity.ShoppingListMode.DELETE) {
                        updateCheckedItemsForDelete((GenericArticle)v.getTag());
                        this.notifyDataSetChanged();
                    }
                    break;
                case R.id.prepare_list_text:
                    shoppingListMode = ((PrepareListActivity) getActivity()).getShoppingListMode();
                    if(shoppingListMode == PrepareListActivity.ShoppingListMode.DELETE) {
                        updateCheckedItemsForDelete((GenericArticle)v.getTag());
                        this.notifyDataSetChanged();
                    } else if(shoppingListMode == PrepareListActivity.ShoppingListMode.NORMAL) {
                        if (v.getTag() instanceof CatalogArticle) {
                            ((PrepareListActivity) getActivity()).launchCatalogActicleActivity((int) ((CatalogArticle) v.getTag()).getId(), false);
                        }
                    }
                    break;
                // Increments the amount, refreshes this list and the activity's other fragments,
                // then saves the list.
                case R.id.prepare_list_plus:
                    GenericArticle article = (GenericArticle)v.getTag();

                    article.setAmount(article.getAmount()+1);

                    notifyDataSetChanged();
                    ((PrepareListActivity) getContext()).updateFragmentsContent();

                    DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);

                    break;
                // Example: amount 1 becomes 0, is put back to 1, and launchDeleteTimer marks the
                // article for removal in three seconds unless undone.
                case R.id.prepare_list_minus:
                    article = (GenericArticle)v.getTag();

                    Logger.d(" On retire une quantité de l'article :  " + article.getName());

                    article.setAmount(article.getAmount()-1);

                    // Reaching zero keeps the amount at 1 and starts the delayed removal instead
                    if(article.getAmount() == 0) {
                        article.setAmount(1);
                        launchDeleteTimer(article);
                    }

                    notifyDataSetChanged();
                    ((PrepareListActivity) getContext()).updateFragmentsContent();

                    DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
                    break;
            }
        }

        /**
         * Shows the same single-article removal dialog as the trash button; returning false tells
         * the framework the long press was not consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
            articles.add((GenericArticle)v.getTag());

            RemoveArticleDialog dialog = new RemoveArticleDialog(articles, 1);

            String name = articles.get(0).getName();
            dialog.setMessage(getString(R.string.dialog_remove_single_article_message, name));

            ((BaseActivity) getActivity()).showDialog(dialog);
            return false;
        }
    }

    /**
     * Drags start only from the grip view inside a row; sorting is on and removal is off, and the
     * floating row is drawn with a transparent pink background. The controller is stored in the
     * field and also returned.
     */
    public DragSortController buildController(DragSortListView dslv) {
        controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.prepare_list_grip);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);
        controller.setBackgroundColor(getResources().getColor(R.color.pink_transparent));
        return controller;
    }

    /**
     * Builds both empty-state labels with an inline icon that a DrawableSpan draws in place of one
     * character, plus a typeface span over a fixed range. The offsets are fixed character indices
     * into the string resources, so a translation that is too short makes setSpan throw
     * IndexOutOfBoundsException.
     */
    private void initEmptyView(View root) {
        TypefaceTextView usingSearchField = (TypefaceTextView) root.findViewById(R.id.prepare_list_empty_search_field);
        TypefaceTextView usingAddButton = (TypefaceTextView) root.findViewById(R.id.prepare_list_empty_add_button);

        Spannable usingSearchFieldLabel = new SpannableString(getString(R.string.prepare_list_empty_search_field));
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_prepare_add_search);
        BitmapDrawable bmd = new BitmapDrawable(getResources(), bmp);
        int width = bmd.getIntrinsicWidth();
        int height = bmd.getIntrinsicHeight();
        // On large and extra-large screens the icon is drawn at a quarter of its intrinsic size;
        // for example, 200x200 becomes 50x50.
        if(UIUtils.isLargeScreen(getActivity()) || UIUtils.isXLargeScreen(getActivity())) {
            width = bmd.getIntrinsicWidth() / 4;
            height = bmd.getIntrinsicHeight() / 4;
        }
        bmd.setBounds(0, 0, width, height);
        usingSearchFieldLabel.setSpan(new DrawableSpan(bmd, 0), 9, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        usingSearchFieldLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 14, 34, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        usingSearchField.setText(usingSearchFieldLabel);

        Spannable usingAddButtonLabel = new SpannableString(getString(R.string.prepare_list_empty_add_button));
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_prepare_add_plus);
        BitmapDrawable bmd1 = new BitmapDrawable(getResources(), bmp);
        width = bmd1.getIntrinsicWidth();
        height = bmd1.getIntrinsicHeight();
        if(UIUtils.isLargeScreen(getActivity()) || UIUtils.isXLargeScreen(getActivity())) {
            width = bmd1.getIntrinsicWidth() / 4;
            height = bmd1.getIntrinsicHeight() / 4;
        }
        bmd1.setBounds(0, 0, width, height);
        usingAddButtonLabel.setSpan(new DrawableSpan(bmd1, 0), 10, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // This typeface span runs to the end of the label, so only its start offset depends on the
        // text length.
        usingAddButtonLabel.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 12, usingAddButtonLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        usingAddButton.setText(usingAddButtonLabel);

        TypefaceTextView endText = (TypefaceTextView) root.findViewById(R.id.prepare_list_empty_add_articles);
        // The closing text gets the height of the second icon after any scaling, and sits centred
        // under the add-button label.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, R.id.prepare_list_empty_add_button);
        endText.setLayoutParams(params);

        root.findViewById(R.id.prepare_list_empty_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a new activity is skipped while the host is finishing.
                if (!getActivity().isFinishing()) {
                    ((PrepareListActivity) getActivity()).launchVideoActivity();
                }
            }
        });
    }

    /**
     * The destination's index is read before the dropped shelf is removed, then the dropped shelf
     * is inserted there and every shelf is renumbered. Example: [A,B,C,D], drop A on C: index 2,
     * remove gives [B,C,D], insert gives [B,C,A,D]; drop D on B: index 1, giving [A,D,B,C]. A
     * shelf moved down lands after its target, and one moved up lands before it.
     */
    private void updateShelfOrder(Shelf dropped, Shelf destination) {
        ShoppingList shoppingList = ((PrepareListActivity) getActivity()).getShoppingList();

        int futurePosition = shoppingList.getShelves().indexOf(destination);

        shoppingList.getShelves().remove(dropped);
        shoppingList.getShelves().add(futurePosition, dropped);

        // Every shelf gets its current index written as its order value.
        for (int i = 0; i < shoppingList.getShelves().size(); i++) {
            shoppingList.getShelves().get(i).setOrderInShoppingList(i);
        }

        // Saves the renumbered order.
        DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
    }

    /**
     * Writes back only the keys that were saved, leaving any keys added since untouched, then
     * drops the snapshot so a second call does nothing.
     */
    private void retrieveShelfState() {
        if(shelfPreviousStateMap != null){
            Iterator<Long> it = shelfPreviousStateMap.keySet().iterator();
            while(it.hasNext()){
                long key = it.next();
                boolean value = shelfPreviousStateMap.get(key);
                ((PrepareListActivity)getActivity()).getShelfStateMap().put(key, value);
            }
            shelfPreviousStateMap = null;
        }
    }


    /**
     * Forwards to the adapter, then redraws the visible rows without setting the adapter again.
     */
    public void onRemove(int which) {
        if(adapter instanceof DragNDropAdapter) {
            ((DragNDropAdapter)adapter).onRemove(which);
            dragListView.invalidateViews();
        }
    }

    /**
     * from and to are list positions passed straight to adapter.getItem. Shelves reorder among
     * shelves, articles reorder within their shelf, and a move to another shelf only opens a
     * confirmation dialog.
     */
    @Override
    public void onDrop(int from, int to) {
        ShoppingList shoppingList = ((PrepareListActivity)getActivity()).getShoppingList();

        Object dropped = adapter.getItem(from);
        Object destination = adapter.getItem(to);

        // A shelf dropped on an article is refused with a toast and nothing changes.
        if(dropped instanceof Shelf && destination instanceof GenericArticle) {
            Toast.makeText(getActivity(), "Un rayon ne peut être déplacé vers un article", Toast.LENGTH_SHORT).show();
        }
        else if(dropped instanceof Shelf && destination instanceof Shelf) {

            //Shelf to shelf :
            if(dropped.equals(destination)) {
                //Disabling the fake shelf :
                retrieveShelfState();
                adapter.notifyDataSetChanged();
            } else {
                updateShelfOrder((Shelf)dropped, (Shelf)destination);
                retrieveShelfState();
                ((PrepareListActivity) getActivity()).updateFragmentsContent();
                adapter.notifyDataSetChanged();
            }
        } else if(dropped instanceof GenericArticle && destination instanceof GenericArticle) {
            long droppedShelfId = ((GenericArticle)dropped).getShelfId();
            long destinationShelfId = ((GenericArticle)destination).getShelfId();

            // Within the same shelf, the index of the destination article is taken before the
            // dropped one is removed, with the same before-or-after result as updateShelfOrder.
            if(droppedShelfId == destinationShelfId) {

                if(!dropped.equals(destination)) {
                    Shelf shelf = shoppingList.getShelves().get(shoppingList.getShelves().indexOf(shoppingList.getShelfFromId(droppedShelfId)));
                    int futurePosition = shelf.indexOfArticle((GenericArticle) destination);

                    shelf.removeArticle((GenericArticle) dropped);
                    shelf.addArticle(futurePosition, (GenericArticle) dropped);

                    adapter.notifyDataSetChanged();
                    ((PrepareListActivity) getActivity()).updateFragmentsContent();

                    DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
                }

            } else {
                Shelf destinationShelf = shoppingList.getShelfFromId(destinationShelfId);
                int futurePosition = getFuturePositionInshelf((GenericArticle)dropped, (GenericArticle)destination, destinationShelf);

                showChangeShelfDialog(destinationShelf, (GenericArticle)dropped, futurePosition);
            }

        }
        else if(dropped instanceof GenericArticle && destination instanceof Shelf) {
            long droppedShelfId = ((GenericArticle)dropped).getShelfId();

            int droppedPosition = adapter.getContent().indexOf(dropped);
            int destinationPosition = adapter.getContent().indexOf(destination);

            // Dragged upward onto a shelf that is not first: the row just above belongs to the
            // previous shelf, so the article goes at the end of that shelf. Example: [S1, a, b,
            // S2, c], c dropped on S2: the row above is b, so the position is 2-0=2, after a and b
            // in S1. If the row above is a shelf header, the position is 0.
            if(droppedPosition > destinationPosition && destinationPosition > 0) {


                if(adapter.getItem(to - 1) instanceof GenericArticle) {

                    GenericArticle destinationArticle = (GenericArticle)adapter.getItem(to - 1);

                    Shelf destinationShelf = shoppingList.getShelfFromId(destinationArticle.getShelfId());

                    int futurePosition = adapter.getContent().indexOf(destinationArticle) - adapter.getContent().indexOf(destinationShelf);
                    showChangeShelfDialog(destinationShelf, (GenericArticle)dropped, futurePosition);

                }
                else if(adapter.getItem(to - 1) instanceof Shelf) {
                    showChangeShelfDialog((Shelf)adapter.getItem(to - 1), (GenericArticle)dropped, 0);
                }


            } else if (droppedShelfId != ((Shelf)destination).getId()) {
                showChangeShelfDialog((Shelf)destination, (GenericArticle)dropped, 0);
            }
        }
    }

    /**
     * Does not move anything itself; it hands the shelf, the article and the target index to
     * ChangeShelfDialog.
     */
    private void showChangeShelfDialog(Shelf shelf, GenericArticle article, int futurePosition) {

        ChangeShelfDialog dialog = new ChangeShelfDialog(shelf, article, futurePosition);

        dialog.setTitle(getString(R.string.change_shelf_warning));
        dialog.setMessage(getString(R.string.change_shelf_message));

        ((BaseActivity) getActivity()).showDialog(dialog);

    }

    /**
     * The result is the destination article's offset below its shelf row in the adapter content,
     * minus one when the dragged article came from below that shelf row, because removing it
     * shifts the later rows up. Example: [S1, a, b, S2, c]: a dropped on c gives 4-3=1, after c; c
     * dropped on b gives 2-0-1=1, before b.
     */
    private int getFuturePositionInshelf(GenericArticle droppedArticle, GenericArticle destinationArticle, Shelf destinationShelf) {
        int futurePosition;
        int originPosition = adapter.getContent().indexOf(droppedArticle);
        int articlePosition = adapter.getContent().indexOf(destinationArticle);
        int shelfPosition = adapter.getContent().indexOf(destinationShelf);

        if(originPosition > shelfPosition)
            futurePosition = (articlePosition - shelfPosition) - 1;
        else
            futurePosition = (articlePosition - shelfPosition);

        return futurePosition;
    }

    /**
     * Shelf rows toggle through the activity, then the list scrolls so a newly opened shelf's
     * articles come into view; article rows are ignored here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Open Close shelves when the user clicks on it :
        if(parent.getItemAtPosition(position)!=null && parent.getItemAtPosition(position) instanceof Shelf) {
            Shelf shelf = (Shelf)parent.getItemAtPosition(position);

            ((PrepareListActivity)getActivity()).openCloseShelf(shelf, position);
            goToItem(shelf, position);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For an open shelf, its last article sits at the shelf's position plus its article count; if
     * that row is at or below the last visible row, the list scrolls smoothly toward it. Example:
     * shelf at 5 with 4 articles and last visible row 7 scrolls toward 9.
     */
    public void goToItem(Shelf shelf, int position) {

        if(shelf.isOpen()) {
            int shelfLastItemPosition = position + shelf.getArticles().size();

            if(dragListView.getLastVisiblePosition() <= shelfLastItemPosition) {
                dragListView.smoothScrollToPosition(shelfLastItemPosition, (int) getResources().getDimension(R.dimen.prepare_list_row_height));
            }
        }
    }

    /**
     * Highlights the article after a confirmed shelf change and redraws the rows.
     */
    public void onChangeShelfEvent(GenericArticle droppedArticle) {
        launchArticleTimer(droppedArticle);
        adapter.notifyDataSetChanged();
    }

    public GenericArticle getDeleteArticle() {
        return deleteArticle;
    }

    /**
     * Returns 0 when detached or when there is no list; otherwise highlights the added articles
     * and returns the list's getArticleAmount(). The passed list is kept and later emptied by the
     * timer, so callers must not reuse it.
     */
    public int addArticles(ArrayList<GenericArticle> articles) {
        if(getActivity()==null) {
            return 0;
        }

        ShoppingList shoppingList = ((PrepareListActivity)getActivity()).getShoppingList();
        if(shoppingList==null) {
            return 0;
        }

        launchArticleTimer(articles);
        adapter.notifyDataSetChanged();

        return shoppingList.getArticleAmount();
    }

    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps one article in a new list so the caller's objects are never emptied.
     */
    private void launchArticleTimer(GenericArticle article) {
        ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
        articles.add(article);
        launchArticleTimer(articles);
    }

    /**
     * Sets the highlight, refreshes, and replaces any running highlight timer, so only the latest
     * batch keeps the effect.
     */
    private void launchArticleTimer(ArrayList<GenericArticle> articles) {

        pinkArticles = articles;
        adapter.notifyDataSetChanged();

        cancelArticleTimer();
        articleTimer = new Timer();
        articleTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The Timer thread gets a Looper, posts the clearing through handler, then quits
                // that Looper.
                Looper.prepare();
                handler.post(new Runnable() {
                    public void run() {
                        // Skips the clearing when the fragment is detached or its activity is
                        // finishing.
                        if(getActivity() == null || getActivity().isFinishing())
                            return;

                        pinkArticles.clear();
                        pinkArticles = null;
                    }
                });
                Looper.myLooper().quit();
            }
        }, ARTICLE_EFFECT_DURATION);
    }

    /**
     * cancel stops future runs and purge drops cancelled tasks; a cancelled Timer can't schedule
     * again, hence the reset to null.
     */
    private void cancelArticleTimer() {
        if(articleTimer!=null) {
            articleTimer.cancel();
            articleTimer.purge();
            articleTimer = null;
        }
    }

    /**
     * A previous article still pending is removed from the list and saved at once, so at most one
     * article is ever waiting. cancelDeleteTimer sets deleteArticle to null, so the new article
     * must be assigned after it.
     */
    private void launchDeleteTimer(GenericArticle article) {
        if(deleteArticle != null) {
            ShoppingList shoppingList = ((PrepareListActivity)getActivity()).getShoppingList();
            shoppingList.removeArticle(deleteArticle);

            DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
        }

        cancelDeleteTimer();
        deleteArticle = article;
        deleteTimer = new Timer();
        deleteTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Looper.prepare gives this Timer thread a Looper, which is quit after posting so
                // the thread can end.
                Looper.prepare();
                handler.post(new Runnable() {
                    public void run() {
                        // The removal is dropped if the fragment was detached or its activity is
                        // finishing when the delay ends.
                        if(getActivity() == null || getActivity().isFinishing())
                            return;

                            // The user didn't canceled this article, let's delete it :
                            ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
                            // Unlike the immediate removal above, the timed removal goes through a
                            // RemoveArticlesEvent on the bus.
                            articles.add(deleteArticle);
                            BusProvider.getInstance().post(new RemoveArticlesEvent(articles, 1));

                            deleteArticle = null;
                            adapter.notifyDataSetChanged();
                    }
                });
                Looper.myLooper().quit();
            }
        }, DELETE_TIMER_DURATION);
        // Refreshes at once so the row shows its undo state without waiting for the timer.
        adapter.notifyDataSetChanged();
    }

    /**
     * Always clears deleteArticle, even when no timer is running; the adapter check covers calls
     * made before init has created it.
     */
    private void cancelDeleteTimer() {
        if(deleteTimer!=null) {
            deleteTimer.cancel();
            deleteTimer.purge();
            deleteTimer = null;
        }
        deleteArticle = null;

        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Every mode starts with no checked articles. DELETE and MOVE hide the search bar and header,
     * and NORMAL shows them. Only DELETE saves the shelf flags, only NORMAL restores them, and
     * only MOVE enables dragging.
     */
    public void switchPrepareMode(PrepareListActivity.ShoppingListMode mode) {
        if(adapter.getCheckedArticlesForDelete() != null) {
            adapter.getCheckedArticlesForDelete().clear();
        }

        switch(mode){
            case DELETE :
                searchBar.setVisibility(View.GONE);
                setHeaderViewVisiblity(false);
                bottomDeleteBar.setVisibility(View.VISIBLE);
                shelfPreviousStateMap = new HashMap<Long, Boolean>();

                HashMap<Long, Boolean> shelfStateMap = ((PrepareListActivity)getActivity()).getShelfStateMap();

                synchronized (shelfStateMap){
                    Iterator<Long> it = shelfStateMap.keySet().iterator();
                    while(it.hasNext()) {
                        long key = it.next();
                        boolean value = shelfStateMap.get(key);
                        shelfPreviousStateMap.put(key, value);
                    }
                }
                dragListView.setDragEnabled(false);

                break;
            case MOVE :
                searchBar.setVisibility(View.GONE);
                setHeaderViewVisiblity(false);
                bottomDeleteBar.setVisibility(View.GONE);
                dragListView.setDragEnabled(true);
                break;
            case NORMAL :
                searchBar.setVisibility(View.VISIBLE);
                setHeaderViewVisiblity(true);
                bottomDeleteBar.setVisibility(View.GONE);
                retrieveShelfState();
                adapter.notifyDataSetChanged();
                dragListView.setDragEnabled(false);
                break;
        }

        updateDeleteBar();
        adapter.notifyDataSetChanged();
        // Stored last, so this field keeps the previous mode until all visibility changes above
        // are done.
        this.mode = mode;
    }


    /**
     * Shows the bar when one or more articles are checked, using the singular message for exactly
     * one and the plural one otherwise, with the count beside it. Example: 3 checked gives the
     * plural message and "3".
     */
    public void updateDeleteBar() {
        ArrayList<GenericArticle> checkedArticlesForDelete = ((PrepareListFragment.DragNDropAdapter) adapter).getCheckedArticlesForDelete();
        if(checkedArticlesForDelete != null && !checkedArticlesForDelete.isEmpty()) {
            if(checkedArticlesForDelete.size() == 1) {
                bottomDeleteBar.setVisibility(View.VISIBLE);
                removeArticleMessage.setText(getString(R.string.prepare_list_delete_single_article));
                removeArticleCount.setText(String.valueOf(checkedArticlesForDelete.size()));
            } else {
                bottomDeleteBar.setVisibility(View.VISIBLE);
                removeArticleMessage.setText(getString(R.string.prepare_list_delete_multiple_article));
                removeArticleCount.setText(String.valueOf(checkedArticlesForDelete.size()));
            }
        } else {
            bottomDeleteBar.setVisibility(View.GONE);
        }
    }

    /**
     * With content both empty views are hidden; with a null or empty list exactly one is shown,
     * the full view for first lists and the light view otherwise.
     */
    private void setEmptyViewVisibility() {
        ShoppingList shoppingList = ((PrepareListActivity) getActivity()).getShoppingList();
        boolean showEmptyView = (shoppingList == null || shoppingList.isEmpty());
        if(showEmptyView) {
            emptyView.setVisibility(((PrepareListActivity) getActivity()).isFirstLists() ? View.VISIBLE : View.GONE);
            emptyViewLight.setVisibility(((PrepareListActivity) getActivity()).isFirstLists() ? View.GONE : View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            emptyViewLight.setVisibility(View.GONE);
        }
    }

    /**
     * Returns without change outside NORMAL mode, when the request equals showSearchField, or when
     * the bar already has the requested visibility.
     */
    private void setSearchBarVisibility(boolean visible) {
        if(mode!= PrepareListActivity.ShoppingListMode.NORMAL || showSearchField == visible || ((visible && searchBar.getVisibility() == View.VISIBLE) || (!visible && searchBar.getVisibility() == View.GONE)))
            return;

        // Both animations are loaded together on first use and shortened to 250 ms.
        if(topIn == null) {
            topOut = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out);
            topIn = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in);

            topIn.setDuration(250);
            topOut.setDuration(250);
        }

        searchBar.startAnimation(visible ? topIn : topOut);

        // Visibility changes right after the animation starts.
        searchBar.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * Ignores a null or empty name and a missing list; otherwise renames the list and saves it.
     */
    public void changeListName(String newName) {
        ShoppingList shoppingList = ((PrepareListActivity)getActivity()).getShoppingList();

        if(shoppingList != null && !TextUtils.isEmpty(newName)) {
            shoppingList.setName(newName);

            DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
        }

    }
}
