/*
 * Lets the user copy articles from an earlier shopping list into the current one. The source list
 * is identified by the "oldListId" extra and the destination list by "currentListId".
 * OldListsActivity starts this screen, which shows the old list's date in the title and hosts
 * AddArticleFromListFragment in OLD_LIST mode for the old list. When the fragment confirms,
 * saveArticles adds the articles to the current list, returns their ids and closes. The home
 * button instead returns RESULT_CLOSE, so OldListsActivity closes as well.
 */
package com.zalrofen.moninter.ui.shoppinglist.addArticle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddArticleFromOldListActivity extends BaseActivity
{
    private AddArticleFromListFragment addArticleFromListFragment;

    /**
     * A custom result code that differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
     * OldListsActivity finishes when it receives this code, and the fragment also sends it when
     * asked to close with a null article list.
     */
    public static final int RESULT_CLOSE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_article_from_list);

        // Action bar
        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.BLUE);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setTopMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size));

        // The old list is loaded only to show its date in the title, so a list must exist for this
        // id.
        ShoppingList currentList = DataManager.getInstance().getShoppingList(getIntent().getExtras().getInt("oldListId"));
        ((TypefaceTextView) findViewById(R.id.subtitle)).setText(getString(R.string.old_lists_subtitle));
        ((TypefaceTextView) findViewById(R.id.title)).setText(getString(R.string.old_lists_add_articles_title, DateHelper.getNumericFormat(currentList.getDate())));
        findViewById(R.id.subtitle).setVisibility(View.VISIBLE);

        if (savedInstanceState != null)
        {
            // After a recreation the fragment manager has already re-attached the fragment, so
            // only the reference is recovered here.
            addArticleFromListFragment = (AddArticleFromListFragment) getSupportFragmentManager().getFragment(savedInstanceState, AddArticleFromListFragment.class.getName());
        }
        else
        {
            displayFragmentContent();
        }

        sendScreen("Ecran - Listes - Ajout depuis mes anciennes listes");
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if (item.getItemId() == Menu.NONE)
        {
            return false;
        }
        else
        {
            switch (item.getItemId())
            {

                case android.R.id.home:
                    // RESULT_CLOSE makes OldListsActivity finish too, so home leaves both screens.
                    // The back key is not overridden here; it yields the default cancelled result
                    // and leaves OldListsActivity open.
                    setResult(AddArticleFromOldListActivity.RESULT_CLOSE);
                    finish();
                    overridePendingTransition(R.anim.no_anim, R.anim.push_bottom_out);
                    break;

                default:
                    break;

            }

            return super.onOptionsItemSelected(item);
        }
    }




    @Override
    public void finish()
    {

        super.finish();
        // Slides to the right, reversing the slide to the left that OldListsActivity uses when it
        // starts this screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }




    @Override
    protected void displayFragmentContent()
    {
        if (addArticleFromListFragment == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment gets the old list id because in OLD_LIST mode it lists that list's
            // shelves; the destination id stays in this activity's intent.
            addArticleFromListFragment = AddArticleFromListFragment.newInstance(0, AddArticleFromListFragment.FragmentType.OLD_LIST, getIntent().getExtras().getInt("oldListId"));
            ft.add(R.id.fragment_mylists_container, addArticleFromListFragment);
            ft.commit();
        }
    }




    /**
     *
     * Getters / Setters
     *
     */
    public ShoppingList getShoppingList()
    {
        return DataManager.getInstance().getShoppingList(getIntent().getExtras().getInt("currentListId"));
    }

    public void saveArticles(ArrayList<GenericArticle> articlesToAdd)
    {
        // Writes to the destination list; if that list does not exist yet, it is created with the
        // current date and the requested id.
        ShoppingList currentList = DataManager.getInstance().getShoppingList(getIntent().getExtras().getInt("currentListId"));

        if (currentList == null)
        {
            currentList = new ShoppingList();
            Date date = Calendar.getInstance().getTime();
            currentList.setDate(date);
            currentList.setNameFromDate(this);
            currentList.setId(getIntent().getExtras().getInt("currentListId"));
        }

        currentList.addArticles(articlesToAdd);
        DataManager.getInstance().insertOrUpdateShoppingList(currentList);
        AnalyticsHelper.sendEvent(this, "Liste de courses", "produits ajoutés - anciennes listes", null, Long.valueOf(articlesToAdd.size()));
        Intent returnIntent = new Intent();
        Bundle returnBundle = new Bundle();
        // Ids are returned under the Long class name key, and OldListsActivity passes them on
        // unchanged to its own caller.
        long[] articleIds = new long[articlesToAdd.size()];
        for (int i = 0; i < articlesToAdd.size(); i++)
        {
            articleIds[i] = articlesToAdd.get(i).getId();
        }
        returnBundle.putLongArray(Long.class.getName(), articleIds);
        returnIntent.putExtras(returnBundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


}
