/*
 * A catalog variant of the animated bottom bar: the header shows a page counter, and the list
 * shows CatalogDetails.Zoom entries through ZoomAdapter, which reads straight from the inherited
 * items. Outside edit mode each constructor runs init, which adds the title bar into
 * headerContainer, attaches the adapter and starts with the list hidden. The add, remove and clear
 * methods change items first and then notify the adapter, and any removal that empties items hides
 * the list without animation. Tapping a row either adds the article to the default shopping list
 * or opens the article screen, and opening the bar sends an analytics event that carries the last
 * page position.
 */
package com.zalrofen.moninter.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.catalog.CatalogDetailsActivity;
import com.zalrofen.moninter.ui.dialog.AddCatalogArticleDialog;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.DoubleUtils;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;

public class AnimatedCatalogBottomBarLayout extends AnimatedBottomBarLayout {

    /**
     * Holds one row's child views and is stored as that row's tag, so recycled rows skip
     * findViewById.
     */
    class ZoomViewHolder {
        public TextView name;
        public TextView price;
        public TextView promo;
        public View separator;
        public ImageView image;
        public ImageView plus;
    }

    /**
     * Ignores ArrayAdapter's own storage: count and items come from the outer items list, which
     * must therefore hold only Zoom objects or getItem fails on its cast.
     */
    class ZoomAdapter extends ArrayAdapter<CatalogDetails.Zoom> implements OnClickListener {

        /**
         * Scratch fields that each getView call overwrites; they keep nothing between rows.
         */
        protected CatalogDetails.Zoom currentZoom;
        protected LayoutInflater mInflater;

        protected ZoomViewHolder zoomHolder;

        public ZoomAdapter(Context context, int resource) {
            super(context, resource);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null or empty items list yields no rows.
            if (items != null && !items.isEmpty()) {
                return items.size();
            }
            return 0;
        }

