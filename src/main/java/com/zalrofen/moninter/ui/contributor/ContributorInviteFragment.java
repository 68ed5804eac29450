/*
 * Collects an invitee's first name, email and a NIP split across four fields, then hands them to
 * ContributorInviteListFragment. Each field's TextWatcher calls updateValidateButton, which
 * enables and colours the validate button only when all fields are filled and the email passes
 * FieldUtils.isEmail. The first three NIP fields also move focus to the next field on every
 * change. A click packs the trimmed values into a bundle and adds the list fragment to the
 * activity's fragment_contributor container, on top of this form.
 */
package com.zalrofen.moninter.ui.contributor;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.shoppinglist.ShoppingListFragment;
import com.zalrofen.moninter.utils.FieldUtils;

public class ContributorInviteFragment extends BaseFragment {

    /** Fragment's views **/
    private EditText contributorFirstName;
    /**
     * Email input; on submission its text is trimmed and lowercased, and while editing its trimmed
     * text is checked by FieldUtils.isEmail.
     */
    private EditText contributorEmail;
    /**
     * The four NIP parts are joined in order 1 to 4 on submission, and each must be non-empty to
     * enable the button.
     */
    private EditText contributorNip1;
    private EditText contributorNip2;
    private EditText contributorNip3;
    private EditText contributorNip4;

    private TypefaceTextView contributorTitle;
    /**
     * Enabled with a red background only while updateValidateButton finds every field ready;
     * otherwise grey and disabled.
     */
    private TypefaceButton validateContributorInfo;

    /** Fragment's fragments **/
    private ContributorInviteListFragment contributorInviteListFragment;


