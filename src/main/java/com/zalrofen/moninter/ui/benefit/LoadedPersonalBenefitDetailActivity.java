/*
 * Hosts the detail fragment for a personal benefit under a red action bar with a back button.
 * displayFragmentContent attaches the fragment from onResume: it reuses an existing instance and
 * adds it only when the fragment manager does not already hold it. The fragment calls back into
 * finishAndUpdateBasket. That method adds the shown voucher to DataManager's shared basket unless
 * one with the same id is already there, then closes the screen.
 */
package com.zalrofen.moninter.ui.benefit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefit;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;

public class LoadedPersonalBenefitDetailActivity extends BaseActivity {

    LoadedPersonalBenefitDetailFragment pbdFragment;
    private PersonalBenefit mPersonalBenefit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_benefit_detail);
        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setSingleMessage(getString(R.string.benefit_to_loaded_text),
                getResources().getDimension(R.dimen.action_bar_big_text_size),
                1);
        // The viewed benefit is read from the DataManager singleton, not from intent extras.
        mPersonalBenefit = DataManager.getInstance().mPersonalBenefitViewed;

    }

    @Override
    protected void onResume() {
        super.onResume();

        displayFragmentContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // An item id of 0 is reported as not handled. The home item finishes the activity. Every
        // non-zero id is still passed to the superclass, and its result is returned.
        if(item.getItemId() == 0 ) {
            result = false;
        }
        else {
            switch(item.getItemId()){
                case android.R.id.home:
                    finish();
                    break;


            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void displayFragmentContent() {
        // First looks for a fragment already in the container, such as one restored after
        // recreation, so that a second copy is not added.
        if(pbdFragment == null)
            pbdFragment = (LoadedPersonalBenefitDetailFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_personal_benefit_detail_container);
        if(pbdFragment == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            pbdFragment = LoadedPersonalBenefitDetailFragment.newInstance();
            ft.add(R.id.fragment_personal_benefit_detail_container, pbdFragment);
            ft.commit();

        }
        else
        {
            // The cached fragment is added again only when the manager no longer finds it by its
            // id.
            if(getSupportFragmentManager().findFragmentById(pbdFragment.getId()) == null)
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.fragment_personal_benefit_detail_container, pbdFragment);
                ft.commit();
            }
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * The voucher and the flag travel as intent extras, so Load2CardVoucher must be a type
     * putExtra accepts, Parcelable or Serializable.
     */
    public void launchBenefitListActivity(Load2CardVoucher article, Boolean showArticleToLoad)
    {
        Intent intent = new Intent(this, BenefitsListActivity.class);
        intent.putExtra("Load2CardVoucher",article);
        intent.putExtra("showArticleToLoad", showArticleToLoad);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void finishAndUpdateBasket(Load2CardVoucher article) {
        if(articleNotInBasket(article))
            DataManager.getInstance().mBasket.add(article);

        finish();
    }
    /**
     * Compares ids as trimmed strings against every basket entry, and an empty basket returns
     * true. The loop does not stop at the first match, so it always makes one full pass over the
     * basket.
     */
    private boolean articleNotInBasket(Load2CardVoucher article) {
        boolean result = true;
        for (Load2CardVoucher avantageBasket : DataManager.getInstance().mBasket) {
            if(avantageBasket.getId().toString().trim().equals(article.getId().toString().trim())){
                result = false;
            }
        }
        return result;
    }

}
