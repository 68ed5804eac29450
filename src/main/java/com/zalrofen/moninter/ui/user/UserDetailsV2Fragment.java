/*
 * Shows the signed-in user's profile as an editable form, checks it, and sends changes to the
 * server in two stages. restoreUser fills the views from the activity's backupUser or from the
 * DataManager current user. Every edit goes back through backUpUser into that same backupUser,
 * which is the shared state the other methods read. The validate button runs checkData and then
 * posts an address check through userRcValidation. onRcValidityEvent then shows errors, hands off
 * to store selection, or asks for confirmation before updateUserInfo sends the diff. Otto
 * subscriptions handle the results of account deletion, card removal and profile modification.
 */
package com.zalrofen.moninter.ui.user;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.DeleteUserEvent;
import com.zalrofen.moninter.event.FidDeletedEvent;
import com.zalrofen.moninter.event.ModifyUserEvent;
import com.zalrofen.moninter.event.RcValidateEvent;
import com.zalrofen.moninter.model.Optin;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.uniqueaccount.error.RCError;
import com.zalrofen.moninter.model.uniqueaccount.error.RCErrorMess;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.CguDialog;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.ui.dialog.DateDialog;
import com.zalrofen.moninter.ui.dialog.UserDeleteDialog;
import com.zalrofen.moninter.ui.dialog.uniqueaccount.AddressErrorDialogFragment;
import com.zalrofen.moninter.utils.BatchHelper;
import com.zalrofen.moninter.utils.CountryArrayUtil;
import com.zalrofen.moninter.utils.FieldUtils;
import com.zalrofen.moninter.utils.RChelper;
import com.zalrofen.moninter.utils.UIUtils;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

public class UserDetailsV2Fragment extends BaseFragment {

    /**
     * One watcher shared by every text field and the birth-date view. Its only active callback,
     * afterTextChanged, calls enableValidateButton, so each edit re-snapshots the form and
     * re-decides whether the button shows. Because it is a single instance, removeChangeListener
     * can detach exactly what setChangeListener attached.
     */
    private TextWatcher textWatcher;

    private RadioGroup accountType;
    private RadioButton individual;
    private RadioButton corporate;
    private TypefaceButton createButton;

    /**
     * Result flags written by checkData and read afterwards by errorMsg to choose the first
     * failing field. checkData resets all of them to false before testing, so they only describe
     * the last validation run.
     */
    private boolean isCivilityOk;
    private boolean isLastNameOk;
    private boolean isFirstNameOk;
    private boolean isAdressOk;
    private boolean ispBoxOk;
    private boolean IsBuildingOk;
    private boolean isFloorOk;
    private boolean isZipCodeOk;
    private boolean isTownOk;
    private boolean isCountryOk;
    private boolean isEmailOk;
    /**
     * Set by checkData when the typed email matches its confirmation and differs from the stored
     * email. onModifyUserEvent reads it later to decide whether to show the email-change notice
     * before leaving the screen.
     */
    private boolean emailChanged;
    private boolean isLandlineOk;
    private boolean isCellOk;
    private boolean isOptinMailOK;
    private boolean isOptinEmailOk;
    private boolean isOptinCellOk;
    private boolean isOptinLandLineOk;
    private boolean isOptinpartnerOk;
    private boolean isFidDobOk;
    private boolean isCguOk;
    private LinearLayout lastNameContainer;
    private LinearLayout firstNameContainer;
    private LinearLayout civilityContainer;
    private TypefaceButton infosMadam;
    private TypefaceButton infosMister;

    private TypefaceTextView changePwd;
    private LinearLayout emailContainer;
    private LinearLayout fidAddContainer;
    private TypefaceButton addFid;
    private LinearLayout fidContainer;
    private TypefaceEditText userNumFid;
    private LinearLayout fidDobContainer;

    private TextView fidDob;
    private TypefaceEditText userName;
    private TypefaceEditText userFirstName;
    private TypefaceEditText userAdress;
    private TypefaceEditText userPBox;
    private TypefaceEditText userBuilding;
    private TypefaceEditText userFloor;
    private TypefaceEditText userZip;
    private TypefaceEditText userTown;
    private Spinner spinnerCountry;
    /**
     * Display-name to value map from CountryArrayUtil, built in initSpinnerCountry. Its keys, in
     * map order, are what the spinner shows.
     */
    private LinkedHashMap<String, String> countryList;
    private TypefaceEditText userLandLine;

    private TypefaceEditText userCell;
    private TypefaceEditText userEmail;
    private TypefaceEditText userEmailConf;
    private TypefaceTextView suppAccount;
    private ImageView imageView;
    private RadioGroup optinMail;
    private RadioGroup optinEmail;
    private RadioGroup optinCell;
    private RadioGroup optinLandLine;
    private RadioGroup optinPartner;
    private RadioButton optinMailYes;
    private RadioButton optinMailNo;
    private RadioButton optinEmailYes;
    private RadioButton optinEmailNo;
    private RadioButton optinCellYes;
    private RadioButton optinCellNo;
    private RadioButton optinLandLineYes;
    private RadioButton optinLandLineNo;
    private RadioButton optinPartnerYes;
    private RadioButton optinPartnerNo;

    private RadioButton radioButtonPushYes;
    private RadioButton radioButtonPushNo;

    private TypefaceTextView supFidLink;
    private TypefaceButton createFid;
    /**
     * Terms checkbox. init hides and disables it; onCreateView shows and enables it only for users
     * with a card number while a requalification is pending. checkData requires it to be ticked
     * only while it is both enabled and visible.
     */
    public CheckBox cgu;
    public String cguText;
    private UserCreateAccountV2AddFidFragment userCreateAccountV2AddFidFragment;

    /**
     * Read from DataManager in init. The civility buttons write into it, the visibility rules read
     * its CU2 and requalif values, and onFidDeletedEvent replaces it with the freshly saved user.
     */
    private User currentUser;
    public User userForRcValidate;
    /**
     * True while the watchers are attached. onResume checks it so the shared watcher is not added
     * to the same fields a second time.
     */
    private boolean isChangeListenerOk;
    /**
     * Age in whole years from the birth date, set by the date dialog and by getAge calls in
     * backUpUser and restoreUser. It starts at 0, which fails the 18 to 120 range checkData
     * applies to users without a card number.
     */
    private int age;
    /**
     * Non-cancelable spinner shown while an account deletion runs. The delete, card-removal and
     * modify event handlers dismiss and clear it; onResume dismisses it too.
     */
    private ProgressDialog progressDialog;

