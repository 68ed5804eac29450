/*
 * Shows a selectable list of articles taken from one of three sources, chosen by the FragmentType
 * argument set in newInstance. CHECK_LIST shows the check list's articles, gathered from all its
 * shelves and sorted by name. OLD_LIST shows the shelves of an earlier shopping list, and CATALOG
 * shows catalog categories that refreshViews fills in later. The adapter tracks the checked
 * articles and reports changes through updateAddArticleBar, which shows a bottom bar with a count
 * and a message. The bar's button passes the checked articles to addArticles, which casts the host
 * activity to the class matching the fragment type and calls its saveArticles.
 */
package com.zalrofen.moninter.ui.shoppinglist.addArticle;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.adapter.AddArticleFromListAdapter;
import com.zalrofen.moninter.ui.components.BounceListView;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.ArticleNameComparator;

import java.util.ArrayList;
import java.util.Collections;

public class AddArticleFromListFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    private BounceListView listView;
    /**
     * The adapter holds this same list, so refreshViews changes it in place and then notifies the
     * adapter.
     */
    private ArrayList<Object> adapterContent;

    private AddArticleFromListAdapter adapter;

    private ShoppingList shoppingList;

    private View addBar;
    private BitmapDrawable addButtonWhiteIcon;
    private BitmapDrawable addButtonGreyIcon;
    private TypefaceTextView addArticlesCount;
    private TypefaceTextView addArticlesMessage;
    private FragmentType fragmentType;
    private Category parent; //used for catalog navigation

    public enum FragmentType
    {
        CHECK_LIST, OLD_LIST, CATALOG;
    }




    /**
     * Values go into the arguments bundle, which survives fragment recreation, so init can read
     * the type and the list id again each time the view is built.
     */
    public static AddArticleFromListFragment newInstance(int sectionNumber, FragmentType type, int currentShoppingListId)
    {
        AddArticleFromListFragment fragment = new AddArticleFromListFragment();

        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        args.putSerializable(FragmentType.class.getName(), type);
        args.putInt("currentListId", currentShoppingListId);

        fragment.setArguments(args);

        return fragment;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_add_article_from_list, container, false);

        init(view);

        return view;
    }




    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // In catalog mode the current parent category id is also saved, under the Long class name
        // key, when a parent is set.
        outState.putSerializable(FragmentType.class.getName(), fragmentType);
        if (fragmentType == FragmentType.CATALOG && parent != null)
        {
            outState.putLong(Long.class.getName(), parent.getId());
        }
        super.onSaveInstanceState(outState);
    }




    private void init(View view)
    {
        // Each icon's bounds are set to its intrinsic size, since a Drawable's bounds start out
        // empty and it would otherwise draw nothing.
        addButtonWhiteIcon = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.check_box_off));
        int w = addButtonWhiteIcon.getIntrinsicWidth();
        int h = addButtonWhiteIcon.getIntrinsicHeight();
        addButtonWhiteIcon.setBounds(0, 0, w, h);

        addButtonGreyIcon = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.check_box_on_green));
        w = addButtonGreyIcon.getIntrinsicWidth();
        h = addButtonGreyIcon.getIntrinsicHeight();
        addButtonGreyIcon.setBounds(0, 0, w, h);

        // Add button
        addBar = (View) view.findViewById(R.id.check_list_bottom_message_container);
        // The bar stays hidden until updateAddArticleBar reports at least one checked article.
        addBar.setVisibility(View.GONE);

        addBar.findViewById(R.id.check_list_bottom_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                addArticles(adapter.getCheckedArticles());
            }
        });

        addArticlesCount = (TypefaceTextView) view.findViewById(R.id.check_list_bottom_count);
        addArticlesMessage = (TypefaceTextView) view.findViewById(R.id.check_list_bottom_message);

        adapterContent = new ArrayList<>();

        // The type argument is required, because a switch on a null enum value throws a
        // NullPointerException.
        fragmentType = (FragmentType) getArguments().getSerializable(FragmentType.class.getName());
        switch (fragmentType)
        {
            case CHECK_LIST:
                view.findViewById(R.id.list_top_separator).setVisibility(View.VISIBLE);
                shoppingList = DataManager.getInstance().getCheckList();
                // With no check list, the content is replaced by an empty list and the adapter
                // shows no rows.
                if (shoppingList != null)
                {
                    ArrayList<Object> result = new ArrayList<Object>();
                    for (Shelf shelf : shoppingList.getShelves())
                    {

                        result.addAll(shelf.getArticles());

                    }
                    // Articles from all shelves are merged first and then sorted as one list, so
                    // the shelf grouping does not affect the row order.
                    Collections.sort(result, new ArticleNameComparator());

                    adapterContent.addAll(result);
                    break;
                }
                adapterContent = new ArrayList<Object>();
                break;
            case OLD_LIST:
                // Uses the list id passed to newInstance; each shelf becomes one row, and the last
                // adapter constructor argument puts the adapter in old-list mode.
                shoppingList = DataManager.getInstance().getShoppingList(getArguments().getInt("currentListId"));

                for (Shelf shelf : shoppingList.getShelves())
                {
                    adapterContent.add(shelf);
                }

                break;
            case CATALOG:
                // Catalog content stays empty here and is loaded later by refreshViews.
                break;
            default:
                break;
        }

        listView = (BounceListView) view.findViewById(R.id.catalog_details_bottom_bar);
        listView.setOnItemClickListener(this);

        adapter = new AddArticleFromListAdapter(getActivity(), R.layout.check_list_article_row, adapterContent, this, fragmentType == FragmentType.OLD_LIST);

        listView.setAdapter(adapter);
    }




    public void refreshViews(Category parent, ArrayList<GenericArticle> checkedArticles)
    {
        // Acts only in catalog mode and only when a parent is given; any other call does nothing.
        if (fragmentType == FragmentType.CATALOG && parent != null)
        {
            Log.d("PARENT", parent.getName());
            this.parent = parent;
            adapterContent.clear();
            adapterContent.addAll(DataManager.getInstance().getCategories(2, parent));
            adapter.setCheckedArticles(checkedArticles);
            updateAddArticleBar(checkedArticles);
            // The state map is rebuilt for the new categories with false, and setting the adapter
            // again makes the list view rebuild its rows and reset its scroll position.
            adapter.initCategoryStateMap(adapterContent, false);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }




    public void addArticles(ArrayList<GenericArticle> checkedArticles)
    {

        if (getActivity() != null && !getActivity().isFinishing())
        {
            // A null list means close without adding anything: the host gets RESULT_CLOSE, which
            // OldListsActivity treats as a signal to finish too. An empty list does nothing.
            if (checkedArticles == null)
            {

                //Fermeture forcee de l'activite
                getActivity().setResult(AddArticleFromOldListActivity.RESULT_CLOSE);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.no_anim, R.anim.push_bottom_out);
            }
            else if (checkedArticles != null && !checkedArticles.isEmpty())
            {

                // The host activity must match the fragment type, because each case casts
                // getActivity to one specific activity class.
                switch (fragmentType)
                {
                    case CHECK_LIST:
                        ((AddArticleFromChecklistActivity) getActivity()).saveArticles(checkedArticles);
                        break;
                    case OLD_LIST:
                        ((AddArticleFromOldListActivity) getActivity()).saveArticles(checkedArticles);
                        break;
                    case CATALOG:
                        ((AddArticleFromCatalogActivity) getActivity()).saveArticles(checkedArticles);
                        break;
                    default:
                        break;

                }

            }
        }


    }




    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3)
    {

        if (adapter.getItemAtPosition(position) instanceof Category)
        {
            Category category = (Category) adapter.getItemAtPosition(position);
            // The category flag and the map entry are both flipped from the map's current value,
            // so they stay in step: if the map holds true, the category is set closed and false is
            // stored.
            category.setOpen(!this.adapter.getCategoryStateMap().get(category.getId()));
            this.adapter.getCategoryStateMap().put(category.getId(), this.adapter.getCategoryStateMap().get(category.getId()) ? false : true);
            this.adapter.notifyDataSetChanged();
        }
    }




    public void updateAddArticleBar(ArrayList<GenericArticle> checkedArticles)
    {
        if (checkedArticles != null && !checkedArticles.isEmpty())
        {
            // One checked article shows the singular message and more show the plural one; both
            // show the count, so three checked articles display "3".
            if (checkedArticles != null && checkedArticles.size() == 1)
            {
                addBar.setVisibility(View.VISIBLE);
                addArticlesMessage.setText(getString(R.string.old_lists_add_single_articles));
                addArticlesCount.setText(String.valueOf(checkedArticles.size()));
            }
            else
            {
                addBar.setVisibility(View.VISIBLE);
                addArticlesMessage.setText(getString(R.string.old_lists_add_multiple_articles));
                addArticlesCount.setText(String.valueOf(checkedArticles.size()));
            }
        }
        else
        {
            addBar.setVisibility(View.GONE);
        }
        // In catalog mode the fragment's own bar is always hidden, and the catalog activity shows
        // the count instead.
        if (fragmentType == FragmentType.CATALOG)
        {
            addBar.setVisibility(View.GONE);
            ((AddArticleFromCatalogActivity) getActivity()).updateAddArticleBar(checkedArticles);
        }
    }


    public ShoppingList getShoppingList()
    {
        return shoppingList;
    }


    public FragmentType getFragmentType()
    {
        return fragmentType;
    }


    public Category getParent()
    {
        return parent;
    }


    /**
     * Returns null until a parent category is set; otherwise it formats the "go up to" string with
     * the parent's name.
     */
    public String getTitle()
    {
        if (parent == null)
        {
            return null;
        }
        return getString(R.string.catalog_go_up_to, parent.getName());
    }
}
