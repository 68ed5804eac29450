/*
 * Shows a bottom bar for the shopping caddie: a header with an item count and an arrow, and a list
 * of the articles already in the caddie. The articles live in the inherited items list. Each add
 * or remove method changes that list, tells the adapter to redraw, refreshes the count in the
 * header, and hides the list once it is empty. The inner adapter draws two kinds of row, one for
 * Article and one for every other entry, which it treats as CatalogArticle. It reuses holders
 * stored in view tags and passes each row click to the inherited listener. The header and adapter
 * exist only after init has run.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.adapter.ShoppingListContentAdapter.ArticleHolder;
import com.zalrofen.moninter.ui.adapter.ShoppingListContentAdapter.CatalogArticleHolder;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.StringUtils;
import com.zalrofen.moninter.utils.UIUtils;

import java.util.ArrayList;

public class AnimatedShoppingCaddieLayout extends AnimatedBottomBarLayout {

	private ShoppingCaddieAdapter adapter;
	private TypefaceTextView caddieCount;
	private View caddieTitleBar;

	public AnimatedShoppingCaddieLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor init is skipped, so adapter and caddieCount stay null; the null
		// checks in updateHeader, startFeedbackAnimation and notifyDataSetChanged cover that case.
		if (!isInEditMode()) init(context);

	}

	public AnimatedShoppingCaddieLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		if (!isInEditMode()) init(context);
	}

	public AnimatedShoppingCaddieLayout(Context context) {
		super(context);
		if (!isInEditMode()) init(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		LayoutInflater.from(context).inflate(R.layout.animated_bar_layout, this);
		// The header is inflated without a parent, which drops the root layout params of its
		// layout, so it is added below with explicit full-width, wrap-content params.
		caddieTitleBar = LayoutInflater.from(context).inflate(R.layout.shopping_caddie_header, null);
		caddieCount = (TypefaceTextView) caddieTitleBar.findViewById(R.id.shopping_caddie_count);
		caddieArrow = (ImageView) caddieTitleBar.findViewById(R.id.shopping_caddie_arrow);
		headerContainer.addView(caddieTitleBar,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		adapter = new ShoppingCaddieAdapter(getContext(), R.layout.animated_bar_item_row);
		list.setAdapter(adapter);
		// The list starts hidden; only setPopupVisibility makes it visible again.
		list.setVisibility(GONE);
	}

	private void updateHeader() {
		if (items != null && caddieCount != null) {
			// The badge shows the raw entry count, so three articles in the caddie display "3".
			caddieCount.setText(String.valueOf(items.size()));
		}
	}

	public void startFeedbackAnimation() {
		if (caddieCount != null) caddieCount.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));
	}

	/**
	 * Does nothing when the caddie is empty, so an empty list can never be popped up. When hiding,
	 * only the out animation is started here and the list's visibility is left unchanged.
	 */
	public void setPopupVisibility(boolean show) {
		if (items != null && !items.isEmpty()) {
			updateAnimations();
			if (show) list.setVisibility(VISIBLE);
			startAnimation(show ? pushBottomIn : pushBottomOut);
		}
	}

	@Override
	public boolean isShownOnScreen() {
		// Whether the popup counts as shown depends only on the list's visibility, not on the
		// running animation.
		return list.getVisibility() == VISIBLE;
	}

	/*
	 * ITEMS MANIPULATORS
	 */
	@Override
	public ArrayList<Object> getItems() {
		return items;
	}

	/**
	 * Membership uses the article's equals, so an equal but distinct instance counts as contained.
	 */
	public boolean containsArticle(GenericArticle article) {
		return items != null && items != null ? items.contains(article) : false;
	}

	public void addArticles(ArrayList<GenericArticle> articles) {
		addArticles(articles, false);
	}

	/**
	 * Unlike addArticle, this appends at the end with no duplicate check, and plays the count
	 * animation only when withFeedback is true.
	 */
	public void addArticles(ArrayList<GenericArticle> articles, boolean withFeedback) {
		if (articles != null && articles != null) {
			items.addAll(articles);
			notifyDataSetChanged();
			if (withFeedback) startFeedbackAnimation();
			updateHeader();
		}
	}

	public void addArticle(GenericArticle article) {
		if (items != null && article != null && !items.contains(article)) {
			// A single article goes to index 0, so the newest one is at the top; duplicates are
			// skipped silently and produce no feedback.
			items.add(0, article);
			notifyDataSetChanged();
			startFeedbackAnimation();
			updateHeader();
		}
	}

	public void removeArticle(GenericArticle article) {
		if (items != null && article != null && items.contains(article)) {
			items.remove(article);
			notifyDataSetChanged();
			updateHeader();
			// Hiding the list when the last article leaves makes isShownOnScreen report false for
			// an empty caddie.
			if (items.isEmpty()) list.setVisibility(GONE);
		}
	}

	public void removeArticles(ArrayList<GenericArticle> articles) {
		if (articles != null) {
			// removeAll drops every equal occurrence, so an article added twice through
			// addArticles is removed entirely.
			items.removeAll(articles);
			notifyDataSetChanged();
			updateHeader();
			if (items.isEmpty()) list.setVisibility(GONE);
		}
	}

	public void clearArticles() {
		if (items != null) {
			items.clear();
			notifyDataSetChanged();
			updateHeader();
			list.setVisibility(GONE);
		}
	}

	/**
	 * Every mutator calls this after changing items; once onDestroy has cleared the adapter it
	 * does nothing.
	 */
	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter = null;
		}
	}

	/**
	 * Adapts the outer items list directly rather than its own array storage, which is why
	 * getCount and getItem read items.
	 */
	class ShoppingCaddieAdapter extends ArrayAdapter<Object> implements OnClickListener {

		public final static int ITEM_VIEW_TYPE_ARTICLE = 0;
		public final static int ITEM_VIEW_TYPE_CATALOG_ARTICLE = 1;
		/**
		 * Reporting two view types makes ListView keep a separate recycling pool for each, so a
		 * convertView passed to getView always carries the holder type of its row.
		 */
		protected final static int ITEM_VIEW_TYPE_COUNT = 2;

		/**
		 * These fields only describe the row being bound in the current getView call and are
		 * overwritten on the next call.
		 */
		private int currentType;
		protected ArticleHolder articleHolder;
		protected CatalogArticleHolder catalogArticleHolder;

		protected Article currentArticle;
		protected CatalogArticle currentCatalogArticle;

		protected LayoutInflater mInflater;

		public ShoppingCaddieAdapter(Context context, int resource) {
			super(context, resource);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports zero rows when items is null, so the list can be attached before any article
			// exists.
			return items != null && !items.isEmpty() ? items.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Anything that is not an Article is treated as a catalog article and later cast to
			// CatalogArticle.
			return items.get(position) instanceof Article ? ITEM_VIEW_TYPE_ARTICLE : ITEM_VIEW_TYPE_CATALOG_ARTICLE;
		}

		@Override
		public int getViewTypeCount() {
			return ITEM_VIEW_TYPE_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids shift whenever addArticle inserts at index 0.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			currentType = getItemViewType(position);
			if (currentType == ITEM_VIEW_TYPE_ARTICLE) {
				if (convertView == null) {
					articleHolder = new ArticleHolder();
					convertView = mInflater.inflate(R.layout.prepare_list_article_row, null);
					articleHolder.mainContainer = convertView.findViewById(R.id.prepare_list_article_main_container);
					articleHolder.text = (TextView) convertView.findViewById(R.id.prepare_list_text);
					articleHolder.count = (TextView) convertView.findViewById(R.id.prepare_list_count);
					articleHolder.plus = (ImageButton) convertView.findViewById(R.id.prepare_list_plus);
					articleHolder.minus = (ImageButton) convertView.findViewById(R.id.prepare_list_minus);
					articleHolder.trash = (ImageView) convertView.findViewById(R.id.prepare_list_trash);
					articleHolder.deleteCheck = (ImageView) convertView.findViewById(R.id.prepare_list_delete_check);
					articleHolder.caddieCheck = (ImageView) convertView.findViewById(R.id.prepare_list_caddie_check);
					articleHolder.grip = (ImageView) convertView.findViewById(R.id.prepare_list_grip);
					articleHolder.caddieCross = convertView.findViewById(R.id.prepare_list_caddie_cross);
					articleHolder.topSeparator = (ImageView) convertView.findViewById(R.id.prepare_list_top_separator);

					// Listeners are attached once when the row is created; on each bind the item
					// is written into the clickable views' tags, so the forwarded click can
					// recover which article was tapped.
					articleHolder.trash.setOnClickListener(this);
					articleHolder.minus.setOnClickListener(this);
					articleHolder.plus.setOnClickListener(this);
					articleHolder.deleteCheck.setOnClickListener(this);
					articleHolder.caddieCheck.setOnClickListener(this);
					articleHolder.text.setOnClickListener(this);
					articleHolder.count.setOnClickListener(this);

					// Caddie rows show the cross and hide plus, minus, trash and the separator.
					// This runs only on creation, which is enough because recycled rows return to
					// the same adapter with the same type.
					articleHolder.caddieCross.setVisibility(View.VISIBLE);
					articleHolder.plus.setVisibility(View.GONE);
					articleHolder.minus.setVisibility(View.GONE);
					articleHolder.trash.setVisibility(View.GONE);
					articleHolder.topSeparator.setVisibility(View.GONE);

					convertView.setTag(articleHolder);
				} else {
					articleHolder = (ArticleHolder) convertView.getTag();
				}

				currentArticle = (Article) getItem(position);

				articleHolder.mainContainer.setBackgroundColor(Color.WHITE);

				// On large and extra-large screens the name goes through StringUtils.toTruncate;
				// on other screens it is shown as is.
				if (UIUtils.isLargeScreen(getContext()) || UIUtils.isXLargeScreen(getContext())) {
					articleHolder.text.setText(StringUtils.toTruncate(currentArticle.getName()));
				} else {
					articleHolder.text.setText(currentArticle.getName());
				}
				articleHolder.count.setText(String.valueOf(currentArticle.getAmount()));

				// Tags are rewritten on every bind because a recycled row still holds the previous
				// article.
				articleHolder.text.setTag(currentArticle);

				// Hide grip
				articleHolder.grip.setVisibility(View.GONE);

				articleHolder.deleteCheck.setVisibility(View.GONE);
				articleHolder.caddieCheck.setVisibility(View.VISIBLE);
				articleHolder.caddieCheck.setTag(currentArticle);
				articleHolder.count.setTag(currentArticle);

				// Every article in the caddie is drawn with a checked box.
				articleHolder.caddieCheck.setImageResource(R.drawable.check_box_on_green);

				// The count view's size and position are rebuilt on every bind rather than taken
				// from the row layout.
				setCountLayoutParams(articleHolder.count);

			} else if (currentType == ITEM_VIEW_TYPE_CATALOG_ARTICLE) {
				if (convertView == null) {
					catalogArticleHolder = new CatalogArticleHolder();
					convertView = mInflater.inflate(R.layout.prepare_list_catalog_article_row, null);
					catalogArticleHolder.mainContainer = convertView.findViewById(R.id.prepare_list_article_main_container);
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
					catalogArticleHolder.caddieCross = convertView.findViewById(R.id.prepare_list_caddie_cross);
					catalogArticleHolder.topSeparator = (ImageView) convertView.findViewById(R.id.prepare_list_top_separator);

					catalogArticleHolder.deleteCheck.setOnClickListener(this);
					catalogArticleHolder.caddieCheck.setOnClickListener(this);
					catalogArticleHolder.text.setOnClickListener(this);
					catalogArticleHolder.textContainer.setOnClickListener(this);
					catalogArticleHolder.img.setOnClickListener(this);
					catalogArticleHolder.seeDetails.setOnClickListener(this);
					catalogArticleHolder.count.setOnClickListener(this);

					catalogArticleHolder.plus.setVisibility(View.GONE);
					catalogArticleHolder.minus.setVisibility(View.GONE);
					catalogArticleHolder.trash.setVisibility(View.GONE);
					catalogArticleHolder.topSeparator.setVisibility(View.GONE);

					catalogArticleHolder.caddieCross.setVisibility(View.VISIBLE);

					convertView.setTag(catalogArticleHolder);
				} else {
					catalogArticleHolder = (CatalogArticleHolder) convertView.getTag();
				}

				currentCatalogArticle = (CatalogArticle) getItem(position);

				catalogArticleHolder.mainContainer.setBackgroundColor(Color.WHITE);

				if (UIUtils.isLargeScreen(getContext()) || UIUtils.isXLargeScreen(getContext())) {
					catalogArticleHolder.text.setText(StringUtils.toTruncate(currentCatalogArticle.getName()));
				} else {
					catalogArticleHolder.text.setText(currentCatalogArticle.getName());
				}
				catalogArticleHolder.count.setText(String.valueOf(currentCatalogArticle.getAmount()));

				catalogArticleHolder.seeDetails.setTag(currentCatalogArticle);
				catalogArticleHolder.img.setTag(currentCatalogArticle);
				catalogArticleHolder.count.setTag(currentCatalogArticle);
				catalogArticleHolder.text.setTag(currentCatalogArticle);
				catalogArticleHolder.textContainer.setTag(currentCatalogArticle);

				// Hide grip
				catalogArticleHolder.grip.setVisibility(View.GONE);

				catalogArticleHolder.deleteCheck.setVisibility(View.GONE);
				catalogArticleHolder.caddieCheck.setVisibility(View.VISIBLE);
				catalogArticleHolder.caddieCheck.setTag(currentCatalogArticle);

				catalogArticleHolder.caddieCheck.setImageResource(R.drawable.check_box_on_green);

				setCountLayoutParams(catalogArticleHolder.count);

				// Only the first image's pictogram URL is used. A cached bitmap is shown at once;
				// otherwise a download is started and the default image is shown until it arrives.
				if (currentCatalogArticle.getArticleImages() != null && !currentCatalogArticle.getArticleImages().isEmpty()) {
					String url = currentCatalogArticle.getArticleImages().get(0).getSrcPicto();
					Bitmap bitmap = DataManager.getInstance().getImage(url);
					if (bitmap != null) {
						catalogArticleHolder.img.setImageBitmap(bitmap);
					} else {
						DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {

							@Override
							public void onImageDownloaded(final String url, final Bitmap bitmap, final View view) {
								// The callback reads the article now bound to the ImageView from
								// its tag and applies the bitmap only if that article's first
								// pictogram URL still matches the downloaded one. This keeps a
								// recycled row from showing another article's image.
								CatalogArticle tagged = (CatalogArticle) view.getTag();
								if (tagged.getArticleImages() != null && !tagged.getArticleImages().isEmpty()
										&& url.equals(tagged.getArticleImages().get(0).getSrcPicto())) {
									((BaseActivity) getContext()).getHandler().post(new Runnable() {

										@Override
										public void run() {
											// A failed download, which gives a null bitmap, falls
											// back to the default category image.
											if (bitmap != null) {
												((ImageView) view).setImageBitmap(bitmap);
											} else {
												((ImageView) view).setImageResource(R.drawable.category_default_img);
											}

										}
									});
								}

							}
						}, url, catalogArticleHolder.img, true, true);
						// The placeholder is set right after the request, so it can replace a
						// bitmap from the previous bind of a recycled row.
						catalogArticleHolder.img.setImageResource(R.drawable.category_default_img);
					}

				} else {
					catalogArticleHolder.img.setImageResource(R.drawable.category_default_img);
				}

			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored until the inherited listener is set.
			if (listener != null) listener.onClick(v);
		}

		private void setCountLayoutParams(View count) {
			// getDimension returns pixels as a float, and the cast truncates it. The result is a
			// square count view, centred vertically against the right edge with a right margin of
			// toPixel(5). These params only take effect if the count view sits inside a
			// RelativeLayout.
			int countSize = (int) getContext().getResources().getDimension(R.dimen.prepare_list_row_article_count_size);
			RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(countSize, countSize);
			countParams.addRule(RelativeLayout.CENTER_VERTICAL);
			countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			countParams.setMargins(0, 0, BaseActivity.toPixel(5), 0);
			count.setLayoutParams(countParams);
		}
	}
}
