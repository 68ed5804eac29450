/*
 * Displays the current user's profile, the contributors linked to that user and the owners of
 * shopping lists the user contributes to, and offers the invite, participate and disconnect
 * actions. init binds the views and reads shopping lists from the local database, then setValues
 * fills in the profile and calls setContribuable. onViewCreated starts a contributor load whose
 * result arrives as a ContributorForUserProfileEvent and is drawn by setContributors. The
 * contributorWaitForLoad flag is set when a load is requested and cleared when its result is
 * applied, which keeps a second request from starting while one is pending. Otto events drive
 * disconnection, contributor deletion and shopping-list refreshes, and each one updates the shared
 * fields and redraws its section.
 */
package com.zalrofen.moninter.ui.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.ContributorDeleteEvent;
import com.zalrofen.moninter.event.ContributorForUserProfileEvent;
import com.zalrofen.moninter.event.DisconnectedUserEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedForConnectionLoginEvent;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.adapter.ContribuableAdapter;
import com.zalrofen.moninter.ui.adapter.ContributorAdapter;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.zalrofen.moninter.utils.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;

public class UserProfileFragment extends BaseFragment {

    private TypefaceTextView name;
    private TypefaceTextView email;
    private TypefaceTextView completeProfile;
    private TypefaceTextView fidTitle;
    private TypefaceTextView fidNum;
    private TypefaceButton getInvited;
    private TypefaceButton inviteContributor;
    private TextView contributorsListText;
    private TextView contribuableListText;
    private LinearLayout contributorsList;
    private LinearLayout contribuableList;
    private LinearLayout contributorsContainer;

    /**
     * Progress dialog shown while the disconnection request runs; it is created in the disconnect
     * confirmation and dismissed in onDisconnectedUserEvent.
     */
    private ProgressDialog progressDialog;
    /**
     * Progress dialog shown while contributors load; it is created in onViewCreated and dismissed
     * in onContributorListEvent.
     */
    private ProgressDialog progressDialog2;

    /**
     * Contributors to display. It stays null until the first ContributorForUserProfileEvent, and
     * onViewCreated uses that null to decide whether a load is still needed.
     */
    private ArrayList<Contributor> contributor;
    /**
     * Shopping lists whose contributor state is 1, rebuilt on each setContribuable pass.
     */
    private ArrayList<ShoppingList> contribuableShoppingLists;
    /**
     * Shopping lists read from the database in init, or replaced by the list carried by
     * ShoppingListLoadedForConnectionLoginEvent; setContribuable filters this list.
     */
    private ArrayList<ShoppingList> shoppingListsFromDb;

    /**
     * True if contributor data are currently loading.
     */
    private Boolean contributorWaitForLoad;


    /**
     * Fragment root layout
     */
    private View rootSaved;

