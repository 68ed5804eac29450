/*
 * Lets the user look for a store (pdv) either by typed text or by device location, and adapts its
 * header text and buttons to whichever activity hosts it. Everything is wired once, in init,
 * called from onCreateView. The host's type decides which navigation buttons and popup stay
 * visible and which title and message are shown. An autocomplete list is refilled from DataManager
 * as the user types, and Enter is routed to the search button. Text search and geolocation both
 * end by calling launchFindPdvRequest or launchFindPdvUsingGpsRequest on the host, picked by
 * instanceof checks, and checkGeolocationPermissionAndContinue resumes the location path once the
 * permission is granted.
 */
package com.zalrofen.moninter.ui.connection.store;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.ConnectionPopup;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.fid.FidHomeActivity;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.FieldUtils;

public class ConnectionStoreSearchFragment extends BaseFragment
{
    private AutoCompleteTextView searchField;
    private ArrayAdapter<String> adapter;
    /**
     * Starts as a 1000-slot array for the first adapter; the text watcher replaces this reference
     * on every text change, so that first array only serves until the first keystroke.
     */
    private String[] completionContent = new String[1000];
    private TypefaceButton searchButton;
    private TypefaceButton previousButton;
    private TypefaceButton nextButton;

    /**
     * Shown only when none of the host-specific branches in init hide it; the previous-step button
     * closes it before it would finish the activity.
     */
    private ConnectionPopup connectionPopup;

    /**
     * Stores sectionNumber in the arguments bundle under the "index" key, so it survives fragment
     * recreation along with the rest of the arguments.
     */
    public static ConnectionStoreSearchFragment newInstance (int sectionNumber)
    {
        ConnectionStoreSearchFragment fragment = new ConnectionStoreSearchFragment();
        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them from
     * saved state; configuration goes through newInstance instead.
     */
    public ConnectionStoreSearchFragment ()
    {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_connection_store_search, container, false);

        init(rootView);

        return rootView;
    }

