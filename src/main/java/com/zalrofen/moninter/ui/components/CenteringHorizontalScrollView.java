/*
 * Shows catalog cover cards in a horizontal scroller and enlarges the card found fully inside the
 * visible area. initContent replaces the content with a single LinearLayout that holds one card
 * per catalog, and every other method assumes child 0 is that LinearLayout. Each scroll calls
 * refreshItems, which finds the first fully visible card through setCenteredItem and resizes cards
 * only when that index changes. Tapping a card opens its details, except when the device is
 * offline and no stored pages exist for it.
 */
package com.zalrofen.moninter.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.catalog.CatalogListActivity;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.TypeFaceHelper;

import java.util.ArrayList;

public class CenteringHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Starts at 0, which matches createItem zooming the card at position 0.
	 */
	private int centeredItem;
	View targetLeft, targetRight;
	private LinearLayout.LayoutParams params;

	public CenteringHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each card's holder is stored as the tag of the card's root view, and refreshItems reads it
	 * back to resize the card.
	 */
	static class ImageHolder {
		public ImageView imageView;
		public View container;
		public TypefaceTextView title;
		public TypefaceTextView pages;
		public TypefaceTextView validity;
		public View progressBarContainer;
	}

	public void initContent(ArrayList<CatalogDetails> catalogs) {
		// Old content is removed first because the helper methods rely on exactly one child.
		removeAllViews();
		LinearLayout container = new LinearLayout(getContext());
		container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int i = 0;
		for (final CatalogDetails catalog : catalogs) {
			View item = createItem(catalog, i);
			container.addView(item);
			i++;
		}
		container.setGravity(Gravity.CENTER_VERTICAL);
		addView(container);
		refreshItems();
	}

	private View createItem(final CatalogDetails catalog, int position) {
		View convertView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_gallery_row, null);
		final ImageHolder holder = new ImageHolder();
		holder.container = convertView.findViewById(R.id.catalog_list_bottom_container);
		holder.imageView = (ImageView) convertView.findViewById(R.id.catalog_list_image);
		holder.title = (TypefaceTextView) convertView.findViewById(R.id.title_name);
		holder.pages = (TypefaceTextView) convertView.findViewById(R.id.title_page);
		holder.validity = (TypefaceTextView) convertView.findViewById(R.id.catalog_list_validity);
		holder.progressBarContainer = convertView.findViewById(R.id.catalog_list_empty_progress);
		convertView.setTag(holder);

		final String url = catalog.getZeroCouv();
		holder.imageView.setTag(url);
		Bitmap bitmap = DataManager.getInstance().getImage(url);
		holder.container.setVisibility(VISIBLE);
		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
			holder.progressBarContainer.setVisibility(GONE);
		} else {
			holder.progressBarContainer.setVisibility(VISIBLE);
			DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {

				@Override
				public void onImageDownloaded(String url, final Bitmap bitmap, final View view) {
					((BaseActivity) getContext()).getHandler().post(new Runnable() {

						@Override
						public void run() {
							((ImageView) view).setImageBitmap(bitmap);
							holder.progressBarContainer.setVisibility(GONE);
						}
					});
				}
			}, url, holder.imageView, true, true);
		}

		// Only the first card is built zoomed, in step with centeredItem's initial value of 0.
		setItemZoom(holder, position == 0);

		holder.title.setText(catalog.getName());
		holder.pages.setText(getContext().getString(R.string.catalog_list_pages, catalog.getTotalPages()));
		holder.validity.setText(getContext().getString(R.string.catalog_list_validity, DateHelper.getDefaultFormat(catalog.getValidityStartDateParsed()),
				DateHelper.getDefaultFormat(catalog.getValidityEndDateParsed())));
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CatalogDetails c = DataManager.getInstance().getCatalogFromSql(catalog.getCatalogId());
				// The dialog appears only when there is no connection and the catalog is either
				// not stored or stored without pages. Otherwise details open, which requires the
				// context to be a CatalogListActivity.
				if (!new ConnectivityHelper(getContext()).isConnected() && (c == null || c.getPages() == null)) {
					AlertDialogWhite dialog = new AlertDialogWhite();
					dialog.setMainTextGravity(2);
					dialog.setMessage(getContext().getString(R.string.no_connection_message));
					dialog.setCancelButtonVisibility(false);
					((BaseActivity) getContext()).showDialog(dialog);
				} else ((CatalogListActivity) getContext()).launchCatalogDetailsActivity(catalog.getCatalogId(), catalog.getName());
			}
		});
		return convertView;
	}

	public void refreshItems() {
		int maxItemCount = getMaxItemCount();
		// With no cards there is nothing to centre, so nothing is resized.
		if (maxItemCount == 0) return;

		int oldVisibleItem = centeredItem;
		setCenteredItem();
		// Sizes change only when the centred item changes, and only the previous item, the new
		// item and its two direct neighbours are resized.
		if (oldVisibleItem != centeredItem) {
			// This guards against an old index left over from a longer list. For example, an old
			// index of 5 after initContent has built three cards is skipped.
			if (oldVisibleItem < maxItemCount) {
				View oldView = getLinearLayout().getChildAt(oldVisibleItem);
				setItemZoom((ImageHolder) oldView.getTag(), false);
			}
			View targetView = getLinearLayout().getChildAt(centeredItem);
			setItemZoom((ImageHolder) targetView.getTag(), true);
			if (centeredItem - 1 >= 0) {
				targetLeft = getLinearLayout().getChildAt(centeredItem - 1);
				setItemZoom((ImageHolder) targetLeft.getTag(), false);
			}
			if ((centeredItem + 1) < maxItemCount) {
				targetRight = getLinearLayout().getChildAt(centeredItem + 1);
				setItemZoom((ImageHolder) targetRight.getTag(), false);
			}
		}
	}

	private void setItemZoom(ImageHolder holder, boolean isZoomedItem) {
		// Zoomed cards take the big width and height, others the small ones, and every card gets
		// the same margin on all four sides.
		int width = (int) getResources().getDimension(isZoomedItem ? R.dimen.catalog_list_big_width : R.dimen.catalog_list_small_width);
		int height = (int) getResources().getDimension(isZoomedItem ? R.dimen.catalog_list_big_height : R.dimen.catalog_list_small_height);
		params = new LinearLayout.LayoutParams(width, height);
		int margin = (int) getResources().getDimension(R.dimen.catalog_list_item_margin);
		params.setMargins(margin, margin, margin, margin);
		holder.container.setLayoutParams(params);

		holder.title.setTypeface(TypeFaceHelper.getTypeFace(getContext(), isZoomedItem ? 8 : 0));
	}

	/**
	 * Cards are scanned left to right, and the first one whose hit rectangle lies wholly within
	 * the visible drawing rectangle wins. If card 0 is partly scrolled off and card 1 is fully
	 * visible, the result is 1. If no card fits entirely, the previous index is kept.
	 */
	public int setCenteredItem() {
		for (int i = 0; i < getMaxItemCount(); i++) {
			View view = getLinearLayout().getChildAt(i);
			Rect vri = new Rect();
			getDrawingRect(vri);
			Rect itemRect = new Rect();
			view.getHitRect(itemRect);
			if (vri.contains(itemRect)) {
				centeredItem = i;
				break;
			}
		}
		return centeredItem;
	}

	private int getMaxItemCount() {
		// Casts child 0 without a check, so this must only run after initContent has added the
		// container.
		return ((LinearLayout) getChildAt(0)).getChildCount();
	}

	private LinearLayout getLinearLayout() {
		return (LinearLayout) getChildAt(0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Every scroll step re-evaluates the centred card, but sizes change only when refreshItems
		// sees a new index.
		refreshItems();
	}
}
