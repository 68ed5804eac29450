/*
 * Shows one shopping list as two pages in a pager that cannot be swiped: a preparing page and an
 * in-store shopping page, switched with two header buttons. The list is loaded by id from
 * DataManager, and both fragments are built once and handed to PrepareListAdapter, whose getItem
 * returns those same fields. switchState (the page in front), shoppingListMode (normal, delete or
 * move), isRenaming and shelfStateMap are shared by the header, the action bar and both fragments.
 * Otto events from dialogs and fragments edit the list, save it with insertOrUpdateShoppingList
 * and refresh both fragments. Back and home go through leaveActivity, which first ends renaming,
 * then ends delete or move mode, and only then returns the list as the result.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.AddArticleChoiceEvent;
import com.zalrofen.moninter.event.ChangeListNameEvent;
import com.zalrofen.moninter.event.ChangeShelfEvent;
import com.zalrofen.moninter.event.PrepareListMenuEvent;
import com.zalrofen.moninter.event.RemoveArticlesEvent;
import com.zalrofen.moninter.event.RenameShoppingListEvent;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.CustomToastAddArticles;
import com.zalrofen.moninter.ui.components.CustomViewPager;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.CreateNewShoppingListDialog;
import com.zalrofen.moninter.ui.dialog.PrepareListEditBottomDialog;
import com.zalrofen.moninter.ui.dialog.RemoveArticleDialog;
import com.zalrofen.moninter.ui.dialog.SearchArticlesDialog;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromCatalogActivity;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromChecklistActivity;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.OldListsActivity;
import com.zalrofen.moninter.ui.video.VideoActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Public getters and setters at the end expose the pager, the list, the shelf map, the mode and
 * the flags to other classes.
 */
public class PrepareListActivity extends BaseActivity {

	/**
	 * PREPARING_LIST maps to pager page 0 and SHOPPING to page 1, in the header click handlers and
	 * in onPageSelected.
	 */
	public enum SwitchState {
		PREPARING_LIST,
		SHOPPING
		;
	}

	/**
	 * NORMAL shows the header bar and the options button; DELETE and MOVE hide the header, show a
	 * cross logo and remove the options button.
	 */
	public enum ShoppingListMode {
		NORMAL,
		DELETE,
		MOVE
		;
	}
	
	/**
	 * These are compared with currentPosition in showBottomEditMenu and share, so they must match
	 * the page order in PrepareListAdapter.getItem.
	 */
	private final static int PREPARING_FRAGMENT_INDEX = 0;
	private final static int SHOPPING_FRAGMENT_INDEX = 1;
	/**
	 * Caps how many newly created lists get isFirstLists; the count is stored by DataManager, so a
	 * stored 2 gives true and stores 3, while a stored 3 gives false.
	 */
	private final static int MAX_FIRST_LISTS = 3;
	
	private ShoppingList shoppingList;
	private SwitchState switchState;
	private ShoppingListMode shoppingListMode;
	/**
	 * Holds only the last search dialog shown; isSearchViewShown is false until one exists.
	 */
	private SearchArticlesDialog dialog;
	private PrepareListAdapter mPagerAdapter;

	private boolean isFirstLists;
	private boolean isRenaming;
	/**
	 * Set when the bottom menu opens and cleared only through setDialogVisible, so
	 * showBottomEditMenu shows nothing more until that reset.
	 */
	private boolean dialogVisible;
	private boolean listJustCreated;
	/**
	 * True once the shopping page has been shown; onDestroy sends the stripped-articles analytics
	 * event only then.
	 */
	private boolean shoppingFragmentDisplayed;
	private boolean articlesStripped;
	
	/**
	 * Maps shelf id to its open flag; updateShelfStateMap adds only unknown ids, so toggles made
	 * here survive a reload of the list.
	 */
	private HashMap<Long, Boolean> shelfStateMap;
	
	private TypefaceTextView headerPreparingButton;
	private TypefaceTextView headerShoppingButton;
	private View headerBar;
	private View headerBarTopSeparator;
	private View headerBarBottomSeparator;
	private View remaneBackground;
	
	private CustomViewPager pager;
	/**
	 * Changed only in onPageSelected and starts at 0, the preparing page.
	 */
	private int currentPosition;
	