    /**
     * Must run before any public method that touches previousButton, nextButton, searchField or
     * connectionPopup, since those fields are only assigned here.
     */
    private void init (View rootView)
    {
        connectionPopup = (ConnectionPopup) rootView.findViewById(R.id.connection_store_search_menu);
        searchButton = (TypefaceButton) rootView.findViewById(R.id.store_search_button);
        previousButton = (TypefaceButton) rootView.findViewById(R.id.connection_store_search_previous_step);
        nextButton = (TypefaceButton) rootView.findViewById(R.id.connection_store_search_skip);

        // Host checks run in order and the first match wins; when none matches and the current
        // user has no pdvPref field error, the layout's own texts and all buttons are left as
        // inflated.
        if (getActivity() instanceof UserCreateAccountV2Activity)
        {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            connectionPopup.setVisibility(View.GONE);
            // A mWantFid value equal to the string "true" selects the fixed loyalty-store wording;
            // otherwise the new or modify string resources are chosen by whether DataManager
            // already holds a pdvPref, with null or "" giving the new variant.
            if (((UserCreateAccountV2Activity) getActivity()).getUser_2().mWantFid.equals("true"))
            {
                ((TypefaceTextView) rootView.findViewById(R.id.store_search_title)).setText("Je choisis mon magasin fid\u00e9lit\u00e9");
                ((TypefaceTextView) rootView.findViewById(R.id.store_search_message)).setText("Choisissez votre magasin fid\u00e9lit\u00e9,\n lequel vous pourrez utiliser votre solde d'euros disponible sur votre Carte Fidelia");
            }
            else
            {
                ((TypefaceTextView) rootView.findViewById(R.id.store_search_title)).setText(TextUtils.isEmpty(DataManager.getInstance().getPdvPref()) ? R.string.store_search_new_pdvpref_title : R.string.store_search_modify_pdvpref_title);
                ((TypefaceTextView) rootView.findViewById(R.id.store_search_message)).setText(TextUtils.isEmpty(DataManager.getInstance().getPdvPref()) ? R.string.store_search_new_pdvpref_message : R.string.store_search_modify_pdvpref_message);
            }
        }
        else if (getActivity() instanceof UserDetailsV2Activity)
        {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            connectionPopup.setVisibility(View.GONE);
            // A fragment registered under the tag "Search Pdv pref for requalif" selects the
            // new-pdvPref wording; without it the fixed loyalty-store wording is shown.
            if (getFragmentManager().findFragmentByTag("Search Pdv pref for requalif") != null)
            {
                ((TypefaceTextView) rootView.findViewById(R.id.store_search_title)).setText(R.string.store_search_new_pdvpref_title);
                ((TypefaceTextView) rootView.findViewById(R.id.store_search_message)).setText(R.string.store_search_new_pdvpref_message);
            }
            else
            {
                ((TypefaceTextView) rootView.findViewById(R.id.store_search_title)).setText("Je choisis mon magasin fid\u00e9lit\u00e9");
                ((TypefaceTextView) rootView.findViewById(R.id.store_search_message)).setText("Choisissez votre magasin fid\u00e9lit\u00e9,\n lequel vous pourrez utiliser votre solde d'euros disponible sur votre Carte Fidelia");
            }
        }
        else if (getActivity() instanceof FidHomeActivity)
        {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            connectionPopup.setVisibility(View.GONE);
            ((TypefaceTextView) rootView.findViewById(R.id.store_search_title)).setText("Je choisis mon magasin fid\u00e9lit\u00e9");
            ((TypefaceTextView) rootView.findViewById(R.id.store_search_message)).setText("Choisissez votre magasin fid\u00e9lit\u00e9,\n lequel vous pourrez utiliser votre solde d'euros disponible sur votre Carte Fidelia");
        }
        else if (DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError().contains("pdvPref"))
        {
            // Reached for any other host whose current user has "pdvPref" among its cu2 field
            // errors; the screen then becomes a plain pick-a-store step with no back, skip or
            // popup.
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            connectionPopup.setVisibility(View.GONE);
            ((TypefaceTextView) rootView.findViewById(R.id.store_search_title)).setText(R.string.store_search_new_pdvpref_title);
            ((TypefaceTextView) rootView.findViewById(R.id.store_search_message)).setText(R.string.store_search_new_pdvpref_message);
        }

        searchField = (AutoCompleteTextView) rootView.findViewById(R.id.store_search_edit);

        adapter = new ArrayAdapter<String>(getActivity(), R.layout.search_pdv_completion_layout, completionContent);

        searchField.setAdapter(adapter);

        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged (CharSequence content, int start, int before, int count)
            {
                // Suggestions are fetched only from two characters on, e.g. "75" queries
                // DataManager while "7" or an empty field swaps in a one-element array.
                if (content != null && content.toString().length() >= 2)
                {
                    completionContent = DataManager.getInstance().getPdvCompletion(content.toString());
                }
                else
                {
                    completionContent = new String[1];
                }

                // A fresh adapter is set because the previous one still wraps the old array;
                // reassigning completionContent alone would not change what the dropdown shows.
                adapter = new ArrayAdapter<String>(getActivity(), R.layout.search_pdv_completion_layout, completionContent);

                searchField.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged (Editable s) {}
        });