    /**
     * Builds the fragment and stores the given index in its arguments under the key "index".
     */
    public static UserProfileFragment newInstance(int index) {
        UserProfileFragment f = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // The flag is reset on every new view, so onViewCreated can request contributors again
        // after the view is recreated.
        contributorWaitForLoad = false;
        rootSaved = root;
        init(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first onCreateView the views are already bound, so init runs again; this
        // re-reads shopping lists from the database and redraws the profile with any changes made
        // in other screens.
        if (name != null)
            init(rootSaved);
        else
            setValues();
    }


    /*
     * FONCTION: initialise les vues et charge les listes depuis la BDD
     */
    private void init(View root) {
        this.name = (TypefaceTextView) root.findViewById(R.id.user_profile_name_value);
        this.email = (TypefaceTextView) root.findViewById(R.id.user_profile_name_email);
        this.fidTitle = (TypefaceTextView) root.findViewById(R.id.user_profile_name_fid);
        this.fidNum = (TypefaceTextView) root.findViewById(R.id.user_profile_name_fid_num);
        this.completeProfile = (TypefaceTextView) root.findViewById(R.id.user_profile_complete_profile);
        this.contributorsContainer = (LinearLayout) root.findViewById(R.id.user_profile_contributor_container);
        this.contributorsList = (LinearLayout) root.findViewById(R.id.my_contributors_list);
        this.contribuableList = (LinearLayout) root.findViewById(R.id.my_contributable_list);
        this.contributorsListText = (TextView) root.findViewById(R.id.my_contributors_list_text);
        this.contribuableListText = (TextView) root.findViewById(R.id.my_contribuable_list_text);
        contributorsListText.setVisibility(View.GONE);
        this.inviteContributor = (TypefaceButton) root.findViewById(R.id.invite_contributors);
        this.getInvited = (TypefaceButton) root.findViewById(R.id.contribute);
        // The empty list is replaced at once by the database result, which may be null; the invite
        // button and setContribuable both handle that null case.
        shoppingListsFromDb = new ArrayList<>();
        shoppingListsFromDb = DataManager.getInstance().getSqlUtils().getShoppingLists();
        this.inviteContributor.setEnabled(true);

        if(UIUtils.isJellyBean())
            inviteContributor.setBackground(getResources().getDrawable(R.drawable.button_background_red_mfsc_gradient));

        root.findViewById(R.id.user_profile_name_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserProfileActivity) getActivity()).launchUserDetailsActivity();
            }
        });

        inviteContributor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The invite screen opens only when at least one shopping list exists. A null or
                // empty list shows the same no-list-to-share message without a cancel button.
                if ((shoppingListsFromDb != null)) {
                    if (shoppingListsFromDb.size() != 0)
                        ((UserProfileActivity) getActivity()).launchContributorInviteActivity();
                    else {
                        AlertDialogWhite dialogWhite = new AlertDialogWhite();
                        dialogWhite.setMainTextGravity(2);
                        dialogWhite.setMessage(getString(R.string.user_details_no_list_to_share));
                        dialogWhite.setCancelButtonVisibility(false);

                        ((BaseActivity) getActivity()).showDialog(dialogWhite);
                    }
                } else {
                    AlertDialogWhite dialogWhite = new AlertDialogWhite();
                    dialogWhite.setMainTextGravity(2);
                    dialogWhite.setMessage(getString(R.string.user_details_no_list_to_share));
                    dialogWhite.setCancelButtonVisibility(false);

                    ((BaseActivity) getActivity()).showDialog(dialogWhite);
                }
            }
        });

        getInvited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserProfileActivity) getActivity()).launchParticipateActivity();
            }
        });

        setValues();
    }

    /*
     * FONCTION: attribue les valeurs
     */
    private void setValues() {
        // Read once for display only; the click handler below fetches the current user again at
        // click time, so it sees any later change.
        User currentUser = DataManager.getInstance().getCurrentUser();
        completeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Si l'utilisateur n'est pas connecté:
                if (DataManager.getInstance().getCurrentUser().isLocalUser())
                    ((UserProfileActivity) getActivity()).launchUserDetailsActivity();
                else {
                    // Show confirmation dialog
                    final AlertDialogWhite dialogWhite = new AlertDialogWhite();
                    dialogWhite.setMessage(getString(R.string.user_details_disconnection_confirmation));
                    dialogWhite.setMainTextGravity(2);

                    dialogWhite.setContinueClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The disconnect request runs asynchronously; its outcome comes back
                            // through onDisconnectedUserEvent. In the meantime the user, all
                            // contributor relations and contributors are deleted locally, and the
                            // two saved point-of-sale settings are cleared only when they are
                            // non-null and not already empty.
                            DataManager.getInstance().disconnectUserRequest();

                            //On supprime les contributeurs au déconnexion
                            DataManager.getInstance().getSqlUtils().deleteUser(DataManager.getInstance().getCurrentUser().getId());
                            DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
                            DataManager.getInstance().getSqlUtils().deleteAllContributor();
                            //On supprime les pdvs
                            if (DataManager.getInstance().getSettings().getPdvDrv() != null) {
                                if (!DataManager.getInstance().getSettings().getPdvDrv().equals(""))
                                    DataManager.getInstance().getSettings().savePdvDrv("");
                            }
                            if (DataManager.getInstance().getSettings().getPdvPref() != null) {
                                if (!DataManager.getInstance().getSettings().getPdvPref().equals(""))
                                    DataManager.getInstance().getSettings().savePdvPref("");
                            }

                            //On supprime les bénéfices personnalisés
                            DataManager.getInstance().clearAllPersonnalBenefit();
                            DataManager.getInstance().clearLoad2CardTimeStamp();

                            // The dialog cannot be cancelled, which blocks the screen until
                            // onDisconnectedUserEvent dismisses it.
                            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.user_details_loading_disconnection), true);
                            progressDialog.setCancelable(false);
                            dialogWhite.dismiss();
                        }
                    });
                    ((BaseActivity) getActivity()).showDialog(dialogWhite);
                }
            }
        });

        // The email stands in for the name only when both first and last names are empty, and the
        // separate email field is then hidden to avoid showing it twice. Any other case shows
        // civility, first name, a space and last name.
        if (TextUtils.isEmpty(currentUser.getFirstName()) && TextUtils.isEmpty(currentUser.getLastName())) {
            name.setText(currentUser.getEmail());
            email.setVisibility(View.GONE);
        } else {
            name.setText(currentUser.getCivilityString() + currentUser.getFirstName() + " " + currentUser.getLastName());

            if (!TextUtils.isEmpty(currentUser.getEmail()))
                email.setText(currentUser.getEmail());
            else
                email.setVisibility(View.GONE);
        }

        // The card title and number are shown together, and only when a FidCardV2 exists.
        if (currentUser.getFidCardV2() != null) {
            fidNum.setText(currentUser.getFidCardV2().getNum());
            fidTitle.setVisibility(View.VISIBLE);
            fidNum.setVisibility(View.VISIBLE);
        } else {
            fidTitle.setVisibility(View.GONE);
            fidNum.setVisibility(View.GONE);
        }

        // For a signed-in user, the complete-profile link becomes an underlined disconnect link;
        // the underline spans the whole string, from 0 to its length.
        if (!currentUser.isLocalUser()) {
            SpannableString content = new SpannableString(getString(R.string.user_profile_deconnect));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            completeProfile.setText(content);
            completeProfile.setTypeface(TypeFaceHelper.getTypeFace(getActivity(), 8));

            // Screens that are neither large nor extra-large get right-aligned text with a
            // trailing icon and 5 units of padding converted by toPixel. Large screens get centred
            // text with a raw 40-pixel top padding.
            if (!UIUtils.isLargeScreen(getActivity()) && !UIUtils.isXLargeScreen(getActivity())) {
                completeProfile.setGravity(Gravity.RIGHT);
                completeProfile.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_user_cross), null);
                completeProfile.setCompoundDrawablePadding(BaseActivity.toPixel(5f));
            } else {
                completeProfile.setGravity(Gravity.CENTER);
                completeProfile.setPadding(0, 40, 0, 0);
            }
            completeProfile.setTextColor(getResources().getColor(R.color.fid_details_grey_text_color));
        }

        setContribuable();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        User currentUser = DataManager.getInstance().getCurrentUser();
        // The load is requested only once per view: only when no request is pending and no
        // contributor list has been received yet.
        if (!contributorWaitForLoad && contributor == null) {
            progressDialog2 = ProgressDialog.show(getActivity(), "", "Récupération des contributeurs", true);
            progressDialog2.setCancelable(false);
            progressDialog2.show();
            try {
                // Exceptions from starting the load are ignored, and the flag is set anyway. If no
                // event follows, the dialog stays up and later loads stay blocked.
                DataManager.getInstance().loadContributorForUserProfile(currentUser);
            } catch (IllegalStateException e1) {
            } catch (NullPointerException e2) {
            }
            contributorWaitForLoad = true;
        }
    }

    /*
     * FONCTION: Liste les contributeurs
     */
    private void setContributors() {
        if (!contributor.isEmpty() && contributor != null) {
            // Clear the views
            contributorsList.removeAllViews();
            contributorsList.setVisibility(View.VISIBLE);
            contributorsListText.setVisibility(View.VISIBLE);
            ContributorAdapter listContributorAdapter = new ContributorAdapter(getActivity(), R.layout.item_contributor, contributor);
            View view;

            // Create all views of contributor items
            for (int i = 0; i < listContributorAdapter.getCount(); i++) {
                view = listContributorAdapter.getView(i, null, contributorsList);
                contributorsList.addView(view);
            }
        } else {
            contributorsList.setVisibility(View.GONE);
            contributorsListText.setVisibility(View.GONE);
        }
        contributorWaitForLoad = false;
    }

    /**
     * Builds the contributable section: it keeps lists with contributor state 1 and shows one row
     * per distinct owner email. For example, three lists with states 1, 1 and 0 owned by a, a and
     * b give one row, "a". Row order follows the HashSet and is not the order of the lists.
     */
    private void setContribuable() {
        /** Have to catch when no data available */
        try {
            if (!shoppingListsFromDb.isEmpty() && shoppingListsFromDb.size() != 0) {
                contribuableShoppingLists = new ArrayList<>();
                HashSet<String> hs = new HashSet<>();
                //Filter the Original ArrayList according to contributor_state value
                for (ShoppingList sl : shoppingListsFromDb) {
                    if (sl.getContributorState() == 1) {
                        contribuableShoppingLists.add(sl);
                        hs.add(sl.getOwnerEmail());
                    }
                }
                ArrayList<String> tempEmailList = new ArrayList<>();
                tempEmailList.addAll(hs);
                if (!contribuableShoppingLists.isEmpty() && contribuableShoppingLists.size() != 0) {
                    // Clean all sublings views
                    contribuableList.removeAllViews();
                    contribuableListText.setVisibility(View.VISIBLE);
                    contribuableList.setVisibility(View.VISIBLE);
                    ContribuableAdapter listContribuable = new ContribuableAdapter(getActivity(), R.layout.item_contributed, tempEmailList);
                    View view;

                    for (int i = 0; i < listContribuable.getCount(); i++) {
                        view = listContribuable.getView(i, null, contribuableList);
                        contribuableList.addView(view);
                    }
                } else {
                    contribuableListText.setVisibility(View.GONE);
                    contribuableList.setVisibility(View.GONE);
                }
            } else {
                contribuableListText.setVisibility(View.GONE);
                contribuableList.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
        }
    }

    @Subscribe
	public void onDisconnectedUserEvent(final DisconnectedUserEvent event) {
        // The result is ignored when the activity is gone or finishing. Otherwise the work is
        // posted to the activity handler so that the dialog and toast are handled through that
        // handler.
        if (getActivity() != null && !getActivity().isFinishing())
		((BaseActivity) getActivity()).getHandler().post(new Runnable() {

			@Override
			public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

				// On success the home screen is launched after the toast. On failure an error
				// dialog is constructed with the disconnection error message.
				if (event.isUserDisconnected()) {
					Toast.makeText(getActivity(), getString(R.string.user_details_disconnection_success), Toast.LENGTH_SHORT).show();
					((UserProfileActivity) getActivity()).launchHomeActivityByIntent();
				} else {
					new ConnectionAlertDialog(getString(R.string.user_details_error_disconnection));
				}
			}
		});
	}

    @Subscribe
    public void onContributorListEvent(final ContributorForUserProfileEvent event) {
        // The dialog is dismissed first, whatever the outcome, so a failed load does not leave the
        // screen blocked.
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }

        // On a successful load, the server list replaces the local relations. All
        // relations are deleted, then each contributor and its relation is inserted again.
        if (event.getIsContributorListLoaded() && event.getContributor() != null) {
            if (event.getContributor() != null) {
                // The server list becomes the source of truth, and the database relations are
                // rebuilt from it one contributor at a time.
                contributor = event.getContributor();
                //On efface tous les relation dans la BDD
                DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
                for (Contributor tempContrib : contributor) {
                    DataManager.getInstance().getSqlUtils().insertContributor(tempContrib, false);
                    DataManager.getInstance().getSqlUtils().insertContributorListRelation(tempContrib);
                }

                // Show liste of contributor
                if (contributorsList != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setContributors();
                        }
                    });
            }
        } else {
            // On failure or a missing list, contributors previously stored in the database are
            // shown instead of the server result.
            contributor = DataManager.getInstance().getSqlUtils().getAllContributor();
            if ((contributor != null) && (contributorsList != null))
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setContributors();
                    }
                });
            // The flag is cleared directly here because setContributors may not run when the list
            // is null.
            contributorWaitForLoad = false;
        }
    }

    @Subscribe
    public void onContributorDeletedEvent(final ContributorDeleteEvent event){
        if(event.getIsContributorDeleted()){
            // After a deletion the displayed rows are cleared at once and a fresh load is
            // requested, unless one is already pending. The result redraws the list through
            // onContributorListEvent.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contributorsList.removeAllViews();
                    User currentUser = DataManager.getInstance().getCurrentUser();
                    if (!contributorWaitForLoad) {
                        DataManager.getInstance().loadContributorForUserProfile(currentUser);
                        contributorWaitForLoad = true;
                    }
                }
            });
        }
    }

    @Subscribe
    public void onShoppingListLoadedEvent(ShoppingListLoadedForConnectionLoginEvent event){
        // The event's list replaces the database copy read in init, and the contributable section
        // is redrawn from it; a null list is absorbed by the catch in setContribuable.
        shoppingListsFromDb =  event.getShoppingList();
        setContribuable();
    }
}
