/*
 * Shows the current user's profile and lets them edit it, or shows only login and account-creation
 * buttons when the user is local. Edits go into the working copy wsUser, while currentUser is
 * reloaded from DataManager by setValues and serves as the baseline for checkUserDetailsChanged.
 * updateUserWhoInfo copies the text fields into wsUser, and updateUserInfo then saves it locally
 * and requests the modification. Account deletion and fid card deletion are requested from the UI,
 * and their results come back through the Otto @Subscribe handlers at the end, which redraw the
 * screen or show an error.
 */
package com.zalrofen.moninter.ui.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.DeleteUserEvent;
import com.zalrofen.moninter.event.FidDeletedEvent;
import com.zalrofen.moninter.event.ModifyUserEvent;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceEditText;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.ConnectionAlertDialog;
import com.zalrofen.moninter.ui.dialog.DateDialog;
import com.zalrofen.moninter.ui.dialog.UserDeleteDialog;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;

/**
 * This class display the current connected user informations.
 */
public class UserDetailsFragment extends BaseFragment {

	/**
	 * Current user while checking if changed while going back.
	 */
	private User currentUser;

	/**
	 * Working copy of the user while user change informations.
	 */
	private User wsUser;

	/**
	 * Current container for user infos.
	 */
	private View profileInfosContainer;

	/**
	 * Container for login and create account button.
	 */
	private View profileButtonContainer;

	/**
	 * Button for deleting the current account.
	 */
	private TypefaceTextView profileDeleteAccount;

	/**
	 * User email and the login and account creation buttons.
	 */
	private TypefaceTextView profileEmail;
	private TypefaceButton profileLogin;
	private TypefaceButton profileCreate;

	/**
	 * Display generic user informations with their double button entries.
	 */
	private TypefaceButton infosMadam;
	private TypefaceButton infosMister;
	private TypefaceEditText infosFirstName;
	private TypefaceEditText infosLastName;
	private TextView infoDateOfBirth;
	/**
	 * fidAdd is visible only while wsUser has no fid card, and fidDelete and fidNum only while it
	 * has one; setValues switches between the two states.
	 */
	private TypefaceButton fidAdd;
	private TypefaceTextView fidDelete;
	private TypefaceTextView fidNum;

	/**
	 * Notifications checkbox to allow, display or not specifics messages to user from server.
	 */
	private CheckBox notifCheck1;
	/**
	 * The checkboxes form two yes/no pairs: 1 and 2 drive optimEmail, 3 and 4 drive optimPartners,
	 * and the listeners keep the boxes of each pair opposite.
	 */
	private CheckBox notifCheck2;
	private CheckBox notifCheck3;
	private CheckBox notifCheck4;
	
	/**
	 * Progress dialog while deleting the account.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Whether the user details changed.
	 */
	public Boolean userDetailsChanged;

	/**
	 * User age chosen in the date of birth dialog.
	 */
	private int age;

	/**
	 * The static fragment builder.
	 *
	 * @param index the index of this fragment emplacement.
	 * @return The fragment's instance according to the index.
	 */
	public static UserDetailsFragment newInstance(final int index) {
		// The index is stored in the fragment arguments, which Android keeps when it re-creates
		// the fragment.
		UserDetailsFragment fragment = new UserDetailsFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View root = inflater.inflate(R.layout.fragment_user_details, container, false);
		// init must run here, because onResume reads wsUser and the views, and onCreateView runs
		// before onResume.
		init(root);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		/*
         * If wsUser has no fid number while currentUser has one,
         * the fid card data is copied from currentUser.
         */
		Boolean isWsUserEmpty = false;
		Boolean isCurrentFull = false;

		// wsUser counts as empty when its numfid is null or its string form is empty, and
		// currentUser counts as full when its numfid is non-null and non-empty. Example: wsUser
		// numfid null and currentUser numfid "1234" gives empty and full, so the fid data is
		// copied.
		if (wsUser.getNumfid() == null) {
			isWsUserEmpty = true;
		}

		if (wsUser.getNumfid() != null) {
			if (wsUser.getNumfid().toString().equals("")) {
				isWsUserEmpty = true;
			}
		}

		if (currentUser.getNumfid() != null) {
			if (!currentUser.getNumfid().toString().equals("")) {
				isCurrentFull = true;
			}
		}

		// All four fid fields are copied together, so wsUser never holds a card number without its
		// card, store and PdvFid values.
		if (isWsUserEmpty && isCurrentFull) {
			wsUser.setFidCardV2(currentUser.getFidCardV2());
			wsUser.setFidStore(currentUser.getFidStore());
			wsUser.setPdvFid(currentUser.getPdvFid());
			wsUser.setNumfid(currentUser.getNumfid());
		}
		// The views exist only after onCreateView, so setValues is skipped until the layout has
		// been initialised.
		if (profileButtonContainer != null) {
			/**
			 * We refresh the current connected user to update informations.
			 */
			setValues();
		}
	}


