/*
 * Shows a dialog after an address check reports an error, letting the user take a proposed
 * address, edit the address, or keep it as typed. newInstance packs the address and RCError into
 * arguments, and onCreateView reads them back. onCreateView then picks the proposal layout from
 * the error's numeric code and leaves OK disabled until a radio choice is made. On OK, onClick may
 * write the choice into the host's user object: getUser_2() on UserCreateAccountV2Activity,
 * backupUser on UserDetailsV2Activity. It then moves that activity to its next step or asks for
 * confirmation before saving through DataManager, and the fragment always dismisses itself after
 * OK.
 */
package com.zalrofen.moninter.ui.dialog.uniqueaccount;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.uniqueaccount.error.ORDAError;
import com.zalrofen.moninter.model.uniqueaccount.error.RCError;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.user.UserCreateAccountV2Activity;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.zalrofen.moninter.utils.RChelper;

public class AddressErrorDialogFragment extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{


    /**
     * Callback type held in mOnEventAction and exposed through its getter and setter.
     */
    public interface OnEventAction {
        void onValidateClick(boolean isdestroy);
    }

    /**
     * User address
     */
    public static final String EXTRA_ADDRESS_USER = "AddressErrorDialogFragment.EXTRA_ADDRESS_USER";
    /**
     * Key for the RCError; like the address, it is stored with putSerializable and read back in
     * onCreateView.
     */
    public static final String EXTRA_RC_ERROR = "AddressErrorDialogFragment.EXTRA_RC_ERROR";

    /**
     * ORDA code check
     *
     */
    public static final int CODE_ORDA_STREET_ERROR = 20;
    public static final int CODE_ORDA_MODIF = 10;
    public static final int CODE_ORDA_UNKNOWN_1 = 15;
    public static final int CODE_ORDA_UNKNOWN_2 = 99;
    public static final int CODE_ORDA_MULTI_ADDRESS = 50;

    /**
     * Selects how initValueWithORda fills the proposal area; several codes share one type, so the
     * mapping from code to type is many-to-one.
     */
    private enum OrdaType{
        ORDA_MODIFY,
        ORDA_UNKNOW,
        ORDA_STREET
    }

    private DataManager mDataManager;
    private String mAddress;
    /**
     * Null when no RCError or no orda part was passed. The proposal radio button is then hidden,
     * so setOrdaRegister, reached only through that button, sees a non-null value from user
     * clicks.
     */
    private ORDAError mOrda;
    private RadioGroup mAddressChoice;
    private Button mPositiveButton;
    private View mRootView;
    private RCError rcError;

    private OnEventAction mOnEventAction;

    /**
     * The values go into the argument Bundle so the fragment manager can restore them if it
     * recreates the fragment. rcError may be null, which onCreateView treats as having no
     * proposal.
     */
    public static AddressErrorDialogFragment newInstance(String address,RCError rcError) {
        AddressErrorDialogFragment f = new AddressErrorDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ADDRESS_USER, address);
        args.putSerializable(EXTRA_RC_ERROR, rcError);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NO_TITLE;

