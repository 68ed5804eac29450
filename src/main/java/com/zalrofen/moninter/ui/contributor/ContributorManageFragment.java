/*
 * Shows every contributor from the local store as a checkable row, checked when that contributor
 * is already among the contributors of the shopping list whose id comes in the fragment arguments.
 * The fragment owns the lists, and the inner ContributorListAdapter reads allContributorList
 * directly; its notifyDataSetChanged switches the empty view through setEmptyViewVisibility before
 * refreshing rows. Toggling a box appends the row's contributor to contribUpdatedChecked or
 * contribUpdatedUnchecked, while the remove icon asks for confirmation and then deletes the
 * contributor through DataManager. Create it with newInstance, since onCreateView, init and
 * onResume all read the list id and FragmentContainer from the arguments.
 */
package com.zalrofen.moninter.ui.contributor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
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
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.BounceListView;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.utils.UIUtils;

import java.util.ArrayList;

/**
 * Gère l'affichage des proches avec lesquels une liste est partagée.
 */
public class ContributorManageFragment extends BaseFragment {

    private ProgressDialog progressDialog;
    public ContributorListAdapter adapter;
    /**
     * contributorList is the list's current contributors and decides each row's initial check;
     * allContributorList is every known contributor and sizes the adapter; the two Updated lists
     * collect the user's toggles for other code to read.
     */
    public ArrayList<Contributor> contributorList, contribUpdatedChecked,contributorListOrig, allContributorList, contribUpdatedUnchecked;
    public BounceListView list;
    private Boolean isContributorLoading;
    private Boolean contributorWaitForLoad;
    private TypefaceTextView listTitle;
    private TypefaceButton  invite;
    private View rootTemp,titleContainer;
    private ArrayList<Integer> listToShare;
    private ImageView backgroundImage;
    private SparseBooleanArray checkedItemsOrig;
    private View emptyView;
    private FragmentContainer fragmentContainer;

