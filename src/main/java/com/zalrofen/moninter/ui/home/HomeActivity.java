/*
 * Entry screen: it makes sure the DataManager singleton exists and starts the user-info sync once,
 * may start a balance sync, shows HomeFragment and builds a left navigation drawer. Its many
 * public launch methods start other activities, mostly with a left-slide transition. Some are
 * gated by DataManager state, such as the tutorial flags or whether the current user's card is V2.
 * Three of them start StoreSearchActivity for a result; a result code of 101 from any child
 * activity opens store details. onDestroy tears down DataManager and TypeFaceHelper.
 */
package com.zalrofen.moninter.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.CatalogArticleLoadedEvent;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.about.AboutActivity;
import com.zalrofen.moninter.ui.benefit.BenefitsListActivity;
import com.zalrofen.moninter.ui.benefit.TutoActivity;
import com.zalrofen.moninter.ui.catalog.CatalogListActivity;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchActivity;
import com.zalrofen.moninter.ui.fid.FidAddActivity;
import com.zalrofen.moninter.ui.fid.FidDetailsActivityV2;
import com.zalrofen.moninter.ui.fid.FidHomeActivity;
import com.zalrofen.moninter.ui.shoppinglist.MyListsActivity;
import com.zalrofen.moninter.ui.solde.SoldeHomeActivity;
import com.zalrofen.moninter.ui.store.StoreDetailsActivity;
import com.zalrofen.moninter.ui.store.StoreSearchActivity;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.ui.user.UserHomeActivity;
import com.zalrofen.moninter.ui.user.UserLoginActivity;
import com.zalrofen.moninter.ui.user.UserProfileActivity;
import com.zalrofen.moninter.ui.video.VideoActivity;
import com.zalrofen.moninter.utils.NavigationDrawerHelper;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.UIUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;

public class HomeActivity extends BaseActivity {

	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private View drawerClose;

	private NavigationDrawerHelper drawerHelper;

	private HomeFragment homeFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
                // The singleton must exist before synchroFid and the launch methods call
                // getInstance().
                if (DataManager.getInstance() == null) {
                   DataManager.initInstance(this);
                }
                if (!DataManager.getInstance().isUserInfoSync) {
                    // The flag is set before the async call, so a recreated activity does not
                    // start a second user-info request.
                    DataManager.getInstance().isUserInfoSync = true;
                    DataManager.getInstance().getUserInfosAsync();
                }


		getSupportActionBar().hide();
		// synchroFid runs in both branches, so a rotation also re-checks whether a sync is needed.
		if (savedInstanceState != null) {
			synchroFid();
			homeFragment = (HomeFragment) getSupportFragmentManager().getFragment(savedInstanceState, HomeFragment.class.getName());
		} else {
			synchroFid();
			displayFragmentContent();
		}
		// The drawer setup looks up views, so it must come after setContentView.
		initDrawer();