        // STYLE_NO_TITLE drops the dialog title bar, and CustomDialog supplies the theme.
        setStyle(style, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        mRootView = inflater.inflate(R.layout.dialog_address_error, container, true);

        mDataManager = DataManager.getInstance();
        mAddress = getArguments().getString(EXTRA_ADDRESS_USER);
        rcError =  (RCError) getArguments().getSerializable(EXTRA_RC_ERROR);
        // Both the error and its orda part are optional; if either is missing, mOrda is null and
        // the no-proposition layout is used below.
        if(rcError!=null && rcError.orda!=null) {
            mOrda = rcError.orda;
        } else {
            mOrda = null;
        }
        TextView address_text = (TextView) mRootView.findViewById(R.id.register_reminder_address);
        // The entered address is substituted into cc_address_error_reminder as its format
        // argument.
        address_text.setText(getString(R.string.cc_address_error_reminder,mAddress));

        mPositiveButton = (Button) mRootView.findViewById(R.id.dialog_ok);
        // Stays disabled until onCheckedChanged fires, so a user can press OK only once a radio
        // choice exists.
        mPositiveButton.setEnabled(false);

        mPositiveButton.setOnClickListener(this);

        mAddressChoice = (RadioGroup) mRootView.findViewById(R.id.register_address_group);
        mAddressChoice.setOnCheckedChangeListener(this);


        RadioButton ordaRB = (RadioButton)  mRootView.findViewById(R.id.register_address_choice_orda);

        ordaRB.setTextColor(Color.BLACK);
        String addressOrda;


        if(mOrda != null) {

            // mCodeAddr must be a decimal integer string; otherwise Integer.parseInt throws
            // NumberFormatException before any case runs.
            int codeOrda = Integer.parseInt(mOrda.mCodeAddr);



            switch (codeOrda) {
                case CODE_ORDA_MODIF:
                    // The proposal text joins the seven parts of mOrda.mAddress through
                    // RChelper.concateneAddress and is shown on the orda radio button.
                    addressOrda = RChelper.concateneAddress(mOrda.mAddress.mAddress1, mOrda.mAddress.mAddress2, mOrda.mAddress.mAddress3, mOrda.mAddress.mAddress4, mOrda.mAddress.mZipCode, mOrda.mAddress.mCity, mOrda.mAddress.mCountry);
                    initValueWithORda(OrdaType.ORDA_MODIFY,ordaRB,addressOrda);
                    break;
                case CODE_ORDA_MULTI_ADDRESS:
                    // With several candidates, only the tag of the first list entry is shown.
                    // get(0) needs a non-empty mAddressList, and setOrdaRegister uses that same
                    // first entry when it falls back to the list.
                    addressOrda = mOrda.mAddressList.get(0).mTag;
                    initValueWithORda(OrdaType.ORDA_MODIFY,ordaRB,addressOrda);
                    break;
                // Both unknown codes map to ORDA_UNKNOW with an empty address, since that type
                // hides the radio button and ignores the text.
                case CODE_ORDA_UNKNOWN_1:
                    initValueWithORda(OrdaType.ORDA_UNKNOW,ordaRB,"");
                    break;
                case CODE_ORDA_UNKNOWN_2:
                    initValueWithORda(OrdaType.ORDA_UNKNOW,ordaRB,"");
                    break;
                case CODE_ORDA_STREET_ERROR:
                    initValueWithORda(OrdaType.ORDA_STREET,ordaRB,"");
                    break;
                // Any other code leaves the orda radio button visible with its inflated text.
                default:
                    break;
            }

        } else {
            // Without an orda part the dialog behaves as for an unknown code: no proposal, only
            // the no-proposition message.
            initValueWithORda(OrdaType.ORDA_UNKNOW,ordaRB,"");

        }

        RadioButton mKeepRB = (RadioButton) mRootView.findViewById(R.id.register_address_choice_keep);


        // The label is the keep text followed by its second part. Both spans start at the first
        // string's length and end at the total, so with lengths 10 and 8 they cover characters 10
        // to 18. That tail is shrunk to 70% and given style 2, Typeface.ITALIC.
        SpannableString text = new SpannableString(getString(R.string.cc_address_error_keep)+getString(R.string.cc_address_error_keep_underline));
        text.setSpan(new RelativeSizeSpan(0.7f), getString(R.string.cc_address_error_keep).length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(2),getString(R.string.cc_address_error_keep).length(),text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mKeepRB.setText(text, TextView.BufferType.SPANNABLE);

        return mRootView;
    }

    /**
     * ORDA_MODIFY formats addressOrda into the radio button text. Street and unknown hide the
     * button and put their message in register_orda_popup_rouge, which is looked up in mRootView,
     * so this must run after inflation.
     */
    private void initValueWithORda(OrdaType ordaType, RadioButton ordaRB, String addressOrda){

        switch(ordaType){
            case ORDA_MODIFY:
                ordaRB.setText(getString(R.string.cc_address_error_orda, addressOrda));
                break;
            case ORDA_STREET:
                ordaRB.setVisibility(View.GONE);
                ((TextView) mRootView.findViewById(R.id.register_orda_popup_rouge)).setText(getString(R.string.cc_address_error_text_street));
                break;
            case ORDA_UNKNOW:
                ordaRB.setVisibility(View.GONE);
                ((TextView) mRootView.findViewById(R.id.register_orda_popup_rouge)).setText(getString(R.string.cc_address_error_text_no_proposition));
                break;
            // Reached only by an enum constant without its own case, and it mirrors ORDA_UNKNOW.
            default:
                ordaRB.setVisibility(View.GONE);
                ((TextView) mRootView.findViewById(R.id.register_orda_popup_rouge)).setText(getString(R.string.cc_address_error_text_no_proposition));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null) {
            return;
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
    }

    /**
     * Handles only the OK button. The checked radio button decides the action, and the host
     * activity type decides which user object is changed. Other hosts see only the dialog close.
     */
    @Override
    public void onClick(View v) {

        switch ( v.getId()) {
            case R.id.dialog_ok:
                switch (mAddressChoice.getCheckedRadioButtonId()) {
                    case R.id.register_address_choice_orda:
                        // Copies the proposal onto the host's user object first, so the
                        // createUserForUpdate call below already sees the new address.
                        setOrdaRegister();
                        if (getActivity() instanceof UserCreateAccountV2Activity) {

                            // A non-empty getPdvFid becomes the preferred pdv and its store is
                            // selected through DataManager.getStore. A null or empty value sends
                            // the user to launchPdvFragment instead.
                            if(((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid() != null && !((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid().equals("")) {

                                ((UserCreateAccountV2Activity) getActivity()).getUser_2().setPdvPref(((UserCreateAccountV2Activity) getActivity()).getUser_2().getPdvFid());

                                ((UserCreateAccountV2Activity) getActivity()).selectStore(DataManager.getInstance().getStore(((UserCreateAccountV2Activity) getActivity()).getUser_2().getPdvFid()));
                            }

                            else {
                                ((UserCreateAccountV2Activity) getActivity()).launchPdvFragment();
                            }
                        } else if (getActivity() instanceof UserDetailsV2Activity){


                            // && binds tighter than ||, so this reads as (requalif not "true" and
                            // statut neither "1" nor "2") or a non-empty getPdvPref. For example,
                            // requalif "true" with pdvPref "A1" shows the confirmation, while
                            // requalif "true" with an empty pdvPref goes to
                            // launchPdvFragmentForRequalif.
                            if(!DataManager.getInstance().getCurrentUser().getRequalif().toString().equals("true") &&
                                    !DataManager.getInstance().getCurrentUser().getStatutRequalifCU2().equals("1") &&
                                    !DataManager.getInstance().getCurrentUser().getStatutRequalifCU2().equals("2")
                                    || (DataManager.getInstance().getCurrentUser().getPdvPref() != null && !DataManager.getInstance().getCurrentUser().getPdvPref().equals(""))) {
                                 final AlertDialogWhite dialogWhite = new AlertDialogWhite();
                                dialogWhite.setMainTextGravity(2);

                                final User userFull = ((UserDetailsV2Activity) getActivity()).backupUser;
                                // userFull is the edited backupUser, and userDiff is built by
                                // createUserForUpdate from the current user and that backup. Both
                                // are fixed before the confirmation appears, so the listener saves
                                // exactly this state.
                                final User userDiff = ((UserDetailsV2Activity) getActivity()).createUserForUpdate(DataManager.getInstance().getCurrentUser(), ((UserDetailsV2Activity) getActivity()).backupUser);
                                dialogWhite.setMessage(getString(R.string.user_details_change_account_details_confirmation));

                                // On confirm, the diff goes to modifyUserInfos and the full user
                                // is stored with insertOrUpdateUser. Cancel only closes, leaving
                                // the already changed backupUser as it is in memory.
                                dialogWhite.setContinueClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DataManager.getInstance().modifyUserInfos(userDiff);
                                        DataManager.getInstance().insertOrUpdateUser(userFull);
                                        dialogWhite.dismiss();
                                    }
                                });
                                dialogWhite.setCancelClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogWhite.dismiss();
                                    }
                                });
                                ((BaseActivity) getActivity()).showDialog(dialogWhite);
                            } else
                                ((UserDetailsV2Activity)getActivity()).launchPdvFragmentForRequalif("pdvPref");
                        }
                        break;
                    // The create host opens its details fragment, while the details host only
                    // closes this dialog.
                    case R.id.register_address_choice_modify: // Launch user data page
                        if (getActivity() instanceof UserCreateAccountV2Activity) {
                            ((UserCreateAccountV2Activity) getActivity()).launchUserDetailsFragment();
                        } else if(getActivity() instanceof UserDetailsV2Activity){
                            dismiss();
                        }
                        break;
                    case R.id.register_address_choice_keep: // Keep the address as entered

                        // Keeping the entered address sets mStatusAddrOrda to "03" and calls
                        // createDate(true), where setOrdaRegister would copy the proposal's own
                        // status. The pdv step then matches the orda branch.
                        if(getActivity() instanceof UserCreateAccountV2Activity) {

                            ((UserCreateAccountV2Activity) getActivity()).getUser_2().mStatusAddrOrda = "03";
                            ((UserCreateAccountV2Activity) getActivity()).getUser_2().createDate(true);

                            if(((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid() != null && !((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid().equals("")) {

                                ((UserCreateAccountV2Activity) getActivity()).getUser_2().setPdvPref(((UserCreateAccountV2Activity) getActivity()).getUser_2().getPdvFid());

                                ((UserCreateAccountV2Activity) getActivity()).selectStore(DataManager.getInstance().getStore(((UserCreateAccountV2Activity) getActivity()).getUser_2().getPdvFid()));
                            }

                            else {
                                ((UserCreateAccountV2Activity) getActivity()).launchPdvFragment();
                            }
                        } else if(getActivity() instanceof UserDetailsV2Activity) {
                            // Same condition and confirmation as the orda branch, but backupUser
                            // first gets status "03" and createDate(true), so userDiff is computed
                            // after that change.
                            if (!DataManager.getInstance().getCurrentUser().getRequalif().toString().equals("true") &&
                                    !DataManager.getInstance().getCurrentUser().getStatutRequalifCU2().equals("1") &&
                                    !DataManager.getInstance().getCurrentUser().getStatutRequalifCU2().equals("2")
                                    || (DataManager.getInstance().getCurrentUser().getPdvPref() != null && !DataManager.getInstance().getCurrentUser().getPdvPref().equals(""))) {
                                final AlertDialogWhite dialogWhite = new AlertDialogWhite();
                                dialogWhite.setMainTextGravity(2);
                                ((UserDetailsV2Activity) getActivity()).backupUser.mStatusAddrOrda = "03";
                                ((UserDetailsV2Activity) getActivity()).backupUser.createDate(true);
                                final User userFull = ((UserDetailsV2Activity) getActivity()).backupUser;
                                final User userDiff = ((UserDetailsV2Activity) getActivity()).createUserForUpdate(DataManager.getInstance().getCurrentUser(), ((UserDetailsV2Activity) getActivity()).backupUser);
                                dialogWhite.setMessage(getString(R.string.user_details_change_account_details_confirmation));

                                dialogWhite.setContinueClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DataManager.getInstance().modifyUserInfos(userDiff);
                                        DataManager.getInstance().insertOrUpdateUser(userFull);

                                        dialogWhite.dismiss();
                                    }
                                });
                                dialogWhite.setCancelClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogWhite.dismiss();
                                    }
                                });
                                ((BaseActivity) getActivity()).showDialog(dialogWhite);
                            }else
                                ((UserDetailsV2Activity)getActivity()).launchPdvFragmentForRequalif("pdvPref");
                        }
                        break;
                    default:
                        break;
                }
                // Every OK click ends by dismissing this fragment, whichever choice or host
                // applied, even when a nested confirmation dialog has just been shown.
                dismiss();
                break;