	/**
	 * This method init the layout containers and requests a fresh informations
	 * of the current connected user from the {@link DataManager}.
	 *
	 * @param root The current view as root.
	 */
	private void init(final View root) {
		profileInfosContainer = root.findViewById(R.id.user_details_profile_infos_container);
		profileButtonContainer = root.findViewById(R.id.user_details_profile_button_container);
		profileDeleteAccount = (TypefaceTextView) root.findViewById(R.id.user_details_profile_delete);
		profileEmail = (TypefaceTextView) root.findViewById(R.id.user_details_profile_email);
		profileLogin = (TypefaceButton) root.findViewById(R.id.user_details_profile_login_button);
		profileCreate = (TypefaceButton) root.findViewById(R.id.user_details_profile_create_button);
		infosMadam = (TypefaceButton) root.findViewById(R.id.user_details_infos_madam_button);
		infosMister = (TypefaceButton) root.findViewById(R.id.user_details_infos_mister_button);
		infosFirstName = (TypefaceEditText) root.findViewById(R.id.user_details_infos_firstname);
		infosLastName = (TypefaceEditText) root.findViewById(R.id.user_details_infos_lastname);
		infoDateOfBirth = (TextView) root.findViewById(R.id.user_details_infos_dob);
		fidAdd = (TypefaceButton) root.findViewById(R.id.user_details_fid_add_button);
		fidDelete = (TypefaceTextView) root.findViewById(R.id.user_details_fid_delete);
		fidNum = (TypefaceTextView) root.findViewById(R.id.user_details_fid_number);
		notifCheck1 = (CheckBox) root.findViewById(R.id.connection_create_checkbox_itm_yes);
		notifCheck2 = (CheckBox) root.findViewById(R.id.connection_create_checkbox_itm_no);
		notifCheck3 = (CheckBox) root.findViewById(R.id.connection_create_checkbox_partners_yes);
		notifCheck4 = (CheckBox) root.findViewById(R.id.connection_create_checkbox_partners_no);

		// wsUser must be set before setValues, which reads it for the fid section and uses it in
		// every listener.
		wsUser = DataManager.getInstance().getCurrentUser();
		setValues();
	}

	public void updateUserWhoInfo() {
		// Text equal to the literals "Prénom" or "Nom" is not copied into wsUser.
		if (!infosFirstName.getText().toString().equals("Prénom")) {
			wsUser.setFirstName(infosFirstName.getText().toString());
		}
		if (!infosLastName.getText().toString().equals("Nom")) {
			wsUser.setLastName(infosLastName.getText().toString());
		}
		// The birth date is stored only when DateHelper.parseHomeImageFormat returns non-null for
		// the field's text.
		if (DateHelper.parseHomeImageFormat(infoDateOfBirth.getText().toString()) != null) {
			wsUser.setBirthDate(infoDateOfBirth.getText().toString());
		}
	}

	/**
	 * Saves the edited user infos in the local DB and requests their modification.
	 */
	public void updateUserInfo() {
		// After this line currentUser and wsUser are the same object, so checkUserDetailsChanged
		// returns false until setValues reloads currentUser. The local copy is written before the
		// modification request is made.
		currentUser = wsUser;
		DataManager.getInstance().insertOrUpdateUser(currentUser);
		DataManager.getInstance().modifyUserInfos();
	}

