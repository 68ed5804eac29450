/*
 * Shows the user's shopping lists in one scrolling list split into three sections: own lists, own
 * lists shared with contributors, and other people's lists the user contributes to. In the
 * OLD_LISTS mode it shows earlier lists offered for reuse instead. Loading is a chain of Otto bus
 * events. Contributor relations arrive first and are written to SQL, then the shopping lists,
 * which are classified against those relations, then the contribuable lists, which are appended
 * last. Each handler posts its work to a Handler, and three Boolean loading flags stop a second
 * request from starting while one is pending. All rows sit in allShoppingLists in section order,
 * and the inner adapter reads that field directly.
 */
package com.zalrofen.moninter.ui.shoppinglist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.ContributorDeleteEvent;
import com.zalrofen.moninter.event.ContributorForShoppingListEvent;
import com.zalrofen.moninter.event.RemoveShoppingListsEvent;
import com.zalrofen.moninter.event.RenameShoppingListEvent;
import com.zalrofen.moninter.event.SharedShoppingListLoadedEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedEvent;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.BounceListView;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ModificationChoiceDialog;
import com.zalrofen.moninter.ui.dialog.MyListsBottomDialog;
import com.zalrofen.moninter.ui.dialog.MyListsEditBottomDialog;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.ui.shoppinglist.addArticle.OldListsActivity;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen-level state lives in the list fields below. doShoppingListLoad and
 * doContribuableShoppingListLoad rebuild them, and every change reaches the screen through
 * adapter4.notifyDataSetChanged, which also recomputes row labels and empty-view visibility.
 */
public class ShoppingListFragment extends BaseFragment {

    /**
     * Chooses between the two modes: MY_LISTS shows the three sections with edit buttons, and
     * OLD_LISTS shows earlier lists without edit buttons, each tap starting an add-article flow
     * from that list.
     */
    public enum FragmentContainer {
        MY_LISTS,
        OLD_LISTS
    }

    /**
     * Single adapter for all three sections; it keeps no rows of its own and reads
     * allShoppingLists.
     */
    private AllShoppingListAdapter adapter4;
    /**
     * Rows in display order: non-shared lists, then shared lists, then contribuable lists. getView
     * relies on this order to place the section headers.
     */
    private ArrayList<ShoppingList> allShoppingLists;
    /**
     * First filled from the loaded event, then merged with the user's in-memory lists. After the
     * shared ones are taken out, it holds only the user's non-shared lists.
     */
    private ArrayList<ShoppingList> shoppingLists;
    /**
     * Lists whose id is in the SQL contributor relation table, given type selector 1.
     */
    private ArrayList<ShoppingList> shoppingListsShared;
    /**
     * Own lists with no contributor relation, given type selector 0 when they have an owner email.
     */
    private ArrayList<ShoppingList> shoppingListsNotShared;
    /**
     * Lists owned by others with contributor state 1, given type selector 2. Only
     * doContribuableShoppingListLoad fills it.
     */
    private ArrayList<ShoppingList> shoppingListsContribuable;
    private BounceListView list;
    private RelativeLayout listRelativeView;
    /**
     * Scratch list where a new row order is assembled before being copied into allShoppingLists.
     */
    private ArrayList<ShoppingList> allShoppingListsTemp;
    /**
     * True while a contributor request is pending. onContributorListEvent resets it.
     */
    private Boolean isContribuorLoading;
    private View emptyView;
    private View titleContainer;
    /**
     * Kept so onViewCreated can call init on the same inflated view.
     */
    private View rootTemp;
    private View titleBotomView;
    private BounceListView mySharedList;
    private RelativeLayout mySharedListRelativeView;
    private View titleSharedContainer;
    private View titleSharedBotomView;
    private BounceListView myContribuableList;
    private RelativeLayout myContribuableListRelativeView;
    private View titleContribuableContainer;
    private View titleContribuableBotomView;
    private FragmentContainer fragmentContainer;
    private ImageView backgroundImage;
    /**
     * True from the moment a shopping list request is made until doShoppingListLoad finishes. It
     * blocks duplicate requests from onResume, refresh and the contributor handler.
     */
    private Boolean isShoppingListLoading;
    /**
     * True after loadContribuableShoppingList returns without an exception, and false again at the
     * end of doContribuableShoppingListLoad.
     */
    private Boolean isContribuableShoppingListLoading;

