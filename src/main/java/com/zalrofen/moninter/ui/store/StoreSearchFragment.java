/*
 * Shows the store search form: an auto-complete field, a search button and a locate button, with a
 * title and message that depend on whether a preferred store is already saved. Typing two or more
 * characters replaces the completion list with suggestions from DataManager, and Enter triggers
 * the search button. The search button checks for non-empty text and a connection, hands the text
 * to StoreSearchActivity, then disables both buttons until the activity re-enables them on the
 * result. The locate button asks for fine location permission when it is missing, with request
 * code 1 answered through the activity's onRequestPermissionsResult, and when it is granted checks
 * airplane mode before asking the activity to start the GPS lookup.
 */
package com.zalrofen.moninter.ui.store;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.ConnectionPopup;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.FieldUtils;

/**
 * Fragment permettant de saisir un PDV et le rechercher
 */
public class StoreSearchFragment extends BaseFragment {

	private ConnectionPopup connectionPopup;

	private AutoCompleteTextView searchField;

	private TypefaceButton searchButton;
	private ImageButton localizeButton;

	/**
	 * Starting backing array of 1000 null entries, replaced as a whole on each text change.
	 */
	private String[] completionContent = new String[1000];

	private ArrayAdapter<String> adapter;

	/**
	 * Crée une instance de {@link StoreSearchFragment}
	 *
	 * @return Une {@link StoreSearchFragment}
	 */
	public static StoreSearchFragment newInstance(int index) {
		// The index is stored in the arguments under "index", and nothing in this fragment reads
		// it back.
		StoreSearchFragment f = new StoreSearchFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_store_search, container, false);
		init(v);

		return v;
	}

	private void init(View v) {
		connectionPopup = (ConnectionPopup) v.findViewById(R.id.connection_store_search_menu);

		// Récup de tous les éléments d'UI
		searchField = (AutoCompleteTextView) v.findViewById(R.id.store_search_edit);

		searchButton = (TypefaceButton) v.findViewById(R.id.store_search_button);
		localizeButton = (ImageButton) v.findViewById(R.id.store_search_localize);
		// The adapter shows completionContent as it is at this moment, so later reassignments need
		// a new adapter.
		adapter = new ArrayAdapter<>(getActivity(), R.layout.search_pdv_completion_layout, completionContent);

		searchField.setAdapter(adapter);

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Typing "7" gives a one-slot empty array, and "75" asks DataManager for
				// completions; a new adapter is built because the array reference changes.
				if (charSequence != null && charSequence.toString().length() >= 2) {
					completionContent = DataManager.getInstance().getPdvCompletion(charSequence.toString());
				} else {
					completionContent = new String[1];
				}
				adapter = new ArrayAdapter<>(getActivity(), R.layout.search_pdv_completion_layout, completionContent);
				searchField.setAdapter(adapter);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		searchField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is consumed, so each press searches once and other
				// keys pass through.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					searchButton.performClick();
					return true;
				}
				return false;
			}
		});


		// Installs the click listeners, since the buttons have none before this call.
		setButtonsClickable(true);

		((TypefaceTextView) v.findViewById(R.id.store_search_title)).setText(
				TextUtils.isEmpty(DataManager.getInstance().getPdvPref()) ? R.string.store_search_new_pdvpref_title : R.string
						.store_search_modify_pdvpref_title
		);
		((TypefaceTextView) v.findViewById(R.id.store_search_message)).setText(
				TextUtils.isEmpty(DataManager.getInstance().getPdvPref()) ? R.string.store_search_new_pdvpref_message : R.string
						.store_search_modify_pdvpref_message
		);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Cache la popup affichée
	 *
	 * @return boolean
	 */
	public boolean hideConnectionPopup() {
		boolean isHidden = false;
		// Returns true only when the popup was visible and has now been hidden.
		if (connectionPopup.isShownOnScreen()) {
			connectionPopup.setPopupVisibility(false);
			isHidden = true;
		}
		return isHidden;
	}

	/**
	 * Vérifie que le champ saisi contient un code postal valide
	 *
	 * @return boolean
	 */
	public boolean validatePostal() {
		// Null or empty text, or text that FieldUtils.isPostalCode rejects, gives false.
		boolean isValid = true;
		// Vérification du champ vide
		if (searchField.getText() == null || TextUtils.isEmpty(searchField.getText().toString())
				// on vérifie que la valeur est bien un code postal
				|| !FieldUtils.isPostalCode(searchField.getText().toString())) {
			isValid = false;
		}

		return isValid;
	}

	public void setButtonsClickable(boolean isClickable) {
		if (searchButton != null) {
			// Passing false removes the listener so that taps do nothing, and passing true
			// installs a new listener object each time.
			searchButton.setOnClickListener(!isClickable ? null :
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Empty text shows a toast, no connection shows a dialog without a
							// cancel button, and otherwise the search starts.
							if (searchField.getText() == null || TextUtils.isEmpty(searchField.getText().toString())) {
								// si champ texte vide
								Toast.makeText(getActivity(), getString(R.string.connection_store_search_error_empty_field), Toast.LENGTH_SHORT).show();
							} else {
								// sinon si pas de connexion
								if (!new ConnectivityHelper(getActivity()).isConnected()) {
									AlertDialogWhite dialog = new AlertDialogWhite();
									dialog.setMainTextGravity(2);
									dialog.setMessage(getActivity().getString(R.string.store_search_no_connection));
									dialog.setCancelButtonVisibility(false);
									((BaseActivity) getActivity()).showDialog(dialog);
								} else {
									// sinon on lance la recherche
									((StoreSearchActivity) getActivity()).launchFindPdvRequest(searchField.getText().toString());
									// The buttons stay disabled until the activity's
									// onFindPdvEvent calls setButtonsClickable(true).
									setButtonsClickable(false);
								}
							}
						}
					}
			);
		}
		if (localizeButton != null) {
			// Unlike the search button, this listener doesn't disable the buttons itself;
			// onFindPdvEvent re-enables them when a result arrives.
			localizeButton.setOnClickListener(isClickable ?
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Check for permission
							if (ContextCompat.checkSelfPermission(getActivity(),
									android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
								// On n'a pas la permission
								ActivityCompat.requestPermissions(
										getActivity(),
										new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
										1);
							} else {
								// On a la permission
								handleGeolocation();
							}
						}
					} : null
			);
		}
	}

	/**
	 * Called by the activity after the permission prompt: a denial does nothing, and a grant
	 * carries on as if the button had been tapped.
	 */
	public void checkGeolocationPermissionAndContinue() {
		// Si la permission a été autorisée
		// la fonction callback est appelée après le Popup d'autorisation
		if (ContextCompat.checkSelfPermission(getActivity(),
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			handleGeolocation();
		}
	}

	public void handleGeolocation() {
		// With airplane mode on, the no-connection dialog is shown and no GPS lookup starts.
		if (ConnectivityHelper.isAirplaneModeOn(getActivity())) {
			final AlertDialogWhite dialog = new AlertDialogWhite();
			dialog.setMainTextGravity(2);
			dialog.setMessage(getActivity().getString(R.string.store_search_no_connection));
			dialog.setCancelButtonVisibility(false);
			((BaseActivity) getActivity()).showDialog(dialog);
		} else {
			// L'utilisateur peut activer le GPS
			((StoreSearchActivity) getActivity()).launchFindPdvUsingGpsRequest();
		}
	}
}
