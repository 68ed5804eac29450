/*
 * Hosts the catalog list screen. On first creation it adds a single list fragment, and on
 * recreation it takes the saved fragment back from the bundle. The fragment calls back into
 * updateActionBar and launchCatalogDetailsActivity. The menu_more text button shown by
 * updateActionBar opens the default shopping list dialog. Two flags block repeats: itemClickable
 * lets only one details screen start until the next onResume, and dialogVisible blocks a second
 * dialog until setDialogVisible(false) is called.
 */
package com.zalrofen.moninter.ui.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.dialog.DefaultShoppingListDialog;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.BatchHelper;

public class CatalogListActivity extends BaseActivity {

    public static final String BATCH_PAGE_TAG = "mes_prospectus";
    CatalogListFragment catalogListFragment;
    /**
     * Both flags start false. itemClickable becomes true only in onResume, and dialogVisible is
     * reset only through setDialogVisible.
     */
    private boolean itemClickable, dialogVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_list);
        BatchHelper.setVisitedPage(BATCH_PAGE_TAG);

        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

        // On recreation the fragment manager has already restored the fragment, so only the
        // reference is fetched. Calling displayFragmentContent here would add a second copy.
        if (savedInstanceState != null) {
            catalogListFragment = (CatalogListFragment) getSupportFragmentManager().getFragment(savedInstanceState, CatalogListFragment.class.getName());
        } else {
            displayFragmentContent();
        }
        sendScreen("Ecran - Prospectus - Liste des prospectus");
    }

    @Override
    protected void onResume() {
        super.onResume();
        itemClickable = true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // An item with id 0 returns false without reaching super.
        if (item.getItemId() == 0) {
            result = false;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;

                case R.id.menu_more:
                    if (!dialogVisible) {
                        dialogVisible = true;
                        DefaultShoppingListDialog dialog = new DefaultShoppingListDialog(null);
                        showDialog(dialog);
                    }
                    break;

                default:
                    break;
            }
            // Every nonzero id reaches super, including home after finish(), and its result is
            // what the method returns.
            result = super.onOptionsItemSelected(item);

        }

        return result;
    }

    @Override
    public void finish() {
        super.finish();
        // This swaps the default exit animation for the push-right pair, and it has to run right
        // after super.finish().
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getSupportFragmentManager().putFragment(outState, CatalogListFragment.class.getName(), catalogListFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void displayFragmentContent() {

        // The null check keeps a repeated call from adding another fragment to the container.
        if (catalogListFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            catalogListFragment = CatalogListFragment.newInstance(0);
            ft.add(R.id.fragment_catalog_list_container, catalogListFragment);
            ft.commit();
        }

    }


    public void updateScreenInfos() {
        if (catalogListFragment != null) {
            catalogListFragment.updateScreenInfos();
        }
    }


    public void updateActionBar(boolean show) {
        if (show) {
            actionBarHelper.addTextButton(R.id.menu_more, R.string.menu_list);
        } else {
            actionBarHelper.removeTextButton(R.id.menu_more);
        }

    }

    public void launchCatalogDetailsActivity(int catalogId, String catalogName) {
        if (itemClickable) {
            // The flag is cleared before startActivity, so a second tap that arrives before the
            // details screen covers this one does nothing. onResume sets it back once the user
            // returns.
            itemClickable = false;
            Intent intent = new Intent(this, CatalogDetailsActivity.class);
            Bundle bundle = new Bundle();
            // The extras are keyed by the class names of Integer and String, so the details
            // activity must read them with those same keys.
            bundle.putInt(Integer.class.getName(), catalogId);
            bundle.putString(String.class.getName(), catalogName);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public boolean isDialogVisible() {
        return dialogVisible;
    }

    public void setDialogVisible(boolean dialogVisible) {
        this.dialogVisible = dialogVisible;
    }
}
