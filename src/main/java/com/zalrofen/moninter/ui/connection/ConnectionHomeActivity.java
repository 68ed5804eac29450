/*
 * Shows a four-step tutorial carousel at the connection entry point, with buttons that lead to
 * login, account creation, the home screen or a contributor invitation screen. onCreate binds the
 * views and listeners, builds the four step fragments into a list, then wires the pager whose
 * adapter reads that list. Each page selection restarts a one-shot timer that, five seconds later,
 * moves the pager forward by one page, which selects a new page and so schedules the next advance.
 * Results returned from started screens decide whether account creation or the home screen opens
 * next.
 */
package com.zalrofen.moninter.ui.connection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.FidValidityEvent;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.FixedSpeedScroller;
import com.zalrofen.moninter.ui.components.InfinitePagerAdapter;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.contributor.ContributorParticipateActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserLoginActivity;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionHomeActivity extends BaseActivity {
	/**
	 * Step indices passed to ConnectionHomeFragment.newInstance; the fragment's switch picks its
	 * images and texts by these values, and the pager position modulo TUTORIAL_STEPS_COUNT yields
	 * them.
	 */
	public static final int GROCERIES_FRAGMENT = 0;
	public static final int EXCHANGE_FRAGMENT = 1;
	public static final int PROMOTIONS_FRAGMENT = 2;
	public static final int FIDELITY_FRAGMENT = 3;
	
	/**
	 * Compared in onActivityResult with the int extra keyed by Integer's class name to decide that
	 * account creation should open.
	 */
	public static final int ACTION_LAUNCH_NEW_ACCOUNT  = 1;
	
	private static final int TUTORIAL_STEPS_COUNT = 4;
	/**
	 * Delay in milliseconds (5000) before the timer moves the pager to the next page.
	 */
	private static final int TIMER_TASK_DELAY = 5 * 1000;
	
	private ViewPager pager;
	private InfinitePagerAdapter mPagerAdapter;
	
	private ImageView indicator0;
	private ImageView indicator1;
	private ImageView indicator2;
	private ImageView indicator3;
	private TypefaceButton login;
	private TypefaceButton createAccount;
	private TypefaceButton share;
	private TextView discover;
	private Timer timer;
	
	/**
	 * Prebuilt step fragments, filled by displayFragmentContent and served by
	 * ConnectionHomeAdapter; cleared and nulled in onDestroy.
	 */
	private ArrayList<ConnectionHomeFragment> fragments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection_home);
		actionBarHelper.setActionBarVisibility(false);
		init();
		// Order matters: the fragments must exist before initViewPager builds the adapter that
		// reads them.
		displayFragmentContent();
		initViewPager();
	}
	
	@Subscribe
    public void onFidValidityEvent(final FidValidityEvent event) {
		if (!isFinishing()) {
			// The toast is built in a Runnable posted to the shared handler rather than inline in
			// the bus callback. It appears only when the event carries no fid PDV; for example
			// message "Invalid" with code "E12" shows "Invalid (err : E12)", and an empty code
			// shows just "Invalid".
			handler.post(new Runnable() {	
				@Override
				public void run() {
					if (TextUtils.isEmpty(event.getFidPdv())) {
						String errorCode = event.getErrorCode();
						Toast.makeText(ConnectionHomeActivity.this, event.getErrorMessage() + (TextUtils.isEmpty(errorCode) ? "" : " (err : " + event.getErrorCode() + ")") , Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling first stops a pending advance from touching the pager after it is released
		// below.
		cancelTimer();
		if (fragments != null) {
			fragments.clear();
			fragments = null;
		}
		if (pager != null) {
			pager.setOnPageChangeListener(null);
			pager.setAdapter(null);
			pager = null;
		}
		if (login != null) {
			login.setOnClickListener(null);
			login = null;
		}
		if (createAccount != null) {
			createAccount.setOnClickListener(null);
			createAccount = null;
		}
		if (discover != null) {
			discover.setOnClickListener(null);
			discover = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked. A RESULT_OK whose int extra equals
		// ACTION_LAUNCH_NEW_ACCOUNT opens account creation; any other OK result, including one
		// with no data, opens the home screen. Other result codes do nothing here.
		if (resultCode == RESULT_OK) {
			if(data != null && data.getExtras().getInt(Integer.class.getName()) == ACTION_LAUNCH_NEW_ACCOUNT) {
				launchCreateAccountActivity();
			} else {
				launchHomeActivity();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	protected void displayFragmentContent() {
		fragments = new ArrayList<ConnectionHomeFragment>();
		// Builds one fragment per step, indices 0 to 3.
		for (int i = 0; i < TUTORIAL_STEPS_COUNT; i++) {
			fragments.add(ConnectionHomeFragment.newInstance(i));
		}
	}
	
	private void init() {
		indicator0 = (ImageView) findViewById(R.id.connection_home_indicator_0);
		indicator1 = (ImageView) findViewById(R.id.connection_home_indicator_1);
		indicator2 = (ImageView) findViewById(R.id.connection_home_indicator_2);
		indicator3 = (ImageView) findViewById(R.id.connection_home_indicator_3);
		login = (TypefaceButton) findViewById(R.id.connection_home_login);
		createAccount = (TypefaceButton) findViewById(R.id.connection_home_create_account);
		share = (TypefaceButton) findViewById(R.id.connection_home_share);
		discover = (TextView) findViewById(R.id.connection_home_discover);
		
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchLoginActivity();
			}
		});
		
		createAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCreateAccountActivity();
			}
		});
		
		discover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchHomeActivity();
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchInviteContributoractivity();
			}
		});
	}
	
	public void launchLoginActivity() {
		startActivityForResult(new Intent(ConnectionHomeActivity.this, UserLoginActivity.class), 1);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
		// Finishing removes this screen from the back stack once the login screen has been
		// started.
		finish();
	}
	
	public void launchCreateAccountActivity() {
		startActivityForResult(new Intent(ConnectionHomeActivity.this, UserCreateAccountV2Activity.class), 1);		
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
	}
	
	public void launchHomeActivity() {
		Intent i = new Intent(ConnectionHomeActivity.this, HomeActivity.class);
		finish();
		// CLEAR_TOP removes activities above an existing HomeActivity instance in the task instead
		// of stacking another one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
	}
	
	public void launchInviteContributoractivity() {
		Intent i = new Intent(ConnectionHomeActivity.this, ContributorParticipateActivity.class);
		// Same launch pattern as launchHomeActivity, aimed at ContributorParticipateActivity.
		finish();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
	}
	
	private void initViewPager() {
		
		ConnectionHomeAdapter pagingAdapter = new ConnectionHomeAdapter(getSupportFragmentManager());
		// The pager receives the wrapping adapter; the inner ConnectionHomeAdapter supplies the
		// four fragments.
		mPagerAdapter = new InfinitePagerAdapter(pagingAdapter);
		
		pager = (ViewPager) findViewById(R.id.connection_home_pager);
		pager.setAdapter(mPagerAdapter);
        try {
            // Swaps ViewPager's private mScroller for a FixedSpeedScroller through reflection; if
            // the field is absent or cannot be set, the stack trace is printed and the default
            // scroller stays.
            Field mScroller;          
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext());
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
        	e.printStackTrace();
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        }
        
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int pos, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
			
			@Override
			public void onPageSelected(int pos) {
				// Every selection restarts the countdown, so a manual swipe also delays the next
				// automatic advance.
				launchTimer();
				// The modulo folds any pager position into a step index, e.g. 102 % 4 = 2 lights
				// the third indicator.
				updateIndicators(pos%TUTORIAL_STEPS_COUNT);
			}
		};

		// The listener is attached before the jump to position 100 so that selection can reach it;
		// 100 % 4 = 0 starts on the first step.
		pager.setOnPageChangeListener(listener);
		pager.setCurrentItem(100);
		
		mPagerAdapter.notifyDataSetChanged();
	}
	
	public class ConnectionHomeAdapter extends FragmentStatePagerAdapter {

		public ConnectionHomeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Zero for a null or empty list keeps the pager empty, for instance after onDestroy
			// has nulled the list.
			return fragments == null || fragments.isEmpty() ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int index) {
			// Returns the prebuilt instance for the index rather than creating a new fragment.
			return fragments.get(index);
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, so no fragment state is restored through this
			// adapter.
			return null;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
	
	/**
	 * Expects 0 to 3; marks the matching indicator red and the other three grey, while any other
	 * value leaves all four grey.
	 */
	private void updateIndicators(int currentPage) {
		// on gère les cercles aussi ...
		indicator0.setImageResource(currentPage == 0 ? R.drawable.page_indicator_red_background : R.drawable.page_indicator_grey_background);
		indicator1.setImageResource(currentPage == 1 ? R.drawable.page_indicator_red_background : R.drawable.page_indicator_grey_background);
		indicator2.setImageResource(currentPage == 2 ? R.drawable.page_indicator_red_background : R.drawable.page_indicator_grey_background);
		indicator3.setImageResource(currentPage == 3 ? R.drawable.page_indicator_red_background : R.drawable.page_indicator_grey_background);
	}
	
	private void launchTimer() {
		if (!isFinishing()) {
			// Cancelling any previous timer keeps at most one pending advance.
			cancelTimer();
			
			timer = new Timer();
			timer.schedule(new TimerTask() { 
				@Override
				public void run() {
					// The TimerTask runs on the Timer's background thread, so the pager change is
					// posted to the handler; isFinishing is checked again because the activity may
					// have begun finishing during the delay.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								// Moving one page forward fires onPageSelected, which schedules
								// the next advance, giving an automatic step every five seconds.
								pager.setCurrentItem(pager.getCurrentItem() + 1, true);
							}
						}
					});
				}
			}, TIMER_TASK_DELAY);
		}
	}
	
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			// purge drops the cancelled task from the queue; nulling the field lets launchTimer
			// and onDestroy skip an absent timer.
			timer.purge();
			timer = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// On back, the DataManager singleton is torn down before default handling runs, unless
	    	// this activity is already finishing.
	    	if (!isFinishing() && DataManager.getInstance() != null) {
	    		DataManager.getInstance().onDestroy();
	    	}
	        break;
	    }
		return super.onKeyDown(keyCode, event);
	}
}