    /**
     * Builds the fragment with its mode and, for OLD_LISTS, the id passed to
     * getOldShoppingListsAsync. The mode is stored under the enum's class name so onCreateView can
     * read it back with the same key.
     */
    public static ShoppingListFragment newInstance(int index, FragmentContainer fragmentType, int currentListId) {
        ShoppingListFragment f = new ShoppingListFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putSerializable(FragmentContainer.class.getName(), fragmentType);
        args.putInt("currentListId", currentListId);

        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the mode before init, since init switches on it. The three flags are set to false
        // here, before anything reads them.
        super.onCreateView(inflater, container, savedInstanceState);
        fragmentContainer = (FragmentContainer) getArguments().getSerializable(FragmentContainer.class.getName());

        View root = inflater.inflate(R.layout.fragment_mylists, container, false);
        rootTemp = root;

        isContribuorLoading = false;
        isShoppingListLoading = false;
        isContribuableShoppingListLoading = false;

        // showHelpDialog doubles as the loading indicator. Any exception from it is only logged,
        // so the view is still built when the dialog cannot be shown yet.
        try {
            ((BaseActivity) getActivity()).showHelpDialog();
        } catch (Exception e) {
            Log.i("<<<Dev>>>", "pas encore de fenetre de progression");
        }

        init(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the very first resume refresh does nothing, because adapter4 is still null. The list
        // load is then driven by the contributor event started below or in init.
        refresh();

        // A new contributor load is requested on each resume unless one is pending. Its event
        // restarts the whole load chain through onContributorListEvent.
        if (DataManager.getInstance().getCurrentUser() != null && !isContribuorLoading) {
            DataManager.getInstance().loadContributorForShoppingList(DataManager.getInstance().getCurrentUser());
            isContribuorLoading = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs a second time here, right after onCreateView, unless a shopping list request
        // is already pending. The loading flags stop the second pass from sending duplicate
        // requests.
        if (!isShoppingListLoading) {
            init(rootTemp);
        }
    }

    /**
     * Binds the views of all three sections and starts the loading chain for the current mode.
     * With a signed-in user and no pending request, contributors are fetched. Otherwise an empty,
     * not-loaded contributor event is built so onContributorListEvent still runs and moves on to
     * loading the lists.
     */
    private void init(View root) {
        emptyView = root.findViewById(R.id.my_list_empty_view);
        titleContainer = root.findViewById(R.id.my_lists_title_container);
        list = (BounceListView) root.findViewById(R.id.my_list);
        listRelativeView = (RelativeLayout) root.findViewById(R.id.list_container);
        titleBotomView = root.findViewById(R.id.my_lists_bottom_separator);

        titleSharedContainer = root.findViewById(R.id.my_shared_lists_title_container);
        mySharedList = (BounceListView) root.findViewById(R.id.my_list_shared);
        mySharedListRelativeView = (RelativeLayout) root.findViewById(R.id.shared_list_container);
        titleSharedBotomView = root.findViewById(R.id.my_shared_lists_bottom_separator);

        titleContribuableContainer = root.findViewById(R.id.my_contribuable_lists_title_container);
        myContribuableList = (BounceListView) root.findViewById(R.id.my_list_contribuable);
        myContribuableListRelativeView = (RelativeLayout) root.findViewById(R.id.contribuable_list_container);
        titleContribuableBotomView = root.findViewById(R.id.my_contribuable_lists_bottom_separator);

        backgroundImage = (ImageView) root.findViewById(R.id.my_lists_home_background);

        UIUtils.isLargeScreen(getActivity());

        // Only MY_LISTS goes through the contributor chain; OLD_LISTS asks directly for the lists
        // before currentListId and swaps the header texts.
        switch (fragmentContainer) {
            case MY_LISTS:
                if (DataManager.getInstance().getCurrentUser() != null && !isContribuorLoading) {
                    DataManager.getInstance().loadContributorForShoppingList(DataManager.getInstance().getCurrentUser());
                    isContribuorLoading = true;
                } else {
                    final ContributorForShoppingListEvent event = new ContributorForShoppingListEvent();
                    isContribuorLoading = true;
                    // An empty, not-loaded contributor event makes onContributorListEvent skip the
                    // SQL rewrite and keep the stored relations, which doShoppingListLoad later
                    // reads.
                    event.setContributor(new ArrayList<Contributor>());
                    event.setIsContributorListLoaded(false);
                    // Posted once this fragment is resumed, and so registered on the bus.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.getInstance().post(event);
                        }
                    });
                }
                break;
            case OLD_LISTS:
                DataManager.getInstance().getOldShoppingListsAsync(getArguments().getInt("currentListId"));

                ((TypefaceTextView) root.findViewById(R.id.my_lists_title)).setText(getString(R.string.old_lists_title));
                ((TypefaceTextView) root.findViewById(R.id.my_lists_subtitle)).setText(getString(R.string.old_lists_subtitle));
                root.findViewById(R.id.my_lists_subtitle).setVisibility(View.VISIBLE);
                // The home background image is never shown in the OLD_LISTS mode.
                backgroundImage.setVisibility(View.GONE);
                break;
        }

