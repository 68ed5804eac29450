/*
 * Lists the user's earlier shopping lists through ShoppingListFragment in OLD_LISTS mode and opens
 * AddArticleFromOldListActivity for a chosen list. It passes on the "currentListId" extra it was
 * started with, so the articles are added to that list. When the child returns OK,
 * onActivityResult sends the added article ids to this activity's own caller and finishes. On
 * RESULT_CLOSE it simply finishes, so the user leaves both screens at once.
 */
package com.zalrofen.moninter.ui.shoppinglist.addArticle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.shoppinglist.ShoppingListFragment;
import com.zalrofen.moninter.utils.ActionBarHelper;

public class OldListsActivity extends BaseActivity
{
    private ShoppingListFragment myListsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_old_lists);

        // Action bar
        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.BLUE);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setTopMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size));

        if (savedInstanceState != null)
        {
            // After a recreation the fragment manager has already re-attached the fragment, so
            // only the reference is recovered.
            myListsFragment = (ShoppingListFragment) getSupportFragmentManager().getFragment(savedInstanceState, ShoppingListFragment.class.getName());
        }
        else
        {
            displayFragmentContent();
        }

        sendScreen("Ecran - Listes - Mes anciennes liste de courses");
    }




    @Override
    protected void displayFragmentContent()
    {
        if (myListsFragment == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment gets the current list id along with the OLD_LISTS container mode.
            myListsFragment = ShoppingListFragment.newInstance(0, ShoppingListFragment.FragmentContainer.OLD_LISTS, getIntent().getExtras().getInt("currentListId"));
            ft.add(R.id.fragment_mylists_container, myListsFragment);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A successful result carries the article id array under the Long class name key; the ids
        // are copied into a new intent so that this activity's caller receives the same ids.
        if (resultCode == Activity.RESULT_OK && data.getExtras() != null)
        {
            Intent returnIntent = new Intent();
            Bundle returnBundle = new Bundle();
            returnBundle.putLongArray(Long.class.getName(), data.getLongArrayExtra(Long.class.getName()));
            returnIntent.putExtras(returnBundle);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        else if (resultCode == AddArticleFromOldListActivity.RESULT_CLOSE)
        {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }




    @Override
    public void finish()
    {

        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_bottom_out);

    }




    public void launchAddArticleFromOldListActivity(ShoppingList list)
    {
        Intent intent = new Intent(this, AddArticleFromOldListActivity.class);

        Bundle extras = new Bundle();
        extras.putInt("currentListId", getIntent().getExtras().getInt("currentListId"));

        // The chosen list is the source and currentListId is the destination; both ids travel as
        // int extras.
        extras.putInt("oldListId", list.getId());
        intent.putExtras(extras);

        // Request code 1 is not checked in onActivityResult, which acts on the result code alone.
        startActivityForResult(intent, 1);
        // Slides to the left; the child's finish slides to the right to reverse it.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


}
