/*
 * Shows two stores in StoreConnectionLayout rows: the one held in fidStore and the one held in
 * favoriteStore. The screen adapts its buttons and its finalize action to the hosting activity.
 * init resolves both stores, wires every click listener, then replaces the finalize listener for
 * each host or case, so the last assignment wins. Saving or account creation starts a DataManager
 * request and shows progressDialog. The result comes back as an Otto event to onModifyUserEvent or
 * onCreateAccountEvent, which post onto handler, dismiss that dialog and navigate or show an
 * error. The shared fields favoriteStore, fidStore and progressDialog carry state between init,
 * the listeners and these event handlers.
 */
package com.zalrofen.moninter.ui.connection.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.CreateAccountEvent;
import com.zalrofen.moninter.event.ModifyUserForRequalifCulot2Event;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.ConnectionPopup;
import com.zalrofen.moninter.ui.components.StoreConnectionLayout;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.ui.fid.FidHomeActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserCreatePasswordActivity;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.utils.CustomTypefaceSpan;
import com.zalrofen.moninter.utils.RcUserUtils;
import com.zalrofen.moninter.utils.TypeFaceHelper;
import com.squareup.otto.Subscribe;

/**
 * Relies on getActivity() being one of four known host types; several branches cast to a host type
 * without checking it, so a new host must be matched in each chain.
 */
public class ConnectionStoreHomeFragment extends BaseFragment {

    /**
     * Root view kept from onCreateView; init receives it directly as a parameter.
     */
    private View mRoot;
    private StoreConnectionLayout createdHereLayout;
    private StoreConnectionLayout favoriteLayout;
    private ConnectionPopup connectionPopup;
    private View createdHereContainer;
    private ImageView fidInfo;
    /**
     * Store shown in favoriteLayout; finalize saves its id. It stays null when nothing resolves.
     */
    private Store favoriteStore;
    /**
     * Store shown in createdHereLayout; when null, init hides its whole container.
     */
    private Store fidStore;
    private TypefaceTextView modifyFidLink;
    /**
     * Shared between the listeners that start a request and the event handlers that dismiss it, so
     * it may still hold an already dismissed dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Packs the arguments into a Bundle so the fragment can be recreated by the framework; the
     * store is keyed by the Store class's fully qualified name, so readers must use that same key.
     */
    public static ConnectionStoreHomeFragment newInstance(int index, Store favoriteStore) {
        ConnectionStoreHomeFragment f = new ConnectionStoreHomeFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putParcelable(Store.class.getName(), favoriteStore);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        View mRoot = inflater.inflate(R.layout.fragment_connection_store_home_v2, container, false);
        this.mRoot = mRoot;

        // init needs the inflated tree, so it runs before the view is returned.
        init(mRoot);
        return mRoot;
    }

