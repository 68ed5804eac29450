/*
 * Collects a civility choice, last name, first name and email for a newsletter sign-up, then
 * submits them in two network stages whose answers arrive as Otto events. Tapping validate
 * disables the button and runs checkData. If a check fails, it shows the message getErrorMsg
 * picks. If all pass, it asks DataManager to validate the email, and the answer comes back in
 * onRcValidityEvent. On success that handler builds a User with a civility code and requests a
 * prospect account, whose outcome comes back in onCreateAccountEvent. The validity flags are
 * shared state written by checkData and read by getErrorMsg, so the message is only meaningful
 * right after a check.
 */
package com.zalrofen.moninter.ui.user;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.CreateAccountEvent;
import com.zalrofen.moninter.event.RcEmailPwdValidateEvent;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.uniqueaccount.error.RCError;
import com.zalrofen.moninter.model.uniqueaccount.error.RCErrorMess;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.utils.FieldUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class NewsLettersFragment extends BaseFragment {

    /**
     * The two civility toggles; checkData requires one of them to be selected before anything is
     * sent.
     */
    TypefaceButton mrButton;
    TypefaceButton msButton;
    TypefaceEditText userLastName;
    TypefaceEditText userFirstName;
    TypefaceEditText userEmail;
    TypefaceButton validateButon;
    /**
     * Results of the most recent checkData run. Each field has two flags so getErrorMsg can tell
     * an empty field apart from a filled but invalid one.
     */
    boolean isLastNameOk=false;
    boolean isLastNameEmpty=false;
    boolean isFirstNameOk=false;
    boolean isFirstNameEmpty=false;
    boolean isEmailOk=false;
    boolean isEmailEmpty=false;
    boolean isCivilityOk=false;

    /**
     * Stores the index in the arguments bundle; nothing in this class reads it back.
     */
    public static NewsLettersFragment newInstance(int index) {
        NewsLettersFragment fragment = new NewsLettersFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container, since the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_news_letters, container, false);
        init(view);

        return view;
    }

    private void init(View view){
        mrButton=(TypefaceButton)view.findViewById(R.id.user_details_infos_mister_button);
        msButton=(TypefaceButton)view.findViewById(R.id.user_details_infos_madam_button);
        // Each listener selects its own button and clears the other, so at most one civility is
        // selected at any time.
        mrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mrButton.setSelected(true);
                msButton.setSelected(false);
            }
        });
        msButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mrButton.setSelected(false);
                msButton.setSelected(true);
            }
        });
        userLastName=(TypefaceEditText)view.findViewById(R.id.user_name);
        userFirstName=(TypefaceEditText)view.findViewById(R.id.user_firstname);
        userEmail=(TypefaceEditText)view.findViewById(R.id.user_email);
        validateButon=(TypefaceButton)view.findViewById(R.id.validate_button);
        validateButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before anything else so repeated taps cannot send the request twice;
                // each failure path turns it back on.
                validateButon.setEnabled(false);
                // Only email and names are sent at this stage; civility is added later in
                // onRcValidityEvent, once this validation has answered.
                if(checkData()){
                    final User tempUser = new User();
                    tempUser.setEmail(userEmail.getText().toString().trim());
                    tempUser.setLastName(userLastName.getText().toString().trim());
                    tempUser.setFirstName(userFirstName.getText().toString().trim());
                    DataManager.getInstance().userEmailPwdRcValidation(tempUser);
                }
                else{
                    final AlertDialogWhite errorDialog = new AlertDialogWhite();
                    errorDialog.setMainTextGravity(2);
                    errorDialog.setMessage(getErrorMsg());
                    errorDialog.setCancelButtonVisibility(false);
                    errorDialog.setPositiveButtonText("OK");
                    // The button is re-enabled only when the user presses OK, so it stays disabled
                    // while the error is on screen.
                    errorDialog.setContinueClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            validateButon.setEnabled(true);
                            errorDialog.dismiss();
                        }
                    });
                    errorDialog.show(getFragmentManager(), "field error");
                }
            }
        });
    }

    /**
     * Resets every flag first so results from an earlier tap cannot leak into this one, then tests
     * emptiness and validity separately on the trimmed text. For example, a last name of three
     * spaces trims to empty, so isLastNameEmpty is true and the method returns false whatever
     * FieldUtils says about it.
     */
    private boolean checkData(){
        isLastNameOk=false;
        isLastNameEmpty=false;
        isFirstNameOk=false;
        isFirstNameEmpty=false;
        isEmailOk=false;
        isEmailEmpty=false;
        isCivilityOk=false;

        if(userEmail.getText().toString().trim().isEmpty()){
            isEmailEmpty=true;
        }
        if(FieldUtils.isEmailV2(userEmail.getText().toString().trim())){
            isEmailOk=true;
        }
        if(FieldUtils.isNameValid(userLastName.getText().toString().trim())){
            isLastNameOk=true;
        }
        if(userLastName.getText().toString().trim().isEmpty()){
            isLastNameEmpty=true;
        }
        if(FieldUtils.isFirstNameValid(userFirstName.getText().toString().trim())){
            isFirstNameOk=true;
        }
        if(userFirstName.getText().toString().trim().isEmpty()){
            isFirstNameEmpty=true;
        }
        if(mrButton.isSelected() || msButton.isSelected()){
            isCivilityOk=true;
        }
        // All seven conditions must hold; the empty checks make a blank field fail even if a
        // FieldUtils validator would accept an empty string.
        return isLastNameOk && !isLastNameEmpty && isFirstNameOk && !isFirstNameEmpty && isEmailOk && !isEmailEmpty && isCivilityOk;
    }

    /**
     * Wraps the text in a SpannableString for ContentClickableDialog and shows it through the
     * host, which must therefore be a BaseActivity.
     */
    private void errorDialog(String msg) {
        SpannableString mess = new SpannableString(msg);
        ContentClickableDialog contentDialog = new ContentClickableDialog(mess);
        ((BaseActivity) getActivity()).showDialog(contentDialog);
    }

    /**
     * Reports only the first failure, in a fixed order: civility, email, last name, first name.
     * For example, with no civility selected and an empty email, only the civility message comes
     * back. When every flag passes, the result is an empty string.
     */
    private String getErrorMsg(){
        String msg=new String();
        if(!isCivilityOk){
            msg="Veuillez renseigner votre civilité.";
        }

        else if(isEmailEmpty){
            msg="Veuillez renseigner votre adresse email.";
        }
        else if(!isEmailOk){
            msg="Votre adresse email n'est pas valide.";
        }
        else if(isLastNameEmpty){
            msg="Veuillez renseigner votre nom.";
        }
        else if(!isLastNameOk){
            msg="Votre nom n'est pas valide.";
        }
        else if(isFirstNameEmpty){
            msg="Veuillez renseigner votre prénom.";
        }
        else if(!isFirstNameOk){
            msg="Votre prénom n'est pas valide.";
        }
        return msg;
    }

    /**
     * Handles the email validation answer: a null data bundle means success and triggers the
     * account request, while a non-null bundle carries the failure.
     */
    @Subscribe
    public void onRcValidityEvent(final RcEmailPwdValidateEvent event){
        if (!getActivity().isFinishing()) {
            if(((BaseActivity) getActivity()).isHelpDialogShowing()) {
                ((BaseActivity) getActivity()).dismissHelpDialog();
            }
            // The work is posted through the inherited handler before any views or dialogs are
            // touched.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(event.getData()!=null){
                        String errorMsg="";
                        // The error object is read under the exception-reason key. If it or its
                        // error list is missing, a generic service-unavailable message is shown
                        // instead.
                        if(((RCError)event.getData().getSerializable("mfsc.extra.EXCEPTION_REASON"))!=null && ((RCError)event.getData().getSerializable("mfsc.extra.EXCEPTION_REASON")).error!=null){
                            ArrayList<RCErrorMess> mDataList = ((RCError)event.getData().getSerializable("mfsc.extra.EXCEPTION_REASON")).error;
                            // Messages are joined with newlines, and an entry with the
                            // unique-email code is replaced by a prompt to log in and manage
                            // subscriptions from the personal space. For example, entries with the
                            // unique-email code and then some other code give the login prompt, a
                            // newline, and the second entry's message.
                            for(RCErrorMess error: mDataList){
                                if(errorMsg.equals("")){
                                    if(error.mCode.equals("erreur.email.unique")){
                                        errorMsg="Connectez-vous pour gérer vos abonnements dans la page " +
                                        "Newsletters de votre espace personnel";
                                    }
                                    else{
                                        errorMsg=error.mMessage;
                                    }
                                }
                                else{
                                    if(error.mCode.equals("erreur.email.unique")){
                                        errorMsg=errorMsg+"\n"+"Connectez-vous pour gérer vos abonnements dans la page " +
                                            "Newsletters de votre espace personnel";
                                    }
                                    else{
                                        errorMsg=errorMsg+"\n"+error.mMessage;
                                    }
                                }
                            }

                            errorDialog(errorMsg);
                        }
                        else{
                            errorDialog("Service temporairement indisponible");
                        }
                        // Re-enabled only on failure; on success the button stays disabled until
                        // onCreateAccountEvent answers.
                        validateButon.setEnabled(true);
                    }
                    else{
                        // Rebuilds the user from the current field contents rather than reusing
                        // the object sent for validation, so any edits made while waiting are what
                        // gets submitted.
                        final User tempUser = new User();
                        tempUser.setEmail(userEmail.getText().toString().trim());
                        tempUser.setLastName(userLastName.getText().toString().trim());
                        tempUser.setFirstName(userFirstName.getText().toString().trim());
                        tempUser.setCivility(userFirstName.getText().toString().trim());
                        // Civility is sent as a code: madam gives 2 and mister gives 1.
                        if(msButton.isSelected() || mrButton.isSelected()){
                            if(msButton.isSelected() ){
                                tempUser.setCivility(String.valueOf("2"));
                            }
                            else{
                                tempUser.setCivility(String.valueOf("1"));
                            }
                        }

                        DataManager.getInstance().createAccountProspectRequest(tempUser);
                    }
                    // Dismisses any help dialog still showing once the response has been handled.
                    if(((BaseActivity) getActivity()).isHelpDialogShowing()) {
                        ((BaseActivity) getActivity()).dismissHelpDialog();
                    }

                }
            });
        }
    }

    /**
     * Handles the prospect-account result. On success it shows a confirmation whose OK returns
     * home through NewsLettersActivity, so the host must be that activity. Two known error codes
     * each get their own dialog, and any other code shows nothing.
     */
    @Subscribe
    public void onCreateAccountEvent(final CreateAccountEvent event){
        if (!getActivity().isFinishing()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if(event.isLoginDone()){
                        final AlertDialogWhite dialog = new AlertDialogWhite();
                        dialog.setMainTextGravity(2);
                        dialog.setMainTextSize(14);
                        dialog.setPositiveButtonText("OK");
                        dialog.setContinueButtonVisibility(true);
                        dialog.setCancelButtonVisibility(false);
                        dialog.setHideButtonIcons(true);
                        dialog.setMessage("Votre demande a bien été prise en compte.<br>"+
                                "Vous allez recevoir un email d’activation :<br>"+
                                "veuillez cliquer sur le lien contenu dans cet email pour valider votre abonnement");
                        dialog.setContinueClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                ((NewsLettersActivity) getActivity()).launchHomeActivityByIntent();
                            }
                        });
                        ((BaseActivity) getActivity()).showDialog(dialog);
                    }
                    else if(event.getErrorCode().equals("erreur.email.prospect.unique")){

                        final AlertDialogWhite dialog = new AlertDialogWhite();
                        dialog.setMainTextGravity(2);
                        dialog.setPositiveButtonText("OK");
                        dialog.setContinueButtonVisibility(true);
                        dialog.setCancelButtonVisibility(false);
                        dialog.setHideButtonIcons(true);
                        dialog.setMessage("Cette adresse email est déjà abonnée à la newsletter Intermarché.");
                        dialog.setContinueClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        ((BaseActivity) getActivity()).showDialog(dialog);
                    }
                    else if(event.getErrorCode().equals("erreur.compte.prospect.inactif")){
                        final AlertDialogWhite dialog = new AlertDialogWhite();
                        dialog.setMainTextGravity(2);
                        dialog.setPositiveButtonText("OK");
                        dialog.setContinueButtonVisibility(true);
                        dialog.setCancelButtonVisibility(false);
                        dialog.setHideButtonIcons(true);
                        dialog.setMessage("Ce compte est en attente d'activation");
                        dialog.setContinueClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        ((BaseActivity) getActivity()).showDialog(dialog);
                    }

                    // Runs after every branch, including an unrecognised error code that shows no
                    // dialog, so the form can be submitted again.
                    validateButon.setEnabled(true);
                }
            });
        }
    }

}
