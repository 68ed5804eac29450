/*
 * Lets a user join someone else's shared shopping list by entering an email and a code split
 * across four input fields. Text watchers on every field call updateLoginButton, which enables the
 * submit button only when the input is complete, and the watchers on the first three code fields
 * also move focus forward. A click on the enabled button sends the lower-cased email and the
 * joined code through DataManager and shows a blocking progress dialog. The reply comes later as a
 * ContributorAuthentifiedEvent to the @Subscribe handler, which closes that dialog, saves the
 * received lists locally and reports success or failure.
 */
package com.zalrofen.moninter.ui.contributor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.ContributorAuthentifiedEvent;
import com.zalrofen.moninter.model.ApiProduit;
import com.zalrofen.moninter.model.ApiShoppingList;
import com.zalrofen.moninter.model.Customer;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhiteNoButton;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.utils.FieldUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ContributorParticipateFragment extends BaseFragment {

    private EditText participateEmail;
    /**
     * The first of four code parts; on submit they are joined in order nip1, nip2, nip3, nip4 into
     * one string.
     */
    private EditText nip1;
    private EditText nip2;
    private EditText nip3;
    private EditText nip4;
    private TextView forgotPwd;
    private TypefaceButton validInvite;
    /**
     * Set when a request is sent and set back to null by the event handler, so a non-null value
     * means the progress dialog is still showing.
     */
    private ProgressDialog loadingDialog;

    /**
     * Puts the given index into the fragment arguments under the key "index".
     */
    public static ContributorParticipateFragment newInstance(int index) {

        ContributorParticipateFragment f = new ContributorParticipateFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment, so arguments go
     * through newInstance instead.
     */
    public ContributorParticipateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_contributor_participate, container, false);
        init(rootView);

        return rootView;
    }

    /**
     * Finds the views, wires all listeners and ends with updateLoginButton, so the button starts
     * grey and disabled until the fields hold valid input.
     */
    private void init(View rootView){
        participateEmail = (EditText) rootView.findViewById(R.id.participateEmail);
        nip1 = (EditText) rootView.findViewById(R.id.nip_first_digit);
        nip2 = (EditText) rootView.findViewById(R.id.nip_second_digit);
        nip3 = (EditText) rootView.findViewById(R.id.nip_third_digit);
        nip4 = (EditText) rootView.findViewById(R.id.nip_fourth_digit);
        forgotPwd = (TextView) rootView.findViewById(R.id.forgot_pwd);
        validInvite = (TypefaceButton)rootView.findViewById(R.id.user_details_profile_login_button);
        validInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the enabled state again so a request is only sent when the last
                // updateLoginButton run judged the fields valid.
                if(validInvite.isEnabled()){
                    String myNip = "";
                    try{
                        // The parts are joined as text, so the fields "1", "2", "3", "4" give
                        // "1234", and a leading "0" is kept.
                        myNip = new StringBuilder().append(nip1.getText().toString()).append(nip2.getText().toString()).append(nip3.getText().toString()).append(nip4.getText().toString()).toString();
                    } catch (NumberFormatException nfe){
                        System.out.println("Could not parse " + nfe);
                    }

                    // The email is trimmed and lower-cased, so spaces or capital letters the user
                    // typed do not change the address that is sent.
                    DataManager.getInstance().sendContributorInviteResponse(participateEmail.getText().toString().trim().toLowerCase(), myNip);
                    // The dialog is indeterminate and can't be cancelled, which blocks a second
                    // submit until onContributorAuthentifiedEvent dismisses it.
                    loadingDialog = ProgressDialog.show(ContributorParticipateFragment.this.getActivity(), "", getString(R.string.please_wait), true);
                    loadingDialog.setCancelable(false);
                }
            }
        });

        nip1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change moves focus to the next field, including deleting text, so typing one
                // character per field walks through the code.
                nip2.requestFocus();
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        nip2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nip3.requestFocus();
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        nip3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nip4.requestFocus();
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        nip4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last code field has no next field, so its watcher only refreshes the button
                // state.
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });

        participateEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The email field refreshes the button only after the text has been changed.
                updateLoginButton();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        forgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a fixed lost-code message that hides both dialog buttons and can't be
                // cancelled.
                AlertDialogWhite dialogWhite = new AlertDialogWhite();
                dialogWhite.setMainTextGravity(2);
                dialogWhite.setCancelable(false);
                dialogWhite.setMessage("Code perdu\n\nSi vous ne retrouvez pas votre code secret, vérifiez le dossier SPAM de votre boîte mail ou demandez à votre proche de vous renvoyer une invitation.");
                dialogWhite.setCancelButtonVisibility(false);
                dialogWhite.setContinueButtonVisibility(false);
                dialogWhite.show(getFragmentManager(), "dialog msg code perdu");
            }
        });

        updateLoginButton();
    }

    @Subscribe
    public void onContributorAuthentifiedEvent(ContributorAuthentifiedEvent event){
        // The progress dialog is dismissed first, so it goes away on every outcome, even when the
        // event is null.
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Outcomes: a null event shows nothing; a null flag or a false flag shows a failure
        // dialog; a true flag with a null contributor shows nothing; otherwise the lists are saved
        // and a success dialog is shown.
        if(event != null){
            if(event.getIsContributorAuthentified() != null){
                if(event.getIsContributorAuthentified()){
                    if(event.getContributor() != null){
                        ArrayList<ShoppingList> retour = new ArrayList<ShoppingList>();
                        ArrayList<ApiShoppingList> sharedList = new ArrayList<ApiShoppingList>();
                        // Copies the contributor's shared lists into a new list before looping
                        // over them.
                        sharedList.addAll(event.getContributor().getSharedList());

                        for(ApiShoppingList asl : sharedList){

                            ArrayList<ApiProduit> listApiProduit = new ArrayList<ApiProduit>();
                            listApiProduit.addAll(asl.getApiProduct());

                            // DataManager checks each list's products before the list is turned
                            // into a local ShoppingList.
                            DataManager.getInstance().checkProductList(listApiProduit);

                            ShoppingList sl = asl.toShoppingList();
                            // The owner name, last name and email all come from the first customer
                            // of the contributor. The customer list must not be empty, or get(0)
                            // throws IndexOutOfBoundsException.
                            sl.setOwnerName(((Customer) event.getContributor().getCustomerList().get(0)).getFirstName());
                            sl.setOwnerLastName(((Customer) event.getContributor().getCustomerList().get(0)).getlastName());
                            sl.setOwnerEmail(((Customer) event.getContributor().getCustomerList().get(0)).getEmail());
                            sl.setContributorNumber(event.getContributor().getId());

                            sl.setContributorState(1);
                            // Stores the contributor's email and the code from the event on each
                            // list, next to the contributor id.
                            sl.setContributorEmail(event.getContributor().getEmail());
                            sl.setContributorCode(event.getCode());

                            // update du modèle
                            if(DataManager.getInstance().getSqlUtils().insertOrUpdateShoppingList(sl)){

                                ShoppingList a = DataManager.getInstance().getSqlUtils().getShoppingList(sl.getId());
                                if(a != null) retour.add(a);
                            }
                        }

                        String fisrtName = new String();

                        // The name shown in the success message is the owner's first name when it
                        // is neither null nor empty. Otherwise the owner's email is used. For
                        // example, a first name of "" makes the message show the email.
                        if(((Customer) event.getContributor().getCustomerList().get(0)).getFirstName() != null){
                            if(!((Customer) event.getContributor().getCustomerList().get(0)).getFirstName().equals("")){
                                fisrtName = ((Customer) event.getContributor().getCustomerList().get(0)).getFirstName();
                            } else {
                                fisrtName = ((Customer) event.getContributor().getCustomerList().get(0)).getEmail();
                            }
                        } else {
                            fisrtName = ((Customer) event.getContributor().getCustomerList().get(0)).getEmail();
                        }

                        AlertDialogWhiteNoButton dialogWhite = new AlertDialogWhiteNoButton();
                        dialogWhite.setCancelable(true);
                        dialogWhite.setTitle("Partage de liste réussi");
                        dialogWhite.setMessage("Vous avez désormais accès\nà la liste de " + fisrtName + ".");
                        // show throws IllegalStateException when the event arrives after the
                        // fragment's state was saved. The exception is swallowed, so the late
                        // reply doesn't crash and the dialog is just not shown.
                        try{
                            dialogWhite.show(getFragmentManager(), "dialog fin ajout contrib ok ");
                        } catch(IllegalStateException e){

                        }
                    }
                } else {
                    // A false flag means the server turned down the email and code pair, so a
                    // retry message is shown.
                    AlertDialogWhiteNoButton dialogWhite = new AlertDialogWhiteNoButton();
                    dialogWhite.setCancelable(true);
                    dialogWhite.setTitle("Echec du partage de liste");
                    dialogWhite.setMessage("Nous n'avons pas réussi à accéder à la liste.\nVeuillez vérifier que vous utilisez la bonne\ncombinaison adresse e-mail/code secret.");
                    try{
                        dialogWhite.show(getFragmentManager(), "dialog fin ajout contrib ko");
                    } catch(IllegalStateException e){

                    }
                }
            } else {
                // A null flag gets the same failure text as a rejection; only the dialog tag
                // differs.
                AlertDialogWhiteNoButton dialogWhite = new AlertDialogWhiteNoButton();
                dialogWhite.setCancelable(true);
                dialogWhite.setTitle("Echec du partage de liste");
                dialogWhite.setMessage("Nous n'avons pas réussi à accéder à la liste.\nVeuillez vérifier que vous utilisez la bonne\ncombinaison adresse e-mail/code secret.");
                try{
                    dialogWhite.show(getFragmentManager(), "dialog fin ajout contrib ko 2");
                } catch(IllegalStateException e){

                }
            }
        }
    }

    /**
     * Shows an error dialog when the email is empty and a different one when FieldUtils.isEmail
     * rejects the trimmed text. Nothing is shown for a valid address.
     */
    private void validateEmail() {
        boolean fieldsEmpty = TextUtils.isEmpty(participateEmail.getText().toString());

        if (participateEmail.getText() == null || fieldsEmpty) {
            SpannableString span = new SpannableString(getString(R.string.connection_create_error_empty));
            ContentClickableDialog dialog = new ContentClickableDialog(span);
            ((BaseActivity) getActivity()).showDialog(dialog);
        } else if (!FieldUtils.isEmail(participateEmail.getText().toString().trim())) {
            SpannableString span = new SpannableString(getString(R.string.connection_create_error_unvalid_email));
            ContentClickableDialog dialog = new ContentClickableDialog(span);
            ((BaseActivity) getActivity()).showDialog(dialog);
        }
    }

    /**
     * Enables the button, with the red gradient background, only when the email is non-empty, the
     * trimmed email passes FieldUtils.isEmail and all four code fields are non-empty. Otherwise
     * the button is grey and disabled. For example, a valid email with the third code field empty
     * leaves it disabled.
     */
    private void updateLoginButton(){
        boolean fieldsNotEmpty = !TextUtils.isEmpty(participateEmail.getText().toString());
        boolean fieldsNotNull = participateEmail.getText() != null;
        boolean isEmail = FieldUtils.isEmail(participateEmail.getText().toString().trim());
        boolean isNipNotEmpty = !TextUtils.isEmpty(nip1.getText().toString()) && !TextUtils.isEmpty(nip2.getText().toString()) && !TextUtils.isEmpty(nip3.getText().toString()) && !TextUtils.isEmpty(nip4.getText().toString());

        if (fieldsNotEmpty && fieldsNotNull && isEmail && isNipNotEmpty) {
            validInvite.setBackgroundResource(R.drawable.button_background_red_mfsc_gradient);
            validInvite.setEnabled(true);
        } else {
            validInvite.setBackgroundResource(R.drawable.button_background_grey);
            validInvite.setEnabled(false);
        }
    }
}