    /**
     * Order matters: stores are resolved first, then views are looked up and default listeners
     * set, and the host-specific blocks at the end override the finalize listener and
     * visibilities.
     */
    private void init(View root) {
        // Default fid store from the current user, guarded against a missing user, a null store
        // and an empty value; the host branches below may overwrite it.
        if (DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getFidStore() != null && !DataManager.getInstance().getCurrentUser().getFidStore().equals("")) {
            fidStore = DataManager.getInstance().getCurrentUser().getFidStore();
        }

        // During account creation the fid store comes from the pdvFid of the user being built, so
        // it overrides the current user's. The info icon is shown and the modify link hidden.
        if (getActivity() instanceof UserCreateAccountV2Activity) {
            if (((UserCreateAccountV2Activity)getActivity()).getUser_2() != null && ((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid() != null && !((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid().equals("")) {
                fidStore = DataManager.getInstance().getStore(((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid());
            }
            this.fidInfo = (ImageView) root.findViewById(R.id.store_home_title_created_here_infos);
            this.fidInfo.setVisibility(View.VISIBLE);
            this.modifyFidLink = (TypefaceTextView) root.findViewById(R.id.store_home_title_created_modify);
            this.modifyFidLink.setVisibility(View.GONE);
        } else if (getActivity() instanceof UserDetailsV2Activity) {
            // In the details host both stores are looked up by the ids held on that activity's
            // user, each only when the id is non-empty.
            if (((UserDetailsV2Activity)getActivity()).getUser_2() != null && ((UserDetailsV2Activity)getActivity()).getUser_2().getPdvFid() != null && !((UserDetailsV2Activity)getActivity()).getUser_2().getPdvFid().equals("")) {
                fidStore = DataManager.getInstance().getStore(((UserDetailsV2Activity)getActivity()).getUser_2().getPdvFid());
            }
            if (((UserDetailsV2Activity)getActivity()).getUser_2() != null && ((UserDetailsV2Activity)getActivity()).getUser_2().getPdvPref() != null && !((UserDetailsV2Activity)getActivity()).getUser_2().getPdvPref().equals("")) {
                favoriteStore = DataManager.getInstance().getStore(((UserDetailsV2Activity)getActivity()).getUser_2().getPdvPref());
            }
        } else if(getActivity() instanceof FidHomeActivity) {
            // This host already holds Store objects, so no lookup is needed; either may be null.
            fidStore = ((FidHomeActivity)getActivity()).getPdvFid();
            favoriteStore = ((FidHomeActivity)getActivity()).getPdvPref();
        } else if(getActivity() instanceof ConnectionStoreHomeActivity){
            // In the connection activity only the icon and link visibility change; fidStore keeps
            // what the current user supplied.
            this.fidInfo = (ImageView) root.findViewById(R.id.store_home_title_created_here_infos);
            this.fidInfo.setVisibility(View.VISIBLE);
            this.modifyFidLink = (TypefaceTextView) root.findViewById(R.id.store_home_title_created_modify);
            this.modifyFidLink.setVisibility(View.GONE);
        }


        this.connectionPopup = (ConnectionPopup) root.findViewById(R.id.connection_store_home_menu);
        this.createdHereLayout = (StoreConnectionLayout) root.findViewById(R.id.store_home_created_here_layout);
        this.favoriteLayout = (StoreConnectionLayout) root.findViewById(R.id.store_home_favorite_layout);

        // Title and row for the fid store, hidden as a whole below when fidStore is null.
        this.createdHereContainer = root.findViewById(R.id.store_home_title_fid_store);

        // The skip button is only visible in ConnectionStoreHomeActivity, because every other host
        // hides it below, which makes the unchecked cast hold there.
        root.findViewById(R.id.connection_store_home_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                User currentUser = DataManager.getInstance().getCurrentUser();

                if (currentUser != null) {
                    if (!currentUser.isLocalUser()) {
                        // Local users keep seeing the connection screen; only a non-local user
                        // turns it off for later launches.
                        DataManager.getInstance().saveShowConnectionScreen(false);
                    }
                }

                ((ConnectionStoreHomeActivity) getActivity()).launchHomeActivity();
            }
        });

        root.findViewById(R.id.connection_store_home_previous_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A first press closes an open popup; only when no popup was open does it finish
                // the activity.
                if (!hideConnectionPopup()) {
                    getActivity().finish();
                }
            }
        });

        root.findViewById(R.id.store_home_title_favorite_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each host opens its own store picker with "pdvPref"; account creation uses a
                // no-argument picker, and any other host is treated as
                // ConnectionStoreHomeActivity.
                if (getActivity() instanceof UserCreateAccountV2Activity) {
                    ((UserCreateAccountV2Activity)getActivity()).launchPdvFragment();
                }
                else if (getActivity() instanceof UserDetailsV2Activity) {
                    ((UserDetailsV2Activity)getActivity()).launchPdvFragment("pdvPref");
                }
                else if(getActivity() instanceof FidHomeActivity) {
                    ((FidHomeActivity)getActivity()).launchPdvFragment("pdvPref");
                } else {
                    ((ConnectionStoreHomeActivity) getActivity()).launchSearchStoreActivity("pdvPref");
                }
            }
        });
        root.findViewById(R.id.store_home_title_created_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same routing as the favorite link but with "pdvFid"; account creation calls the
                // same no-argument picker for both links.
                if (getActivity() instanceof UserCreateAccountV2Activity)
                    ((UserCreateAccountV2Activity)getActivity()).launchPdvFragment();
                else if (getActivity() instanceof UserDetailsV2Activity) {
                    ((UserDetailsV2Activity)getActivity()).launchPdvFragment("pdvFid");
                }
                else if(getActivity() instanceof FidHomeActivity) {
                    ((FidHomeActivity)getActivity()).launchPdvFragment("pdvFid");
                } else {
                    ((ConnectionStoreHomeActivity) getActivity()).launchSearchStoreActivity("pdvFid");
                }

            }
        });

        root.findViewById(R.id.store_home_title_created_here_infos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Custom typeface on fixed ranges of the info text
                SpannableString span = new SpannableString(getString(R.string.connection_store_fid_store_infos));
                // Applies a typeface to four fixed character ranges of the resource text, ending
                // at 137. SpannableString.setSpan throws IndexOutOfBoundsException if the text is
                // shorter, so edits to that string must keep these offsets valid.
                span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)),
                        0, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)),
                        39, 51,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)),
                        75, 93,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)),
                        119, 137,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The dialog receives the styled span and is shown through the host, which must be
                // a BaseActivity.
                ContentClickableDialog dialog = new ContentClickableDialog(span);
                ((BaseActivity)getActivity()).showDialog(dialog);
            }
        });

        // Default finalize used by ConnectionStoreHomeActivity. The requalification, fromActivity,
        // account creation, details and fid branches below replace it.
        root.findViewById(R.id.connection_store_home_finalize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // save pdvPref as a favorite point
                if (favoriteStore == null) {
                    // Without a chosen favorite the tap does nothing, so the screen stays open.
                    return;
                }
                DataManager.getInstance().saveShowConnectionScreen(false);
                // The preference is stored in DataManager before any check of the user, so it is
                // kept even without a logged-in user.
                DataManager.getInstance().savePdvPref(favoriteStore.getId());
                User currentUser = DataManager.getInstance().getCurrentUser();
                if (currentUser != null) {
                    // Decides whether a network update is needed; an unchanged preference skips
                    // straight to the success path.
                    Boolean pdvPrefChanged = false;

                    // Compares ids, not Store objects. For example, a user with pdvPref "A" who
                    // picked a store with id "B" is updated locally and flagged as changed.
                    if (!currentUser.getPdvPref().equals(favoriteStore.getId())) {
                        currentUser.setPdvPref(favoriteStore.getId());
                        currentUser.setFavoriteStore(favoriteStore);
                        pdvPrefChanged = true;
                    }

                    DataManager.getInstance().savePdvPrefDefined(true);
                    DataManager.getInstance().savePdvPrefDefaultPopupDisplayed(true);
                    if (currentUser.getCu2FieldsError() != null && currentUser.getCu2FieldsError().contains("pdvPref")) {
                        currentUser.setCu2FieldsError(currentUser.getCu2FieldsError().replace("pdvPref", ""));
                    }
                    // The local copy is written before the remote call, so it reflects the new
                    // choice whatever the request returns.
                    DataManager.getInstance().insertOrUpdateUser(currentUser);

                    // The "local_user" id never reaches the API and goes straight to the success
                    // handler.
                    if (!currentUser.getId().equals("local_user")) {
                        //send new pdvPref to API
                        if (pdvPrefChanged) {
                            // A bare user with only id and pdvPref limits the request to this one
                            // change.
                            User tempUser = new User();
                            tempUser.setId(currentUser.getId());
                            tempUser.setPdvPref(currentUser.getPdvPref());
                            DataManager.getInstance().modifyUserInfosForRequalif(tempUser);
                            // Non-cancelable, so the user waits for onModifyUserEvent, which
                            // dismisses it.
                            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.connection_store_saving), true);
                            progressDialog.setCancelable(false);
                        }
                        else {
                            // Calling the subscriber directly with a non-null user reuses its
                            // navigation without a round trip.
                            onModifyUserEvent(new ModifyUserForRequalifCulot2Event(currentUser));
                        }
                    }
                    else {
                        onModifyUserEvent(new ModifyUserForRequalifCulot2Event(currentUser));
                    }
                } else {
                    ((ConnectionStoreHomeActivity) getActivity()).launchHomeActivity();
                }
            }
        });

        // Set values if provided.
        if (this.fidStore != null) {
            // setValues fills the row only when a fid store was found; otherwise the whole section
            // disappears.
            createdHereLayout.setValues(this.fidStore);
        } else {
            createdHereContainer.setVisibility(View.GONE);
        }

        // Init the button.
        this.createdHereLayout.setButtonVibility(false);
        // Both rows appear without their own button on this screen.
        this.favoriteLayout.setButtonVibility(false);


        // In ConnectionStoreHomeActivity, a "pdvPref" entry in the current user's cu2FieldsError
        // makes this screen a requalification step. Back, skip and the popup are hidden, and
        // finalize is rewired. A missing user or error-field string counts as no entry.
        if (getActivity() instanceof ConnectionStoreHomeActivity) {

            if (DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError().contains("pdvPref")) {
                this.connectionPopup.setVisibility(View.GONE);
                root.findViewById(R.id.connection_store_home_previous_step).setVisibility(View.GONE);
                root.findViewById(R.id.connection_store_home_skip).setVisibility(View.GONE);

                TextView finalize = (TextView) root.findViewById(R.id.connection_store_home_finalize);
                // The label is replaced in code, so it does not follow the layout's string.
                finalize.setText("VALIDER");
                root.findViewById(R.id.connection_store_home_finalize).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the preference already held in DataManager instead of
                        // favoriteStore, so this path works even when favoriteStore is null.
                        DataManager.getInstance().savePdvPref(DataManager.getInstance().getPdvPref());
                        DataManager.getInstance().savePdvPrefDefined(true);
                        User currentUser = DataManager.getInstance().getCurrentUser();

                        if (currentUser != null) {
                            currentUser.setPdvPref(DataManager.getInstance().getPdvPref());
                            currentUser.setCu2FieldsError(currentUser.getCu2FieldsError().replace("pdvPref", ""));
                            DataManager.getInstance().insertOrUpdateUser(currentUser);
                            // The request is built by RcUserUtils from the updated user, and
                            // navigation happens right away without waiting for its event.
                            DataManager.getInstance().modifyUserInfosForRequalif(RcUserUtils.CreateUserForChangePdvPref(currentUser));

                           ((ConnectionStoreHomeActivity) getActivity()).launchHomeActivityForErrCu();


                        }

                    }
                });
            }
            else {
                // When launched with the "fromActivity" extra set to
                // "UserCreateAccountV2Activity", navigation controls are hidden and finalize only
                // goes home without saving anything.
                Intent activityIntent = ((ConnectionStoreHomeActivity) getActivity()).getIntent();
                if (activityIntent.getStringExtra("fromActivity") != null && activityIntent.getStringExtra("fromActivity").equals("UserCreateAccountV2Activity")) {
                    this.connectionPopup.setVisibility(View.GONE);
                    root.findViewById(R.id.connection_store_home_previous_step).setVisibility(View.GONE);
                    root.findViewById(R.id.connection_store_home_skip).setVisibility(View.GONE);


                    root.findViewById(R.id.connection_store_home_finalize).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((ConnectionStoreHomeActivity) getActivity()).launchHomeActivity();

                        }
                    });
                }
            }
        }

        // Runs after the wiring above and overwrites any favoriteStore set earlier in init with
        // the host-specific lookup.
        setFavoriteStore();

        // Account creation: finalize sends the built user, and the result is handled by
        // onCreateAccountEvent, which dismisses the progress dialog.
        if (getActivity() instanceof UserCreateAccountV2Activity) {
            this.connectionPopup.setVisibility(View.GONE);
            root.findViewById(R.id.connection_store_home_previous_step).setVisibility(View.GONE);
            root.findViewById(R.id.connection_store_home_skip).setVisibility(View.GONE);


            TextView finalize = (TextView) root.findViewById(R.id.connection_store_home_finalize);
            finalize.setText("VALIDER");
            root.findViewById(R.id.connection_store_home_finalize).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shown before the request starts so the dialog exists when the event handler
                    // tries to dismiss it.
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
                    progressDialog.setCancelable(false);
                    DataManager.getInstance().createAccountRequestV2(((UserCreateAccountV2Activity)getActivity()).getUser_2());
                }
            });
        }
        else if (getActivity() instanceof UserDetailsV2Activity) {
            this.connectionPopup.setVisibility(View.GONE);
            root.findViewById(R.id.connection_store_home_previous_step).setVisibility(View.GONE);
            root.findViewById(R.id.connection_store_home_skip).setVisibility(View.GONE);


            TextView finalize = (TextView) root.findViewById(R.id.connection_store_home_finalize);
            finalize.setText("VALIDER");

            // The fragment tags select the mode: with neither requalification fragment present,
            // finalize goes on to fid creation; otherwise it sends an update.
            if (this.getFragmentManager().findFragmentByTag("Search Pdv pref for requalif") == null && this.getFragmentManager().findFragmentByTag("Requalif Cu Fin") == null) {
                root.findViewById(R.id.connection_store_home_finalize).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((UserDetailsV2Activity) getActivity()).launchCreateFid();
                    }
                });
            }
            else {
                root.findViewById(R.id.connection_store_home_finalize).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The update is built by the details fragment from the current user and
                        // the activity's backupUser. The success reply leads onModifyUserEvent to
                        // the thank-you dialog for this host.
                        User tempUser = ((UserDetailsV2Activity) getActivity()).userDetailsV2Fragment.createUserForUpdate(DataManager.getInstance().getCurrentUser(), ((UserDetailsV2Activity) getActivity()).backupUser);
                        if (ConnectionStoreHomeFragment.this.getFragmentManager().findFragmentByTag("Search Pdv pref for requalif") != null) {
                            // The picked favorite is written into the update only while the
                            // pdvPref search fragment is present.
                            tempUser.setPdvPref(favoriteStore.getId());
                        }

                        DataManager.getInstance().modifyUserInfosForRequalif(tempUser);

                    }
                });
            }

        } else if (getActivity() instanceof FidHomeActivity) {
            // The fid host hides navigation and moves on to fid creation on finalize.
            this.connectionPopup.setVisibility(View.GONE);
            root.findViewById(R.id.connection_store_home_previous_step).setVisibility(View.GONE);
            root.findViewById(R.id.connection_store_home_skip).setVisibility(View.GONE);


            TextView finalize = (TextView) root.findViewById(R.id.connection_store_home_finalize);
            finalize.setText("VALIDER");
            root.findViewById(R.id.connection_store_home_finalize).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((FidHomeActivity) getActivity()).launchCreateFid();
                }
            });

        }
    }

    /**
     * Receives the result of modifyUserInfosForRequalif, and is also called directly from
     * finalize. It is ignored once the activity is finishing and runs its work through handler.
     */
    @Subscribe
    public void onModifyUserEvent(final ModifyUserForRequalifCulot2Event event) {
        if (!getActivity().isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The dialog may not exist when this was called directly, hence the null
                    // check.
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    // A non-null user means success and a null user means failure. Each host then
                    // takes its own next step.
                    if (event.getUser() != null) {
                        if (getActivity() instanceof ConnectionStoreHomeActivity)
                            ((ConnectionStoreHomeActivity) getActivity()).launchHomeActivity();
                        else if (getActivity() instanceof FidHomeActivity) {
                            ((FidHomeActivity) getActivity()).launchCreateFid();
                        } else if (getActivity() instanceof UserDetailsV2Activity) {

                            User updateLocalUser = DataManager.getInstance().getCurrentUser();
                            // Clears the requalification status on the stored current user before
                            // saving it again, so the completion path is not offered again.
                            updateLocalUser.setStatutRequalifCU2("");
                            DataManager.getInstance().insertOrUpdateUser(updateLocalUser,"false");
                            // Success message for the details host; its only button dismisses it
                            // and opens the home screen.
                            final AlertDialogWhite dialogCUOK = new AlertDialogWhite();
                            dialogCUOK.setTitle("Merci !");
                            dialogCUOK.setMessage("Votre compte est maintenant complété." +
                                    "Vous pouvez dès à présent <b>découvrir tous les avantages</b> liés au programmes et services de Boutique Exemple.<br><br>" +
                                    "Depuis la rubrique \"Ma carte Boutique Exemple\" et \"Mon compte\", vous pouvez <b>consulter votre solde d'euros disponible</b> et mettre à jour votre profil pour recevoir des offres personnalisées.");
                            dialogCUOK.setCancelButtonVisibility(false);
                            dialogCUOK.setMainTextGravity(2);
                            dialogCUOK.setPositiveButtonText("Ok");
                            dialogCUOK.setContinueClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogCUOK.dismiss();

                                    ((UserDetailsV2Activity) getActivity()).launchHomeActivityCu();
                                }
                            });
                            dialogCUOK.show(ConnectionStoreHomeFragment.this.getFragmentManager(), "dialog requalif ok");
                        }
                    } else {
                        // Shows message and code together; a message "Refus" with code "12" gives
                        // "Refus (err : 12)".
                        Toast.makeText(getActivity(), event.getErrorMessage() + " (err : " + event.getErrorCode() + ")", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * Looks up the favorite by the id that the host keeps. Hosts can call it again after a new
     * pick, and it only refills the row when a store resolves.
     */
    public void setFavoriteStore() {
        if (getActivity() instanceof UserCreateAccountV2Activity) {
            favoriteStore = DataManager.getInstance().getStore(((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvPref());
        }
        else if (getActivity() instanceof UserDetailsV2Activity) {
            favoriteStore = DataManager.getInstance().getStore(((UserDetailsV2Activity)getActivity()).getUser_2().getPdvPref());
        }
        else if (getActivity() instanceof FidHomeActivity) {
            // For the fid host, DataManager's saved id wins when non-empty; otherwise the current
            // user's id is used.
            if (DataManager.getInstance().getPdvPref() != null && !DataManager.getInstance().getPdvPref().equals("")) {
                favoriteStore = DataManager.getInstance().getStore(DataManager.getInstance().getPdvPref());
            } else  {
                favoriteStore = DataManager.getInstance().getStore(DataManager.getInstance().getCurrentUser().getPdvPref());
            }

            // If neither id resolves to a store, the fid store is shown as the favorite too.
            if (favoriteStore == null && fidStore != null) {
                favoriteStore = fidStore;
            }
        }
        else {
            // ConnectionStoreHomeActivity and any other host read only DataManager's saved
            // preference.
            favoriteStore = DataManager.getInstance().getStore(DataManager.getInstance().getPdvPref());
        }

        if (favoriteStore != null)
            this.favoriteLayout.setValues(favoriteStore);
    }

    /**
     * Counterpart of setFavoriteStore for the fid store; it fills createdHereLayout only when a
     * store resolves.
     */
    public void setFidStore() {
        if (getActivity() instanceof UserCreateAccountV2Activity) {
            fidStore = DataManager.getInstance().getStore(((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid());
        }
        else if (getActivity() instanceof UserDetailsV2Activity
                ) {
            fidStore = DataManager.getInstance().getStore(((UserDetailsV2Activity)getActivity()).getUser_2().getPdvFid());

        }
        else if (getActivity() instanceof FidHomeActivity) {
            fidStore = DataManager.getInstance().getStore(DataManager.getInstance().getCurrentUser().getPdvFid());

            // Mirror of the favorite fallback: with no fid store, the fid host reuses the
            // favorite.
            if (fidStore == null && favoriteStore != null) {
                fidStore = favoriteStore;
            }
        }
        else {
            fidStore = DataManager.getInstance().getStore(DataManager.getInstance().getPdvFid());

        }

        if (fidStore != null)
            this.createdHereLayout.setValues(fidStore);
    }

    @Override
    public void onDestroy() {
        // Adds nothing beyond the base class.
        super.onDestroy();
    }

    /**
     * Returns true when it closed an open popup, which lets the back listener consume the tap
     * instead of finishing.
     */
    public boolean hideConnectionPopup() {
        if (this.connectionPopup.isShownOnScreen()) {
            this.connectionPopup.setPopupVisibility(false);
            return true;
        }
        return false;
    }


    /**
     * Receives the account creation result and, like onModifyUserEvent, skips a finishing
     * activity, posts through handler and dismisses the progress dialog first.
     */
    @Subscribe
    public void onCreateAccountEvent(final CreateAccountEvent event) {
        if (!getActivity().isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    if (event.isLoginDone()) {

                        // The confirmation text is formatted with the new account's email, so its
                        // length depends on that address.
                        SpannableString span = new SpannableString(getString(R.string.connection_password_creation_success, ((UserCreateAccountV2Activity) getActivity()).getUser_2().getEmail()));

                        if (getActivity() instanceof UserCreateAccountV2Activity && ((UserCreateAccountV2Activity)getActivity()).getUser_2().mWantFid.equals("true")) {
                            span = new SpannableString(getString(R.string.connection_password_creation_success, ((UserCreateAccountV2Activity) getActivity()).getUser_2().getEmail()));
                        }

                        // Typeface spans are added unless the host is account creation with
                        // mWantFid "true". The ranges are fixed, up to 116, so the formatted text
                        // must reach that length.
                        if (!(getActivity() instanceof UserCreateAccountV2Activity) || !((UserCreateAccountV2Activity)getActivity()).getUser_2().mWantFid.equals("true")) {
                            span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)),
                                    0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)),
                                    25, 46,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)),
                                    110, 116,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        final ContentClickableDialog dialog = new ContentClickableDialog(span);

                        // Non-cancelable with no close cross, so the dialog's button is the only
                        // way on; it opens home from either creation activity.
                        dialog.setCancelable(false);
                        dialog.setShowButton(true);
                        dialog.setCrossButtonVisible(false);
                        dialog.setClickListener(new OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (getActivity() instanceof UserCreatePasswordActivity)
                                    ((UserCreatePasswordActivity) getActivity()).launchHomeActivity();
                                else if (getActivity() instanceof UserCreateAccountV2Activity)
                                    ((UserCreateAccountV2Activity) getActivity()).launchHomeActivity();
                            }
                        });
                        // Marked before the dialog shows, so the connection screen stays off even
                        // if the app is left here.
                        DataManager.getInstance().saveShowConnectionScreen(false);
                        ((BaseActivity)getActivity()).showDialog(dialog);

                    } else {
                        // On failure the error code picks one of three dialogs: email already
                        // used, inactive account, or a generic error.
                        SpannableString span = new SpannableString(event.getErrorMessage());

                        if (event.getErrorCode().equals("erreur.email.unique")) {
                            final ContentClickableDialog dialog = new ContentClickableDialog();
                            // Fixed range 24 to 51 on the server message, so that message must be
                            // at least 51 characters long.
                            span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)),
                                    24, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Tapping the link requests a password reset for the new account's
                            // email, or the current user's outside account creation, and closes
                            // the dialog.
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View textView) {

                                    if (getActivity() instanceof UserCreateAccountV2Activity)
                                        DataManager.getInstance().forgetPasswordRequest(((UserCreateAccountV2Activity) getActivity()).getUser_2().getEmail());
                                    else
                                        DataManager.getInstance().forgetPasswordRequest(DataManager.getInstance().getCurrentUser().getEmail());

                                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
                                    progressDialog.setCancelable(false);

                                    dialog.dismiss();
                                }
                            };
                            // The link covers the last eleven characters minus the final one. A
                            // message of length 80 gives the range 68 to 79, which leaves
                            // character 79 outside the link.
                            span.setSpan(clickableSpan, span.length() - 12, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(new CustomTypefaceSpan("normal", TypeFaceHelper.getTypeFace(getActivity(), 8)),
                                    span.length() - 12, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // INCLUSIVE_EXCLUSIVE lets the black color extend to text inserted at
                            // the start of the range.
                            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), span.length() - 12, span.length() - 1,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            // The span is attached after all spans are set, and content clicks are
                            // enabled so the ClickableSpan receives taps.
                            dialog.setSpan(span);
                            dialog.setContentClickable(true);

                            ((BaseActivity)getActivity()).showDialog(dialog);
                        } else if (event.getErrorCode().equals("erreur.compte.inactif")) {

                            // Inactive account: the continue button asks for a new activation
                            // link, and the negative button closes.
                            final AlertDialogWhite dialog = new AlertDialogWhite();
                            dialog.setMainTextGravity(2);
                            dialog.setNegativeButtonText("Fermer");
                            dialog.setPositiveButtonText("Renvoyer le lien");

                            SpannableString activationSpan;
                            if (getActivity() instanceof UserCreateAccountV2Activity)
                                activationSpan = new SpannableString(Html.fromHtml(getString(R.string.user_creation_email_to_activate, ((UserCreateAccountV2Activity) getActivity()).getUser_2().getEmail())));
                            else
                                activationSpan = new SpannableString(Html.fromHtml(getString(R.string.user_creation_email_to_activate, DataManager.getInstance().getCurrentUser().getEmail())));
                            // Shows a progress dialog after the request; no handler in this class
                            // dismisses it for that request.
                            dialog.setContinueClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (getActivity() instanceof UserCreateAccountV2Activity)
                                        DataManager.getInstance().renewActiovationTokenRequest(((UserCreateAccountV2Activity) getActivity()).getUser_2().getEmail());
                                    else
                                        DataManager.getInstance().renewActiovationTokenRequest(DataManager.getInstance().getCurrentUser().getEmail());

                                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
                                    progressDialog.setCancelable(false);

                                    dialog.dismiss();
                                }
                            });
                            dialog.setContinueButtonVisibility(true);
                            dialog.setCancelButtonVisibility(true);
                            dialog.setHideButtonIcons(true);
                            dialog.setTitle(getString(R.string.user_creation_email_to_activate_title));
                            // Each setMessage replaces the previous one, so the text shown comes
                            // from the branch just below.
                            dialog.setMessage(activationSpan.toString());
                            if (getActivity() instanceof UserCreateAccountV2Activity)
                                dialog.setMessage(getString(R.string.user_creation_email_to_activate, ((UserCreateAccountV2Activity) getActivity()).getUser_2().getEmail()));
                            else
                                dialog.setMessage(getString(R.string.user_creation_email_to_activate, DataManager.getInstance().getCurrentUser().getEmail()));

                            ((BaseActivity)getActivity()).showDialog(dialog);
                        } else {
                            // Any other error code gets a fixed technical-error dialog that only
                            // has a close button.
                            final AlertDialogWhite dialog = new AlertDialogWhite();

                            dialog.setMainTextGravity(2);
                            dialog.setNegativeButtonText("Fermer");
                            dialog.setContinueButtonVisibility(false);
                            dialog.setCancelClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setCancelButtonVisibility(true);
                            dialog.setHideButtonIcons(true);
                            dialog.setTitle("Erreur Technique");
                            dialog.setMessage("Une erreur technique est survenue");


                            ((BaseActivity)getActivity()).showDialog(dialog);
                        }
                    }
                }
            });
        }
    }
}
