/*
 * Collects last name, first name, birth date, a loyalty store and a terms checkbox, then builds a
 * User for loyalty card creation. Fields are pre-filled in loadData from the host activity's user;
 * UserDetailsV2Activity supplies a backup user and FidHomeActivity the DataManager current user
 * and a chosen store. A TextWatcher and the checkbox keep the validate button enabled only while
 * every field is valid. On validation the flow branches on the host: UserDetailsV2Activity
 * receives the new User and moves on, while FidHomeActivity either opens a details screen or sends
 * the change through DataManager. In that last case the result arrives as an Otto
 * ModifyUserForFidEvent, then an InfoUserEvent, and the second shows the closing dialog and goes
 * home.
 */
package com.zalrofen.moninter.ui.fid;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.InfoUserEvent;
import com.zalrofen.moninter.event.ModifyUserForFidEvent;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.dialog.CguDialog;
import com.zalrofen.moninter.ui.dialog.ContentClickableDialog;
import com.zalrofen.moninter.ui.dialog.DateDialog;
import com.zalrofen.moninter.ui.user.UserDetailsV2Activity;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FidCreateV2Fragment extends BaseFragment {

	/**
	 * Both store containers are toggled in loadData, with exactly one visible depending on whether
	 * a loyalty store is known.
	 */
	private LinearLayout userDobContainer,
						 pdvFidContainer,
						 pdvFidAddContainer;
	private TypefaceEditText userLastName,
			 				 userFirstName;
	private TextView userDob,
					 pdvStreet,
					 pdvCity;
	private TypefaceButton validateButton,
						   chooseFidButton,
						   modifyFidButton;
	public CheckBox cguCheck;
	public String cguText;
	private OnClickListener pdvListener;
	private TextWatcher textWatcher;
	/**
	 * Mirrors fidStore after loadData; it is public so the host activity can read it.
	 */
	public Store pdvFid;
	/**
	 * Source of the store id written into each submitted User; updateValidateButton keeps the
	 * button disabled while it is null.
	 */
	private Store fidStore; // user's pdv

			 
	private ImageView userDobImg;
	
	/**
	 * Shared between the click handler, the date dialog, updateValidateButton and errorMsg;
	 * errorMsg reads the value the click handler just computed.
	 */
	private int age;

	public static FidCreateV2Fragment newInstance(int index) {
		FidCreateV2Fragment fragment = new FidCreateV2Fragment();

		Bundle args = new Bundle();
		// The index is stored in the arguments, but nothing in this fragment reads it.
		args.putInt("index", index);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.fragment_fid_create, container, false);
		// init must run first because it creates textWatcher, which loadData detaches and
		// reattaches around its pre-filling.
		init(root);
		loadData();
		return root;
	}

	private void init(View root) {
		pdvFidAddContainer = (LinearLayout) root.findViewById(R.id.pdv_fid_missing_container);
		pdvFidContainer = (LinearLayout) root.findViewById(R.id.pdv_fid_container);
		userLastName = (TypefaceEditText) root.findViewById(R.id.user_details_infos_lastname);
		userFirstName = (TypefaceEditText) root.findViewById(R.id.user_details_infos_firstname);
		userDobContainer = (LinearLayout) root.findViewById(R.id.user_details_dob_container);
		userDob = (TextView) root.findViewById(R.id.user_details_dob);
		pdvStreet = (TextView) root.findViewById(R.id.pdv_street);
		pdvCity = (TextView) root.findViewById(R.id.pdv_city_zip);
		validateButton = (TypefaceButton) root.findViewById(R.id.user_create_button);
		chooseFidButton = (TypefaceButton) root.findViewById(R.id.choose_pdv_fid_button);
		modifyFidButton = (TypefaceButton) root.findViewById(R.id.fid_modify_pdv_button);
		userDobImg = (ImageView) root.findViewById(R.id.user_details_dob_info);
		
		cguCheck = (CheckBox) root.findViewById(R.id.user_create_cgu);

		validateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Age is recomputed from the displayed text rather than trusted from the date
				// dialog, so an edited field is also covered.
				age = getAge();
				// Accepts a trimmed non-empty last name under 32 chars, first name under 16 chars,
				// a birth date giving age at least 18, and a checked terms box; any failure falls
				// through to errorMsg.
				if(!(userLastName.getText().toString().trim().equals("")) &&
						(userLastName.getText().length() < 32) &&
						!(userFirstName.getText().toString().trim().equals("")) &&
						(userFirstName.getText().length() < 16) &&
						!(userDob.getText().toString().trim().equals("")) &&
						age > 17 &&
						cguCheck.isChecked()){
					// Inside UserDetailsV2Activity the User is only stored on the activity with
					// mWantFid "true", and the activity continues to its details fragment.
					if(getActivity() instanceof UserDetailsV2Activity){
						((UserDetailsV2Activity)getActivity()).fidCreateUser = new User();
						((UserDetailsV2Activity)getActivity()).fidCreateUser.setLastName(userLastName.getText().toString().trim());
						((UserDetailsV2Activity)getActivity()).fidCreateUser.setFirstName(userFirstName.getText().toString().trim());
						((UserDetailsV2Activity)getActivity()).fidCreateUser.setBirthDate(userDob.getText().toString().trim());
						((UserDetailsV2Activity)getActivity()).fidCreateUser.setPdvFid(fidStore.getId());
						((UserDetailsV2Activity)getActivity()).fidCreateUser.mWantFid = "true";
						((UserDetailsV2Activity)getActivity()).launchUserDetailsFragment();
					} else if(getActivity() instanceof FidHomeActivity){
						// A requalif value of "true" sends the built user to a details screen,
						// while any other value submits it straight away through DataManager.
						if(DataManager.getInstance().getCurrentUser().getRequalif().equals("true")){
							User tempUser = new User();
							tempUser.setId(DataManager.getInstance().getCurrentUser().getId());
							tempUser.setLastName(userLastName.getText().toString().trim());
							tempUser.setFirstName(userFirstName.getText().toString().trim());
							tempUser.setBirthDate(userDob.getText().toString().trim());
							tempUser.setPdvFid(fidStore.getId());
							// The preferred store is included only when DataManager's value
							// differs from the current user's, so an unchanged preference is not
							// sent.
							if(!DataManager.getInstance().getPdvPref().equals(DataManager.getInstance().getCurrentUser().getPdvPref())){
							tempUser.setPdvPref(DataManager.getInstance().getPdvPref());
							}
							tempUser.mWantFid = "true";
							((FidHomeActivity)getActivity()).launchUserDetailsActivity(tempUser);
							
						} else{
						User tempUser = new User();
						tempUser.setId(DataManager.getInstance().getCurrentUser().getId());
						tempUser.setLastName(userLastName.getText().toString().trim());
						tempUser.setFirstName(userFirstName.getText().toString().trim());
						tempUser.setBirthDate(userDob.getText().toString().trim());
						tempUser.setPdvFid(fidStore.getId());
						if(!DataManager.getInstance().getPdvPref().equals(DataManager.getInstance().getCurrentUser().getPdvPref())){
						tempUser.setPdvPref(DataManager.getInstance().getPdvPref());
						}
						tempUser.mWantFid = "true";
						// The server reply comes back asynchronously as ModifyUserForFidEvent,
						// handled below; the help dialog stays up until that handler or
						// onInfoUserEvent dismisses it.
						DataManager.getInstance().modifyUserInfosForFid(tempUser);
						((BaseActivity)getActivity()).showHelpDialog();
						}
					}
				} else{
					errorMsg();
				}
			}
		});

		// Shared by the choose and modify buttons so both open the same store picker tagged
		// "pdvFid" in the host activity.
		pdvListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof UserDetailsV2Activity) {
					((UserDetailsV2Activity) getActivity()).launchPdvFragment("pdvFid");
				} else if (getActivity() instanceof FidHomeActivity) {
					((FidHomeActivity) getActivity()).launchPdvFragment("pdvFid");
				}

			}
		};
		
		cguCheck.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ticking the box opens the terms dialog, while unticking only re-evaluates the
				// button.
				if(cguCheck.isChecked()){
					launchFidCgu();
				}
				updateValidateButton();
			}
		});
		
		userDobContainer.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				SpannableString span = new SpannableString(getString(R.string.connection_fid_dob));
				final DateDialog dialog = new DateDialog(span);
				// The dialog cannot be cancelled and has no cross, so it closes only through its
				// button, which writes the date and age.
				dialog.setShowButton(true);
				dialog.setCancelable(false);
				dialog.setCrossButtonVisible(false);
				dialog.setClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Setting the text fires the TextWatcher, which refreshes the validate
						// button.
						userDob.setText(dialog.getDOB());
						age = dialog.getAge();
						dialog.dismiss();
					}
				});
				dialog.show(getFragmentManager(), "tag_create_fid");
			}
		});
		
		
		chooseFidButton.setOnClickListener(pdvListener);
		modifyFidButton.setOnClickListener(pdvListener);
		
		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateValidateButton();
			}
		};

	}
	
	private void launchFidCgu() {
		CguDialog cguDialog = new CguDialog();
		cguDialog.show(getFragmentManager(), "tag_cgu");
	}

	private void loadData() {
		// Detached so that filling the fields does not run updateValidateButton for each field;
		// setChangeListener reattaches it at the end.
		removeChangeListener();
		User tempUser = new User();
		if (getActivity() instanceof UserDetailsV2Activity) {
			tempUser = ((UserDetailsV2Activity) getActivity()).backupUser;
		} else if (getActivity() instanceof FidHomeActivity) {
			// FidHomeActivity's selected store, when present, overrides the user's stored loyalty
			// store id.
			tempUser =  DataManager.getInstance().getCurrentUser();
			pdvFid = ((FidHomeActivity) getActivity()).getPdvFid();
			if (pdvFid != null) {
				tempUser.setPdvFid(pdvFid.getId());
			}
		} 

		if (tempUser.getLastName() != null && !tempUser.getLastName().toString().trim().equals("")) {
			userLastName.setText(tempUser.getLastName());
		}

		if (tempUser.getFirstName() != null && !tempUser.getFirstName().toString().trim().equals("")) {
			userFirstName.setText(tempUser.getFirstName());
		}

		if (tempUser.getBirthDate() != null && !tempUser.getBirthDate().toString().trim().equals("")) {
			userDob.setText(tempUser.getBirthDate());
		}
		
		// A non-empty preferred store id takes priority and replaces the loyalty store id before
		// the check below.
		if (tempUser.getPdvPref() != null && !tempUser.getPdvPref().toString().trim().equals("")) {
			tempUser.setPdvFid(tempUser.getPdvPref().toString().trim());
		}

		//a pdv fid exists
		if (tempUser.getPdvFid() != null && !tempUser.getPdvFid().toString().trim().equals("")) {
			pdvFidContainer.setVisibility(View.VISIBLE);
			pdvFidAddContainer.setVisibility(View.GONE);
			// A store object held by FidHomeActivity is used directly; otherwise the store is
			// looked up by id through DataManager.
			if (getActivity() instanceof FidHomeActivity && ((FidHomeActivity) getActivity()).getPdvFid() != null) {
				fidStore = ((FidHomeActivity) getActivity()).getPdvFid();
			} else {
				fidStore = DataManager.getInstance().getStore(tempUser.getPdvFid());
			}

			pdvFid = fidStore;
			// The street view receives city and postal code as "CITY(POSTAL)" and the city view
			// receives the street, so the labels follow the layout rather than the field names.
			pdvStreet.setText(fidStore.getCity().toString().trim() +  "(" + fidStore.getPostal().toString().trim() + ")");
			pdvCity.setText(fidStore.getStreet().toString().trim());

		}
		//no pdv fid exists
		else {

			pdvFidContainer.setVisibility(View.GONE);
			pdvFidAddContainer.setVisibility(View.VISIBLE);
		}
		setChangeListener();
	}

	public void updateValidateButton(){
		age = getAge();
		// Same rule as the validate click, but the length limits are not applied here, and a
		// selected store is also required.
		if (!(userLastName.getText().toString().trim().equals("")) &&  
				!(userFirstName.getText().toString().trim().equals("")) &&
				!(userDob.getText().toString().trim().equals("")) && 
				!(age < 18) &&
				cguCheck.isChecked()&&
				fidStore!=null) {
			validateButton.setBackgroundResource(R.drawable.button_background_red_mfsc_gradient);
			validateButton.setEnabled(true);
		} else {
			// The grey color is set and then replaced by the grey drawable resource.
			validateButton.setBackgroundColor(getResources().getColor(R.color.check_list_add_button_grey));
			validateButton.setBackgroundResource(R.drawable.button_background_grey);
			validateButton.setEnabled(false);
		}
	}
	
	/**
	 * Returns 0 for an empty field, which fails the age checks; otherwise it expects "dd/MM/yyyy"
	 * and counts whole years.
	 */
	public int getAge(){
		int age = 0;
		if (!(userDob.getText().toString().trim().equals(""))) {
			GregorianCalendar cal = new GregorianCalendar();
			int y, m, d;
			y = cal.get(Calendar.YEAR);
			m = cal.get(Calendar.MONTH);
			d = cal.get(Calendar.DAY_OF_MONTH);
			String userDobString = userDob.getText().toString().trim();
			String[] dobArray = userDobString.split("/");
			// The month is stored minus one because Calendar months start at 0.
			cal.set(Integer.parseInt(dobArray[2]), Integer.parseInt(dobArray[1])-1, Integer.parseInt(dobArray[0]));
			age = y - cal.get(Calendar.YEAR);
			// The year difference is reduced by one when this year's birthday is still ahead; for
			// example, a birth date one day later in the year, eighteen calendar years back, gives
			// 18 then 17 and fails the age test.
			if( (m < cal.get(Calendar.MONTH)) || ((m == cal.get(Calendar.MONTH)) && (d < cal.get(Calendar.DAY_OF_MONTH))) ) {
			    --age;
			}
		}
		return age;
	}

	private void setChangeListener() {
		userLastName.addTextChangedListener(textWatcher);
		userFirstName.addTextChangedListener(textWatcher);
		userDob.addTextChangedListener(textWatcher);
	}

	private void removeChangeListener() {
		userLastName.removeTextChangedListener(textWatcher);
		userFirstName.removeTextChangedListener(textWatcher);
		userDob.removeTextChangedListener(textWatcher);
	}
	
	private void errorDialog(String msg) {
		SpannableString span = new SpannableString(msg);

		ContentClickableDialog dialog = new ContentClickableDialog(span);
		((BaseActivity) getActivity()).showDialog(dialog);
	}
	
	private void errorMsg(){
		String msg = "Veuillez saisir tous les champs obligatoires";
		// Only the first failing field is reported, checked in order: last name, first name, then
		// birth date or age; otherwise the generic message stays.
		if(userLastName.getText().toString().trim().equals("")
				|| userLastName.getText().length() > 32){
			msg = getString(R.string.connection_fid_error_no_last_name);
		} else if(userFirstName.getText().toString().trim().equals("")
				|| userFirstName.getText().length() > 16){
			msg = "Veuillez renseigner votre prénom";
		} else if(userDob.getText().toString().trim().equals("")
				|| age < 18){
			msg = getString(R.string.connection_fid_error_no_dob);
		} 
		errorDialog(msg);
	}
	
	/**
	 * Delivered by the Otto bus after modifyUserInfosForFid; the early return skips work once the
	 * fragment is detached or its activity is closing.
	 */
	@Subscribe
	public void onModifyUserEvent(ModifyUserForFidEvent event) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (event.getErrorCode() == null) {
			// On success the user is reloaded, and the answer comes back as InfoUserEvent.
			DataManager.getInstance().getUserInfosAsyncAfterCreateFid();

		} else {
			if(((BaseActivity) getActivity()).isHelpDialogShowing()){
				((BaseActivity) getActivity()).dismissHelpDialog();
			}
			errorDialog(event.getErrorMessage());
		}

	}

	@Subscribe
	public void onInfoUserEvent(final InfoUserEvent event) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if(((BaseActivity) getActivity()).isHelpDialogShowing()){
			((BaseActivity) getActivity()).dismissHelpDialog();
		}
		((BaseActivity) getActivity()).getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (event.getUser() != null) {
					SpannableString span = null;
					// A dematerialized card status of "2" produces a message with the card number
					// and email; any other status produces the email-only message.
					if (event.getUser().getStatusCarteFidDemat().equals("2")) {
						span = new SpannableString(getString(R.string.connection_password_creation_success_fid_demat, event.getUser().getNumfid().toString().trim(), event.getUser().getEmail().toString().trim()));
					} else {
						span = new SpannableString(getString(R.string.connection_password_creation_no_answer_fid_demat, event.getUser().getEmail().toString().trim()));
					}
					final ContentClickableDialog dialog = new ContentClickableDialog(span);
					dialog.setCancelable(false);
					dialog.setShowButton(true);
					dialog.setCrossButtonVisible(false);
					dialog.setClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Marks the user info as synchronized before handing control to
							// FidHomeActivity's home launch.
							if (!DataManager.getInstance().isUserInfoSync) {
								DataManager.getInstance().isUserInfoSync = true;
							}
							((FidHomeActivity) getActivity()).launchHomeActivity();
						}
					});
					DataManager.getInstance().saveShowConnectionScreen(false);
					((BaseActivity) getActivity()).showDialog(dialog);
				}

			}
		});


	}

}
