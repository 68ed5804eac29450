/*
 * Collects the card holder's first name, last name and date of birth and keeps the register
 * button's colour in step with those inputs. A click validates the form, checks connectivity and
 * then starts an async card request through DataManager while a progress dialog is shown. Answers
 * arrive as bus events. The event handlers post their UI work through handler, where they dismiss
 * the dialog and either move the host on or show an error. The button's click listener is removed
 * while a request runs and set again on resume, on a validity error and on any solde answer.
 */
package com.zalrofen.moninter.ui.connection.fid;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.FidSoldeEvent;
import com.zalrofen.moninter.event.FidValidityEvent;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.ConnectionPopup;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.DateDialog;
import com.zalrofen.moninter.ui.fid.FidRegisterActivity;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;

/**
 * Form for first name, last name and date of birth, tied to the card number from the arguments. It
 * is shared by ConnectionRegisterFidActivity and FidRegisterActivity, and branches on the host
 * type.
 */
public class ConnectionRegisterFidFragment extends BaseFragment {

    private TypefaceEditText lastName;
    private TypefaceEditText firstName;
    private TypefaceTextView cardNumber;
    private TextView dateNais;

    /**
     * This popup is shown only under ConnectionRegisterFidActivity; under any other host init sets
     * it to GONE.
     */
    private ConnectionPopup connectionPopup;
    private TypefaceTextView modifyButton;

    //Button
    private TypefaceButton registerButton;
    /**
     * Age reported by the date dialog. It stays 0 until a date is picked, which keeps the form
     * invalid because 18 is the minimum.
     */
    private int age;
    /**
     * Created by launchFidSoldeRequest and dismissed by whichever event handler runs first.
     */
    private ProgressDialog progressDialog;

