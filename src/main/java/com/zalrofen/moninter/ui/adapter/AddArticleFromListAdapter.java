/*
 * Backs a list screen where the user picks articles to add to a shopping list, flattening category
 * rows (Family or Shelf) and their articles into one scrolling list. The constructor gets the
 * target shopping list from the hosting activity according to the fragment type, builds the
 * open/closed map for categories, then builds the displayed rows. Every notifyDataSetChanged
 * rebuilds those rows from objects and categoryStateMap, so callers change either one and then
 * notify. getView binds one of four row layouts chosen by getItemViewType, and clicks come back to
 * onClick, which edits checkedArticles and amounts and passes the selection to the fragment's add
 * bar.
 */
package com.zalrofen.moninter.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Family;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.PersonalBenefit;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromCatalogActivity;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromChecklistActivity;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromListFragment;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.AddArticleFromOldListActivity;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.StringUtils;
import com.zalrofen.moninter.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows are read from mContent, not from ArrayAdapter's own storage: the super constructor is given
 * no list, so getCount and getItem are overridden to read mContent.
 */
public class AddArticleFromListAdapter extends ArrayAdapter<Object> implements View.OnClickListener {

	/**
	 * Must equal the number of ITEM_VIEW_TYPE_* values (0 to 3) so the ListView keeps a separate
	 * recycling pool per row type; getView casts a recycled row's tag to the holder class of the
	 * current type and relies on this separation.
	 */
	private static final int ITEM_VIEW_TYPE_COUNT = 4;

	public static final int ITEM_VIEW_TYPE_CATEGORY = 0;

	public static final int ITEM_VIEW_TYPE_ARTICLE = 1;

	public static final int ITEM_VIEW_TYPE_CATALOG_ARTICLE = 2;

	public static final int ITEM_VIEW_TYPE_BENEFIT_ARTICLE = 3;

	private LayoutInflater mInflater;

	/**
	 * Top-level source list as given by the caller; a category in it may be expanded into its
	 * articles when mContent is built.
	 */
	private ArrayList<Object> objects;

	/**
	 * Rows actually displayed: each entry of objects, followed by its articles when it is an open
	 * Family or Shelf. Rebuilt by updateContent.
	 */
	private ArrayList<Object> mContent;

	/**
	 * Category id mapped to its open flag. updateContent and getView unbox the value for a
	 * category, so every category in objects needs an entry or a NullPointerException is thrown.
	 */
	private HashMap<Long, Boolean> categoryStateMap;

	private AddArticleFromListFragment fragment;

	/**
	 * Articles the user has selected; contains and remove decide membership, so GenericArticle
	 * equality decides what counts as a duplicate.
	 */
	private ArrayList<GenericArticle> checkedArticles;

	/**
	 * Shopping list the articles are added to; it stays null for a fragment type the constructor's
	 * switch does not cover, and then no row is shown as already present.
	 */
	private ShoppingList originShoppingList;

	/**
	 * Cached views of a category row, stored as the row's tag; getView fills only mainContainer,
	 * text, arrow and img.
	 */
	static class CategoryViewHolder {
		public ImageView arrow;

		public TextView text;

		public ImageView img;

		public TextView count;

		public View bottomSeparator;

		public View container;

		public View countContainer;

		public View mainContainer;
	}

	/**
	 * count, plus and minus are looked up only for the CATALOG fragment type and stay null for the
	 * other types.
	 */
	static class ArticleHolder {
		public TextView text;

		public ImageView check;

		public ImageButton minus;

		public ImageButton plus;

		public TextView count;

		public View topSeparator;
	}

	public static class CatalogArticleHolder extends ArticleHolder {
		public ImageView img;

		public TextView seeDetails;

		public View textContainer;
	}

	public static class BenefitArticleHolder extends ArticleHolder {
		public ImageView img;

		public TextView seeDetails;

		public TextView text2;
	}

	/**
	 * These holder fields are reassigned on each getView call and hold only the row being bound at
	 * that moment; they carry nothing from one row to the next.
	 */
	private CategoryViewHolder categoryHolder;

	private ArticleHolder articleHolder;

	private CatalogArticleHolder catalogArticleHolder;

	private BenefitArticleHolder benefitArticleHolder;

	/**
	 * Like the holders, these current-item fields are overwritten on each getView call.
	 */
	private int currentType;

	private Category currentCategory;

	private Article currentArticle;

	private CatalogArticle currentCatalogArticle;

