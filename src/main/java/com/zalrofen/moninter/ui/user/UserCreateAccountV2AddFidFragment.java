/*
 * Collects a loyalty card number, both names and a birth date, checks them locally and then has
 * DataManager check them remotely. The host activity picks the layout and the flow. In the account
 * creation host, a yes/no question decides between entering a card (checked remotely) and only
 * recording whether a card is wanted; the details host shows the card fields at once; in
 * FidAddActivity the number can also come from a scanner. Continue runs checkData, shows a
 * blocking progressDialog and calls fidAddCheckAsync, and the @Subscribe handlers continue the
 * chain, dismiss that dialog and navigate. onPause and onResume carry the entries through the
 * host's getUser_2() or backupUser.
 */
package com.zalrofen.moninter.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.FidAddCheckEvent;
import com.zalrofen.moninter.event.ModifyUserEventForCreateAccountAddFid;
import com.zalrofen.moninter.event.RcUserFidValidateEvent;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.uniqueaccount.error.RCError;
import com.zalrofen.moninter.model.uniqueaccount.error.RCErrorMess;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.ClickableEditText;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.dialog.CguDialog;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.ui.dialog.DateDialog;
import com.zalrofen.moninter.ui.dialog.UserChangePwdDialog;
import com.zalrofen.moninter.ui.dialog.UserReqCuDialog;
import com.zalrofen.moninter.ui.fid.FidAddActivity;
import com.zalrofen.moninter.ui.home.HomeActivity;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.FieldUtils;
import com.zalrofen.moninter.utils.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnCheckedChangeListener only for the CGU checkbox, which init wires to this fragment
 * when it is not in creation mode.
 */
public class UserCreateAccountV2AddFidFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener
{

    private LinearLayout fidCreateContainer;
    public CheckBox fidCgu;
    public String cguText;
    /**
     * Read from the arguments in onCreateView. It is false, the Bundle default, when the
     * one-argument newInstance is used, and that turns on the prefilled, CGU-gated mode in init.
     */
    private boolean mIsInCreation;
    /**
     * Created when Continue starts a server check and dismissed by whichever event handler ends
     * that flow. onModifyUserEvent also resets it to null; the other two handlers dismiss it
     * without a null check.
     */
    private ProgressDialog progressDialog;
    private DataManager mDataManager;
    private LinearLayout titleContainer;
    private LinearLayout fidNumberContainer;
    private LinearLayout fidDobContainer;
    /**
     * fidYes/fidNo and fidCreateYes/fidCreateNo are each kept mutually exclusive by the click
     * listeners set in init.
     */
    private RadioButton fidYes;
    private RadioButton fidNo;
    private RadioButton fidCreateYes;
    private RadioButton fidCreateNo;
    private TypefaceButton scanButton;
    private TextView fidDob;
    private ImageView imageView;
    private RelativeLayout fidYesNoContainer;
    private TypefaceButton createButton;
    private ClickableEditText fidNumber;
    private ClickableEditText lastName;
    private ClickableEditText firstName;
    private TextView fidExplanation;
    private ClickableEditText fidDob2;

    /**
     * Age in years from the picked or stored birth date. checkData accepts 18 to 120 inclusive, so
     * the 0 set in init fails until a date is picked or prefilled.
     */
    private int age;
    private static final int ZBAR_SCANNER_REQUEST = 2;
    /**
     * Argument key for the creation flag that onCreateView reads.
     */
    private static final String FRAGMENT_IN_CREATION = "fragment_in_creation";

    /**
     * Leaves the creation flag out, so mIsInCreation becomes false and init prefills the fields
     * from the current user.
     */
    public static UserCreateAccountV2AddFidFragment newInstance(int index)
    {
        UserCreateAccountV2AddFidFragment f = new UserCreateAccountV2AddFidFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);

