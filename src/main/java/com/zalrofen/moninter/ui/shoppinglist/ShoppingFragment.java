/*
 * Drives the in-store shopping screen: a drag-sortable list of shelves and their unstripped
 * articles, a caddie bar holding the stripped articles, and a top progress bar. The shopping list
 * and the per-shelf open/closed map are owned by PrepareListActivity, and this fragment edits them
 * in place before persisting through DataManager. Taps flow through listItemClickListener, which
 * toggles an article's stripped flag, moves it between list and caddie, and then calls
 * notifyAdapter to redraw everything. Drags are handled by a DragSortController. Shelf drags
 * snapshot and collapse every shelf at start and restore that snapshot on drop or cancel.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.adapter.ShoppingListContentAdapter;
import com.zalrofen.moninter.ui.components.AnimatedShoppingCaddieLayout;
import com.zalrofen.moninter.ui.components.CustomProgressBar;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.ChangeShelfDialog;
import com.zalrofen.moninter.ui.dialog.RemoveArticleDialog;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.animation.AnimationHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingFragment extends BaseFragment implements AdapterView.OnItemClickListener, DragSortListView.DropListener {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "index";


	private DragSortListView listView;
	private ShoppingAdapter adapter;
	private View mainContainer;
	private View emptyView;
	private View listContainer;
	private CustomProgressBar progress;
	private AnimatedShoppingCaddieLayout caddieLayout;
	private DragSortController controller;
	/**
	 * Stripped-article count per shelf id, rebuilt from the model by resetStrippedItems with one
	 * entry for every shelf; updateStrippedItems unboxes these entries, so an id missing here
	 * would throw.
	 */
	private HashMap<Long,Integer> shelfStrippedItems;
	/**
	 * Articles currently marked stripped; rebuilt in shelf order by resetStrippedItems and
	 * appended to as the user strips more, so its size drives the caddie visibility.
	 */
	private ArrayList<GenericArticle> strippedArticles;

	/**
	 * Snapshot of the activity's shelf open/closed map, taken when a shelf drag starts; it is
	 * non-null only while that drag is pending and is cleared by retrieveShelfState.
	 */
	private HashMap<Long, Boolean> shelfPreviousStateMap;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static ShoppingFragment newInstance(int sectionNumber, ShoppingList list) {
		ShoppingFragment fragment = new ShoppingFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putParcelable(ShoppingList.class.getName(), list);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.fragment_shopping,
				container, false);

		// Other initializations
		init(root);
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Each view may be null if the fragment is destroyed before init ran, hence the separate
		// checks.
		if (listView != null) {
			listView.onDestroy();
			listView.setOnItemClickListener(null);
		}

		if (controller != null)
			controller.onDestroy();

		if (caddieLayout != null ) {
			caddieLayout.onDestroy();
			// Nulled so that a later notifyAdapter call skips the caddie refresh.
			caddieLayout = null;
		}

		AnimationHelper.purgeList(getActivity());
	}

	/**
	 * Initializes views and variables.
	 * @param root
	 */
	private void init(View root) {

		// The list must exist before resetStrippedItems, which adds into it without a null check.
		strippedArticles = new ArrayList<GenericArticle>();
		resetStrippedItems();

		mainContainer = root.findViewById(R.id.shopping_main_container);
		emptyView =  root.findViewById(R.id.shopping_empty_view);
		listContainer = root.findViewById(R.id.list_container);
		progress = (CustomProgressBar) root.findViewById(R.id.shopping_top_progress);

		Display display =  getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);

		// Offset the arrow by a quarter of the screen width.
		int density= outMetrics.widthPixels;
		emptyView.findViewById(R.id.shopping_empty_arrow).setPadding(density/4, 0, 0, 0);

		final TypefaceTextView emptyMessage = (TypefaceTextView) emptyView.findViewById(R.id.shopping_empty_message);
		SpannableString span = new SpannableString(getActivity().getString(R.string.shopping_list_empty_message));
		span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)), 12, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		emptyMessage.setText(span);

		caddieLayout = (AnimatedShoppingCaddieLayout) root.findViewById(R.id.shopping_caddie_view);
		caddieLayout.setListener(listItemClickListener);
		caddieLayout.setVisibility(View.VISIBLE);

		// These helpers touch only the progress bar, the caddie and the empty view, so they can
		// run before the list view is set up; passing false skips the caddie slide-in animation at
		// startup.
		updateTopBar();
		updateCaddieContent();
		setEmptyViewVisiblity();
		setCaddieLayoutVisiblity(false);


		listView = (DragSortListView) root.findViewById(R.id.shopping_list);
		adapter = new ShoppingAdapter(getActivity(), R.layout.shopping_shelf_row, this);

		buildController(listView);

		// Listeners initialization.
		listView.setDropListener(this);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		// The fragment starts in NORMAL mode, where dragging is off; switchPrepareMode turns it on
		// for MOVE.
		listView.setDragEnabled(false);
		// The adapter receives drag-start events so a shelf drag can collapse all shelves first.
		listView.setStartDragListener(adapter);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds and returns the dragSort controller.
	 * @return the controller attached to the list
	 */
	public DragSortController buildController(DragSortListView dslv) {
		// Stores the controller in the field as well, since init installs it as both float-view
		// manager and touch listener; a drag begins as soon as the grip view is touched,
		// reordering is allowed and swipe removal is not.
		controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.prepare_list_grip);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		controller.setBackgroundColor(getResources().getColor(R.color.pink_transparent));
		return controller;
	}

	/**
	 * Updates the progress indicator at the left of the top bar.
	 */
	private void updateTopBar() {
		ShoppingList list = ((PrepareListActivity) getActivity()).getShoppingList();

		// An empty or missing list shows 0 and returns early, which also avoids dividing by zero.
		if (list == null || list.getArticleAmount() == 0) {
			progress.setProgress(0);
			return;
		}

		float ratio = (float)list.getStrippedArticleAmount()/(float)list.getArticleAmount();
		// The percentage is truncated, not rounded: 3 stripped of 8 gives 0.375 and then 37.
		int finalProgress = (int) (100*ratio);


		progress.setProgress(finalProgress);
	}

	/**
	 * Updates the content of the caddie layout.
	 */
	private void updateCaddieContent() {
		// This local shadows the field; it only gathers stripped articles that the caddie does not
		// show yet, so repeated calls add no duplicates.
		ArrayList<GenericArticle> strippedArticles = new ArrayList<GenericArticle>();
		ShoppingList list = ((PrepareListActivity) getActivity()).getShoppingList();
		for (Shelf shelf: list.getShelves()) {
			for (GenericArticle article : shelf.getArticles()) {
				if (article.isStripped() && !caddieLayout.containsArticle(article)) {
					strippedArticles.add(article);
				}
			}
		}
		caddieLayout.addArticles(strippedArticles);
	}

	/**
	 * Sets the caddie visibility.
	 */
	private void setCaddieLayoutVisiblity(boolean justAdded) {
		// True when nothing is stripped; the caddie then slides out and the list keeps only its
		// side and bottom margins.
		boolean narticles = strippedArticles == null ||  strippedArticles.isEmpty();
		if (narticles) {
			Animation bottomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
			caddieLayout.startAnimation(bottomOut);
			listContainer.setPadding(BaseActivity.toPixel(7), 0, BaseActivity.toPixel(7),  (int) (narticles ? BaseActivity.toPixel(7) : BaseActivity.toPixel(7) + getResources().getDimension(R.dimen.shopping_caddie_bar_height)));
		}

		// The slide-in plays only when the first article has just been stripped (count now 1). The
		// bottom padding that reserves room for the caddie bar is set when the animation ends, so
		// the list does not jump before the bar appears.
		if (justAdded && strippedArticles.size() == 1) {
			Animation bottomIn  = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
			bottomIn.setDuration(300);
			final boolean noStrippedArticlesAtStart = narticles;
			bottomIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					listContainer.setPadding(BaseActivity.toPixel(7), 0, BaseActivity.toPixel(7),  (int) (noStrippedArticlesAtStart ? BaseActivity.toPixel(7) : BaseActivity.toPixel(7) + getResources().getDimension(R.dimen.shopping_caddie_bar_height)));
				}
			});
			caddieLayout.startAnimation(bottomIn);
		} else {
			listContainer.setPadding(BaseActivity.toPixel(7), 0, BaseActivity.toPixel(7),  (int) (narticles ? BaseActivity.toPixel(7) : BaseActivity.toPixel(7) + getResources().getDimension(R.dimen.shopping_caddie_bar_height)));
		}

		// The caddie bar is hidden whenever the stripped list is empty and shown otherwise.
		caddieLayout.setVisibility((narticles) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Sets the empty view visibility.
	 */
	private void setEmptyViewVisiblity() {
		ShoppingList list = ((PrepareListActivity) getActivity()).getShoppingList();
		// Exactly one of the empty message and the main container is visible; a null list counts
		// as empty.
		boolean empty = list == null || list.isEmpty();
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		mainContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only shelf header rows react to a plain click: the activity toggles the shelf open or
		// closed, the list scrolls so its articles come into view, and then the whole screen
		// refreshes.
		if (parent.getItemAtPosition(position) instanceof Shelf) {

			Shelf shelf = (Shelf) parent.getItemAtPosition(position);
			((PrepareListActivity) getActivity()).openCloseShelf(shelf, position);
			goToItem(shelf, position);
			notifyAdapter();
		}
	}

	/**
	 * Notify the change of mode.
	 * @param mode
	 */
	public void switchPrepareMode(PrepareListActivity.ShoppingListMode mode) {

		// Any pending delete selection is dropped on every mode change; MOVE enables dragging,
		// NORMAL disables it, and other modes leave it unchanged.
		if (adapter.getCheckedArticlesForDelete() != null)
			adapter.getCheckedArticlesForDelete().clear();

		switch (mode) {
		case NORMAL:
			listView.setDragEnabled(false);
			break;
		case MOVE:
			listView.setDragEnabled(true);
			break;
		default:
			break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scroll the list to the specified shelf or item.
	 * @param shelf
	 * @param position
	 */
	public void goToItem(Shelf shelf, int position) {
		// Counts every article of the shelf. For a shelf at row 4 with 3 articles the target is
		// row 7; if the last visible row is 6 or 7 the list scrolls there.
		if (shelf.isOpen()) {
			int shelfLastItemPosition = position + shelf.getArticles().size();
			int listLastVisibiblePosition = listView.getLastVisiblePosition();
			if (listLastVisibiblePosition <= shelfLastItemPosition) {
				listView.smoothScrollToPosition(shelfLastItemPosition, (int) getResources().getDimension(R.dimen.prepare_list_row_height));
			}
		}
	}

	/**
	 * Handles clicks on the items of the list and of the caddie.
	 */
	private View.OnClickListener listItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that arrive while the activity is closing are ignored.
			if (getActivity().isFinishing()) {
				return;
			}

			ShoppingList list = ((PrepareListActivity) getActivity()).getShoppingList();
			GenericArticle article;
			switch (v.getId()) {
			case R.id.prepare_list_plus:
				article = (GenericArticle) v.getTag();
				// The amount changes in the shared model, every fragment is redrawn, and the whole
				// list is saved.
				article.setAmount(article.getAmount()+1);
				((PrepareListActivity) getActivity()).updateFragmentsContent();
				DataManager.getInstance().insertOrUpdateShoppingList(list);
				break;
			case R.id.prepare_list_minus:
				article = (GenericArticle) v.getTag();
				article.setAmount(article.getAmount()-1);
				((PrepareListActivity) getActivity()).updateFragmentsContent();
				DataManager.getInstance().insertOrUpdateShoppingList(list);
				break;

			case R.id.prepare_list_count:
			case R.id.prepare_list_text:
			case R.id.prepare_list_delete_check:
			case R.id.prepare_list_caddie_check:
			case R.id.prepare_list_catalog_article_img:
			case R.id.prepare_list_text_container:
				// In NORMAL mode these views toggle the article's stripped state; in any other
				// mode they mark or unmark the article for deletion instead, casting the tag to
				// Article.
				if (((PrepareListActivity) getActivity()).getShoppingListMode() == PrepareListActivity.ShoppingListMode.NORMAL) {

					GenericArticle casted = (GenericArticle) v.getTag();
					boolean checked = false;

					// The stripped flag is read here before updateStrippedItems flips it, so an
					// already stripped article leaves the caddie and an unstripped one joins it
					// with a fly-to-caddie animation.
					if (casted.isStripped()) {
						caddieLayout.removeArticle(casted);
					} else {
						checked = true;
						caddieLayout.addArticle(casted);
						View toAnimate;
						// The count, image, text container and an Article's text sit two levels
						// below the row view, while the remaining views sit three levels down, so
						// the ancestor to animate differs.
						if (v.getId() == R.id.prepare_list_count || v.getId() == R.id.prepare_list_catalog_article_img || v.getId() == R.id.prepare_list_text_container 
								|| (v.getId() == R.id.prepare_list_text && (casted instanceof Article))) {
							toAnimate = (View) v.getParent().getParent();
						} else {
							toAnimate = (View) v.getParent().getParent().getParent();
						}
						AnimationHelper.animateViewFromListToCaddie(getActivity(), toAnimate, caddieLayout, caddieLayout.getVisibility() == View.VISIBLE);
					}
					updateStrippedItems(casted);
					// Passing checked lets the caddie slide in only when an article was added, not
					// removed.
					setCaddieLayoutVisiblity(checked);
					DataManager.getInstance().insertOrUpdateShoppingList(list);

				} else {
					adapter.updateCheckedItemsForDelete((Article) v.getTag());
				}
				notifyAdapter();
				break;

			case R.id.prepare_list_trash:
				// The trash button asks for confirmation through RemoveArticleDialog with a
				// one-item list; the dialog message includes the article name.
				ArrayList<GenericArticle> list2del = new ArrayList<GenericArticle>();
				list2del.add((GenericArticle) v.getTag());
				RemoveArticleDialog dialog = new RemoveArticleDialog(list2del, 1);
				String message = list2del.get(0).getName();
				dialog.setMessage(getString(R.string.dialog_remove_single_article_message, message));
				((BaseActivity) getActivity()).showDialog(dialog);
				break;

			case R.id.prepare_list_see_details:
				// Details open only for catalog articles, whose id is narrowed to int for the
				// activity call.
				if (v.getTag() instanceof CatalogArticle) {
					((PrepareListActivity) getActivity()).launchCatalogActicleActivity((int)((CatalogArticle) v.getTag()).getId(), false);
				}
				break;

			default:
				break;
			}
		}
	};

	public ArrayList<GenericArticle> getStrippedArticles() {
		return strippedArticles;
	}

	public void setStrippedArticles(ArrayList<GenericArticle> strippedArticles) {
		this.strippedArticles = strippedArticles;
	}

	/**
	 * Single refresh point for the progress bar, empty view, list rows and caddie; it does not
	 * rebuild the stripped counts.
	 */
	public void notifyAdapter() {
		updateTopBar();
		setEmptyViewVisiblity();
		adapter.notifyDataSetChanged();
		if (caddieLayout != null)
			caddieLayout.notifyDataSetChanged();
	}

	private void resetStrippedItems() {
		// Rebuilds both the stripped list and the per-shelf counts from the model's stripped
		// flags, giving every shelf an entry even when its count is 0.
		ShoppingList list = ((PrepareListActivity) getActivity()).getShoppingList();
		shelfStrippedItems = new HashMap<Long, Integer>();
		if (strippedArticles != null)
			strippedArticles.clear();
		for (Shelf shelf : list.getShelves()) {
			int count = 0;
			for (GenericArticle genericArticle : shelf.getArticles()) {
				if (genericArticle.isStripped()) {
					strippedArticles.add(genericArticle);
					count++;
				}
			}
			shelfStrippedItems.put(shelf.getId(), count);
		}
	}

	private boolean updateStrippedItems(GenericArticle article) {
		boolean added = false;
		long shelfId = article.getShelfId();
		// The flag is flipped first, and list membership then decides the direction: an article
		// already in the list is being unstripped, otherwise it is being stripped.
		article.setStripped(!article.isStripped());
		if (strippedArticles.contains(article)) {
			strippedArticles.remove(article);
			// Unboxes the shelf's count, so the shelf must have an entry, which resetStrippedItems
			// provides.
			int count = shelfStrippedItems.get(shelfId);
			count = (count < 0) ? 0: count-1;
			shelfStrippedItems.put(shelfId, count);
			HashMap<Long, Boolean> newMap = ((PrepareListActivity) getActivity()).getShelfStateMap();
			// When an article is unstripped, its shelf is marked open in the activity's map so the
			// returning article shows up in the list.
			newMap.put(shelfId, true);
			((PrepareListActivity) getActivity()).updateFragmentsContent();
		} else {
			strippedArticles.add(article);
			shelfStrippedItems.put(shelfId, shelfStrippedItems.get(shelfId)+1);
			added = true;
		}

		notifyAdapter();
		if (getActivity() instanceof PrepareListActivity) {
			((PrepareListActivity) getActivity()).updateActionBar();
			((PrepareListActivity) getActivity()).setArticlesStripped(true);
		}
		// True only when the article was added to the stripped list.
		return added;
	}

	/**
	 * Refreshes the list after an article changed shelf.
	 */
	public void onChangeShelfEvent() {
		// The list is redrawn first; the stripped list and counts are then rebuilt from the moved
		// articles.
		notifyAdapter();
		resetStrippedItems();
	}

	/**
	 * Refreshes the list after articles were added, and returns the number of articles.
	 * @param articles
	 */
	public int addArticles(ArrayList<GenericArticle> articles) {
		// A detached fragment or a missing list reports 0 articles; otherwise every view and the
		// counts are rebuilt and the list's total article amount is returned.
		if (getActivity() == null) {
			return 0;
		}

		ShoppingList list = ((PrepareListActivity)getActivity()).getShoppingList();

		if (list != null) {
			updateTopBar();
			updateCaddieContent();
			resetStrippedItems();
			notifyAdapter();

			return list.getArticleAmount();
		}
		return 0;
	}

	/**
	 * Unstrip all articles and empty the stripped items list.
	 */
	public void deselectAll() {
		// Each shelf that held a stripped article gets its count set to 0.
		if (strippedArticles != null) {
			for (GenericArticle article : strippedArticles) {
				article.setStripped(false);
				shelfStrippedItems.put(article.getShelfId(), 0);
			}

			// The caddie is given the list before it is cleared, so it can drop those same
			// articles; the change is then saved.
			caddieLayout.removeArticles(strippedArticles);
			strippedArticles.clear();
			setCaddieLayoutVisiblity(false);
			notifyAdapter();

			ShoppingList list = ((PrepareListActivity) getActivity()).getShoppingList();
			DataManager.getInstance().insertOrUpdateShoppingList(list);

			if (getActivity() instanceof PrepareListActivity) {
				((PrepareListActivity) getActivity()).updateActionBar();
			}
		}
	}

	/**
	 * Row source for the list: mContent mixes Shelf header rows with the GenericArticle rows that
	 * follow them, and click, long-click and drag events are routed back to the fragment.
	 */
	class ShoppingAdapter extends ShoppingListContentAdapter implements DragSortListView.DragStateChangedListener { 

		public ShoppingAdapter(Context context, int resource, BaseFragment fragment) {
			super(context, resource, fragment);
		}

		@Override
		protected void updateContent() {
			if (mContent != null)
				mContent.clear();

			mContent = new ArrayList<>();

			// For each shelf with a non-null unstripped set, the header row is added, and its
			// unstripped articles follow it only when the activity's state map marks the shelf
			// open. The map's value is unboxed, so every listed shelf needs an entry there.
			ShoppingList list = ((PrepareListActivity) getContext()).getShoppingList();

			for (Shelf shelf : list.getShelves()) {

				// Get the articles from the shelf which are unstripped
				ArrayList<GenericArticle> strippedArticle = shelf.getUnstrippedArticles();

				if (strippedArticle != null) {
					mContent.add(shelf);
					HashMap<Long, Boolean> map = ((PrepareListActivity) getContext()).getShelfStateMap();
					if (map.get(shelf.getId())) {
						for (GenericArticle article: strippedArticle) {
							mContent.add(article);
						}
					}
				}
			}
		}

		@Override
		public void onClick(View v) {
			listItemClickListener.onClick(v);
		}

		@Override
		public boolean onLongClick(View v) {
			ArrayList<GenericArticle> list2del = new ArrayList<GenericArticle>();
			list2del.add((GenericArticle) v.getTag());
			RemoveArticleDialog dialog = new RemoveArticleDialog(list2del, 1);
			String message = list2del.get(0).getName();
			dialog.setMessage(getString(R.string.dialog_remove_single_article_message, message));
			((BaseActivity) getActivity()).showDialog(dialog);
			return false;
		}

		public int getItemPosition(Object item) {
			// Returns -1 both when there is no content and when the item is absent.
			if (mContent != null && !mContent.isEmpty()) {
				return mContent.indexOf(item);
			}
			return -1;
		}

		@Override
		public void onStartDrag(int position) {

			// Only shelf drags are handled: the open/closed states are copied under the map's
			// lock, every shelf is collapsed so the shelf headers sit next to each other, and the
			// list is redrawn.
			if (getItem(position) instanceof Shelf) {

				shelfPreviousStateMap  = new HashMap<Long, Boolean>();
				HashMap<Long, Boolean> map = ((PrepareListActivity) getActivity()).getShelfStateMap();
				synchronized (map) {
					for(Long i : map.keySet()){
						boolean value = map.get(i);
						shelfPreviousStateMap.put(i, value);
					}
				}

				for (Shelf shelf : ((PrepareListActivity) getActivity()).getShoppingList().getShelves()) {
					map.put(shelf.getId(), false);
				}
				Shelf shelf = (Shelf) getItem(position);

				notifyDataSetChanged();
				// Collapsing moves the dragged header to a new row, so the drag source is reset to
				// its new index plus the header rows.
				listView.setSrcPos(mContent.indexOf(shelf) + listView.getHeaderViewsCount());
			} 
		}

		@Override
		public void onDragCanceled() {
			// A cancelled shelf drag restores the saved open/closed states.
			if (shelfPreviousStateMap != null) {
				retrieveShelfState();
				adapter.notifyDataSetChanged();
			}
		}
	}

	// ==================================== Sort ========================================

	@Override
	public void onDrop(int from, int to) {

		ShoppingList list = ((PrepareListActivity) getActivity()).getShoppingList();
		// from and to are adapter indices, so each can resolve to either a shelf header or an
		// article.
		Object droppedItem = adapter.getItem(from);
		Object destinationItem = adapter.getItem(to);

		// Shelf dropped to article destination
		if (droppedItem instanceof Shelf && destinationItem instanceof GenericArticle) {
			// A shelf dropped onto an article row only shows a toast; the model is not changed.
			Toast.makeText(getActivity(), "Un rayon ne peut être déplacé vers un article", Toast.LENGTH_SHORT).show();
		}

		// Dropped shelf to a shelf
		else if (droppedItem instanceof Shelf && destinationItem instanceof Shelf){
			// A shelf dropped on itself only restores the saved open/closed states; a shelf
			// dropped on another takes that shelf's index, and then the states are restored and
			// all fragments are redrawn.
			if (droppedItem.equals(destinationItem)) {
				retrieveShelfState();
				adapter.notifyDataSetChanged();
			} else {
				updateShelfOrder((Shelf) droppedItem, (Shelf) destinationItem);
				retrieveShelfState();
				((PrepareListActivity) getActivity()).updateFragmentsContent();
				adapter.notifyDataSetChanged();
			}
		} 

		// ////////////////////// Article on article ////////////////////////	
		else  if (droppedItem instanceof GenericArticle && destinationItem instanceof GenericArticle) {

			// The article has been dropped on another position in the shelf
			long originShelfId = ((GenericArticle) droppedItem).getShelfId();
			long destinationShelfId = ((GenericArticle) destinationItem).getShelfId();

			if (originShelfId == destinationShelfId) {
				// Within one shelf the article takes the target's index: with [A, B, C, D] and A
				// dropped on C the index is 2, removing A gives [B, C, D], and inserting gives [B,
				// C, A, D].
				if (!droppedItem.equals(destinationItem)) {
					Shelf shelf = list.getShelves().get(list.getShelves().indexOf(list.getShelfFromId(originShelfId)));
					int futurePosition = shelf.indexOfArticle((GenericArticle) destinationItem);
					shelf.removeArticle((GenericArticle) droppedItem);
					shelf.addArticle(futurePosition, (GenericArticle) droppedItem);
					adapter.notifyDataSetChanged();
					((PrepareListActivity) getActivity()).updateFragmentsContent();
					DataManager.getInstance().insertOrUpdateShoppingList(list);
				}
			} else {

				// The article has been dropped in another shelf
				Shelf shelf = list.getShelfFromId(destinationShelfId);
				int futurePosition = getFuturePositionInshelf((GenericArticle) droppedItem, (GenericArticle) destinationItem, shelf);

				// Moving to another shelf is not applied here; ChangeShelfDialog receives the
				// target shelf and index instead.
				showChangeShelfDialog(shelf, (GenericArticle) droppedItem, futurePosition);
			}
		}

		// ////////////////////// Article on shelf ////////////////////////
		else if (droppedItem instanceof GenericArticle && destinationItem instanceof Shelf) {

			long originShelfId = ((GenericArticle) droppedItem).getShelfId();
			// These are row indices in the adapter content, used to tell whether the article was
			// dragged upward.
			int originShelfPosition = adapter.getContent().indexOf(droppedItem);
			int destinationShelfPosition = adapter.getContent().indexOf(destinationItem);

			// The article has been dropped on a shelf header above it: it goes after the item preceding that header.
			if (originShelfPosition > destinationShelfPosition && destinationShelfPosition > 0) {
				// A header above the article means the article goes to the end of the previous
				// shelf. With rows [S0, a, b, S1, c] and c dropped on S1, row 2 is b, so the index
				// is 2 minus 0, which is 2, placing it after b.
				if (adapter.getItem(to-1) instanceof GenericArticle) {

					GenericArticle destinationArticle = (GenericArticle) adapter.getItem(to-1);
					Shelf destinationShelf = list.getShelfFromId(destinationArticle.getShelfId());
					int futurePosition = adapter.getContent().indexOf(destinationArticle) - adapter.getContent().indexOf(destinationShelf);
					showChangeShelfDialog(destinationShelf, (GenericArticle) droppedItem, futurePosition);

				} else if (adapter.getItem(to-1) instanceof Shelf) {
					// The article has been dropped in another shelf
					showChangeShelfDialog((Shelf) adapter.getItem(to-1), (GenericArticle) droppedItem, 0);
				}
			} else if (originShelfId != ((Shelf) destinationItem).getId()) {
				// The article has been dropped on another shelf header
				showChangeShelfDialog((Shelf) destinationItem, (GenericArticle) droppedItem, 0);
			}
		}
	}

	/**
	 * Update the order of the shelves in the shopping list.
	 * @param originShelf
	 * @param destinationShelf
	 */
	private void updateShelfOrder(Shelf originShelf, Shelf destinationShelf) {
		ShoppingList list = ((PrepareListActivity) getActivity()).getShoppingList();
		// The index is read before removal. With [S0, S1, S2, S3] and S0 dropped on S2, the
		// position is 2; removing S0 gives [S1, S2, S3], and inserting gives [S1, S2, S0, S3].
		// Every shelf then gets its order field rewritten from its new index.
		int position = list.getShelves().indexOf(destinationShelf);

		list.getShelves().remove(originShelf);
		list.getShelves().add(position, originShelf);

		for (int i = 0; i < list.getShelves().size(); i++) {
			list.getShelves().get(i).setOrderInShoppingList(i);
		}

		DataManager.getInstance().insertOrUpdateShoppingList(list);
	}

	private int getFuturePositionInshelf(GenericArticle droppedItem,
			GenericArticle destinationItem, Shelf shelf) {
		// Row indices decide the offset. From above, in rows [S0, a, S1, b, c] with a dropped on
		// c, the index is 4 minus 2, which is 2, the end of [b, c]. From below, the header row is
		// also subtracted so the article takes the target's own index.
		int originPosition = adapter.getContent().indexOf(droppedItem);
		int targetPosition = adapter.getContent().indexOf(destinationItem);
		int shelfPosition = adapter.getContent().indexOf(shelf);
		int futurePosition;
		if (originPosition > shelfPosition) {
			futurePosition = targetPosition - shelfPosition - 1;
		} else {
			futurePosition = targetPosition - shelfPosition;
		}
		return futurePosition;
	}

	private void retrieveShelfState() {
		// Copies the snapshot back into the activity's map and then clears it, so a second call
		// does nothing.
		if (shelfPreviousStateMap != null) {
			for(Long i : shelfPreviousStateMap.keySet()){
				boolean value = shelfPreviousStateMap.get(i);
				((PrepareListActivity) getActivity()).getShelfStateMap().put(i, value);
			}
			shelfPreviousStateMap = null;
		}
	}

	private void showChangeShelfDialog(Shelf shelf, GenericArticle article, int futurePosition) {
		// Only shows the dialog; the change of shelf is left to ChangeShelfDialog, which receives
		// the target shelf, the article and the index.
		ChangeShelfDialog dialog = new ChangeShelfDialog(shelf, article, futurePosition);
		dialog.setTitle(getString(R.string.change_shelf_warning));
		dialog.setMessage(getString(R.string.change_shelf_message));
		((BaseActivity) getActivity()).showDialog(dialog);
	}

	static class ShelfViewHolder {

		TextView text;
		TextView count;
		View mainContainer;
		ImageView arrow;
	}

	static class ArticleViewHolder {

		View mainContainer;
		TextView text;
		TextView count;
		ImageView check;
		View animatedView;
		ImageButton plus;
		ImageButton minus;
		ImageView grip;
		ImageView trash;
	}

}