    /** Methods **/
    public static ContributorInviteFragment newInstance(int index,
            ShoppingListFragment.FragmentContainer fragmentType,
            int currentListId) {
        // The factory stores its parameters in the arguments bundle so they survive fragment
        // recreation.
        ContributorInviteFragment f = new ContributorInviteFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        // The container type is stored under its enum class name as the key, so readers must use
        // the same key.
        args.putSerializable(ShoppingListFragment.FragmentContainer.class.getName(), fragmentType);
        args.putInt("currentListId", currentListId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_contributor_invite,
                container,
                false);
        
        /** Contributor data **/
        contributorFirstName = (EditText) root.findViewById(R.id.contributor_first_name);
        contributorEmail = (EditText) root.findViewById(R.id.contributor_email);
        contributorNip1 = (EditText) root.findViewById(R.id.nip_first_digit);
        contributorNip2 = (EditText) root.findViewById(R.id.nip_second_digit);
        contributorNip3 = (EditText) root.findViewById(R.id.nip_third_digit);
        contributorNip4 = (EditText) root.findViewById(R.id.nip_fourth_digit);
        contributorTitle = (TypefaceTextView) root.findViewById(R.id.user_profile_title_text);
        validateContributorInfo = (TypefaceButton) root.findViewById(R.id.contributor_validate_info_button);
        // Replaces whatever title text the layout defines for this view.
        contributorTitle.setText("Inviter");

        /** First name **/
        contributorFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Both callbacks re-check the button, so one keystroke evaluates it twice with the
                // same outcome.
                updateValidateButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateValidateButton();
            }
        });

        /** Contributor email **/
        contributorEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                /** Do nothing **/
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateValidateButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateValidateButton();
            }

        });

        /** NIP 1 **/
        contributorNip1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // onTextChanged also runs on deletions, so clearing this field sends focus to the
                // second field as well.
                contributorNip2.requestFocus();
                updateValidateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateValidateButton();
            }
        });

        /** NIP 2 **/
        contributorNip2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same auto-advance as the first part, here to the third field.
                contributorNip3.requestFocus();
                updateValidateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateValidateButton();
            }
        });

        /** NIP 3 **/
        contributorNip3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same auto-advance, here to the last field.
                contributorNip4.requestFocus();
                updateValidateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateValidateButton();
            }
        });

        /** NIP 4 **/
        contributorNip4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The last field has no successor, so it only re-checks the button.
                updateValidateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateValidateButton();
            }
        });

        /** Validate contributor information **/
        validateContributorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /** Go to contributor selection fragment **/
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                /** Bundle of contributor data to transmit to contributor's selection fragment **/
                Bundle bundle = new Bundle();
                // Trimmed before sending, so "  abc " arrives as "abc".
                bundle.putString("contributor_first_name", contributorFirstName.getText().toString().trim());
                // Trimmed, then lowercased, so mixed-case input reaches the list fragment in lower
                // case.
                bundle.putString("contributor_email", contributorEmail.getText().toString().trim().toLowerCase());

                String myNip = "";
                try {
                    // Parts are joined without separators: "1", "2", "3", "4" gives "1234", and
                    // trimming drops spaces around each part.
                    myNip = contributorNip1.getText().toString().trim()+
                            contributorNip2.getText().toString().trim()+
                            contributorNip3.getText().toString().trim()+
                            contributorNip4.getText().toString().trim();
                } catch (NumberFormatException nfe) {
                    System.out.println("Could not parse " + nfe);
                }
                // The receiving fragment reads the values back through the contributor_first_name,
                // contributor_email and contributor_nip keys.
                bundle.putString("contributor_nip", myNip);

                contributorInviteListFragment = ContributorInviteListFragment.newInstance(0, ContributorInviteListFragment.FragmentContainer.MY_LISTS, -1);
                // setArguments replaces the bundle built by newInstance, so the list fragment
                // receives only the three contributor keys and not the index, container type or
                // list id.
                contributorInviteListFragment.setArguments(bundle);

                // add rather than replace, so this form stays in the container beneath the new
                // fragment, and each click adds another list fragment instance.
                ft.add(R.id.fragment_contributor, contributorInviteListFragment);
                ft.commit();
            }
        });

        return root;

    }

    /**
     * Recomputes readiness from the current field contents and keeps no state. Because only the
     * watchers call it, the button keeps its layout state until the first edit in any field.
     */
    private void updateValidateButton() {

        boolean fieldsNotEmpty;
        // Emptiness is tested on the raw text, so a first name made only of spaces counts as
        // filled.
        if (!TextUtils.isEmpty(contributorEmail.getText().toString()) && !TextUtils.isEmpty(contributorFirstName.getText().toString())) {
            fieldsNotEmpty = true;
        }
        else {
            fieldsNotEmpty = false;
        }

        boolean fieldsNotNull;
        if (contributorEmail.getText() != null && contributorFirstName.getText() != null) {
            fieldsNotNull = true;
        }
        else {
            fieldsNotNull = false;
        }

        // The email is trimmed before validation, so surrounding spaces alone do not disable the
        // button.
        boolean isEmail = FieldUtils.isEmail(contributorEmail.getText().toString().trim());

        boolean isNipNotEmpty;
        // Each NIP part only needs at least one character; its content is not checked further
        // here.
        if (!TextUtils.isEmpty(contributorNip1.getText().toString()) && !TextUtils.isEmpty(contributorNip2.getText().toString()) &&
                !TextUtils.isEmpty(contributorNip3.getText().toString()) && !TextUtils.isEmpty(contributorNip4.getText().toString())) {
            isNipNotEmpty = true;
        }
        else {
            isNipNotEmpty = false;
        }

        /** If all the fields are ready for submission **/
        if (fieldsNotEmpty && fieldsNotNull && isEmail && isNipNotEmpty) {
            // All four conditions must hold; if any one fails, the else branch greys and disables
            // the button.
            validateContributorInfo.setBackgroundResource(R.drawable.button_background_red_mfsc_gradient);
            validateContributorInfo.setEnabled(true);
        }
        /** If all the fields are not ready for submission **/
        else {
            validateContributorInfo.setBackgroundResource(R.drawable.button_background_grey);
            validateContributorInfo.setEnabled(false);
        }
    }
}
