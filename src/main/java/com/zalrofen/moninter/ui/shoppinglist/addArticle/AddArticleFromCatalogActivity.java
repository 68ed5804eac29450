/*
 * Lets the user pick articles from a three-level catalog and add them to the shopping list whose
 * id arrives in the "currentListId" intent extra. A pager that cannot be swiped holds three
 * pre-built fragments: universes, then shelves, then families. A tap on a catalog row calls
 * loadNext, which records the chosen category, loads the next page and moves forward; the top
 * button and the back key call loadPrevious to step back. currentPosition tracks the visible page
 * and decides which catalog fragment accepts taps and what the top button shows.
 * updateAddArticleBar keeps a copy of the checked articles and shows a bottom bar whose button
 * hands them to saveArticles, which stores them and returns their ids to the caller.
 */
package com.zalrofen.moninter.ui.shoppinglist.addArticle;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.createaccount.ArticleParentCategory;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.CustomViewPager;
import com.zalrofen.moninter.ui.components.DrawableSpan;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddArticleFromCatalogActivity extends BaseActivity {

  private TypefaceTextView                        topButton;
  private CustomViewPager     pager;
  private View addBar;
  /**
   * currentPosition is the pager page now shown, from 0 to 2, and is updated in onPageSelected;
   * addBarHeight stays 0 until the bar has been measured on a layout pass.
   */
  private int                                   currentPosition, addBarHeight;
  /**
   * Page positions in the pager; getItem, loadNext, loadPrevious, updateTopButton and
   * onPageSelected all switch on these values, and getCount must stay at three to match them.
   */
  public static final int UNIVERS_FRAGMENT_INDEX    = 0;
  public static final int SHELVES_FRAGMENT_INDEX    = 1;
  public static final int FAMILIES_FRAGMENT_INDEX   = 2;




  private AddArticlesAdapter                mPagerAdapter;
  /**
   * Built once in displayFragmentContent and returned by the adapter, so the activity calls
   * refreshView, refreshViews and setEnabled on the same instances the pager displays.
   */
  private AddArticleFromCatalogFragment universFragment, shelvesFragment;
  private AddArticleFromListFragment familiesFragment;
  private BitmapDrawable                 topButtonArrow;
  private TypefaceTextView                        addArticlesCount, addArticlesMessage;
  /**
   * Copy of the articles last given to updateAddArticleBar; never null, since init and
   * setCheckedArticles each assign a new list.
   */
  private ArrayList<GenericArticle>               checkedArticles;
  /**
   * Filled in loadNext: the chosen universe first, then the chosen shelf, which is stored through
   * both setFamilly and setUnder_familly.
   */
  public ArticleParentCategory articleParentCategory= new ArticleParentCategory();


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_article_from_catalog);
    actionBarHelper.setActionBarLayout(getActionBarBackground());
    actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.BLUE);
    actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
    actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size));
    // Starts on the universe page. init must run before refreshViews, which uses the pager init
    // looks up, and displayFragmentContent must create the fragments before the adapter asks for
    // them.
    currentPosition = 0;
    init();
    displayFragmentContent();
    refreshViews();
    sendScreen("Ecran - Listes - Ajout depuis le catalogue");
  }

  /*
   * (non-Javadoc)
   * @see com.zalrofen.moninter.ui.BaseActivity#onSaveInstanceState(android.os.Bundle)
   */
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    outState.putInt(Integer.class.getName(), currentPosition);
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Returns true without adding any item, so the options menu stays empty.
    return true;
  }

  @Override
  protected void displayFragmentContent() {
    // Each fragment is created only if missing. The families page takes the list id from the
    // intent extras, which must be present or getExtras() returns null here.
    if (universFragment == null) universFragment = AddArticleFromCatalogFragment.newInstance(UNIVERS_FRAGMENT_INDEX, 0, null);
    if (shelvesFragment == null)
      shelvesFragment = AddArticleFromCatalogFragment.newInstance(SHELVES_FRAGMENT_INDEX, SHELVES_FRAGMENT_INDEX, null);
    if (familiesFragment == null)
      familiesFragment =
          AddArticleFromListFragment.newInstance(FAMILIES_FRAGMENT_INDEX, AddArticleFromListFragment.FragmentType.CATALOG,
                                                 this.getIntent().getExtras().getInt("currentListId"));


    // Only the universe list accepts taps at start, matching the first page shown.
    universFragment.setEnabled(true);
    shelvesFragment.setEnabled(false);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean returnValue = false;
    // An item with id 0 is reported as not handled and never reaches the base class.
    if (item.getItemId() == 0)
    {
      returnValue = false;
    }
    else
    {
      switch (item.getItemId()) {
        case android.R.id.home:
          // The up button closes the activity with the slide-down animation; the base class still
          // receives the item and its result is returned.
          finish();
          overridePendingTransition(R.anim.no_anim, R.anim.push_bottom_out);
          break;
      }
      returnValue = super.onOptionsItemSelected(item);
    }
    return returnValue;
  }

  /*
   * (non-Javadoc)
   * @see com.zalrofen.moninter.ui.BaseActivity#onKeyDown(int, android.view.KeyEvent)
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back is always consumed: loadPrevious steps one page back and closes the activity only from
    // the universe page.
    boolean returnValue = true;
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_BACK:
        loadPrevious(true);
        break;
      default:
        returnValue = super.onKeyDown(keyCode, event);
        break;
    }
    return returnValue;
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#finish()
   */
  @Override
  public void finish()
  {
    super.finish();
    // Every close, whatever path triggers it, plays the slide-down exit animation.
    overridePendingTransition(R.anim.no_anim, R.anim.push_bottom_out);
  }

  /**
   * Init
   */
  private void init()
  {
    pager = (CustomViewPager) findViewById(R.id.add_articles_pager);

    // Avoid swiping pages
    pager.setPagingEnabled(false);
    checkedArticles = new ArrayList<GenericArticle>();

    // Set top bar
    topButton = (TypefaceTextView) findViewById(R.id.catalog_header);
    // Tapping the label steps back one page but never closes the activity, because loadPrevious is
    // called with finish set to false.
    topButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v)
      {
        loadPrevious(false);
      }
    });
    // The arrow placed at the start of the label is decoded once and given bounds equal to its
    // intrinsic size, since a drawable with empty bounds has no size to draw at.
    topButtonArrow = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_catalog_back_arrow));
    int width = topButtonArrow.getIntrinsicWidth();
    int height = topButtonArrow.getIntrinsicHeight();
    topButtonArrow.setBounds(0, 0, width, height);

    // Set bottom bar
    addBar = findViewById(R.id.check_list_bottom_message_container);
    ViewTreeObserver obs = addBar.getViewTreeObserver();
    // Measures the bar on the first layout where it has a height, then hides it. After that
    // addBarHeight is positive and later layout passes leave it alone, so the bar starts hidden
    // but its height is known for padding the pager.
    obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout()
      {
        if (addBarHeight <= 0)
        {
          addBarHeight = addBar.getHeight();
          addBar.setVisibility(View.GONE);
        }
      }
    });
    addBar.findViewById(R.id.check_list_bottom_button).setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View view)
      {
        // Passes the activity's own copy, which is never null, so this button either saves the
        // articles or does nothing when the list is empty.
        addArticles(checkedArticles);
      }
    });

    addArticlesCount = (TypefaceTextView) findViewById(R.id.check_list_bottom_count);
    addArticlesMessage = (TypefaceTextView) findViewById(R.id.check_list_bottom_message);

  }

  /**
   * Update Add articles fragment
   *
   * @param checkedArticles
   */
  public void updateAddArticleBar(ArrayList<GenericArticle> checkedArticles)
  {
    // Hides the bar and drops the pager's bottom padding when nothing is checked. Otherwise it
    // shows the count with a singular or plural message and pads the pager by the measured bar
    // height so the last rows stay above the bar; three checked articles show "3" with the
    // multiple message.
    if (checkedArticles == null || checkedArticles.isEmpty())
    {
      addBar.setVisibility(View.GONE);
      pager.setPadding(0, 0, 0, 0);
    }
    else if (checkedArticles.size() == 1)
    {
      addBar.setVisibility(View.VISIBLE);
      addArticlesMessage.setText(getString(R.string.old_lists_add_single_articles));
      addArticlesCount.setText(String.valueOf(checkedArticles.size()));
      pager.setPadding(0, 0, 0, addBarHeight);
    }
    else
    {
      addBar.setVisibility(View.VISIBLE);
      addArticlesMessage.setText(getString(R.string.old_lists_add_multiple_articles));
      addArticlesCount.setText(String.valueOf(checkedArticles.size()));
      pager.setPadding(0, 0, 0, addBarHeight);
    }
    // Stores a copy rather than the caller's list, so later changes by the caller are not seen
    // until the next call.
    setCheckedArticles(checkedArticles);
  }

  /**
   * Add articles to shopping list and finish this activity
   */
  public void addArticles(ArrayList<GenericArticle> checkedArticles)
  {
    // Ignored once the activity is finishing, so a repeated tap does not save again.
    if (!isFinishing())
    {
      // A null list closes the screen with result code 2; an empty list does nothing and the
      // screen stays open.
      if (checkedArticles == null)
      {
        setResult(2);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_bottom_out);
      }
      else if (checkedArticles != null && !checkedArticles.isEmpty()) saveArticles(checkedArticles);
    }
  }

  /**
   * Set views.
   */
  private void refreshViews()
  {
    // A new adapter is built over the existing fragment instances, and the pager is cleared before
    // the adapter is attached.
    mPagerAdapter = new AddArticlesAdapter(getSupportFragmentManager());
    pager.removeAllViews();
    pager.setAdapter(mPagerAdapter);
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {

      @Override
      public void onPageSelected(int position) {
        currentPosition = position;
        // The shelves page has no content until a universe has been chosen through loadNext, so
        // selecting any page while it has no parent falls back to the first page.
        if (shelvesFragment.getParent() == null)
        {
          currentPosition = 0;
          pager.setCurrentItem(currentPosition);
        } else
          switch (currentPosition) {
            // Only the catalog fragment on the visible page takes taps; on the families page both
            // are disabled, so the hidden lists ignore clicks.
            case UNIVERS_FRAGMENT_INDEX:
              universFragment.setEnabled(true);
              shelvesFragment.setEnabled(false);
              break;

            case SHELVES_FRAGMENT_INDEX:
              universFragment.setEnabled(false);
              shelvesFragment.setEnabled(true);
              break;

            case FAMILIES_FRAGMENT_INDEX:
              universFragment.setEnabled(false);
              shelvesFragment.setEnabled(false);
              break;
          }
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2)
      {
        // Do nothing
      }

      @Override
      public void onPageScrollStateChanged(int arg0)
      {
        // Do nothing

      }
    });
    mPagerAdapter.notifyDataSetChanged();
    pager.setCurrentItem(currentPosition);
  }

  /**
   * Load fragment previous view with animation
   */
  private void loadPrevious(boolean finish)
  {
    // Steps back one page. updateTopButton then runs with currentPosition already updated, because
    // setCurrentItem reports the new page to onPageSelected before it returns.
    switch (currentPosition)
    {
      case SHELVES_FRAGMENT_INDEX:
        pager.setCurrentItem(UNIVERS_FRAGMENT_INDEX);
        break;
      case FAMILIES_FRAGMENT_INDEX:
        pager.setCurrentItem(SHELVES_FRAGMENT_INDEX);
        break;

      // On the first page the back key closes the activity and returns before touching the label;
      // a top-button tap only refreshes the label.
      case UNIVERS_FRAGMENT_INDEX:
        if (finish)
        {
          finish();
          return;
        }
        break;
    }
    updateTopButton();
  }

  /**
   * Load fragment next view with animation
   */
  public void loadNext(Category parent) {
    // On the universe page the tapped category becomes the shelves page's parent; on the shelves
    // page it becomes the families page's parent, together with the current checked articles. On
    // the families page nothing moves and only the label is refreshed.
    switch (currentPosition) {
      case UNIVERS_FRAGMENT_INDEX:
        articleParentCategory.setUnivers(parent);
        shelvesFragment.refreshView(parent);
        pager.setCurrentItem(SHELVES_FRAGMENT_INDEX, true);
        break;
      case SHELVES_FRAGMENT_INDEX:
        articleParentCategory.setFamilly(parent);
        articleParentCategory.setUnder_familly(parent);
        Log.d("Values",articleParentCategory.toString());
        familiesFragment.refreshViews(parent,checkedArticles);
        pager.setCurrentItem(FAMILIES_FRAGMENT_INDEX, true);
        break;
    }

    updateTopButton();
  }

  /**
   * Update top button with current shelf if exists or Univers if not
   */
  private void updateTopButton()
  {
    // The first page shows its plain title. Deeper pages prefix three spaces, replace the first
    // space with the back arrow and color the label from offset 13 to the end, so setSpan throws
    // if the label is shorter than 13 characters.
    SpannableString buttonLabel = null;
    switch (currentPosition)
    {
      case UNIVERS_FRAGMENT_INDEX:
        buttonLabel = new SpannableString(universFragment.getTitle());
        break;
      case SHELVES_FRAGMENT_INDEX:
        buttonLabel = new SpannableString("   " + shelvesFragment.getTitle());
        buttonLabel.setSpan(new DrawableSpan(topButtonArrow, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        buttonLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_mfsc)), 13, buttonLabel.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        break;
      case FAMILIES_FRAGMENT_INDEX:
        buttonLabel = new SpannableString("   " + familiesFragment.getTitle());
        buttonLabel.setSpan(new DrawableSpan(topButtonArrow, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        buttonLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_mfsc)), 13, buttonLabel.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        break;
    }
    topButton.setText(buttonLabel);
  }

  /*
   * ===========================================================================================================================================
   * Getters and Setters
   * ===========================================================================================================================================
   */

  public ShoppingList getShoppingList()
  {
    // Looks the list up by the currentListId extra; a missing key reads as 0.
    return DataManager.getInstance().getShoppingList(getIntent().getExtras().getInt("currentListId"));
  }

  /*
   * ===========================================================================================================================================
   * Pager Adapter
   * ===========================================================================================================================================
   */

  public class AddArticlesAdapter extends FragmentStatePagerAdapter {

    public AddArticlesAdapter(FragmentManager fm)
    {
      super(fm);
    }

    @Override
    public int getCount()
    {
      // Fixed at three pages matching the index constants; getItem's default branch can be reached
      // only if this count changes.
      return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup arg0, int arg1)
    {
      return super.instantiateItem(arg0, arg1);
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the activity's existing fragment instances instead of building new ones, so calls
      // the activity makes through its fields reach the fragments the pager shows.
      BaseFragment fragment;
      switch (position) {
        case UNIVERS_FRAGMENT_INDEX:
          fragment = universFragment;
          break;
        case SHELVES_FRAGMENT_INDEX:
          fragment = shelvesFragment;
          break;
        case FAMILIES_FRAGMENT_INDEX:
          fragment = familiesFragment;
          break;
        default:

          // Should not be reached
          fragment = universFragment;
          break;
      }
      return fragment;
    }

    @Override
    public Parcelable saveState()
    {
      // Returning null gives the pager no saved fragment states to restore.
      return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
    }

  }


  /*
   * ===========================================================================================================================================
   * Checked articles logic
   * ===========================================================================================================================================
   */

  public void saveArticles(ArrayList<GenericArticle> articles) {
    // Reuses the stored list when one exists for the id; otherwise it creates a list dated now,
    // named from that date and given the requested id.
    ShoppingList shoppingList = DataManager.getInstance().getShoppingList(this.getIntent().getExtras().getInt("currentListId"));
    if (shoppingList == null) {
      // Create new list if not exist
      shoppingList = new ShoppingList();
      Date date = Calendar.getInstance().getTime();
      shoppingList.setDate(date);
      shoppingList.setNameFromDate(this);
      shoppingList.setId(this.getIntent().getExtras().getInt("currentListId"));
    }

    // Save to db
    shoppingList.addArticles(articles);
    DataManager.getInstance().insertOrUpdateShoppingList(shoppingList);
    // The event value is the number of articles added.
    AnalyticsHelper.sendEvent(this, "Liste de courses", "produits ajout\u00e9s - catalogue", null, Long.valueOf(articles.size()));
    Intent data = new Intent();
    Bundle extras = new Bundle();
    // Returns the article ids in list order under the Long class name key with RESULT_OK; articles
    // with ids 4 and 7 give the caller {4, 7}.
    long[] ids = new long[articles.size()];
    for (int i = 0; i < articles.size(); i++) {
      ids[i] = articles.get(i).getId();
    }
    extras.putLongArray(Long.class.getName(), ids);
    data.putExtras(extras);
    setResult(RESULT_OK, data);
    finish();
  }

  public ArrayList<GenericArticle> getCheckedArticles()
  {
    // Returns the live internal list, not a copy.
    return checkedArticles;
  }

  public void setCheckedArticles(ArrayList<GenericArticle> checkedArticles)
  {
    // Always replaces the list with a fresh copy; null leaves it empty.
    this.checkedArticles = new ArrayList<GenericArticle>();
    if (checkedArticles != null) this.checkedArticles.addAll(checkedArticles);

  }

}
