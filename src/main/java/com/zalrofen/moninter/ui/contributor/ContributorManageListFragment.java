/*
 * Shows the user's shopping lists as checkable rows, so the lists shared with one contributor can
 * be chosen, and reacts to the invitation result. newInstance packs the contributor's id, first
 * name and already-shared list API ids into the arguments. init reads them, asks DataManager for
 * the lists and installs an adapter with no rows yet. When a
 * ShoppingListLoadedForContributorListEvent arrives, the lists are sorted and a fresh
 * ShoppingListAdapter is built through the activity's handler. Row checkboxes append API ids to
 * the public listUpdatedChecked and listUpdatedUnchecked lists, and a positive
 * ContributorInvitedEvent may open an email chooser before showing a closing dialog.
 */
package com.zalrofen.moninter.ui.contributor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.ContributorInvitedEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedForContributorListEvent;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.BounceListView;
import com.zalrofen.moninter.ui.components.TypefaceButton;
import com.zalrofen.moninter.ui.components.TypefaceTextView;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.ShoppingListComparator;
import com.zalrofen.moninter.utils.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ContributorManageListFragment extends BaseFragment {

	private BounceListView list;
	private View emptyView, titleContainer;
	private ImageView backgroundImage;
	private ArrayList<ShoppingList> shoppingLists;
	/**
	 * Rebuilt on every load; both creations pass a layout id, but getView always inflates
	 * contributor_lists_item_row regardless.
	 */
	ShoppingListAdapter adapter;
	private FragmentContainer fragmentContainer;
	private ProgressDialog progressDialog;
	private Long contribId;
	private String contributorFirstName;
	// liste des éléments cliqués
	public ArrayList<Integer> listUpdatedChecked;
	/**
	 * API ids of lists whose checkbox was cleared, paired with listUpdatedChecked; ids are only
	 * appended, never removed, so a list toggled on and then off appears in both.
	 */
	public ArrayList<Integer> listUpdatedUnchecked;
	private TypefaceTextView listTitle;
	/**
	 * API ids already shared with this contributor, taken from the arguments; getView checks a row
	 * when its list's API id matches one of them.
	 */
	private ArrayList<Integer> sharedListId;
	private TypefaceButton sendList;
	/**
	 * Drives the invitation email: more than one id selects the plural phrase, and each id is
	 * looked up in DataManager to append that list's name.
	 */
	private ArrayList<Integer> listToShare;
	
	/**
	 * Its single value is stored in the arguments and read back in onCreateView.
	 */
	public enum FragmentContainer {
		MY_LISTS
	}

	
	/**
	 * Stores the arguments under the keys that init and the invite handler read back;
	 * currentContribId is unboxed by putLong and contribSharedListId is iterated, so a null for
	 * either throws NullPointerException.
	 */
	public static ContributorManageListFragment newInstance(int position,FragmentContainer fragmentType, Long currentContribId, String currentContributorFirstName, ArrayList<Integer> contribSharedListId) {
		ContributorManageListFragment myListsFragment = new ContributorManageListFragment();
		Bundle b = new Bundle();
		b.putInt("index", position);
		b.putSerializable(FragmentContainer.class.getName(), fragmentType);
		b.putLong("idContrib", currentContribId);
		b.putString("contributor_first_name", currentContributorFirstName);
		// Copies the ids into a fresh list, so the bundle does not hold the caller's list
		// instance.
		ArrayList<Integer> idArrayList = new ArrayList<Integer>();
		for (Integer idList : contribSharedListId) {
			idArrayList.add(idList);
		}
		b.putIntegerArrayList("alreadySharedListContrib", idArrayList);
		myListsFragment.setArguments(b);
		return myListsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		fragmentContainer = (FragmentContainer) getArguments().getSerializable(FragmentContainer.class.getName());

		View rootView = inflater.inflate(R.layout.fragment_contributor_mylists, container, false);
		init(rootView);

		return rootView;
	}

	/**
	 * Reads the arguments, binds the views and sets up the list adapter.
	 */
	private void init(View rootView) {
		contribId = getArguments().getLong("idContrib");
		contributorFirstName = getArguments().getString("contributor_first_name");
		sharedListId = getArguments().getIntegerArrayList("alreadySharedListContrib");
		emptyView = rootView.findViewById(R.id.my_list_empty_view);
		titleContainer = rootView.findViewById(R.id.my_lists_title_container);
		list = (BounceListView) rootView.findViewById(R.id.my_list);
		backgroundImage = (ImageView) rootView.findViewById(R.id.my_lists_home_background);
		UIUtils.isLargeScreen(getActivity());
		// Only doShoppingListLoad fills shoppingLists, from the loaded event; until then the field
		// is null and the adapter reports zero rows.
		DataManager.getInstance().getShoppingListsWithoutPostForContributorList();
		((BaseActivity) getActivity()).showHelpDialog();
		
		sendList = (TypefaceButton) rootView.findViewById(R.id.contributor_list_validate_button);
		sendList.setVisibility(View.VISIBLE);
		listUpdatedChecked = new ArrayList<Integer>();
		listUpdatedUnchecked = new ArrayList<Integer>();
		listToShare = new ArrayList<Integer>();
		listTitle = (TypefaceTextView) rootView.findViewById(R.id.my_lists_title);
		listTitle.setText(getArguments().getString("contributor_first_name")); 

		// These settings are provisional: notifyDataSetChanged below calls setEmptyViewVisibility,
		// which shows the empty view and background again while shoppingLists is still null.
		emptyView.setVisibility(View.GONE);
		backgroundImage.setVisibility(View.GONE);

		// Any exception from the comparator is swallowed, leaving the lists in whatever order the
		// sort reached.
		try {
			if (shoppingLists != null && !shoppingLists.isEmpty()) {
				Collections.sort(shoppingLists, new ShoppingListComparator());
			}
		} catch (Exception e) {

		}

		adapter = new ShoppingListAdapter(getActivity(), R.layout.contributor_lists_item_row);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		((BaseActivity) getActivity()).dismissHelpDialog();
		
	}

	/**
	 * Shows the title when there are lists; for null or empty lists it fills the empty-state
	 * texts, shows the arrow and background, and hides the title.
	 */
	private void setEmptyViewVisibility() {
		boolean hideEmptyView = shoppingLists != null && !shoppingLists.isEmpty();

		if (hideEmptyView) {
			emptyView.setVisibility(View.GONE);
			titleContainer.setVisibility(View.VISIBLE);
			backgroundImage.setVisibility(View.GONE);
		} else {
			((TextView) emptyView.findViewById(R.id.my_list_empty_view_title)).setText(getString(R.string.my_lists_empty_title));
			((TextView) emptyView.findViewById(R.id.my_list_empty_view_message)).setText(getString(R.string.my_lists_empty_message));
			emptyView.findViewById(R.id.my_list_empty_view_arrow).setVisibility(View.VISIBLE);
			titleContainer.setVisibility(View.GONE);
			backgroundImage.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reads the fragment's shoppingLists directly: getCount and getItem are overridden, so the
	 * ArrayAdapter's own item list stays empty and the adapter follows whatever list the field
	 * points to.
	 */
	class ShoppingListAdapter extends ArrayAdapter<ShoppingList> {
		private LayoutInflater inflater;
		/**
		 * Overwritten on each getView with the current row's holder; the checkbox is kept in
		 * shoppingListsCheckBox and looked up on every bind rather than cached in the holder.
		 */
		private ShoppingListHolder shoppingListHolder;
		/**
		 * Display label per local list id (getId), rebuilt in notifyDataSetChanged before the rows
		 * refresh.
		 */
		private SparseArray<String> dateNames;
		private CheckBox shoppingListsCheckBox;

		public ShoppingListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);

			inflater = LayoutInflater.from(context);
			shoppingListHolder = new ShoppingListHolder();
		}

		@Override
		public void notifyDataSetChanged() {
			// Labels must exist before super triggers getView, which reads dateNames for every
			// row.
			setDateNames();
			setEmptyViewVisibility();
			super.notifyDataSetChanged();
		}

		/**
		 * A named list shows its name; an unnamed one shows a formatted date, and repeats of the
		 * same toString() get a counter suffix. Example: three unnamed lists with equal toString()
		 * yield the date, then the date with (2), then the date with (3). With null or empty lists
		 * the previous map is kept, and an exception leaves it partly filled.
		 */
		private void setDateNames() {
			if (shoppingLists != null && !shoppingLists.isEmpty()) {
				try {
					dateNames = new SparseArray<String>();
					HashMap<String, Integer> listNameCounter = new HashMap<String, Integer>();

					for (ShoppingList shoppingList : shoppingLists) {
						if (!TextUtils.isEmpty(shoppingList.getName())) {
							dateNames.put(shoppingList.getId(), shoppingList.getName());
						} else {

							if (listNameCounter.containsKey(shoppingList.toString())) {
								listNameCounter.put(shoppingList.toString(), listNameCounter.get(shoppingList.toString()) + 1);
								int index = listNameCounter.get(shoppingList.toString());
								String date = getString(R.string.my_lists_date, DateHelper.getDefaultFormat(shoppingList.getDate()));
								dateNames.put(shoppingList.getId(), date + " (" + index + ")");
							} else {
								listNameCounter.put(shoppingList.toString(), 1);
								String date = getString(R.string.my_lists_date, DateHelper.getDefaultFormat(shoppingList.getDate()));
								dateNames.put(shoppingList.getId(), date);
							}

						}
					}

				} catch (Exception e) {
					e.toString();
				}

			}
		}

		@Override
		public int getCount() {
			// Returns zero for both null and empty lists, so no rows are bound before the first
			// load.
			return shoppingLists != null && !shoppingLists.isEmpty() ? shoppingLists.size() : 0;
		}

		@Override
		public ShoppingList getItem(int position) {
			return shoppingLists != null && !shoppingLists.isEmpty() ? shoppingLists.get(position) : null;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ShoppingList shoppingList = getItem(position);

			if (view == null) {
				// Inflated without a parent, so the layout parameters on the row's root are not
				// applied.
				view = inflater.inflate(R.layout.contributor_lists_item_row, null);
				shoppingListHolder = new ShoppingListHolder();

				shoppingListsCheckBox = (CheckBox) view.findViewById(R.id.my_lists_check);
				shoppingListHolder.amount = (TextView) view.findViewById(R.id.my_lists_amount);
				shoppingListHolder.date = (TypefaceTextView) view.findViewById(R.id.my_lists_date);
				shoppingListHolder.edit = (ImageView) view.findViewById(R.id.my_lists_edit);
				shoppingListHolder.textContainer = view.findViewById(R.id.my_lists_text_container);
				shoppingListHolder.buttonSeparator = view.findViewById(R.id.my_lists_edit_separator);

				view.setTag(shoppingListHolder);

			} else {
				shoppingListHolder = (ShoppingListHolder) view.getTag();
				shoppingListsCheckBox = (CheckBox) view.findViewById(R.id.my_lists_check);
			}

			shoppingListHolder.date.setText(dateNames.get(getItem(position).getId()));

			int amount = getItem(position).getArticleAmount();
			// Zero and one both use the singular string; for example, 3 articles picks the
			// multiple form.
			if (amount > 1) {
				shoppingListHolder.amount.setText(getString(R.string.my_lists_amount_multiple, amount));
			} else {
				shoppingListHolder.amount.setText(getString(R.string.my_lists_amount_single, amount));
			}

			shoppingListHolder.buttonSeparator.setVisibility(View.VISIBLE);

			// The row position is stored in the tags of the hidden edit icon and of the text
			// container.
			shoppingListHolder.edit.setTag(position);
			shoppingListHolder.edit.setVisibility(View.GONE);

			shoppingListHolder.textContainer.setTag(position);
			
			
			// The listener is removed before the check state is reset, so binding a recycled row
			// does not fire the previous row's listener and record a spurious toggle.
			shoppingListsCheckBox.setOnCheckedChangeListener(null);
			shoppingListsCheckBox.setChecked(false);
			// The checked state is derived only from sharedListId on each bind; a match with the
			// row's API id checks the box.
			for (Integer contributorSharedNumList : sharedListId) {
				if (contributorSharedNumList == getItem(position).getApiId()) {
					shoppingListsCheckBox.setChecked(true);
				}
			}
			

			shoppingListsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Toggles record the API id of the list bound to this row when the listener
					// was set: checking appends it to listUpdatedChecked, unchecking appends it to
					// listUpdatedUnchecked.
					if (isChecked) {
						ShoppingList tempAlreadyCheckedShopping = new ShoppingList();
						if (shoppingLists.size() > 0) {
							for (ShoppingList shoppingList : shoppingLists) {
								if (shoppingList.getId() == shoppingList.getId()) {
									tempAlreadyCheckedShopping = shoppingList;
								}
							}
						} else {
							tempAlreadyCheckedShopping = shoppingList;
						}
						if (tempAlreadyCheckedShopping != null) {
							listUpdatedChecked.add(shoppingList.getApiId());
						}
					} else {
						ShoppingList tempAlreadyCheckedShopping = new ShoppingList();
						for (ShoppingList shoppingList : shoppingLists) {
							if (shoppingList.getId() == shoppingList.getId()) {
								tempAlreadyCheckedShopping = shoppingList;
							}
						}
						if (tempAlreadyCheckedShopping != null) {
							listUpdatedUnchecked.add(shoppingList.getApiId());
						}
					}
				}
			});

			return view;
		}
	}

	/**
	 * Row views are cached in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ShoppingListHolder {
		TextView amount;
		TypefaceTextView date;
		ImageView edit;
		View textContainer, buttonSeparator;
		ImageView rightArrow;
	}

	@Subscribe
	public void onContributorInvitedEvent(final ContributorInvitedEvent event) {
		// Everything below touches views, shows dialogs or starts activities, so it runs on the UI
		// thread; getActivity() must be non-null when the event arrives.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(event.getIsContributorInvited()){
					//send mail to invite user
					
					String versionName = "";
			        // If the package is not found, the version stays empty and the subject is
			        // built without it.
			        try {
			            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			            versionName = pInfo.versionName;
			        } catch (PackageManager.NameNotFoundException e) {
			        }
					
					boolean hasMail = false;
					Pattern emailPattern = Patterns.EMAIL_ADDRESS;
					// The email chooser is offered only when at least one device account name
					// matches the email address pattern; the dialog below is shown either way.
					Account[] accounts = AccountManager.get(getActivity()).getAccounts();
					for (Account account : accounts) {
						if (emailPattern.matcher(account.name).matches()) {
							hasMail = true;
							break;
						}
					}

					if (hasMail) {
						Intent emailIntent = new Intent(Intent.ACTION_SEND);

						emailIntent.setType("text/html");
						// The recipient and the code in the body come from the contributor_email
						// and contributor_nip arguments.
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getArguments().getString("contributor_email") });

						emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_subject, versionName, Build.VERSION.RELEASE));
						
						String nomsListes = new String();
					
						// More than one id in listToShare selects the plural opening phrase;
						// otherwise the singular one is used, including when listToShare is empty.
						if(listToShare.size()>1){
							nomsListes = "ses listes de course ";
						} else{
							nomsListes = "sa liste de course ";
						}
						
						// Each list name is appended followed by a space.
						for (int i = 0; i < listToShare.size(); i++) {
							nomsListes = nomsListes + DataManager.getInstance().getShoppingList(listToShare.get(i)).getName()+ " ";
						}
						
						// The body combines the current user's first and last names, the list
						// phrase and the code from the arguments.
						emailIntent.putExtra(Intent.EXTRA_TEXT, "Bonjour,\n\n" + DataManager.getInstance().getCurrentUser().getFirstName() + " " +DataManager.getInstance().getCurrentUser().getLastName()
								 		+ " souhaite partager " + nomsListes
								 		+ "avec vous.\n\nRendez-vous sur l'application Mon Inter pour ajouter des produits à sa liste !\n\n"
								 		 +"Pour accéder à sa liste, vous devez entrer un code secret.\n\nVotre code secret est :"
								 		 + getArguments().getString("contributor_nip") + "\n\n"
								 		 +"Conformément à la réglementation en vigueur, en matière de protection des données personnelles, vous pouvez exercer vos droits d’accès, de modification, de rectification et de suppression sur les informations vous concernant"
								 		 +" par courrier postal à l'adresse suivante : "+"\n"
								 		 +"Société Exemple - Service Communication Externe"
								 		 +" \n1 rue de l'Exemple \n00000 Ville Exemple"+" \n"
								 		 );
						startActivity(Intent.createChooser(emailIntent, ""));
					}
			
	
					
					// Confirmation dialog that names the contributor; it cannot be cancelled and
					// both of its buttons are hidden.
					AlertDialogWhite dialogWhite = new AlertDialogWhite();
					dialogWhite.setMainTextGravity(2);
					dialogWhite.setCancelable(false);
					dialogWhite.setMessage(getString(R.string.my_Contributor_lists_dialog, getArguments().getString("contributor_first_name")));
					dialogWhite.setCancelButtonVisibility(false);
					dialogWhite.setContinueButtonVisibility(false);
					dialogWhite.show(getFragmentManager(), "dialog fin ajout contrib");
		
					// The click handler casts the host to ContributorInviteActivity, so it only
					// works when this fragment is hosted there.
					dialogWhite.setContinueClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							((ContributorInviteActivity) getActivity()).launchUserProfileActivity();
						}
					});
				}
			}
			
		});

	}

	@Subscribe
	public void onShoppingListLoadedEvent(final ShoppingListLoadedForContributorListEvent event) {
		// Skips the event when the activity is finishing or the event is null; getActivity() is
		// dereferenced first, so a detached fragment would throw.
		if (getActivity().isFinishing() || event == null) {
			return;
		}

		((BaseActivity) getActivity()).getHandler().post(new Runnable() {

			@Override
			public void run() {
				doShoppingListLoad(event);
			}
		});
	}

	public void doShoppingListLoad(ShoppingListLoadedForContributorListEvent event) {
		// Takes the event's list as it is; the sort below reorders that same list in place.
		shoppingLists = event.getShoppingList();

		try {
			if (shoppingLists != null && !shoppingLists.isEmpty()) {
				Collections.sort(shoppingLists, new ShoppingListComparator());
			}

		} catch (Exception e) {

		}

		// A new adapter replaces the old one on each load; its notifyDataSetChanged then builds
		// the labels and the empty state for the new data.
		adapter = new ShoppingListAdapter(getActivity(), R.layout.my_lists_item_row);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		((BaseActivity) getActivity()).dismissHelpDialog();
	}

}
