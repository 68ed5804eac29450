/*
 * Shows a full-screen list of stores found by a search, with an optional header for searching
 * again by text or by location, and lets the user pick one store. onCreateDialog builds the header
 * and list only on a fresh creation. The inner StoreListAdapter draws the rows and toggles the
 * shared checkedStore field, which enables or disables the choose button. When choose is tapped,
 * the host activity's type decides which values are saved through DataManager and which host
 * callback gets the store. Callers should use the three-argument constructor, because stores and
 * searched are used while the dialog is built.
 */
package com.zalrofen.moninter.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.components.StoreConnectionLayout;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.connection.store.ConnectionStoreSearchActivity;
import com.zalrofen.moninter.ui.fid.FidHomeActivity;
import com.zalrofen.moninter.ui.store.StoreSearchActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.FieldUtils;
import com.zalrofen.moninter.utils.RcUserUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;

public class SearchStoreResultDialog extends DialogFragment {

    /**
     * Results to display; the list adapter reads this list directly, so its order is the row
     * order.
     */
    public ArrayList<Store> stores;
    /**
     * Autocomplete suggestions for the search field, replaced on every text change; with fewer
     * than two typed characters it is a one-slot array holding null.
     */
    private String[] completionContent = new String[1];
    private TypefaceButton searchButton, chooseButton;
    private AutoCompleteTextView searchField;
    private ArrayAdapter<String> adapter;
    private ListView list;
    /**
     * Store selected in the list, or null; only StoreListAdapter.updateCheckedStore sets or clears
     * it, and the choose button and row drawing read it.
     */
    private Store checkedStore;
    /**
     * Search text passed as a format argument to the result-count title.
     */
    private String searched;
    private TypefaceTextView resultCount;
    private RelativeLayout header;
    /**
     * When false, the search controls in the header are hidden and only the result count stays
     * visible.
     */
    private boolean showHeader;

    /**
     * Constructor used when the framework re-creates the fragment; it leaves stores null, and
     * onCreate dismisses such an instance when it is restored from saved state.
     */
    public SearchStoreResultDialog() {
        setCancelable(true);
    }