        @Override
        public CatalogDetails.Zoom getItem(int position) {
            return (CatalogDetails.Zoom) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is built only when there is no recycled view to reuse.
            if (convertView == null) {
                zoomHolder = new ZoomViewHolder();
                convertView = mInflater.inflate(R.layout.catalog_details_article_row, null);
                zoomHolder.name = (TextView) convertView.findViewById(R.id.catalog_article_name);
                zoomHolder.price = (TextView) convertView.findViewById(R.id.catalog_article_price);
                zoomHolder.promo = (TextView) convertView.findViewById(R.id.catalog_article_promo_value);
                zoomHolder.separator = convertView.findViewById(R.id.catalog_article_separator);
                zoomHolder.image = (ImageView) convertView.findViewById(R.id.catalog_article_img);
                zoomHolder.plus = (ImageView) convertView.findViewById(R.id.catalog_article_plus);

                // Listeners are attached once per new row; the clicked row's zoom is read back
                // from the view tag, so one listener serves every row.
                zoomHolder.name.setOnClickListener(this);
                zoomHolder.price.setOnClickListener(this);
                zoomHolder.image.setOnClickListener(this);
                zoomHolder.plus.setOnClickListener(this);

                convertView.setTag(zoomHolder);
            } else {
                zoomHolder = (ZoomViewHolder) convertView.getTag();
            }

            currentZoom = getItem(position);
            // Tags are refreshed on every bind because a recycled row may now show a different
            // zoom.
            zoomHolder.name.setTag(currentZoom);
            zoomHolder.price.setTag(currentZoom);
            zoomHolder.image.setTag(currentZoom);
            zoomHolder.plus.setTag(currentZoom);

            zoomHolder.name.setText(currentZoom.getInfo());
            String price;
            // A price of -1 shows the no-price text; any other price is shown as the rounded
            // value, a space and the euro symbol string.
            if (currentZoom.getPrice() == -1) {
                price = getContext().getString(R.string.catalog_list_zoom_no_price);
            } else {
                price = DoubleUtils.getRoundedDoubleDecimalDouble(currentZoom.getPrice()) + " " + getContext()
                        .getString(R.string
                                .euro_symbol);
            }
            zoomHolder.price.setText(price);

            // Promo and separator are clickable only while visible; otherwise their listeners are
            // cleared so a recycled row keeps no old handler.
            if (!TextUtils.isEmpty(currentZoom.getMecaResult())) {
                zoomHolder.promo.setText(currentZoom.getMecaResult());
                zoomHolder.promo.setVisibility(View.VISIBLE);
                zoomHolder.separator.setVisibility(View.VISIBLE);

                zoomHolder.promo.setOnClickListener(this);
                zoomHolder.separator.setOnClickListener(this);

                zoomHolder.promo.setTag(currentZoom);
                zoomHolder.separator.setTag(currentZoom);
            } else {
                zoomHolder.promo.setVisibility(View.GONE);
                zoomHolder.separator.setVisibility(View.GONE);
                zoomHolder.promo.setOnClickListener(null);
                zoomHolder.separator.setOnClickListener(null);
            }

            String url = currentZoom.getMiddleImage();
            if (url != null && !url.equals("")) {
                // A cached bitmap is shown at once; otherwise the image is fetched asynchronously
                // and the view is cleared meanwhile, so a recycled row never shows the previous
                // zoom's picture.
                Bitmap bitmap = DataManager.getInstance().getImage(url);
                if (bitmap != null) {
                    zoomHolder.image.setImageBitmap(bitmap);
                } else {
                    DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
                        @Override
                        public void onImageDownloaded(String url, final Bitmap bitmap, final View view) {
                            // The view may have been rebound to another zoom before the download
                            // ends, so the bitmap is applied only if the view's current tag still
                            // points at this url. The context must be a BaseActivity for the post
                            // to its handler.
                            if (url.equals(((CatalogDetails.Zoom) view.getTag()).getMiddleImage())) {
                                ((BaseActivity) getContext()).getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap != null) {
                                            ((ImageView) view).setImageBitmap(bitmap);
                                        } else {
                                            ((ImageView) view).setImageBitmap(null);
                                        }
                                    }
                                });
                            }
                        }
                    }, url, zoomHolder.image, true, true);
                    zoomHolder.image.setImageBitmap(null);
                }
            } else {
                zoomHolder.image.setImageBitmap(null);
            }

            return convertView;
        }

        /**
         * The plus icon adds the article; the name, price, image, promo and separator all open the
         * article detail.
         */
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.catalog_article_plus:
                    CatalogArticle article = CatalogArticle.buildArticleFromZoom((CatalogDetails.Zoom) v.getTag());
                    // Adds the article directly only when a default list id is set (> 0) and that
                    // list exists; otherwise a dialog lets the user choose.
                    if (DataManager.getInstance().getDefaultShoppingListId() > 0
                            && DataManager.getInstance().getShoppingList(DataManager.getInstance().getDefaultShoppingListId()) != null) {
                        ShoppingList shoppingList = DataManager.getInstance().getShoppingList(DataManager.getInstance()
                                .getDefaultShoppingListId());
                        article.setShelfId(98001L);
                        // One unit is added, the list is saved, and both a toast and an analytics
                        // event confirm it.
                        article.setAmount(1);
                        shoppingList.addArticle(article);
                        DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
                        ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
                        articles.add(article);
                        CustomToastAddArticles customToast = new CustomToastAddArticles(((BaseActivity) getContext())
                                .getApplicationContext(), articles, shoppingList.getName());
                        customToast.show();
                        AnalyticsHelper.sendEvent(
                                (Activity) getContext(),
                                "Prospectus",
                                "produits ajout\u00e9s - prospectus",
                                article.getName(), Long.valueOf(article.getId()));
                    } else {
                        AddCatalogArticleDialog dialog = new AddCatalogArticleDialog(article);
                        ((BaseActivity) getContext()).showDialog(dialog);
                    }
                    break;

                case R.id.catalog_article_name:
                case R.id.catalog_article_price:
                case R.id.catalog_article_img:
                case R.id.catalog_article_promo_value:
                case R.id.catalog_article_separator:
                    CatalogDetails.Zoom zoom = (CatalogDetails.Zoom) v.getTag();
                    if (zoom != null) {
                        // The detail screen opens when the device is online or the article is
                        // already stored locally; otherwise an alert without a cancel button
                        // explains that there is no connection.
                        if (new ConnectivityHelper(getContext()).isConnected() || DataManager.getInstance()
                                .getCatalogArticleFromSql(zoom.getId()) != null) {
                            ((BaseActivity) getContext()).launchCatalogActicleActivity(zoom.getId(), true);
                        } else {
                            AlertDialogWhite dialog = new AlertDialogWhite();
                            dialog.setMainTextGravity(2);
                            dialog.setMessage(getContext().getString(R.string.no_connection_message));
                            dialog.setCancelButtonVisibility(false);
                            ((BaseActivity) getContext()).showDialog(dialog);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    }

    private ZoomAdapter adapter;

    private View catalogTitleBar;

    private TypefaceTextView pageCount;
    /**
     * Last page number given to updateHeader; sendEvent reports it.
     */
    private int position;

    public AnimatedCatalogBottomBarLayout(Context context) {
        super(context);
        // In edit mode init is skipped, so layout previews build no header, list or adapter.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public AnimatedCatalogBottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public AnimatedCatalogBottomBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context);
        }
    }

    @Override
    protected void init(Context context) {
        // super.init must run first because it creates headerContainer, list and items, which the
        // lines below use.
        super.init(context);
        catalogTitleBar = LayoutInflater.from(context).inflate(R.layout.catalog_bottom_bar_header, null);
        pageCount = (TypefaceTextView) catalogTitleBar.findViewById(R.id.catalog_details_bottom_bar_pages);

        headerContainer.addView(catalogTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources()
                .getDimension(R.dimen.catalog_details_bottom_bar_height)));

        adapter = new ZoomAdapter(getContext(), R.layout.animated_bar_item_row);
        list.setAdapter(adapter);

        // The bar starts collapsed, so isShownOnScreen is false until the first toggle.
        list.setVisibility(GONE);
    }

    /**
     * Does nothing once items has been cleared by onDestroy or when pageCount is missing;
     * otherwise it stores position and shows a counter formatted from position and totalPages.
     */
    public void updateHeader(int position, int totalPages) {
        if (items != null && pageCount != null) {
            this.position = position;
            catalogTitleBar.findViewById(R.id.catalog_details_bottom_bar_pages).setVisibility(View.VISIBLE);
            ((TypefaceTextView) catalogTitleBar.findViewById(R.id.catalog_details_bottom_bar_pages)).setText(getContext().getString(R.string
                    .catalog_details_bottom_bar_pages, position,
                    totalPages));
        }
    }

    public void startFeedbackAnimation() {
        if (pageCount != null) {
            pageCount.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale));
        }
    }

    @Override
    public boolean isShownOnScreen() {
        return list.getVisibility() == VISIBLE;
    }

    @Override
    public ArrayList<Object> getItems() {
        return items;
    }

    public void addZooms(ArrayList<CatalogDetails.Zoom> zooms) {
        addZooms(zooms, false);
    }

    /**
     * Appends the zooms, refreshes the adapter and optionally pulses the page counter; a null list
     * is ignored, and the bar's open or closed state is left unchanged.
     */
    public void addZooms(ArrayList<CatalogDetails.Zoom> zooms, boolean withFeedback) {
        if (zooms == null) {
            return;
        }

        if (zooms != null) {
            items.addAll(zooms);
            notifyDataSetChanged();
            if (withFeedback) {
                startFeedbackAnimation();
            }
        }
    }

    /**
     * Removes the first equal entry; if that empties the list, the list is hidden at once without
     * animation.
     */
    public void removeZoom(CatalogDetails.Zoom zoom) {
        if (items == null || zoom == null) {
            return;
        }
        if (items.contains(zoom)) {
            items.remove(zoom);
            notifyDataSetChanged();
            if (items.isEmpty()) {
                list.setVisibility(GONE);
            }
        }
    }

    public void removeZooms(ArrayList<CatalogDetails.Zoom> zooms) {
        if (zooms == null) {
            return;
        }
        // Removes every entry equal to any given zoom, not only the first.
        items.removeAll(zooms);
        notifyDataSetChanged();
        if (items.isEmpty()) {
            list.setVisibility(GONE);
        }
    }

    public void clearZooms() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
            // Hidden directly rather than animated, since an empty items list makes
            // setPopupVisibility return early.
            list.setVisibility(GONE);
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // super.onDestroy has already released list and listener.
        super.onDestroy();
        if (items != null) {
            // Because setArticles shares the caller's list, clearing items here empties that list
            // too.
            items.clear();
            items = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (list != null) {
            list.setAdapter(null);
            list = null;
        }
    }

    /**
     * The context must be a CatalogDetailsActivity for the catalog name cast; the value sent is
     * the last page position.
     */
    protected void sendEvent() {
        AnalyticsHelper.sendEvent((Activity) getContext(), "Prospectus", "prospectus mode liste ouvert", ((CatalogDetailsActivity)
                getContext()).getCatalogName(), Long.valueOf(position));
    }
}
