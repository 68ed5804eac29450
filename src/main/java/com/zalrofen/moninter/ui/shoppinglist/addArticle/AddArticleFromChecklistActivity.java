/*
 * Lets the user pick articles from the check list and adds them to the shopping list whose id
 * arrives in the "currentListId" intent extra. onCreate sets up the action bar and titles, then
 * either recovers the list fragment from saved state or adds a new one through
 * displayFragmentContent. That fragment runs in CHECK_LIST mode and calls saveArticles when the
 * user confirms. saveArticles stores the articles, returns their ids as the activity result and
 * closes the screen. Each close goes through the overridden finish, so the slide-down animation is
 * applied on every exit.
 */
package com.zalrofen.moninter.ui.shoppinglist.addArticle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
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
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddArticleFromChecklistActivity extends BaseActivity
{
    /**
     * Kept so onSaveInstanceState can hand this same instance to the fragment manager, and so
     * displayFragmentContent adds it only once.
     */
    private AddArticleFromListFragment addArticleFromListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_article_from_checklist);

        // Action Bar
        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.BLUE);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setTopMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size));
        ((TypefaceTextView) findViewById(R.id.title)).setText(getString(R.string.check_list_title));
        ((TypefaceTextView) findViewById(R.id.subtitle)).setText(getString(R.string.check_list_subtitle));
        findViewById(R.id.subtitle).setVisibility(View.VISIBLE);

        // After a recreation the fragment manager has already re-attached the fragment, so only
        // the reference is recovered; adding it again would stack a second copy in the container.
        if (savedInstanceState != null)
        {
            addArticleFromListFragment = (AddArticleFromListFragment) getSupportFragmentManager().getFragment(savedInstanceState, AddArticleFromListFragment.class.getName());
        }
        else
        {
            displayFragmentContent();
        }

        sendScreen("Ecran - Listes - Ajout depuis articles fréquents");
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Returning true lets the options menu be shown even though no items are added to it.
        return true;
    }




    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Stored under the fragment class name, the same key onCreate reads back after recreation.
        getSupportFragmentManager().putFragment(outState, AddArticleFromListFragment.class.getName(), addArticleFromListFragment);
        super.onSaveInstanceState(outState);
    }




    @Override
    protected void displayFragmentContent()
    {
        if (addArticleFromListFragment == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The list id is passed as -1 because the fragment's CHECK_LIST branch loads the check
            // list and never reads that argument; the destination list id stays in this activity's
            // own intent.
            addArticleFromListFragment = AddArticleFromListFragment.newInstance(0, AddArticleFromListFragment.FragmentType.CHECK_LIST, -1);
            ft.add(R.id.fragment_checklist_container, addArticleFromListFragment);
            ft.commit();
        }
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
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the screen without setting a result, so the caller receives the default
        // cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            finish();
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }




    @Override
    public void finish()
    {

        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_bottom_out);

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
        // When no list with this id exists yet, a new one is created, dated now, named from that
        // date and given the requested id, so the articles land under the id the caller expects.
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

        AnalyticsHelper.sendEvent(this, "Liste de courses", "produits ajoutés - produits fréquents", null, Long.valueOf(articlesToAdd.size()));

        Intent returnIntent = new Intent();
        Bundle returnBundle = new Bundle();
        // Ids are copied in list order, so three added articles give a long[3] whose entries match
        // articlesToAdd indexes 0 to 2; the key is the Long class name, the same key
        // OldListsActivity uses when relaying results.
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
