/*
 * Shows one level of the catalog as a tappable list of categories, used by the activity for the
 * universe page (index 0) and the shelves page (index 1). The index argument chooses the query
 * refreshView runs: top-level categories for 0, or the children of the given parent for 1. The
 * universe page loads itself on first creation, while the shelves page waits for the activity to
 * pass a parent. A tap on an enabled fragment hands the chosen category to the activity's
 * loadNext. CategoryAdapter reads the shared categoryList field directly and fills each row's
 * image from the image cache or from a download.
 */
package com.zalrofen.moninter.ui.shoppinglist.addArticle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.BounceListView;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.StringUtils;

import java.util.ArrayList;

public class AddArticleFromCatalogFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

    private BounceListView                listView;
    private CategoryAdapter adapter;
    /**
     * Rows shown by CategoryAdapter; until a query has run it is null and the list shows no rows.
     */
    ArrayList<Category> categoryList;
    /**
     * Category whose children are listed; null on the universe page and before a shelf is chosen.
     * getTitle reads it, and the activity reads it to tell whether the shelves page has content.
     */
    private Category                      parent;
    /**
     * 0 for top-level categories, 1 for children of parent; read from the arguments in
     * onCreateView.
     */
    private int                           index;
    /**
     * Set by the activity so only the fragment on the visible page reacts to taps; false until
     * set.
     */
    private boolean                       isEnabled;

    /**
     * Create new instance of current fragment for given shopping list.
     *
     * @param index
     * @param parentId
     * @param shoppingList
     * @return
     */
    public static AddArticleFromCatalogFragment newInstance(int index, int parentId, ShoppingList shoppingList)
    {
        // Stores the page index, the parent id under the Category class name key and the list
        // under the ShoppingList class name key; the activity passes null for the list.
        AddArticleFromCatalogFragment f = new AddArticleFromCatalogFragment();

        // Supply shoppingList input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt(Category.class.getName(), parentId);
        args.putParcelable(ShoppingList.class.getName(), shoppingList);
        f.setArguments(args);
        return f;
    }

    /*
     * ===========================================================================================================================================
     * Main lifecycle loop
     * ===========================================================================================================================================
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_add_article_from_catalog, container, false);
        index = getArguments().getInt("index");
        init(root);

        // Only the universe page loads on creation, and a restored fragment skips even that; the
        // shelves page stays empty until refreshView is called with a parent.
        if (savedInstanceState == null && index == 0) refreshView(null);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The parent id is written only when a parent is set.
        if (parent != null) outState.putLong(Long.class.getName(), parent.getId());
        outState.putInt(Integer.class.getName(), index);
        super.onSaveInstanceState(outState);
    }

    /*
     * ===========================================================================================================================================
     * Init
     * ===========================================================================================================================================
     */

    private void init(View root)
    {
        adapter = new CategoryAdapter(getActivity(), R.layout.prepare_list_shelf_row);
        listView = (BounceListView) root.findViewById(R.id.catalog_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Refresh current category with / shelf in DB using adapter
     *
     * @param parent
     *            if specified, the parent category, if null, display the univers
     */
    public void refreshView(Category parent)
    {
        // The parent is stored even when no query runs, so getTitle changes while the rows may
        // stay as they were.
        this.parent = parent;
        switch (index)
        {
            case 0:
                categoryList = DataManager.getInstance().getCategories(0, null);
                break;

            case 1:
                // Without a parent the shelves page keeps whatever rows it had.
                if (parent != null)
                {
                    categoryList = DataManager.getInstance().getCategories(1, parent);
                }
                break;
        }
        // The adapter reads categoryList on every call, so this redraw is enough to show the new
        // rows.
        adapter.notifyDataSetChanged();
    }

    /*
     * ===========================================================================================================================================
     * OnItemClickListener
     * ===========================================================================================================================================
     */

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        // Taps on a disabled fragment are dropped; the host must be AddArticleFromCatalogActivity
        // for the cast below to work.
        if (isEnabled)
        {
            Log.d("CATEGORY CHOSEN ", StringUtils.toSlug(categoryList.get(position).getName()));
            ((AddArticleFromCatalogActivity) getActivity()).loadNext(categoryList.get(position));
        }
    }

    /*
     * ===========================================================================================================================================
     * Adapter
     * ===========================================================================================================================================
     */

    class CategoryAdapter extends ArrayAdapter<Category>
    {
        private LayoutInflater inflater;
        private CategoryHolder categoryHolder;

        public CategoryAdapter(Context context, int resource)
        {
            super(context, resource);
            inflater = LayoutInflater.from(context);
            categoryHolder = new CategoryHolder();
        }

        @Override
        public int getCount()
        {
            // Counts and items come from the fragment's categoryList rather than the
            // ArrayAdapter's own storage, which this code never fills; a null or empty list yields
            // no rows.
            return categoryList != null && !categoryList.isEmpty() ? categoryList.size() : 0;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getItem(int)
         */
        @Override
        public Category getItem(int position)
        {
            return categoryList != null && !categoryList.isEmpty() ? categoryList.get(position) : null;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // New rows are inflated once, with their views cached in a holder stored in the tag
            // and the drag grip hidden; recycled rows reuse that holder.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.prepare_list_shelf_row, null);
                categoryHolder = new CategoryHolder();
                categoryHolder.name = (TypefaceTextView) convertView.findViewById(R.id.prepare_list_text);
                categoryHolder.img = (ImageView) convertView.findViewById(R.id.prepare_list_img);
                convertView.findViewById(R.id.prepare_list_grip).setVisibility(View.GONE);

                // Store holder
                convertView.setTag(categoryHolder);
            }
            else
            {
                categoryHolder = (CategoryHolder) convertView.getTag();
            }
            categoryHolder.name.setText(getItem(position).getName());
            final String url = getItem(position).getImageUrl();
            // Tags the image view with the row's category so the download callback can tell
            // whether the view was reused for another row before the image arrived.
            categoryHolder.img.setTag(getItem(position));
            if (!TextUtils.isEmpty(url))
            {
                // Look in temporary ImageCache to see if bitmap has been
                // downloaded recently
                Bitmap bitmap = DataManager.getInstance().getImage(url);
                if (bitmap != null)
                {
                    categoryHolder.img.setImageBitmap(bitmap);
                }
                else
                {
                    // On a cache miss the download starts and the placeholder is shown at once, to
                    // be replaced when the callback runs.
                    DataManager.getInstance().downloadImage(getContext(), new ImageHelper.ImageDownloadListener()
                    {
                        @Override
                        public void onImageDownloaded(final String url, final Bitmap bitmap, final View view)
                        {
                            // The category is read from the view's tag when the download ends, so
                            // it may differ from the one that started the download if the row was
                            // reused.
                            final Category category = (Category) view.getTag();
                            ((BaseActivity) getContext()).getHandler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The bitmap is shown only if its URL matches the image URL of
                                    // the category now tagged on the view; a failed download or a
                                    // reused row gets the placeholder.
                                    if (bitmap != null && url.equals(category.getImageUrl()))
                                    {
                                        ((ImageView) view).setImageBitmap(bitmap);
                                    }
                                    else
                                    {
                                        ((ImageView) view).setImageResource(R.drawable.category_default_img);
                                    }
                                    // Redrawing the list after a successful download lets every row
                                    // reuse the bitmap that was just cached.
                                    if (bitmap != null) notifyDataSetChanged();
                                }
                            });
                        }
                    }, url, categoryHolder.img, true, true);
                    categoryHolder.img.setImageResource(R.drawable.category_default_img);
                }
            }
            else
            {
                // Rows without an image URL show the placeholder.
                categoryHolder.img.setImageResource(R.drawable.category_default_img);
            }
            return convertView;
        }
    }

    /**
     * Holder class for shelf rows
     *
     */
    static class CategoryHolder
    {
        ImageView img;
        TypefaceTextView name;
    }

    /*
     * ===========================================================================================================================================
     * Getters and setters
     * ===========================================================================================================================================
     */

    public String getTitle()
    {
        // With no parent the title is the all-shelves string; otherwise the parent's name is
        // formatted into catalog_go_up_to. The activity places this title after the back arrow on
        // the shelves page.
        return parent == null ? getString(R.string.catalog_all_shelves) : getString(R.string.catalog_go_up_to, parent.getName());
    }

    public boolean isEnabled()
    {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled)
    {
        // Called by the activity on page changes; onItemClick checks it before acting.
        this.isEnabled = isEnabled;
    }

    public Category getParent()
    {
        // The activity treats a null result as no universe chosen yet when the shelves page is
        // selected.
        return parent;
    }

    public void setParent(Category parent)
    {
        // Sets the parent without reloading rows, unlike refreshView.
        this.parent = parent;
    }

}