	/**
	 * Displays user informations in the right layout.
	 *
	 */
	private void setValues() {
		// currentUser is reloaded on every call, so each onResume resets the baseline that
		// checkUserDetailsChanged compares against.
		currentUser = DataManager.getInstance().getCurrentUser();
		
		// A local user gets only the login and create buttons, but the field filling below still
		// runs for them.
		if (currentUser.isLocalUser()) {
			/**
			 * CASE WHERE WE HAVE A LOCAL USER.
			 */
			profileButtonContainer.setVisibility(View.VISIBLE);
			profileInfosContainer.setVisibility(View.GONE);
			
			/**
			 * Button to go to login screen.
			 */
			profileLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					((UserDetailsActivity) getActivity()).launchUserLoginActivity();
				}
			});

			/**
			 * Button to go to account creation.
			 */
			profileCreate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					((UserDetailsActivity) getActivity()).launchUserCreateAccountActivity();
				}
			});
		} else {
			/**
			 * CASE WHERE WE HAVE A REAL USER.
			 */
			profileButtonContainer.setVisibility(View.GONE);
			profileInfosContainer.setVisibility(View.VISIBLE);
			profileEmail.setText(currentUser.getEmail());
			// Each tap builds a new confirmation dialog, so no dialog state carries over between
			// taps.
			profileDeleteAccount.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final UserDeleteDialog dialogWhite = new UserDeleteDialog();
					dialogWhite.setTitle("Suppression de votre compte");
					dialogWhite.setMessage("Attention  !\n" +
							"Vous êtes sur le point de supprimer le compte qui vous donne accès aux programmes et services d'Enseigne Exemple :\n" +
							"  - enseigne.example et son application mobile Mon Appli\n" +
							"  - Drive enseigne.example et ses applications mobiles\n" +
							"Vous ne pourrez plus profiter des offres, services et avantages réservés aux titulaires d'un compte.\n" +
							"Si vous possédez un compte drive.enseigne.example, vous pourrez accéder à vos factures en contactant le Service Client " +
							"Drive par email  service_drive@enseigne.example ou par téléphone au 0 800 000 000.\n" +
							"Si vous aviez renseigné une carte de fidélité, la suppression de votre compte ne la résiliera pas. Par conséquent, " +
							"vous continuerez à bénéficier de ses avantages et à recevoir les offres et informations liées à votre carte de fidélité.\n" +
							"Si vous ne le souhaitez pas, vous pouvez exercer vos droits d'accès, de modification, de rectification et de suppression " +
							"des informations vous concernant d'une des manières suivantes :\n" +
							"  - en écrivant au Service Carte de fidélité Enseigne Exemple - CS 00000 - 00000 Exempleville cedex,\n" +
							"  - en envoyant un e mail à l'adresse suivante : fidelite@enseigne.example,\n" +
							"  - en remplissant un nouveau bulletin d'adhésion disponible à l'accueil du magasin qui vous a délivré votre carte de fidélité\n" +
							"Etes vous sur de vouloir supprimer votre compte ?");
					dialogWhite.setPositiveButtonText("Non");
					dialogWhite.setNegativeButtonText("Oui");
					// Deletion runs from the cancel listener, and the labels put "Oui" on the
					// negative button. The steps are: request deletion, show a progress dialog
					// that can't be cancelled, close the confirmation, then go home.
					// onDeleteUserEvent dismisses the progress dialog when the result arrives.
					dialogWhite.setCancelClickListener(new OnClickListener() {
						public void onClick(View v) {
							DataManager.getInstance().deleteUserAccount(getActivity());
							progressDialog = ProgressDialog.show(getActivity(), "",
									getString(R.string.user_details_loading_delete_account),
									true);
							progressDialog.setCancelable(false);
							dialogWhite.dismiss();
							((UserDetailsActivity) getActivity()).launchHomeActivity();
						}
					});
					((BaseActivity) getActivity()).showDialog(dialogWhite);
				}
			});
		}

		// Empty values leave the field unchanged, so it keeps its earlier text or the layout
		// default.
		if (!TextUtils.isEmpty(currentUser.getFirstName())) {
			infosFirstName.setText(currentUser.getFirstName());
		}
		
		if (!TextUtils.isEmpty(currentUser.getLastName())) {
			infosLastName.setText(currentUser.getLastName());
		}
		
		if (!TextUtils.isEmpty(currentUser.getBirthDate())) {
			infoDateOfBirth.setText(currentUser.getBirthDate());
		}
		
		// Civility code 2 selects the madam button and code 1 the mister button. Other codes
		// select neither, and this block never deselects a button.
		if (currentUser.getCivility() == Integer.valueOf("2")) {
			infosMadam.setSelected(true);
		}
		
		if (currentUser.getCivility() == Integer.valueOf("1")) {
			infosMister.setSelected(true);
		}

		// With a V2 fid card, the name and birth date fields are locked and the date picker
		// listener is not attached.
		if (currentUser.isFidCardV2Available()) {
			infosLastName.setEnabled(false);
			infosFirstName.setEnabled(false);
			infoDateOfBirth.setEnabled(false);
			fidNum.setText(currentUser.getNumfid());
		} else {
			infosLastName.setEnabled(true);
			infosFirstName.setEnabled(true);
			infoDateOfBirth.setEnabled(true);
			fidNum.setText("");

			infoDateOfBirth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					final SpannableString span = new SpannableString(getString(R.string.connection_fid_dob));
					final DateDialog dialog = new DateDialog(span);
					dialog.setShowButton(true);

					// We can't cancel this dialog until a date is chosen.
					dialog.setCancelable(false);
					dialog.setCrossButtonVisible(false);
					dialog.setClickListener(new OnClickListener() {
						public void onClick(final View v) {
							//In case of success.
							infoDateOfBirth.setText(dialog.getDOB());
							age = dialog.getAge();
							dialog.dismiss();
						}
					});
					dialog.show(getFragmentManager(), "tag_verif");
				}
			});

		}
		
		// An optimEmail of 1 checks the yes box, and any other value checks the no box. On later
		// calls the listeners from an earlier call are still attached, so these changes also write
		// the matching value into wsUser.
		if (currentUser.isOptimEmail() == 1) {
			notifCheck1.setChecked(true);
			notifCheck2.setChecked(false);
		} else {
			notifCheck1.setChecked(false);
			notifCheck2.setChecked(true);
		}

		// Same rule for optimPartners: 1 checks box 3, and anything else checks box 4.
		if (currentUser.isOptimPartners() == 1) {
			notifCheck3.setChecked(true);
			notifCheck4.setChecked(false);
		} else {
			notifCheck3.setChecked(false);
			notifCheck4.setChecked(true);
		}

		// The civility handlers change only wsUser, so checkUserDetailsChanged sees the difference
		// from currentUser. The code is stored as the string "1" or "2".
		infosMister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (wsUser.getCivility() != Integer.valueOf("1")) {
					wsUser.setCivility(String.valueOf("1"));
					infosMister.setSelected(true);
					infosMadam.setSelected(false);
				}
			}
		});

		infosMadam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (wsUser.getCivility() != Integer.valueOf("2")) {
					wsUser.setCivility(String.valueOf("2"));
					infosMister.setSelected(false);
					infosMadam.setSelected(true);
				}
			}
		});

		// The fid section follows wsUser, so it shows card data that onResume copied from
		// currentUser.
		if (wsUser.getFidCardV2() != null) {
			fidAdd.setVisibility(View.GONE);
			fidDelete.setVisibility(View.VISIBLE);
			fidNum.setVisibility(View.VISIBLE);
			fidNum.setText(wsUser.getNumfid());
			
			fidDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					((UserDetailsActivity) getActivity()).displayFidDeleteDialog();
				}
			});
		} else {
			// With no card, the compound drawables are removed from the name and birth date
			// fields.
			infosFirstName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			infosLastName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			infoDateOfBirth.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			fidAdd.setVisibility(View.VISIBLE);
			fidDelete.setVisibility(View.GONE);
			fidNum.setVisibility(View.GONE);
			fidNum.setText("");
			fidAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					((UserDetailsActivity) getActivity()).launchUserFidAddActivity();	
				}
			});
		}

		// Setting the partner box fires its listener, which writes the same value and sets this
		// box to the state it already has, so no further callback fires. Example: the user checks
		// box 1, optimEmail becomes 1, box 2 is unchecked, box 2's listener sets optimEmail to 1
		// again and calls setChecked(true) on box 1, which is already checked.
		notifCheck1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (notifCheck1.isChecked()) {
					wsUser.setOptimEmail(1);
					notifCheck2.setChecked(false);
				} else {
					wsUser.setOptimEmail(0);
					notifCheck2.setChecked(true);
				}
			}
		});
		
		// This mirrors box 1: checked means optimEmail 0, unchecked means 1, and box 1 is set to
		// the opposite state.
		notifCheck2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (notifCheck2.isChecked()) {
					wsUser.setOptimEmail(0);
					notifCheck1.setChecked(false);
				} else {
					wsUser.setOptimEmail(1);
					notifCheck1.setChecked(true);
				}
			}
		});

		// The partners pair follows the same pattern with optimPartners: box 3 checked means 1 and
		// box 4 is set to the opposite.
		notifCheck3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (notifCheck3.isChecked()) {
					wsUser.setOptimPartners(1);
					notifCheck4.setChecked(false);
				} else {
					wsUser.setOptimPartners(0);
					notifCheck4.setChecked(true);
				}
				
			}
		});
		
		// Box 4 checked means optimPartners 0, and box 3 is set to the opposite state, which ends
		// the chain as for the email pair.
		notifCheck4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (notifCheck4.isChecked()) {
					wsUser.setOptimPartners(0);
					notifCheck3.setChecked(false);
				} else {
					wsUser.setOptimPartners(1);
					notifCheck3.setChecked(true);
				}
			}
		});
	}

	/**
	 * When user goes out from details fragment we check if some data has been changed in it.
	 *
	 * @return A boolean indicating if user details changed from the moment it starts.
	 */
	public Boolean checkUserDetailsChanged() {
		// Change detection compares the toString output of the two users, so it sees only the
		// fields that toString includes.
		return wsUser.toString().equals(currentUser.toString()) ? false : true;
	}
	
	/**
	 * Subscribes to account deletion response.
	 *
	 * @param event The event containing isUserDeleted() results;
     */
	@Subscribe
	public void onDeleteUserEvent(final DeleteUserEvent event) {

		// Nothing is done once the activity is gone or finishing, since the dialogs and navigation
		// below need it.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			((BaseActivity) getActivity()).getHandler().post(new Runnable() {
				public void run() {
					// The progress dialog is dismissed before posting, and the success or failure
					// handling runs through the activity's handler.
					if (event.isUserDeleted()) {
						((UserDetailsActivity) getActivity()).launchHomeActivity();
					} else {
						ConnectionAlertDialog dialog = new ConnectionAlertDialog(getString(R.string.user_details_error_delete_account));
						((BaseActivity) getActivity()).showDialog(dialog);
					}
				}
			});
		}
	}


	/**
	 * Subscribes to account modification response.
	 *
	 * @param event The account modification event.
     */
	@Subscribe
	public void onModifyUserEvent(final ModifyUserEvent event) {}
	
	/**
	 * Subscribes to fidCard suppression response.
	 *
	 * @param event The event containing isFidDeleted() results.
     */
	@Subscribe
	public void onFidDeletedEvent(final FidDeletedEvent event) {
		// Same guard as for deletion, but here the progress dialog is dismissed inside the posted
		// runnable.
		if (getActivity() != null && !getActivity().isFinishing()) {
			((BaseActivity) getActivity()).getHandler().post(new Runnable() {
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (event.isFidDeleted()) {
						AnalyticsHelper.sendEvent(getActivity(),
								"Carte fidélité",
								"Carte fidélité supprimée",
								null, null);
						// On success the fid fields of DataManager's current user are cleared and
						// saved through getSqlUtils. That user becomes wsUser, and setValues
						// redraws the screen, showing fidAdd because getFidCardV2 is now null.
						final User tempUser = DataManager.getInstance().getCurrentUser();
						tempUser.setFidCardV2(null);
					    tempUser.setFidStore(null);
					    tempUser.setNumfid(null);
					    //Saving
					    DataManager.getInstance().getSqlUtils().insertOrUpdateUser(tempUser);
					    wsUser = tempUser;
					    setValues();
					} else {
						// On failure the alert shows the error message carried by the event.
						final ConnectionAlertDialog dialog = new ConnectionAlertDialog(event.getErrorMessage());
						((BaseActivity) getActivity()).showDialog(dialog);
					}
				}
			});
		}
	}
}