    /**
     * The annotation silences the lint rule against fragment constructors with arguments; the
     * arguments live only in fields, not in a Bundle, so they do not survive re-creation.
     */
    @SuppressLint("ValidFragment")
    public SearchStoreResultDialog(ArrayList<Store> stores, String searched, boolean showHeader) {
        this.stores = stores;
        this.searched = searched;
        this.showHeader = showHeader;
        setCancelable(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance has lost its constructor fields, so it closes itself rather than
        // render without data.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.StoreDialog);
        // Views are built only on a fresh creation; after a restore a bare dialog is returned, and
        // onCreate has already asked for dismissal.
        if (savedInstanceState == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_store_search_result, null);
            // The header is inflated on its own because it is later added to the list as a header
            // view and scrolls with the rows.
            header = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_store_search_header, null);
            searchField = (AutoCompleteTextView) header.findViewById(R.id.dialog_store_search_edit);
            searchButton = (TypefaceButton) header.findViewById(R.id.dialog_store_search_button);
            resultCount = (TypefaceTextView) header.findViewById(R.id.dialog_store_search_result_count);

            if (showHeader) {
                searchField.setAdapter(adapter);
                searchField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence content, int start, int before, int count) {
                        updateSearchButton(content.toString());
                        // From two characters on, suggestions come from DataManager: "ab" triggers
                        // a lookup, while "a" resets to the one-slot array; a new adapter around
                        // the new array is attached on each change.
                        if (content != null && content.toString().length() >= 2) {
                            completionContent = DataManager.getInstance().getPdvCompletion(content.toString());
                        } else {
                            completionContent = new String[1];
                        }
                        adapter = new ArrayAdapter<>(getActivity(), R.layout.search_pdv_completion_layout, completionContent);
                        searchField.setAdapter(adapter);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed text goes to whichever of the two search activities hosts the
                        // dialog, and this dialog stays open; under any other host the button only
                        // closes the dialog.
                        if (getActivity() instanceof ConnectionStoreSearchActivity) {
                            ((ConnectionStoreSearchActivity) (getActivity())).launchFindPdvRequest(searchField.getText().toString());
                        } else if (getActivity() instanceof StoreSearchActivity) {
                            ((StoreSearchActivity) (getActivity())).launchFindPdvRequest(searchField.getText().toString());
                        } else {
                            SearchStoreResultDialog.this.dismiss();
                        }
                    }
                });
                header.findViewById(R.id.dialog_store_search_localize).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In airplane mode a message dialog is shown instead of starting a
                        // location search.
                        if (ConnectivityHelper.isAirplaneModeOn(getActivity())) {
                            AlertDialogWhite dialog = new AlertDialogWhite();
                            dialog.setMainTextGravity(2);
                            dialog.setMessage(getActivity().getString(R.string.store_search_no_connection));
                            dialog.setCancelButtonVisibility(false);
                            ((BaseActivity) getActivity()).showDialog(dialog);
                        } else {
                            if (getActivity() instanceof ConnectionStoreSearchActivity) {
                                ((ConnectionStoreSearchActivity) (getActivity())).launchFindPdvUsingGpsRequest();
                            } else if (getActivity() instanceof StoreSearchActivity) {
                                ((StoreSearchActivity) (getActivity())).launchFindPdvUsingGpsRequest();
                            }
                        }
                        // Runs in both branches, so this dialog closes whether a location search
                        // started or the airplane-mode message was shown.
                        SearchStoreResultDialog.this.dismiss();
                    }
                });
                // Sets the starting enabled state from whatever text the field holds when the
                // dialog is built.
                updateSearchButton(searchField.getText().toString());
            } else {
                // The result count in the header is not hidden here, so it stays visible above the
                // rows.
                searchField.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                header.findViewById(R.id.dialog_store_search_title).setVisibility(View.GONE);
                header.findViewById(R.id.dialog_store_search_localize).setVisibility(View.GONE);
                header.findViewById(R.id.dialog_store_search_separator1).setVisibility(View.GONE);
            }

            list = (ListView) view.findViewById(R.id.dialog_store_search_list);
            chooseButton = (TypefaceButton) view.findViewById(R.id.dialog_store_search_choose);

            // Exactly one of the list and the empty view is visible, chosen by whether stores is
            // empty.
            list.setVisibility(stores.isEmpty() ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.dialog_store_search_empty_view).setVisibility(stores.isEmpty() ? View.VISIBLE : View.GONE);

            // Suggestion adapter built around the current completionContent; the header's text
            // watcher replaces it on the next change.
            adapter = new ArrayAdapter<>(getActivity(), R.layout.search_pdv_completion_layout, completionContent);

            view.findViewById(R.id.dialog_store_cross).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchStoreResultDialog.this.dismiss();
                }
            });

            chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with no selected store does nothing.
                    if (checkedStore != null) {
                        // The dialog is dismissed first; the host activity then receives the
                        // selection according to its type.
                        dismiss();
                        if (getActivity() instanceof ConnectionStoreSearchActivity) {
                            // case cu2 connection
                            if (DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError().contains("pdvPref")) {
                                DataManager.getInstance().savePdvPref(checkedStore.getId());
                                DataManager.getInstance().savePdvPrefDefined(true);
                                DataManager.getInstance().savePdvPrefDefaultPopupDisplayed(true);
                                DataManager.getInstance().getCurrentUser().setPdvPref(checkedStore.getId());
                                ((ConnectionStoreSearchActivity) (getActivity())).selectStoreCU(checkedStore);
                            } else {
                                // normal connection
                                DataManager.getInstance().savePdvPref(checkedStore.getId());
                                DataManager.getInstance().savePdvPrefDefined(true);
                                DataManager.getInstance().savePdvPrefDefaultPopupDisplayed(true);
                                ((ConnectionStoreSearchActivity) (getActivity())).selectStore(checkedStore);
                            }
                        } else if (getActivity() instanceof StoreSearchActivity) {
                            // For the store search host, this branch applies only while a
                            // preferred-store change is in progress and either no preferred store
                            // is saved or the chosen one already is it: saved "12" with chosen
                            // "12" enters it, while chosen "34" falls through to the later checks.
                            if ((TextUtils.isEmpty(DataManager.getInstance().getPdvPref()) || DataManager.getInstance().getPdvPref().equals(checkedStore.getId())) && DataManager.getInstance().isPdvPrefChanging()) {
                                ((StoreSearchActivity) (getActivity())).selectStore(checkedStore);
                                // pas de pdv pref ou pdv pref == pdv choisi pendant un changement
                                if (TextUtils.isEmpty(DataManager.getInstance().getPdvPref())) {
                                    // Sent only when no preference existed before; it has to run
                                    // before savePdvPref below, which fills the preference in.
                                    AnalyticsHelper.sendEvent(getActivity(), "Magasin", "magasin préféré défini", checkedStore.getId(), null);
                                }
                                if (DataManager.getInstance().isPdvPrefChanging()) {
                                    // Saves on the phone first, then, when there is a current
                                    // user, updates that user in SQL storage and sends the change
                                    // through modifyUserInfos.
                                    DataManager.getInstance().savePdvPref(checkedStore.getId());
                                    DataManager.getInstance().savePdvPrefDefined(true);
                                    User user = new User();
                                    user = DataManager.getInstance().getCurrentUser();
                                    // Without an account the choice stays on the phone, as in
                                    // StoreModifyFavoriteDialog.
                                    if (user != null) {
                                        user.setPdvPref(checkedStore.getId());
                                        DataManager.getInstance().getSqlUtils().insertOrUpdateUser(user);
                                        DataManager.getInstance().modifyUserInfos(RcUserUtils.CreateUserForChangePdvPref(user));
                                    }
                                }
                            } else if (DataManager.getInstance().isPdvDrvChanging()) {
                                // PDV drv changing
                                ((StoreSearchActivity) (getActivity())).selectStore(checkedStore);
                                // While a drive-store change is in progress, the choice is saved
                                // as the drive store, on the phone and on the current user if any;
                                // the request is built with the same CreateUserForChangePdvPref
                                // helper used for the preferred store.
                                DataManager.getInstance().savePdvDrv(checkedStore.getId());
                                DataManager.getInstance().savePdvDrvDefined(true);

                                User user = new User();
                                user = DataManager.getInstance().getCurrentUser();
                                if (user != null) {
                                    user.setPdvDrv(checkedStore.getId());
                                    DataManager.getInstance().getSqlUtils().insertOrUpdateUser(user);
                                    DataManager.getInstance().modifyUserInfos(RcUserUtils.CreateUserForChangePdvPref(user));
                                }
                            } else {
                                ((BaseActivity) (getActivity())).showDialog(new StoreModifyFavoriteDialog(checkedStore));
                            }
                        } else if (getActivity() instanceof UserCreateAccountV2Activity) {
                            // During account creation the choice becomes the preferred store, and
                            // also the Fid store when the user's mWantFid is the string "true".
                            DataManager.getInstance().savePdvPref(checkedStore.getId());
                            DataManager.getInstance().savePdvPrefDefined(true);
                            DataManager.getInstance().savePdvPrefDefaultPopupDisplayed(true);
                            ((UserCreateAccountV2Activity) (getActivity())).getUser_2().setPdvPref(checkedStore.getId());
                            if(((UserCreateAccountV2Activity) (getActivity())).getUser_2().mWantFid.equals("true")) {
                                ((UserCreateAccountV2Activity) (getActivity())).getUser_2().setPdvFid(checkedStore.getId());
                            }
                            ((UserCreateAccountV2Activity) (getActivity())).selectStore(checkedStore);
                        }else if(getActivity() instanceof UserDetailsV2Activity){
                            // The host's pdvType picks which group of values is written, "pdvPref"
                            // or "pdvFid"; any other value saves nothing, but selectStore is still
                            // called.
                            if(((UserDetailsV2Activity) (getActivity())).pdvType.equals("pdvPref")) {
                                DataManager.getInstance().savePdvPref(checkedStore.getId());
                                DataManager.getInstance().savePdvPrefDefined(true);
                                DataManager.getInstance().savePdvPrefDefaultPopupDisplayed(true);
                                ((UserDetailsV2Activity) (getActivity())).getUser_2().setPdvPref(checkedStore.getId());
                            } else if(((UserDetailsV2Activity) (getActivity())).pdvType.equals("pdvFid")){
                                DataManager.getInstance().savePdvFid(checkedStore.getId());
                                DataManager.getInstance().savePdvFidDefined(true);
                                DataManager.getInstance().savePdvFidDefaultPopupDisplayed(true);
                                ((UserDetailsV2Activity) (getActivity())).getUser_2().setPdvFid(checkedStore.getId());
                            }
                            ((UserDetailsV2Activity) (getActivity())).selectStore(checkedStore);
                        }else if(getActivity() instanceof FidHomeActivity){
                            // Same pdvType routing as for UserDetailsV2Activity, but this host is
                            // updated through setPdvPref or setPdvFid with the whole store.
                            if(((FidHomeActivity) (getActivity())).pdvType.equals("pdvPref")) {
                                DataManager.getInstance().savePdvPref(checkedStore.getId());
                                DataManager.getInstance().savePdvPrefDefined(true);
                                DataManager.getInstance().savePdvPrefDefaultPopupDisplayed(true);
                                ((FidHomeActivity) (getActivity())).setPdvPref(checkedStore);
                            } else if(((FidHomeActivity) (getActivity())).pdvType.equals("pdvFid")){
                                DataManager.getInstance().savePdvFid(checkedStore.getId());
                                DataManager.getInstance().savePdvFidDefined(true);
                                DataManager.getInstance().savePdvFidDefaultPopupDisplayed(true);
                                ((FidHomeActivity) (getActivity())).setPdvFid(checkedStore);
                            }
                            ((FidHomeActivity) (getActivity())).selectStore(checkedStore);
                        }
                    }
                }
            });

            // The plural string is used when there is more than one result, with the count and the
            // search text as format arguments; for example, 3 results for "lyon" uses the
            // multiple-result string with 3 and "lyon".
            SpannableString _titleSpanText = new SpannableString(getString(stores.size() > 1 ? R.string.connection_store_search_result_multiple : R.string.connection_store_search_result_single, stores.size(), searched));
            // Colours the start of the title; the end of the span moves with the number of digits
            // in the count.
            _titleSpanText.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red_mfsc)), 0, String.valueOf(stores.size()).length() + 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            resultCount.setText(_titleSpanText);
            // This local adapter hides the suggestion-adapter field of the same name and feeds the
            // result list.
            StoreListAdapter adapter = new StoreListAdapter(getActivity(), R.layout.store_connection_layout);
            // The header is added before setAdapter, which older Android versions require for list
            // header views.
            list.addHeaderView(header);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            // Stretches the dialog window to fill the screen in both directions.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }

    /**
     * True only for a non-null, non-empty string that FieldUtils accepts as a postal code.
     */
    public boolean validatePostal(String localization) {
        return localization != null && !TextUtils.isEmpty(localization) && FieldUtils.isPostalCode(localization);
    }

    /**
     * The background changes together with the enabled flag: a red gradient when there is text,
     * grey when the text is empty.
     */
    public void updateSearchButton(String text) {
        boolean enabled = !TextUtils.isEmpty(text);
        if (enabled) {
            searchButton.setBackgroundResource(R.drawable.button_background_red_mfsc_gradient);
        } else {
            searchButton.setBackgroundColor(getResources().getColor(R.color.check_list_add_button_grey));
        }
        searchButton.setEnabled(enabled);
    }

    /**
     * Row views looked up once for each new row and kept in that row's tag.
     */
    static class StoreHolder {
        RelativeLayout adressContainer;
        ImageButton button;
        TextView logo;
    }

    /**
     * Items come from the outer stores field rather than the ArrayAdapter's own storage, so
     * getCount and getItem are overridden; the adapter is the click listener for every row.
     */
    class StoreListAdapter extends ArrayAdapter<Store> implements View.OnClickListener {

        /**
         * Holder of the row most recently bound by getView; it is reassigned on each call.
         */
        private StoreHolder storeHolder = new StoreHolder();

        public StoreListAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            // Returns zero for a null or empty list.
            return SearchStoreResultDialog.this.stores == null || SearchStoreResultDialog.this.stores.isEmpty() ? 0 : SearchStoreResultDialog.this.stores.size();
        }

        @Override
        public Store getItem(int position) {
            // Returns null for a null or empty list; otherwise position must be a valid index in
            // stores.
            return SearchStoreResultDialog.this.stores == null || SearchStoreResultDialog.this.stores.isEmpty() ? null : SearchStoreResultDialog.this.stores.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows get a StoreConnectionLayout with its action button shown and its separator
            // hidden; recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = new StoreConnectionLayout(getContext());
                storeHolder = new StoreHolder();
                storeHolder.adressContainer = (RelativeLayout) convertView.findViewById(R.id.store_adress_container);
                storeHolder.button = (ImageButton) convertView.findViewById(R.id.store_adress_button);
                storeHolder.logo = (TypefaceTextView) convertView.findViewById(R.id.store_adress_img);
                storeHolder.button.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.store_adress_separator).setVisibility(View.GONE);
                storeHolder.button.setOnClickListener(this);
                storeHolder.adressContainer.setOnClickListener(this);
                convertView.setTag(storeHolder);
            } else {
                storeHolder = (StoreHolder) convertView.getTag();
            }
            Store currentStore = getItem(position);
            ((StoreConnectionLayout) convertView).setValues(currentStore);
            // Both clickable parts carry the store as their tag, so onClick finds the row's store
            // without using a list position, which the header view shifts by one.
            storeHolder.button.setTag(currentStore);
            storeHolder.adressContainer.setTag(currentStore);
            // Only the row equal to checkedStore shows the selected image; every other row,
            // including a recycled one, is reset to the default image.
            if (checkedStore != null) {
                storeHolder.button.setImageResource(currentStore.equals(checkedStore) ? R.drawable.store_add_button_selected : R.drawable.store_add_button_default);
            } else {
                storeHolder.button.setImageResource(R.drawable.store_add_button_default);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Views without a Store tag are ignored.
            if (v.getTag() != null && v.getTag() instanceof Store) {
                updateCheckedStore((Store) v.getTag());
            }
        }

        /**
         * Toggles the selection and the choose button: tapping A selects A, tapping B then selects
         * B, and tapping B again leaves nothing selected and disables the button;
         * notifyDataSetChanged redraws the row images to match.
         */
        private void updateCheckedStore(Store store) {
            if (checkedStore == null || !checkedStore.equals(store)) {
                checkedStore = store;
                chooseButton.setBackgroundResource(R.drawable.button_background_red_mfsc_gradient);
                chooseButton.setEnabled(true);
            } else {
                checkedStore = null;
                chooseButton.setBackgroundColor(getResources().getColor(R.color.check_list_add_button_grey));
                chooseButton.setEnabled(false);
            }
            notifyDataSetChanged();
        }

    }

}