        searchField.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey (View v, int keyCode, KeyEvent event)
            {
                boolean handled = false;

                // Only the key-down of Enter triggers the search, so a single press runs one
                // search rather than one for down and another for up; every other key is left
                // unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_ENTER)
                    {
                        searchButton.performClick();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // This is the same view as nextButton, which init hides for the three named hosts and for
        // the pdvPref-error case; the cast assumes the host is a ConnectionStoreSearchActivity.
        rootView.findViewById(R.id.connection_store_search_skip).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                User user = DataManager.getInstance().getCurrentUser();

                // The connection screen is only marked as no longer needed for a non-local user; a
                // null or local user goes straight home with nothing saved.
                if (user != null && !user.isLocalUser())
                {
                    DataManager.getInstance().saveShowConnectionScreen(false);
                }

                ((ConnectionStoreSearchActivity)getActivity()).launchHomeActivity();
            }
        });

        rootView.findViewById(R.id.connection_store_search_previous_step).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // The first press closes an open popup and stops there; only a press with the
                // popup already hidden finishes the activity.
                if (!hideConnectionPopup())
                {
                    getActivity().finish();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // An empty field shows a toast and sends nothing; connectivity is checked only
                // once there is text to search.
                if (searchField.getText() != null && !TextUtils.isEmpty(searchField.getText().toString()))
                {
                    if (!new ConnectivityHelper(getActivity()).isConnected())
                    {
                        AlertDialogWhite dialog = new AlertDialogWhite();
                        dialog.setMainTextGravity(2);
                        dialog.setMessage(getActivity().getString(R.string.store_search_no_connection));
                        dialog.setCancelButtonVisibility(false);
                        ((BaseActivity)getActivity()).showDialog(dialog);
                    }
                    else
                    {
                        // The request goes to whichever of the four known hosts is attached; any
                        // other host type gets no request and no message.
                        if (getActivity() instanceof ConnectionStoreSearchActivity)
                        {
                            ((ConnectionStoreSearchActivity) getActivity()).launchFindPdvRequest(searchField.getText().toString());
                        }
                        else if (getActivity() instanceof UserCreateAccountV2Activity)
                        {
                            ((UserCreateAccountV2Activity) getActivity()).launchFindPdvRequest(searchField.getText().toString());
                        }
                        else if (getActivity() instanceof UserDetailsV2Activity)
                        {
                            ((UserDetailsV2Activity) getActivity()).launchFindPdvRequest(searchField.getText().toString());
                        }
                        else if (getActivity() instanceof FidHomeActivity)
                        {
                            ((FidHomeActivity) getActivity()).launchFindPdvRequest(searchField.getText().toString());
                        }
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.connection_store_search_error_empty_field), Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.store_search_localize).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // The permission request is made on the activity with request code 1, so the grant
                // result arrives at the activity rather than at this fragment.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
                else
                {
                    handleGeolocation();
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Returns true only when the popup was on screen and has just been hidden, so callers can
     * treat the back action as consumed.
     */
    public boolean hideConnectionPopup ()
    {
        boolean res = false;

        if (connectionPopup.isShownOnScreen())
        {
            connectionPopup.setPopupVisibility(false);
            res = true;
        }

        return res;
    }

    /**
     * Hides the two navigation buttons after creation; calling it before onCreateView has run init
     * would hit unassigned fields.
     */
    public void initForFidAddFragment ()
    {
        previousButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * True only for non-empty text that FieldUtils.isPostalCode accepts, e.g. an empty field
     * returns false before the postal check is reached.
     */
    public boolean validatePostal ()
    {
        return (searchField.getText() != null && !TextUtils.isEmpty(searchField.getText().toString()) && FieldUtils.isPostalCode(searchField.getText().toString()));
    }

    public void handleGeolocation ()
    {
        // Only airplane mode is checked here, not general connectivity as in the text search, yet
        // it shows the same no-connection dialog.
        if (ConnectivityHelper.isAirplaneModeOn(getActivity()))
        {
            AlertDialogWhite dialogWhite = new AlertDialogWhite();
            dialogWhite.setMainTextGravity(2);
            dialogWhite.setMessage(getActivity().getString(R.string.store_search_no_connection));
            dialogWhite.setCancelButtonVisibility(false);
            ((BaseActivity) getActivity()).showDialog(dialogWhite);
        }
        else
        {
            // As with text search, only the four known host types receive the GPS request.
            if (getActivity() instanceof ConnectionStoreSearchActivity)
            {
                ((ConnectionStoreSearchActivity) getActivity()).launchFindPdvUsingGpsRequest();
            }
            else if (getActivity() instanceof UserCreateAccountV2Activity)
            {
                ((UserCreateAccountV2Activity)getActivity()).launchFindPdvUsingGpsRequest();
            }
            else if (getActivity() instanceof UserDetailsV2Activity)
            {
                ((UserDetailsV2Activity)getActivity()).launchFindPdvUsingGpsRequest();
            }
            else if (getActivity() instanceof FidHomeActivity)
            {
                ((FidHomeActivity)getActivity()).launchFindPdvUsingGpsRequest();
            }
        }
    }

    /**
     * Does nothing when the permission is still not granted, so a refusal ends the location flow
     * without any message.
     */
    public void checkGeolocationPermissionAndContinue ()
    {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            handleGeolocation();
        }
    }
}
