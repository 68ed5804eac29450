/*
 * Shows the detail screen for a personal benefit. onCreate sets the layout and a red action bar
 * with a back logo and a single title message, then each onResume calls displayFragmentContent to
 * attach the detail fragment. displayFragmentContent first asks the fragment manager for a
 * fragment already in the container, for example one restored after recreation, and only creates
 * and adds a new one when none is found, so repeated resumes do not stack fragments.
 */
package com.zalrofen.moninter.ui.benefit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.PersonalBenefit;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;

public class PersonalBenefitDetailActivity extends BaseActivity{

    PersonalBenefitDetailFragment pbdFragment;
    private PersonalBenefit mPersonalBenefit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_benefit_detail);

        actionBarHelper.setActionBarLayout(getActionBarBackground());

        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);

        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);

        actionBarHelper.setSingleMessage(getString(R.string.benefit_loaded_text), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

        mPersonalBenefit = DataManager.getInstance().mPersonalBenefitViewed;

	}

    @Override
    protected void onResume() {
        super.onResume();

        displayFragmentContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item id of zero is reported as unhandled before the switch and before the superclass
        // sees it.
        if (item.getItemId() == 0) {
            return false;
        }
        switch (item.getItemId()) {

            case android.R.id.home: {
                // The home (Up) item closes the screen, then the call still falls through to the
                // superclass handler.
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
	}

    @Override
    protected void displayFragmentContent() {
        if (pbdFragment == null) {
            pbdFragment = (PersonalBenefitDetailFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_personal_benefit_detail_container);
        }
        // Still null means the manager holds no fragment for the container, so this is the only
        // path that adds one.
        if (pbdFragment == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            pbdFragment = PersonalBenefitDetailFragment.newInstance();

            ft.add(R.id.fragment_personal_benefit_detail_container, pbdFragment);
            ft.commit();
        }
    }
}
