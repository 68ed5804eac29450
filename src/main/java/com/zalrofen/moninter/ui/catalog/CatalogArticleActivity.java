/*
 * Shows one catalog article. onCreate reads the catalog id from the intent, builds a red action
 * bar with a back logo, an empty title and a list button, and then either restores the article
 * fragment from saved state or creates it. The fragment can later change the title through
 * updateActionBar. The list button opens the default shopping list dialog; the dialogVisible flag
 * blocks further openings until setDialogVisible(false) clears it.
 */
package com.zalrofen.moninter.ui.catalog;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.dialog.DefaultShoppingListDialog;
import com.zalrofen.moninter.utils.ActionBarHelper;

/**
 * Hosts the article fragment of a catalog and gives access to the default shopping list.
 */
public class CatalogArticleActivity extends BaseActivity {

	private int catalog;
	private boolean dialogVisible;
    private CatalogArticleFragment catalogArticleFragment;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog_article);

        Bundle bundle = getIntent().getExtras();
        // getExtras must not be null here; a missing or zero id leaves catalog at its default of
        // 0.
        if(bundle.getInt("idCatalog")!= 0){
            catalog = bundle.getInt("idCatalog");
        }
		actionBarHelper.setActionBarLayout(getActionBarBackground());

		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);

		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);

        // The title starts empty until updateActionBar replaces it.
        actionBarHelper.setSingleMessage("", getResources().getDimension(R.dimen.action_bar_big_text_size));

        actionBarHelper.addTextButton(R.id.menu_more, R.string.menu_list);


        // On recreation the fragment is taken back from the saved bundle, under the key written in
        // onSaveInstanceState, so a second copy is not added to the container.
        if (savedInstanceState != null) {
            catalogArticleFragment = (CatalogArticleFragment) getSupportFragmentManager().getFragment(savedInstanceState, CatalogArticleFragment.class.getName());
        } else {
            displayFragmentContent();
        }

		sendScreen("Ecran - Prospectus - Fiche produit");
	}

    public void updateActionBar(String name){
        actionBarHelper.setSingleMessage(name, getResources().getDimension(R.dimen.action_bar_big_text_size),1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            return false;
        }
        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                break;
            }

            case R.id.menu_more: {
                // Only the first tap opens a dialog; later taps do nothing while the flag stays
                // true.
                if (!dialogVisible) {
                    dialogVisible = true;

                    DefaultShoppingListDialog dialog = new DefaultShoppingListDialog(null);
                    showDialog(dialog);
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu; the action bar buttons are set up through
        // actionBarHelper instead.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the fragment under its class name, the same key onCreate reads back on
        // recreation.
        getSupportFragmentManager().putFragment(outState, CatalogArticleFragment.class.getName(), catalogArticleFragment);
        super.onSaveInstanceState(outState);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}




    @Override
    protected void displayFragmentContent() {

        if (catalogArticleFragment == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // The fragment receives position 0, an int and a boolean read from extras keyed by the
            // Integer and Boolean class names, and the catalog id read in onCreate.
            catalogArticleFragment = CatalogArticleFragment.newInstance(0
                    , getIntent().getExtras().getInt(Integer.class.getName())
                    , getIntent().getExtras().getBoolean(Boolean.class.getName())
            ,catalog);

            ft.add(R.id.fragment_catalog_article_container, catalogArticleFragment);
            ft.commit();
        }
    }

    public boolean isDialogVisible() {
        return dialogVisible;
    }

    public void setDialogVisible(boolean dialogVisible) {
        this.dialogVisible = dialogVisible;
    }


}
