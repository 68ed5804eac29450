/*
 * Shows the user's shopping lists in one ShoppingListFragment, with a create button that opens a
 * list-creation dialog. Otto bus handlers react to list and menu events by opening
 * PrepareListActivity, dialogs, a share chooser or contributor management, or by removing the
 * local contributor from a list. The fragment reference is shared state across these paths. It is
 * added once on a fresh start and restored from saved state on re-creation, and both
 * launchPrepareActivity and onActivityResult use it. A list returned by a launched activity is
 * added to the fragment only when this instance started without saved state.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.ModifyListEvent;
import com.zalrofen.moninter.event.MyListsContributorMenuEvent;
import com.zalrofen.moninter.event.MyListsMenuEvent;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.DrawableSpan;
import com.zalrofen.moninter.ui.contributor.ContributorManageActivity;
import com.zalrofen.moninter.ui.dialog.CreateNewShoppingListDialog;
import com.zalrofen.moninter.ui.dialog.RemoveListDialog;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.utils.ActionBarHelper;
import com.zalrofen.moninter.utils.BatchHelper;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.UIUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MyListsActivity extends BaseActivity {
    /**
     * Passed to BatchHelper.setVisitedPage in onCreate to record the visit.
     */
    public static final String BATCH_PAGE_TAG = "mes_listes_de_courses";
    /**
     * KEY_FIRST_STEP, KEY_CREATE_LIST, KEY_RENAME_LIST and KEY_LIST_NAME are bundle keys that
     * launchPrepareActivity fills for PrepareListActivity.
     */
    public static final String KEY_FIRST_STEP = "firstStep";
    public static final String KEY_CREATE_LIST = "createList";
    public static final String KEY_RENAME_LIST = "isRenaming";
    public static final String KEY_LIST_NAME = "listName";
    /**
     * Compared with ModifyListEvent.getPosition(): 0 opens PrepareListActivity in preparing mode
     * and 1 opens it in shopping mode; other values are ignored.
     */
    private static final int MODIFY_LIST_PREPARING = 0;
    private static final int MODIFY_LIST_SHOPPING = 1;

    private Button createButton;

    /**
     * True only when onCreate received a null bundle; onActivityResult adds returned lists only
     * while this is true.
     */
    private boolean activityJustCreated;

    /**
     * Set either by displayFragmentContent or by restoring from saved state; saved again in
     * onSaveInstanceState.
     */
    private ShoppingListFragment shoppingListFragment;

    // ---------------------------------------------------
    // Override
    // ---------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mylists);

        BatchHelper.setVisitedPage(BATCH_PAGE_TAG);

        actionBarHelper.setActionBarLayout(getActionBarBackground());
        actionBarHelper.setActionbarBackground(ActionBarHelper.BackgroundColor.RED);

        actionBarHelper.setLogoButton(R.drawable.ic_actionbar_back);
        actionBarHelper.setSingleMessage(getTitle().toString(), getResources().getDimension(R.dimen.action_bar_big_text_size), 1);

        // Runs before the fragment is attached, so the create button is set up on both the fresh
        // and the restored path.
        init();

        activityJustCreated = (savedInstanceState == null);

        if (savedInstanceState != null) {
            // The fragment manager re-attaches fragments on re-creation, so the existing one is
            // looked up under the key written in onSaveInstanceState instead of adding a second
            // copy.
            shoppingListFragment = (ShoppingListFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                    ShoppingListFragment.class.getName());
        } else {
            displayFragmentContent();
        }

        sendScreen("Ecran - Listes - Mes listes de courses");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the fragment under its class name, the same key onCreate reads back.
        getSupportFragmentManager().putFragment(outState, ShoppingListFragment.class.getName(), shoppingListFragment);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void displayFragmentContent() {
        // The null check makes this idempotent: repeated calls add the fragment to the container
        // at most once.
        if (shoppingListFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            shoppingListFragment = ShoppingListFragment.newInstance(0, ShoppingListFragment.FragmentContainer.MY_LISTS, -1);

            ft.add(R.id.fragment_mylists_container, shoppingListFragment);

            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // An item id of 0 returns false without reaching super.
        if (item.getItemId() == 0) {
        } else {
            switch (item.getItemId()) {
            case android.R.id.home:
                // The home button finishes this screen and starts HomeActivity with CLEAR_TOP, so
                // an existing HomeActivity in the task is brought forward and activities above it
                // are cleared. The overridden finish() plays the right-slide animation.
                Intent intent = new Intent(this, HomeActivity.class);
                finish();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
            }
            // The result of super is returned for every non-zero id, including home.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // ---------------------------------------------------
    // Private
    // ---------------------------------------------------

    private void init() {
        // inintialize button
        createButton = (Button) findViewById(R.id.my_lists_create_button);
        // inintialize button icon
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_create_list);
        // Wrapping with the Resources object makes the drawable's intrinsic size follow the screen
        // density.
        BitmapDrawable bmd = new BitmapDrawable(getResources(), bmp);
        // resize icon according to screen size
        int width = bmd.getIntrinsicWidth();
        int height = bmd.getIntrinsicHeight();
        // On large and extra-large screens the icon is halved, for example 64x64 intrinsic becomes
        // 32x32.
        if (UIUtils.isLargeScreen(this) || UIUtils.isXLargeScreen(this)) {
            width = width / 2;
            height = height / 2;
        }
        // The bounds set the size the drawable is drawn at inside the span.
        bmd.setBounds(0, 0, width, height);
        // add icon in button text view
        Spannable buttonLabel = new SpannableString("   " + getString(R.string.my_lists_create_list));
        // The span covers only character 0, and EXCLUSIVE_EXCLUSIVE keeps text inserted at its
        // edges from joining it.
        buttonLabel.setSpan(new DrawableSpan(bmd, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        createButton.setText(buttonLabel);
        // click listener
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateListDialog();
            }
        });
        createButton.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onModifyListEvent(ModifyListEvent event) {
        // isFinishing guards each bus handler, so events arriving after finish() start no activity
        // or dialog.
        if (!isFinishing()) {
            switch (event.getPosition()) {
                case MODIFY_LIST_PREPARING:
                    // Arguments are justCreated false, preparing mode, no list name, and the
                    // event's list.
                    launchPrepareActivity(false, true, null, event.getShoppingList());
                    break;
                case MODIFY_LIST_SHOPPING:
                    launchPrepareActivity(false, false, null, event.getShoppingList());
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onMyListsMenuEvent(MyListsMenuEvent event) {
        if (!isFinishing()) {
            switch (event.getEventType()) {
                case 0:
                    // Opens the creation dialog for the event's existing list with the third flag
                    // true, whereas the create button passes false and null.
                    showDialog(new CreateNewShoppingListDialog(null, false, true, event.getShoppingList()));
                    break;
                case 1:
                    // Type 1 asks for confirmation before removing the single list carried by the
                    // event.
                    RemoveListDialog dialog = new RemoveListDialog(event.getShoppingList());
                    dialog.setMessage(getString(R.string.dialog_remove_single_list_message));
                    dialog.setMainTextGravity(2);
                    showDialog(dialog);
                    break;
                case 2:
                    share(event.getShoppingList());
                    break;
                case 3:
                    launchManageContributorActivity(event.getShoppingList());
                    break;
                case 4:
                    // Uses the list's API id, not the local id used for intents, inside a
                    // one-element array.
                    int[] listIds = {event.getShoppingList().getApiId()};
                    List<Contributor> contributorList = new ArrayList<Contributor>();
                    contributorList = DataManager.getInstance().getAllContributorFromDB();
                    Contributor contribUser = new Contributor();
                    contribUser =  DataManager.getInstance().getSqlUtils().getlocalContributor();

                    // The delete is skipped when there is no local contributor or it has no id;
                    // the id is passed as a string.
                    if (contribUser != null && contribUser.getId() !=null ) {
                        DataManager.getInstance().deleteListsContributor(contribUser.getId().toString(), listIds);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onMyListsContributorMenuEvent(MyListsContributorMenuEvent event) {
        if (!isFinishing()) {
            switch (event.getEventType()) {
                case 0:
                    // Type 0 of the contributor menu shares the list; other types do nothing.
                    share(event.getShoppingList());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Uses the medium text size and a last argument of 0, whereas onCreate set the window title
     * with the big size and 1.
     */
    public void updateActionBar() {
        // update action bar
        actionBarHelper.setSingleMessage(getString(R.string.my_lists_title), getResources().getDimension(R.dimen.action_bar_medium_text_size),
                0);
    }

    private void showCreateListDialog() {
        // The create-button path passes null and false for every argument, the same as a brand-new
        // list.
        showDialog(new CreateNewShoppingListDialog(null, false, false, null));
    }

    public void launchPrepareActivity(boolean justCreated, boolean isPreparing, String listName, ShoppingList shoppingList) {
        // Public entry point that always passes isRenaming false; the renaming flag is set only
        // through the private overload.
        launchPrepareActivity(justCreated, isPreparing, listName, shoppingList, false);
    }

    private void launchPrepareActivity(boolean justCreated, boolean isPreparing, String listName, ShoppingList shoppingList, boolean isRenaming) {
        Intent intent = new Intent(this, PrepareListActivity.class);
        // pass input for global list display
        Bundle bundle = new Bundle();
        // pass list id
        if (shoppingList != null) {
            // The list id is written only for a non-null list, so PrepareListActivity may receive
            // no "currentListId" at all.
            bundle.putInt("currentListId", shoppingList.getId());
        }
        // pass whether the list was just created
        bundle.putBoolean(KEY_CREATE_LIST, justCreated);
        // process action only with no list and this key indicate if it's the
        // first list or not
        bundle.putBoolean(KEY_FIRST_STEP, shoppingListFragment.isFirstShoppingList());
        // pass state to display preparation or shopping
        bundle.putSerializable(PrepareListActivity.SwitchState.class.getName(), isPreparing ? PrepareListActivity.SwitchState.PREPARING_LIST : PrepareListActivity.SwitchState.SHOPPING);
        // pass renaming flag
        bundle.putBoolean(KEY_RENAME_LIST, isRenaming);
        // pass list name to process action
        bundle.putString(KEY_LIST_NAME, listName);
        intent.putExtras(bundle);
        // Both launched activities use request code 1, and onActivityResult does not check the
        // request code.
        startActivityForResult(intent, 1);
        // The push-left animation pairs with the push-right animation played in finish().
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void launchManageContributorActivity(ShoppingList shoppingList){
        Intent intent = new Intent(this, ContributorManageActivity.class);
        Bundle bundle = new Bundle();
        // pass list id
        if (shoppingList != null) {
            // The contributor screen reads the list id under "ShoppingListID", a different key
            // from the one PrepareListActivity gets.
            bundle.putInt("ShoppingListID", shoppingList.getId());
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Launch share action intent service to display available apps. Use full text from <code>shoppingList...getSharedContent()</code> as body.
     * @param shoppingList to be shared
     */
    private void share(ShoppingList shoppingList) {
        // Records the share through BatchHelper before the chooser opens, so it is counted even if
        // the user cancels.
        BatchHelper.setSharedShoppingList();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shoppingList.getSharedContent());
        // The subject is a fixed prefix followed by the list date in DateHelper's default format.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "[MFSC] liste du " + DateHelper.getDefaultFormat(shoppingList.getDate()));
        // Sends the local list id as the analytics value.
        AnalyticsHelper.sendEvent(this, "Liste de courses", "liste partagée", null, Long.valueOf(shoppingList.getId()));
        // A chooser is always shown, so no default app is applied.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.prepare_share_list)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A returned list is added only on RESULT_OK with extras, and only when this instance
        // started fresh.
        if (resultCode == RESULT_OK && intent.getExtras() != null && activityJustCreated) {
            // The returned list is read as a Parcelable keyed by the ShoppingList class name.
            ShoppingList list = (ShoppingList) intent.getExtras().getParcelable(ShoppingList.class.getName());

            shoppingListFragment.addShoppingList(list);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition override is called right after super.finish() so the exit uses the
        // right-slide animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