	public AddArticleFromListAdapter(Context context, int textViewResourceId, ArrayList<Object> objects,
			AddArticleFromListFragment fragment, boolean openCategories) {
		super(context, textViewResourceId);
		mInflater = LayoutInflater.from(context);
		this.objects = objects;
		this.fragment = fragment;
		// The context must be the activity class matching the fragment type, because it is cast to
		// that class to fetch the shopping list; a mismatch throws ClassCastException.
		switch (fragment.getFragmentType()) {
		case CHECK_LIST:
			originShoppingList = ((AddArticleFromChecklistActivity) getContext()).getShoppingList();
			break;
		case OLD_LIST:
			originShoppingList = ((AddArticleFromOldListActivity) getContext()).getShoppingList();
			break;
		case CATALOG:
			originShoppingList = ((AddArticleFromCatalogActivity) getContext()).getShoppingList();
			break;
		}
		// Selection starts empty; setCheckedArticles can replace it later.
		checkedArticles = new ArrayList<GenericArticle>();
		// The state map has to exist before updateContent runs, since it looks up every Family and
		// Shelf in it.
		initCategoryStateMap(objects, openCategories);
		updateContent();
	}

	/**
	 * Builds a new map instead of merging, so earlier open/closed states are lost; every Category
	 * in objects gets the same opened flag, and other entries are ignored.
	 */
	public void initCategoryStateMap(ArrayList<Object> objects, boolean opened) {
		categoryStateMap = new HashMap<Long, Boolean>();
		for (Object category : objects) {
			if (category instanceof Category) {
				Log.d("Categories", ((Category) category).getName());
				categoryStateMap.put(((Category) category).getId(), opened);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilding mContent before the super call lets the ListView, when it re-queries getCount
		// and getView, see the new flattening; opening or closing a category therefore shows only
		// after this call.
		updateContent();
		super.notifyDataSetChanged();
	}

	/**
	 * Example: objects [ShelfA with 2 articles, ShelfB with 1] with A open and B closed gives
	 * [ShelfA, a1, a2, ShelfB], so getCount returns 4.
	 */
	private void updateContent() {
		if (mContent != null) {
			mContent.clear();
		}
		mContent = new ArrayList<Object>();
		for (Object object : objects) {
			mContent.add(object);
			if (object instanceof Family) {
				if (categoryStateMap.get(((Family) object).getId())) {
					for (Article article : ((Family) object).getArticles()) {
						mContent.add(article);
					}
				}
				// A Family is finished here, so the Shelf check below is skipped for it.
				continue;
			}
			if (object instanceof Shelf) {
				if (categoryStateMap.get(((Shelf) object).getId())) {
					for (Object article : ((Shelf) object).getArticles()) {
						mContent.add(article);
					}
				}
			}

		}
	}

	/**
	 * An Article whose keyword string equals the fixed benefit keyword gets the benefit layout,
	 * any other Article gets the plain article layout, and a CatalogArticle gets the catalog
	 * layout. Every other row falls through to the category type, and getView then casts that item
	 * to Category.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = ITEM_VIEW_TYPE_CATEGORY;
		if (mContent.get(position) instanceof Article) {
			Logger.d("mot clés " + ((Article) mContent.get(position)).getKeyWords());
			if ("avantage personnel".equals(((Article) mContent.get(position)).getKeyWords())) {
				Logger.d(" on a un avantage perso : AddArticleFromListAdapter");
				type = ITEM_VIEW_TYPE_BENEFIT_ARTICLE;
			} else {
				type = ITEM_VIEW_TYPE_ARTICLE;
			}
		} else if (mContent.get(position) instanceof CatalogArticle) {
			type = ITEM_VIEW_TYPE_CATALOG_ARTICLE;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return ((mContent != null) && (!mContent.isEmpty())) ? mContent.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there are no rows; otherwise position must lie within mContent or get
		// throws.
		return ((mContent != null) && (!mContent.isEmpty())) ? mContent.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever a category above it opens or closes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row type decides the layout and holder; a recycled convertView always comes from the
		// pool of the same type, so its tag can be cast to that type's holder.
		currentType = getItemViewType(position);
		if (currentType == ITEM_VIEW_TYPE_CATEGORY) {
			if (convertView == null) {
				categoryHolder = new CategoryViewHolder();

				// Inflated with a null parent, so the layout's root layout params are not taken
				// from the ListView.
				convertView = mInflater.inflate(R.layout.prepare_list_shelf_row, null);

				categoryHolder.mainContainer = convertView.findViewById(R.id.prepare_list_shelf_main_container);
				categoryHolder.text = (TextView) convertView.findViewById(R.id.prepare_list_text);
				categoryHolder.arrow = (ImageView) convertView.findViewById(R.id.prepare_list_arrow);
				categoryHolder.img = (ImageView) convertView.findViewById(R.id.prepare_list_img);
				// The grip is hidden only when the row is inflated; a recycled row keeps it hidden
				// because its views are reused as-is.
				convertView.findViewById(R.id.prepare_list_grip).setVisibility(View.GONE);
				convertView.setTag(categoryHolder);
			} else {
				categoryHolder = (CategoryViewHolder) convertView.getTag();
			}
			currentCategory = (Category) getItem(position);
			if (currentCategory instanceof Shelf) {
				// Example: a shelf named "Fruits" with 3 articles gets " / " plus the plural
				// string; both spans start at index 7 (name length 6 + 1), the slash, and run to
				// the end, so only the count part gets the small text style and count colour.
				int articleNumber = ((Shelf) currentCategory).getArticles().size();
				String articleCount;
				// Exactly 1 selects the singular string; 0 and every other count use the plural
				// string.
				if (articleNumber == 1) {
					articleCount = " / " + getContext().getString(R.string.prepare_list_single_product, articleNumber);
				} else {
					articleCount = " / " + getContext().getString(R.string.prepare_list_multiple_products, articleNumber);
				}

				SpannableString text = new SpannableString(currentCategory.getName() + articleCount);
				text.setSpan(new TextAppearanceSpan(getContext(), R.style.PrepareSmallText),
						currentCategory.getName().length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				text.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(
						R.color.prepare_list_shelf_count_color)), currentCategory.getName().length() + 1, text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				categoryHolder.text.setText(text, TextView.BufferType.SPANNABLE);
			} else {
				categoryHolder.text.setText(currentCategory.getName());
			}
			// The arrow shows the open/closed state; the unboxing needs this category's id to be
			// present in categoryStateMap.
			categoryHolder.arrow.setImageResource(categoryStateMap.get(currentCategory.getId()) ? R.drawable.arrow_on
					: R.drawable.arrow_right);
			String url = currentCategory.getImageUrl();
			// The URL is stored as the image view's tag so the download callback can tell whether
			// the view has since been rebound to another URL.
			categoryHolder.img.setTag(url);
			if (!TextUtils.isEmpty(url)) {
				// A bitmap already held by DataManager is shown directly; otherwise a download is
				// requested and the default image is shown for now.
				Bitmap bitmap = DataManager.getInstance().getImage(url);
				if (bitmap != null) {
					categoryHolder.img.setImageBitmap(bitmap);
				} else {
					DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
						@Override
						public void onImageDownloaded(final String url, final Bitmap bitmap, final View view) {
							((BaseActivity) getContext()).getHandler().post(new Runnable() {
								@Override
								public void run() {
									// Runs through the activity's handler; the bitmap is applied
									// only when it is non-null and the view's tag still equals the
									// downloaded URL, otherwise the default category image is set.
									if (bitmap != null && url.equals(((String) view.getTag()))) {
										((ImageView) view).setImageBitmap(bitmap);
									} else {
										((ImageView) view).setImageResource(R.drawable.category_default_img);
									}
								}
							});
						}
					}, url, categoryHolder.img, true, true);
					categoryHolder.img.setImageResource(R.drawable.category_default_img);
				}
			} else {
				// Categories without an image URL show the default image.
				categoryHolder.img.setImageResource(R.drawable.category_default_img);
			}
		} else if (currentType == ITEM_VIEW_TYPE_ARTICLE) {
			if (convertView == null) {
				articleHolder = new ArticleHolder();
				convertView = mInflater.inflate(R.layout.prepare_list_article_row, null);
				articleHolder.text = (TextView) convertView.findViewById(R.id.prepare_list_text);

				articleHolder.check = (ImageView) convertView.findViewById(R.id.prepare_list_caddie_check);
				articleHolder.topSeparator = (ImageView) convertView.findViewById(R.id.prepare_list_top_separator);
				// Only the CATALOG type looks up the quantity controls, so they stay null in
				// holders built for other types.
				if (fragment.getFragmentType() == AddArticleFromListFragment.FragmentType.CATALOG) {
					articleHolder.count = (TextView) convertView.findViewById(R.id.prepare_list_count);
					articleHolder.plus = (ImageButton) convertView.findViewById(R.id.prepare_list_plus);
					articleHolder.minus = (ImageButton) convertView.findViewById(R.id.prepare_list_minus);
				}
				// Quantity controls, grip and delete check are hidden once at inflation and stay
				// hidden for every later reuse of this row.
				setItemsVisibility(convertView, articleHolder, currentArticle);
				convertView.setTag(articleHolder);
			} else {
				articleHolder = (ArticleHolder) convertView.getTag();
			}
			currentArticle = (Article) getItem(position);
			// On large and extra-large screens the name goes through StringUtils.toTruncate; other
			// screens show it in full.
			if (UIUtils.isLargeScreen(getContext()) || UIUtils.isXLargeScreen(getContext())) {
				articleHolder.text.setText(StringUtils.toTruncate(currentArticle.getName()));
			} else {
				articleHolder.text.setText(currentArticle.getName());
			}
			articleHolder.text.setTag(currentArticle);
			articleHolder.check.setVisibility(View.VISIBLE);
			articleHolder.check.setTag(currentArticle);
			// A top separator is shown only for the first article directly below a category row;
			// position 0 has no row above it, so it never gets one.
			boolean firstItemInShelf = position == 0 ? false : getItemViewType(position - 1) == ITEM_VIEW_TYPE_CATEGORY;
			articleHolder.topSeparator.setVisibility(firstItemInShelf ? View.VISIBLE : View.GONE);
			// A non-null result from containsArticle means the article is already in the target
			// list: the row shows the caddie icon and black text, and its listeners are cleared so
			// it cannot be toggled. Listeners are set or cleared on every bind because a recycled
			// row keeps the previous row's listeners.
			if (originShoppingList != null && originShoppingList.containsArticle(currentArticle) != null) {
				articleHolder.check.setImageResource(R.drawable.ic_add_caddie);
				articleHolder.text.setTextColor(getContext().getResources().getColor(R.color.black));
				articleHolder.text.setOnClickListener(null);
				articleHolder.check.setOnClickListener(null);
			} else {
				articleHolder.text.setOnClickListener(this);
				articleHolder.check.setOnClickListener(this);
				// Checked articles show black text and the blue checkbox; unchecked ones show
				// light grey text and the empty checkbox.
				articleHolder.text.setTextColor(getContext()
						.getResources()
						.getColor(
								checkedArticles.contains(currentArticle) ? R.color.black : R.color.grey_mfsc_light));
				articleHolder.check.setImageResource(checkedArticles.contains(currentArticle) ? R.drawable.check_box_on_blue
						: R.drawable.check_box_off);
			}
		} else if (currentType == ITEM_VIEW_TYPE_CATALOG_ARTICLE) {
			if (convertView == null) {
				catalogArticleHolder = new CatalogArticleHolder();
				convertView = mInflater.inflate(R.layout.prepare_list_catalog_article_row, null);
				catalogArticleHolder.text = (TextView) convertView.findViewById(R.id.prepare_list_text);
				catalogArticleHolder.textContainer = convertView.findViewById(R.id.prepare_list_text_container);
				catalogArticleHolder.check = (ImageView) convertView.findViewById(R.id.prepare_list_caddie_check);
				catalogArticleHolder.topSeparator = (ImageView) convertView.findViewById(R.id.prepare_list_top_separator);
				if (fragment.getFragmentType() == AddArticleFromListFragment.FragmentType.CATALOG) {
					catalogArticleHolder.count = (TextView) convertView.findViewById(R.id.prepare_list_count);
					catalogArticleHolder.plus = (ImageButton) convertView.findViewById(R.id.prepare_list_plus);
					catalogArticleHolder.minus = (ImageButton) convertView.findViewById(R.id.prepare_list_minus);
				}
				catalogArticleHolder.img = (ImageView) convertView.findViewById(R.id.prepare_list_catalog_article_img);
				catalogArticleHolder.seeDetails = (TextView) convertView.findViewById(R.id.prepare_list_see_details);
				setItemsVisibility(convertView, catalogArticleHolder, currentArticle);
				convertView.setTag(catalogArticleHolder);
			} else {
				catalogArticleHolder = (CatalogArticleHolder) convertView.getTag();
			}
			currentCatalogArticle = (CatalogArticle) getItem(position);
			if (UIUtils.isLargeScreen(getContext()) || UIUtils.isXLargeScreen(getContext())) {
				catalogArticleHolder.text.setText(StringUtils.toTruncate(currentCatalogArticle.getName()));
			} else {
				catalogArticleHolder.text.setText(currentCatalogArticle.getName());
			}

			catalogArticleHolder.text.setTag(currentCatalogArticle);
			catalogArticleHolder.textContainer.setTag(currentCatalogArticle);
			catalogArticleHolder.check.setVisibility(View.VISIBLE);
			catalogArticleHolder.check.setTag(currentCatalogArticle);
			catalogArticleHolder.seeDetails.setTag(currentCatalogArticle);
			// Same first-under-category separator rule as plain articles.
			catalogArticleHolder.topSeparator.setVisibility(position != 0
					&& getItemViewType(position - 1) == ITEM_VIEW_TYPE_CATEGORY ? View.VISIBLE : View.GONE);
			// Checklist and old-list screens use grey text and the blue checkbox for the checked
			// state; the catalog screen keeps black text, uses the red checkbox, and shows the
			// current amount, tagging plus and minus with the article so onClick can change it.
			switch (fragment.getFragmentType()) {
			case CHECK_LIST:
			case OLD_LIST:
				catalogArticleHolder.text.setTextColor(getContext().getResources().getColor(
						checkedArticles.contains(currentCatalogArticle) ? R.color.black : R.color.grey_mfsc_light));
				catalogArticleHolder.check.setImageResource(checkedArticles.contains(currentCatalogArticle) ? R.drawable.check_box_on_blue
						: R.drawable.check_box_off);
				break;
			case CATALOG:
				catalogArticleHolder.text.setTextColor(getContext().getResources().getColor(R.color.black));
				catalogArticleHolder.check.setImageResource(checkedArticles.contains(currentCatalogArticle) ? R.drawable.check_box_on_red
						: R.drawable.check_box_off);
				catalogArticleHolder.count.setText(String.valueOf(currentCatalogArticle.getAmount()));
				catalogArticleHolder.plus.setTag(currentCatalogArticle);
				catalogArticleHolder.minus.setTag(currentCatalogArticle);
				break;
			default:
				break;
			}
			// This runs after the switch, so for an article already in the list the caddie icon
			// and black text replace what the switch set.
			if (originShoppingList != null && originShoppingList.containsArticle(currentCatalogArticle) != null) {
				catalogArticleHolder.check.setImageResource(R.drawable.ic_add_caddie);
				catalogArticleHolder.text.setTextColor(getContext().getResources().getColor(R.color.black));
				catalogArticleHolder.text.setOnClickListener(null);
				catalogArticleHolder.textContainer.setOnClickListener(null);
				catalogArticleHolder.check.setOnClickListener(null);
			} else {
				catalogArticleHolder.text.setOnClickListener(this);
				catalogArticleHolder.textContainer.setOnClickListener(this);
				catalogArticleHolder.check.setOnClickListener(this);
			}
			// See details keeps its listener even for articles already in the list; onClick acts
			// on it only for the OLD_LIST type.
			catalogArticleHolder.seeDetails.setOnClickListener(this);
			catalogArticleHolder.seeDetails.setTag(currentCatalogArticle);
		} else if (currentType == ITEM_VIEW_TYPE_BENEFIT_ARTICLE) {
			if (convertView == null) {
				benefitArticleHolder = new BenefitArticleHolder();
				convertView = mInflater.inflate(R.layout.prepare_list_benefit_article_row, null);
				benefitArticleHolder.text = (TextView) convertView.findViewById(R.id.prepare_list_text);
				benefitArticleHolder.text2 = (TextView) convertView.findViewById(R.id.prepare_list_text_2);

				benefitArticleHolder.check = (ImageView) convertView.findViewById(R.id.prepare_list_caddie_check);
				benefitArticleHolder.topSeparator = (ImageView) convertView.findViewById(R.id.prepare_list_top_separator);
				if (fragment.getFragmentType() == AddArticleFromListFragment.FragmentType.CATALOG) {
					benefitArticleHolder.count = (TextView) convertView.findViewById(R.id.prepare_list_count);
					benefitArticleHolder.plus = (ImageButton) convertView.findViewById(R.id.prepare_list_plus);
					benefitArticleHolder.minus = (ImageButton) convertView.findViewById(R.id.prepare_list_minus);
				}
				benefitArticleHolder.img = (ImageView) convertView.findViewById(R.id.prepare_list_benefit_article_img);
				benefitArticleHolder.seeDetails = (TextView) convertView.findViewById(R.id.prepare_list_see_details);
				setItemsVisibility(convertView, benefitArticleHolder, currentArticle);
				convertView.setTag(benefitArticleHolder);
			} else {
				benefitArticleHolder = (BenefitArticleHolder) convertView.getTag();
			}
			currentArticle = (Article) getItem(position);
			Logger.d("benefit current article : " + currentArticle.getId());
			// An empty PersonalBenefit is the fallback when no entry in DataManager's list has
			// this article's id; its fields are then used as they are for headline, text and
			// image.
			PersonalBenefit pbCurrent = new PersonalBenefit();

			// Linear search through DataManager's benefit list; the first entry with a matching id
			// is used.
			for (PersonalBenefit pb : DataManager.getInstance().mPersonalBenefitList) {
				if (pb.getId() == currentArticle.getId()) {
					pbCurrent = pb;
					break;
				}
			}

			benefitArticleHolder.text.setText(pbCurrent.getHeadline());
			benefitArticleHolder.text2.setText(StringUtils.toTruncate(pbCurrent.getTextCart(), 25));
			// The benefit image uses the same tag-and-download scheme as category images.
			String url = pbCurrent.getImage();
			benefitArticleHolder.img.setTag(url);

			if (!TextUtils.isEmpty(url)) {
				Bitmap bitmap = DataManager.getInstance().getImage(url);
				if (bitmap != null) {
					benefitArticleHolder.img.setImageBitmap(bitmap);
				} else {
					DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
						@Override
						public void onImageDownloaded(final String url, final Bitmap bitmap, final View view) {
							((BaseActivity) getContext()).getHandler().post(new Runnable() {
								@Override
								public void run() {
									if (bitmap != null && url.equals(((String) view.getTag()))) {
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

			benefitArticleHolder.text.setTag(currentArticle);
			benefitArticleHolder.check.setVisibility(View.VISIBLE);
			benefitArticleHolder.check.setTag(currentArticle);
			boolean firstItemInShelf = position == 0 ? false : getItemViewType(position - 1) == ITEM_VIEW_TYPE_CATEGORY;
			benefitArticleHolder.topSeparator.setVisibility(firstItemInShelf ? View.VISIBLE : View.GONE);

			benefitArticleHolder.text.setTag(currentArticle);
			benefitArticleHolder.check.setVisibility(View.VISIBLE);
			benefitArticleHolder.check.setTag(currentArticle);
			benefitArticleHolder.seeDetails.setTag(currentArticle);
			benefitArticleHolder.topSeparator.setVisibility(firstItemInShelf ? View.VISIBLE : View.GONE);

			// Same already-in-list rule as plain articles: caddie icon, black text and no
			// listeners; otherwise checked state picks text colour and checkbox.
			if (originShoppingList != null && originShoppingList.containsArticle(currentArticle) != null) {
				benefitArticleHolder.check.setImageResource(R.drawable.ic_add_caddie);
				benefitArticleHolder.text.setTextColor(getContext().getResources().getColor(R.color.black));
				benefitArticleHolder.text.setOnClickListener(null);
				benefitArticleHolder.check.setOnClickListener(null);
			} else {
				benefitArticleHolder.text.setOnClickListener(this);
				benefitArticleHolder.check.setOnClickListener(this);
				benefitArticleHolder.text
						.setTextColor(getContext().getResources().getColor(
								checkedArticles.contains(currentArticle) ? R.color.black : R.color.grey_mfsc_light));
				benefitArticleHolder.check.setImageResource(checkedArticles.contains(currentArticle) ? R.drawable.check_box_on_blue
						: R.drawable.check_box_off);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Checkbox, text and text container all toggle the tagged article. Every case that changes
		// the selection or an amount ends with notifyDataSetChanged, which rebuilds mContent and
		// redraws the rows.
		switch (view.getId()) {
		case R.id.prepare_list_caddie_check:
		case R.id.prepare_list_text:
		case R.id.prepare_list_text_container:
			updateCheckedItems((GenericArticle) view.getTag());
			notifyDataSetChanged();
			break;
		case R.id.prepare_list_plus:
			GenericArticle article = (GenericArticle) view.getTag();

			// Example: amount 0 becomes 1 and the article is selected if it was not;
			// updateCheckedItems keeps amount 1 because it is already above 0.
			article.setAmount(article.getAmount() + 1);
			if (!checkedArticles.contains(article)) {
				updateCheckedItems(article);
			}
			notifyDataSetChanged();
			break;
		case R.id.prepare_list_minus:
			article = (GenericArticle) view.getTag();
			// Example: a checked article at amount 1 goes to 0 and is unchecked; at amount 2 it
			// goes to 1 and stays checked.
			article.setAmount(article.getAmount() - 1);
			if (checkedArticles.contains(article) && article.getAmount() == 0) {

				updateCheckedItems(article);
			}
			notifyDataSetChanged();
			break;
		case R.id.prepare_list_see_details:
			// Details open only from the old-list screen; the article id is narrowed to int for
			// the activity call.
			if (fragment.getFragmentType() == AddArticleFromListFragment.FragmentType.OLD_LIST) {
				((AddArticleFromOldListActivity) getContext()).launchCatalogActicleActivity((int) ((GenericArticle) view
						.getTag()).getId(), false);
			}
			break;
		}
	}

	// Set the items visibility according to the fragment type
	private void setItemsVisibility(View convertView, ArticleHolder holder, GenericArticle article) {
		// Each of the three listed types hides plus, the minus/trash container and the count and
		// clears the plus and minus listeners; grip and delete check are hidden whatever the type.
		switch (fragment.getFragmentType()) {
		case CHECK_LIST:
		case OLD_LIST:
		case CATALOG:
			convertView.findViewById(R.id.prepare_list_plus).setVisibility(View.GONE);
			convertView.findViewById(R.id.prepare_list_minus_trash_container).setVisibility(View.GONE);
			convertView.findViewById(R.id.prepare_list_count).setVisibility(View.GONE);
			convertView.findViewById(R.id.prepare_list_plus).setOnClickListener(null);
			convertView.findViewById(R.id.prepare_list_minus).setOnClickListener(null);
			break;
		}
		convertView.findViewById(R.id.prepare_list_grip).setVisibility(View.GONE);
		convertView.findViewById(R.id.prepare_list_delete_check).setVisibility(View.GONE);
	}

	/**
	 * Toggles the article: removes it when present, otherwise adds it and raises an amount of 0 or
	 * less to 1, so a newly selected article counts as one unit. The fragment's add bar then
	 * receives the whole selection list.
	 */
	private void updateCheckedItems(GenericArticle article) {
		if (checkedArticles.contains(article)) {
			checkedArticles.remove(article);
		} else {
			checkedArticles.add(article);
			if (article.getAmount() <= 0) {
				article.setAmount(1);
			}
		}

		Spannable buttonLabel = new SpannableString("   "
				+ getContext().getString(R.string.check_list_add_articles, checkedArticles.size()));
		buttonLabel.setSpan(new ImageSpan(getContext().getApplicationContext(), R.drawable.check_box_off,
				ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (fragment instanceof AddArticleFromListFragment) {
			((AddArticleFromListFragment) fragment).updateAddArticleBar(checkedArticles);
		}
	}

	/**
	 * Stores the given list itself, so later toggles change the caller's list; call
	 * notifyDataSetChanged to redraw the checkboxes.
	 */
	public void setCheckedArticles(ArrayList<GenericArticle> checkedArticles) {
		this.checkedArticles = checkedArticles;
	}

	public ArrayList<GenericArticle> getCheckedArticles() {
		// Returns the live selection list rather than a copy.
		return checkedArticles;
	}

	public HashMap<Long, Boolean> getCategoryStateMap() {
		// Live map: a caller can flip a category's flag and then call notifyDataSetChanged to
		// expand or collapse it.
		return categoryStateMap;
	}

	/**
	 * The new map needs an entry for every category in objects before the next
	 * notifyDataSetChanged, because updateContent and getView unbox its values.
	 */
	public void setCategoryStateMap(HashMap<Long, Boolean> categoryStateMap) {
		this.categoryStateMap = categoryStateMap;
	}

	public ArrayList<Object> getObjects() {
		return objects;
	}

	/**
	 * Sets every category to openCategories and drops earlier states; mContent is rebuilt only on
	 * the next notifyDataSetChanged.
	 */
	public void setObjects(ArrayList<Object> objects, boolean openCategories) {
		this.objects = objects;
		initCategoryStateMap(objects, openCategories);
	}
}