    /**
     * Stores the list id under "ShoppingListID" and the container under the FragmentContainer
     * class name; both keys are read back later with these exact strings.
     */
    public static ContributorManageFragment newInstance(int index, FragmentContainer fragmentType, int idList) {
        ContributorManageFragment f = new ContributorManageFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("ShoppingListID", idList);
        args.putSerializable(FragmentContainer.class.getName(),fragmentType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a list changed elsewhere is reflected in the check marks
        // the next time rows are bound.
        contributorList=DataManager.getInstance().getContributorFromList(getArguments().getInt("ShoppingListID"));
        // Plain reference assignment: contributorListOrig and contributorList now point to the
        // same ArrayList object, so a change made through either is seen through both.
        contributorListOrig=contributorList;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //A partir des arguments du fragment, on définit le FragmentContainer correspondant
        fragmentContainer = (FragmentContainer) getArguments().getSerializable(FragmentContainer.class.getName());

        View root = inflater.inflate(R.layout.fragment_mycontributors, container, false);
        rootTemp = root;
        contributorWaitForLoad=false;
        init(root);

        return root;

    }
    private void init(View root) {

        // Starts contributorList empty, so the loop in getView has a non-null list to walk even
        // before onResume loads the real one.
        contributorList=new ArrayList<>();
        contributorListOrig=new ArrayList<>();
        emptyView = root.findViewById(R.id.mycontributor_list_empty_view);
        titleContainer=root.findViewById(R.id.my_contributor_lists_title_container);
        list=(BounceListView)root.findViewById(R.id.my_contributor_list);
        backgroundImage=(ImageView)root.findViewById(R.id.my_lists_home_background);
        UIUtils.isLargeScreen(getActivity());

        listToShare=new ArrayList<Integer>();

        listTitle=(TypefaceTextView)root.findViewById(R.id.my_contributor_lists_title);
        // The shopping list with this id must exist, because getName is called on the result with
        // no null check.
        listTitle.setText(DataManager.getInstance().getShoppingList(getArguments().getInt("ShoppingListID")).getName());
        invite=(TypefaceButton)root.findViewById(R.id.contributor_list_validate_button);
        invite.setVisibility(View.VISIBLE);
        // The host activity must be a ContributorManageActivity, otherwise the cast throws when
        // the invite button is tapped.
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContributorManageActivity) getActivity()).launchInviteActivity();
            }
        });

        // No items are passed to ArrayAdapter; its own storage stays empty because getCount and
        // getItem are overridden to read allContributorList.
        adapter=new ContributorListAdapter(getActivity(),R.layout.manage_contributor_lists_item_row);
        allContributorList = DataManager.getInstance().getAllContributorFromDB();
        // This only hides the empty view for a non-null result; the notifyDataSetChanged call
        // below re-runs setEmptyViewVisibility, which also shows it for an empty list.
        if (allContributorList!=null) {

            emptyView.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.GONE);
            titleContainer.setVisibility(View.VISIBLE);

        }
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // These collectors are filled only by check-box listeners, which fire on user taps after
        // the list is laid out.
        contribUpdatedUnchecked = new ArrayList<Contributor>();
        contribUpdatedChecked =new ArrayList<Contributor>();
    }

    public int getIdShoppingList(){
        int id=getArguments().getInt("ShoppingListID");
        return id;
    }

    private void setEmptyViewVisibility() {
        // NB : this condition (when the adapter list is empty)
        // is the same as the one used to display the normal view (listview with items)
        boolean hideEmptyView = (allContributorList== null || allContributorList.isEmpty() || allContributorList.size()==0);
        if (!hideEmptyView) {
            emptyView.setVisibility(View.GONE);
            titleContainer.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.GONE);
        } else {
            // MY_LISTS is the only constant of FragmentContainer, so the empty texts, arrow,
            // hidden title and background are set whenever this branch runs.
            switch (fragmentContainer) {
                case MY_LISTS:
                    ((TextView) emptyView.findViewById(R.id.my_list_empty_view_title))
                            .setText(getString(R.string.my_contributor_lists_empty_title));
                    ((TextView) emptyView.findViewById(R.id.my_list_empty_view_message))
                            .setText(getString(R.string.my_contributor_lists_empty_message));
                    emptyView.findViewById(R.id.my_list_empty_view_arrow).setVisibility(View.VISIBLE);

                    titleContainer.setVisibility(View.GONE);
                    backgroundImage.setVisibility(View.VISIBLE);
                    break;
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public enum FragmentContainer {
        MY_LISTS
    }

    class ContributorListAdapter extends ArrayAdapter<Contributor> {
        private LayoutInflater ins;
        private ContributorListHolder contributorListHolder;

        public ContributorListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            ins=LayoutInflater.from(context);
            contributorListHolder=new ContributorListHolder();
        }

        /**
         * Display the empty message if there are no element in the listview and update the view
         */
        @Override
        public void notifyDataSetChanged() {
            // Every refresh, including the one after a contributor is removed, re-checks
            // allContributorList so the empty view follows the row count.
            setEmptyViewVisibility();
            super.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the ListView never asks getItem or getView
            // for a position that does not exist.
            return allContributorList!=null && !allContributorList.isEmpty() ? allContributorList.size() : 0;
        }

        @Override
        public Contributor getItem(int position) {
            return allContributorList!=null && !allContributorList.isEmpty() ? allContributorList.get(position) : null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Contributor contributor = getItem(position);
            if(convertView==null){
                // On first use the row view is inflated and its check box cached in a holder
                // stored as the view's tag; recycled views reuse that holder.
                convertView=ins.inflate(R.layout.manage_contributor_lists_item_row,null);
                contributorListHolder = new ContributorListHolder();
                contributorListHolder.contributorCheck=(CheckBox)convertView.findViewById(R.id.my_lists_check);
                convertView.setTag(contributorListHolder);
            }else{
                contributorListHolder=(ContributorListHolder)convertView.getTag();
            }
                // The old listener is removed before the check state is reset, so recycling a row
                // does not fire the previous row's listener and record a false toggle.
                contributorListHolder.contributorCheck.setOnCheckedChangeListener(null);
                contributorListHolder.contributorCheck.setChecked(false);
                // A row is checked when any entry of contributorList has the same id as the row's
                // contributor; ids are compared, not object references.
                for (Contributor contrib:contributorList){
                    if(contrib.getId()==contributor.getId())
                        contributorListHolder.contributorCheck.setChecked(true);
                }


                contributorListHolder.contributorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Because tempAlreadyCheckedContrib starts as a new Contributor and is
                        // only ever reassigned to the row's contributor, the null test below
                        // passes and each check appends the contributor to contribUpdatedChecked,
                        // so checking twice adds it twice.
                        if(isChecked){
                            Contributor tempAlreadyCheckedContrib=new Contributor();
                            if(contributorList.size()>0) {
                                for (Contributor contrib : contributorList) {

                                    if (contrib.getId() == contributor.getId()) {
                                        tempAlreadyCheckedContrib = contributor;
                                    }

                                }
                            }else{
                                tempAlreadyCheckedContrib = contributor;
                            }
                            if(tempAlreadyCheckedContrib!=null){

                                contribUpdatedChecked.add(contributor);

                            }
                        }else{
                            // The same holds here: every uncheck appends the row's contributor to
                            // contribUpdatedUnchecked, and nothing is taken out of
                            // contribUpdatedChecked.
                            Contributor tempAlreadyCheckedContrib=new Contributor();
                            for (Contributor contrib:contributorList){

                                if(contrib.getId()==contributor.getId()) {
                                    tempAlreadyCheckedContrib = contributor;
                                }

                            }
                            if(tempAlreadyCheckedContrib!=null){

                                contribUpdatedUnchecked.add(contributor);


                            }
                        }

                    }
                });
                // The name view is looked up again on each bind, not cached when the row is first
                // inflated.
                contributorListHolder.contributorFirstName=(TypefaceTextView)convertView.findViewById(R.id.my_contributor_first_name);
                contributorListHolder.contributorFirstName.setText(getItem(position).getFirstName());

                contributorListHolder.remove=(ImageView)convertView.findViewById(R.id.remove);
                contributorListHolder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialogWhite dialogWhite = new AlertDialogWhite();
                        dialogWhite.setMainTextGravity(2);
                        dialogWhite.setCancelable(false);
                        String main = "Etes-vous sûr(e) de ne plus vouloir\npartager aucune de vos listes\navec ce proche?";
                        dialogWhite.setMessage(main);
                        dialogWhite.setCancelButtonVisibility(true);
                        dialogWhite.setContinueButtonVisibility(true);
                        dialogWhite.show(getActivity().getSupportFragmentManager(),"dialog remove contributor");

                        // Confirming runs both DataManager deletions with the contributor's id,
                        // drops the contributor from allContributorList only, then refreshes rows
                        // and the empty view; contributorList keeps its entry.
                        dialogWhite.setContinueClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DataManager.getInstance().deleteContributor(DataManager.getInstance().getCurrentUser(),String.valueOf(contributor.getId()));
                                DataManager.getInstance().deleteContributorAndRelation(contributor.getId());
                                // Removal is by object equality on the instance bound to this row.
                                allContributorList.remove(contributor);
                                ContributorListAdapter.this.notifyDataSetChanged();
                                dialogWhite.dismiss();
                            }
                        });
                    }
                });

            return convertView;
        }
    }
    /**
     * Caches one row's views so getView skips repeated lookups for recycled rows.
     */
    static class ContributorListHolder{
        TextView contributorFirstName;
        CheckBox contributorCheck;
        ImageView remove;
    }

}