    /**
     * The card number is stored under the String class-name key, and init reads it back under that
     * same key for display.
     */
    public static ConnectionRegisterFidFragment newInstance(int index, String numCarte) {
        ConnectionRegisterFidFragment connectionRegisterFidFragment = new ConnectionRegisterFidFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString(String.class.getName(), numCarte);
        connectionRegisterFidFragment.setArguments(args);
        return connectionRegisterFidFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_connection_register_fid, container, false);
        init(view);
        return view;
    }

    /**
     * The wiring depends on the host type: the skip, previous and popup controls exist only in the
     * connection flow.
     */
    private void init(View view) {
        // Skip si sur connection register
        if (getActivity() instanceof ConnectionRegisterFidActivity) {
            view.findViewById(R.id.connection_register_fid_skip).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() instanceof ConnectionRegisterFidActivity) {
                                ((ConnectionRegisterFidActivity) getActivity()).skipStep();
                            }
                        }
                    });

            // Previous
            view.findViewById(R.id.connection_register_fid_previous_step).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Previous first closes an open popup. Only when no popup is showing
                            // does it finish the host.
                            if (!hideConnectionPopup()) {
                                getActivity().finish();
                            }
                        }
                    });
        } else {
            view.findViewById(R.id.connection_register_fid_skip).setVisibility(View
                    .GONE);
            view.findViewById(R.id.connection_register_fid_previous_step).setVisibility(View
                    .GONE);
        }
        // Label CGU
        view.findViewById(R.id.connection_register_fid_cgu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The terms label opens the about screen through whichever of the two
                        // hosts is attached; under any other host the click does nothing.
                        if (getActivity() instanceof FidRegisterActivity) {
                            ((FidRegisterActivity) getActivity()).launchAboutActivity();
                        } else if (getActivity() instanceof ConnectionRegisterFidActivity) {
                            ((ConnectionRegisterFidActivity) getActivity()).launchAboutActivity();
                        }
                    }
                });

        connectionPopup = ((ConnectionPopup) view.findViewById(R.id
                .connection_register_fid_menu));

        //Fields
        modifyButton = (TypefaceTextView) view
                .findViewById(R.id.connection_register_fid_modify);
        registerButton = (TypefaceButton) view
                .findViewById(R.id.connection_register_fid_button);
        firstName = (TypefaceEditText) view
                .findViewById(R.id.connection_register_fid_firstname);
        lastName = (TypefaceEditText) view
                .findViewById(R.id.connection_register_fid_lastname);
        cardNumber = (TypefaceTextView) view
                .findViewById(R.id.connection_register_fid_card_number);
        dateNais = (TextView) view.findViewById(R.id.connection_register_fid_dob);

        if (!(getActivity() instanceof ConnectionRegisterFidActivity)) {
            connectionPopup.setVisibility(View.GONE);
        }
        //DOB
        dateNais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpannableString title = new SpannableString
                        (getString(R.string.connection_fid_dob));
                final DateDialog dialog = new DateDialog(title);
                dialog.setShowButton(true);
                // The dialog cannot be cancelled and has no cross button, so its own button is the
                // only way out, and that button always stores a date and an age.
                dialog.setCancelable(false);
                dialog.setCrossButtonVisible(false);
                dialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The date is shown exactly as the dialog formats it. This text is later
                        // sent to the request unchanged.
                        dateNais.setText(dialog.getDOB());
                        age = dialog.getAge();
                        dialog.dismiss();
                        updateRegisterButton();
                    }
                });
                dialog.show(getFragmentManager(), "tag_verif");
            }
        });

        // Card Number
        cardNumber.setText(String.valueOf(getArguments().getString(String.class
                .getName())));
        // Modify
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modify finishes the host, which returns to the previous screen.
                getActivity().finish();
            }
        });

        // Register
        setRegisterButtonClickable(true);
        // RegisterButton
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit to either name field recolours the button at once.
                updateRegisterButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        firstName.addTextChangedListener(textWatcher);
        lastName.addTextChangedListener(textWatcher);
        // Ajout de la gestion du enter pour le champ FirstName
        firstName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the first-name field acts as a tap on register, so it goes through the
                // same validation. It does nothing while the listener is cleared during a pending
                // request.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent
                        .KEYCODE_ENTER)) {
                    registerButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // Age starts at 0 on each view creation, so the button is drawn grey until a date is
        // picked.
        age = 0;
        updateRegisterButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click listener is set again on every resume, including after it was cleared for a
        // pending request.
        setRegisterButtonClickable(true);
    }

    private void launchFidSoldeRequest() {
        // Sends both names, the card number as displayed and the date string as displayed. The
        // progress dialog cannot be cancelled, so the user waits for an event.
        DataManager.getInstance().fidSoldeAsync(lastName.getText().toString(),
                firstName.getText().toString(),
                cardNumber.getText().toString(),
                dateNais.getText().toString());
        progressDialog = ProgressDialog.show(getActivity(), "",
                getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
    }

    // Fid events
    @Subscribe
    public void onFidValidityEvent(final FidValidityEvent event) {
        // The handler does nothing when the host is finishing. Otherwise the UI work is posted
        // through handler instead of running on the bus caller's thread.
        if (!getActivity().isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A non-empty fidPdv sends a second solde request with the same fields. No
                    // progress dialog is shown again, and the button stays unclickable until the
                    // FidSoldeEvent arrives.
                    if (!TextUtils.isEmpty(event.getFidPdv())) {
                        DataManager.getInstance().fidSoldeAsync(lastName.getText().toString(),
                                firstName.getText().toString(),
                                cardNumber.getText().toString(),
                                dateNais.getText().toString());
                    } else {
                        ConnectionAlertDialog dialog = new ConnectionAlertDialog(event
                                .getErrorMessage());
                        ((BaseActivity) getActivity()).showDialog(dialog);
                        // On the error path the button is re-armed here, because no FidSoldeEvent
                        // will follow to do it.
                        setRegisterButtonClickable(true);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onFidSoldeEvent(final FidSoldeEvent event) {
        if (!getActivity().isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The button is re-armed before branching, so this happens on both success and
                    // failure.
                    setRegisterButtonClickable(true);
                    // A non-null card means success. The connection host then routes to the store
                    // screens, while FidRegisterActivity shows its congratulations dialog. The
                    // analytics event is sent for either host.
                    if (event.getFidCard() != null) {
                        if (getActivity() instanceof ConnectionRegisterFidActivity) {
                            ((ConnectionRegisterFidActivity) getActivity()).launchNextActivity();
                        } else if (getActivity() instanceof FidRegisterActivity) {
                            ((FidRegisterActivity) getActivity()).displayCongratsDialog();
                        }
                        AnalyticsHelper.sendEvent(getActivity(), "Carte fidélité",
                                "Carte fidélité ajoutée",
                                null, null);
                    } else {
                        ConnectionAlertDialog dialog = new ConnectionAlertDialog(event
                                .getErrorMessage());
                        ((BaseActivity) getActivity()).showDialog(dialog);
                    }
                }
            });
        }
    }

    // ----------- UI

    private void updateRegisterButton() {
        // Only the background changes here, not clickability, so a grey button can still be tapped
        // and checkRegisterButton then explains what is missing. The age must be 18 to 120
        // inclusive. For example, 17 or 121 leaves the button grey, and 18 or 120 turns it red
        // when both names are filled.
        boolean enabled = !TextUtils.isEmpty(firstName.getText().toString())
                && !TextUtils.isEmpty(lastName.getText().toString())
                && (age >= 18) && (age < 121);

        registerButton.setBackgroundResource(enabled ?
                R.drawable.button_background_red_mfsc_gradient : R
                        .drawable.button_background_grey);
    }

    private void setRegisterButtonClickable(boolean clickable) {
        if (registerButton != null) {

            // Passing false installs a null listener, so taps are ignored until the listener is
            // set again.
            registerButton.setOnClickListener(clickable ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation runs first and shows its own dialog on failure. The connectivity
                    // check comes after it.
                    if (checkRegisterButton()) {
                        ConnectivityHelper connectivityHelper = new ConnectivityHelper
                                (getActivity());
                        if (connectivityHelper.isConnected()) {
                            // -- Progress bar dialog
                            launchFidSoldeRequest();
                            // The listener is cleared only after the request has started, so
                            // repeated taps cannot send more requests.
                            setRegisterButtonClickable(false);
                        } else {
                            AlertDialogWhite alertDialog = new AlertDialogWhite();
                            alertDialog.setMainTextGravity(2);
                            alertDialog.setMessage(getActivity().getString(R.string
                                    .connection_fid_no_connection));
                            alertDialog.setCancelButtonVisibility(false);
                            ((BaseActivity) getActivity()).showDialog(alertDialog);
                        }
                    }
                }
            } : null);
        }
    }

    /**
     * The checks run from most to fewest missing fields, and the first match wins, so a single
     * dialog names every gap. The date counts as missing when its text is empty or the age is
     * outside 18 to 120. Example: first name typed, last name empty, no date. The first three
     * checks fail because a first name is present, and the fourth matches, giving the
     * no-name-no-dob message.
     */
    private boolean checkRegisterButton() {

        if ((firstName.getText() == null || TextUtils.isEmpty(firstName.getText()
                .toString()))
                && (lastName.getText() == null || TextUtils.isEmpty(lastName.getText()
                .toString()))
                && (dateNais.getText() == null || TextUtils.isEmpty(dateNais.getText()
                .toString())
                || age < 18 || age > 120)) {
            ConnectionAlertDialog dialog = new ConnectionAlertDialog
                    (getString(R.string.connection_fid_error_no_names_no_dob));
            ((BaseActivity) getActivity()).showDialog(dialog);
            return false;
        }

        // This check is reached only when the date is valid, so the message concerns the two names
        // alone.
        if ((firstName.getText() == null || TextUtils.isEmpty(firstName.getText()
                .toString()))
                && (lastName.getText() == null || TextUtils.isEmpty(lastName.getText()
                .toString()))) {
            ConnectionAlertDialog dialog = new ConnectionAlertDialog
                    (getString(R.string.connection_fid_error_no_names));
            ((BaseActivity) getActivity()).showDialog(dialog);
            return false;
        }

        if ((firstName.getText() == null || TextUtils.isEmpty(firstName.getText()
                .toString()))
                && (dateNais.getText() == null || TextUtils.isEmpty(dateNais.getText()
                .toString())
                || age < 18 || age > 120)) {
            ConnectionAlertDialog dialog = new ConnectionAlertDialog
                    (getString(R.string.connection_fid_error_no_first_name_no_dob));
            ((BaseActivity) getActivity()).showDialog(dialog);
            return false;
        }

        if ((lastName.getText() == null || TextUtils.isEmpty(lastName.getText()
                .toString()))
                && (dateNais.getText() == null || TextUtils.isEmpty(dateNais.getText()
                .toString())
                || age < 18 || age > 120)) {
            ConnectionAlertDialog dialog = new ConnectionAlertDialog
                    (getString(R.string.connection_fid_error_no_name_no_dob));
            ((BaseActivity) getActivity()).showDialog(dialog);
            return false;
        }

        // Single-field checks come last and are reached only when at most one field is missing.
        if (firstName.getText() == null || TextUtils.isEmpty(firstName.getText()
                .toString())) {
            ConnectionAlertDialog dialog = new ConnectionAlertDialog
                    (getString(R.string.connection_fid_error_no_first_name));
            ((BaseActivity) getActivity()).showDialog(dialog);
            return false;
        }

        if (lastName.getText() == null || TextUtils.isEmpty(lastName.getText()
                .toString())) {
            ConnectionAlertDialog dialog = new ConnectionAlertDialog
                    (getString(R.string.connection_fid_error_no_last_name));
            ((BaseActivity) getActivity()).showDialog(dialog);
            return false;
        }

        if (dateNais.getText() == null || TextUtils.isEmpty(dateNais.getText()
                .toString()) || age < 18 || age > 120) {
            ConnectionAlertDialog dialog = new ConnectionAlertDialog
                    (getString(R.string.connection_fid_error_no_dob));
            ((BaseActivity) getActivity()).showDialog(dialog);
            return false;
        }
        // True only when both names are non-empty and a date is set with an age from 18 to 120.
        return true;
    }

    // -------- Popup
    public boolean hideConnectionPopup() {
        // Returns whether a popup was open and has now been closed. The host's Back key and the
        // Previous button both use this to decide whether to go on.
        if (connectionPopup.isShownOnScreen()) {
            connectionPopup.setPopupVisibility(false);
            return true;
        }

        return false;
    }
}
