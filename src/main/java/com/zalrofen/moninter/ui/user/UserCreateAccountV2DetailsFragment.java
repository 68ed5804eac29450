/*
 * Runs the personal-details step of account creation. It fills its form from the user object held
 * by the hosting UserCreateAccountV2Activity and checks every entry when the create button is
 * pressed. If the checks pass, it sends an address check through DataManager, and the answer
 * arrives in the Otto-subscribed onRcValidityEvent. That method either shows an address error
 * dialog or hands the filled user back to the activity and moves on to store selection. onPause
 * copies the form into the activity's user and onResume copies it back, so that object is the
 * state shared across screen switches. checkData must run before errorMsg, because errorMsg only
 * reads the flags that checkData sets.
 */
package com.zalrofen.moninter.ui.user;

import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.zalrofen.moninter.event.RcValidateEvent;
import com.zalrofen.moninter.model.Optin;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.uniqueaccount.error.RCError;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.CguDialog;
import com.zalrofen.moninter.ui.dialog.DateDialog;
import com.zalrofen.moninter.ui.dialog.uniqueaccount.AddressErrorDialogFragment;
import com.zalrofen.moninter.utils.BatchHelper;
import com.zalrofen.moninter.utils.CountryArrayUtil;
import com.zalrofen.moninter.utils.FieldUtils;
import com.zalrofen.moninter.utils.RChelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

public class UserCreateAccountV2DetailsFragment extends BaseFragment
{
	/**
	 * The activity's user object, fetched once in init. Its card number decides which form variant
	 * is built. Because createCreationUser writes into the same object, it also ends up holding
	 * the submitted values.
	 */
	private User createUser;
	private TypefaceButton infosMadam;
	private TypefaceButton infosMister;
	private RadioGroup accountType;
	private RadioButton individual;
	private RadioButton corporate;
	private TypefaceButton createButton;
	private TypefaceEditText userName;
	private TypefaceEditText userFirstName;
	private LinearLayout lastNameContainer;
	private LinearLayout firstNameContainer;
	private TypefaceEditText userAdress;
	private TypefaceEditText userPBox;
	private TypefaceEditText userBuilding;
	private TypefaceEditText userFloor;
	private TypefaceEditText userZip;
	private TypefaceEditText userTown;
	private TypefaceEditText userLandLine;
	private TypefaceEditText userCell;
	private Spinner spinnerCountry;
	/**
	 * Maps each country display name (the keys, which the spinner shows) to the value stored on
	 * the user. Being a LinkedHashMap, its key order is the spinner's item order, and restoreUser
	 * relies on that to turn a stored value back into a position.
	 */
	private LinkedHashMap<String, String> countryList;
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
	/**
	 * Age in whole years, set by the date dialog or by getAge on resume. It stays 0 until a date
	 * is chosen, so a user without a card fails the age check until then.
	 */
	private int age;
	/**
	 * The flags from here down are recomputed from false on every checkData call. errorMsg reads
	 * them afterwards to pick the message, so they are only meaningful right after a checkData
	 * run.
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
	private boolean isLandlineOk;
	private boolean isCellOk;
	private boolean isOptinMailOK;
	private boolean isOptinEmailOk;
	private boolean isOptinCellOk;
	private boolean isOptinLandLineOk;
	private boolean isCguOk;
	private boolean isFidDobOk;
	private boolean isOptinpartnerOk;
	private TextView fidDob;
	private LinearLayout fidDobContainer;
	/**
	 * Terms checkbox. It is shown for card holders and for users whose mWantFid is "true", and
	 * hidden otherwise.
	 */
	public CheckBox cgu;
	public String cguText;
	private ImageView imageView;
	/**
	 * Filled by createCreationUser. It points at the same object as createUser, and it is handed
	 * to the activity once the address check answers.
	 */
	public User userForCreation;
	/**
	 * A separate user built for the address check. It carries only identity, address, postal code,
	 * city and country, and showPopupOrda reads its address parts back to build the error text.
	 */
	public User userForRcValidate;