                sendScreen("Ecran - Accueil");
	}

	private void initDrawer() {
		drawerHelper = new NavigationDrawerHelper(this);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerClose = findViewById(R.id.drawer_close);
		drawerClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDrawerVisible()) {
					drawerLayout.closeDrawer(Gravity.LEFT);
				}
			}
		});

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// On large and extra-large screens the list is at least 80% of the screen width; a 1200 px
		// wide screen gives 1200 * 80 / 100 = 960 px.
		if (UIUtils.isLargeScreen(this) || UIUtils.isXLargeScreen(this)) {
			drawerList.setMinimumWidth(UIUtils.getScreenWidth(this) * 80 / 100);
		}
		drawerList.setAdapter(drawerHelper.getAdapter());
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_home_gate, R.string.drawer_open, R.string.drawer_close) {
					@Override
					public void onDrawerClosed(View view) {
						// invalidateOptionsMenu exists only from Honeycomb on, hence the version
						// check.
						if (UIUtils.isHoneyCombOrAfter()) {
							invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                                                }
					}

					@Override
					public void onDrawerOpened(View drawerView) {
						if (UIUtils.isHoneyCombOrAfter()) {
							invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                                                }
                                                // Each time the drawer opens, it is reported to
                                                // analytics as its own screen.
                                                AnalyticsHelper.sendScreen(HomeActivity.this, "Ecran - Passerelle");
					}

				};
		// Without this listener, the toggle's open and close callbacks would never fire.
		drawerLayout.setDrawerListener(drawerToggle);
	}

        @Override
        protected void onResume() {
            super.onResume();
        }

        /**
         * This is an Otto subscriber. It reloads the article from SQL by id, with the long cast to
         * int, then serialises its zone data and parses it back onto the same object.
         */
        @Subscribe
	public void onCatalogArticleLoadedEvent(CatalogArticleLoadedEvent event) {
            CatalogArticle catalogArticle = DataManager.getInstance().getCatalogArticleFromSql((int) event.getCatalogArticle().getId());
            String forDb = catalogArticle.getMecaZonesForDb();
            catalogArticle.setMecaZonesFromString(forDb);
        }

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
	    return true;
	}


	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Uses the same class-name key that onCreate reads back.
		getSupportFragmentManager().putFragment(outState, HomeFragment.class.getName(), homeFragment);
		super.onSaveInstanceState(outState);
	}

	/**
     * Cycle de vie
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();

        // The null check lets onDestroy run even if the singleton was already torn down.
        if (DataManager.getInstance() != null) {
            DataManager.getInstance().onDestroy();
        }

        TypeFaceHelper.onDestroy();
	}


	@Override
	protected void displayFragmentContent() {
		if (homeFragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			homeFragment = HomeFragment.newInstance(0);
			ft.add(R.id.fragment_home_container, homeFragment);
			ft.commit();
		}
	}

        /**
         * Toggles the left drawer: it closes it if it is open and opens it otherwise.
         */
        public void setDrawerVisibility() {
            if (isDrawerVisible()) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        }

	public boolean isDrawerVisible() {
		return drawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	public void launchMyListsActivity() {
            // Until the tutorial has been shown, the video screen opens instead of the lists.
            if (DataManager.getInstance().isTutorialAlreadyDisplayed()) {
                startActivity(new Intent(this, MyListsActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                launchVideoActivity();
            }
	}

	public void launchFidHomeActivity() {
		startActivity(new Intent(this, FidHomeActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
        public void launchFidDetailsActivity() {
            Intent intent = new Intent(this, FidDetailsActivityV2.class);
            intent.putExtra(Boolean.class.getName(), false);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        public void launchSoldeHomeActivity() {
		startActivity(new Intent(this, SoldeHomeActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
        /**
         * The animation direction depends on the caller. Coming back from store search (the
         * result-code 101 path) slides right; other callers slide left.
         */
        public void launchStoreDetailsActivity(boolean fromSearchStoreActivity) {
            startActivity(new Intent(this, StoreDetailsActivity.class));
            if (fromSearchStoreActivity) {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        }
	public void launchConnectionStoreSearchActivity() {
		startActivity(new Intent(this, ConnectionStoreSearchActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	public void launchStoreSearchActivity() {
		Intent intent = new Intent(this, StoreSearchActivity.class);
		intent.putExtra(Boolean.class.getName(), true);
		// Request code 1 is used, but onActivityResult only checks the result code.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	public void launchStoreHomeActivity() {
		Intent intent = new Intent(this, StoreSearchActivity.class);
		intent.putExtra(Boolean.class.getName(), true);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void launchCatalogListActivity() {
		startActivity(new Intent(this, CatalogListActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	public void launchCatalogHomeActivity() {
		Intent intent = new Intent(this, StoreSearchActivity.class);
		intent.putExtra(Boolean.class.getName(), true);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}


        public void launchUserHomeActivity() {
            startActivity(new Intent(this, UserHomeActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        public void launchUserHomeActivityFromFidButton() {
            final Intent intent = new Intent(this, UserHomeActivity.class);
            // The "ButtonOrig" extra tells UserHomeActivity which entry point was used: "fid"
            // here, "compte" in the next method.
            intent.putExtra("ButtonOrig", "fid");
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        public void launchUserHomeActivityFromAccountButton() {
            final Intent intent = new Intent(this, UserHomeActivity.class);
            intent.putExtra("ButtonOrig", "compte");
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        public void launchPersonnalBenefitsActivity() {
            // The tutorial opens when the stored flag is null or the exact string "false"; any
            // other value goes to the benefits list.
            if (DataManager.getInstance().getLoad2CardTutoDone() == null || DataManager.getInstance().getLoad2CardTutoDone().equals("false")) {
                startActivity(new Intent(this, TutoActivity.class));
            } else {
                startActivity(new Intent(this, BenefitsListActivity.class));
            }
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        public void launchUserProfileActivity() {
            startActivity(new Intent(this, UserProfileActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        public void launchUserLoginActivity() {
            startActivity(new Intent(this, UserLoginActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

	public void launchAboutActivity() {
		startActivity(new Intent(this, AboutActivity.class));
	}

        /**
         * Unlike the other launchers, this one sets no transition animation.
         */
        public void launchVideoActivity() {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra(Boolean.class.getName(), true);
            startActivity(intent);
        }

        public void launchUserDetailsV2Activity() {
			startActivity(new Intent(this, UserDetailsV2Activity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        /**
         * Forwards only when the fragment exists, so an early call before the fragment is created
         * does nothing.
         */
        public void updateScreenInfos() {
            if (homeFragment != null) {
                homeFragment.updateScreenInfos();
            }
        }

        public void launchFidActivity() {
            User user = DataManager.getInstance().getCurrentUser();
            // A user without a V2 card is sent to FidAddActivity for a result, with a
            // bottom-to-top transition. In both branches this activity's own result is set to
            // RESULT_OK.
            if (!user.isFidCardV2Available()) {
                // Activity Carte fidélité Fid legacy
            startActivityForResult(new Intent(this, FidAddActivity.class), 1);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_OK);
        }

        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // on ouvre les détails du magasin
            if (resultCode == 101) {
            	launchStoreDetailsActivity(true);
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean result = super.onKeyDown(keyCode, event);
            return result;
        }

        /**
         * The balance sync needs all four user fields to be non-null and non-empty. After that
         * check, DataManager decides through needShortFidSync whether a request is due.
         */
        private void synchroFid() {
		final User currentUser = DataManager.getInstance().getCurrentUser();
		if(currentUser != null && currentUser.getNumfid() != null && currentUser.getLastName() != null && currentUser.getFirstName() != null && currentUser.getBirthDate() != null) {
			final String lastName = currentUser.getLastName();
			final String firstName = currentUser.getFirstName();

			final String numFid = currentUser.getNumfid();
			final String birthDate = currentUser.getBirthDate();

			// For example, a user whose first name is "" is skipped even when the card number is
			// present.
			if(!lastName.equals("") && !firstName.equals("") && !birthDate.equals("") && !numFid.equals("")) {
				final DataManager dm = DataManager.getInstance();

				if (dm.needShortFidSync()) {
					dm.fidSoldeAsync(lastName, firstName, numFid, birthDate);
				}
			}
		}
	}

}