        f.setArguments(args);
        return f;
    }

    /**
     * Passing true keeps the question and title visible and skips the prefill and the CGU gating
     * in init.
     */
    public static UserCreateAccountV2AddFidFragment newInstance(int index, boolean isInCreation)
    {
        UserCreateAccountV2AddFidFragment f = new UserCreateAccountV2AddFidFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putBoolean(FRAGMENT_IN_CREATION, isInCreation);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // getArguments() is non-null for a fragment built by either factory, since both attach a
        // Bundle.
        mIsInCreation = getArguments().getBoolean(FRAGMENT_IN_CREATION);

        // dataManager
        mDataManager = DataManager.getInstance();

        View root;

        // FidAddActivity gets the layout without the yes/no question; every other host gets the
        // layout with it.
        if(getActivity() instanceof FidAddActivity)
        {
            root = inflater.inflate(R.layout.fragment_user_create_account_v2_add_fid_no_question, container, false);
        }
        else
        {
            root = inflater.inflate(R.layout.fragment_user_create_account_v2_add_fid, container, false);
        }
        init(root);
        return root;
    }

    private void init(View root)
    {
        fidYesNoContainer = (RelativeLayout) root.findViewById(R.id.fid_yes_no_container);
        fidCreateContainer = (LinearLayout) root.findViewById(R.id.fid_create_container);
        fidExplanation = (TextView) root.findViewById(R.id.create_add_fid_explanation);
        fidCgu = (CheckBox) root.findViewById(R.id.create_register_fid_cgu);
        fidNumberContainer = (LinearLayout) root.findViewById(R.id.fid_number_container);
        titleContainer = (LinearLayout) root.findViewById(R.id.title_container);
        fidDobContainer = (LinearLayout) root.findViewById(R.id.fid_dob_container);
        fidYes = (RadioButton) root.findViewById(R.id.fid_yes);
        fidNo = (RadioButton) root.findViewById(R.id.fid_no);
        fidCreateYes = (RadioButton) root.findViewById(R.id.create_yes);
        fidCreateNo = (RadioButton) root.findViewById(R.id.create_no);
        fidDob = (TextView) root.findViewById(R.id.create_register_fid_dob);
        scanButton = (TypefaceButton) root.findViewById(R.id.create_add_fid_scan);
        fidNumber = (ClickableEditText) root.findViewById(R.id.create_add_fid_card_number);
        lastName = (ClickableEditText) root.findViewById(R.id.create_register_fid_lastname);
        firstName = (ClickableEditText) root.findViewById(R.id.create_register_fid_firstname);

        createButton = (TypefaceButton) root.findViewById(R.id.user_create_button);
        // The button starts grey and disabled. Later it is enabled by updateValidateButton, by the
        // UserDetailsV2Activity branch below or by the CGU checkbox.
        createButton.setBackgroundColor(getResources().getColor(
                R.color.check_list_add_button_grey));
        createButton.setBackgroundResource(R.drawable.button_background_grey);
        createButton.setEnabled(false);

        imageView = (ImageView) root.findViewById(R.id.create_register_fid_info);

        // On large and extra-large screens the info icon is set to 40 by 40 in LayoutParams units,
        // which are pixels.
        if (UIUtils.isLargeScreen(getActivity()) || UIUtils.isXLargeScreen((getActivity()))) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = 40;
            layoutParams.height = 40;
            imageView.setLayoutParams(layoutParams);
        }

        // One listener shows the same info text for the clickable parts of the three text fields
        // and for the info icon.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog(getString(R.string.user_create_account_fid_info));
            }
        };

        lastName.setListener(listener);
        firstName.setListener(listener);
        fidNumber.setListener(listener);
        imageView.setClickable(true);
        imageView.setOnClickListener(listener);

        // The scanner is started by FidAddActivity, which hands the read number back through
        // displayScanResult.
        if (getActivity() instanceof FidAddActivity) {
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FidAddActivity) getActivity()).launchScanner();
                }
            });
        }

        // In the creation host the card fields stay hidden until yes is answered, and the create
        // question shows on no.
        if(getActivity() instanceof UserCreateAccountV2Activity)
        {
            fidDobContainer.setVisibility(View.GONE);
            fidNumberContainer.setVisibility(View.GONE);

            // Each listener unchecks or checks the partner button and swaps the containers. After
            // any tap exactly one of the pair is checked, and the Continue state is then
            // recomputed.
            fidYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fidYes.isChecked()) {
                        fidNo.setChecked(false);
                        fidCreateContainer.setVisibility(View.GONE);
                        fidNumberContainer.setVisibility(View.VISIBLE);
                        fidDobContainer.setVisibility(View.VISIBLE);
                    } else {
                        fidNo.setChecked(true);
                        fidCreateContainer.setVisibility(View.VISIBLE);
                        fidNumberContainer.setVisibility(View.GONE);
                        fidDobContainer.setVisibility(View.GONE);
                    }
                    updateValidateButton();
                }
            });

            fidNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fidNo.isChecked()) {
                        fidYes.setChecked(false);
                        fidCreateContainer.setVisibility(View.VISIBLE);
                        fidNumberContainer.setVisibility(View.GONE);
                        fidDobContainer.setVisibility(View.GONE);
                    } else {
                        fidYes.setChecked(true);
                        fidCreateContainer.setVisibility(View.GONE);
                        fidNumberContainer.setVisibility(View.VISIBLE);
                        fidDobContainer.setVisibility(View.VISIBLE);
                    }
                    updateValidateButton();
                }
            });

            fidCreateYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fidCreateYes.isChecked()) {
                        fidCreateNo.setChecked(false);
                    } else {
                        fidCreateNo.setChecked(true);
                    }
                    updateValidateButton();
                }
            });

            fidCreateNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fidCreateNo.isChecked()) {
                        fidCreateYes.setChecked(false);
                    } else {
                        fidCreateYes.setChecked(true);
                    }
                    updateValidateButton();
                }
            });
        }
        else if(getActivity() instanceof UserDetailsV2Activity)
        {
            fidDobContainer.setVisibility(View.VISIBLE);
            fidNumberContainer.setVisibility(View.VISIBLE);
            fidYesNoContainer.setVisibility(View.GONE);
            fidCreateContainer.setVisibility(View.GONE);
            createButton.setBackgroundResource(R.drawable.button_background_red_mfsc_gradient);
            createButton.setEnabled(true);
        }

        // on Continue
        createButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // checkData shows its own error dialog and returns false on bad input. Before
                // returning true it may also copy the fields into the host's user.
                if(checkData())
                {

                    if(getActivity() instanceof UserCreateAccountV2Activity)
                    {
                        // With yes, the server check starts and the flow goes on in the
                        // FidAddCheckEvent handler. With no, only the wish for a card is stored
                        // and the next step opens without any request.
                        if(fidYes.isChecked())
                        {
                            // The dialog can't be cancelled, so it stays up until an event handler
                            // dismisses it.
                            progressDialog = android.app.ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
                            progressDialog.setCancelable(false);
                            DataManager.getInstance().fidAddCheckAsync(lastName.getText().toString(), firstName.getText().toString(), fidNumber.getText().toString(), fidDob.getText().toString());
                        }
                        else
                        {
                            // mWantFid holds the text "true" or "false", which onResume compares
                            // against.
                            if(fidCreateYes.isChecked())
                            {
                                ((UserCreateAccountV2Activity) getActivity()).getUser_2().mWantFid = "true";
                            }
                            else
                            {
                                ((UserCreateAccountV2Activity) getActivity()).getUser_2().mWantFid = "false";
                            }

                            ((UserCreateAccountV2Activity) getActivity()).launchUserDetailsFragment();
                        }
                    }
                    else if(getActivity() instanceof UserDetailsV2Activity || getActivity() instanceof FidAddActivity)
                    {
                        // The details and FidAddActivity hosts always start the server check once
                        // checkData passes.
                        progressDialog = android.app.ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), true);
                        progressDialog.setCancelable(false);
                        DataManager.getInstance().fidAddCheckAsync(lastName.getText().toString(), firstName.getText().toString(), fidNumber.getText().toString(), fidDob.getText().toString());
                    }
                }
            }
        });

        // The date dialog sets both the shown text and age, so the two stay in step. It can't be
        // cancelled and hides its cross, so the user closes it with its button.
        fidDob.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SpannableString span = new SpannableString(getString(R.string.connection_fid_dob));
                final DateDialog dialog = new DateDialog(span);
                dialog.setShowButton(true);
                dialog.setCancelable(false);
                dialog.setCrossButtonVisible(false);
                dialog.setClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        fidDob.setText(dialog.getDOB());
                        age = dialog.getAge();
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), "tag_verif");
            }
        });

        // Reset before the prefill below, so in creation mode a date must be picked before the age
        // check can pass.
        age = 0;

        //Dans le cas ou l'on est pas en creation on fait disparaitre les elements du titre
        if (!mIsInCreation)
        {
            if (getActivity() instanceof FidAddActivity)
            {

            }
            else
            {
                // Hosts other than FidAddActivity also lose the question, the create choice and
                // the title here.
                fidYesNoContainer.setVisibility(View.GONE);
                fidCreateContainer.setVisibility(View.GONE);
                titleContainer.setVisibility(View.GONE);
            }
            // Outside creation the CGU checkbox appears and drives the Continue state through
            // onCheckedChanged.
            fidExplanation.setVisibility(View.VISIBLE);
            fidCgu.setVisibility(View.VISIBLE);
            //pre saisie
            lastName.setText(mDataManager.getCurrentUser().getLastName());
            firstName.setText(mDataManager.getCurrentUser().getFirstName());
            fidDob.setText(mDataManager.getCurrentUser().getBirthDate());
            fidCgu.setOnCheckedChangeListener(this);
            // Age is recomputed from the stored birth date, so the prefilled date goes through the
            // same 18 to 120 check as a picked one.
            age = DateHelper.getAge(mDataManager.getCurrentUser().getBirthDate());

        }
    }

    /**
     * Takes the scanner's result from FidAddActivity. Only a non-empty code is written into the
     * number field; a null or empty code leaves the current number as it is.
     */
    public void displayScanResult(Bitmap bmp, final String code)
    {

        if (!TextUtils.isEmpty(code))
        {
            fidNumber.getEditText().setText(code.toString());
        }
    }

    /**
     * Called from onCheckedChanged each time the CGU checkbox becomes checked.
     */
    private void launchFidCgu()
    {

        CguDialog cguDialog = new CguDialog();
        cguDialog.show(getFragmentManager(), "tag_cgu");
    }

    /**
     * Checks the fields in a fixed order, stops at the first failure and shows a specific dialog
     * for it. When fidYes is not checked, the creation host passes with no checks at all. In the
     * same case FidAddActivity needs a last name, an age of 18 to 120 and a number that
     * FieldUtils.isFidNumberValid accepts, while the first name stays optional.
     */
    private boolean checkData()
    {
        // UserDetailsV2Activity always takes the full checks in the else branch, as if yes were
        // checked.
        if(!fidYes.isChecked() && !(getActivity() instanceof UserDetailsV2Activity))
        {
            if(getActivity() instanceof FidAddActivity)
            {
                // Both names empty gets its own message before the single last-name check.
                if ((firstName.getText() == null || TextUtils.isEmpty(firstName.getText().toString())) && (lastName.getText() == null || TextUtils.isEmpty(lastName.getText().toString())))
                {
                    ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_no_names));
                    ((BaseActivity) getActivity()).showDialog(dialog);
                    return false;
                }
                if (lastName.getText() == null || TextUtils.isEmpty(lastName.getText().toString()))
                {
                    ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_no_last_name));
                    ((BaseActivity) getActivity()).showDialog(dialog);
                    return false;
                }
                //Verifier la date de naissance
                if (fidDob.getText() == null || TextUtils.isEmpty(fidDob.getText().toString()) || age < 18 || age > 120)
                {
                    ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_no_dob));
                    ((BaseActivity) getActivity()).showDialog(dialog);
                    return false;
                }
                //Verifier le numero de fid
                if (fidNumber.getText() == null || TextUtils.isEmpty(fidNumber.getText().toString()) ||!FieldUtils.isFidNumberValid(fidNumber.getText().toString()))
                {
                    ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_number));
                    ((BaseActivity) getActivity()).showDialog(dialog);
                    return false;
                }
            }
        }
        else
        {
            // All four fields missing or invalid at once gets one combined message.
            if ((firstName.getText() == null || TextUtils.isEmpty(firstName.getText().toString()))
                    && (lastName.getText() == null || TextUtils.isEmpty(lastName.getText().toString()))
                    && (fidDob.getText() == null || TextUtils.isEmpty(fidDob.getText().toString()) || age < 18 || age > 120)
                    && (fidNumber.getText() == null || TextUtils.isEmpty(fidNumber.getText().toString()) || !FieldUtils.isFidNumberValid(fidNumber.getText().toString())))
            {
                ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_no_names_no_dob_no_fid_num));
                ((BaseActivity) getActivity()).showDialog(dialog);
                return false;
            }
            if ((firstName.getText() == null || TextUtils.isEmpty(firstName.getText().toString())) && (lastName.getText() == null || TextUtils.isEmpty(lastName.getText().toString())))
            {
                ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_no_names));
                ((BaseActivity) getActivity()).showDialog(dialog);
                return false;
            }
            // These two tests choose a message by what is present. First name empty, last name set
            // and a valid date pass both tests and then fail the first-name check below. First
            // name and date both missing ends at no_first_name_no_dob. First name set with last
            // name and date missing ends at no_name_no_dob.
            if ((firstName.getText() != null && !TextUtils.isEmpty(firstName.getText().toString()))
                    || (fidDob.getText() != null && !TextUtils.isEmpty(fidDob.getText().toString()) && age >= 18 && age <= 120))
            {
                if ((lastName.getText() != null && !TextUtils.isEmpty(lastName.getText().toString()))
                        || (fidDob.getText() != null && !TextUtils.isEmpty(fidDob.getText().toString()) && age >= 18 && age <= 120))
                {
                    if (firstName.getText() == null || TextUtils.isEmpty(firstName.getText().toString()))
                    {
                        ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_no_first_name));
                        ((BaseActivity) getActivity()).showDialog(dialog);
                        return false;
                    }
                    if (lastName.getText() == null || TextUtils.isEmpty(lastName.getText().toString()))
                    {
                        ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_no_last_name));
                        ((BaseActivity) getActivity()).showDialog(dialog);
                        return false;
                    }
                    //Verifier la date de naissance
                    if (fidDob.getText() == null || TextUtils.isEmpty(fidDob.getText().toString()) || age < 18 || age > 120)
                    {
                        ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_no_dob));
                        ((BaseActivity) getActivity()).showDialog(dialog);
                        return false;
                    }
                    //Verifier le numero de fid
                    if (fidNumber.getText() == null || TextUtils.isEmpty(fidNumber.getText().toString()) ||!FieldUtils.isFidNumberValid(fidNumber.getText().toString()))
                    {
                        ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_number));
                        ((BaseActivity) getActivity()).showDialog(dialog);
                        return false;
                    }

                    // On success the trimmed values go to the host's user, which the
                    // FidAddCheckEvent handler reads back for the validation call. In the creation
                    // host mWantFid becomes "false" because a card is given, and FidAddActivity
                    // stores nothing here.
                    if (getActivity() instanceof UserCreateAccountV2Activity)
                    {

                        ((UserCreateAccountV2Activity) getActivity()).getUser_2().setNumfid(fidNumber.getText().toString().trim());
                        ((UserCreateAccountV2Activity) getActivity()).getUser_2().setLastName(lastName.getText().toString().trim());
                        ((UserCreateAccountV2Activity) getActivity()).getUser_2().setFirstName(firstName.getText().toString().trim());
                        ((UserCreateAccountV2Activity) getActivity()).getUser_2().setBirthDate(fidDob.getText().toString().trim());

                        ((UserCreateAccountV2Activity) getActivity()).getUser_2().mWantFid = "false";
                    }
                    else if(getActivity() instanceof UserDetailsV2Activity)
                    {
                        ((UserDetailsV2Activity) getActivity()).backupUser.setNumfid(fidNumber.getText().toString().trim());
                        ((UserDetailsV2Activity) getActivity()).backupUser.setLastName(lastName.getText().toString().trim());
                        ((UserDetailsV2Activity) getActivity()).backupUser.setFirstName(firstName.getText().toString().trim());
                        ((UserDetailsV2Activity) getActivity()).backupUser.setBirthDate(fidDob.getText().toString().trim());
                    }
                }
                else
                {
                    ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_no_name_no_dob));
                    ((BaseActivity) getActivity()).showDialog(dialog);
                    return false;
                }
            }
            else
            {
                ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.connection_fid_error_no_first_name_no_dob));
                ((BaseActivity) getActivity()).showDialog(dialog);
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps the message in a ContentClickableDialog shown by the host, which must be a
     * BaseActivity for the cast to hold.
     */
    private void errorDialog(String msg)
    {
        SpannableString span = new SpannableString(msg);
        ContentClickableDialog dialog = new ContentClickableDialog(span);
        ((BaseActivity) getActivity()).showDialog(dialog);
    }

    /**
     * Handles the result of fidAddCheckAsync on the fragment's handler. A non-null getPdvFid()
     * means the check passed, and its getNumPdv() value is stored with the user.
     */
    @Subscribe
    public void onRcValidityEvent(final FidAddCheckEvent event)
    {
        // Nothing is done while the host is finishing, so no dialog or call is started from a
        // closing activity.
        if(!getActivity().isFinishing())
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (event.getPdvFid() != null)
                    {
                        User user = new User();
                        // In FidAddActivity the current user is changed in place and saved first.
                        // A separate User with the same values then goes to
                        // modifyUserForCreateAccountAddFid, and the progress dialog stays up until
                        // onModifyUserEvent.
                        if(getActivity() instanceof FidAddActivity)
                        {
                            user.setNumfid(fidNumber.getText().toString());
                            user.setLastName(lastName.getText().toString());
                            user.setFirstName(firstName.getText().toString());
                            user.setBirthDate(fidDob.getText().toString());
                            user.setPdvFid(event.getPdvFid().getNumPdv());
                            user.setId(mDataManager.getUserId());
                            User userDb = DataManager.getInstance().getCurrentUser();
                            userDb.setNumfid(fidNumber.getText().toString());
                            userDb.setLastName(lastName.getText().toString());
                            userDb.setFirstName(firstName.getText().toString());
                            userDb.setBirthDate(fidDob.getText().toString());
                            userDb.setPdvFid(event.getPdvFid().getNumPdv());
                            userDb.setId(mDataManager.getUserId());
                            mDataManager.insertOrUpdateUser(userDb);
                            mDataManager.modifyUserForCreateAccountAddFid(user);
                        }
                        else
                        {
                            // Other hosts read back the values checkData stored, keep the
                            // getNumPdv value on the host, and call userFidValidation. The
                            // RcUserFidValidateEvent handler ends this flow and dismisses the
                            // dialog.
                            if(getActivity() instanceof UserCreateAccountV2Activity)
                            {
                                user.setNumfid(((UserCreateAccountV2Activity) getActivity()).getUser_2().getNumfid());
                                user.setLastName(((UserCreateAccountV2Activity) getActivity()).getUser_2().getLastName());
                                user.setFirstName(((UserCreateAccountV2Activity) getActivity()).getUser_2().getFirstName());
                                user.setBirthDate(((UserCreateAccountV2Activity) getActivity()).getUser_2().getBirthDate());
                                user.setPdvFid(event.getPdvFid().getNumPdv());
                                ((UserCreateAccountV2Activity) getActivity()).getUser_2().setPdvFid(event.getPdvFid().getNumPdv());
                            }
                            else if(getActivity() instanceof UserDetailsV2Activity)
                            {
                                user.setNumfid(((UserDetailsV2Activity) getActivity()).backupUser.getNumfid());
                                user.setLastName(((UserDetailsV2Activity) getActivity()).backupUser.getLastName());
                                user.setFirstName(((UserDetailsV2Activity) getActivity()).backupUser.getFirstName());
                                user.setBirthDate(((UserDetailsV2Activity) getActivity()).backupUser.getBirthDate());
                                user.setPdvFid(event.getPdvFid().getNumPdv());
                                ((UserDetailsV2Activity) getActivity()).numPdv = event.getPdvFid().getNumPdv();
                            }

                            DataManager.getInstance().userFidValidation(user);
                        }
                    } else
                    {
                        // On failure the progress dialog closes before the event's own message is
                        // shown.
                        progressDialog.dismiss();

                        ConnectionAlertDialog dialog = new ConnectionAlertDialog(event.getErrorMessage());
                        ((BaseActivity) getActivity()).showDialog(dialog);
                    }
                }
            });

        }

    }

    /**
     * Ends the validation call. Non-null data carries errors; otherwise the card markers are
     * cleared from the current user's error string and the host moves on.
     */
    @Subscribe
    public void onRcValidityEvent(final RcUserFidValidateEvent event)
    {
        if(!getActivity().isFinishing())
        {

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDialog.dismiss();
                    if (event.getData() != null)
                    {
                        String errorMsg = "";
                        // The messages are joined with newlines, so messages A and B show as A, a
                        // line break, then B. With a null list errorMsg stays empty and the dialog
                        // still opens.
                        if (((RCError) event.getData().getSerializable("mfsc.extra.EXCEPTION_REASON")).error != null)
                        {
                            ArrayList<RCErrorMess> errors = ((RCError) event.getData().getSerializable("mfsc.extra.EXCEPTION_REASON")).error;
                            for (RCErrorMess errorMess : errors)
                            {
                                if (errorMsg.equals(""))
                                {
                                    errorMsg = errorMess.mMessage;
                                }
                                else
                                {
                                    errorMsg = errorMsg + "\n" + errorMess.mMessage;
                                }
                            }
                        }

                        errorDialog(errorMsg);
                    }
                    else
                    {
                        // Each marker is removed and the user saved after each change. For example
                        // "pdvFid numfid" becomes " numfid" and then " ".
                        if (DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError().contains("pdvFid"))
                        {
                            User updateLocalUser = DataManager.getInstance().getCurrentUser();
                            String cuFieldErrorToUpdate = updateLocalUser.getCu2FieldsError();
                            cuFieldErrorToUpdate = cuFieldErrorToUpdate.replace("pdvFid", "");
                            updateLocalUser.setCu2FieldsError(cuFieldErrorToUpdate);
                            DataManager.getInstance().insertOrUpdateUser(updateLocalUser, "false");
                        }

                        if (DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError().contains("numfid"))
                        {
                            User updateLocalUser = DataManager.getInstance().getCurrentUser();
                            String cuFieldErrorToUpdate = updateLocalUser.getCu2FieldsError();
                            cuFieldErrorToUpdate = cuFieldErrorToUpdate.replace("numfid", "");
                            updateLocalUser.setCu2FieldsError(cuFieldErrorToUpdate);
                            DataManager.getInstance().insertOrUpdateUser(updateLocalUser, "false");
                        }
                        // Each creation or details host opens its own details step. The
                        // FidAddActivity flow started here goes to onModifyUserEvent instead.
                        if(getActivity() instanceof UserCreateAccountV2Activity)
                        {
                            ((UserCreateAccountV2Activity) getActivity()).launchUserDetailsFragment();
                        }
                        else if(getActivity() instanceof UserDetailsV2Activity)
                        {
                            ((UserDetailsV2Activity) getActivity()).launchUserDetailsFragment();
                        }
                    }
                }
            });

        }

    }

    /**
     * Handles the result of modifyUserForCreateAccountAddFid. On success it saves a sync date,
     * clears the card markers and then shows a dialog chosen by getStatutRequalifCU2() or returns
     * home; on failure it shows the event's message. Unlike the other two handlers, it runs its
     * body directly instead of through handler.post and has no isFinishing check.
     */
    @Subscribe
    public void onModifyUserEvent(ModifyUserEventForCreateAccountAddFid event)
    {
        if (event.getUser() != null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Calendar.getInstance().getTime());   // assigns calendar to given date
            calendar.add(Calendar.DAY_OF_YEAR, -7); // substract 7 day to date
            Date newDate = calendar.getTime(); // returns new date object, seven days in the past
            DataManager.getInstance().saveFidSync(newDate);

            // Here each marker is replaced by a space instead of removed, so "pdvFid numfid" ends
            // as three spaces.
            if (DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError().contains("pdvFid"))
            {
                User updateLocalUser = DataManager.getInstance().getCurrentUser();
                String cuFieldErrorToUpdate = updateLocalUser.getCu2FieldsError().replace("pdvFid", " ");
                updateLocalUser.setCu2FieldsError(cuFieldErrorToUpdate);
                DataManager.getInstance().insertOrUpdateUser(updateLocalUser, "false");
            }

            if (DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null && DataManager.getInstance().getCurrentUser().getCu2FieldsError().contains("numfid"))
            {
                User updateLocalUser = DataManager.getInstance().getCurrentUser();
                String cuFieldErrorToUpdate = updateLocalUser.getCu2FieldsError().replace("numfid", " ");
                updateLocalUser.setCu2FieldsError(cuFieldErrorToUpdate);
                DataManager.getInstance().insertOrUpdateUser(updateLocalUser, "false");
            }

            // An empty status goes to HomeActivity with CLEAR_TOP. "1" opens UserChangePwdDialog,
            // "2" opens UserReqCuDialog, and any other value opens nothing.
            if (!DataManager.getInstance().getCurrentUser().getStatutRequalifCU2().equals(""))
            {

                if (DataManager.getInstance().getCurrentUser().getStatutRequalifCU2().equals("1"))
                {
                    UserChangePwdDialog dialogChangePwd = new UserChangePwdDialog();
                    try
                    {
                        dialogChangePwd.show(getFragmentManager(), "dialog change email");
                    }
                    catch(IllegalStateException ex)
                    {
                        // the dialog is not shown if the fragment state can no longer be changed
                    }
                }
                else if(DataManager.getInstance().getCurrentUser().getStatutRequalifCU2().equals("2"))
                {
                    UserReqCuDialog dialogWhite = new UserReqCuDialog();
                    ((BaseActivity) getActivity()).showDialog(dialogWhite);
                }
            }
            else
            {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else
        {
            ConnectionAlertDialog dialog = new ConnectionAlertDialog(event.getErrorMessage());
            ((BaseActivity) getActivity()).showDialog(dialog);
        }
        ((BaseActivity) getActivity()).getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The null check and the reset to null make this dismissal do nothing when no
                // dialog is open.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Continue is enabled once yes or no is chosen and, while the create question is visible, one
     * of its answers as well. For example, no shows the create container, so the button stays grey
     * until create yes or no is picked; yes hides the container and enables the button at once.
     */
    private void updateValidateButton()
    {
        if(fidYes.isChecked() || fidNo.isChecked())
        {
            if(fidCreateContainer.getVisibility() == View.GONE || fidCreateYes.isChecked() || fidCreateNo.isChecked())
            {
                createButton.setBackgroundResource(R.drawable.button_background_red_mfsc_gradient);
                createButton.setEnabled(true);
            }
            else
            {
                createButton.setBackgroundColor(getResources().getColor(
                        R.color.check_list_add_button_grey));
                createButton.setBackgroundResource(R.drawable.button_background_grey);
                createButton.setEnabled(false);
            }
        }
        else
        {
            createButton.setBackgroundColor(getResources().getColor(
                    R.color.check_list_add_button_grey));
            createButton.setBackgroundResource(R.drawable.button_background_grey);
            createButton.setEnabled(false);
        }
    }


        /**
         * Saves the entries to the host's user so onResume or checkData's caller can use them. A
         * create-yes answer only sets mWantFid to "true". Otherwise each non-blank trimmed field
         * is copied when yes is checked, and mWantFid becomes "false". Blank fields never
         * overwrite stored values.
         */
        @Override
    public void onPause()
    {
        super.onPause();
        if(getActivity() instanceof UserCreateAccountV2Activity)
        {
            if (fidCreateYes.isChecked())
            {
                ((UserCreateAccountV2Activity) getActivity()).getUser_2().mWantFid = "true";
            }
            else
            {
                if(fidYes.isChecked())
                {
                    if (!fidNumber.getText().toString().trim().equals(""))
                    {
                        ((UserCreateAccountV2Activity) getActivity()).getUser_2().setNumfid(fidNumber.getText().toString().trim());
                    }

                    if (!lastName.getText().toString().trim().equals(""))
                    {
                        ((UserCreateAccountV2Activity) getActivity()).getUser_2().setLastName(lastName.getText().toString().trim());
                    }

                    if (!firstName.getText().toString().trim().equals(""))
                    {
                        ((UserCreateAccountV2Activity) getActivity()).getUser_2().setFirstName(firstName.getText().toString().trim());
                    }

                    if (!fidDob.getText().toString().trim().equals(""))
                    {
                        ((UserCreateAccountV2Activity) getActivity()).getUser_2().setBirthDate(fidDob.getText().toString().trim());
                    }
                }

                ((UserCreateAccountV2Activity) getActivity()).getUser_2().mWantFid = "false";
            }
        }
        else if(getActivity() instanceof UserDetailsV2Activity)
        {
            // keep the entered values in the backup user
            if (!fidNumber.getText().toString().trim().equals("")) {
                ((UserDetailsV2Activity) getActivity()).backupUser.setNumfid(fidNumber.getText().toString().trim());
            }

            if (!lastName.getText().toString().trim().equals("")) {
                ((UserDetailsV2Activity) getActivity()).backupUser.setLastName(lastName.getText().toString().trim());
            }

            if (!firstName.getText().toString().trim().equals("")) {
                ((UserDetailsV2Activity) getActivity()).backupUser.setFirstName(firstName.getText().toString().trim());
            }

            if (!fidDob.getText().toString().trim().equals(""))
            {
                ((UserDetailsV2Activity) getActivity()).backupUser.setBirthDate(fidDob.getText().toString().trim());
            }


        }

    }

    /**
     * Restores the creation host's choices only once onPause or the Continue path has set
     * mWantFid. A stored card number means yes, with the fields refilled and age recomputed.
     * Otherwise the create answer comes from mWantFid.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(getActivity() instanceof UserCreateAccountV2Activity)
        {
            if (((UserCreateAccountV2Activity) getActivity()).getUser_2().mWantFid != null)
            {
                // The stored number is tested before mWantFid because the Continue path sets
                // mWantFid to "false" even when a card was entered.
                if(((UserCreateAccountV2Activity) getActivity()).getUser_2().getNumfid()!= null && !((UserCreateAccountV2Activity) getActivity()).getUser_2().getNumfid().equals(""))
                {
                    fidYes.setChecked(true);
                    // Runs the yes button's own listener, so the card fields show as after a tap.
                    fidYes.callOnClick();
                    fidNumber.setText(((UserCreateAccountV2Activity) getActivity()).getUser_2().getNumfid().toString().trim());

                    if(((UserCreateAccountV2Activity) getActivity()).getUser_2().getLastName() != null )
                    {
                        lastName.setText(((UserCreateAccountV2Activity) getActivity()).getUser_2().getLastName().toString().trim());
                    }

                    if(((UserCreateAccountV2Activity) getActivity()).getUser_2().getFirstName() != null )
                    {
                        firstName.setText(((UserCreateAccountV2Activity) getActivity()).getUser_2().getFirstName().toString().trim());
                    }

                    if(((UserCreateAccountV2Activity) getActivity()).getUser_2().getBirthDate() != null)
                    {
                        fidDob.setText(((UserCreateAccountV2Activity) getActivity()).getUser_2().getBirthDate().toString().trim());
                        age = DateHelper.getAge(((UserCreateAccountV2Activity) getActivity()).getUser_2().getBirthDate());
                    }
                }
                else
                    {

                    if(((UserCreateAccountV2Activity) getActivity()).getUser_2().mWantFid.equals("true"))
                    {
                        // setChecked doesn't run the click listeners, so fidCreateNo, the
                        // containers and the Continue state are left as they were.
                        fidYes.setChecked(false);
                        fidCreateYes.setChecked(true);
                    }
                    else
                    {
                        fidYes.setChecked(false);
                        fidCreateYes.setChecked(false);
                    }

                }
            }
        }
        else if(getActivity() instanceof UserDetailsV2Activity)
        {

        }

    }

    /**
     * Only the CGU checkbox is registered here. Each check reopens the CGU dialog and enables
     * Continue, and unchecking greys and disables it regardless of the other answers.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            launchFidCgu();
            createButton.setBackgroundResource(R.drawable.button_background_red_mfsc_gradient);
            createButton.setEnabled(true);
        }
        else
        {
            createButton.setBackgroundColor(getResources().getColor(
                    R.color.check_list_add_button_grey));
            createButton.setBackgroundResource(R.drawable.button_background_grey);
            createButton.setEnabled(false);
        }
    }
}