	/**
	 * Builds the fragment with its position stored under the "index" argument key.
	 */
	public static UserCreateAccountV2DetailsFragment newInstance(int index) {
		UserCreateAccountV2DetailsFragment f = new UserCreateAccountV2DetailsFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.fragment_create_user_details, container, false);
		init(root);
		return root;
	}
	
	/**
	 * Binds every view, then branches on the card number. Card holders get name and birthdate
	 * pre-filled and locked, with an info message on tap. Other users pick a birthdate through a
	 * date dialog. After the branch it wires the civility, opt-in, account type, create and push
	 * listeners, fills the country spinner and sets the defaults.
	 */
	private void init(View root) {
		cguText = new String();
		// The host must be a UserCreateAccountV2Activity whose getUser_2 is non-null here, because
		// createUser is dereferenced a few lines below.
		createUser = ((UserCreateAccountV2Activity)getActivity()).getUser_2();
		accountType = (RadioGroup) root.findViewById(R.id.user_create_radiogroup);
		individual = (RadioButton) root.findViewById(R.id.user_create_radio_individual);
		corporate = (RadioButton) root.findViewById(R.id.user_create_radio_corporate);
		createButton = (TypefaceButton) root.findViewById(R.id.user_create_button);
		userName = (TypefaceEditText) root.findViewById(R.id.user_details_infos_lastname);
		userFirstName = (TypefaceEditText) root.findViewById(R.id.user_details_infos_firstname);
		userName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		userFirstName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		lastNameContainer = (LinearLayout) root.findViewById(R.id.lastname_container);
		firstNameContainer  = (LinearLayout) root.findViewById(R.id.firstname_container);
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
		optinMailYes = (RadioButton) root.findViewById(R.id.user_create_radio_mail_yes);
		optinMailNo = (RadioButton) root.findViewById(R.id.user_create_radio_mail_no);
		optinEmailYes = (RadioButton) root.findViewById(R.id.user_create_radio_email_yes);
		optinEmailNo = (RadioButton) root.findViewById(R.id.user_create_radio_email_no);
		optinCellYes = (RadioButton) root.findViewById(R.id.user_create_radio_cell_yes);
		optinCellNo = (RadioButton) root.findViewById(R.id.user_create_radio_cell_no);
		optinLandLineYes = (RadioButton) root.findViewById(R.id.user_create_radio_land_line_yes);
		optinLandLineNo = (RadioButton) root.findViewById(R.id.user_create_radio_land_line_no);
		optinPartnerYes =  (RadioButton) root.findViewById(R.id.user_create_radio_partners_yes);
		optinPartnerNo =  (RadioButton) root.findViewById(R.id.user_create_radio_partners_no);
		radioButtonPushYes = (RadioButton) root.findViewById(R.id.user_push_radio_yes);
		radioButtonPushNo = (RadioButton) root.findViewById(R.id.user_push_radio_no);
		cgu = (CheckBox) root.findViewById(R.id.user_create_cgu);
		fidDob = (TextView) root.findViewById(R.id.user_details_dob);
		fidDobContainer = (LinearLayout) root.findViewById(R.id.user_details_dob_container);
		imageView = (ImageView) root.findViewById(R.id.user_details_dob_info);
		userAdress.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		userPBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		userBuilding.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		userFloor.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		userZip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		userTown.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// A non-empty card number marks a card holder, whose last name, first name and birthdate
		// come with the card. Those three getters must then return non-null values, since toString
		// is called on each.
		if((createUser.getNumfid() != null) && (!createUser.getNumfid().toString().equals("")))
		{
			userName.setText(createUser.getLastName().toString());
			userName.setEnabled(false);
			userFirstName.setText(createUser.getFirstName().toString());
			userFirstName.setEnabled(false);
			fidDob.setText(createUser.getBirthDate().toString());
			userLandLine.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			userCell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			
			//Store the info listener in a variable
			final OnClickListener listener = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					errorDialog(getString(R.string.user_create_account_fid_info));						
				}	
			};
			OnClickListener listener2 = listener;
			// The same info listener is set on all three containers, so tapping any locked field's
			// area explains why it cannot be edited.
			lastNameContainer.setOnClickListener(listener);
			firstNameContainer.setOnClickListener(listener2);
			fidDobContainer.setOnClickListener(listener);
			cgu.setEnabled(true);
			cgu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The terms dialog opens only when the box becomes ticked. Unticking does
					// nothing here, and checkData then rejects the form.
					if(cgu.isChecked())
					{
						launchFidCgu(); //else test in checkdata will check this
					}
					
				}
			});
		}
		else
		{
			userName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			userFirstName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			userLandLine.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			userCell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			imageView.setVisibility(View.GONE);
			
			// mWantFid is compared as the string "true". Any other value, or null, hides and
			// disables the checkbox, which checkData then counts as accepted.
			if(createUser.mWantFid != null && createUser.mWantFid.equals("true"))
			{
				cgu.setEnabled(true);
				cgu.setVisibility(View.VISIBLE);
				cgu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						if(cgu.isChecked())
						{
							launchFidCgu(); //else test in checkdata will check this
						}							
					}
				});
			}
			else
			{
				cgu.setEnabled(false);
				cgu.setVisibility(View.GONE);
			}
			fidDobContainer.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					//Date dialog
					SpannableString span = new SpannableString(getString(R.string.connection_fid_dob));
															    
					// The dialog cannot be cancelled and has no cross button, so its define button
					// is the only way out. That button copies both the date text and the computed
					// age back into this fragment.
					final DateDialog dialog =  new DateDialog(span);
					dialog.setShowButton(true); //set visible the define button
					dialog.setCancelable(false);
					dialog.setCrossButtonVisible(false);
					dialog.setClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) {
																	
							fidDob.setText(dialog.getDOB());
							// This age is what checkData's 18 to 120 range is tested against for
							// users without a card.
							age = dialog.getAge();
							dialog.dismiss();
						}
					});
					
					dialog.show(getFragmentManager(),"tag_verif");
				}
			});
			
		}
		infosMadam = (TypefaceButton) root.findViewById(R.id.user_details_infos_madam_button);
		infosMister = (TypefaceButton) root.findViewById(R.id.user_details_infos_mister_button);
		createButton.setOnClickListener(new OnClickListener( )
		{
			@Override
			public void onClick(View v) 
			{
				// The request result is not returned here: it arrives later through
				// onRcValidityEvent. When the checks fail, errorMsg shows the first failing reason
				// instead.
				if(checkData())
				{
					// createValidateRcUser also fills userForCreation as a side step, so the user
					// handed over on success reflects the form as it was at this click.
					DataManager.getInstance().userRcValidation(createValidateRcUser(createUser));
				}
				else
				{
					errorMsg();
				}
			}
		});
		infosMister.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Code "1" goes with the mister button and "2" with the madam button, the same
				// pairing restoreUser uses. checkData looks only at the buttons' selected state,
				// while the stored code is what survives a pause.
				if(createUser.getCivility() != Integer.valueOf("1"))
				{
					createUser.setCivility(String.valueOf("1"));
					infosMister.setSelected(true);
					infosMadam.setSelected(false);
				}
			}
		});
		
		infosMadam.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(createUser.getCivility() != Integer.valueOf("2"))
				{
					createUser.setCivility(String.valueOf("2")); 
					infosMister.setSelected(false);
					infosMadam.setSelected(true);
				}
			}
		});
		// Each yes/no opt-in pair is kept opposite by hand: a click on one sets its partner to the
		// reverse state. If neither button of a pair was clicked or restored, both stay unchecked
		// and checkData reports the choice as missing.
		optinMailYes.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(optinMailYes.isChecked())
				{
					optinMailNo.setChecked(false);
				}
				else
				{
					optinMailNo.setChecked(true);
				}
				
			}
		});
		optinMailNo.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(optinMailNo.isChecked())
				{
					optinMailYes.setChecked(false);
				}
				else
				{
					optinMailYes.setChecked(true);
				}
			}
		});
		optinEmailYes.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(optinEmailYes.isChecked())
				{
					optinEmailNo.setChecked(false);
				}
				else
				{
					optinEmailNo.setChecked(true);
				}
				
			}
		});
		optinEmailNo.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(optinEmailNo.isChecked())
				{
					optinEmailYes.setChecked(false);
				}
				else
				{
					optinEmailYes.setChecked(true);
				}
			}
		});
		optinCellYes.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(optinCellYes.isChecked())
				{
					optinCellNo.setChecked(false);
				}
				else
				{
					optinCellNo.setChecked(true);
				}
				
			}
		});
		optinCellNo.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(optinCellNo.isChecked())
				{
					optinCellYes.setChecked(false);
				}
				else
				{
					optinCellYes.setChecked(true);
				}
			}
		});
		optinLandLineYes.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(optinLandLineYes.isChecked())
				{
					optinLandLineNo.setChecked(false);
				}
				else
				{
					optinLandLineNo.setChecked(true);
				}
			}
		});
		optinLandLineNo.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(optinLandLineNo.isChecked())
				{
					optinLandLineYes.setChecked(false);
				}
				else
				{
					optinLandLineYes.setChecked(true);
				}
			}
		});
		optinPartnerYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(optinPartnerYes.isChecked())
				{
					optinPartnerNo.setChecked(false);
				}
				else
				{
					optinPartnerNo.setChecked(true);
				}
				
			}
		});
		optinPartnerNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(optinPartnerNo.isChecked())
				{
					optinPartnerYes.setChecked(false);
				}
				else
				{
					optinPartnerYes.setChecked(true);
				}
				
			}
		});
		// A business account cannot be created here. The selection is forced back to individual
		// and a message is shown, so only the individual type ever reaches checkData.
		corporate.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				corporate.setChecked(false);
				individual.setChecked(true);
				errorDialog("Désolé,\n\nMon Inter ne permet pas la création d'un compte client avec un profil \"Professionnel\". Créez votre compte client sur l'application mobile Drive Intermarché.");	
			}
		});
		//init his spinner for the client country 
		initSpinnerCountry();
		individual.setChecked(true);
		corporate.setChecked(false);
		// Zero keeps the age check failing for users without a card until a date is picked or
		// restored.
		age = 0;
		//scrollview for displaying long editText
		ScrollView view = (ScrollView) root.findViewById(R.id.user_details_profile_scrollview);
		// The scroll view takes focus before its children. Its touch listener requests focus from
		// touch and returns false, so the touch still reaches the edit fields and the scrolling.
		view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        //requestFocusFromTouch() manage the right behavior for keyboard on the editText and ready to edit
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener() 
        {
        	@Override
            public boolean onTouch(View v, MotionEvent event) {                
        		v.requestFocusFromTouch();
        		return false;
        	}
        });
        //push radiogroup, only when present in the layout
        if(root.findViewById(R.id.user_push_radiogroup) != null)
        {
    		// Only the layout variant that contains the push group swaps these two separators.
    		root.findViewById(R.id.top_title_separator).setVisibility(View.VISIBLE);
    		root.findViewById(R.id.bottom_title_separator).setVisibility(View.GONE);
    		   		
    		//set the state of the radiogroup regarding the Batch information
    		if(DataManager.getInstance().getIsBatchPushAllowed())
    		{
    			radioButtonPushYes.setChecked(true);
    		}
    		else
    		{
    			radioButtonPushNo.setChecked(true);
    		}
    		
    		// Unlike the other opt-ins, which are only collected into the user, the push choice
    		// takes effect at once through BatchHelper and is saved in DataManager on each click.
    		radioButtonPushYes.setOnClickListener(new OnClickListener()
    		{
				
				@Override
				public void onClick(View view)
				{
					if(radioButtonPushYes.isChecked())
					{
						BatchHelper.setPushOptin(true);
						DataManager.getInstance().saveIsBatchPushAllowed(true);
					}
					else
					{
						BatchHelper.setPushOptin(false);
						DataManager.getInstance().saveIsBatchPushAllowed(false);
					}
				}
			});
    		
			//radio group
			radioButtonPushNo.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View view)
				{
					if(radioButtonPushNo.isChecked())
					{
						BatchHelper.setPushOptin(false);
						DataManager.getInstance().saveIsBatchPushAllowed(false);
					}
					else
					{
						BatchHelper.setPushOptin(true);
						DataManager.getInstance().saveIsBatchPushAllowed(true);
					}
				}
			});
        }
	}
	/*********************************************
	 ******* Generic error desplay **************
	 *****************************************/
	 private void errorDialog(String msg) {
		 // Information dialog with a single continue button. It is shown through BaseActivity, so
		 // the host must also be a BaseActivity.
		 AlertDialogWhite dialog = new AlertDialogWhite();
		 dialog.setMainTextGravity(2);
		 dialog.setTitle(getString(R.string.dialog_infos));
		 dialog.setMessage(msg);
		 dialog.setPositiveButtonText(getString(R.string.dialog_continue));
		 dialog.setContinueButtonVisibility(true);
		 dialog.setCancelButtonVisibility(false);
		 ((BaseActivity) getActivity()).showDialog(dialog); 
	}
	 private void launchFidCgu()
	 {
		 CguDialog cguDialog = new CguDialog();
     	 cguDialog.show(getFragmentManager(), "tag_cgu");	
	 }
	 private void initSpinnerCountry() 
	{
		// The map is rebuilt from the activity's context. The adapter receives its keys in
		// insertion order, so spinner position N is the Nth key.
		countryList = CountryArrayUtil.createArrayCountryList(getActivity());
		ArrayList<String> mCountryNames = new ArrayList<String>(countryList.keySet());
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.custom_simple_list_item, mCountryNames); 
		spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item); 
		this.spinnerCountry.setAdapter(spinnerArrayAdapter); 
	}
	/**
	 * Returns true only when every required check passes. Either the street address or the PO box
	 * is enough, since the final test needs at least one of them. Building and floor are checked
	 * but not required. Example: street empty and PO box valid gives isAdressOk false and ispBoxOk
	 * true, and the form can still pass.
	 */
	private boolean checkData() {
		boolean isOK = true;
		//Default values set to false,
		//To set to true when valur match rgex of business rules 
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
		if(infosMadam.isSelected() || infosMister.isSelected())
		{
			isCivilityOk = true;
		}
		// getText().toString() is never null, so in practice only the empty-string test filters
		// here. The trimmed text is what goes to the name validator.
		if((userName.getText().toString() != null) && (!userName.getText().toString().equals("")))
		{
			if(FieldUtils.isNameValid(userName.getText().toString().trim()))
			{
				isLastNameOk = true;
			}
		}
		if((userFirstName.getText().toString() != null) && (!userFirstName.getText().toString().equals("")))
		{
			if(FieldUtils.isFirstNameValid(userFirstName.getText().toString().trim()))
			{
				isFirstNameOk = true;
			}
		}
		//card holder: dob comes with the card
		if((createUser.getNumfid() != null) && (!createUser.getNumfid().toString().equals("")))
		{
			//default is false
			isFidDobOk = true; 
		}
		//Dob for non card holder
		else
		{
			
			// For users without a card, the accepted age runs from 18 to 120 inclusive. Example:
			// 17 fails, 18 passes, 120 passes and 121 fails. An unpicked date leaves age at 0 and
			// fails.
			if((age > 17) && (age < 121))
			{
				isFidDobOk = true;
			}
		}
		//address
		if((userAdress.getText().toString() != null) && (!userAdress.getText().toString().equals("")))
		{
			if(FieldUtils.isAdressValid(userAdress.getText().toString().trim()))
			{
				isAdressOk = true;
			}
		}
		//postal Box
		if((userPBox.getText().toString() != null) && (!userPBox.getText().toString().equals("")))
		{
			if(FieldUtils.isAdressValid(userPBox.getText().toString().trim()))
			{
				ispBoxOk = true;
			}
		}
		if((userBuilding.getText().toString() != null) && (!userBuilding.getText().toString().equals("")))
		{
			if(FieldUtils.isAdressValid(userBuilding.getText().toString().trim()))
			{
				IsBuildingOk = true;
			}
		}
		if((userFloor.getText().toString() != null) && (!userFloor.getText().toString().equals("")))
		{
			if(FieldUtils.isAdressValid(userFloor.getText().toString().trim()))
			{
				isFloorOk = true;
			}
		}
		if((userTown.getText().toString() != null) && (!userTown.getText().toString().equals("")))
		{
			if(FieldUtils.isAdressValid(userTown.getText().toString().trim()))
			{
				isTownOk = true;
			}
		}
		// Any non-empty selected item counts, so the check fails only if the spinner has no
		// selection.
		if((spinnerCountry.getSelectedItem() != null) && (!spinnerCountry.getSelectedItem().toString().equals("")))
		{
			isCountryOk = true;
		}
		if(optinMailYes.isChecked() || optinMailNo.isChecked())
		{
			isOptinMailOK = true;
		}
		if(optinEmailYes.isChecked() || optinEmailNo.isChecked())
		{
			isOptinEmailOk = true;
		}
		if(optinCellYes.isChecked() || optinCellNo.isChecked())
		{
			isOptinCellOk = true;
		}
		if(optinLandLineYes.isChecked() || optinLandLineNo.isChecked())
		{
			isOptinLandLineOk = true;
		}
		if(optinPartnerYes.isChecked() || optinPartnerNo.isChecked())
		{
			isOptinpartnerOk = true;
		}
		//the cgu is checked only when enabled & visible
		if(cgu.isEnabled() && (cgu.getVisibility() == View.VISIBLE))
		{
			// When the checkbox is visible and enabled it must be ticked. In the hidden or
			// disabled case the else branch accepts it by default.
			if(cgu.isChecked())
			{
				isCguOk = true;
			}
		}
		else //default state
		{
			isCguOk = true;
		}
		 // A filled landline passes only if its opt-in pair is answered and the country is France.
		 // It must also either pass isLandLineNumber or be exactly 20 characters long. A filled
		 // number with any other country is rejected. An empty field passes unless the "yes"
		 // landline opt-in is chosen. Example: empty field with "yes" checked fails.
		 if((userLandLine.getText().toString() != null) && (!userLandLine.getText().toString().equals("")))
		 {
			 // The country test compares the spinner's display name with the common_country_FRA
			 // string, not with a country code.
			 if((isOptinLandLineOk) && (spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA)))
					 && (FieldUtils.isLandLineNumber(userLandLine.getText().toString())))
			 {
				 isLandlineOk = true;
			 }
			 else if((isOptinLandLineOk) && (spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA)))
					 && (userLandLine.getText().toString().length() == 20))
			 {
				 isLandlineOk = true; //less constraint: 20 char length
			 }
		 }
		 else if(!optinLandLineYes.isChecked()) //optin set as false
		 {
			 isLandlineOk = true; //landline field empty
		 }
		 else
		 {
			 isLandlineOk = false;
		 }
		 // Same rule as the landline, applied to the mobile field with isCellPhoneNumber and its
		 // own opt-in pair.
		 if((userCell.getText().toString() != null) && (!userCell.getText().toString().equals("")))
		 {
			 if((isOptinCellOk) && (spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA)))
					 && (FieldUtils.isCellPhoneNumber(userCell.getText().toString())))
			 {
				 isCellOk = true;
			 }
			 else if((isOptinCellOk) && (spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA)))
					 && (userCell.getText().toString().length() == 20))
			 {
				 isCellOk = true; //less constraint: 20 number
			 }
		 }
		 else if(!optinCellYes.isChecked())//optin set as false
		 {
			 isCellOk = true; //CELL field empty
		 }
		 else
		 {
			 isCellOk = false;
		 }
		 //postal Code
		 if((userZip.getText().toString() != null) && (!userZip.getText().toString().equals("")))
		 {
			 //check depends the country
			 if((spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA))))
			 {
				 // For France the trimmed code must be at most 5 characters long; its content is
				 // not checked here. Example: a 5-character code passes and a 6-character one
				 // fails. An empty field leaves the flag false.
				 if(userZip.getText().toString().trim().length() < 6)
				 {
					 isZipCodeOk = true;
				 }
			 }
			 else if(!(spinnerCountry.getSelectedItem().toString().equals(getString(R.string.common_country_FRA))))
			 {
				 // Outside France the trimmed code may be up to 10 characters long.
				 if(userZip.getText().toString().trim().length() < 11)
				 {
					 isZipCodeOk = true;
				 }
			 }
		 }
		// Every flag is required except building and floor. The address clause fails only when
		// both the street address and the PO box fail.
		if((!isCivilityOk) || (!isLastNameOk) || (!isFirstNameOk) || (!isFidDobOk) || (!isAdressOk && !ispBoxOk)
				|| (!isZipCodeOk) || (!isTownOk) || (!isCountryOk)
				 || (!isOptinMailOK) || (!isOptinEmailOk) || (!isOptinCellOk)
				|| (!isOptinLandLineOk) || (!isOptinpartnerOk) || (!isLandlineOk) || (!isCellOk) || (!isCguOk))
		{
			isOK = false;
		}
		return isOK;
	}
	 /**
	  * Tests the flags in the same order as checkData's final condition and shows the first
	  * failure. All five opt-in pairs share one message. If no branch matches, the default error
	  * text is used.
	  */
	 private void errorMsg() 
	 {
		 String msg = getString(R.string.connection_fid_error_default);
		 if(!isCivilityOk)
		 {
			 msg = getString(R.string.connection_fid_error_no_civility);
		 }
		 else if(!isLastNameOk)
		 {
			 msg = getString(R.string.connection_fid_error_no_last_name);
		 }
		 else if(!isFirstNameOk)
		 {
			 msg = getString(R.string.connection_fid_error_no_first_name);
		 }
		 //add a msg for Date of birth
		 else if(!isFidDobOk)//no card or not allow 
		 {
			 msg = getString(R.string.connection_fid_error_no_dob);
		 }
		 else if(!isAdressOk && !ispBoxOk)
		 {
			 msg = getString(R.string.connection_fid_error_no_pb);
		 }
		 else if(!isZipCodeOk)
		 {
			 msg = getString(R.string.connection_fid_error_no_zipcode);
		 }
		 else if(!isTownOk)
		 {
			 msg = getString(R.string.connection_fid_error_no_city);
		 }
		 else if(!isCountryOk)
		 {
			 msg = getString(R.string.connection_fid_error_no_country);
		 }
		 else if(!isOptinMailOK)
		 {
			 msg = getString(R.string.connection_receive_offer);
		 }
		 else if(!isOptinEmailOk)
		 {
			 msg = getString(R.string.connection_receive_offer);
		 }
		 else if(!isOptinCellOk)
		 {
			 msg = getString(R.string.connection_receive_offer);
		 }
		 else if(!isOptinLandLineOk)
		 {
			 msg = getString(R.string.connection_receive_offer);
		 }
		 else if(!isOptinpartnerOk)
		 {
			 msg = getString(R.string.connection_receive_offer);
		 }
		 else if(!isLandlineOk)
		 {
			 msg = getString(R.string.connection_fid_error_no_landline);
		 }
		 else if(!isCellOk)
		 {
			 msg = getString(R.string.connection_fid_error_no_mobile);
		 }
		 else if(!cgu.isChecked())
		 {
			 // Reached only when every earlier flag passed, which leaves the terms checkbox as the
			 // failing check in checkData.
			 msg = getString(R.string.connection_fid_error_no_cgu_check);
		 }
		 errorDialog(msg);	
	 }
	 //called when all required fields are filled in by the user; builds the user sent for RC validation
	 private User createValidateRcUser(User user)
	 {
		 //get all values for the user object
		 createCreationUser(user);
		 // createCreationUser has already run. This second, fresh object carries only what the
		 // address check needs, with an empty id, and leaves the phone numbers out.
		 userForRcValidate= new User();
		 userForRcValidate.setId("");
		 userForRcValidate.setLastName(userName.getText().toString());
		 userForRcValidate.setFirstName(userFirstName.getText().toString());
		 userForRcValidate.setBirthDate(fidDob.getText().toString());
		 userForRcValidate.mAddress = userFloor.getText().toString();
		 userForRcValidate.mAddress2 = userBuilding.getText().toString();
		 userForRcValidate.mAddress3 = userAdress.getText().toString();
		 userForRcValidate.mAddress4 = userPBox.getText().toString();
		 userForRcValidate.setPostal(userZip.getText().toString().trim());
		 userForRcValidate.setCity(userTown.getText().toString());
		 LinkedHashMap<String, String> mCountryList = CountryArrayUtil
					.createArrayCountryList(getActivity());
		 userForRcValidate.reSetOptim();
		 // The country display name is looked up in a freshly built map to get the stored value.
		 // If the map has no such key, the country becomes null.
		 userForRcValidate.setCountry(mCountryList.get((spinnerCountry).getSelectedItem().toString()));  
		 return userForRcValidate;
	 }
	 private void createCreationUser(User user)
	 {
		 userForCreation = new User();
		 // From here on, userForCreation is the caller's user (the activity's object), so every
		 // write below changes that shared user directly. The object created on the previous line
		 // is not kept.
		 userForCreation = user;
		 userForCreation.setId(""); //at the creation
		 userForCreation.setLastName(userName.getText().toString());
		 userForCreation.setFirstName(userFirstName.getText().toString());
		 userForCreation.setBirthDate(fidDob.getText().toString());
		 // The address parts are mapped as floor to mAddress, building to mAddress2, street to
		 // mAddress3 and PO box to mAddress4. backUpUser, restoreUser and showPopupOrda use the
		 // same mapping.
		 userForCreation.mAddress = userFloor.getText().toString(); //Floor
		 userForCreation.mAddress2 = userBuilding.getText().toString(); //building
		 userForCreation.mAddress3 = userAdress.getText().toString(); //adress
		 userForCreation.mAddress4 = userPBox.getText().toString(); //post box
		 userForCreation.setPostal(userZip.getText().toString().trim());
		 userForCreation.setCity(userTown.getText().toString());
		 
		 //Look at the displayed spinner (String) and the country code in the array map
		 LinkedHashMap<String, String> mCountryList = CountryArrayUtil.createArrayCountryList(getActivity());
		 
		 //reset the optins
		 userForCreation.reSetOptim();
		 // Each opt-in is a separate Optin with a name and a "true"/"false" string. Only the yes
		 // button is read, so an unanswered pair is sent as "false". The names email, partenaires,
		 // courrier, mobile and fixe are the ones restoreUser matches on.
		 Optin opti1 = new Optin();
		 if (optinEmailYes.isChecked())
		 {
			 opti1.setOptin("email", "true");
		 }
		 else 
		 {	 
			 opti1.setOptin("email", "false");
		}
		 userForCreation.setOptim(opti1);

		 Optin opti2 = new Optin();
		 if (optinPartnerYes.isChecked()) 
		 {	 
			 opti2.setOptin("partenaires", "true");
		 }
		 else 
		 {
			 opti2.setOptin("partenaires", "false");
		 }
		 userForCreation.setOptim(opti2);

		 Optin opti3 = new Optin();
		 if (optinMailYes.isChecked()) 
		 {	 
			 opti3.setOptin("courrier", "true");
		 }
		 else 
		 {
			 opti3.setOptin("courrier", "false");
		 }
		 userForCreation.setOptim(opti3);

		 Optin opti4 = new Optin();
		 if (optinCellYes.isChecked()) 
		 {	 
			 opti4.setOptin("mobile", "true");
		 }
		 else 
		 {
			 opti4.setOptin("mobile", "false");
		 }
		 userForCreation.setOptim(opti4);

		 Optin opti5 = new Optin();
		 if (optinLandLineYes.isChecked()) 
		 {
			 opti5.setOptin("fixe", "true");
		 }
		 else
		 {
			 opti5.setOptin("fixe", "false");
		 }
		 userForCreation.setOptim(opti5);

		 // The stored country value comes from the same display-name lookup used for the
		 // validation user.
		 userForCreation.setCountry(mCountryList.get((spinnerCountry).getSelectedItem().toString()));

		 // Phone numbers are copied as typed, untrimmed, unlike the postal code above.
		 userForCreation.setPhoneNumber(userLandLine.getText().toString());

		 userForCreation.setMobileNumber(userCell.getText().toString());
	 }
	 //Where the launch of the account creation occurs.
	 @Subscribe
		public void onRcValidityEvent(RcValidateEvent event) 
		{
			// Events that arrive while the activity is finishing are dropped. The work is posted
			// through handler rather than run in this call.
			if(!getActivity().isFinishing())
			{
				handler.post(new Runnable(){
					@Override
					public void run() {
						// A non-null data bundle means the address check returned an error reason
						// under the EXCEPTION_REASON key, shown as an address dialog. Otherwise
						// the user is handed to the activity. If it has a non-empty card store id,
						// that id becomes the preferred store and is selected directly; if not,
						// the store list is opened. Both paths store userForCreation on the
						// activity first.
						if(event.getData() != null)
						{
							((UserCreateAccountV2Activity)getActivity()).setUser(userForCreation);
							showPopupOrda((RCError) event.getData().getSerializable("mfsc.extra.EXCEPTION_REASON"));
						}
						else
						{
							((UserCreateAccountV2Activity)getActivity()).setUser(userForCreation);										
							
							//if user not FID or PDV fid nulle, then go to store list
							if((((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid() != null) 
									&& (!((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid().equals("")))
							{
								((UserCreateAccountV2Activity)getActivity()).getUser_2().setPdvPref(((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid());
								//user is selected as the pdv pref too
								((UserCreateAccountV2Activity)getActivity()).selectStore(DataManager.getInstance().getStore(((UserCreateAccountV2Activity)getActivity()).getUser_2().getPdvFid()));
							
							}
							else
							{
								((UserCreateAccountV2Activity)getActivity()).launchPdvFragment();
							}
							
						}
					}
					
				});
			}
		}
		private void showPopupOrda(RCError rcError)
		{
			// The address text is rebuilt from the validation copy, so the dialog shows exactly
			// what was submitted for checking.
			String fullAddress = RChelper.concateneAddress(userForRcValidate.mAddress,userForRcValidate.mAddress2, userForRcValidate.mAddress3 , userForRcValidate.mAddress4 ,userForRcValidate.getPostal() , userForRcValidate.getCity() , userForRcValidate.getCountry() );
			AddressErrorDialogFragment addressErrorDialogFragment = AddressErrorDialogFragment.newInstance(fullAddress, rcError	);
			addressErrorDialogFragment.show(getFragmentManager(), AddressErrorDialogFragment.class.getSimpleName());
		}
		@Override
		public void onPause() 
		{
			// Saving on pause keeps the entries across tab changes, since the view is rebuilt and
			// init sets defaults again.
			super.onPause();
			backUpUser();
		}
		@Override
		public void onResume() 
		{
			super.onResume();
			// Restores only when the activity still holds a user; a null user leaves the defaults
			// from init.
			if(((UserCreateAccountV2Activity)getActivity()).getUser_2() != null)
			{
				restoreUser();
			}
		}	
		//call when we change the tag
		public void backUpUser()
		{
			//user is given with civility and tic cgu
			if(infosMadam.isSelected() || infosMister.isSelected())
			{
				// Civility is written only when a button is selected, so a previously stored code
				// survives when neither is selected.
				if(infosMadam.isSelected())
				{
					((UserCreateAccountV2Activity)getActivity()).getUser_2().setCivility(String.valueOf("2")); 
				}
				else
				{
					((UserCreateAccountV2Activity)getActivity()).getUser_2().setCivility(String.valueOf("1")); 
				}
			}
			// Only non-blank text overwrites the stored value, so clearing a field keeps the old
			// saved one. Example: saved city Lyon and an emptied town field still leave Lyon,
			// which restoreUser puts back on the next resume.
			if(!userName.getText().toString().trim().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().setLastName(userName.getText().toString());}
			if(!userFirstName.getText().toString().trim().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().setFirstName(userFirstName.getText().toString());}
			if(!fidDob.getText().toString().trim().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().setBirthDate(fidDob.getText().toString());}
			if(!userFloor.getText().toString().trim().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress = (userFloor.getText().toString());}
			if(!userBuilding.getText().toString().trim().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress2 = (userBuilding.getText().toString());}
			if(!userAdress.getText().toString().trim().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress3 = (userAdress.getText().toString());}
			if(!userPBox.getText().toString().trim().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress4 = (userPBox.getText().toString());}
			if(!userZip.getText().toString().trim().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().setPostal(userZip.getText().toString());}
			if(!userTown.getText().toString().trim().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().setCity(userTown.getText().toString());}
			((UserCreateAccountV2Activity)getActivity()).getUser_2().reSetOptim();
			// The opt-in list is cleared first and then rebuilt from the answered pairs only. Each
			// answered pair also sets the matching numeric field to 1 for yes or 0 for no, so an
			// unanswered pair leaves no entry in the list.
			if(optinEmailYes.isChecked()|| optinEmailNo.isChecked())
			{
				Optin opti1 = new Optin();
				if (optinEmailYes.isChecked())
				{
					opti1.setOptin("email", "true");
					((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptimEmail(1);
				}
				else 
				{	 
					opti1.setOptin("email", "false");
					((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptimEmail(0);
					}
				((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptim(opti1);
			}
			if(optinPartnerYes.isChecked()|| optinPartnerNo.isChecked())
			{
				 Optin opti2 = new Optin();
				 if (optinPartnerYes.isChecked()) 
				 {	 
					 opti2.setOptin("partenaires", "true");
					 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptimPartners(1);
				}
				 else 
				 {
					 opti2.setOptin("partenaires", "false");
					 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptimPartners(0);
				 }
				 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptim(opti2);
			}
			if(optinMailYes.isChecked()|| optinMailNo.isChecked())
			{
				 Optin opti3 = new Optin();
				 if (optinMailYes.isChecked()) 
				 {	 
					 opti3.setOptin("courrier", "true");
					 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptimMail(1);
				 }
				 else 
				 {
					 opti3.setOptin("courrier", "false");
					 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptimMail(0);
				 }
				 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptim(opti3);
			}
			 if(optinCellYes.isChecked()|| optinCellNo.isChecked())
			{
				Optin opti4 = new Optin();
				 if (optinCellYes.isChecked()) 
				 {	 
					 opti4.setOptin("mobile", "true");
					 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptimCell(1);
				 }
				 else 
				 {
					 opti4.setOptin("mobile", "false");
					 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptimCell(0);
				 }
				 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptim(opti4);
			}
			if(optinLandLineYes.isChecked()|| optinLandLineNo.isChecked())
			{
				Optin opti5 = new Optin();
				 if (optinLandLineYes.isChecked()) 
				 {
					 opti5.setOptin("fixe", "true");
					 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptimLandLine(1);
				 }
				 else
				 {
					 opti5.setOptin("fixe", "false");
					 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptimLandLine(0);
				 }
				 ((UserCreateAccountV2Activity)getActivity()).getUser_2().setOptim(opti5);
			}
			//country name and code
			LinkedHashMap<String, String> mCountryList = CountryArrayUtil
					.createArrayCountryList(getActivity());
			((UserCreateAccountV2Activity)getActivity()).getUser_2().setCountry(mCountryList.get((spinnerCountry).getSelectedItem().toString()));
			// The phone numbers are saved when not empty, without trimming, unlike the other text
			// fields.
			if(!userLandLine.getText().toString().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().setPhoneNumber(userLandLine.getText().toString());}
			if(!userCell.getText().toString().equals("")){((UserCreateAccountV2Activity)getActivity()).getUser_2().setMobileNumber(userCell.getText().toString());}
		}
		//call when we launch the tag back
		public void restoreUser()
		{
			// -1 marks a user with no civility. Stored codes other than 1 or 2 leave both buttons
			// as they are.
			if ((((UserCreateAccountV2Activity)getActivity()).getUser_2().getCivility() != -1)) 
			{
				if (((UserCreateAccountV2Activity)getActivity()).getUser_2().getCivility() == Integer.valueOf("2").intValue()) 
				{
					infosMister.setSelected(false);
					infosMadam.setSelected(true);
				}
				else if (((UserCreateAccountV2Activity)getActivity()).getUser_2().getCivility() == Integer.valueOf("1").intValue()) 
				{
					infosMister.setSelected(true);
					infosMadam.setSelected(false);
				} 
			}
			// Each stored text is trimmed before it is shown. Null or blank values leave the field
			// as init set it, which keeps the card holder's pre-filled values.
			if((((UserCreateAccountV2Activity)getActivity()).getUser_2().getLastName() != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().getLastName().toString().trim().equals(""))) { userName.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().getLastName().toString().trim());}
			if((((UserCreateAccountV2Activity)getActivity()).getUser_2().getFirstName() != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().getFirstName().toString().trim().equals(""))) { userFirstName.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().getFirstName().toString().trim());}
			 if((((UserCreateAccountV2Activity)getActivity()).getUser_2().getBirthDate() != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().getBirthDate().toString().trim().equals(""))) {fidDob.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().getBirthDate().toString().trim());}
				 if((((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress.trim().equals(""))){userFloor.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress.toString().trim());}
				 if((((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress2 != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress2.trim().equals(""))){userBuilding.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress2.toString().trim());}
				 if((((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress3 != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress3.trim().equals(""))){userAdress.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress3.toString().trim());}
			 if((((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress4 != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress4.trim().equals(""))){userPBox.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().mAddress4.toString().trim());}
			 if((((UserCreateAccountV2Activity)getActivity()).getUser_2().getPostal() != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().getPostal().trim().equals(""))){userZip.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().getPostal().toString().trim());}
			 if((((UserCreateAccountV2Activity)getActivity()).getUser_2().getCity() != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().getCity().trim().equals(""))){userTown.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().getCity().toString().trim());}
			 //country: the stored value is mapped back to its spinner position
			 String savedCountry = ((UserCreateAccountV2Activity)getActivity()).getUser_2().getCountry();
			 if(savedCountry != null)
			 {
				 // Reverse lookup of the stored value: the keys are walked in insertion order
				 // while a position is counted, and that order matches the adapter's. If no key
				 // maps to the saved value, the spinner keeps its current selection.
				 int position = 0;
				 for(String countryName : countryList.keySet())
				 {
					 if(savedCountry.equals(countryList.get(countryName)))
					 {
						 spinnerCountry.setSelection(position);
						 break;
					 }
					 position++;
				 }
			 }
			 // Opt-ins are matched by name and names not listed are ignored. Any value other than
			 // "true" checks the "no" button, and a later entry with the same name overrides an
			 // earlier one.
			 if((((UserCreateAccountV2Activity)getActivity()).getUser_2().getOptins() != null) && 
					 (((UserCreateAccountV2Activity)getActivity()).getUser_2().getOptins().size() > 0))
			 {
				 for(Optin optin : ((UserCreateAccountV2Activity)getActivity()).getUser_2().getOptins())
				 {
					 if(optin.getNomOptin().equals("email"))
					 {
						 if(optin.getValeurOptin().equals("true"))
						 {
							 optinEmailYes.setChecked(true);
							 optinEmailNo.setChecked(false);
						 }
						 else
						 {
							 optinEmailYes.setChecked(false);
							 optinEmailNo.setChecked(true);
						 }
					 }
					 else if(optin.getNomOptin().equals("partenaires"))
					 {
						 if(optin.getValeurOptin().equals("true"))
						 {
							 optinPartnerYes.setChecked(true);
							 optinPartnerNo.setChecked(false);
						 }
						 else
						 {
							 optinPartnerYes.setChecked(false);
							 optinPartnerNo.setChecked(true);
						 }
					 }
					 else if(optin.getNomOptin().equals("courrier"))
					 {
						 if(optin.getValeurOptin().equals("true"))
						 {
							 optinMailYes.setChecked(true);
							 optinMailNo.setChecked(false);
						 }
						 else
						 {
							 optinMailYes.setChecked(false);
							 optinMailNo.setChecked(true);
						 }
					 }
					 else if(optin.getNomOptin().equals("mobile"))
					 {
						 if(optin.getValeurOptin().equals("true"))
						 {
							 optinCellYes.setChecked(true);
							 optinCellNo.setChecked(false);
						 }
						 else
						 {
							 optinCellYes.setChecked(false);
							 optinCellNo.setChecked(true);
						 }
					 }
					 else if(optin.getNomOptin().equals("fixe"))
					 {
						 if(optin.getValeurOptin().equals("true"))
						 {
							 optinLandLineYes.setChecked(true);
							 optinLandLineNo.setChecked(false);
						 }
						 else
						 {
							 optinLandLineYes.setChecked(false);
							 optinLandLineNo.setChecked(true);
						 }
					 }
				 }
			 }
			 // The age itself is not stored on the user, so it is recomputed from the restored
			 // date text; otherwise it would fall back to 0 and fail checkData.
			 if((fidDob.getText().toString().trim() != null) &&  (!fidDob.getText().toString().trim().equals("")))
			 {
				 age = getAge();
			 }
			 if((((UserCreateAccountV2Activity)getActivity()).getUser_2().getPhoneNumber() != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().getPhoneNumber().trim().equals(""))){userLandLine.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().getPhoneNumber().toString().trim());}
			 if((((UserCreateAccountV2Activity)getActivity()).getUser_2().getMobileNumber() != null) && (!((UserCreateAccountV2Activity)getActivity()).getUser_2().getMobileNumber().trim().equals(""))){userCell.setText(((UserCreateAccountV2Activity)getActivity()).getUser_2().getMobileNumber().toString().trim());}
			 //manage the pus assets, only when present in the layout
			 if(radioButtonPushYes != null && radioButtonPushNo != null)
			 {
				 // The push radios are refreshed from the stored flag, overriding whatever state
				 // the view had.
				 if(DataManager.getInstance().getIsBatchPushAllowed())
				 {
					 radioButtonPushYes.setChecked(true);
				 }
				 else
				 {
					 radioButtonPushNo.setChecked(true);
				 }
			 }
		}
		//age computed from the displayed date of birth (dd/MM/yyyy)
		public int getAge()
		{
			// Computes whole years between the date in the birthdate field and today, counting a
			// year only once its birthday has been reached.
			GregorianCalendar cal = new GregorianCalendar();
		    int y;

		    // Today's parts are read before cal is overwritten with the birthdate. The field must
		    // hold day/month/year separated by slashes: fewer than three parts throws
		    // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
		    int currentYear = cal.get(Calendar.YEAR);
		    int currentMonth = cal.get(Calendar.MONTH);
		    int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		    //Split the String value of Date
		    String[] dobArray = fidDob.getText().toString().trim().split("/");
		    //set it on the calendar object (calendar months are zero-based)
		    cal.set(Integer.parseInt(dobArray[2]), Integer.parseInt( dobArray[1]) - 1, Integer.parseInt(dobArray[0]));
		    //difference between today and dob
		    y = currentYear - cal.get(Calendar.YEAR);
		    //diff between the year surely, check for the month or day
		    if ((currentMonth < cal.get(Calendar.MONTH)) || ((currentMonth == cal.get(Calendar.MONTH)) && (currentDay < cal.get(Calendar.DATE)) ))
		    {
		    	//birthday not reached yet this year
		        y--;
		    }
		    // Example: born on the 15th of the sixth month, with today the 10th of the third month
		    // thirty calendar years later. The year difference is 30, the current month is before
		    // the birth month, so 29 is returned.
		    return y;
		}
}