	private ShoppingFragment shoppingFragment;
	private PrepareListFragment preparingListFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepare_list);
		
		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		
		// getExtras() must not be null here; a missing state extra falls back to the preparing
		// page.
		switchState = (SwitchState) getIntent().getExtras().getSerializable(SwitchState.class.getName());
		if (switchState == null) {
			switchState = SwitchState.PREPARING_LIST;
		}
		
		sendScreen(switchState == SwitchState.PREPARING_LIST ? "Ecran - Listes - Je Prépare ma liste" : "Ecran - Listes - Je suis en magasin");
		
		if (switchState == SwitchState.SHOPPING) {
			shoppingFragmentDisplayed = true;
		}
		shoppingListMode = ShoppingListMode.NORMAL;
		
		// After recreation the list id comes from the saved state; isRenaming is not read then and
		// stays false.
		if(savedInstanceState != null){
			shoppingList = DataManager.getInstance().getShoppingList(savedInstanceState.getInt("currentListId"));
		}
		else{
			shoppingList = DataManager.getInstance().getShoppingList(getIntent().getExtras().getInt("currentListId"));
			isRenaming = getIntent().getExtras().getBoolean("isRenaming");
		}
		
		listJustCreated = getIntent().getExtras().getBoolean("createList");
		int firstLists = DataManager.getInstance().getFirstLists();
		// Only a just-created list can raise the stored count, and only while it is below
		// MAX_FIRST_LISTS.
		if (listJustCreated && DataManager.getInstance().getFirstLists() < MAX_FIRST_LISTS) {
			isFirstLists = true;
			DataManager.getInstance().saveFirstLists(firstLists + 1);
		} else {
			isFirstLists = false;
		}
		if (listJustCreated) {
			AnalyticsHelper.sendEvent(this, "Liste de courses", "liste créée", null, null);
		}
		
		// init must follow the list load because updateShelfStateMap reads its shelves, and
		// displayFragmentContent must precede refreshViews because the adapter hands out the
		// fragment fields it sets.
		init();
		
		if (isRenaming) {
			// A list still carrying its initial name opens an empty edit field instead of that
			// name.
			actionBarHelper.showNameEditValue(shoppingList.isInitialName(this) ? "" : shoppingList.getName());
			switchRenameMode(true);
		}
		
		displayFragmentContent();
		refreshViews();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// With the mode already NORMAL, switchShoppingListMode only makes the header visible
		// again; DELETE and MOVE are left as they are.
		if (shoppingListMode == ShoppingListMode.NORMAL) {
			switchShoppingListMode(shoppingListMode);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (pager != null) {
			// Clears the pager's drag-and-drop list reference as the activity goes away.
			pager.setDragAndDropList(null);
		}
		if (shoppingFragmentDisplayed) {
			// Sends 1 when articlesStripped was set through its setter, otherwise 0.
			AnalyticsHelper.sendEvent(this, "Liste de courses", "produit(s) coché(s)", null, (long) (articlesStripped ? 1 : 0));
		}
	}

	public void showSearchDialog(View v){
		dialog = new SearchArticlesDialog();
		showDialog(dialog);
	}
	
	public boolean isSearchViewShown(){
		return (dialog == null) ? false : dialog.isVisible();
	}
	
	public void updateActionBar(){
		actionBarHelper.setActionbarBackground((switchState == SwitchState.PREPARING_LIST) ? ActionBarHelper.BackgroundColor.RED : ActionBarHelper.BackgroundColor.GREY);
		int articleAmount = shoppingList.getArticleAmount();
		int catalogArticleMount = shoppingList.getCatalogArticlesAmount();
		// Counts of 0 or 1 both use the singular string; with 3 articles and 1 catalog article the
		// plural product text gets a space and the singular promotion text appended.
		String topMessage = getString(articleAmount <= 1 ? R.string.prepare_list_single_product : R.string.prepare_list_multiple_products, articleAmount);
		if(catalogArticleMount > 0){
			topMessage += " "+getString(catalogArticleMount <= 1 ? R.string.prepare_list_single_promotion : R.string.prepare_list_multiple_promotions, catalogArticleMount);
		}
		actionBarHelper.setTopMessage(topMessage, getResources().getDimension(R.dimen.action_bar_small_text_size), 5);
		actionBarHelper.setBottomMessage(shoppingList.getActionBarName(this), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

		// The options button is added in NORMAL and removed in the other modes, so calling this
		// after each mode change keeps the bar in step.
		switch(shoppingListMode){
			case NORMAL :
				actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
				actionBarHelper.addTextButton(R.id.menu_more, R.string.menu_options);
				break;
			case DELETE :
			case MOVE :
				actionBarHelper.setLogoButton(R.drawable.ic_actionbar_cross);
				actionBarHelper.removeTextButton(R.id.menu_more);
				break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the id is saved; onCreate reloads the list itself from DataManager.
		outState.putInt("currentListId", shoppingList.getId());
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The action bar is rebuilt each time the options menu is created; the menu itself is left
		// to the base class.
		updateActionBar();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void displayFragmentContent() {
		// Each call creates new fragment instances sharing the same ShoppingList object; the
		// firstStep extra goes only to the preparing fragment.
		preparingListFragment = PrepareListFragment.newInstance(PREPARING_FRAGMENT_INDEX, shoppingList, getIntent().getExtras().getBoolean("firstStep"));
		shoppingFragment = ShoppingFragment.newInstance(PREPARING_FRAGMENT_INDEX, shoppingList);
	}
	
	private void init() {
		pager = (CustomViewPager) findViewById(R.id.pager);
		// With paging off, pages change only through the header buttons or setCurrentItem.
		pager.setPagingEnabled(false);
		
		headerBar = findViewById(R.id.prepare_list_header);
		remaneBackground = findViewById(R.id.prepare_rename_background);
		headerBarTopSeparator = findViewById(R.id.prepare_list_header_top_separator);
		headerBarBottomSeparator = findViewById(R.id.prepare_list_header_bottom_separator);
		
		headerPreparingButton = (TypefaceTextView) findViewById(R.id.prepare_list_header_text_left);
		headerShoppingButton = (TypefaceTextView) findViewById(R.id.prepare_list_header_text_right);
		
		headerPreparingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guard keeps a tap on the active button from re-sending the screen event or
				// re-scrolling.
				if (switchState != SwitchState.PREPARING_LIST) {
					switchState = SwitchState.PREPARING_LIST;
					updateHeaderValues();
					pager.setCurrentItem(0, true);
					sendScreen("Ecran - Listes - Je Prépare ma liste");
				}
			}
		});
		
		headerShoppingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (switchState != SwitchState.SHOPPING) {
					switchState = SwitchState.SHOPPING;
					updateHeaderValues();
					pager.setCurrentItem(1, true);
					sendScreen("Ecran - Listes - Je suis en magasin");
					shoppingFragmentDisplayed = true;
				}
			}
		});
		
		updateHeaderValues();
		
		// The map must exist before updateShelfStateMap, openCloseShelf or updateArticles use it.
		shelfStateMap = new HashMap<Long, Boolean>();
		updateShelfStateMap();
	}
	
	private void refreshViews(){
		mPagerAdapter = new PrepareListAdapter(getSupportFragmentManager());
		// Existing pager children are removed before the new adapter is attached.
		pager.removeAllViews();
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// Keeps switchState in step with the page, so header colours and action bar colour
				// follow it.
				switchState = (position == 0) ? SwitchState.PREPARING_LIST : SwitchState.SHOPPING;
				updateHeaderValues();
				updateActionBar();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// Opens on the page chosen by the intent extra or by a header tap.
		pager.setCurrentItem(switchState == SwitchState.PREPARING_LIST ? 0 : 1);
		
		mPagerAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Items without an id are not handled
		if (item.getItemId() != 0) {
			switch (item.getItemId()) {
				default:
					break;
				// leaveActivity returning true means a rename or a mode was ended and the event is
				// consumed; otherwise it falls to the superclass.
				case android.R.id.home:
					if (leaveActivity()) {
						return true;
					}
					break;
				case R.id.menu_more:
					// Always consumed, since showBottomEditMenu returns true.
					return showBottomEditMenu();
			}
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one in leaveActivity, uses the slide-right transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private void updateHeaderValues(){
		int colorId;
		int separatorColorId;
		Resources res = getResources();
		// The preparing page uses the red gradient and separators, the shopping page the grey
		// ones; the active button gets a white background.
		colorId = (switchState == SwitchState.PREPARING_LIST) ? R.drawable.red_mfsc_gradient : R.drawable.grey_mfsc_gradient;
		separatorColorId = (switchState == SwitchState.PREPARING_LIST) ? R.color.action_bar_separator_color_red : R.color.action_bar_separator_color_grey;

		headerBar.setBackgroundResource(colorId);
		headerBarTopSeparator.setBackgroundColor(res.getColor(separatorColorId));
		headerBarBottomSeparator.setBackgroundColor(res.getColor(separatorColorId));
		
		headerPreparingButton.setBackgroundColor(res.getColor(switchState == SwitchState.PREPARING_LIST ? R.color.white : android.R.color.transparent));
		headerShoppingButton.setBackgroundColor(res.getColor(switchState != SwitchState.PREPARING_LIST ? R.color.white : android.R.color.transparent));
		headerPreparingButton.setTextColor(res.getColorStateList(switchState == SwitchState.PREPARING_LIST ? R.color.black : R.color.white));
		headerShoppingButton.setTextColor(res.getColorStateList(switchState != SwitchState.PREPARING_LIST ? R.color.default_green : R.color.white));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				// The hardware menu key opens the same bottom menu as the options button.
				return showBottomEditMenu();
			case KeyEvent.KEYCODE_BACK:
				// When leaveActivity returns false the case falls through into default, which
				// calls finish and then the superclass handler.
				if (leaveActivity()) {
					return true;
				}
				// when the activity is being left, go on with the default handling
			default:
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	private boolean showBottomEditMenu() {
		// Blocked while renaming or while a bottom menu is marked visible, yet still returns true
		// so the key or item counts as handled.
		if (!isRenaming && !dialogVisible) {
			dialogVisible = true;
			String[] menuContent = null;
			boolean isListEmpty = shoppingList.isEmpty();
			// No stripped item covers both a null and an empty list from the shopping fragment.
			boolean noStrippedItem = shoppingFragment.getStrippedArticles() == null || shoppingFragment.getStrippedArticles().isEmpty();
			int[] iconRes = null;
			// If currentPosition matches neither index, menuContent and iconRes stay null.
			switch (currentPosition) {
				case PREPARING_FRAGMENT_INDEX:
					// Icons pair with strings by index, so each icon array must have the same
					// length as its string array: 2 or 5 entries here, 1, 3 or 4 on the shopping
					// page.
					menuContent = getResources().getStringArray(isListEmpty ? R.array.prepare_list_empty_menu : R.array.prepare_list_menu);
					if (isListEmpty) {
						iconRes = new int[] {
								R.drawable.ic_menu_prepare_list,
								R.drawable.ic_menu_share };
					} else {
						iconRes = new int[] {
								R.drawable.ic_menu_prepare_list,
								R.drawable.ic_menu_delete,
								R.drawable.ic_menu_delete_all,
								R.drawable.ic_menu_move,
								R.drawable.ic_menu_share };
					}
					break;
				case SHOPPING_FRAGMENT_INDEX:
					menuContent = getResources().getStringArray(isListEmpty ? R.array.shopping_menu_empty : noStrippedItem ? R.array.shopping_menu_no_stripped : R.array.shopping_menu);
					if (isListEmpty) {
						iconRes = new int[] {
								R.drawable.ic_menu_prepare_list };
					} else if (noStrippedItem) {
						iconRes = new int[] {
								R.drawable.ic_menu_prepare_list,
								R.drawable.ic_menu_move,
								R.drawable.ic_menu_delete_all };
					} else {
						iconRes = new int[] {
								R.drawable.ic_menu_prepare_list,
								R.drawable.ic_menu_unselect,
								R.drawable.ic_menu_move,
								R.drawable.ic_menu_delete_all };
					}
					break;
			}
			PrepareListEditBottomDialog dialog = new PrepareListEditBottomDialog(this, menuContent, iconRes, switchState, isListEmpty, noStrippedItem);
			dialog.setTitle(getString(R.string.prepare_list_edit_menu_title));
			showDialog(dialog);
		}
		return true;
	}

	@Subscribe
	public void onAddArticleChoiceEvent(AddArticleChoiceEvent event) {
		if (!isFinishing()) {
			// Position 0 opens old lists, 1 the catalog and 2 the checklist; any other position
			// does nothing.
			switch (event.getPosition()) {
				case 0:
					launchOldListsActivity();
					break;
				case 1:
					launchAddArticlesFromCatalogActivity();
					break;
				case 2:
					launchAddArticlesFromChecklistActivity();
					break;
			}
		}
	}

	@Subscribe
	public void onRemoveArticlesEvent(final RemoveArticlesEvent event) {
		// The edit is posted to the handler, so it runs after the current event dispatch returns.
		handler.post(new Runnable() {
			public void run() {
				switch (event.getEventType()) {
					// Type 0 clears the list and type 1 removes the given articles; any other type
					// changes nothing but still saves and resets the mode.
					case 0:
						shoppingList.clearArticles();
						break;
					case 1:
						for (GenericArticle article : event.getArticles()) {
							shoppingList.removeArticle(article);
						}
						break;
				}
				DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
				// After removing, the screen returns to NORMAL mode before the fragments are
				// refreshed.
				switchShoppingListMode(ShoppingListMode.NORMAL);
				updateFragmentsContent();
			}
		});
	}

	@Subscribe
	public void onChangeShelfEvent(ChangeShelfEvent event) {
		int futurePosition = event.getFuturePosition();
		GenericArticle droppedArticle = event.getDroppedArticle();
		Shelf destinationShelf = event.getDestinationShelf();
		// The origin shelf must be looked up before setShelfId, or the lookup would find the
		// destination shelf.
		long shelfId = droppedArticle.getShelfId();
		Shelf originShelf = shoppingList.getShelfFromId(shelfId);
		originShelf.removeArticle(droppedArticle);
		droppedArticle.setShelfId(destinationShelf.getId());
		// A position of -1 or less appends the article at the end of the destination shelf.
		if (futurePosition > -1) {
			destinationShelf.addArticle(futurePosition, droppedArticle);
		} else {
			destinationShelf.addArticle(droppedArticle);
		}
		// An origin shelf left with no articles is dropped from the list.
		if (originShelf.getArticles() == null || originShelf.getArticles().isEmpty()) {
			shoppingList.removeShelf(originShelf);
		}
		shoppingFragment.onChangeShelfEvent();
		preparingListFragment.onChangeShelfEvent(droppedArticle);
		// The list is saved after both fragments have been told of the move.
		DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
	}

	@Subscribe
	public void onPrepareListChoiceEvent(PrepareListMenuEvent event) {
		// Events are ignored while finishing or before the shopping fragment exists.
		if (!isFinishing() && shoppingFragment != null) {
			switch (event.getEventType()) {
				default:
					break;
				case RENAME:
					showDialog(new CreateNewShoppingListDialog(null, false, true, shoppingList));
					break;
				case MOVE:
					switchShoppingListMode(ShoppingListMode.MOVE);
					break;
				case DESELECT_ALL:
					shoppingFragment.deselectAll();
					break;
				case DELETE:
					switchShoppingListMode(ShoppingListMode.DELETE);
					break;
				case DELETE_ALL:
					// The confirm dialog asks about removing all articles; its answer is handled
					// elsewhere, not here.
					RemoveArticleDialog removeDialog = new RemoveArticleDialog(null, 0);
					removeDialog.setMessage(getString(R.string.dialog_remove_all_article_message));
					showDialog(removeDialog);
					break;
				case SHARE:
					// share acts only on the preparing page.
					share(); 
					break;
			}
		}
	}
	
	@Subscribe
	public void onRenameShoppingListEvent(final RenameShoppingListEvent event){
		if(shoppingList != null && !isFinishing()){
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The list reference is replaced by the one in the event before both fragments
					// are refreshed.
					shoppingList = event.getShoppingList();
					updateFragmentsContent();
				}
			});
		}
	}
	
	@Subscribe
	public void onChangeListNameEvent(ChangeListNameEvent event) {
		if (!isFinishing()) {
			// The new name goes to the preparing fragment, then the action bar is redrawn, then
			// rename mode ends and the options button is enabled again.
			preparingListFragment.changeListName(event.getName());
			updateActionBar();
			switchRenameMode(false);
		}
	}

	public void switchShoppingListMode(ShoppingListMode mode) {
		// Header visibility is set on every call, but fragments and the action bar are updated
		// only when the mode actually changes.
		switch (mode) {
			case NORMAL:
				headerBar.setVisibility(View.VISIBLE);
				if (shoppingListMode != mode) {
					shoppingListMode = mode;
					preparingListFragment.switchPrepareMode(mode);
					shoppingFragment.switchPrepareMode(mode);
					updateActionBar();
				}
				break;
			case DELETE:
				headerBar.setVisibility(View.GONE);
				if (shoppingListMode != mode) {
					shoppingListMode = mode;
					// Only the preparing fragment gets DELETE; the shopping fragment keeps its
					// previous mode, so NORMAL to DELETE leaves it in NORMAL.
					preparingListFragment.switchPrepareMode(mode);
					updateActionBar();
				}
				break;
			case MOVE:
				headerBar.setVisibility(View.GONE);
				if (shoppingListMode != mode) {
					shoppingListMode = mode;
					preparingListFragment.switchPrepareMode(mode);
					shoppingFragment.switchPrepareMode(mode);
					updateActionBar();
				}
				break;
		}
	}
	
	private void switchRenameMode(boolean isRenaming) {
		this.isRenaming = isRenaming;
		// The overlay is shown and the options button disabled for as long as renaming lasts.
		remaneBackground.setVisibility(isRenaming ? View.VISIBLE : View.GONE);
		if (isRenaming) {
			actionBarHelper.disableTextButton(R.id.menu_more);
		} else {
			actionBarHelper.enableTextButton(R.id.menu_more);
		}
	}
	
	private void launchAddArticlesFromChecklistActivity(){
		Intent intent = new Intent(this, AddArticleFromChecklistActivity.class);
		Bundle bundle = new Bundle();
		// Each launcher passes the list id and listJustCreated under the Boolean class name key,
		// with request code 1.
		bundle.putInt("currentListId", shoppingList.getId());
		bundle.putBoolean(Boolean.class.getName(), listJustCreated);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim);
	}
	
	private void launchAddArticlesFromCatalogActivity(){
		Intent intent = new Intent(this, AddArticleFromCatalogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("currentListId", shoppingList.getId());
		bundle.putBoolean(Boolean.class.getName(), listJustCreated);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim);
	}
	
	private void launchOldListsActivity(){
		Intent intent = new Intent(this, OldListsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("currentListId", shoppingList.getId());
		bundle.putBoolean(Boolean.class.getName(), listJustCreated);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.no_anim);
	}
	
	public class PrepareListAdapter extends FragmentStatePagerAdapter {

		public PrepareListAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Always exactly two pages.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the activity's own fragment fields rather than new ones, so they must be set
			// before the adapter asks.
			return position == 0 ? PrepareListActivity.this.preparingListFragment : PrepareListActivity.this.shoppingFragment;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no saved state of its own.
			return null;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
	
	public CustomViewPager getPager() {
		return pager;
	}
	
	public ShoppingList getShoppingList() {
		return shoppingList;
	}

	public void setShoppingList(ShoppingList shoppingList) {
		this.shoppingList = shoppingList;
	}

	public HashMap<Long, Boolean> getShelfStateMap() {
		return shelfStateMap;
	}

	public void setShelfStateMap(HashMap<Long, Boolean> shelfStateMap) {
		this.shelfStateMap = shelfStateMap;
	}

	public ShoppingListMode getShoppingListMode() {
		return shoppingListMode;
	}

	public void setShoppingListMode(ShoppingListMode shoppingListMode) {
		this.shoppingListMode = shoppingListMode;
	}

	public boolean isFirstLists() {
		return isFirstLists;
	}

	public void setFirstLists(boolean isFirstLists) {
		this.isFirstLists = isFirstLists;
	}
	
	public boolean isArticlesStripped() {
		return articlesStripped;
	}

	public void setArticlesStripped(boolean articlesStripped) {
		this.articlesStripped = articlesStripped;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// Results are applied only on the preparing page and only when extras exist; the request
		// code is not checked, and added ids come as a long array under the Long class name key.
		if (resultCode == RESULT_OK && i.getExtras() != null && switchState == SwitchState.PREPARING_LIST) {
			updateArticles(i.getLongArrayExtra(Long.class.getName()));
		}
		super.onActivityResult(requestCode, resultCode, i);
	}
	
	public void updateArticles(long[] addedArticlesIds){
		// The list is reloaded so it includes articles the child activity saved, then new shelves
		// are added to the state map before the ids are looked up.
		shoppingList = DataManager.getInstance().getShoppingList(shoppingList.getId());
		updateShelfStateMap();
		ArrayList<GenericArticle> addedArticles = new ArrayList<GenericArticle>();
		for (int i = 0; i < addedArticlesIds.length; i++) {
			addedArticles.add(shoppingList.getArticle(addedArticlesIds[i]));
		}
		preparingListFragment.addArticles(addedArticles);
		shoppingFragment.addArticles(addedArticles);

		updateActionBar();
		
		// The toast uses the application context and names the reloaded list.
		CustomToastAddArticles toast = new CustomToastAddArticles(getApplicationContext(), addedArticles, shoppingList.getName());
		toast.show();
	}

	public void updateShelfStateMap(){
		if (shoppingList != null && shoppingList.getShelves() != null && !shoppingList.getShelves().isEmpty()) {
			for (Shelf shelf : shoppingList.getShelves()) {
				// Existing entries are kept; with map {5: false} and shelves 5 open and 7 closed,
				// the map becomes {5: false, 7: false}.
				if (!shelfStateMap.containsKey(shelf.getId())) {
					shelfStateMap.put(shelf.getId(), shelf.isOpen());
				}
			}
		}
	}

	public void openCloseShelf(Shelf shelf, int position) {
		// Both the shelf flag and the map entry are flipped from the map value, which must exist
		// for this id, since a missing entry makes unboxing fail; true gives a closed shelf and
		// false in the map.
		shelf.setOpen(!shelfStateMap.get(shelf.getId()));
		shelfStateMap.put(shelf.getId(), !shelfStateMap.get(shelf.getId()));
		updateFragmentsContent();
		DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
	}
	
	public void updateFragmentsContent() {
		// With no list loaded nothing is refreshed.
		if(shoppingList != null){
			updateActionBar();
			shoppingFragment.notifyAdapter();
			preparingListFragment.notifyAdapter();
		}
	}
	
	private void share() {
		if (currentPosition == PREPARING_FRAGMENT_INDEX) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shoppingList.getSharedContent());
			// The subject carries the list date formatted by DateHelper.
			intent.putExtra(Intent.EXTRA_SUBJECT, "[MFSC] liste du " + DateHelper.getDefaultFormat(shoppingList.getDate()));
			AnalyticsHelper.sendEvent(this, "Liste de courses", "liste partagée", null, (long) shoppingList.getId());
			startActivity(Intent.createChooser(intent, getString(R.string.prepare_share_list)));
		}
	}
	
	public boolean isRenaming() {
		return isRenaming;
	}
	
	public boolean isDialogVisible() {
		return dialogVisible;
	}
	
	public void setDialogVisible(boolean dialogVisible) {
		this.dialogVisible = dialogVisible;
	}
	
	public void launchVideoActivity(){
		Intent intent = new Intent(this, VideoActivity.class);
		// Passes false under the Boolean class name key.
		intent.putExtra(Boolean.class.getName(), false);
		startActivity(intent);
	}
	
	public boolean leaveActivity() {
		// Order of exits: renaming ends first, then delete or move mode, and only then is the
		// activity left; true means the activity stays open.
		if (isRenaming) {
			actionBarHelper.hideNameEditValue();
			switchRenameMode(false);
			return true;
		}
		// The mode is reset directly here, not through switchShoppingListMode; the shopping
		// fragment is switched back only when leaving move mode.
		if (shoppingListMode == ShoppingListMode.DELETE || shoppingListMode == ShoppingListMode.MOVE) {
			headerBar.setVisibility(View.VISIBLE);
			ShoppingListMode previousMode = shoppingListMode;
			shoppingListMode = ShoppingListMode.NORMAL;
			preparingListFragment.switchPrepareMode(shoppingListMode);
			if (previousMode == ShoppingListMode.MOVE) {
				shoppingFragment.switchPrepareMode(shoppingListMode);
			}
			actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
			actionBarHelper.addTextButton(R.id.menu_more, R.string.menu_options);
			updateActionBar();
			return true;
		} else {
			// Without a list there is nothing to return, so the caller gets false and nothing
			// finishes.
			if (shoppingList == null) {
				return false;
			}
			// An article still pending deletion in the preparing fragment is removed and saved
			// before leaving.
			if (preparingListFragment.getDeleteArticle() != null) {
				shoppingList.removeArticle(preparingListFragment.getDeleteArticle());
				DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The list goes back to the caller as a parcelable under the ShoppingList class name
			// key.
			bundle.putParcelable(ShoppingList.class.getName(), shoppingList);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}

}
