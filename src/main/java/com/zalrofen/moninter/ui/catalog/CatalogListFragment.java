/*
 * Loads the catalog list and shows it in a gallery, or shows an empty view with a message instead.
 * init picks the source: with no pdv preference it only shows a message, online it uses
 * getCatalogListAsync's result, and offline it reads from SQL. onCatalogLoadedEvent is an Otto
 * subscriber that updateScreenInfos also calls directly. It replaces the list on the handler and
 * falls back to SQL when the event list is null or empty. All outcomes go through
 * displayCatalogContent or displayEmptyViewContent, which switch the containers and tell the
 * activity whether to show its menu button. The adapter reads the shared catalogs field and sizes
 * rows against currentSelectedPosition.
 */
package com.zalrofen.moninter.ui.catalog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.CatalogListLoadedEvent;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.CustomGallery;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.utils.CatalogComparator;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class CatalogListFragment extends BaseFragment {


    private static final String INDEX = "index";
    private CustomGallery gallery;
    private GalleryAdapter adapter;
    private ArrayList<CatalogDetails> catalogs;
    /**
     * This is the gallery position drawn with bigParams. Because it starts at 0, the first row is
     * big until the selection moves.
     */
    private int currentSelectedPosition = 0;
    private ProgressDialog loadingDialog;
    private View titleContainer;
    private View listContainer;
    private View emptyContainer;
    private TypefaceTextView emptyTextView;
    /**
     * Every row container reuses these two LayoutParams instances. Both carry the same margin on
     * all four sides.
     */
    private LinearLayout.LayoutParams bigParams;
    private LinearLayout.LayoutParams smallParams;
    private TypefaceTextView topBarTextView;


    public CatalogListFragment() {
    }

    public static CatalogListFragment newInstance(int index) {
        CatalogListFragment fragment = new CatalogListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INDEX, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_catalog_list, null);

        init(root);
        return root;
    }


    private void init(View root) {
        titleContainer = root.findViewById(R.id.catalog_list_title_container);
        listContainer = root.findViewById(R.id.catalog_list_container);
        emptyContainer = root.findViewById(R.id.catalog_list_empty_container);
        emptyTextView = (TypefaceTextView) root.findViewById(R.id.catalog_list_empty_message);

        topBarTextView = (TypefaceTextView) root.findViewById(R.id.catalog_list_title);

        int margin = (int) getResources().getDimension(R.dimen.catalog_list_item_margin);
        // Each dimension is cast to int, so fractional pixels are dropped.
        bigParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.catalog_list_big_width), (int) getResources().getDimension(R.dimen.catalog_list_big_height));
        bigParams.setMargins(margin, margin, margin, margin);
        smallParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.catalog_list_small_width), (int) getResources().getDimension(R.dimen.catalog_list_small_height));
        smallParams.setMargins(margin, margin, margin, margin);


        gallery = (CustomGallery) root.findViewById(R.id.catalog_list);

        adapter = new GalleryAdapter(getActivity(), R.layout.catalog_gallery_row);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null when catalogs is null or empty.
                CatalogDetails catalog = adapter.getItem(position);

                // Offline, a catalog can only be opened if its pages are already stored
                if (!new ConnectivityHelper(getActivity()).isConnected() && !(catalog != null && catalog.getPages() != null)) {
                    AlertDialogWhite dialog = new AlertDialogWhite();
                    dialog.setMainTextGravity(2);
                    dialog.setMessage(getActivity().getString(R.string.no_connection_message));
                    dialog.setCancelButtonVisibility(false);
                    ((BaseActivity) getActivity()).showDialog(dialog);
                } else {
                    ((CatalogListActivity) getActivity()).launchCatalogDetailsActivity(catalog.getCatalogId(), catalog.getName());
                }
            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only rows currently attached to the gallery are resized here. Rows built later
                // get their size in getView from the same currentSelectedPosition. Each
                // container's tag holds the position that getView set.
                if (position != currentSelectedPosition) {
                    currentSelectedPosition = position;
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        ImageHolder holder = (ImageHolder) parent.getChildAt(i).getTag();
                        // For example, moving the selection from 0 to 1 gives the child tagged 1
                        // bigParams and the child tagged 0 smallParams.
                        holder.container.setLayoutParams(((Integer) holder.container.getTag()) == currentSelectedPosition ? bigParams : smallParams);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Without a pdv preference nothing is loaded, and only the no-pdv message is shown.
        if (TextUtils.isEmpty(DataManager.getInstance().getPdvPref())) {
            displayEmptyViewContent(R.string.catalog_list_no_pdv_message);
        } else {
            if (new ConnectivityHelper(getActivity()).isConnected()) {
                // The list containers are made visible before the result is checked. A non-empty
                // list is shown at once, while null or empty shows the no-catalogs message, which
                // a later onCatalogLoadedEvent can replace.
                catalogs = DataManager.getInstance().getCatalogListAsync();
                setEmptyViewVisibility(false);
                if (catalogs != null) {
                    if (!catalogs.isEmpty()) {
                        displayCatalogContent();
                    } else {
                        displayEmptyViewContent(R.string.catalog_list_no_catalogs_message);
                    }
                } else {
                    displayEmptyViewContent(R.string.catalog_list_no_catalogs_message);
                }
            } else {
                // Offline, only the SQL copy is used, and an empty or null result shows the
                // no-connection message.
                catalogs = DataManager.getInstance().getCatalogListFromSql();
                if (catalogs != null && !catalogs.isEmpty()) {
                    displayCatalogContent();
                } else {
                    displayEmptyViewContent(R.string.no_connection_message);
                }
            }
        }

    }

    private void updateTopBar() {
        String title;
        if (catalogs != null && !catalogs.isEmpty()) {
            // A size of 1 picks the single string, and a size of 3 picks the multiple string
            // formatted with 3.
            if (catalogs.size() == 1) {
                title = getString(R.string.catalog_list_available_single, catalogs.size());
            } else {
                title = getString(R.string.catalog_list_available_mulitple, catalogs.size());
            }
        } else {
            title = getString(R.string.catalog_list_empty_list);
        }

        topBarTextView.setText(title);
    }

    public void updateScreenInfos() {
        // Feeding the SQL list through the event handler makes a refresh follow the same rules. A
        // null SQL result reads SQL again in the null branch and ends on the error message.
        onCatalogLoadedEvent(new CatalogListLoadedEvent(DataManager.getInstance().getCatalogListFromSql()));
    }


    @Subscribe
    public void onCatalogLoadedEvent(final CatalogListLoadedEvent event) {

        // The event is skipped when the fragment is detached or the activity is finishing, because
        // the display methods cast and call getActivity().
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The work is posted to the fragment's handler, so the views change on that handler's
            // thread whatever thread posted the event.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    if (event.getCatalogs() != null) {
                        catalogs = event.getCatalogs();
                        // An empty event list falls back to SQL and ends on the no-catalogs
                        // message if SQL is also empty. A null event list ends on the error
                        // message instead.
                        if (catalogs.isEmpty()) {
                            catalogs = DataManager.getInstance().getCatalogListFromSql();
                            if (catalogs != null && !catalogs.isEmpty()) {
                                displayCatalogContent();
                            } else {
                                displayEmptyViewContent(R.string.catalog_list_no_catalogs_message);
                            }
                        } else {
                            displayCatalogContent();
                        }
                    } else {
                        catalogs = DataManager.getInstance().getCatalogListFromSql();
                        if (catalogs != null && !catalogs.isEmpty()) {
                            displayCatalogContent();
                        } else {
                            displayEmptyViewContent(R.string.catalog_details_error_message);
                        }
                    }

                }
            });
        }
    }

    private void displayCatalogContent() {
        // With a null or empty list nothing changes, and whatever view was showing stays.
        if (catalogs != null && !catalogs.isEmpty()) {
            // Sorting in place reorders the list the adapter reads, so gallery positions follow
            // CatalogComparator order. The sort must come before notifyDataSetChanged.
            Collections.sort(catalogs, new CatalogComparator());
            setEmptyViewVisibility(false);
            updateTopBar();
            adapter.notifyDataSetChanged();
            ((CatalogListActivity)getActivity()).updateActionBar(true);
        }
    }

    /**
     * This hides the title and list and removes the activity's menu button, so the shopping list
     * dialog cannot be opened over an empty screen.
     */
    private void displayEmptyViewContent(int messageId) {
        setEmptyViewVisibility(true);
        emptyTextView.setText(getString(messageId));
        ((CatalogListActivity)getActivity()).updateActionBar(false);
    }

    private void setEmptyViewVisibility(boolean show) {
        // The empty container is always shown opposite to the title and list containers.
        emptyContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        titleContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        listContainer.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Nothing is passed to the superclass storage. The count and items come from the fragment's
     * catalogs field, so reassigning or sorting that field followed by notifyDataSetChanged is
     * enough to refresh.
     */
    class GalleryAdapter extends ArrayAdapter<CatalogDetails> {

        /**
         * These fields are reassigned at the start of each getView and only hold the last row's
         * values.
         */
        private ImageHolder holder;
        private CatalogDetails currentCatalog;

        public GalleryAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return catalogs != null && !catalogs.isEmpty() ? catalogs.size() : 0;
        }

        @Override
        public CatalogDetails getItem(int position) {
            // position must be below getCount(), otherwise get throws.
            return catalogs != null && !catalogs.isEmpty() ? catalogs.get(position) : null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row inflates once and stores its looked-up views in an ImageHolder tag.
            // Recycled rows reuse that tag instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.catalog_gallery_row, null);
                holder = new ImageHolder();
                holder.container = convertView.findViewById(R.id.catalog_list_bottom_container);
                holder.imageView = (ImageView) convertView.findViewById(R.id.catalog_list_image);
                holder.title = (TypefaceTextView) convertView.findViewById(R.id.title_name);
                holder.pages = (TypefaceTextView) convertView.findViewById(R.id.title_page);
                holder.validity = (TypefaceTextView) convertView.findViewById(R.id.catalog_list_validity);
                holder.progressBarContainer = convertView.findViewById(R.id.catalog_list_empty_progress);

                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            currentCatalog = getItem(position);
            String url = currentCatalog.getZeroCouv();
            holder.imageView.setTag(url);
            holder.container.setVisibility(View.VISIBLE);
            // A cached bitmap is drawn right away and its progress view hidden. Otherwise the
            // progress view shows while downloadImage runs with the url and the image view.
            if (DataManager.getInstance() != null) {
                Bitmap bitmap = DataManager.getInstance().getImage(url);
                if (bitmap != null) {
                    holder.imageView.setImageBitmap(bitmap);
                    holder.progressBarContainer.setVisibility(View.GONE);
                } else {
                    holder.progressBarContainer.setVisibility(View.VISIBLE);
                    DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener() {
                        @Override
                        public void onImageDownloaded(String key, Bitmap image, View view) {
                            ((BaseActivity) getContext()).getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // A successful download redraws the whole gallery. getView runs
                                    // again and picks the bitmap up through getImage.
                                    if (image != null) adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }, url, holder.imageView, true, false);
                }
            }


            // If the selection is 2, row 2 gets bigParams and typeface index 8, and every other
            // row gets smallParams and index 0.
            boolean small = position != currentSelectedPosition;

            holder.container.setLayoutParams(small ? smallParams : bigParams);

            // The position is kept in the container tag so the selection listener can match
            // attached rows against the new selection.
            holder.container.setTag(position);
            holder.title.setTypeface(TypeFaceHelper.getTypeFace(getContext(), position == currentSelectedPosition ? 8 : 0));
            holder.title.setText(currentCatalog.getName());

            // The total page count is formatted into the pages string.
            holder.pages.setText(getContext().getString(R.string.catalog_list_pages, currentCatalog.getTotalPages()));

            holder.validity.setText(getContext().getString(R.string.catalog_list_validity
                    , DateHelper.getDefaultFormat(currentCatalog.getValidityStartDateParsed())
                    , DateHelper.getDefaultFormat(currentCatalog.getValidityEndDateParsed())));


            return convertView;
        }
    }

    /**
     * One holder is stored as the tag of each row view and caches that row's child views.
     */
    public static class ImageHolder {
        public View container;
        public ImageView imageView;
        public TypefaceTextView title;
        public TypefaceTextView pages;
        public TypefaceTextView validity;
        public View progressBarContainer;
    }
}
