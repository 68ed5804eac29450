/*
 * Full-screen tutorial with the action bar hidden: a ViewPager holds TUTO_PAGES_COUNT pages, each
 * made by TutoFragment.newInstance with its index. launchPersonnalBenefitsActivity, reached from
 * the pages, opens BenefitsListActivity with a slide-left animation and closes this screen.
 */
package com.zalrofen.moninter.ui.benefit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;

/**
 * Tutorial of the personal benefits, shown before the benefits list the first time: pages that
 * are swiped through, each one with the button that leaves for the list.
 */
public class TutoActivity extends BaseActivity {

	/**
	 * TutoFragment has a picture for the pages 0 to 4.
	 */
	private static final int TUTO_PAGES_COUNT = 5;

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuto);
		actionBarHelper.setActionBarVisibility(false);

		pager = (ViewPager) findViewById(R.id.tuto_pager);
		displayFragmentContent();

		sendScreen("Ecran - Avantages - Tutoriel");
	}

	@Override
	protected void onDestroy() {
		// The adapter is detached before super.onDestroy so the pager lets go of it and of the
		// page fragments it made.
		if (pager != null) {
			pager.setAdapter(null);
			pager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void displayFragmentContent() {
		pager.setAdapter(new TutoAdapter(getSupportFragmentManager()));
	}

	public void launchPersonnalBenefitsActivity() {
		startActivity(new Intent(this, BenefitsListActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Finishing after the start keeps the tutorial out of the back stack, so back from the
		// list does not return here.
		finish();
	}

	public class TutoAdapter extends FragmentStatePagerAdapter {

		public TutoAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return TUTO_PAGES_COUNT;
		}

		@Override
		public Fragment getItem(int index) {
			return TutoFragment.newInstance(index);
		}
	}
}