            default:
                break;
        }

    }

    /**
     * A single mAddress with non-null mAddress3 copies all address parts, the orda status and a
     * new date via createDate(true). Otherwise, a non-empty mAddressList stores only the first
     * entry's mId, and with neither, or another host type, nothing changes. For example, mAddress
     * present but mAddress3 null falls through to the list check.
     */
    private void setOrdaRegister() {
        if(mOrda.mAddress!= null && mOrda.mAddress.mAddress3 != null ) {
            if(getActivity() instanceof UserCreateAccountV2Activity) {
                ((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress = mOrda.mAddress.mAddress1;
                ((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress3 = mOrda.mAddress.mAddress3;
                ((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress2 = mOrda.mAddress.mAddress2;
                ((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress4 = mOrda.mAddress.mAddress4;
                ((UserCreateAccountV2Activity)getActivity()).getUser_2().setPostal(mOrda.mAddress.mZipCode);
                ((UserCreateAccountV2Activity)getActivity()).getUser_2().setCity(mOrda.mAddress.mCity);
                ((UserCreateAccountV2Activity)getActivity()).getUser_2().setCountry(mOrda.mAddress.mCountry);
                ((UserCreateAccountV2Activity)getActivity()).getUser_2().mStatusAddrOrda = mOrda.mOrdaStatus;
                ((UserCreateAccountV2Activity)getActivity()).getUser_2().createDate(true);
            }else if(getActivity() instanceof UserDetailsV2Activity){
                 ((UserDetailsV2Activity) getActivity()).backupUser.mAddress = mOrda.mAddress.mAddress1;
                ((UserDetailsV2Activity)getActivity()).backupUser.mAddress3 = mOrda.mAddress.mAddress3;
                ((UserDetailsV2Activity)getActivity()).backupUser.mAddress2 = mOrda.mAddress.mAddress2;
                ((UserDetailsV2Activity)getActivity()).backupUser.mAddress4 = mOrda.mAddress.mAddress4;
                ((UserDetailsV2Activity)getActivity()).backupUser.setPostal(mOrda.mAddress.mZipCode);
                ((UserDetailsV2Activity)getActivity()).backupUser.setCity(mOrda.mAddress.mCity);
                ((UserDetailsV2Activity)getActivity()).backupUser.setCountry(mOrda.mAddress.mCountry);
                ((UserDetailsV2Activity)getActivity()).backupUser.mStatusAddrOrda = mOrda.mOrdaStatus;
                ((UserDetailsV2Activity)getActivity()).backupUser.createDate(true);
            }
        } else if(mOrda.mAddressList != null && mOrda.mAddressList.size() > 0) {
            if (getActivity() instanceof UserCreateAccountV2Activity) {
                ((UserCreateAccountV2Activity)getActivity()).getUser_2().mIdAddrOrda = mOrda.mAddressList.get(0).mId;
            }else if(getActivity() instanceof  UserDetailsV2Activity){
                ((UserDetailsV2Activity) getActivity()).backupUser.mIdAddrOrda = mOrda.mAddressList.get(0).mId;
            }
        }
    }

    /**
     * Any selection enables OK; nothing disables it again, so it stays enabled for the rest of the
     * dialog's life.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mPositiveButton.setEnabled(true);
    }

    /**
     * Plain accessors for the listener stored in mOnEventAction.
     */
    public OnEventAction getOnEventAction() {
        return mOnEventAction;
    }

    public void setOnEventAction(OnEventAction mOnEventAction) {
        this.mOnEventAction = mOnEventAction;
    }
}
