/*
 * Lets the user tick which of their shopping lists to share with a contributor, sends the invite,
 * and then drafts an invitation email. onCreateView reads the arguments, and init binds the views,
 * asks DataManager for the lists and wires the send button. The loaded lists arrive through
 * onShoppingListLoadedEvent, which posts to the activity handler; doShoppingListLoad then stores
 * them in ShoppingLists and rebuilds the adapter. Each row's checkbox adds or removes a list id in
 * listToShare, and the send button passes that list to sendContributorInvite.
 * onContributorInvitedEvent builds the email text from the same ids and shows a confirmation
 * dialog. Besides the keys newInstance stores, the arguments must hold the contributor_first_name,
 * contributor_email and contributor_nip strings.
 */
package com.zalrofen.moninter.ui.contributor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.ContributorInvitedEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedForContributorEvent;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.BounceListView;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.ShoppingListComparator;
import com.zalrofen.moninter.utils.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ContributorInviteListFragment extends BaseFragment {

    private View emptyView, titleContainer;
    private BounceListView list;
    private ImageView backgroundImage;

    /**
     * Has a single constant, which travels through the arguments and is read back into
     * fragmentContainer in onCreateView.
     */
    public enum FragmentContainer {
        MY_LISTS
    }

    private FragmentContainer fragmentContainer;
    private TypefaceTextView listTitle;
    private ProgressDialog progressDialog;

    ShoppingListAdapter adapter;
    /**
     * Stays null until the first load event arrives, so every adapter method checks for null or
     * empty and the list shows no rows before then.
     */
    private ArrayList<ShoppingList> ShoppingLists;
    private TypefaceButton sendList;
    /**
     * Holds the ids of the ticked lists in the order they were ticked, and each id at most once
     * because the check listener tests contains before adding. This order sets the order of the
     * names in the email.
     */
    private ArrayList<Integer> listToShare;

    /**
     * Stores the section number under "index", the container enum under its class name and the
     * list id under "currentListId".
     */
    public static ContributorInviteListFragment newInstance(int sectionNumber, FragmentContainer f, int
            idShoppingList) {
        ContributorInviteListFragment fragment = new ContributorInviteListFragment();
        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        args.putSerializable(FragmentContainer.class.getName(), f);
        args.putInt("currentListId", idShoppingList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reads the enum back with the same class-name key that newInstance used with
        // putSerializable.
        fragmentContainer = (FragmentContainer) getArguments().getSerializable(
                FragmentContainer.class.getName());
        View root;
        root = inflater.inflate(R.layout.fragment_contributor_mylists, container, false);
        init(root);
        return root;
    }

    /**
     * Bind views, set listeners etc.
     *
     * @param root View
     */
    private void init(View root) {

        emptyView = root.findViewById(R.id.my_list_empty_view);
        titleContainer = root.findViewById(R.id.my_lists_title_container);
        list = (BounceListView) root.findViewById(R.id.my_list);
        backgroundImage = (ImageView) root.findViewById(R.id.my_lists_home_background);

        boolean isLargeTablet = UIUtils.isLargeScreen(getActivity());

        DataManager dataManager = DataManager.getInstance();
        // The lists come back through onShoppingListLoadedEvent, and its doShoppingListLoad
        // dismisses the help dialog that is shown next.
        dataManager.getShoppingListsWithoutPostForContributor();


        ((BaseActivity) getActivity()).showHelpDialog();

        sendList = (TypefaceButton) root.findViewById(R.id.contributor_list_validate_button);

        listToShare = new ArrayList<>();


        sendList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the current user, the contributor's first name, email and code from the
                // arguments, and the ids ticked at the moment of the click. If nothing is ticked,
                // listToShare goes out empty.
                DataManager.getInstance().sendContributorInvite(DataManager.getInstance().getCurrentUser(),
                                                                getArguments().getString
                                                                        ("contributor_first_name"),
                                                                getArguments().getString
                                                                        ("contributor_email"), getArguments()
                                                                        .getString("contributor_nip"),
                                                                listToShare);

            }
        });

        listTitle = (TypefaceTextView) root.findViewById(R.id.my_lists_title);
        // The title string is formatted with the contributor's first name.
        listTitle.setText(getString(R.string.my_Contributor_lists_title, getArguments().getString
                ("contributor_first_name")));

        // Both stay hidden until lists load; setEmptyViewVisibility then decides what to show.
        emptyView.setVisibility(View.GONE);
        backgroundImage.setVisibility(View.GONE);

        // Any exception from the comparator is swallowed and the current order is kept.
        try {
            if (ShoppingLists != null && !ShoppingLists.isEmpty()) {
                Collections.sort(ShoppingLists, new ShoppingListComparator());
            }
        } catch (Exception e) {
            //Nothing to do
        }
        // The adapter reports zero rows until ShoppingLists is set, because getCount checks for
        // null.
        adapter = new ShoppingListAdapter(getActivity(), R.layout.contributor_lists_item_row);
        list.setAdapter(adapter);
    }

    /**
     * Runs from the adapter's notifyDataSetChanged. A non-empty ShoppingLists shows the title and
     * hides the empty view and the background. A null or empty one fills in the empty-view title
     * and message, shows its arrow, shows the background and hides the title.
     */
    private void setEmptyViewVisibility() {
        boolean hideEmptyView = ShoppingLists != null && !ShoppingLists.isEmpty();
        if (hideEmptyView) {
            emptyView.setVisibility(View.GONE);
            titleContainer.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.GONE);
        } else {
            TextView title = (TextView) emptyView.findViewById(R.id
                                                                       .my_list_empty_view_title);

            title.setText(getString(R.string.my_lists_empty_title));

            TextView message = (TextView) emptyView.findViewById(R.id.my_list_empty_view_message);


            message.setText(getString(R.string.my_lists_empty_message));

            emptyView.findViewById(R.id.my_list_empty_view_arrow).setVisibility(View.VISIBLE);

            titleContainer.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handle the contributor's invite
     *
     * @param event ContributorInvitedEvent
     */
    @Subscribe
    public void onContributorInvitedEvent(final ContributorInvitedEvent event) {

        // Runs the work on the UI thread whichever thread posts the event, because it starts an
        // activity and shows a dialog.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // If the invite failed, neither the email nor the dialog appears.
                if (event.getIsContributorInvited()) {


                    //Get the version name
                    String mversionname = "";
                    // The version name goes into the email subject; if the package lookup fails it
                    // stays an empty string.
                    try {
                        mversionname = getActivity()
                                .getPackageManager()
                                .getPackageInfo(getActivity()
                                                        .getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                        // Do nothing
                    }

                    // The email is drafted only when at least one device account name matches
                    // Patterns.EMAIL_ADDRESS; the loop stops at the first match.
                    boolean isWithAccount = false;
                    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                    Account[] accounts = AccountManager.get(getActivity()).getAccounts();
                    for (Account account : accounts) {
                        if (emailPattern.matcher(account.name).matches()) {
                            isWithAccount = true;
                            break;
                        }
                    }
                    if (isWithAccount) {

                        Intent intent = new Intent(Intent.ACTION_SEND);

                        /* Fill it with Data */
                        intent.setType("text/html");
                        // EXTRA_EMAIL expects a String array, so the single recipient is wrapped
                        // in one.
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getArguments().getString("contributor_email")});
                        // The subject string is formatted with the app's version name and the
                        // Android release.
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_subject,
                                                                        mversionname, Build.VERSION
                                                                                .RELEASE));

                        String nameListShared = new String();

                        String listStringToShare = "ses listes de course ";

                        // Picks the plural wording when more than one id is ticked and the
                        // singular wording otherwise.
                        if (listToShare.size() > 1) {
                            listStringToShare = "ses listes de course ";
                        } else {
                            listStringToShare = "sa liste de course ";
                        }

                        // Each name is looked up by id through DataManager. Every name except the
                        // last is followed by " et " and the last by a space; for ids [3, 7, 9]
                        // with names A, B and C this gives "A et B et C ". A single id gives "A ",
                        // and an empty listToShare leaves the string empty.
                        for (int i = 0; i < listToShare.size(); i++) {
                            if (listToShare.size() > 1) {
                                if (i == listToShare.size() - 1) {
                                    nameListShared += DataManager.getInstance().getShoppingList(listToShare.get
                                            (i)).getName() + " ";
                                } else {
                                    nameListShared += DataManager.getInstance().getShoppingList(listToShare.get
                                            (i)).getName() + " et ";
                                }
                            } else {
                                nameListShared += DataManager.getInstance().getShoppingList(listToShare.get(i))
                                .getName() + " ";
                            }
                        }
                        listStringToShare += nameListShared;

                        // Html.fromHtml turns the markup into styled text. The body carries the
                        // user's first and last name, the list phrase built above, the
                        // contributor's code taken from contributor_nip, and a data-protection
                        // notice.
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html><body>" +
                                                                                 "Bonjour,<br><br>"
                                                                                 + DataManager.getInstance()
                                .getCurrentUser().getFirstName() + " " + DataManager
                                .getInstance()
                                .getCurrentUser().getLastName() + " souhaite partager " +
                                                                                 listStringToShare +
                                                                                 "avec vous.<br><br>" +
                                                                                 "Rendez-vous sur l'application Mon Inter pour ajouter des produits à sa liste !<br><br>" +
                                                                                 "Pour accéder à sa liste, vous devez entrer un code secret.<br><br>" +

                                                                                 "Votre code secret est :" +
                                                                                 getArguments().getString("contributor_nip")+ "<br><br>" +
                                                                                 "https://play.google.com/store/apps/details?id=com.zalrofen" +
                                ".moninter<br><br>" +
                                                                                 "Conformément à la réglementation en vigueur, en matière de protection des données personnelles, vous " +
                                                                                 "pouvez exercer vos droits d’accès, de modification, de rectification et de suppression sur les " +
                                                                                 "informations vous concernant par courrier postal à l\'adresse suivante :" +
                                                                                 " <br>Exemple Distribution - Service Communication Externe <br>" +
                                                                                 "Zone d'Activités <br>" +
                                                                                 "1 rue de l'Exemple <br>" +
                                                                                 "00000 Villexemple Cedex " +
                                                                                 "<br><\\body><\\html>"));

                        // Wraps the intent in a chooser so the user picks which app sends the
                        // message.
                        startActivity(Intent.createChooser(intent, ""));

                    }

                    // The dialog is shown whether or not an email was drafted. If showing it
                    // throws IllegalStateException, which can happen once the activity has saved
                    // its state, no dialog appears.
                    try {
                        final AlertDialogWhite dialogWhite = new AlertDialogWhite();
                        dialogWhite.setMainTextGravity(2);
                        dialogWhite.setCancelable(false);
                        dialogWhite.setMessage(getString(R.string.my_Contributor_lists_dialog, getArguments()
                                .getString("contributor_first_name")));
                        dialogWhite.setCancelButtonVisibility(false);
                        dialogWhite.setContinueButtonVisibility(true);
                        // The Continue button casts the host to ContributorInviteActivity, so this
                        // fragment has to be hosted by that activity.
                        dialogWhite.setContinueClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ContributorInviteActivity)getActivity()).launchUserProfileActivity();
                            }
                        });
                        dialogWhite.show(getFragmentManager(), "dialog fin ajout contrib");
                    } catch (IllegalStateException e){

                    }
                }


            }
        });
    }

    @Subscribe
    public void onShoppingListLoadedEvent(final ShoppingListLoadedForContributorEvent event) {
        // Ignores null events and events that arrive while the activity is finishing. Posting to
        // the activity handler defers the rebuild to the handler's thread.
        if (!getActivity().isFinishing() && event != null) {
            ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    doShoppingListLoad(event);
                }
            });
        }


    }

    public void doShoppingListLoad(ShoppingListLoadedForContributorEvent event) {

        // Replaces any earlier lists. Collections.sort then reorders in place the list object the
        // event returned.
        ShoppingLists = event.getShoppingList();
        try {
            if (ShoppingLists != null && !ShoppingLists.isEmpty()) {
                Collections.sort(ShoppingLists, new ShoppingListComparator());
            }
        } catch (Exception e) {
            //Nothing to do
        }
        // A new adapter is built for each load. The explicit notify call is what fills dateNames,
        // which getView reads, and sets the empty-view state.
        adapter = new ShoppingListAdapter(getActivity(), R.layout.my_lists_item_row);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        ((BaseActivity) getActivity()).dismissHelpDialog();
    }

    /**
     * Caches a row's views and rides on the row through setTag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ShoppingListHolder {
        TypefaceTextView date;
        TextView amount;
        View textContainer;
        ImageView edit;
        View buttonSeparator;
        ImageView rightArrow;
    }

    class ShoppingListAdapter extends ArrayAdapter<ShoppingList> {
        private LayoutInflater inflater;
        private ShoppingListHolder shoppingListHolder;
        private CheckBox shoppingListsCheckBox;

        /**
         * Maps a list id to the label shown in its row; setDateNames builds it.
         */
        private SparseArray<String> dateNames;

        public ShoppingListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.inflater = LayoutInflater.from(context);
            this.shoppingListHolder = new ShoppingListHolder();
        }

        @Override
        public void notifyDataSetChanged() {
            // Labels and the empty-view state are refreshed before super tells the list view to
            // redraw.
            setDateNames(); // and make sure this is called on
            // event update
            setEmptyViewVisibility();
            super.notifyDataSetChanged();
        }

        /**
         * A named list shows its name. An unnamed list shows a formatted date label, and repeats
         * with the same toString value get a running count: three such lists read "label", "label
         * (2)" and "label (3)". Nothing is built when ShoppingLists is null or empty, and any
         * exception leaves the map as far as it got.
         */
        private void setDateNames() {
            if (ShoppingLists != null && !ShoppingLists.isEmpty()) {
                try {

                    dateNames = new SparseArray<>();
                    HashMap<String, Integer> listNameCounter = new HashMap<>();
                    for (ShoppingList shoppingList : ShoppingLists) {
                        if (TextUtils.isEmpty(shoppingList.getName())) {
                            if (listNameCounter.containsKey(shoppingList.toString())) {
                                listNameCounter.put(shoppingList.toString(),
                                                    listNameCounter.get(shoppingList.toString()) + 1);
                                final int count = listNameCounter.get(shoppingList.toString());
                                dateNames.put(shoppingList.getId(), getString(R.string.my_lists_date,
                                                                              DateHelper.getDefaultFormat
                                                                                      (shoppingList.getDate())) + " (" + count + ")");
                            } else {
                                listNameCounter.put(shoppingList.toString(), 1);
                                dateNames.put(shoppingList.getId(), getString(R.string.my_lists_date,
                                                                              DateHelper.getDefaultFormat(
                                                                                      shoppingList.getDate())));
                            }
                        } else {
                            dateNames.put(shoppingList.getId(), shoppingList.getName());
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }
        }

        @Override
        public int getCount() {
            // Returns 0 while ShoppingLists is null or empty.
            return ((ShoppingLists != null
                    && !ShoppingLists.isEmpty())) ? ShoppingLists.size() : 0;
        }

        @Override
        public ShoppingList getItem(int position) {
            // Returns null while there are no lists.
            return ((ShoppingLists != null
                    && !ShoppingLists.isEmpty())) ? ShoppingLists.get(position) : null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // comes back from the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contributor_lists_item_row, null);

                this.shoppingListHolder = new ShoppingListHolder();
                shoppingListsCheckBox = (CheckBox) convertView.findViewById(R.id.my_lists_check);
                this.shoppingListHolder.amount = (TextView) convertView
                        .findViewById(R.id.my_lists_amount);
                this.shoppingListHolder.date = (TypefaceTextView) convertView
                        .findViewById(R.id.my_lists_date);

                this.shoppingListHolder.edit = (ImageView) convertView
                        .findViewById(R.id.my_lists_edit);

                this.shoppingListHolder.textContainer = convertView
                        .findViewById(R.id.my_lists_text_container);

                this.shoppingListHolder.buttonSeparator = convertView
                        .findViewById(R.id.my_lists_edit_separator);

                convertView.setTag(this.shoppingListHolder);
            } else {
                this.shoppingListHolder = (ShoppingListHolder) convertView.getTag();
            }
            // The checkbox is not kept in the holder, so it is looked up again for both new and
            // recycled rows.
            shoppingListsCheckBox = (CheckBox) convertView.findViewById(R.id.my_lists_check);

            // Populate data
            this.shoppingListHolder.date.setText(dateNames.get(getItem(position)
                                                                       .getId()));

            // Counts above 1 use the plural string; 0 and 1 use the singular one.
            int amount = getItem(position).getArticleAmount();
            if (amount > 1) {
                this.shoppingListHolder.amount.setText(
                        getString(R.string.my_lists_amount_multiple,
                                  amount));
            } else {
                this.shoppingListHolder.amount.setText(
                        getString(R.string.my_lists_amount_single, amount));
            }
            this.shoppingListHolder.buttonSeparator.setVisibility(View.VISIBLE);
            this.shoppingListHolder.edit.setTag(position);
            // Every row shows the separator and hides the edit icon.
            this.shoppingListHolder.edit.setVisibility(View.GONE);
            this.shoppingListHolder.textContainer.setTag(position);

            // Clears the listener before setting the checked state, so that restoring a recycled
            // row's state does not fire the listener left by the row's earlier position and change
            // listToShare.
            shoppingListsCheckBox.setOnCheckedChangeListener(null);
            // The checked state comes from listToShare, so ticks survive scrolling and recycling.
            shoppingListsCheckBox.setChecked(listToShare.contains(getItem(position).getId()));

            shoppingListsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A tick adds the id only if it is absent. An untick removes it through
                    // Integer.valueOf so that remove(Object) is used and not remove(int index);
                    // with id 2, remove(int) would drop the third entry.
                    if (isChecked) {
                        if (!listToShare.contains(adapter.getItem(position).getId())) {
                            listToShare.add(adapter.getItem(position).getId());
                        }
                    } else {
                        if (listToShare.size() > 0) {
                            if (listToShare.contains(adapter.getItem(position).getId())) {
                                listToShare.remove(Integer.valueOf(adapter.getItem(position).getId()));
                            }
                        }

                    }
                }
            });

            return convertView;
        }
    }
}