    /**
     * Creates the fragment with the given index stored in its arguments under the key "index".
     */
    public static UserDetailsV2Fragment newInstance(final int index) {
        final UserDetailsV2Fragment f = new UserDetailsV2Fragment();
        final Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    /**
     * Inflates the form, wires it in init, then fills it. A backupUser left on the activity takes
     * priority. Otherwise the current user is used, with its name, birth date, store and
     * card-request fields overlaid from the activity's fidCreateUser when one exists. Finally the
     * validate button is shown only while a requalification is pending.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View root = inflater.inflate(R.layout.fragment_create_user_details, container, false);
        init(root);

        // A non-null backup means the user already edited this form, for example before leaving
        // for the password or card screens, so those edits are shown instead of the stored
        // profile.
        if (((UserDetailsV2Activity) getActivity()).backupUser != null) {
            restoreUser(((UserDetailsV2Activity) getActivity()).backupUser);
        } else {
            // user refers to the same object as currentUser, so the setters below change the
            // current user itself.
            User user = currentUser;
            if (((UserDetailsV2Activity) getActivity()).fidCreateUser != null) {
                user.setLastName(((UserDetailsV2Activity) getActivity()).fidCreateUser.getLastName().toString().trim());
                user.setFirstName(((UserDetailsV2Activity) getActivity()).fidCreateUser.getFirstName().toString().trim());
                user.setBirthDate(((UserDetailsV2Activity) getActivity()).fidCreateUser.getBirthDate().toString().trim());
                user.setPdvFid(((UserDetailsV2Activity) getActivity()).fidCreateUser.getPdvFid().toString().trim());
                // pdvPref is copied only when it is non-empty, so an existing preferred store is
                // not replaced by an empty value.
                if (((UserDetailsV2Activity) getActivity()).fidCreateUser.getPdvPref() != null && !((UserDetailsV2Activity) getActivity()).fidCreateUser.getPdvPref().equals(""))
                    user.setPdvPref(((UserDetailsV2Activity) getActivity()).fidCreateUser.getPdvPref().toString().trim());
                user.mWantFid = ((UserDetailsV2Activity) getActivity()).fidCreateUser.mWantFid;
            }
            restoreUser(user);
        }
        // Requalification pending means CU2 status "1" or "2", or requalif "true". The getters are
        // called without null checks, so the current user is expected to carry both values.
        if (currentUser.getStatutRequalifCU2().equals("1") || currentUser.getStatutRequalifCU2().equals("2") || currentUser.getRequalif().equals("true")) {
            createButton.setVisibility(View.VISIBLE);
            // A card number also shows and enables the terms checkbox, which makes ticking it
            // mandatory in checkData.
            if (currentUser.getNumfid() != null && !currentUser.getNumfid().equals("")) {
                cgu.setVisibility(View.VISIBLE);
                cgu.setEnabled(true);
            }
        } else
            createButton.setVisibility(View.GONE);


        return root;
    }

    /**
     * Binds every view, fixes input types and attaches the click listeners. It also reads the
     * current user once into currentUser. Most listeners end in enableValidateButton, which
     * snapshots the form with backUpUser each time it runs.
     */
    private void init(final View root) {
        // Starts the public terms text as an empty string; nothing in this class fills it.
        cguText = new String();
        // Taken before any listener can fire, because the civility buttons and the visibility
        // checks read it.
        currentUser = DataManager.getInstance().getCurrentUser();
        accountType = (RadioGroup) root.findViewById(R.id.user_create_radiogroup);
        individual = (RadioButton) root.findViewById(R.id.user_create_radio_individual);
        corporate = (RadioButton) root.findViewById(R.id.user_create_radio_corporate);
        createButton = (TypefaceButton) root.findViewById(R.id.user_create_button);
        userName = (TypefaceEditText) root.findViewById(R.id.user_details_infos_lastname);
        userFirstName = (TypefaceEditText) root.findViewById(R.id.user_details_infos_firstname);
        // Person-name input with suggestions turned off for both name fields; the address fields
        // below get plain text input.
        userName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        userFirstName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        lastNameContainer = (LinearLayout) root.findViewById(R.id.lastname_container);

        firstNameContainer = (LinearLayout) root.findViewById(R.id.firstname_container);
        userAdress = (TypefaceEditText) root.findViewById(R.id.user_details_infos_adress);
        userPBox = (TypefaceEditText) root.findViewById(R.id.user_details_infos_postal_box);
        userBuilding = (TypefaceEditText) root.findViewById(R.id.user_details_infos_building);
        userFloor = (TypefaceEditText) root.findViewById(R.id.user_details_infos_floor);
        userAdress.setInputType(InputType.TYPE_CLASS_TEXT);
        userPBox.setInputType(InputType.TYPE_CLASS_TEXT);
        userBuilding.setInputType(InputType.TYPE_CLASS_TEXT);
        userFloor.setInputType(InputType.TYPE_CLASS_TEXT);
        userZip = (TypefaceEditText) root.findViewById(R.id.user_details_infos_zipcode);
        userTown = (TypefaceEditText) root.findViewById(R.id.user_details_infos_town);
        userTown.setInputType(InputType.TYPE_CLASS_TEXT);
        spinnerCountry = (Spinner) root.findViewById(R.id.user_details_infos_country_2);
        userLandLine = (TypefaceEditText) root.findViewById(R.id.user_details_infos_landline);

        userCell = (TypefaceEditText) root.findViewById(R.id.user_details_infos_cellphone);
        userEmail = (TypefaceEditText) root.findViewById(R.id.user_details_modif_email);
        userEmailConf = (TypefaceEditText) root.findViewById(R.id.user_details_confirm_modif_email);
        // Link that removes the loyalty card; its click handler is attached further down.
        supFidLink = (TypefaceTextView) root.findViewById(R.id.user_details_modif_remove_fid_link);

        optinCell = (RadioGroup) root.findViewById(R.id.user_create_radiogroup_cell);
        optinLandLine = (RadioGroup) root.findViewById(R.id.user_create_radiogroup_land_line);
        optinEmail = (RadioGroup) root.findViewById(R.id.user_create_radiogroup_email);
        optinMail = (RadioGroup) root.findViewById(R.id.user_create_radiogroup_mail);
        optinPartner = (RadioGroup) root.findViewById(R.id.user_create_radiogroup_partners);

        optinMailYes = (RadioButton) root.findViewById(R.id.user_create_radio_mail_yes);
        optinMailNo = (RadioButton) root.findViewById(R.id.user_create_radio_mail_no);
        optinEmailYes = (RadioButton) root.findViewById(R.id.user_create_radio_email_yes);
        optinEmailNo = (RadioButton) root.findViewById(R.id.user_create_radio_email_no);
        optinCellYes = (RadioButton) root.findViewById(R.id.user_create_radio_cell_yes);
        optinCellNo = (RadioButton) root.findViewById(R.id.user_create_radio_cell_no);
        optinLandLineYes = (RadioButton) root.findViewById(R.id.user_create_radio_land_line_yes);
        optinLandLineNo = (RadioButton) root.findViewById(R.id.user_create_radio_land_line_no);
        optinPartnerYes = (RadioButton) root.findViewById(R.id.user_create_radio_partners_yes);
        optinPartnerNo = (RadioButton) root.findViewById(R.id.user_create_radio_partners_no);
        radioButtonPushYes = (RadioButton) root.findViewById(R.id.user_push_radio_yes);
        radioButtonPushNo = (RadioButton) root.findViewById(R.id.user_push_radio_no);

        // The checkbox state is read by checkData; its visibility is decided here and in
        // onCreateView.
        cgu = (CheckBox) root.findViewById(R.id.user_create_cgu);
        fidDob = (TextView) root.findViewById(R.id.user_details_dob);

        fidDobContainer = (LinearLayout) root.findViewById(R.id.user_details_dob_container);
        imageView = (ImageView) root.findViewById(R.id.user_details_dob_info);

        suppAccount = (TypefaceTextView) root.findViewById(R.id.user_details_remove_account_link);
        // The delete-account link is made visible here and nothing in this class hides it again.
        suppAccount.setVisibility(View.VISIBLE);


        changePwd = (TypefaceTextView) root.findViewById(R.id.user_details_modif_pwd_link);
        // Password change is handled by the activity, which replaces this screen.
        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((UserDetailsV2Activity) getActivity()).launchChangePwd();
            }
        });

        // Removes any drawables the layout puts on the address and town fields so no icon shows
        // beside them.
        userAdress.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        userPBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        userBuilding.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        userFloor.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        userZip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        userTown.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        emailContainer = (LinearLayout) root.findViewById(R.id.user_details_modif_mail_container);
        // The email block starts visible; it is hidden again further down when the current user is
        // in a requalification.
        emailContainer.setVisibility(View.VISIBLE);
        fidAddContainer = (LinearLayout) root.findViewById(R.id.user_details_modif_add_fid_container);
        addFid = (TypefaceButton) root.findViewById(R.id.add_fid_button);
        // Adding a card is delegated to the activity; the chosen card comes back through the
        // activity's fields, which backUpUser reads.
        addFid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((UserDetailsV2Activity) getActivity()).launchAddFid();
            }
        });
        createFid = (TypefaceButton) root.findViewById(R.id.create_fid_button);

        fidContainer = (LinearLayout) root.findViewById(R.id.user_details_modif_fid_container);
        userNumFid = (TypefaceEditText) root.findViewById(R.id.user_details_modif_fid_num);
        // The terms box starts hidden and disabled, so checkData treats it as accepted unless
        // onCreateView turns it on.
        cgu.setEnabled(false);
        cgu.setVisibility(View.GONE);
        cgu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The terms dialog opens only when this click leaves the box ticked; unticking
                // shows nothing.
                if (cgu.isChecked())
                    launchFidCgu();
            }
        });
        civilityContainer = (LinearLayout) root.findViewById(R.id.user_details_infos_button_container);
        infosMadam = (TypefaceButton) root.findViewById(R.id.user_details_infos_madam_button);
        infosMister = (TypefaceButton) root.findViewById(R.id.user_details_infos_mister_button);

        createButton.setText("VALIDER");
        // First branch of the validate flow: when checkUserDetailsChanged reports a change, the
        // form must pass checkData. A valid form shows the help dialog, snapshots into backupUser,
        // and sends one of two requests through userRcValidation; the reply arrives in
        // onRcValidityEvent. An invalid form goes to errorMsg.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (checkUserDetailsChanged()) {
                    if (checkData()) {

                        ((BaseActivity) getActivity()).showHelpDialog();
                        // The snapshot must come after checkData and before the requests, because
                        // both request paths read backupUser.
                        backUpUser();

                        // Email path: both fields filled, equal to each other, and different from
                        // the stored email. For example, stored a@x with b@x typed twice validates
                        // the whole backup carrying b@x.
                        if (!userEmail.getText().toString().trim().equals("") &&
                                !userEmailConf.getText().toString().trim().equals("") &&
                                userEmail.getText().toString().trim().equals(userEmailConf.getText().toString().trim()) &&
                                !userEmail.getText().toString().trim().equals(DataManager.getInstance().getCurrentUser().getEmail().toString().trim())) {
                            // tempUser is the activity's backupUser object itself. Clearing id,
                            // card status, pdvDrv and requalif here therefore also clears them on
                            // the backup.
                            final User tempUser = ((UserDetailsV2Activity) getActivity()).backupUser;
                            tempUser.setId(null);
                            tempUser.setStatusCarteFidDemat(null);
                            tempUser.setPdvDrv(null);
                            tempUser.setRequalif(null);
                            tempUser.setEmail(userEmail.getText().toString().trim());
                            DataManager.getInstance().userRcValidation(tempUser);
                        } else {
                            if (DataManager.getInstance() == null) {
                                DataManager.initInstance(getActivity());
                            }

                            // Otherwise only address changes are validated. createUserForOrda
                            // returns a user holding just the changed address parts.
                            final User tempUser = createUserForOrda(DataManager.getInstance().getCurrentUser(), ((UserDetailsV2Activity) getActivity()).backupUser);

                            // When no address part changed, all six are null and there is nothing
                            // to check. A status "102" RcValidateEvent is then posted on the bus,
                            // which delivers it to onRcValidityEvent without a network call.
                            if (tempUser.mAddress == null && tempUser.mAddress2 == null && tempUser.mAddress3 == null && tempUser.mAddress4 == null && tempUser.getPostal() == null && tempUser.getCity() == null) {
                                final RcValidateEvent result = new RcValidateEvent();
                                result.setResultStatus("102");
                                BusProvider.getInstance().post(result);

                            } else {
                                if (DataManager.getInstance() == null) {
                                    DataManager.initInstance(getActivity());
                                }
                                DataManager.getInstance().userRcValidation(tempUser);
                            }

                        }

                    } else {
                        // The flags set by this checkData call decide which message errorMsg
                        // shows.
                        errorMsg();
                    }
                } else {
                    // Second branch: nothing changed, but a pending requalification still forces
                    // validation so the user confirms their data.
                    if (currentUser.getStatutRequalifCU2().equals("1") || currentUser.getStatutRequalifCU2().equals("2") || currentUser.getRequalif().equals("true")) {


                        if (checkData()) {

                            ((BaseActivity) getActivity()).showHelpDialog();
                            backUpUser();

                            // Unlike the first branch, the email only has to be filled and
                            // confirmed, not different from the stored one. The backup also keeps
                            // its id and the other fields cleared above.
                            if (!userEmail.getText().toString().trim().equals("") &&
                                    !userEmailConf.getText().toString().trim().equals("") &&
                                    userEmail.getText().toString().trim().equals(userEmailConf.getText().toString().trim())) {
                                final User tempUser = ((UserDetailsV2Activity) getActivity()).backupUser;
                                tempUser.setEmail(userEmail.getText().toString().trim());
                                DataManager.getInstance().userRcValidation(tempUser);
                            } else {

                                // Same address-only path as the first branch; the bus shortcut
                                // below covers an unchanged address.
                                final User tempUser = createUserForOrda(DataManager.getInstance().getCurrentUser(), ((UserDetailsV2Activity) getActivity()).backupUser);

                                if (tempUser.mAddress == null && tempUser.mAddress2 == null && tempUser.mAddress3 == null && tempUser.mAddress4 == null && tempUser.getPostal() == null && tempUser.getCity() == null) {
                                    final RcValidateEvent result = new RcValidateEvent();
                                    result.setResultStatus("102");
                                    BusProvider.getInstance().post(result);

                                } else {
                                    DataManager.getInstance().userRcValidation(tempUser);

                                }
                            }
                        } else {
                            errorMsg();
                        }
                    }
                }

            }
        });
        // Kept hidden here; onCreateView, onResume and enableValidateButton decide when it shows.
        createButton.setVisibility(View.GONE);

        // Sets civility "1" on currentUser only when it is not already 1, selects the mister
        // button, and re-evaluates the button. backUpUser later reads the selection state of the
        // buttons, not currentUser.
        infosMister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (currentUser.getCivility() != Integer.valueOf("1")) {

                    currentUser.setCivility(String.valueOf("1"));
                    infosMister.setSelected(true);
                    infosMadam.setSelected(false);
                    enableValidateButton();
                }
            }
        });

        // Same as the mister button with civility "2" and the madam button selected.
        infosMadam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (currentUser.getCivility() != Integer.valueOf("2")) {
                    currentUser.setCivility(String.valueOf("2"));
                    infosMister.setSelected(false);
                    infosMadam.setSelected(true);
                    enableValidateButton();

                }
            }
        });
        // Each yes/no pair is kept mutually exclusive by hand: a click sets the partner to the
        // opposite state, then button visibility is re-evaluated. Without this, checkData and
        // backUpUser could see both answers ticked.
        optinMailYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optinMailYes.isChecked())
                    optinMailNo.setChecked(false);
                else
                    optinMailNo.setChecked(true);
                enableValidateButton();

            }
        });

        // Mirror of the yes handler for the postal mail pair.
        optinMailNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optinMailNo.isChecked())
                    optinMailYes.setChecked(false);
                else
                    optinMailYes.setChecked(true);
                enableValidateButton();

            }
        });

        // Email offer pair, same rule as the postal mail pair.
        optinEmailYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optinEmailYes.isChecked())
                    optinEmailNo.setChecked(false);
                else
                    optinEmailNo.setChecked(true);
                enableValidateButton();

            }
        });

        // Mirror of the email yes handler.
        optinEmailNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optinEmailNo.isChecked())
                    optinEmailYes.setChecked(false);
                else
                    optinEmailYes.setChecked(true);
                enableValidateButton();
            }
        });
        // Mobile offer pair; checkData also uses its answer to decide whether a mobile number is
        // required.
        optinCellYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optinCellYes.isChecked())
                    optinCellNo.setChecked(false);
                else
                    optinCellNo.setChecked(true);
                enableValidateButton();
            }
        });

        // Mirror of the mobile yes handler.
        optinCellNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optinCellNo.isChecked())
                    optinCellYes.setChecked(false);
                else
                    optinCellYes.setChecked(true);
                enableValidateButton();
            }
        });

        // Landline offer pair; a yes here makes an empty landline fail checkData.
        optinLandLineYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optinLandLineYes.isChecked())
                    optinLandLineNo.setChecked(false);
                else
                    optinLandLineNo.setChecked(true);
                enableValidateButton();
            }
        });

        // Mirror of the landline yes handler.
        optinLandLineNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optinLandLineNo.isChecked())
                    optinLandLineYes.setChecked(false);
                else
                    optinLandLineYes.setChecked(true);
                enableValidateButton();
            }
        });

        // Partner offer pair, same exclusive rule.
        optinPartnerYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optinPartnerYes.isChecked())
                    optinPartnerNo.setChecked(false);
                else
                    optinPartnerNo.setChecked(true);
                enableValidateButton();

            }
        });

        // Mirror of the partner yes handler.
        optinPartnerNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (optinPartnerNo.isChecked())
                    optinPartnerYes.setChecked(false);
                else
                    optinPartnerYes.setChecked(true);
                enableValidateButton();

            }
        });

        // Corporate profiles are refused: the selection snaps back to individual and a message
        // explains it.
        corporate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                corporate.setChecked(false);
                individual.setChecked(true);
                errorDialog("Désolé,\n\n" +
                        "Mon Inter ne permet pas la création d'un compte client avec un profil \"Professionnel\". " +
                        "Créez votre compte client sur l'application mobile Drive Intermarché.");
            }
        });

        // Card removal is confirmed by the activity's dialog; the result comes back as
        // FidDeletedEvent.
        supFidLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((UserDetailsV2Activity) getActivity()).displayFidDeleteDialog();

            }
        });


        // Account deletion asks for confirmation first. The positive button is labelled "Non" and
        // the negative "Oui", and the deletion is wired to the cancel click listener.
        suppAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final UserDeleteDialog dialogWhite = new UserDeleteDialog();
                dialogWhite.setTitle("Suppression de votre compte");
                dialogWhite.setMessage("Attention  !\nVous êtes sur le point de supprimer le compte qui vous donne accès aux programmes et services d'Intermarché :\n" +
                        "  - shop.example et son application mobile Mon Inter\n" +
                        "  - Drive shop.example et ses applications mobiles\n" +
                        "Vous ne pourrez plus profiter des offres, services et avantages réservés aux titulaires d'un compte.\n" +
                        "Si vous possédez un compte drive.shop.example, vous pourrez accéder à vos factures en contactant le Service Client Drive par email " +
                        " support@shop.example ou par téléphone au 0 800 000 000.\nSi vous aviez renseigné une Carte Intermarché, la suppression de votre compte ne la résiliera pas. Par conséquent, vous continuerez à bénéficier de ses avantages et à recevoir les offres et informations liées à votre Carte Intermarché.\n" +
                        "Si vous ne le souhaitez pas, vous pouvez exercer vos droits d'accès, de modification, de rectification et de suppression des informations vous concernant d'une des manières suivantes :\n  - en écrivant au Service Carte - CS 00000 - 00000 Ville Exemple cedex,\n  - en envoyant un e mail à l'adresse suivante : loyalty@shop.example,\n  " +
                        "- en remplissant un nouveau bulletin d'adhésion disponible à l'accueil du magasin qui vous a délivré votre Carte Intermarché" +
                        "\nEtes vous sur de vouloir supprimer votre compte ?");
                dialogWhite.setPositiveButtonText("Non");
                dialogWhite.setNegativeButtonText("Oui");
                dialogWhite.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the deletion, then blocks the screen with a progress dialog until
                        // onDeleteUserEvent dismisses it.
                        DataManager.getInstance().deleteUserAccount(getActivity());
                        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.user_details_loading_delete_account), true);
                        progressDialog.setCancelable(false);
                        dialogWhite.dismiss();
                    }
                });
                ((BaseActivity) getActivity()).showDialog(dialogWhite);
            }
        });
        // Birth-date picker that cannot be cancelled by tapping outside and has no close cross.
        fidDobContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SpannableString span = new SpannableString(
                        getString(R.string.connection_fid_dob));

                final DateDialog dialog = new DateDialog(span);
                dialog.setShowButton(true);
                dialog.setCancelable(false);
                dialog.setCrossButtonVisible(false);
                dialog.setClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // Setting the text fires the shared watcher when it is attached. The age
                        // taken from the dialog is what checkData tests.
                        fidDob.setText(dialog.getDOB());

                        age = dialog.getAge();
                        dialog.dismiss();
                    }
                });
                // The tag lets the fragment manager tell this dialog apart from the terms dialog.
                dialog.show(getFragmentManager(), "tag_verif");

            }
        });

        // Card creation is delegated to the activity; its result returns through fidCreateUser,
        // which onCreateView and backUpUser read.
        createFid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((UserDetailsV2Activity) getActivity()).launchCreateFid();
            }
        });
        // The spinner needs its adapter before any snapshot, because backUpUser reads the selected
        // item.
        initSpinnerCountry();
        // Built here but attached only by setChangeListener, after the fields are filled.
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {


            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {


            }

            @Override
            public void afterTextChanged(final Editable s) {

                enableValidateButton();

            }
        };
        // Watchers are not attached yet; restoreUser or onResume attaches them once the fields
        // hold their values.
        isChangeListenerOk = false;
        // Individual is the only accepted profile, so it starts selected.
        individual.setChecked(true);
        corporate.setChecked(false);
        age = 0;
        ScrollView view = (ScrollView) root.findViewById(R.id.user_details_profile_scrollview);
        // The scroll view takes focus before its children, so touching an empty area pulls focus
        // away from the edit texts.
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the touch to the scroll view, so scrolling still works.
                return false;
            }
        });

        // During a requalification, email change and card adding are hidden.
        if (DataManager.getInstance().getCurrentUser().getStatutRequalifCU2() != null && DataManager.getInstance().getCurrentUser().getRequalif().equals("true")) {
            emailContainer.setVisibility(View.GONE);
            fidAddContainer.setVisibility(View.GONE);
        }

        // A non-empty server list of rejected CU2 fields is drawn as red borders.
        if (DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null && !DataManager.getInstance().getCurrentUser().getCu2FieldsError().equals("")) {
            highLightErrors(DataManager.getInstance().getCurrentUser().getCu2FieldsError());
        }

        // Only some layouts contain the push section; this check keeps init working without it.
        if (root.findViewById(R.id.user_push_radiogroup) != null) {
            root.findViewById(R.id.top_title_separator).setVisibility(View.VISIBLE);
            root.findViewById(R.id.bottom_title_separator).setVisibility(View.GONE);
            // The radios show the stored push choice.
            if (DataManager.getInstance().getIsBatchPushAllowed()) {
                radioButtonPushYes.setChecked(true);
            } else {
                radioButtonPushNo.setChecked(true);
            }
            // Each push radio writes the choice both to the push helper and to DataManager, so the
            // two stay in step.
            radioButtonPushYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (radioButtonPushYes.isChecked()) {
                        BatchHelper.setPushOptin(true);
                        DataManager.getInstance().saveIsBatchPushAllowed(true);
                    } else {
                        BatchHelper.setPushOptin(false);
                        DataManager.getInstance().saveIsBatchPushAllowed(false);
                    }
                }
            });
            radioButtonPushNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (radioButtonPushNo.isChecked()) {
                        BatchHelper.setPushOptin(false);
                        DataManager.getInstance().saveIsBatchPushAllowed(false);
                    } else {
                        BatchHelper.setPushOptin(true);
                        DataManager.getInstance().saveIsBatchPushAllowed(true);
                    }
                }
            });
        }
    }

    /**
     * Splits the comma-separated field list from the server and draws a red border on every view
     * whose key appears in an entry. Matching uses contains, so an entry "prenom" also passes the
     * "nom" test and borders both name fields. The address keys follow backUpUser's mapping:
     * adresse1 floor, adresse2 building, adresse3 street, adresse4 postal box.
     */
    private void highLightErrors(final String rcErrors) {

        String[] ErrorFieldList = rcErrors.split(",");
        if (ErrorFieldList.length > 0)
            for (String field : ErrorFieldList) {
                // setBackground exists only from API 16, after ICE_CREAM_SANDWICH_MR1, so older
                // devices fall back to setBackgroundDrawable. Every block below repeats this
                // choice.
                if (field.contains("nom"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        userName.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        userName.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("prenom"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        userFirstName.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        userFirstName.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("dateN"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        fidDobContainer.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        fidDobContainer.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("tel"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        userLandLine.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        userLandLine.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("mob"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        userCell.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        userCell.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("adresse1"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        userFloor.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        userFloor.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("adresse2"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        userBuilding.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        userBuilding.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("adresse3"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        userAdress.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        userAdress.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("adresse4"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        userPBox.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        userPBox.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("codePostal"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        userZip.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        userZip.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("ville"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        userTown.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        userTown.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                if (field.contains("pays"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        spinnerCountry.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                    else
                        spinnerCountry.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_red_border));
                // A single optins entry borders all five offer groups, using the transparent
                // variant of the border drawable.
                if (field.contains("optins"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
                        optinCell.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                        optinLandLine.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                        optinEmail.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                        optinMail.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                        optinPartner.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                    } else {
                        optinCell.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                        optinLandLine.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                        optinEmail.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                        optinMail.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                        optinPartner.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));

                    }
                // Civility errors border the container of both buttons rather than either button.
                if (field.contains("civilite"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        civilityContainer.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                    else
                        civilityContainer.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                // Card number and card store errors both border the whole card block.
                if (field.contains("numfid") || field.contains("pdvFid"))
                    if (UIUtils.isAfterVersion(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
                        fidContainer.setBackground(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));
                    else
                        fidContainer.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.register_fid_edit_container_background_transparent_red_border));


            }
    }

    /**
     * Attaches the shared watcher to every text field and the birth-date view, adds a spinner
     * listener, and records that in isChangeListenerOk. A second call would add the watcher to
     * each field again; onResume checks the flag to avoid that.
     */
    private void setChangeListener() {
        userName.addTextChangedListener(textWatcher);
        userFirstName.addTextChangedListener(textWatcher);
        userAdress.addTextChangedListener(textWatcher);
        userPBox.addTextChangedListener(textWatcher);
        userBuilding.addTextChangedListener(textWatcher);
        userFloor.addTextChangedListener(textWatcher);
        userZip.addTextChangedListener(textWatcher);
        userTown.addTextChangedListener(textWatcher);
        userLandLine.addTextChangedListener(textWatcher);
        userCell.addTextChangedListener(textWatcher);
        userEmail.addTextChangedListener(textWatcher);
        userEmailConf.addTextChangedListener(textWatcher);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                // A country change matters because checkData's phone and postal-code rules depend
                // on the country.
                enableValidateButton();

            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
        fidDob.addTextChangedListener(textWatcher);
        isChangeListenerOk = true;
    }

    /**
     * Detaches everything setChangeListener attached, so restoreUser can fill fields without each
     * setText triggering enableValidateButton and a new snapshot.
     */
    private void removeChangeListener() {

        userName.removeTextChangedListener(textWatcher);
        userFirstName.removeTextChangedListener(textWatcher);
        userAdress.removeTextChangedListener(textWatcher);
        userPBox.removeTextChangedListener(textWatcher);
        userBuilding.removeTextChangedListener(textWatcher);
        userFloor.removeTextChangedListener(textWatcher);
        userZip.removeTextChangedListener(textWatcher);
        userTown.removeTextChangedListener(textWatcher);
        userLandLine.removeTextChangedListener(textWatcher);
        userCell.removeTextChangedListener(textWatcher);
        userEmail.removeTextChangedListener(textWatcher);
        userEmailConf.removeTextChangedListener(textWatcher);
        spinnerCountry.setOnItemSelectedListener(null);
        fidDob.removeTextChangedListener(textWatcher);
        isChangeListenerOk = false;

    }

    /**
     * Snapshots the form, then shows the validate button when the form differs from the stored
     * user or a requalification is pending; otherwise it hides it. checkUserDetailsChanged calls
     * backUpUser again, so each call snapshots twice.
     */
    private void enableValidateButton() {

        backUpUser();
        if (checkUserDetailsChanged()) {

            createButton.setVisibility(View.VISIBLE);

        } else if (currentUser.getStatutRequalifCU2().equals("1")
                || currentUser.getStatutRequalifCU2().equals("2")
                || currentUser.getRequalif().equals("true"))
            createButton.setVisibility(View.VISIBLE);
        else
            createButton.setVisibility(View.GONE);
    }

    /**
     * Recomputes every per-field flag from the views and returns true only when all required
     * checks pass. Either a street address or a postal box is enough. Building and floor are
     * checked but not required. The birth date matters only when the user has no card number.
     */
    private boolean checkData() {
        isCivilityOk = false;
        isLastNameOk = false;
        isFirstNameOk = false;
        isAdressOk = false;
        ispBoxOk = false;
        IsBuildingOk = false;
        isFloorOk = false;
        isZipCodeOk = false;
        isTownOk = false;
        isCountryOk = false;
        isLandlineOk = false;
        isCellOk = false;
        isOptinMailOK = false;
        isOptinEmailOk = false;
        isOptinCellOk = false;
        isOptinLandLineOk = false;
        isOptinpartnerOk = false;
        isCguOk = false;
        isFidDobOk = false;
        isEmailOk = false;
        emailChanged = false;

        // Civility counts as given when either button is in the selected state.
        if (infosMadam.isSelected() || infosMister.isSelected()) {
            isCivilityOk = true;
        }
        // Names must be non-empty and pass FieldUtils after trimming.
        if (userName.getText().toString() != null && !userName.getText().toString().equals("") && FieldUtils.isNameValid(userName.getText().toString().trim())) {
            isLastNameOk = true;
        }
        if (userFirstName.getText().toString() != null && !userFirstName.getText().toString().equals("") && FieldUtils.isFirstNameValid(userFirstName.getText().toString().trim())) {
            isFirstNameOk = true;
        }
        // Users with a card number skip the age test. Others need an age from 18 to 120: 17 fails,
        // 18 passes, 120 passes, 121 fails.
        if (currentUser.getNumfid() != null && !currentUser.getNumfid().toString().equals("")) {
            isFidDobOk = true;
        } else {
            if (age > 17 && age < 121) {
                isFidDobOk = true;
            }
        }
        // Street, postal box, building, floor and town all use the same FieldUtils address check.
        if (userAdress.getText().toString() != null && !userAdress.getText().toString().equals("") && FieldUtils.isAdressValid(userAdress.getText().toString().trim())) {
            isAdressOk = true;

        }
        if (userPBox.getText().toString() != null && !userPBox.getText().toString().equals("") && FieldUtils.isAdressValid(userPBox.getText().toString().trim())) {
            ispBoxOk = true;

        }
        if (userBuilding.getText().toString() != null && !userBuilding.getText().toString().equals("") && FieldUtils.isAdressValid(userBuilding.getText().toString().trim())) {
            IsBuildingOk = true;

        }
        if (userFloor.getText().toString() != null && !userFloor.getText().toString().equals("") && FieldUtils.isAdressValid(userFloor.getText().toString().trim())) {
            isFloorOk = true;

        }

        if (userTown.getText().toString() != null && !userTown.getText().toString().equals("") && FieldUtils.isAdressValid(userTown.getText().toString().trim())) {
            isTownOk = true;
        }
        // Any non-empty selection counts, so this passes whenever the adapter has a selected item.
        if (spinnerCountry.getSelectedItem() != null && !spinnerCountry.getSelectedItem().toString().equals("")) {
            isCountryOk = true;

        }
        // Email passes when both fields are empty or the typed value equals the stored one. It
        // also passes, setting emailChanged, when the two fields match and differ from the stored
        // email. For example, stored a@x with b@x and b@x is a change, while b@x and c@x fails.
        if ((userEmail.getText().toString().trim().equals("") && userEmailConf.getText().toString().trim().equals("")) ||
                userEmail.getText().toString().trim().equals(DataManager.getInstance().getCurrentUser().getEmail().toString().trim())) {
            isEmailOk = true;


        } else if (userEmail.getText().toString().trim().equals(userEmailConf.getText().toString().trim()) &&
                !userEmail.getText().toString().trim().equals(DataManager.getInstance().getCurrentUser().getEmail().toString().trim())) {
            isEmailOk = true;
            emailChanged = true;
        } else {
            isEmailOk = false;
        }


        // Each offer question only needs one of its two answers ticked.
        if (optinMailYes.isChecked() || optinMailNo.isChecked()) {
            isOptinMailOK = true;

        }
        if (optinEmailYes.isChecked() || optinEmailNo.isChecked()) {
            isOptinEmailOk = true;

        }
        if (optinCellYes.isChecked() || optinCellNo.isChecked()) {
            isOptinCellOk = true;

        }

        if (optinLandLineYes.isChecked() || optinLandLineNo.isChecked()) {
            isOptinLandLineOk = true;

        }

        if (optinPartnerYes.isChecked() || optinPartnerNo.isChecked()) {
            isOptinpartnerOk = true;

        }
        // The box counts only while it is enabled and visible; otherwise it is treated as
        // accepted.
        if (cgu.isEnabled() && cgu.getVisibility() == View.VISIBLE) {
            if (cgu.isChecked())
                isCguOk = true;
        } else {
            isCguOk = true;
        }
        // A filled landline needs an answered landline question and France selected, plus either a
        // number FieldUtils accepts or text exactly 20 characters long. With any other country a
        // filled number fails. An empty landline passes unless the yes answer is ticked.
        if (userLandLine.getText().toString() != null && !userLandLine.getText().toString().equals("")) {
            if (isOptinLandLineOk && spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA)) && FieldUtils.isLandLineNumber(userLandLine.getText().toString())) {
                isLandlineOk = true;
            } else if (isOptinLandLineOk && spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA)) && userLandLine.getText().toString().length() == 20) {
                isLandlineOk = true;
            }

        } else if (!optinLandLineYes.isChecked()) {
            isLandlineOk = true;
        } else {
            isLandlineOk = false;
        }

        // Same rule for the mobile number, using FieldUtils' mobile check and the mobile question.
        if (userCell.getText().toString() != null && !userCell.getText().toString().equals("")) {
            if (isOptinCellOk && spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA)) && FieldUtils.isCellPhoneNumber(userCell.getText().toString())) {
                isCellOk = true;
            } else if (isOptinCellOk && spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA)) && userCell.getText().toString().length() == 20) {
                isCellOk = true;
            }

        } else if (!optinCellYes.isChecked()) {
            isCellOk = true;
        } else {
            isCellOk = false;
        }

        // After trimming, the postal code may be at most 5 characters for France and at most 10
        // elsewhere; an empty code fails. For example, "75001" passes for France and "750010" does
        // not.
        if (userZip.getText().toString() != null && !userZip.getText().toString().equals("")) {
            if (spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA))
                    && userZip.getText().toString().trim().length() < 6) {
                isZipCodeOk = true;
            } else if (!spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA))
                    && userZip.getText().toString().trim().length() < 11) {
                isZipCodeOk = true;
            }
        }


        // Every flag is required except building and floor, and street and postal box are
        // alternatives.
        return isCivilityOk && isLastNameOk && isFirstNameOk && isFidDobOk && (isAdressOk || ispBoxOk) && isZipCodeOk && isTownOk && isCountryOk && isOptinMailOK && isOptinEmailOk && isOptinCellOk && isOptinLandLineOk && isOptinpartnerOk && isLandlineOk && isCellOk && isCguOk && isEmailOk;

    }

    /**
     * Shows the message in a clickable-content dialog through the base activity.
     */
    private void errorDialog(final String msg) {
        SpannableString span = new SpannableString(msg);
        ContentClickableDialog dialog = new ContentClickableDialog(span);
        ((BaseActivity) getActivity()).showDialog(dialog);

    }

    /**
     * Fills the spinner with the map's keys as display names, in map order. backUpUser later maps
     * the chosen name back to its value using a fresh map from the same utility.
     */
    private void initSpinnerCountry() {
        countryList = CountryArrayUtil.createArrayCountryList(getActivity());

        final ArrayList<String> mCountryNames = new ArrayList<String>(
                countryList.keySet());

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.custom_simple_list_item,
                mCountryNames);

        spinnerArrayAdapter
                .setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);

        spinnerCountry.setAdapter(spinnerArrayAdapter);

    }

    /**
     * Picks one message for the first failing flag of the last checkData run, in form order. When
     * only the terms box or the email fails, no branch matches and the generic mandatory-fields
     * text is shown.
     */
    private void errorMsg() {
        String msg = "Veuillez saisir tous les champs obligatoires";

        if (!isCivilityOk) {
            msg = "Veuillez renseigner votre civilité";
        } else if (!isLastNameOk) {
            // Text FieldUtils rejects gets the wrong-name message; otherwise the missing-name
            // message is used.
            if (!FieldUtils.isNameValid(userName.getText().toString().trim())) {
                msg = getString(R.string.connection_fid_error_wrong_last_name);
            } else {
                msg = getString(R.string.connection_fid_error_no_last_name);
            }
        } else if (!isFirstNameOk) {
            if (!FieldUtils.isFirstNameValid(userFirstName.getText().toString().trim())) {
                msg = getString(R.string.connection_fid_error_wrong_first_name);
            } else {
                msg = getString(R.string.connection_fid_error_no_first_name);
            }
        } else if (!isFidDobOk) {
            msg = getString(R.string.connection_fid_error_no_dob);
        } else if (!isAdressOk && !ispBoxOk) {
            // Street and postal box are reported together because either one satisfies checkData.
            msg = "Veuillez renseigner votre adresse ou Lieu dit/Boite postale";
        } else if (!isZipCodeOk) {
            msg = "Veuillez renseigner votre code postal";
        } else if (!isTownOk) {
            msg = "Veuillez renseigner votre ville";
        } else if (!isCountryOk) {
            msg = "Veuillez renseigner votre pays";
        } else if (!isOptinMailOK) {
            // All five offer questions share one message.
            msg = getString(R.string.connection_receive_offer);
        } else if (!isOptinEmailOk) {
            msg = getString(R.string.connection_receive_offer);
        } else if (!isOptinCellOk) {
            msg = getString(R.string.connection_receive_offer);
        } else if (!isOptinLandLineOk) {
            msg = getString(R.string.connection_receive_offer);
        } else if (!isOptinpartnerOk) {
            msg = getString(R.string.connection_receive_offer);
        } else if (!isLandlineOk) {
            msg = "Veuillez renseigner votre numéro de téléphone fixe";
        } else if (!isCellOk) {
            msg = "Veuillez renseigner votre numéro de téléphone mobile";
        }


        // Exactly one message is shown per failed validation.
        errorDialog(msg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Snapshots the form into the activity so onResume, or a new instance of this fragment,
        // can restore it.
        backUpUser();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A snapshot from onPause is restored into the views, which also reattaches the watchers.
        // Without one, the watchers are attached only if missing. Either way the button follows
        // the requalification rule.
        if (((UserDetailsV2Activity) getActivity()).backupUser != null) {
            restoreUser(((UserDetailsV2Activity) getActivity()).backupUser);

            if (currentUser.getStatutRequalifCU2().equals("1") || currentUser.getStatutRequalifCU2().equals("2") || currentUser.getRequalif().equals("true"))
                createButton.setVisibility(View.VISIBLE);
            else
                createButton.setVisibility(View.GONE);
        } else {
            if (!isChangeListenerOk)
                setChangeListener();
            if (currentUser.getStatutRequalifCU2().equals("1") || currentUser.getStatutRequalifCU2().equals("2") || currentUser.getRequalif().equals("true"))
                createButton.setVisibility(View.VISIBLE);
            else
                createButton.setVisibility(View.GONE);
        }
        // Help and progress dialogs left open by a request that never answered are closed on
        // return.
        if (((BaseActivity) getActivity()).isHelpDialogShowing()) {
            ((BaseActivity) getActivity()).dismissHelpDialog();
        }


        if(progressDialog != null)
            progressDialog.dismiss();

    }

    /**
     * Rebuilds the activity's backupUser from the views. It starts from the object DataManager
     * returns as the current user, then overwrites names, birth date, civility, address, optins,
     * country, phones, email and card number with form values. Floor goes to mAddress, building to
     * mAddress2, street to mAddress3 and postal box to mAddress4. This is the snapshot every other
     * method reads, so each call replaces the previous one.
     */
    public void backUpUser() {
        ((UserDetailsV2Activity) getActivity()).backupUser = new User();
        // When DataManager or its user is missing, backupUser stays a fresh empty User.
        if (DataManager.getInstance() != null && DataManager.getInstance().getCurrentUser() != null) {
            ((UserDetailsV2Activity) getActivity()).backupUser = DataManager.getInstance().getCurrentUser();
            ((UserDetailsV2Activity) getActivity()).backupUser.setId(DataManager.getInstance().getCurrentUser().getId());
            ((UserDetailsV2Activity) getActivity()).backupUser.setEmail(DataManager.getInstance().getCurrentUser().getEmail());

            // While a card is being created, identity and store fields come from fidCreateUser
            // instead of the form.
            if (((UserDetailsV2Activity) getActivity()).fidCreateUser != null) {
                ((UserDetailsV2Activity) getActivity()).backupUser.setLastName(((UserDetailsV2Activity) getActivity()).fidCreateUser.getLastName());
                ((UserDetailsV2Activity) getActivity()).backupUser.setFirstName(((UserDetailsV2Activity) getActivity()).fidCreateUser.getFirstName());
                ((UserDetailsV2Activity) getActivity()).backupUser.setBirthDate(((UserDetailsV2Activity) getActivity()).fidCreateUser.getBirthDate());
                ((UserDetailsV2Activity) getActivity()).backupUser.mWantFid = ((UserDetailsV2Activity) getActivity()).fidCreateUser.mWantFid;
                ((UserDetailsV2Activity) getActivity()).backupUser.setPdvFid(((UserDetailsV2Activity) getActivity()).fidCreateUser.getPdvFid());
                if (((UserDetailsV2Activity) getActivity()).fidCreateUser.getPdvPref() != null && !((UserDetailsV2Activity) getActivity()).fidCreateUser.getPdvPref().equals(""))
                    ((UserDetailsV2Activity) getActivity()).backupUser.setPdvPref(((UserDetailsV2Activity) getActivity()).fidCreateUser.getPdvPref());
            } else {
                // Blank form names are skipped, so a blank field keeps the value already on the
                // user.
                if (!userName.getText().toString().trim().equals("")) {
                    ((UserDetailsV2Activity) getActivity()).backupUser.setLastName(userName.getText()
                            .toString());
                }
                if (!userFirstName.getText().toString().trim().equals("")) {
                    ((UserDetailsV2Activity) getActivity()).backupUser.setFirstName(userFirstName.getText()
                            .toString());
                }
                if (!fidDob.getText().toString().trim().equals("")) {
                    ((UserDetailsV2Activity) getActivity()).backupUser.setBirthDate(fidDob.getText().toString());
                    // Age is recomputed from the text so checkData sees the current birth date.
                    age = getAge();
                }
            }

            // A store number chosen on the activity overrides the card store.
            if (((UserDetailsV2Activity) getActivity()).numPdv != null && !((UserDetailsV2Activity) getActivity()).numPdv.equals("")) {
                ((UserDetailsV2Activity) getActivity()).backupUser.setPdvFid(((UserDetailsV2Activity) getActivity()).numPdv);
            }


            // Civility is written only when a button is selected: 2 for madam, 1 for mister.
            if (infosMadam.isSelected() || infosMister.isSelected()) {
                if (infosMadam.isSelected()) {
                    ((UserDetailsV2Activity) getActivity()).backupUser.setCivility(String
                            .valueOf("2"));
                } else {
                    ((UserDetailsV2Activity) getActivity()).backupUser.setCivility(String
                            .valueOf("1"));
                }
            }

            // adresse conso

            ((UserDetailsV2Activity) getActivity()).backupUser.mAddress2 = userBuilding.getText()
                    .toString();
            ((UserDetailsV2Activity) getActivity()).backupUser.mAddress4 = userPBox.getText()
                    .toString();

            ((UserDetailsV2Activity) getActivity()).backupUser.mAddress3 = userAdress.getText()
                    .toString();
            ((UserDetailsV2Activity) getActivity()).backupUser.mAddress = userFloor.getText()
                    .toString();

            ((UserDetailsV2Activity) getActivity()).backupUser
                    .setPostal(userZip.getText().toString());

            ((UserDetailsV2Activity) getActivity()).backupUser.setCity(userTown.getText()
                    .toString());
            ((UserDetailsV2Activity) getActivity()).backupUser.reSetOptim();
            // Optins are rebuilt after the reSetOptim call above. For each answered question, one
            // Optin entry is added and the matching integer flag is set to 1 or 0; unanswered
            // questions add nothing.
            if (optinEmailYes.isChecked() || optinEmailNo.isChecked()) {
                final Optin opti1 = new Optin();

                if (optinEmailYes.isChecked()) {
                    opti1.setOptin("email", "true");
                    ((UserDetailsV2Activity) getActivity()).backupUser.setOptimEmail(1);
                } else {
                    opti1.setOptin("email", "false");
                    ((UserDetailsV2Activity) getActivity()).backupUser.setOptimEmail(0);
                }

                ((UserDetailsV2Activity) getActivity()).backupUser.setOptim(opti1);

            }
            // Partner offers use the optin name "partenaires".
            if (optinPartnerYes.isChecked() || optinPartnerNo.isChecked()) {
                final Optin opti2 = new Optin();
                if (optinPartnerYes.isChecked()) {
                    opti2.setOptin("partenaires", "true");
                    ((UserDetailsV2Activity) getActivity()).backupUser.setOptimPartners(1);
                } else {
                    opti2.setOptin("partenaires", "false");
                    ((UserDetailsV2Activity) getActivity()).backupUser.setOptimPartners(0);
                }
                ((UserDetailsV2Activity) getActivity()).backupUser.setOptim(opti2);

            }

            // Postal mail offers use the optin name "courrier".
            if (optinMailYes.isChecked() || optinMailNo.isChecked()) {
                final Optin opti3 = new Optin();
                if (optinMailYes.isChecked()) {
                    opti3.setOptin("courrier", "true");
                    ((UserDetailsV2Activity) getActivity()).backupUser.setOptimMail(1);
                } else {
                    opti3.setOptin("courrier", "false");
                    ((UserDetailsV2Activity) getActivity()).backupUser.setOptimMail(0);
                }
                ((UserDetailsV2Activity) getActivity()).backupUser.setOptim(opti3);

            }
            // Mobile offers use the optin name "mobile".
            if (optinCellYes.isChecked() || optinCellNo.isChecked()) {
                final Optin opti4 = new Optin();
                if (optinCellYes.isChecked()) {
                    opti4.setOptin("mobile", "true");
                    ((UserDetailsV2Activity) getActivity()).backupUser.setOptimCell(1);
                } else {
                    opti4.setOptin("mobile", "false");
                    ((UserDetailsV2Activity) getActivity()).backupUser.setOptimCell(0);
                }
                ((UserDetailsV2Activity) getActivity()).backupUser.setOptim(opti4);

            }
            // Landline offers use the optin name "fixe".
            if (optinLandLineYes.isChecked() || optinLandLineNo.isChecked()) {
                final Optin opti5 = new Optin();
                if (optinLandLineYes.isChecked()) {
                    opti5.setOptin("fixe", "true");
                    ((UserDetailsV2Activity) getActivity()).backupUser.setOptimLandLine(1);
                } else {
                    opti5.setOptin("fixe", "false");
                    ((UserDetailsV2Activity) getActivity()).backupUser.setOptimLandLine(0);
                }
                ((UserDetailsV2Activity) getActivity()).backupUser.setOptim(opti5);

            }

            // The country is stored as the map value for the selected display name; a name missing
            // from the map gives null.
            final LinkedHashMap<String, String> mCountryList = CountryArrayUtil
                    .createArrayCountryList(getActivity());

            ((UserDetailsV2Activity) getActivity()).backupUser.setCountry(mCountryList.get(spinnerCountry
                    .getSelectedItem().toString()));

            ((UserDetailsV2Activity) getActivity()).backupUser.setPhoneNumber(userLandLine.getText()
                    .toString());

            ((UserDetailsV2Activity) getActivity()).backupUser.setMobileNumber(userCell.getText()
                    .toString());

            ((UserDetailsV2Activity) getActivity()).backupUser.setEmail(userEmail.getText().toString());
            // The card number is copied only when the field has text, so an empty field leaves the
            // user's number as it was.
            if (!userNumFid.getText().toString().equals("")) {
                ((UserDetailsV2Activity) getActivity()).backupUser.setNumfid(userNumFid.getText().toString());

            }


        }
    }

    /**
     * Fills the views from a user with the watchers detached, then reattaches them at the end, so
     * filling does not trigger snapshots. Text fields are set only when the user value is
     * non-blank, so existing text stays when the source is empty. It also locks identity fields
     * when a card is attached or requested, and decides which card blocks are visible.
     */
    public void restoreUser(final User user) {

        removeChangeListener();

        // -1 means no civility. 2 selects madam, 1 selects mister, and other values leave the
        // buttons as they are.
        if (user.getCivility() != -1) {
            if (user.getCivility() == Integer.valueOf("2")) {
                infosMister.setSelected(false);
                infosMadam.setSelected(true);

            } else if (user.getCivility() == Integer.valueOf("1")) {
                infosMister.setSelected(true);
                infosMadam.setSelected(false);

            }
        }

        // Values are trimmed before display, so the form never shows surrounding spaces from the
        // stored data.
        if (user.getLastName() != null && !user.getLastName().toString().trim().equals("")) {
            userName.setText(user.getLastName().toString().trim());
        }
        if (user.getFirstName() != null && !user.getFirstName().toString().trim().equals("")) {
            userFirstName.setText(user.getFirstName().toString().trim());
        }
        if (user.getBirthDate() != null && !user.getBirthDate().toString().trim().equals(""))
            fidDob.setText(user.getBirthDate().toString().trim());
        // mAddress is shown in the floor field, matching the mapping backUpUser writes back.
        if (user.mAddress != null && !user.mAddress.trim().equals("")) {
            userFloor.setText(user.mAddress.toString().trim());
        }

        if (user.mAddress2 != null && !user.mAddress2.trim().equals("")) {
            userBuilding.setText(user.mAddress2.toString().trim());
        }
        if (user.mAddress3 != null && !user.mAddress3.trim().equals("")) {
            userAdress.setText(user.mAddress3.toString().trim());
        }
        if (user.mAddress4 != null && !user.mAddress4.trim().equals("")) {
            userPBox.setText(user.mAddress4.toString().trim());
        }

        if (user.getPostal() != null && !user.getPostal().trim().equals("")) {
            userZip.setText(user.getPostal().toString().trim());
        }
        if (user.getCity() != null && !user.getCity().trim().equals("")) {
            userTown.setText(user.getCity().toString().trim());
        }
        // Optins from the user's list take precedence; each known name sets its yes/no pair from
        // the value "true". For courrier, mobile and fixe the pair is restored only when requalif
        // is "false". Otherwise both radios are cleared, so the user must answer again before
        // checkData passes.
        if (user.getOptins() != null && user.getOptins().size() > 0) {
            for (final Optin optin : user.getOptins()) {
                if (optin.getNomOptin().equals("email")) {
                    if (optin.getValeurOptin().equals("true")) {
                        optinEmailYes.setChecked(true);
                        optinEmailNo.setChecked(false);
                    } else {
                        optinEmailYes.setChecked(false);
                        optinEmailNo.setChecked(true);
                    }

                } else if (optin.getNomOptin().equals("partenaires")) {
                    if (optin.getValeurOptin().equals("true")) {
                        optinPartnerYes.setChecked(true);
                        optinPartnerNo.setChecked(false);
                    } else {
                        optinPartnerYes.setChecked(false);
                        optinPartnerNo.setChecked(true);
                    }

                } else if (optin.getNomOptin().equals("courrier")) {
                    if (user.getRequalif().toString().equals("false")) {
                        if (optin.getValeurOptin().equals("true")) {
                            optinMailYes.setChecked(true);
                            optinMailNo.setChecked(false);
                        } else {
                            optinMailYes.setChecked(false);
                            optinMailNo.setChecked(true);

                        }
                    } else {
                        optinMailYes.setChecked(false);
                        optinMailNo.setChecked(false);
                    }

                } else if (optin.getNomOptin().equals("mobile")) {
                    if (user.getRequalif().toString().equals("false")) {
                        if (optin.getValeurOptin().equals("true")) {
                            optinCellYes.setChecked(true);
                            optinCellNo.setChecked(false);
                        } else {
                            optinCellYes.setChecked(false);
                            optinCellNo.setChecked(true);
                        }
                    } else {
                        optinCellYes.setChecked(false);
                        optinCellNo.setChecked(false);
                    }

                } else if (optin.getNomOptin().equals("fixe")) {
                    if (user.getRequalif().toString().equals("false")) {
                        if (optin.getValeurOptin().equals("true")) {
                            optinLandLineYes.setChecked(true);
                            optinLandLineNo.setChecked(false);
                        } else {
                            optinLandLineYes.setChecked(false);
                            optinLandLineNo.setChecked(true);
                        }
                    } else {
                        optinLandLineYes.setChecked(false);
                        optinLandLineNo.setChecked(false);
                    }

                }
            }
        } else {
            // Without a list, the integer flags are used: 1 ticks yes, 0 ticks no, and anything
            // else leaves both unchecked. The exception is postal mail, mobile and landline, which
            // default to no when requalif is "false".
            if (user.isOptimEmail() == 1) {
                optinEmailYes.setChecked(true);
                optinEmailNo.setChecked(false);
            } else if (user.isOptimEmail() == 0) {
                optinEmailYes.setChecked(false);
                optinEmailNo.setChecked(true);
            } else {
                optinEmailYes.setChecked(false);
                optinEmailNo.setChecked(false);
            }

            if (user.isOptimPartners() == 1) {
                optinPartnerYes.setChecked(true);
                optinPartnerNo.setChecked(false);
            } else if (user.isOptimPartners() == 0) {
                optinPartnerYes.setChecked(false);
                optinPartnerNo.setChecked(true);
            } else {
                optinPartnerYes.setChecked(false);
                optinPartnerNo.setChecked(false);
            }
            if (user.isOptimMail() == 1) {
                optinMailYes.setChecked(true);
                optinMailNo.setChecked(false);
            } else if (user.isOptimMail() == 0) {
                optinMailYes.setChecked(false);
                optinMailNo.setChecked(true);
            } else if (user.getRequalif() != null && user.getRequalif().toString().equals("false")) {
                optinMailYes.setChecked(false);
                optinMailNo.setChecked(true);
            } else {
                optinMailYes.setChecked(false);
                optinMailNo.setChecked(false);
            }

            if (user.isOptimCell() == 1) {
                optinCellYes.setChecked(true);
                optinCellNo.setChecked(false);
            } else if (user.isOptimCell() == 0) {
                optinCellYes.setChecked(false);
                optinCellNo.setChecked(true);
            } else if (user.getRequalif() != null && user.getRequalif().toString().equals("false")) {
                optinCellYes.setChecked(false);
                optinCellNo.setChecked(true);
            } else {
                optinCellYes.setChecked(false);
                optinCellNo.setChecked(false);
            }

            if (user.isOptimLandLine() == 1) {
                optinLandLineYes.setChecked(true);
                optinLandLineNo.setChecked(false);
            } else if (user.isOptimLandLine() == 0) {
                optinLandLineYes.setChecked(false);
                optinLandLineNo.setChecked(true);
            } else if (user.getRequalif() != null && user.getRequalif().toString().equals("false")) {
                optinLandLineYes.setChecked(false);
                optinLandLineNo.setChecked(true);
            } else {
                optinLandLineYes.setChecked(false);
                optinLandLineNo.setChecked(false);
            }
        }
        // Age is refreshed from the restored birth date so checkData does not test a stale value.
        if (fidDob.getText().toString().trim() != null && !fidDob.getText().toString().trim().equals("")) {
            age = getAge();
        }
        if (user.getPhoneNumber() != null && !user.getPhoneNumber().trim().equals("")) {
            userLandLine.setText(user.getPhoneNumber().toString().trim());
        }
        if (user.getMobileNumber() != null && !user.getMobileNumber().trim().equals("")) {
            userCell.setText(user.getMobileNumber().toString().trim());
        }
        // Both email fields receive the stored email, so checkData sees an unchanged email until
        // the user edits it.
        if (user.getEmail() != null && !user.getEmail().equals("")) {
            userEmail.setText(user.getEmail().toString().trim());
            userEmailConf.setText(user.getEmail().toString().trim());
        }
        // With a card number, the card block replaces the add-card block and the name, first name
        // and card number fields are locked with a lock icon. The birth date is locked only if one
        // is known.
        if (user.getNumfid() != null && !user.getNumfid().equals("")) {
            fidAddContainer.setVisibility(View.GONE);
            fidContainer.setVisibility(View.VISIBLE);
            userNumFid.setText(user.getNumfid());
            userNumFid.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_lock, 0);
            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_lock, 0);
            userName.setEnabled(false);
            userNumFid.setEnabled(false);
            userFirstName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_lock, 0);
            userFirstName.setEnabled(false);
            if (user.getBirthDate() != null && !user.getBirthDate().equals("")) {
                fidDobContainer.setEnabled(false);
                imageView.setImageResource(R.drawable.ic_user_lock);
            } else {
                fidDobContainer.setEnabled(true);
            }

        } else {
            // Without a card, the add-card block is offered only when the current user is outside
            // a requalification.
            if (DataManager.getInstance() != null && DataManager.getInstance().getCurrentUser() != null &&
                    DataManager.getInstance().getCurrentUser().getRequalif() != null &&
                    (DataManager.getInstance().getCurrentUser().getRequalif().equals("true")
                            || DataManager.getInstance().getCurrentUser().getStatutRequalifCU2() != null)) {
                fidAddContainer.setVisibility(View.GONE);
            } else {
                fidAddContainer.setVisibility(View.VISIBLE);
            }
            fidContainer.setVisibility(View.GONE);
            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            userFirstName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            userName.setEnabled(true);
            userFirstName.setEnabled(true);
            // No lock icon is needed when nothing is locked.
            imageView.setVisibility(View.INVISIBLE);

        }

        // A requested card (mWantFid "true") or demat status "1" hides both card blocks and locks
        // the identity fields, overriding the branch above.
        if (user.mWantFid != null && user.mWantFid.equals("true") ||
                user.getStatusCarteFidDemat() != null && user.getStatusCarteFidDemat().equals("1")) {
            fidContainer.setVisibility(View.GONE);
            fidAddContainer.setVisibility(View.GONE);

            userNumFid.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_lock, 0);
            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_lock, 0);
            userName.setEnabled(false);
            userNumFid.setEnabled(false);
            userFirstName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_lock, 0);
            userFirstName.setEnabled(false);
            fidDobContainer.setEnabled(false);
            imageView.setImageResource(R.drawable.ic_user_lock);
            imageView.setVisibility(View.VISIBLE);

        }

        // The phone fields never show a drawable.
        userCell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        userLandLine.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Push radios are set from storage on every restore.
        if (DataManager.getInstance().getIsBatchPushAllowed()) {
            radioButtonPushYes.setChecked(true);
        } else {
            radioButtonPushNo.setChecked(true);
        }

        // Watchers come back last so later user edits are tracked.
        setChangeListener();
    }

    /**
     * Snapshots the form and reports whether it needs sending. Any typed email text counts as a
     * change; otherwise the string forms of the current user and the backup are compared. When
     * they match, a pending requalification with the postal mail, mobile and landline questions
     * all answered still counts as a change.
     */
    public Boolean checkUserDetailsChanged() {
        backUpUser();

        if (((UserDetailsV2Activity) getActivity()).backupUser != null) {

            if (userEmail.getText().toString().equals("") &&
                    userEmailConf.getText().toString().equals("")) {
                if (DataManager.getInstance() != null &&
                        DataManager.getInstance().getCurrentUser().toString().equals(((UserDetailsV2Activity) getActivity()).backupUser.toString())) {
                    // During requalification those three questions are cleared by restoreUser, so
                    // answering all of them is what turns an unchanged form into one worth
                    // sending.
                    if (((UserDetailsV2Activity) getActivity()).backupUser.getRequalif() != null &&
                            ((UserDetailsV2Activity) getActivity()).backupUser.getRequalif().equals("true") &&
                            (optinMailYes.isChecked() || optinMailNo.isChecked()) &&
                            (optinCellYes.isChecked() || optinCellNo.isChecked()) &&
                            (optinLandLineYes.isChecked() || optinLandLineNo.isChecked())) {
                        return true;
                    } else {
                        return false;
                    }

                } else
                    return true;
            } else
                return true;
        } else {
            return false;
        }


    }

    /**
     * Sends the difference between the stored user and the backup through modifyUserInfos, then
     * prepares the local copy. The backup's email is put back to the stored one and a requalif
     * "true" becomes "false" before the backup is saved locally. The server's answer arrives in
     * onModifyUserEvent.
     */
    public void updateUserInfo() {

        // The diff must be built before the backup's email and requalif are changed below, since
        // createUserForUpdate reads both.
        DataManager.getInstance().modifyUserInfos(createUserForUpdate(DataManager.getInstance().getCurrentUser(), ((UserDetailsV2Activity) getActivity()).backupUser));
        if (((UserDetailsV2Activity) getActivity()).backupUser.getEmail() != null &&
                !((UserDetailsV2Activity) getActivity()).backupUser.getEmail().toString().trim().equals(DataManager.getInstance().getCurrentUser().getEmail().toString().trim())) {
            ((UserDetailsV2Activity) getActivity()).backupUser.setEmail(DataManager.getInstance()
                    .getCurrentUser().getEmail().toString().trim());
        }
        if (((UserDetailsV2Activity) getActivity()).backupUser.getRequalif() != null &&
                ((UserDetailsV2Activity) getActivity()).backupUser.getRequalif().equals("true"))
            ((UserDetailsV2Activity) getActivity()).backupUser.setRequalif("false");
        DataManager.getInstance().insertOrUpdateUser(((UserDetailsV2Activity) getActivity()).backupUser);

    }

    /**
     * Builds a user with the current id and the address fields that differ from the original. A
     * field is taken when the original is null and the final is not, or when both exist and
     * differ; a null final never clears a value. If anything changed, every non-null final address
     * part is copied so the whole address is sent, and an existing CU2 status is reset to empty.
     */
    public User createUserForOrda(final User originalUser, final User finalUser) {
        final User user = new User();
        user.setId(DataManager.getInstance().getUserId());
        if (originalUser.mAddress != null) {
            if (finalUser.mAddress != null && !originalUser.mAddress.equals(finalUser.mAddress)) {
                user.mAddress = finalUser.mAddress;
            }
        } else if (finalUser.mAddress != null) {
            user.mAddress = finalUser.mAddress;
        }
        if (originalUser.mAddress2 != null) {
            if (finalUser.mAddress2 != null && !originalUser.mAddress2.equals(finalUser.mAddress2)) {
                user.mAddress2 = finalUser.mAddress2;
            }
        } else if (finalUser.mAddress2 != null) {
            user.mAddress2 = finalUser.mAddress2;
        }
        if (originalUser.mAddress3 != null) {
            if (finalUser.mAddress3 != null && !originalUser.mAddress3.equals(finalUser.mAddress3)) {
                user.mAddress3 = finalUser.mAddress3;
            }
        } else if (finalUser.mAddress3 != null) {
            user.mAddress3 = finalUser.mAddress3;
        }
        if (originalUser.mAddress4 != null) {
            if (finalUser.mAddress4 != null && !originalUser.mAddress4.equals(finalUser.mAddress4)) {
                user.mAddress4 = finalUser.mAddress4;
            }
        } else if (finalUser.mAddress4 != null) {
            user.mAddress4 = finalUser.mAddress4;
        }
        if (originalUser.getPostal() != null) {
            if (finalUser.getPostal() != null && !originalUser.getPostal().equals(finalUser.getPostal())) {
                user.setPostal(finalUser.getPostal());
            }
        } else if (finalUser.getPostal() != null) {
            user.setPostal(finalUser.getPostal());
        }
        if (originalUser.getCity() != null) {
            if (finalUser.getCity() != null && !originalUser.getCity().equals(finalUser.getCity())) {
                user.setCity(finalUser.getCity());
            }
        } else if (finalUser.getCity() != null) {
            user.setCity(finalUser.getCity());
        }
        if (originalUser.getCountry() != null) {
            if (finalUser.getCountry() != null && !originalUser.getCountry().equals(finalUser.getCountry())) {
                user.setCountry(finalUser.getCountry());
            }
        } else if (finalUser.getCountry() != null) {
            user.setCountry(finalUser.getCountry());
        }
        // Second pass, reached only when at least one part changed. For example, city A changed to
        // B with postal 1 unchanged: the first pass took city B, and this pass also adds postal 1
        // and the other filled parts.
        if (user.mAddress != null || user.mAddress2 != null || user.mAddress3 != null ||
                user.mAddress4 != null || user.getCity() != null || user.getPostal() != null || user.getCountry() != null) {
            if (originalUser.mAddress != null) {
                if (finalUser.mAddress != null) {
                    user.mAddress = finalUser.mAddress;
                }
            } else if (finalUser.mAddress != null) {
                user.mAddress = finalUser.mAddress;
            }
            if (originalUser.mAddress2 != null) {
                if (finalUser.mAddress2 != null) {
                    user.mAddress2 = finalUser.mAddress2;
                }
            } else if (finalUser.mAddress2 != null) {
                user.mAddress2 = finalUser.mAddress2;
            }
            if (originalUser.mAddress3 != null) {
                if (finalUser.mAddress3 != null) {
                    user.mAddress3 = finalUser.mAddress3;
                }
            } else if (finalUser.mAddress3 != null) {
                user.mAddress3 = finalUser.mAddress3;
            }
            if (originalUser.mAddress4 != null) {
                if (finalUser.mAddress4 != null) {
                    user.mAddress4 = finalUser.mAddress4;
                }
            } else if (finalUser.mAddress4 != null) {
                user.mAddress4 = finalUser.mAddress4;
            }
            if (originalUser.getPostal() != null) {
                if (finalUser.getPostal() != null) {
                    user.setPostal(finalUser.getPostal());
                }
            } else if (finalUser.getPostal() != null) {
                user.setPostal(finalUser.getPostal());
            }
            if (originalUser.getCity() != null) {
                if (finalUser.getCity() != null) {
                    user.setCity(finalUser.getCity());
                }
            } else if (finalUser.getCity() != null) {
                user.setCity(finalUser.getCity());
            }
            if (originalUser.getCountry() != null) {
                if (finalUser.getCountry() != null) {
                    user.setCountry(finalUser.getCountry());
                }
            } else if (finalUser.getCountry() != null) {
                user.setCountry(finalUser.getCountry());
            }

            //Réinitialisation du statut CU2 si changement d'adresse quelque
            //soit la particularité de l'utilisateur (tel? fid? , les 2?)
            if (originalUser.getStatutRequalifCU2() != null) {
                user.setStatutRequalifCU2("");
            }
        }

        return user;
    }


    /**
     * Builds the update payload as a diff between the stored user and the backup, then adds fields
     * that must be sent regardless. Later blocks can overwrite earlier ones, so order matters. For
     * example, the requalification country can be replaced by the country diff, and pdvFid set
     * from the original is replaced when the final one differs.
     */
    public User createUserForUpdate(final User originalUser,
                                    final User finalUser) {

        final User user = new User();
        user.setId(DataManager.getInstance().getUserId());
        // Civility is sent whenever the two integer values differ.
        if (originalUser.getCivility() != finalUser.getCivility()) {
            user.setCivility(String.valueOf(finalUser.getCivility()));
        }

        // Names, birth date, address parts, postal code and city follow the same diff rule: take
        // the final value when the original is null, or when both exist and differ.
        if (originalUser.getLastName() != null) {
            if (finalUser.getLastName() != null && !originalUser.getLastName().equals(finalUser.getLastName())) {
                user.setLastName(finalUser.getLastName());
            }
        } else if (finalUser.getLastName() != null) {
            user.setLastName(finalUser.getLastName());
        }
        if (originalUser.getFirstName() != null) {
            if (finalUser.getFirstName() != null && !originalUser.getFirstName().equals(finalUser.getFirstName())) {
                user.setFirstName(finalUser.getFirstName());
            }
        } else if (finalUser.getFirstName() != null) {
            user.setFirstName(finalUser.getFirstName());
        }
        if (originalUser.getBirthDate() != null) {
            if (finalUser.getBirthDate() != null && !originalUser.getBirthDate().equals(finalUser.getBirthDate())) {
                user.setBirthDate(finalUser.getBirthDate());
            }
        } else if (finalUser.getBirthDate() != null) {
            user.setBirthDate(finalUser.getBirthDate());
        }


        if (originalUser.mAddress != null) {
            if (finalUser.mAddress != null && !originalUser.mAddress.equals(finalUser.mAddress)) {
                user.mAddress = finalUser.mAddress;
            }
        } else if (finalUser.mAddress != null) {
            user.mAddress = finalUser.mAddress;
        }
        if (originalUser.mAddress2 != null) {
            if (finalUser.mAddress2 != null && !originalUser.mAddress2.equals(finalUser.mAddress2)) {
                user.mAddress2 = finalUser.mAddress2;
            }
        } else if (finalUser.mAddress2 != null) {
            user.mAddress2 = finalUser.mAddress2;
        }
        if (originalUser.mAddress3 != null) {
            if (finalUser.mAddress3 != null && !originalUser.mAddress3.equals(finalUser.mAddress3)) {
                user.mAddress3 = finalUser.mAddress3;
            }
        } else if (finalUser.mAddress3 != null) {
            user.mAddress3 = finalUser.mAddress3;
        }
        if (originalUser.mAddress4 != null) {
            if (finalUser.mAddress4 != null && !originalUser.mAddress4.equals(finalUser.mAddress4)) {
                user.mAddress4 = finalUser.mAddress4;
            }
        } else if (finalUser.mAddress4 != null) {
            user.mAddress4 = finalUser.mAddress4;
        }
        if (originalUser.getPostal() != null) {
            if (finalUser.getPostal() != null && !originalUser.getPostal().equals(finalUser.getPostal())) {
                user.setPostal(finalUser.getPostal());
            }
        } else if (finalUser.getPostal() != null) {
            user.setPostal(finalUser.getPostal());
        }
        if (originalUser.getCity() != null) {
            if (finalUser.getCity() != null && !originalUser.getCity().equals(finalUser.getCity())) {
                user.setCity(finalUser.getCity());
            }
        } else if (finalUser.getCity() != null) {
            user.setCity(finalUser.getCity());
        }

        // Phone rule: if the original had a number and the final is null or empty, the string "0"
        // is sent; a different non-empty number is sent; an equal number is omitted. When the
        // original had none, any non-null final value is sent as is.
        if (originalUser.getPhoneNumber() != null) {
            if (finalUser.getPhoneNumber() != null && !finalUser.getPhoneNumber().equals("")) {
                if (!originalUser.getPhoneNumber().equals(finalUser.getPhoneNumber())) {
                    user.setPhoneNumber(finalUser.getPhoneNumber());
                }
            } else
                user.setPhoneNumber("0");
        } else if (finalUser.getPhoneNumber() != null) {
            user.setPhoneNumber(finalUser.getPhoneNumber());
        }
        // Same rule for the mobile number.
        if (originalUser.getMobileNumber() != null) {
            if (finalUser.getMobileNumber() != null && !finalUser.getMobileNumber().equals("")) {
                if (!originalUser.getMobileNumber().equals(finalUser.getMobileNumber())) {
                    user.setMobileNumber(finalUser.getMobileNumber());
                }
            } else
                user.setMobileNumber("0");
        } else if (finalUser.getMobileNumber() != null) {
            user.setMobileNumber(finalUser.getMobileNumber());
        }

        // A changed card number also sends the activity's store number plus the full name and
        // birth date, falling back to the original values where the final ones are null.
        if (originalUser.getNumfid() != null) {
            if (finalUser.getNumfid() != null && !originalUser.getNumfid().equals(finalUser.getNumfid())) {
                user.setNumfid(finalUser.getNumfid());
                user.setPdvFid(((UserDetailsV2Activity) getActivity()).numPdv);
                if (originalUser.getLastName() != null) {
                    if (finalUser.getLastName() != null) {
                        user.setLastName(finalUser.getLastName());
                    } else {
                        user.setLastName(originalUser.getLastName());
                    }
                } else if (finalUser.getLastName() != null) {
                    user.setLastName(finalUser.getLastName());
                }
                if (originalUser.getFirstName() != null) {
                    if (finalUser.getFirstName() != null) {
                        user.setFirstName(finalUser.getFirstName());
                    } else {
                        user.setFirstName(originalUser.getFirstName());
                    }
                } else if (finalUser.getFirstName() != null) {
                    user.setFirstName(finalUser.getFirstName());
                }
                if (originalUser.getBirthDate() != null) {
                    if (finalUser.getBirthDate() != null) {
                        user.setBirthDate(finalUser.getBirthDate());
                    } else {
                        user.setBirthDate(originalUser.getBirthDate());
                    }
                } else if (finalUser.getBirthDate() != null) {
                    user.setBirthDate(finalUser.getBirthDate());
                }

            }
        } else if (finalUser.getNumfid() != null) {
            user.setNumfid(finalUser.getNumfid());

        }


        // Optins are compared between the original's isOptim values and the final's FromJson
        // values. When they differ, an entry carrying the final isOptim value is added, "true" for
        // 1 and "false" otherwise.
        user.reSetOptim();
        if (originalUser.isOptimEmail() != finalUser.isOptimEmailFromJson()) {
            final Optin opti1 = new Optin();

            if (finalUser.isOptimEmail() == 1) {
                opti1.setOptin("email", "true");
            } else {
                opti1.setOptin("email", "false");
            }

            user.setOptim(opti1);

        }

        if (originalUser.isOptimPartners() != finalUser.isOptimPartnersFromJson()) {
            final Optin opti2 = new Optin();
            if (finalUser.isOptimPartners() == 1) {
                opti2.setOptin("partenaires", "true");
            } else {
                opti2.setOptin("partenaires", "false");
            }
            user.setOptim(opti2);

        }

        if (originalUser.isOptimMail() != finalUser.isOptimMailFromJson()) {
            final Optin opti3 = new Optin();
            if (finalUser.isOptimMail() == 1) {
                opti3.setOptin("courrier", "true");
            } else {
                opti3.setOptin("courrier", "false");
            }
            user.setOptim(opti3);
        }

        if (originalUser.isOptimCell() != finalUser.isOptimCellFromJson()) {
            final Optin opti4 = new Optin();
            if (finalUser.isOptimCell() == 1) {
                opti4.setOptin("mobile", "true");
            } else {
                opti4.setOptin("mobile", "false");
            }
            user.setOptim(opti4);
        }

        if (originalUser.isOptimLandLine() != finalUser.isOptimLandLineFromJson()) {
            final Optin opti5 = new Optin();
            if (finalUser.isOptimLandLine() == 1) {
                opti5.setOptin("fixe", "true");
            } else {
                opti5.setOptin("fixe", "false");
            }
            user.setOptim(opti5);
        }
        // The email is sent only when both fields are filled, equal, and different from the
        // original.
        if (!userEmail.getText().toString().trim().equals("") &&
                !userEmailConf.getText().toString().trim().equals("") &&
                userEmail.getText().toString().trim().equals(userEmailConf.getText().toString().trim()) &&
                !userEmail.getText().toString().trim().equals(originalUser.getEmail().toString().trim())) {
            user.setEmail(userEmail.getText().toString().trim());
        }
        // The original pdvFid is sent by default; the blocks below may replace it.
        if (originalUser.getPdvFid() != null && !originalUser.getPdvFid().equals("")) {

            user.setPdvFid(originalUser.getPdvFid());
        }

        // A requested card sends the name and birth date straight from the form, plus the final
        // store.
        if (finalUser.mWantFid != null && finalUser.mWantFid.equals("true")) {
            user.mWantFid = "true";
            user.setLastName(userName.getText().toString().trim());
            user.setFirstName(userFirstName.getText().toString().trim());
            user.setBirthDate(fidDob.getText().toString().trim());
            user.setPdvFid(finalUser.getPdvFid());
        }

        // During requalification the three contact offers and the country from the spinner are
        // sent regardless of the diff.
        if (originalUser.getRequalif().toString().equals("true")) {

            user.setRequalif("true");
            final Optin opti3 = new Optin();
            if (finalUser.isOptimMail() == 1) {
                opti3.setOptin("courrier", "true");
            } else {
                opti3.setOptin("courrier", "false");
            }
            user.setOptim(opti3);

            final Optin opti4 = new Optin();
            if (finalUser.isOptimCell() == 1) {
                opti4.setOptin("mobile", "true");
            } else {
                opti4.setOptin("mobile", "false");
            }
            user.setOptim(opti4);

            final Optin opti5 = new Optin();
            if (finalUser.isOptimLandLine() == 1) {
                opti5.setOptin("fixe", "true");
            } else {
                opti5.setOptin("fixe", "false");
            }
            user.setOptim(opti5);

            final LinkedHashMap<String, String> mCountryList = CountryArrayUtil.createArrayCountryList(getActivity());
            user.setCountry(mCountryList.get(spinnerCountry.getSelectedItem().toString()));
        }
        if (originalUser.getCountry() != null) {
            if (finalUser.getCountry() != null && !originalUser.getCountry().equals(finalUser.getCountry())) {
                user.setCountry(finalUser.getCountry());
            }
        } else if (finalUser.getCountry() != null) {
            user.setCountry(finalUser.getCountry());
        }

        // Any existing CU2 status is reset to empty in the payload.
        if (originalUser.getStatutRequalifCU2() != null) {
            user.setStatutRequalifCU2("");
        }

        // Preferred store and card store follow the same null-or-different diff rule as the other
        // fields.
        if (originalUser.getPdvPref() != null) {
            if (finalUser.getPdvPref() != null && !originalUser.getPdvPref().equals(finalUser.getPdvPref())) {
                user.setPdvPref(finalUser.getPdvPref());
            }
        } else if (finalUser.getPdvPref() != null) {
            user.setPdvPref(finalUser.getPdvPref());
        }
        if (originalUser.getPdvFid() != null) {
            if (finalUser.getPdvFid() != null && !originalUser.getPdvFid().equals(finalUser.getPdvFid())) {
                user.setPdvFid(finalUser.getPdvFid());
            }
        } else if (finalUser.getPdvFid() != null) {
            user.setPdvFid(finalUser.getPdvFid());
        }

        return user;
    }

    /**
     * Joins the backup's address parts, postal code, city and country into one string and shows it
     * in the address error dialog with the server error.
     */
    private void showPopupOrda(RCError rcError) {
        final String fullAddress = RChelper.concateneAddress(
                ((UserDetailsV2Activity) getActivity()).backupUser.mAddress,
                ((UserDetailsV2Activity) getActivity()).backupUser.mAddress2,
                ((UserDetailsV2Activity) getActivity()).backupUser.mAddress3,
                ((UserDetailsV2Activity) getActivity()).backupUser.mAddress4,
                ((UserDetailsV2Activity) getActivity()).backupUser.getPostal(),
                ((UserDetailsV2Activity) getActivity()).backupUser.getCity(),
                ((UserDetailsV2Activity) getActivity()).backupUser.getCountry());

        AddressErrorDialogFragment addressErrorDialogFragment = AddressErrorDialogFragment.newInstance(fullAddress, rcError);

        try {
            addressErrorDialogFragment.show(getFragmentManager(), AddressErrorDialogFragment.class.getSimpleName());
        } catch (IllegalStateException e) {
            // The dialog cannot be shown in the current fragment state; it is skipped.
        }

    }

    /**
     * Computes whole years between today and the birth date in fidDob. It subtracts the years,
     * then removes one if this year's birthday has not come yet. For example, a birth date of
     * 20/06/Y checked on 10/06/(Y+30) gives 30, and since the months match and 10 < 20 it returns
     * 29.
     */
    public int getAge() {
        GregorianCalendar cal = new GregorianCalendar();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Expects day/month/year separated by slashes; text in any other shape throws from the
        // array index or parseInt.
        String[] dobArray = fidDob.getText().toString().trim().split("/");
        // Calendar months are zero-based, hence the minus one.
        cal.set(Integer.parseInt(dobArray[2]), Integer.parseInt(dobArray[1]) - 1, Integer.parseInt(dobArray[0]));
        int years = year - cal.get(Calendar.YEAR);

        if ((month < cal.get(Calendar.MONTH))
                || ((month == cal.get(Calendar.MONTH)) && (day < cal
                .get(Calendar.DAY_OF_MONTH)))) {
            years--;
        }
        return years;
    }

    /**
     * Shows the terms dialog; it is opened when the terms box is ticked.
     */
    private void launchFidCgu() {
        CguDialog cguDialog = new CguDialog();
        cguDialog.show(getFragmentManager(), "tag_cgu");
    }

    /**
     * Closes the progress dialog and, on the activity's handler, either goes home after a
     * successful deletion or shows the error dialog. The event is ignored when the activity is
     * gone or finishing.
     */
    @Subscribe
    public void onDeleteUserEvent(final DeleteUserEvent event) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(event.isUserDeleted()) {
                        ((UserDetailsV2Activity) getActivity()).launchHomeActivity();
                    } else {
                        final ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.user_details_error_delete_account));
                        ((BaseActivity) getActivity()).showDialog(dialog);
                    }
                }
            });
        }
    }

    /**
     * On success, clears the card, card store and card number from the stored user, saves it,
     * makes it currentUser and refreshes the form so the add-card block returns. On failure, the
     * server's message is shown.
     */
    @Subscribe
    public void onFidDeletedEvent(final FidDeletedEvent event) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (event.isFidDeleted()) {
                        // Records the card removal with the analytics helper.
                        AnalyticsHelper.sendEvent(getActivity(), "Carte fidélité", "Carte fidélité supprimée", null, null);
                        final User tempUser = DataManager.getInstance().getCurrentUser();
                        tempUser.setFidCardV2(null);
                        tempUser.setFidStore(null);
                        tempUser.setNumfid(null);
                        // The user is saved before restoreUser so later reads from DataManager see
                        // the card removed.
                        DataManager.getInstance().getSqlUtils().insertOrUpdateUser(tempUser);
                        currentUser = tempUser;
                        restoreUser(currentUser);
                    } else {
                        ConnectionAlertDialog dialog = new ConnectionAlertDialog(event.getErrorMessage());
                        ((BaseActivity) getActivity()).showDialog(dialog);
                    }
                }
            });
        }
    }

    /**
     * Acts only when the returned user has no CU2 status, null or empty. It then clears the local
     * status and, on the handler, leaves for the profile screen, first showing the email notice
     * when emailChanged is set.
     */
    @Subscribe
    public void onModifyUserEvent(final ModifyUserEvent event) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (((BaseActivity) getActivity()).isHelpDialogShowing()) {
                ((BaseActivity) getActivity()).dismissHelpDialog();
            }
            if (event.getUser().getStatutRequalifCU2() == null || (event.getUser().getStatutRequalifCU2() != null && event.getUser().getStatutRequalifCU2().equals("")))
            {
                DataManager.getInstance().getCurrentUser().setStatutRequalifCU2("");
                ((BaseActivity) getActivity()).getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // With a changed email the user must acknowledge the notice, whose text
                        // includes the new address, before the profile screen opens.
                        if (emailChanged) {
                            final AlertDialogWhite dialog = new AlertDialogWhite();
                            dialog.setMainTextGravity(2);
                            dialog.setCancelable(false);
                            dialog.setTitle("Modification de votre adresse email");
                            dialog.setMessage(getString(R.string.change_email_finish_text, userEmail.getText().toString().trim()));
                            dialog.setMainTextGravity(2);
                            dialog.setCancelButtonVisibility(false);
                            dialog.setContinueClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    ((UserDetailsV2Activity) getActivity()).launchUserProfileActivity();
                                }
                            });
                            ((BaseActivity) getActivity()).showDialog(dialog);
                        } else {
                            ((UserDetailsV2Activity) getActivity()).launchUserProfileActivity();

                        }
                        // The isUserInfoSync flag makes a full user refresh start only once, even
                        // if several modify events arrive.
                        if (DataManager.getInstance().isUserInfoSync == false) {
                            DataManager.getInstance().isUserInfoSync = true;
                            DataManager.getInstance().getUserInfosAsync();
                        }
                    }
                });
            }
        }
    }

    /**
     * Answer to userRcValidation, or the local status "102" event. Data present means failure:
     * messages are joined one per line, and a lone invalid or unknown address error opens the
     * address dialog instead. Without data, a requalification goes to store choice or to
     * selectStoreCu2, and a normal edit asks for confirmation before updateUserInfo.
     */
    @Subscribe
    public void onRcValidityEvent(final RcValidateEvent event) {
        if (!getActivity().isFinishing()) {
            if (((BaseActivity) getActivity()).isHelpDialogShowing()) {
                ((BaseActivity) getActivity()).dismissHelpDialog();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (event.getData() != null) {
                        String errorMsg = "";
                        // The error object sits in the bundle under the exception-reason key.
                        // Without it, or without its list, a generic unavailable message is shown.
                        if ((RCError) event.getData().getSerializable(
                                "mfsc.extra.EXCEPTION_REASON") != null && ((RCError) event.getData()
                                .getSerializable("mfsc.extra.EXCEPTION_REASON")).error != null) {

                            final ArrayList<RCErrorMess> errors = ((RCError) event.getData().getSerializable(
                                    "mfsc.extra.EXCEPTION_REASON")).error;

                            for (RCErrorMess errorMess : errors) {
                                if (errorMsg.equals("")) {
                                    errorMsg = errorMess.mMessage;
                                } else {
                                    errorMsg = errorMsg + "\n" + errorMess.mMessage;
                                }
                            }

                            // Only a single address error gets the dedicated dialog. For example,
                            // one "erreur.adresse.invalide" opens it, while that error plus any
                            // other shows both messages as text.
                            if (errors.size() == 1 && (errors.get(0).mCode.equals("erreur.adresse.invalide") || errors.get(0).mCode.equals("erreur.adresse.introuvable"))) {
                                showPopupOrda((RCError) event.getData().getSerializable(
                                        "mfsc.extra.EXCEPTION_REASON"));
                            } else {
                                errorDialog(errorMsg);
                            }

                        } else {
                            errorDialog("Service temporairement indisponible");
                        }

                    } else if ((DataManager.getInstance().getCurrentUser().getRequalif().toString().equals("true") ||
                            currentUser.getStatutRequalifCU2().equals("1") ||
                            currentUser.getStatutRequalifCU2().equals("2")) &&
                                    (DataManager.getInstance().getCurrentUser().getPdvPref() == null ||
                                            DataManager.getInstance().getCurrentUser().getPdvPref().equals("") ||
                                            (DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null &&
                                                    DataManager.getInstance().getCurrentUser().getCu2FieldsError().contains("pdvPref"))) &&
                                    (((UserDetailsV2Activity) getActivity()).backupUser.getPdvFid() == null ||
                                            ((UserDetailsV2Activity) getActivity()).backupUser.getPdvFid().equals(""))) {

                        ((UserDetailsV2Activity) getActivity()).launchPdvFragmentForRequalif("pdvPref");
                    } else if (DataManager.getInstance().getCurrentUser().getRequalif().toString().equals("true") ||
                            currentUser.getStatutRequalifCU2().equals("1") ||
                            currentUser.getStatutRequalifCU2().equals("2")) {
                        ((UserDetailsV2Activity) getActivity()).selectStoreCu2(DataManager.getInstance().getStore(DataManager.getInstance().getCurrentUser().getPdvPref()));
                    } else {

                        // Normal edits need explicit confirmation: continue sends the update,
                        // cancel only closes the dialog.
                        final AlertDialogWhite dialogWhite = new AlertDialogWhite();
                        dialogWhite.setMainTextGravity(2);
                        dialogWhite
                                .setMessage(getString(R.string.user_details_change_account_details_confirmation));
                        dialogWhite.setContinueClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                updateUserInfo();
                                dialogWhite.dismiss();

                            }
                        });
                        dialogWhite.setCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                dialogWhite.dismiss();
                            }
                        });

                        ((BaseActivity) getActivity()).showDialog(dialogWhite);
                        // Logs the dialog id at warning level after showing it.
                        Log.w("<<<MAT>>>", "validate dialog id : " + dialogWhite.getId());
                    }

                }
            });
        }
    }

}
