/*
 * Displays a leaflet whose id and name arrive as intent extras. onResume calls
 * displayFragmentContent while nothing is shown and no request is pending. That call shows the
 * pages DataManager returns at once, or keeps the progress view up until onCatalogLoadedEvent
 * brings them. displayCatalog installs CatalogPagesAdapter and fills the bottom bar for page 0,
 * and the page listener refills it on each swipe. The loading flag is cleared on pause, so a
 * response missed while paused is asked for again on the next resume.
 */
package com.zalrofen.moninter.ui.catalog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.CatalogLoadedEvent;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.AnimatedCatalogBottomBarLayout;
import com.zalrofen.moninter.ui.dialog.DefaultShoppingListDialog;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.ImageHelper;
import com.squareup.otto.Subscribe;

/**
 * A leaflet's pages, swiped one by one. The bottom bar lists the articles of the page shown; a tap
 * on one opens it.
 */
public class CatalogDetailsActivity extends BaseActivity {

	private int catalogId;
	private String catalogName;
	/**
	 * Set when the list dialog is opened from menu_more and cleared only through setDialogVisible,
	 * so a second tap cannot stack another dialog.
	 */
	private boolean dialogVisible;
	/**
	 * True between a request that returned nothing and its event; keeps onResume from asking
	 * twice.
	 */
	private boolean loading;

	/**
	 * Set only by displayCatalog and never cleared here, so once pages are shown onResume does not
	 * load again.
	 */
	private CatalogDetails catalog;

	private ViewPager pager;
	private View progress;
	private AnimatedCatalogBottomBarLayout bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog_details);

		// Both extras are keyed by class name (CatalogListActivity.launchCatalogDetailsActivity)
		catalogId = getIntent().getExtras().getInt(Integer.class.getName());
		catalogName = getIntent().getExtras().getString(String.class.getName());

		actionBarHelper.setActionBarLayout(getActionBarBackground());
		actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);
		actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
		actionBarHelper.setSingleMessage(catalogName, getResources().getDimension(R.dimen.action_bar_big_text_size), 1);
		actionBarHelper.addTextButton(R.id.menu_more, R.string.menu_list);

		pager = (ViewPager) findViewById(R.id.catalog_details_pager);
		progress = findViewById(R.id.catalog_details_progress);
		bottomBar = (AnimatedCatalogBottomBarLayout) findViewById(R.id.catalog_details_bottom_bar);

		// Each swipe refills the bottom bar with the zooms of the page now selected.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				displayPageZooms(position);
			}
		});

		sendScreen("Ecran - Prospectus - Détail du prospectus");
	}

	/**
	 * The pages are asked for once the bus is registered, so the downloaded pages reach this
	 * screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (catalog == null && !loading) {
			displayFragmentContent();
		}
	}

	/**
	 * Pages that arrive while this screen is paused are missed; they are asked for again on
	 * resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		loading = false;
	}

	@Override
	protected void onDestroy() {
		if (bottomBar != null) {
			bottomBar.onDestroy();
			bottomBar = null;
		}
		if (pager != null) {
			pager.setOnPageChangeListener(null);
			pager.setAdapter(null);
			pager = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An item with id 0 is reported as not handled and skips the base class.
		if (item.getItemId() == 0) {
			return false;
		}
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.menu_more:
				// setDialogVisible(false) is called by the dialog when it closes
				if (!dialogVisible) {
					// The flag is raised before the dialog is shown, so a quick second tap finds
					// it already set.
					dialogVisible = true;
					DefaultShoppingListDialog dialog = new DefaultShoppingListDialog(null);
					showDialog(dialog);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		// Placed after super.finish() so this exit, from the home button or otherwise, slides to
		// the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The stored leaflet is shown at once when it holds all its pages; otherwise they are
	 * downloaded and arrive with CatalogLoadedEvent.
	 */
	@Override
	protected void displayFragmentContent() {
		CatalogDetails storedCatalog = DataManager.getInstance().getCatalogFromSql(catalogId);
		// Example: a stored copy of 12 pages gives lastPage 11, so pages 0 to 11 are asked for;
		// with no stored copy -1 is passed.
		int lastPage = storedCatalog != null ? storedCatalog.getTotalPages() - 1 : -1;
		CatalogDetails loadedCatalog = DataManager.getInstance().getCatalog(catalogId, 0, lastPage, false);
		if (loadedCatalog != null) {
			displayCatalog(loadedCatalog);
		} else {
			// Null means nothing can be shown yet: loading is raised and the progress view stays
			// until the event arrives.
			loading = true;
			progress.setVisibility(View.VISIBLE);
		}
	}

	private void displayCatalog(CatalogDetails catalogDetails) {
		catalog = catalogDetails;
		progress.setVisibility(View.GONE);
		pager.setAdapter(new CatalogPagesAdapter());
		// The first page is shown without a swipe, so its zooms are filled here.
		displayPageZooms(0);
	}

	private void displayPageZooms(int position) {
		// Positions past the pages loaded so far leave the bar as it was. Example: with 4 pages
		// loaded, position 3 shows header 4 of 4 and position 4 changes nothing.
		if (catalog.getCurrentTotalPages() > position) {
			bottomBar.clearZooms();
			bottomBar.addZooms(catalog.getDoublePages().get(position).getZooms());
			bottomBar.updateHeader(position + 1, catalog.getCurrentTotalPages());
		}
	}

	@Subscribe
	public void onCatalogLoadedEvent(final CatalogLoadedEvent event) {
		// A finishing screen drops the event; otherwise all view changes happen in the runnable
		// posted to handler.
		if (!isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loading = false;
					progress.setVisibility(View.GONE);
					// A catalog without a page list is treated as a failure, so displayCatalog is
					// not reached from here with null pages.
					if (event.getCatalog() != null && event.getCatalog().getDoublePages() != null) {
						displayCatalog(event.getCatalog());
					} else {
						Toast.makeText(CatalogDetailsActivity.this, event.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	public String getCatalogName() {
		return catalogName;
	}

	public boolean isDialogVisible() {
		return dialogVisible;
	}

	public void setDialogVisible(boolean dialogVisible) {
		this.dialogVisible = dialogVisible;
	}

	/**
	 * One picture a page, downloaded when it is not in the image cache yet.
	 */
	private class CatalogPagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Counts the pages loaded so far, not the leaflet's total; zero until a catalog is
			// set.
			return catalog == null ? 0 : catalog.getCurrentTotalPages();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView page = new ImageView(CatalogDetailsActivity.this);
			page.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = catalog.getDoublePages().get(position).getBackground();
			// The image cache is tried first. A miss with a URL starts a download with this
			// ImageView as its view, and the listener later puts the bitmap into that view on
			// handler. A null URL leaves the page empty.
			Bitmap bitmap = DataManager.getInstance().getImage(url);
			if (bitmap != null) {
				page.setImageBitmap(bitmap);
			} else if (url != null) {
				DataManager.getInstance().downloadImage(CatalogDetailsActivity.this, new ImageHelper.ImageDownloadListener() {
					@Override
					public void onImageDownloaded(String url, final Bitmap bitmap, final View view) {
						if (bitmap != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									((ImageView) view).setImageBitmap(bitmap);
								}
							});
						}
					}
				}, url, page, true, true);
			}
			// The page is added at once, empty while its image is still downloading.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