        // Keeps the loading dialog up while the requests started above are pending. Several
        // handlers dismiss it once data arrives or a load is skipped.
        if (!((BaseActivity) getActivity()).isHelpDialogShowing()) {
            ((BaseActivity) getActivity()).showHelpDialog();
        }
    }

    /**
     * Receives the shopping lists, whether posted from SQL in this class or by other code. The
     * lists are processed on the activity's handler, and then the contribuable lists are
     * requested. Events that arrive while the activity is finishing are ignored.
     */
    @Subscribe
    public void onShoppingListLoadedEvent(ShoppingListLoadedEvent event) {
        if (!getActivity().isFinishing()) {
            if (event != null) {
                ((BaseActivity) getActivity()).dismissHelpDialog();
                if (event != null) {
                    final ShoppingListLoadedEvent finalEvent = event;
                    ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            doShoppingListLoad(finalEvent);
                        }
                    });
                }

                // on charge les listes contribuables en tache de fond apres les autres !
                ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set only after the call returns. An IllegalStateException
                        // leaves it false, so a later ShoppingListLoadedEvent tries the request
                        // again.
                        if (!isContribuableShoppingListLoading) {
                            try {
                                DataManager.getInstance().loadContribuableShoppingList();
                                isContribuableShoppingListLoading=true;
                            } catch (IllegalStateException e) {
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces the stored contributor relations with the received ones, then starts the shopping
     * list load. With a signed-in user it asks DataManager; without one, it posts the SQL lists
     * itself as a ShoppingListLoadedEvent.
     */
    @Subscribe
    public void onContributorListEvent(ContributorForShoppingListEvent event) {
        if (!getActivity().isFinishing() && event != null) {
            // Cleared first, so the next onResume or init can request contributors again even if
            // the steps below fail.
            isContribuorLoading = false;

            // The relation table is rewritten only when a loaded, non-empty list arrives. An empty
            // or not-loaded event leaves the earlier relations in place for doShoppingListLoad.
            if (event.getIsContributorListLoaded() && event.getContributor() != null && !event.getContributor().isEmpty()) {
                if (event.getContributor() != null) {
                    final ArrayList<Contributor> contributor = event.getContributor();
                    // Old relations are wiped before inserting, so a list no longer shared with
                    // anyone stops being classified as shared.
                    DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
                    Contributor tempContrib;
                    for (int i = 0; i < contributor.size(); i++) {
                        tempContrib = contributor.get(i);
                        DataManager.getInstance().getSqlUtils().insertContributor(tempContrib, false);
                        DataManager.getInstance().getSqlUtils().insertContributorListRelation(tempContrib);
                    }
                }
            }

            ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The else branch also covers a signed-in user whose request is still pending;
                    // then the inner check stops a second event from being posted.
                    if (DataManager.getInstance().getCurrentUser() != null && !isShoppingListLoading) {
                        DataManager.getInstance().getShoppingListsWithoutPost();
                        isShoppingListLoading = true;
                    } else {
                        if (!isShoppingListLoading) {
                            ShoppingListLoadedEvent event = new ShoppingListLoadedEvent();
                            event.setShoppingList(DataManager.getInstance().getSqlUtils().getShoppingLists());
                            // The flag is set before posting, so a ShoppingListLoadedEvent
                            // delivered on the spot already sees the load as pending.
                            // doShoppingListLoad clears the flag at its end.
                            isShoppingListLoading = true;
                            BusProvider.getInstance().post(event);
                        }
                    }
                }
            });
        } else {
            ((BaseActivity) getActivity()).dismissHelpDialog();
        }
    }

    /**
     * Only an event reporting getIsSharedListUploaded leads to the contribuable section being
     * rebuilt. Any other event just closes the loading dialog.
     */
    @Subscribe
    public void onSharedShoppingListLoadedEvent(SharedShoppingListLoadedEvent event) {

        if (!getActivity().isFinishing() && event != null) {

            if (event.getIsSharedListUploaded()) {
                final SharedShoppingListLoadedEvent sharedEvent = event;
                ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        doContribuableShoppingListLoad(sharedEvent);
                    }
                });
            } else {
                ((BaseActivity) getActivity()).dismissHelpDialog();
            }
        }
    }

    /**
     * Builds the own and shared sections. It takes the event's lists and adds the user's own
     * in-memory lists not already among them by id. It splits the result by the SQL contributor
     * relations, saves typed non-shared lists, and rebuilds allShoppingLists as non-shared, then
     * shared, then the current contribuable lists.
     */
    public void doShoppingListLoad(ShoppingListLoadedEvent event) {

        // The event's lists fully replace the previous set. A null list in the event leaves
        // shoppingLists empty, or null on the first load.
        if (shoppingLists != null) {
            shoppingLists.clear();
        }

        if (event.getShoppingList() != null) {
            if (shoppingLists == null) {
                shoppingLists = new ArrayList<>();
            }
            shoppingLists.addAll(event.getShoppingList());
        }

        ArrayList<ShoppingList> localShoppingList = new ArrayList<>();
        ArrayList<ShoppingList> localFinalShoppingList = new ArrayList<>();

        if (DataManager.getInstance().getShoppingLists() != null) {
            localShoppingList.addAll(DataManager.getInstance().getShoppingLists());
        }

        if (localShoppingList != null && localShoppingList.size() > 0) {
            for (ShoppingList sl : localShoppingList) {
                // When a user is signed in, a list without an owner email is given that user's
                // email, so it then goes through the owner checks below as one of the user's own lists.
                if (sl.getOwnerEmail() == null && DataManager.getInstance().getCurrentUser() != null) {
                    sl.setOwnerEmail(DataManager.getInstance().getCurrentUser().getEmail());
                }
                // Signed in, a list is kept if its owner is the current user or "Local_User".
                // Signed out, only "Local_User" lists are kept, with a null-safe comparison since
                // no owner email was filled in above.
                if (DataManager.getInstance().getCurrentUser() != null) {
                    if (sl.getOwnerEmail().equals(DataManager.getInstance().getCurrentUser().getEmail())) {
                        sl.setTypeSelector(0);
                        localFinalShoppingList.add(sl);
                    } else if (sl.getOwnerEmail().equals("Local_User")) {
                        sl.setTypeSelector(0);
                        localFinalShoppingList.add(sl);
                    }
                } else {
                    if ("Local_User".equals(sl.getOwnerEmail())) {
                        sl.setTypeSelector(0);
                        localFinalShoppingList.add(sl);
                    }
                }
            }
        }

        if (localFinalShoppingList != null && localFinalShoppingList.size() > 0) {
            if (shoppingLists == null) {
                shoppingLists = new ArrayList<>();
                shoppingLists.addAll(localFinalShoppingList);
            } else {
                // For each event list, a local list with the same id is removed from the local
                // set. Only local lists absent from the event are appended. Example: event ids 3
                // and 5 with local ids 5 and 8 give 3, 5, 8.
                boolean remove;
                for (ShoppingList sl : shoppingLists) {
                    remove = false;
                    for (ShoppingList sl2 : localFinalShoppingList) {
                        if (sl.getId() == sl2.getId()) {
                            remove = true;
                        }
                    }
                    if (remove) {
                        localFinalShoppingList.remove(sl);
                    }
                }
                if (localFinalShoppingList.size() > 0) {
                    shoppingLists.addAll(localFinalShoppingList);
                }
            }
        }

        ArrayList<ShoppingList> sharedShoppingLists = new ArrayList<>();
        ArrayList<ShoppingList> notSharedShoppingLists = new ArrayList<>();
        boolean remove;

        // Ids of lists that have at least one contributor relation in SQL, as written by
        // onContributorListEvent.
        ArrayList<Long> sharedListId = DataManager.getInstance().getSqlUtils().getContributorRelationIdList();

        if (shoppingLists != null && !shoppingLists.isEmpty()) {
            if (sharedListId != null && !sharedListId.isEmpty()) {
                for (ShoppingList sl : shoppingLists) {
                    // getId is turned into a Long because the relation ids are boxed Longs, and an
                    // Integer would never equal a Long in contains.
                    if (sharedListId.contains(Long.valueOf(String.valueOf(sl.getId())))) {
                        sl.setTypeSelector(1);
                        sharedShoppingLists.add(sl);
                    } else {
                        if (!TextUtils.isEmpty(sl.getOwnerEmail())) {
                            sl.setTypeSelector(0);
                        }
                        notSharedShoppingLists.add(sl);
                    }
                }

                // Every shared list came from shoppingLists, so this loop takes each one out.
                // After it, shoppingLists holds only the non-shared lists.
                for (ShoppingList sl2 : sharedShoppingLists) {
                    remove = false;
                    for (ShoppingList sl3 : shoppingLists) {
                        if (sl3.getId() == sl2.getId()) {
                            remove = true;
                        }
                    }
                    if (remove && sl2.getTypeSelector() != -1) {
                        shoppingLists.remove(sl2);
                    }
                }

                shoppingListsShared = new ArrayList<>();
                shoppingListsShared.clear();
                shoppingListsShared.addAll(sharedShoppingLists);

            } else {
                // aucune liste partagée : toutes les listes sont des listes personnelles
                for (ShoppingList sl : shoppingLists) {
                    // Without any relations, lists still at selector -1 become own lists when they
                    // have an owner email. Lists without one keep -1 and are skipped by the save
                    // loop below.
                    if (sl.getTypeSelector() == -1 && !TextUtils.isEmpty(sl.ownerEmail)) {
                        sl.setTypeSelector(0);
                    }
                }

                notSharedShoppingLists.addAll(shoppingLists);
            }

            if (notSharedShoppingLists != null && notSharedShoppingLists.size() > 0) {
                shoppingListsNotShared = new ArrayList<>();
                shoppingListsNotShared.clear();
                shoppingListsNotShared.addAll(notSharedShoppingLists);
            }
        }

        // BaseAdapter.isEmpty is getCount() == 0, and getCount reads allShoppingLists. So a new
        // adapter is also made whenever no rows were shown yet.
        if (adapter4 == null || adapter4.isEmpty()) {
            adapter4 = new AllShoppingListAdapter(getActivity(), R.layout.my_lists_item_row);
        }

        if (allShoppingListsTemp == null) {
            allShoppingListsTemp = new ArrayList<>();
        }

        if (allShoppingListsTemp.size() > 0) {
            allShoppingListsTemp.clear();
        }

        // shoppingLists now holds only non-shared lists, and the block above copied those same
        // lists into shoppingListsNotShared, so that field is filled whenever this branch runs.
        if (shoppingLists != null && shoppingLists.size() > 0) {
            if (allShoppingLists == null) {
                allShoppingLists = new ArrayList<>();
            }
            // Non-shared lists that have a type are saved, so a merged DataManager list and one
            // from the event end up stored the same way. The save schedules no sync: a sync posts
            // this event again, and the two would keep each other going while the screen shows.
            allShoppingListsTemp.addAll(shoppingListsNotShared);
            for (ShoppingList sl : shoppingListsNotShared) {
                if (sl.getTypeSelector() != -1) {
                    DataManager.getInstance().simpleInsertOrUpdateShoppingList(sl);
                }
            }
        } else {
            // With no own lists the empty view is evaluated now, because the adapter may not be
            // notified below when nothing at all is to be shown.
            setEmptyViewVisibility();
        }

        if (shoppingListsShared != null && shoppingListsShared.size() > 0) {
            allShoppingListsTemp.addAll(shoppingListsShared);
            setEmptySharedViewVisibility();
        }

        // Contribuable rows from an earlier doContribuableShoppingListLoad are kept at the end, so
        // a reload of own lists does not drop that section.
        if (shoppingListsContribuable != null && shoppingListsContribuable.size() > 0) {
            allShoppingListsTemp.addAll(shoppingListsContribuable);
            setEmptyContribuableViewVisibility();
        }

        if (allShoppingLists == null) {
            allShoppingLists = new ArrayList<>();
        }

        allShoppingLists.clear();

        // The adapter is attached and notified only when there is at least one row; its
        // notifyDataSetChanged recomputes labels and the empty view.
        if (allShoppingListsTemp != null && allShoppingListsTemp.size() > 0) {
            allShoppingLists.addAll(allShoppingListsTemp);
            list.setAdapter(adapter4);
            listRelativeView.setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            adapter4.notifyDataSetChanged();
        }

        // Cleared at the end, so refresh, onResume and the contributor handler can start the next
        // load.
        isShoppingListLoading = false;
    }

    /**
     * Builds the contribuable section from DataManager's list, keeping only lists with contributor
     * state 1 and marking them with selector 2. The event only triggered the call; its contents
     * are not read here. The new section is appended after the own and shared sections, but those
     * are re-added only when allShoppingLists already had rows.
     */
    public void doContribuableShoppingListLoad(SharedShoppingListLoadedEvent event) {
        ArrayList<ShoppingList> tempSharedList = new ArrayList<>();
        shoppingListsContribuable = new ArrayList<>();
        // allShoppingListsTemp becomes a new object here, and doShoppingListLoad fills that same
        // field on its next run.
        allShoppingListsTemp = new ArrayList<>();

        shoppingListsContribuable.addAll(DataManager.getInstance().getContribuableShoppingList());

        if (shoppingListsContribuable != null && !shoppingListsContribuable.isEmpty()) {
            for (ShoppingList sl : shoppingListsContribuable) {
                if (sl.getContributorState() == 1) {
                    sl.setTypeSelector(2);
                    tempSharedList.add(sl);
                }
            }

            shoppingListsContribuable.clear();

            if(!tempSharedList.isEmpty() && tempSharedList.get(0).getTypeSelector()!=-1){

            }
            shoppingListsContribuable.addAll(tempSharedList);
        }
        // When no list passes the state filter, allShoppingLists is left as it was and only the
        // contribuable headers are hidden.
        if (shoppingListsContribuable != null && shoppingListsContribuable.size() > 0) {
            allShoppingListsTemp.clear();

            if (allShoppingLists != null && allShoppingLists.size() > 0) {

                if (shoppingListsNotShared != null && shoppingListsNotShared.size() > 0) {

                    if(shoppingListsNotShared.get(0).getTypeSelector()!=-1){

                    }
                    allShoppingListsTemp.addAll(shoppingListsNotShared);
                }

                if (shoppingListsShared != null && shoppingListsShared.size() > 0) {
                    allShoppingListsTemp.addAll(shoppingListsShared);
                }

                if(shoppingListsShared != null && !shoppingListsShared.isEmpty() && shoppingListsShared.get(0).getTypeSelector()!=-1){
                }
            }

            allShoppingListsTemp.addAll(shoppingListsContribuable);

            if (allShoppingLists == null) {
                allShoppingLists = new ArrayList<>();
            }

            allShoppingLists.clear();
            allShoppingLists.addAll(allShoppingListsTemp);
            // Without lists of my own, the list view is shown here for the first time.
            list.setAdapter(adapter4);
            listRelativeView.setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            adapter4.notifyDataSetChanged();
            setEmptyContribuableViewVisibility();
        } else {
            setEmptyContribuableViewVisibility();
        }

        // The dismiss is sent through runOnUiThread, which ends the loading dialog that init or
        // refresh opened.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((BaseActivity) getActivity()).dismissHelpDialog();
            }
        });

        // Cleared so the next ShoppingListLoadedEvent can request contribuable lists again.
        isContribuableShoppingListLoading = false;
    }

    /**
     * Puts DataManager's current copy of the list at the end of the rows, after removing any row
     * with the same id. Example: rows with ids 1, 4, 7 and an update for 4 become 1, 7, 4.
     */
    public void addShoppingList(ShoppingList shoppingList) {
        if (shoppingList != null) {
                if (allShoppingLists != null) {
                    for (ShoppingList sl : allShoppingLists) {
                        if (sl.getId() == shoppingList.getId()) {
                            allShoppingLists.remove(sl);
                            // The break is needed because removing from allShoppingLists during
                            // its for-each and then going on would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                } else {
                    allShoppingLists = new ArrayList<>();
                }

            allShoppingLists.add(DataManager.getInstance().getShoppingList(shoppingList.getId()));

            if (adapter4 != null) {
                adapter4.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the list from the rows and from storage through DataManager, on the fragment's
     * handler. Nothing is done before the first load, while allShoppingLists is still null.
     */
    @Subscribe
    public void onRemoveShoppingListsEvent(final RemoveShoppingListsEvent event) {
        if (allShoppingLists != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (allShoppingLists.contains(event.getShoppingList())) {
                        allShoppingLists.remove(event.getShoppingList());
                    }

                    DataManager.getInstance().deleteShoppingList(event.getShoppingList());
                    adapter4.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Runs only after both the rows and the contribuable section exist. Events that do not report
     * a deletion are ignored.
     */
    @Subscribe
    public void onContributorDeleteEvent(ContributorDeleteEvent event) {
        if (event.getIsContributorDeleted() && allShoppingLists != null && shoppingListsContribuable != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The shared lists I left are no longer stored: their rows go, the others
                    // stay last.
                    allShoppingLists.removeAll(shoppingListsContribuable);
                    // retainAll keeps the lists still returned by DataManager, by equals. The kept
                    // ones are then re-appended, so the contribuable section stays last.
                    shoppingListsContribuable.retainAll(DataManager.getInstance().getContribuableShoppingList());
                    allShoppingLists.addAll(shoppingListsContribuable);
                    adapter4.notifyDataSetChanged();
                    setEmptyContribuableViewVisibility();
                }
            });
        }
    }

    /**
     * The new name must already be on the ShoppingList object. Notifying the adapter makes
     * setDateNames read it again.
     */
    @Subscribe
    public void onRenameShoppingListEvent(final RenameShoppingListEvent event) {
        if (allShoppingLists != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter4.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Decides the empty state from own lists only. When own lists exist, the empty view and
     * background go. In MY_LISTS without own lists, the big empty message with its arrow shows
     * only if shared and contribuable lists are empty too; otherwise the titles are just hidden.
     * In OLD_LISTS only the empty texts are set and the arrow hidden.
     */
    private void setEmptyViewVisibility() {
        boolean hideEmptyView;
        hideEmptyView = shoppingLists != null && !shoppingLists.isEmpty();

        if (hideEmptyView) {
            emptyView.setVisibility(View.GONE);
            if (titleContribuableBotomView != null) {
                titleContribuableBotomView.setVisibility(View.GONE);
            }
            backgroundImage.setVisibility(View.GONE);
        } else {
            switch (fragmentContainer) {
                case MY_LISTS:
                    if ((shoppingLists == null || shoppingLists.isEmpty()) && (shoppingListsShared == null || shoppingListsShared.isEmpty()) && (shoppingListsContribuable == null || shoppingListsContribuable.isEmpty())) {
                        ((TextView) emptyView.findViewById(R.id.my_list_empty_view_title)).setText(getString(R.string.my_lists_empty_title));
                        ((TextView) emptyView.findViewById(R.id.my_list_empty_view_message)).setText(getString(R.string.my_lists_empty_message));
                        emptyView.findViewById(R.id.my_list_empty_view_arrow).setVisibility(View.VISIBLE);
                        titleContainer.setVisibility(View.GONE);
                        titleBotomView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        listRelativeView.setVisibility(View.VISIBLE);
                        // The list container is set to wrap its content so the empty message takes
                        // its natural size. The list itself is hidden.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listRelativeView.getLayoutParams();
                        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        list.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        titleContainer.setVisibility(View.GONE);
                        titleBotomView.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.GONE);

                        emptyView.setVisibility(View.GONE);
                        titleContribuableBotomView.setVisibility(View.GONE);
                        titleSharedBotomView.setVisibility(View.GONE);
                    }
                    break;
                case OLD_LISTS:
                    ((TextView) emptyView.findViewById(R.id.my_list_empty_view_title)).setText(getString(R.string.old_lists_empty_title));
                    ((TextView) emptyView.findViewById(R.id.my_list_empty_view_message)).setText(getString(R.string.old_lists_empty_message));
                    emptyView.findViewById(R.id.my_list_empty_view_arrow).setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Hides the separate shared title, separator and list view when there are no shared lists.
     * Shared rows themselves are drawn by the main list adapter.
     */
    private void setEmptySharedViewVisibility() {
        boolean hideEmptyView;
        hideEmptyView = shoppingListsShared != null && !shoppingListsShared.isEmpty();

        if (hideEmptyView) {
            backgroundImage.setVisibility(View.GONE);
        } else {
            switch (fragmentContainer) {
                case MY_LISTS:

                    titleSharedContainer.setVisibility(View.GONE);
                    titleSharedBotomView.setVisibility(View.GONE);
                    mySharedListRelativeView.setVisibility(View.GONE);
                    mySharedList.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same as for shared lists, for the contribuable title, separator and list view. OLD_LISTS
     * never touches these views.
     */
    private void setEmptyContribuableViewVisibility() {
        boolean hideEmptyView;
        hideEmptyView = shoppingListsContribuable != null && !shoppingListsContribuable.isEmpty();

        if (hideEmptyView) {
            backgroundImage.setVisibility(View.GONE);
        } else {
            switch (fragmentContainer) {
                case MY_LISTS:
                    titleContribuableContainer.setVisibility(View.GONE);
                    titleContribuableBotomView.setVisibility(View.GONE);
                    myContribuableListRelativeView.setVisibility(View.GONE);
                    myContribuableList.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adapter for all rows of the single main list. It reads allShoppingLists from the fragment
     * instead of ArrayAdapter's own storage, so rows change only through that field followed by
     * notifyDataSetChanged. It is also the click listener for each row's text area and edit
     * button, using the row position stored in their tags.
     */
    class AllShoppingListAdapter extends ArrayAdapter<ShoppingList> implements View.OnClickListener {

        /**
         * Row labels keyed by list id, rebuilt on each notify; getView and the dialogs read their
         * titles from it.
         */
        private SparseArray<String> dateNames;
        private LayoutInflater inflater;
        private ShoppingListHolder shoppingListHolder;

        public AllShoppingListAdapter(Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
            shoppingListHolder = new ShoppingListHolder();
        }

        /**
         * Recomputes labels and the empty view before the ListView redraws, so every change made
         * through this method gets fresh labels.
         */
        @Override
        public void notifyDataSetChanged() {
            setDateNames();
            setEmptyViewVisibility();
            super.notifyDataSetChanged();
        }

        /**
         * A list with a name is labelled with it. An unnamed list gets a date label, and repeats
         * of the same toString value get a running counter starting at 2. Example: three unnamed
         * lists with equal toString give the date, then the date with (2), then with (3). An
         * exception stops the loop, leaving only the labels put so far.
         */
        private void setDateNames() {
            if (allShoppingLists != null && !allShoppingLists.isEmpty()) {
                try {
                    dateNames = new SparseArray<String>();
                    HashMap<String, Integer> listNameCounter = new HashMap<String, Integer>();
                    for (ShoppingList shoppingList : allShoppingLists) {
                        if (!TextUtils.isEmpty(shoppingList.getName())) {
                            dateNames.put(shoppingList.getId(), shoppingList.getName());
                        } else if (listNameCounter.containsKey(shoppingList.toString())) {
                            int index = listNameCounter.get(shoppingList.toString());
                            listNameCounter.put(shoppingList.toString(), ++index);
                            index = listNameCounter.get(shoppingList.toString());
                            dateNames.put(shoppingList.getId(), getString(R.string.my_lists_date, DateHelper.getDefaultFormat(shoppingList.getDate())) + " (" + index + ")");
                        } else {
                            listNameCounter.put(shoppingList.toString(), 1);
                            dateNames.put(shoppingList.getId(), getString(R.string.my_lists_date, DateHelper.getDefaultFormat(shoppingList.getDate())));
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }
        }

        @Override
        public int getCount() {
            // Zero when allShoppingLists is null, so the ListView can call this before any load.
            return (allShoppingLists != null && !allShoppingLists.isEmpty()) ? allShoppingLists.size() : 0;
        }

        @Override
        public ShoppingList getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            return allShoppingLists != null && !allShoppingLists.isEmpty() && position <= allShoppingLists.size() - 1 ? allShoppingLists.get(position) : null;
        }

        /**
         * Binds one row: the section header, the label, the item count and the mode-specific edit
         * button. The header is shown at position 0 and where the selector changes from 0 to 1, or
         * from anything but 2 to 2. Example: selectors 0, 0, 1, 2, 2 show headers at positions 0,
         * 2 and 3 only. A fresh holder is looked up on each call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int amount;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_lists_item_row, null);
                TypefaceTextView catTitle = (TypefaceTextView) convertView.findViewById(R.id.cat_title);

                // At position 0 a row with selector -1 keeps the header visible with whatever text
                // the layout or recycled view holds.
                if (position == 0) {
                    catTitle.setVisibility(View.VISIBLE);

                    if (getItem(position).getTypeSelector() == 0) {
                        catTitle.setText(getResources().getString(R.string.my_lists_title));
                    } else if (getItem(position).getTypeSelector() == 1) {
                        catTitle.setText(getResources().getString(R.string.my_shared_lists_title));
                    } else if (getItem(position).getTypeSelector() == 2) {
                        catTitle.setText(getResources().getString(R.string.my_contribuable_lists_title));
                    }
                } else {
                    catTitle.setVisibility(View.VISIBLE);

                    if (getItem(position - 1).getTypeSelector() == 0 && getItem(position).getTypeSelector() == 1) {
                        catTitle.setText(getResources().getString(R.string.my_shared_lists_title));
                    } else if (getItem(position - 1).getTypeSelector() != 2 && getItem(position).getTypeSelector() == 2) {
                        catTitle.setText(getResources().getString(R.string.my_contribuable_lists_title));
                    } else {
                        catTitle.setVisibility(View.GONE);
                    }
                }
                shoppingListHolder = new ShoppingListHolder();
                shoppingListHolder.amount = (TextView) convertView.findViewById(R.id.my_lists_amount);
                shoppingListHolder.date = (TypefaceTextView) convertView.findViewById(R.id.my_lists_date);
                shoppingListHolder.rightArrow = (ImageView) convertView.findViewById(R.id.my_lists_arrow_right);
                shoppingListHolder.edit = (ImageView) convertView.findViewById(R.id.my_lists_edit);
                shoppingListHolder.textContainer = convertView.findViewById(R.id.my_lists_text_container);
                shoppingListHolder.buttonSeparator = convertView.findViewById(R.id.my_lists_edit_separator);
                shoppingListHolder.contribuableName = (TypefaceTextView) convertView.findViewById(R.id.my_contribuable_name);

                // Contribuable rows show their owner's name; other rows hide that line, because
                // recycled views may carry it.
                if (getItem(position).getTypeSelector() == 2) {
                    shoppingListHolder.contribuableName.setText("Liste de " + getItem(position).getOwnerName());
                    shoppingListHolder.contribuableName.setVisibility(View.VISIBLE);
                } else {
                    shoppingListHolder.contribuableName.setVisibility(View.GONE);
                }

                // The text area's listener is set only when a row is inflated. A recycled view
                // keeps it, and its position tag is refreshed further down.
                shoppingListHolder.textContainer.setOnClickListener(this);

                // The label comes from dateNames, so setDateNames must have run, as it does in
                // notifyDataSetChanged, before a row is drawn.
                shoppingListHolder.date.setText(dateNames.get(getItem(position).getId()));
                convertView.setTag(shoppingListHolder);
            } else {
                TypefaceTextView catTitle = (TypefaceTextView) convertView.findViewById(R.id.cat_title);

                if (position == 0) {
                    catTitle.setVisibility(View.VISIBLE);

                    if (getItem(position).getTypeSelector() == 0) {
                        catTitle.setText(getResources().getString(R.string.my_lists_title));
                    } else if (getItem(position).getTypeSelector() == 1) {
                        catTitle.setText(getResources().getString(R.string.my_shared_lists_title));
                    } else if (getItem(position).getTypeSelector() == 2) {
                        catTitle.setText(getResources().getString(R.string.my_contribuable_lists_title));
                    }
                } else {
                    catTitle.setVisibility(View.VISIBLE);

                    if (getItem(position - 1).getTypeSelector() == 0 && getItem(position).getTypeSelector() == 1) {
                        catTitle.setText(getResources().getString(R.string.my_shared_lists_title));
                    } else if (getItem(position - 1).getTypeSelector() != 2 && getItem(position).getTypeSelector() == 2) {
                        catTitle.setText(getResources().getString(R.string.my_contribuable_lists_title));
                    } else {
                        catTitle.setVisibility(View.GONE);
                    }
                }
                shoppingListHolder = new ShoppingListHolder();
                shoppingListHolder.amount = (TextView) convertView.findViewById(R.id.my_lists_amount);
                shoppingListHolder.date = (TypefaceTextView) convertView.findViewById(R.id.my_lists_date);
                shoppingListHolder.rightArrow = (ImageView) convertView.findViewById(R.id.my_lists_arrow_right);
                shoppingListHolder.edit = (ImageView) convertView.findViewById(R.id.my_lists_edit);
                shoppingListHolder.textContainer = convertView.findViewById(R.id.my_lists_text_container);
                shoppingListHolder.buttonSeparator = convertView.findViewById(R.id.my_lists_edit_separator);
                shoppingListHolder.contribuableName = (TypefaceTextView) convertView.findViewById(R.id.my_contribuable_name);

                if (convertView.findViewById(R.id.my_lists_date) != null && shoppingListHolder != null) {
                    Log.i("<<<DEV>>>", Integer.toString(position));
                    if (shoppingListHolder.date != null) {
                        shoppingListHolder.date = (TypefaceTextView) convertView.findViewById(R.id.my_lists_date);
                        shoppingListHolder.date.setText(dateNames.get(getItem(position).getId()));
                    }


                    shoppingListHolder.buttonSeparator = convertView.findViewById(R.id.my_lists_edit_separator);
                }
            }

            if (getItem(position).getArticleIds() != null) {
                amount = getItem(position).getArticleIds().size();
            } else {
                amount = 0;
            }

            if (getItem(position).getTypeSelector() != -1) {
                // Only counts above one use the plural string; 0 and 1 both use the single form.
                // Example: 3 article ids give the multiple text, none gives the single one. Rows
                // with selector -1 get no count text here.
                if (amount > 1) {
                    if (shoppingListHolder != null && shoppingListHolder.amount != null) {
                        shoppingListHolder.amount.setText(getString(R.string.my_lists_amount_multiple, amount));
                    }
                } else {
                    if (shoppingListHolder != null && shoppingListHolder.amount != null) {
                        shoppingListHolder.amount.setText(getString(R.string.my_lists_amount_single, amount));
                    }
                }
            }

            switch (fragmentContainer) {
                case MY_LISTS:
                    if (shoppingListHolder != null && shoppingListHolder.buttonSeparator != null) {
                        shoppingListHolder.buttonSeparator.setVisibility(View.VISIBLE);
                    }
                    if (shoppingListHolder != null && shoppingListHolder.edit != null) {
                        shoppingListHolder.edit.setVisibility(View.VISIBLE);
                        // The position is stored in the tag so onClick can find the row; OLD_LISTS
                        // clears it, since that mode has no edit button.
                        shoppingListHolder.edit.setTag(position);
                        shoppingListHolder.edit.setOnClickListener(this);
                        shoppingListHolder.edit.setClickable(true);
                    }
                    break;
                case OLD_LISTS:
                    if (shoppingListHolder != null && shoppingListHolder.buttonSeparator != null) {
                        shoppingListHolder.buttonSeparator.setVisibility(View.GONE);
                    }
                    if (shoppingListHolder.edit != null) {
                        shoppingListHolder.edit.setVisibility(View.GONE);
                        shoppingListHolder.edit.setTag(null);
                        shoppingListHolder.edit.setOnClickListener(null);
                        shoppingListHolder.edit.setClickable(false);
                    }
                    break;
            }

            if (shoppingListHolder != null && shoppingListHolder.textContainer != null) {
                // Refreshed on every bind, so a recycled view opens the list now shown in it and
                // not the one it was first made for.
                shoppingListHolder.textContainer.setTag(position);
            }

            return convertView;
        }

        /**
         * Dispatches on the view id. In MY_LISTS, tapping a row opens the modify-list dialog, and
         * tapping its edit button opens the edit dialog. In OLD_LISTS, tapping a row hands that
         * list to the host activity, which must then be an OldListsActivity.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.my_lists_text_container:
                    if (fragmentContainer == FragmentContainer.MY_LISTS) {
                        MyListsBottomDialog dialog;
                        dialog = new MyListsBottomDialog(getActivity(), getResources().getStringArray(R.array.modify_list),
                                new int[]{R.drawable.ic_menu_prepare_list, R.drawable.ic_menu_shopping}, getItem((Integer) v.getTag()));
                        dialog.setTitle(dateNames.get(getItem((Integer) v.getTag()).getId()));
                        ((BaseActivity) getActivity()).showDialog(getActivity().getSupportFragmentManager().beginTransaction(), dialog, ModificationChoiceDialog.class.getName(), true);
                    } else if (fragmentContainer == FragmentContainer.OLD_LISTS) {
                        ((OldListsActivity) getActivity()).launchAddArticleFromOldListActivity(allShoppingLists.get((Integer) v.getTag()));
                    }
                    break;
                case R.id.my_lists_edit:
                    if (fragmentContainer == FragmentContainer.MY_LISTS) {

                        // A signed-in user gets the full edit menu with a fourth icon for list
                        // sharing; a signed-out user gets the shorter menu with three icons.
                        if (DataManager.getInstance().getCurrentUser() != null) {
                            MyListsEditBottomDialog dialog = new MyListsEditBottomDialog(getActivity(),
                                    getResources().getStringArray(R.array.edit_list), new int[]{R.drawable.ic_menu_prepare_list,
                                    R.drawable.ic_menu_delete, R.drawable.ic_menu_share, R.drawable.picto_partage_de_liste},
                                    getItem((Integer) v.getTag()));
                            dialog.setTitle(dateNames.get(getItem((Integer) v.getTag()).getId()));
                            ((BaseActivity) getActivity()).showDialog(dialog);
                        } else {

                            MyListsEditBottomDialog dialog = new MyListsEditBottomDialog(getActivity(), getResources().getStringArray(R.array.edit_list_light),
                                    new int[]{R.drawable.ic_menu_prepare_list, R.drawable.ic_menu_delete, R.drawable.ic_menu_share},
                                    getItem((Integer) v.getTag()));
                            dialog.setTitle(dateNames.get(getItem((Integer) v.getTag()).getId()));
                            ((BaseActivity) getActivity()).showDialog(dialog);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Per-row view references filled in getView; the adapter's own holder field always points to
     * the one for the row bound last.
     */
    static class ShoppingListHolder {
        TextView amount;
        TypefaceTextView date;
        TypefaceTextView contribuableName;
        ImageView edit;
        ImageView rightArrow;
        View textContainer;
        View buttonSeparator;
    }

    /**
     * Returns the live row list, not a copy; changes by a caller also change what the adapter
     * shows.
     */
    public ArrayList<ShoppingList> getShoppingLists() {
        return allShoppingLists;
    }

    /**
     * True until a load or addShoppingList has put at least one row in allShoppingLists.
     */
    public boolean isFirstShoppingList() {
        return allShoppingLists == null || allShoppingLists.isEmpty();
    }

    /**
     * Reloads the lists when getUserRegisteredServerLDC is true and a first load has already made
     * the adapter. A signed-in user with no pending request gets a new request. Without a user,
     * the SQL lists are posted directly as a ShoppingListLoadedEvent. When the check fails, a
     * French "service unavailable" dialog is shown instead.
     */
    private void refresh() {
        if (DataManager.getInstance().getUserRegisteredServerLDC()) {
            if (adapter4 != null) {
                if (DataManager.getInstance().getCurrentUser() != null && !isShoppingListLoading) {
                    if (adapter4 != null) {
                        // Clearing the adapter also notifies it, so labels and the empty view are
                        // evaluated again before the new lists arrive.
                        adapter4.clear();
                    }
                    DataManager.getInstance().getShoppingListsWithoutPost();
                    isShoppingListLoading = true;
                } else {
                    // A signed-in user whose request is still pending gets nothing new. Only the
                    // no-user case posts the SQL lists.
                    if (DataManager.getInstance().getCurrentUser() == null) {
                        ShoppingListLoadedEvent event = new ShoppingListLoadedEvent();
                        event.setShoppingList(DataManager.getInstance().getSqlUtils().getShoppingLists());
                        isShoppingListLoading = true;
                        BusProvider.getInstance().post(event);
                    }
                }

                try {
                    ((BaseActivity) getActivity()).showHelpDialog();
                } catch (Exception e) {
                    Log.i("<<<Dev>>>", "pas encore de fenetre de progression");
                }
            }
        } else {
            final AlertDialogWhite errorLDC = new AlertDialogWhite();
            errorLDC.setTitle("Service indisponible");
            errorLDC.setMessage("Nous vous invitons à réessayer ultérieurement");
            errorLDC.setMainTextGravity(2);
            errorLDC.setPositiveButtonText("Ok");
            errorLDC.setCancelButtonVisibility(false);
            // Confirming closes the dialog, finishes this activity and opens HomeActivity with
            // FLAG_ACTIVITY_CLEAR_TOP, so a HomeActivity already on the back stack is brought to
            // the top with the activities above it removed.
            errorLDC.setContinueClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorLDC.dismiss();
                            Intent intent = new Intent(v.getContext(), HomeActivity.class);
                            ((BaseActivity) getActivity()).finish();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });

            ((BaseActivity) getActivity()).showDialog(errorLDC);
        }
    }
}
