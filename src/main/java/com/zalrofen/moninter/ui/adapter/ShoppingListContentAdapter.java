/*
 * Flattens a shopping list into list rows: each shelf, followed by its articles only while that
 * shelf is expanded, and binds each row to one of four recycled layouts. The host context must be
 * a PrepareListActivity, because every pass reads the shopping list, the shelf expand map and the
 * current mode (normal, delete or move) from it. notifyDataSetChanged rebuilds the row list before
 * the list view redraws. getView then picks a layout from getItemViewType, reuses or inflates a
 * holder, and shows or hides controls for the mode. Images come from the DataManager cache or are
 * downloaded, with tag checks so a recycled row keeps only its own picture.
 */
package com.zalrofen.moninter.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.benefit.PersonalBenefitDetailActivity;
import com.zalrofen.moninter.ui.shoppinglist.PrepareListActivity;
import com.zalrofen.moninter.ui.shoppinglist.PrepareListFragment;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.StringUtils;
import com.zalrofen.moninter.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click and long-click listener for the row controls, so the adapter itself
 * receives every click wired in getView. Row views get their bound model object as a tag, which
 * lets a handler know which article was touched.
 */
public class ShoppingListContentAdapter extends ArrayAdapter<Object> implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Row type ids returned by getItemViewType; the list view only hands a recycled convertView to
	 * getView for a row with the same id.
	 */
	public static final int ITEM_VIEW_TYPE_SHELF = 0;
	public static final int ITEM_VIEW_TYPE_ARTICLE = 1;
	public static final int ITEM_VIEW_TYPE_CATALOG_ARTICLE = 2;
	public static final int ITEM_VIEW_TYPE_BENEFIT_ARTICLE = 3;
	/**
	 * Must stay greater than the largest type id (3), because the list view keeps one recycle pool
	 * for each id below this count.
	 */
	protected static final int ITEM_VIEW_TYPE_COUNT = 4;
	
	/**
	 * The holder and current* fields are rewritten on every getView call and describe only the row
	 * being bound at that moment.
	 */
	protected LayoutInflater			mInflater;
	protected ShelfViewHolder			shelfHolder;
	protected ArticleHolder 			articleHolder;
	protected CatalogArticleHolder 		catalogArticleHolder;
	protected BenefitArticleHolder 		benefitArticleHolder;
	
	protected ArrayList<Object> 		mContent;
	protected Shelf 					currentShelf;
	protected Article 					currentArticle;
	protected CatalogArticle			currentCatalogArticle;
	protected int						currentType;
	
	protected BaseFragment				fragment;
	protected boolean 					isPreparing = false;	//If true the adapter is displayed in the prepare list fragment
	/**
	 * Articles ticked in delete mode, toggled by updateCheckedItemsForDelete and read in getView
	 * to choose the red or empty check box.
	 */
	protected ArrayList<GenericArticle>	checkedArticlesForDelete;
	protected View 						viewToHide;
	/**
	 * Rebuilt on each call to the layout helpers, so they hold only the last row's parameters.
	 */
	private RelativeLayout.LayoutParams articleNameParams;
	private RelativeLayout.LayoutParams countParams;
	
	/**
	 * Mode (preparing or not) is fixed here from the fragment's class. The content is built right
	 * away, so getCount is correct before the first notify; the context must already be a
	 * PrepareListActivity or the cast in updateContent fails.
	 */
	public ShoppingListContentAdapter(Context context, int resource, BaseFragment fragment) {
		super(context, resource);
		this.fragment = fragment;
		isPreparing = fragment instanceof PrepareListFragment;
		mInflater = LayoutInflater.from(context);
		checkedArticlesForDelete = new ArrayList<GenericArticle>(); 
		updateContent();
	}
	
	/**
	 * Rebuilds mContent from the activity's current list and shelf states before the base class
	 * tells the list view to redraw, so shelf expand/collapse and list edits show up.
	 */
	@Override
	public void notifyDataSetChanged() {
		updateContent();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list; a later updateContent clears it and switches to a new one, so a
	 * reference kept by a caller goes empty.
	 */
	public ArrayList<Object> getContent() {
		return mContent;
	}

	/** Updates adapter's contents considering the Shelf Visibility state of List<Shelf> **/
	protected void updateContent() {
		// Clearing the old list before replacing it empties any reference earlier handed out by
		// getContent.
		if (mContent != null)
			mContent.clear();
		mContent = new ArrayList<Object>();
		
		// With no shopping list the content stays empty and getCount returns 0.
		if ( ((PrepareListActivity) getContext()).getShoppingList() != null) {
			for (Shelf shelf : ((PrepareListActivity) getContext()).getShoppingList().getShelves()) {
				mContent.add(shelf);
				final HashMap<Long, Boolean> shelfStateMap = ((PrepareListActivity) getContext()).getShelfStateMap();
				// The map value decides whether a shelf is expanded: true adds all its articles
				// right after the shelf row. For example, shelves A (expanded, 2 articles) and B
				// (collapsed) give rows A, a1, a2, B.
				if (shelfStateMap.get(shelf.getId()))
					for (Object article : shelf.getArticles())
						mContent.add(article);
			}
		}
	}
	
	/**
	 * Picks the layout by the object's class. An Article whose keywords equal exactly "avantage
	 * personnel" gets the benefit layout; any other Article the plain one. Anything that is
	 * neither Article nor CatalogArticle is treated as a shelf.
	 */
	@Override
	public int getItemViewType(int position) {
		if (mContent.get(position) instanceof Article){
			Logger.d("mot clés " + ((Article)mContent.get(position)).getKeyWords());
			if ("avantage personnel".equals(((Article)mContent.get(position)).getKeyWords())){
				Logger.d(" on a un avantage perso : AddArticleFromListAdapter");
				return ITEM_VIEW_TYPE_BENEFIT_ARTICLE;
			} else {
				return ITEM_VIEW_TYPE_ARTICLE;
			}
			
		}
		else if (mContent.get(position) instanceof CatalogArticle) {
			return ITEM_VIEW_TYPE_CATALOG_ARTICLE;
		}
		else {
			return ITEM_VIEW_TYPE_SHELF;
		}
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}
	
	/**
	 * Null and empty content both give 0 rows.
	 */
	@Override
	public int getCount() {
		if (mContent == null || mContent.isEmpty())
			return 0;
		return mContent.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mContent.get(position);
	}

	/**
	 * The id is the row position, so ids change whenever rows are added, removed or collapsed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Binds one row. Each branch reuses the holder stored in the view tag when a recycled view
	 * comes in, otherwise inflates and caches it. It then sets text, image, layout parameters and
	 * mode-dependent controls, and stores the bound model object as a tag on the clickable views.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		currentType = getItemViewType(position);
		// Read once per row so the branches below and setItemsVisibility bind against the same
		// mode the activity reports.
		final PrepareListActivity.ShoppingListMode shoppingListMode = ((PrepareListActivity) getContext()).getShoppingListMode();
		
		if (currentType == ITEM_VIEW_TYPE_SHELF) {
			if (convertView == null) {
				shelfHolder = new ShelfViewHolder();
				convertView = mInflater.inflate(R.layout.prepare_list_shelf_row, null);
				shelfHolder.mainContainer = convertView.findViewById(R.id.prepare_list_shelf_main_container);
				shelfHolder.text = (TextView) convertView.findViewById(R.id.prepare_list_text);
				shelfHolder.grip = (ImageView) convertView.findViewById(R.id.prepare_list_grip);
				shelfHolder.arrow = (ImageView) convertView.findViewById(R.id.prepare_list_arrow);
				shelfHolder.img = (ImageView) convertView.findViewById(R.id.prepare_list_img);
				convertView.setTag(shelfHolder);
			} else {
				shelfHolder = (ShelfViewHolder) convertView.getTag();
			}
			
			currentShelf = (Shelf) getItem(position);
			final int sizeValue = currentShelf.getArticles().size();
			// Exactly one article uses the singular string; 0 and 2 or more use the plural one.
			final String articleCount = sizeValue == 1 ? 
					" / " + getContext().getString(R.string.prepare_list_single_product, sizeValue) : 
						" / " + getContext().getString(R.string.prepare_list_multiple_products, sizeValue);
					
					
			final SpannableString text = new SpannableString(currentShelf.getName() + articleCount);
			// The small style and black colour start one character past the name, after the space,
			// so they cover the "/" and the count suffix and leave the name as it is. For example,
			// with the name "Fruits" the span starts at index 7.
			text.setSpan(new TextAppearanceSpan(getContext(), R.style.PrepareSmallText), currentShelf.getName().length() + 1, text.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.black)), currentShelf.getName().length() + 1, text.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			shelfHolder.text.setText(text, TextView.BufferType.SPANNABLE);
			
			// Uses the same expand map as updateContent, so the arrow matches whether this shelf's
			// articles are in the rows.
			shelfHolder.arrow.setImageResource(((PrepareListActivity) getContext()).getShelfStateMap().get(currentShelf.getId()) ? R.drawable.arrow_on : R.drawable.arrow_right);

			// Shelf image
			final String url = currentShelf.getImageUrl();
			// The URL is stored on the image view so the download callback can check the view
			// still belongs to this shelf after recycling.
			shelfHolder.img.setTag(url);
			if(!TextUtils.isEmpty(url)){
				Bitmap bitmap = DataManager.getInstance().getImage(url);
				if(bitmap != null){
					shelfHolder.img.setImageBitmap(bitmap);
				} else {
					// Runs on a different path from the UI thread, so the result is posted through
					// the activity's handler. The bitmap is drawn only when it arrived and the
					// view's tag still equals the requested URL.
					DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
						@Override
						public void onImageDownloaded(final String url, final Bitmap bitmap, final View view) {
							((BaseActivity) getContext()).getHandler().post(new Runnable() {
								
								@Override
								public void run() {
									if(bitmap != null && url.equals((String) view.getTag())){
										((ImageView) view).setImageBitmap(bitmap);
									} else {
										((ImageView) view).setImageResource(R.drawable.category_default_img);
									}
								}
							});
						}
					}, url, shelfHolder.img, true, true);
					// Shows the default picture while the download is pending, so a recycled row
					// does not keep another shelf's image.
					shelfHolder.img.setImageResource(R.drawable.category_default_img);
				}
			} else {
				shelfHolder.img.setImageResource(R.drawable.category_default_img);
			}

			
			// Only move mode shows the drag grip on shelf rows.
			switch (shoppingListMode) {
			case NORMAL:
				shelfHolder.grip.setVisibility(View.GONE);
				break;
			case DELETE:
				shelfHolder.grip.setVisibility(View.GONE);
				break;
			case MOVE:
				shelfHolder.grip.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
		}
		else if (currentType == ITEM_VIEW_TYPE_ARTICLE) {
			if (convertView == null) {
				articleHolder = new ArticleHolder();
				convertView = mInflater.inflate(R.layout.prepare_list_article_row, null);
				articleHolder.mainContainer = convertView.findViewById(R.id.prepare_list_article_main_container);
				articleHolder.deleteContainer = convertView.findViewById(R.id.prepare_list_delete_container);
				articleHolder.minusTrashContainer = convertView.findViewById(R.id.prepare_list_minus_trash_container);
				articleHolder.text = (TextView) convertView.findViewById(R.id.prepare_list_text);
				articleHolder.count = (TextView) convertView.findViewById(R.id.prepare_list_count);
				articleHolder.plus = (ImageButton) convertView.findViewById(R.id.prepare_list_plus);
				articleHolder.minus = (ImageButton) convertView.findViewById(R.id.prepare_list_minus);
				articleHolder.trash = (ImageView) convertView.findViewById(R.id.prepare_list_trash);
				articleHolder.deleteCheck = (ImageView) convertView.findViewById(R.id.prepare_list_delete_check);
				articleHolder.caddieCheck = (ImageView) convertView.findViewById(R.id.prepare_list_caddie_check);
				articleHolder.topSeparator = (ImageView) convertView.findViewById(R.id.prepare_list_top_separator);
				articleHolder.grip = (ImageView) convertView.findViewById(R.id.prepare_list_grip);
				articleHolder.trash.setOnClickListener(this);
				articleHolder.minus.setOnClickListener(this);
				articleHolder.plus.setOnClickListener(this);
				articleHolder.deleteCheck.setOnClickListener(this);
				articleHolder.caddieCheck.setOnClickListener(this);
				articleHolder.text.setOnClickListener(this);
				articleHolder.count.setOnClickListener(this);
				convertView.setTag(articleHolder);
			}
			else {
				articleHolder = (ArticleHolder) convertView.getTag();
			}
			
			currentArticle = (Article) getItem(position);
			
			// Large and extra-large screens get the name passed through StringUtils.toTruncate;
			// other screens show it in full.
			if (UIUtils.isLargeScreen(getContext()) || UIUtils.isXLargeScreen(getContext()))
				articleHolder.text.setText(StringUtils.toTruncate(currentArticle.getName()));
			else
				articleHolder.text.setText(currentArticle.getName());
			
			// Must run before the mode switch below: it sets the mode-wide defaults, and the
			// normal-mode branch then overrides plus, minus and trash for each article.
			setItemsVisibility(articleHolder);	
			setTextLayoutParams(articleHolder.text, false);
			setCountLayoutParams(articleHolder.count);
			
			// Top Separator visibility
						
			final boolean firstItemInShelf = getItemViewType(position - 1) == ITEM_VIEW_TYPE_SHELF;
			articleHolder.topSeparator.setVisibility(firstItemInShelf ? View.VISIBLE : View.GONE);
					
			switch (shoppingListMode) {
			case NORMAL:
				articleHolder.count.setText(String.valueOf(currentArticle.getAmount()));
				articleHolder.count.setTag(currentArticle);
				articleHolder.plus.setTag(currentArticle);
				
				// In the prepare list the quantity can be edited. Minus shows only for an amount
				// above 0 and trash only at 0, so an amount of 2 shows minus, and an amount of 0
				// swaps it for trash.
				if (isPreparing) {
					articleHolder.plus.setVisibility(View.VISIBLE);
					articleHolder.minus.setVisibility(currentArticle.getAmount() > 0 ? View.VISIBLE : View.GONE);
					articleHolder.trash.setVisibility(currentArticle.getAmount() == 0 ? View.VISIBLE : View.GONE);
					articleHolder.minus.setTag(currentArticle);
					articleHolder.trash.setTag(currentArticle);
				} else {
					// Outside the prepare list the row is a shopping checklist: no quantity
					// buttons, and a green box once the article is marked stripped.
					articleHolder.plus.setVisibility(View.GONE);
					articleHolder.minus.setVisibility(View.GONE);
					articleHolder.trash.setVisibility(View.GONE);
					articleHolder.caddieCheck.setTag(currentArticle);
					articleHolder.caddieCheck.setImageResource(currentArticle.isStripped() ? R.drawable.check_box_on_green : R.drawable.check_box_off);
				}
				
				articleHolder.text.setTag(currentArticle);
				articleHolder.text.setOnLongClickListener(this);
				break;
			// The delete box mirrors membership in checkedArticlesForDelete; contains compares
			// with equals.
			case DELETE:
				articleHolder.deleteCheck.setTag(currentArticle);
				articleHolder.deleteCheck.setImageResource(checkedArticlesForDelete.contains(currentArticle) ? R.drawable.check_box_on_red : R.drawable.check_box_off);
				articleHolder.text.setTag(currentArticle);
				articleHolder.text.setOnLongClickListener(null);
				break;
			// Long presses are dropped in move mode by clearing the text's listener.
			case MOVE:
				articleHolder.text.setOnLongClickListener(null);
				break;
			default:
				break;
			}
		}
		
		// Catalog Article
		else if (currentType == ITEM_VIEW_TYPE_CATALOG_ARTICLE) {
			if (convertView == null) {
				catalogArticleHolder = new CatalogArticleHolder();
				convertView = mInflater.inflate(R.layout.prepare_list_catalog_article_row, null);
				catalogArticleHolder.mainContainer = convertView.findViewById(R.id.prepare_list_article_main_container);
				catalogArticleHolder.deleteContainer = convertView.findViewById(R.id.prepare_list_delete_container);
				catalogArticleHolder.minusTrashContainer = convertView.findViewById(R.id.prepare_list_minus_trash_container);
				catalogArticleHolder.text = (TextView) convertView.findViewById(R.id.prepare_list_text);
				catalogArticleHolder.textContainer = convertView.findViewById(R.id.prepare_list_text_container);
				catalogArticleHolder.count = (TextView) convertView.findViewById(R.id.prepare_list_count);
				catalogArticleHolder.plus = (ImageButton) convertView.findViewById(R.id.prepare_list_plus);
				catalogArticleHolder.minus = (ImageButton) convertView.findViewById(R.id.prepare_list_minus);
				catalogArticleHolder.trash = (ImageView) convertView.findViewById(R.id.prepare_list_trash);
				catalogArticleHolder.deleteCheck = (ImageView) convertView.findViewById(R.id.prepare_list_delete_check);
				catalogArticleHolder.caddieCheck = (ImageView) convertView.findViewById(R.id.prepare_list_caddie_check);
				catalogArticleHolder.grip = (ImageView) convertView.findViewById(R.id.prepare_list_grip);
				catalogArticleHolder.img = (ImageView) convertView.findViewById(R.id.prepare_list_catalog_article_img);
				catalogArticleHolder.seeDetails = (TextView) convertView.findViewById(R.id.prepare_list_see_details);
				catalogArticleHolder.topSeparator = (ImageView) convertView.findViewById(R.id.prepare_list_top_separator);
				catalogArticleHolder.trash.setOnClickListener(this);
				catalogArticleHolder.minus.setOnClickListener(this);
				catalogArticleHolder.plus.setOnClickListener(this);
				catalogArticleHolder.deleteCheck.setOnClickListener(this);
				catalogArticleHolder.caddieCheck.setOnClickListener(this);
				catalogArticleHolder.text.setOnClickListener(this);
				catalogArticleHolder.textContainer.setOnClickListener(this);
				catalogArticleHolder.img.setOnClickListener(this);
				catalogArticleHolder.seeDetails.setOnClickListener(this);
				catalogArticleHolder.count.setOnClickListener(this);
				convertView.setTag(catalogArticleHolder);
			} else {
				catalogArticleHolder = (CatalogArticleHolder) convertView.getTag();
			}
			
			// Catalog rows use the same name truncation rule as plain articles, and also tag
			// seeDetails and the image with the article for the click handler.
			currentCatalogArticle = (CatalogArticle) getItem(position);
			if (UIUtils.isLargeScreen(getContext()) || UIUtils.isXLargeScreen(getContext()))
				catalogArticleHolder.text.setText(StringUtils.toTruncate(currentCatalogArticle.getName()));
			else
				catalogArticleHolder.text.setText(currentCatalogArticle.getName());
				
			catalogArticleHolder.seeDetails.setTag(currentCatalogArticle);
			catalogArticleHolder.img.setTag(currentCatalogArticle);
			setItemsVisibility(catalogArticleHolder);	
			// The catalog layout sizes the text container, not the text view, so the container is
			// placed right of the image.
			setTextLayoutParams(catalogArticleHolder.textContainer, true);
			setCountLayoutParams(catalogArticleHolder.count);
			
			// Top Separator visibility
			
			final boolean firstItemInShelf = getItemViewType(position - 1) == ITEM_VIEW_TYPE_SHELF;
			catalogArticleHolder.topSeparator.setVisibility(firstItemInShelf ? View.VISIBLE : View.GONE);
			
			// Image
			if (currentCatalogArticle.getArticleImages() != null && !currentCatalogArticle.getArticleImages().isEmpty()) {
				// Only the first image's picto URL is used; a null URL leaves the image view
				// untouched.
				final String url = ((CatalogArticle.CatalogArticleImage) currentCatalogArticle.getArticleImages().get(0)).getSrcPicto();
				if (url != null) {
					Bitmap bitmap = DataManager.getInstance().getImage(url);
					if(bitmap != null){
						catalogArticleHolder.img.setImageBitmap(bitmap);
					} else {
						DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
							@Override
							public void onImageDownloaded(final String url, final Bitmap bitmap, final View view) {
								// The image view's tag is the catalog article bound at that
								// moment. The bitmap is posted only if that article's first picto
								// still equals the downloaded URL, which drops results for a row
								// that was recycled meanwhile.
								CatalogArticle tagged = (CatalogArticle) view.getTag();
								if (tagged.getArticleImages() != null && !tagged.getArticleImages().isEmpty()
										&& url.equals(tagged.getArticleImages().get(0).getSrcPicto())){
									((BaseActivity) getContext()).getHandler().post(new Runnable() {
										@Override
										public void run() {
											if(bitmap != null){
												((ImageView) view).setImageBitmap(bitmap);
											} else {
												((ImageView) view).setImageResource(R.drawable.category_default_img);
											}
										}
									});
								}
							}
						}, url, catalogArticleHolder.img, false, true);
						// The default picture fills the gap until the download callback replaces
						// it.
						catalogArticleHolder.img.setImageResource(R.drawable.category_default_img);
					}
				}
			} else {
				catalogArticleHolder.img.setImageResource(R.drawable.category_default_img);
			}
			
			switch (shoppingListMode) {
			case NORMAL:
				catalogArticleHolder.count.setText(String.valueOf(currentCatalogArticle.getAmount()));
				catalogArticleHolder.count.setTag(currentCatalogArticle);
				catalogArticleHolder.plus.setTag(currentCatalogArticle);
				
				if (isPreparing) {
					catalogArticleHolder.plus.setVisibility(View.VISIBLE);
					catalogArticleHolder.minus.setVisibility(currentCatalogArticle.getAmount() > 0 ? View.VISIBLE : View.GONE);
					catalogArticleHolder.trash.setVisibility(currentCatalogArticle.getAmount() == 0 ? View.VISIBLE : View.GONE);
					catalogArticleHolder.minus.setTag(currentCatalogArticle);
					catalogArticleHolder.trash.setTag(currentCatalogArticle);
				} else {
					catalogArticleHolder.plus.setVisibility(View.GONE);
					catalogArticleHolder.minus.setVisibility(View.GONE);
					catalogArticleHolder.trash.setVisibility(View.GONE);
					catalogArticleHolder.caddieCheck.setTag(currentCatalogArticle);
					catalogArticleHolder.caddieCheck.setImageResource(currentCatalogArticle.isStripped() ? R.drawable.check_box_on_green : R.drawable.check_box_off);
				}
				
				catalogArticleHolder.text.setTag(currentCatalogArticle);
				catalogArticleHolder.textContainer.setTag(currentCatalogArticle);
				
				// In normal mode long presses on the text, its container, the details link and the
				// image all go to this adapter's onLongClick; delete and move modes clear them
				// below.
				catalogArticleHolder.text.setOnLongClickListener(this);
				catalogArticleHolder.textContainer.setOnLongClickListener(this);
				catalogArticleHolder.seeDetails.setTag(currentCatalogArticle);
				catalogArticleHolder.seeDetails.setOnLongClickListener(this);
				catalogArticleHolder.img.setOnLongClickListener(this);
				break;
			case DELETE:
				catalogArticleHolder.deleteCheck.setTag(currentCatalogArticle);
				catalogArticleHolder.deleteCheck.setImageResource(checkedArticlesForDelete.contains(currentCatalogArticle) ? R.drawable.check_box_on_red : R.drawable.check_box_off);
				catalogArticleHolder.text.setTag(currentCatalogArticle);
				catalogArticleHolder.textContainer.setTag(currentCatalogArticle);
				
				catalogArticleHolder.text.setOnLongClickListener(null);
				catalogArticleHolder.textContainer.setOnLongClickListener(null);
				catalogArticleHolder.img.setOnLongClickListener(null);
				catalogArticleHolder.seeDetails.setOnLongClickListener(null);
				break;
			case MOVE:
				catalogArticleHolder.text.setOnLongClickListener(null);
				catalogArticleHolder.img.setOnLongClickListener(null);
				catalogArticleHolder.seeDetails.setOnLongClickListener(null);
				break;
			default:
				break;
			}
			
			
		}
		
		// set article display benefit Article
		else if (currentType == ITEM_VIEW_TYPE_BENEFIT_ARTICLE){
			if(convertView == null){
				benefitArticleHolder = new BenefitArticleHolder();
				convertView = mInflater.inflate(R.layout.prepare_list_benefit_article_row, null);
				benefitArticleHolder.mainContainer = convertView.findViewById(R.id.prepare_list_article_main_container);
				benefitArticleHolder.deleteContainer = convertView.findViewById(R.id.prepare_list_delete_container);
				benefitArticleHolder.minusTrashContainer = convertView.findViewById(R.id.prepare_list_minus_trash_container);
				benefitArticleHolder.text = (TextView) convertView.findViewById(R.id.prepare_list_text);
				benefitArticleHolder.text2 = (TextView) convertView.findViewById(R.id.prepare_list_text_2);
				benefitArticleHolder.count = (TextView) convertView.findViewById(R.id.prepare_list_count);
				benefitArticleHolder.plus = (ImageButton) convertView.findViewById(R.id.prepare_list_plus);
				benefitArticleHolder.minus = (ImageButton) convertView.findViewById(R.id.prepare_list_minus);
				benefitArticleHolder.trash = (ImageView) convertView.findViewById(R.id.prepare_list_trash);
				benefitArticleHolder.deleteCheck = (ImageView) convertView.findViewById(R.id.prepare_list_delete_check);
				benefitArticleHolder.caddieCheck = (ImageView) convertView.findViewById(R.id.prepare_list_caddie_check);
				benefitArticleHolder.grip = (ImageView) convertView.findViewById(R.id.prepare_list_grip);
				benefitArticleHolder.img = (ImageView) convertView.findViewById(R.id.prepare_list_benefit_article_img);
				benefitArticleHolder.carteFid = (ImageView) convertView.findViewById(R.id.ic_fid_button_red);
				benefitArticleHolder.seeDetails = (TextView) convertView.findViewById(R.id.prepare_list_see_details);
				benefitArticleHolder.topSeparator = (ImageView) convertView.findViewById(R.id.prepare_list_top_separator);
				benefitArticleHolder.trash.setOnClickListener(this);
				benefitArticleHolder.minus.setOnClickListener(this);
				benefitArticleHolder.plus.setOnClickListener(this);
				benefitArticleHolder.deleteCheck.setOnClickListener(this);
				benefitArticleHolder.caddieCheck.setOnClickListener(this);
				benefitArticleHolder.img.setOnClickListener(this);
				benefitArticleHolder.count.setOnClickListener(this);
				benefitArticleHolder.grip.setVisibility(View.GONE);
				convertView.setTag(benefitArticleHolder);
			} else {
				benefitArticleHolder = (BenefitArticleHolder) convertView.getTag();
			}

			
			// Benefit rows wrap a plain Article whose id selects the voucher. Integer.valueOf on
			// the id's string form throws NumberFormatException if the id does not fit an int.
			currentArticle = (Article) getItem(position);
			Logger.d("benefit current article : " + currentArticle.getId());
			Load2CardVoucher pbCurrent = DataManager.getInstance().getPersonalBenefitV2(Integer.valueOf("" + currentArticle.getId()));
			// When getPersonalBenefitV2 returns a voucher without an id, the already loaded
			// benefit list is used instead.
			if(pbCurrent.getId() == null){
				pbCurrent = DataManager.getInstance().getLoadedPersonalBenefit(Integer.valueOf("" + currentArticle.getId()));
			}
			benefitArticleHolder.text.setText(pbCurrent.getHeadline());
			// The cart text is cut with toTruncate using a limit of 25.
			benefitArticleHolder.text2.setText(StringUtils.toTruncate(pbCurrent.getTextCart(), 25));
			
			final String url = pbCurrent.getImage();
			// Captured so the posted callback can compare it with the article the row shows when
			// the bitmap arrives.
			final Article boundArticle = currentArticle;
			if(!TextUtils.isEmpty(url)){
				Bitmap bitmap = DataManager.getInstance().getImage(url);
				if(bitmap != null){
					benefitArticleHolder.img.setImageBitmap(bitmap);
				} else {
					DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
						@Override
						public void onImageDownloaded(final String url, final Bitmap bitmap, final View view) {
							((BaseActivity) getContext()).getHandler().post(new Runnable() {
								
								@Override
								public void run() {
									// The image view's tag is this row's holder (set further
									// down), and that holder's text tag is the article now bound.
									// An identity mismatch means the row was recycled for another
									// benefit, so the stale bitmap is dropped.
									if(((BenefitArticleHolder) view.getTag()).text.getTag() != boundArticle){
										return;
									}
									if(bitmap != null){
										((ImageView) view).setImageBitmap(bitmap);
									} else {
										((ImageView) view).setImageResource(R.drawable.category_default_img);
									}
								}
							});
						}
					}, url, benefitArticleHolder.img, true, true);
					benefitArticleHolder.img.setImageResource(R.drawable.category_default_img);
				}
			} else {
				benefitArticleHolder.img.setImageResource(R.drawable.category_default_img);
			}
			// ImageView caps in pixels.
			benefitArticleHolder.img.setMaxHeight(50); 
			benefitArticleHolder.img.setMaxWidth(50); 
			
			
			benefitArticleHolder.text.setTag(currentArticle);
			benefitArticleHolder.seeDetails.setTag(currentArticle);
			// Unlike the other rows, the benefit image is tagged with its holder, which the
			// download callback above relies on.
			benefitArticleHolder.img.setTag(benefitArticleHolder);
			
			// Benefit rows keep their inflated text layout; only visibility and the count position
			// are reset.
			setItemsVisibility(benefitArticleHolder);
			setCountLayoutParams(benefitArticleHolder.count);
			
			// Top Separator visibility
			
			final boolean firstItemInShelf = getItemViewType(position - 1) == ITEM_VIEW_TYPE_SHELF;
			benefitArticleHolder.topSeparator.setVisibility(firstItemInShelf ? View.VISIBLE : View.GONE);
			
			switch (shoppingListMode) {
			case NORMAL:
				benefitArticleHolder.count.setText(String.valueOf(currentArticle.getAmount()));
				benefitArticleHolder.count.setTag(currentArticle);
				benefitArticleHolder.plus.setTag(currentArticle);
				
				if (isPreparing) {
					benefitArticleHolder.plus.setVisibility(View.VISIBLE);
					benefitArticleHolder.minus.setVisibility(currentArticle.getAmount() > 0 ? View.VISIBLE : View.GONE);
					benefitArticleHolder.trash.setVisibility(currentArticle.getAmount() == 0 ? View.VISIBLE : View.GONE);
					benefitArticleHolder.minus.setTag(currentArticle);
					benefitArticleHolder.trash.setTag(currentArticle);
				} else {
					benefitArticleHolder.plus.setVisibility(View.GONE);
					benefitArticleHolder.minus.setVisibility(View.GONE);
					benefitArticleHolder.trash.setVisibility(View.GONE);
					benefitArticleHolder.caddieCheck.setTag(currentArticle);
					benefitArticleHolder.caddieCheck.setImageResource(currentArticle.isStripped() ? R.drawable.check_box_on_green : R.drawable.check_box_off);
				}
				
				benefitArticleHolder.text.setTag(currentArticle);
				benefitArticleHolder.text.setOnLongClickListener(this);
				benefitArticleHolder.seeDetails.setTag(currentArticle);
				benefitArticleHolder.seeDetails.setOnLongClickListener(this);
				benefitArticleHolder.img.setOnLongClickListener(this);

				break;
			case DELETE:
				benefitArticleHolder.deleteCheck.setTag(currentArticle);
				benefitArticleHolder.deleteCheck.setImageResource(checkedArticlesForDelete.contains(currentArticle) ? R.drawable.check_box_on_red : R.drawable.check_box_off);
				benefitArticleHolder.text.setTag(currentArticle);
				
				benefitArticleHolder.text.setOnLongClickListener(null);
				benefitArticleHolder.img.setOnLongClickListener(null);
				break;
			case MOVE:
				benefitArticleHolder.text.setOnLongClickListener(null);
				benefitArticleHolder.img.setOnLongClickListener(null);
				break;
			default:
				break;
			}
			
			//montrer plus de détails sur l'avantage
			final Context context = this.getContext();
			// A new listener is set on each bind. It reads the article from the clicked view's tag
			// rather than from a field, so it opens the benefit the row shows at click time.
			benefitArticleHolder.seeDetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// set current personnal benefit for detail activity
						Load2CardVoucher pbCurrent = DataManager.getInstance().getPersonalBenefitV2(Integer.valueOf("" + ((Article) v.getTag()).getId()));
						if(pbCurrent.getId() == null){
							pbCurrent = DataManager.getInstance().getLoadedPersonalBenefit(Integer.valueOf("" + ((Article) v.getTag()).getId()));
						}
						// The chosen voucher is handed to the detail screen through the
						// DataManager field, with its list button hidden. The screen starts for a
						// result with request code 1 and a true flag keyed by Boolean's class
						// name.
						pbCurrent.setHideListButton(true);
			    		DataManager.getInstance().mPersonalBenefitViewedV2 = pbCurrent;
		            	Intent intent = new Intent(context, PersonalBenefitDetailActivity.class);
		            	intent.putExtra(Boolean.class.getName(), true);
		            	
		            	((BaseActivity) context).startActivityForResult(intent, 1);
		            	((BaseActivity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						

					}catch(Exception e)
                    {
                        // Any failure while resolving the voucher or starting the screen is logged
                        // only, so the click does nothing visible instead of crashing.
                        Logger.d(e.getMessage());
                    }
		    		
					
				}
			});
			
		}
		
		return convertView;
	}
	
	
	/**
	 * Sets the per-mode defaults for an article row. Normal mode shows count and all quantity
	 * buttons and, outside the prepare list, the caddie box. Delete mode shows only the delete
	 * box, and move mode only the grip. The text stays visible in every mode.
	 */
	protected void setItemsVisibility(ArticleHolder holder) {
		final PrepareListActivity.ShoppingListMode shoppingListMode = ((PrepareListActivity) getContext()).getShoppingListMode();
		holder.text.setVisibility(View.VISIBLE);
		switch (shoppingListMode) {
		case NORMAL:
			holder.count.setVisibility(View.VISIBLE);
			holder.plus.setVisibility(View.VISIBLE);
			holder.minus.setVisibility(View.VISIBLE);
			holder.trash.setVisibility(View.VISIBLE);
			holder.grip.setVisibility(View.GONE);
			holder.deleteCheck.setVisibility(View.GONE);
			holder.caddieCheck.setVisibility(isPreparing ? View.GONE : View.VISIBLE);
			break;
		case DELETE:
			holder.count.setVisibility(View.GONE);
			holder.plus.setVisibility(View.GONE);
			holder.minus.setVisibility(View.GONE);
			holder.trash.setVisibility(View.GONE);
			holder.grip.setVisibility(View.GONE);
			holder.deleteCheck.setVisibility(View.VISIBLE);
			holder.caddieCheck.setVisibility(View.GONE);
			break;
		case MOVE:
			holder.count.setVisibility(View.GONE);
			holder.plus.setVisibility(View.GONE);
			holder.minus.setVisibility(View.GONE);
			holder.trash.setVisibility(View.GONE);
			holder.grip.setVisibility(View.VISIBLE);
			holder.deleteCheck.setVisibility(View.GONE);
			holder.caddieCheck.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Views of a plain article row; the catalog and benefit holders extend it so
	 * setItemsVisibility and setCountLayoutParams accept all three.
	 */
	public static class ArticleHolder {
		public View mainContainer, deleteContainer, minusTrashContainer, caddieCross;
		public TextView text, count;
		public ImageButton plus;
		public ImageButton minus;
		public ImageView trash;
		public ImageView grip;
		public ImageView topSeparator;
		public ImageView caddieCheck;
		public ImageView deleteCheck;
	}
	
	/**
	 * Views of a shelf header row, cached in the row's tag.
	 */
	public static class ShelfViewHolder {
		public View mainContainer;
		public TextView text;
		public ImageView grip;
		public ImageView arrow;
		public ImageView img;
	}
	
	/**
	 * Adds the picture, the details link and the text container that the catalog layout positions
	 * instead of the text itself.
	 */
	public static class CatalogArticleHolder extends ArticleHolder {
		public ImageView img;
		public TextView seeDetails;
		public View textContainer;
		
	}
	/**
	 * Adds the second text line, the picture, the details link and the loyalty card icon of
	 * benefit rows.
	 */
	public static class BenefitArticleHolder extends ArticleHolder{
		public TextView seeDetails;
		public TextView text2;
		public ImageView img;
		public ImageView carteFid;
		
	}
	
	/**
	 * Creates fresh parameters on each call so rules from an earlier mode do not stay on a
	 * recycled view. Catalog text fills the height right of the picture; plain text wraps and is
	 * vertically centred right of the item container. Only normal mode adds the rule ending the
	 * text before the minus/trash container, so the text does not run under the buttons.
	 */
	private void setTextLayoutParams(View text, boolean isCatalogArticle){
		// Layout Text
		articleNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, isCatalogArticle ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (isCatalogArticle) 
			articleNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.prepare_list_catalog_article_img);
		else {
			articleNameParams.addRule(RelativeLayout.RIGHT_OF, R.id.prepare_list_item_container);
			articleNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		
		final PrepareListActivity.ShoppingListMode shoppingListMode = ((PrepareListActivity) getContext()).getShoppingListMode();
		if (shoppingListMode == PrepareListActivity.ShoppingListMode.NORMAL)
			articleNameParams.addRule(RelativeLayout.LEFT_OF, R.id.prepare_list_minus_trash_container);
		
		text.setLayoutParams(articleNameParams);
		
	}
	
	/**
	 * Gives the count a square box of the dimension resource and centres it vertically. In the
	 * prepare list it sits left of the plus button with no margin; otherwise it is aligned to the
	 * right edge with a right margin of BaseActivity.toPixel(5.0F).
	 */
	private void setCountLayoutParams(View count){
		// Layout Count
		final int countSize = (int) getContext().getResources().getDimension(R.dimen.prepare_list_row_article_count_size);
		countParams = new RelativeLayout.LayoutParams(countSize, countSize);
		countParams.addRule(RelativeLayout.CENTER_VERTICAL);
		if( isPreparing){
			countParams.addRule(RelativeLayout.LEFT_OF, R.id.prepare_list_plus);
			countParams.setMargins(0, 0, 0, 0);
		} else {
			countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			countParams.setMargins(0, 0, BaseActivity.toPixel(5.0F), 0);
		}
		count.setLayoutParams(countParams);
		
	}
	
	
	/**
	 * Receives clicks from every control wired in getView and does nothing here; click behaviour
	 * has to be added in this method or an override.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Returning false leaves long presses unconsumed, so the view's normal handling goes on.
	 */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	
	/**
	 * Out-of-range indexes are ignored. The row is removed only from mContent; the next
	 * notifyDataSetChanged rebuilds from the shopping list, so the removal lasts only if the list
	 * itself was changed too.
	 */
	public void onRemove(int which) {
		if (which < 0 || which >= mContent.size())
			return;
		mContent.remove(which);
	}

	/**
	 * Toggles membership: a first call with an article ticks it and a second call with an equal
	 * article unticks it. The prepare list fragment then refreshes its delete bar, for example to
	 * reflect the new count.
	 */
	public void updateCheckedItemsForDelete(final GenericArticle selectedArticle) {
		if (checkedArticlesForDelete.contains(selectedArticle))
			checkedArticlesForDelete.remove(selectedArticle);
		else
			checkedArticlesForDelete.add(selectedArticle);
		
		if (fragment instanceof PrepareListFragment) 
			((PrepareListFragment) fragment).updateDeleteBar();
	}

	/**
	 * Returns the live list that getView checks, so changes by the caller show on the next redraw.
	 */
	public ArrayList<GenericArticle> getCheckedArticlesForDelete() {
		return checkedArticlesForDelete;
	}

	/**
	 * Replaces the list the adapter reads and toggles; the caller's list object is used directly,
	 * and call notifyDataSetChanged to redraw the boxes.
	 */
	public void setCheckedArticlesForDelete(ArrayList<GenericArticle> checkedArticlesForDelete) {
		this.checkedArticlesForDelete = checkedArticlesForDelete;
	}


}
