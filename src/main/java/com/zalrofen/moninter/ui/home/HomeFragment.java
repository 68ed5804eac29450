/*
 * Builds the home screen: a grid of HomeItemLayout tiles, a banner image and a top message line,
 * with every tap routed through onClick to a launch method on the host, which each cast assumes is
 * a HomeActivity. onCreateView wires the views and picks the banner. Based on the current user
 * from the DataManager singleton, it may also open requalification, store, address or card-error
 * dialogs. onResume re-attaches this fragment as the tile listener, may start an asynchronous
 * balance fetch and refreshes the badges and message; most taps detach the tiles through
 * setButtonsState(null) until the next onResume. Methods marked @Subscribe receive balance and
 * home-image events and post their view updates through the activity's handler.
 */
package com.zalrofen.moninter.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.event.FidSoldeEvent;
import com.zalrofen.moninter.event.HomeImageLoadedEvent;
import com.zalrofen.moninter.model.HomeImage;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.ui.BaseActivity;
import com.zalrofen.moninter.ui.BaseFragment;
import com.zalrofen.moninter.ui.components.HomeItemLayout;
import com.zalrofen.moninter.ui.dialog.AlertDialogWhite;
import com.zalrofen.moninter.ui.dialog.UserChangePwdDialog;
import com.zalrofen.moninter.ui.dialog.UserReqCuDialog;
import com.zalrofen.moninter.utils.ConnectivityHelper;
import com.zalrofen.moninter.utils.ImageHelper.ImageDownloadListener;
import com.zalrofen.moninter.utils.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeFragment extends BaseFragment implements OnClickListener{

	/**
	 * Grid tiles; null before onCreateView and, for several of them, again after onDestroy, which
	 * is why setButtonsState and the update methods check each one before use.
	 */
	private HomeItemLayout listButton;
	private HomeItemLayout fidButton;
	private HomeItemLayout soldeButton;
	private HomeItemLayout storeButton;
	private HomeItemLayout catalogButton;
	private HomeItemLayout userButton;
	private HomeItemLayout benefitsButton;
	private ImageView drawerButton;
	
	/**
	 * updateTopMessage sets this text, its tap action and the arrow's visibility together, so the
	 * arrow is visible exactly when the message has a click action.
	 */
	private TextView homeTopMessage;
	private ImageView homeTopArrow;
	private ImageView homeInfos;
	
	/**
	 * Filled by setTopImage at creation and replaced by onHomeImageLoadedEvent; its id has no case
	 * in onClick, so its taps fall to the default branch.
	 */
	private ImageView homeImg;
	
	/**
	 * Static factory method creating a new HomeFragment with the given index in its arguments
	 */
	public static HomeFragment newInstance(int index) {
		// The index goes into the arguments bundle, which the framework keeps when it recreates
		// the fragment, unlike a constructor parameter.
		HomeFragment f = new HomeFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the framework adds the returned view to container itself.
		View root = inflater.inflate(R.layout.fragment_home, container, false);
		
		listButton = (HomeItemLayout) root.findViewById(R.id.home_item_shopping_lists);
		listButton.setOnClickListener(this);
		
		fidButton = (HomeItemLayout) root.findViewById(R.id.home_item_fid);
		fidButton.setOnClickListener(this);
		
		soldeButton = (HomeItemLayout) root.findViewById(R.id.home_item_fid_solde);
		soldeButton.setOnClickListener(this);
		// Runs as soon as soldeButton exists so the tile reflects the stored user before the first
		// onResume; fidButton was found just above, and this method toggles its visibility without
		// a null check.
		updateFidSoldeButton();
		
		storeButton = (HomeItemLayout) root.findViewById(R.id.home_item_pdv);
		storeButton.setOnClickListener(this);
		
		catalogButton = (HomeItemLayout) root.findViewById(R.id.home_item_catalog);
		catalogButton.setOnClickListener(this);
		
		homeTopMessage = (TextView)root.findViewById(R.id.home_top_text);
		homeTopArrow = (ImageView)root.findViewById(R.id.home_top_arrow);
		
		homeInfos = (ImageView)root.findViewById(R.id.home_infos_button);
		homeInfos.setOnClickListener(this);

		homeImg = (ImageView)root.findViewById(R.id.home_top_img);
		homeImg.setOnClickListener(this);
		userButton = (HomeItemLayout) root.findViewById(R.id.home_item_user);
		userButton.setOnClickListener(this);
		
		benefitsButton = (HomeItemLayout) root.findViewById(R.id.home_item_personal_benefit);
		benefitsButton.setOnClickListener(this);
		
		drawerButton = (ImageView) root.findViewById(R.id.home_drawer_button);
		drawerButton.setOnClickListener(this);

		// Must stay after homeImg is looked up, since setTopImage writes into it.
		setTopImage();
		AlertDialogWhite dialogCUPdvErrorHome;
		// One read of the user: an account deletion running meanwhile clears it.
		User user = DataManager.getInstance().getCurrentUser();
		// A non-empty requalification status takes priority; otherwise a store error beats an
		// address error, so at most one of these dialogs opens. For example, a CU2 error string
		// containing both pdvPref and ville shows only the store dialog.
		if(user != null && user.getStatutRequalifCU2()!=null 
				&& !user.getStatutRequalifCU2().equals("")){
			handleRequalifCuLot2();
		  	}else if(user != null && user.getCu2FieldsError()!=null){
	  		String errorCu=user.getCu2FieldsError();
	  		if(errorCu!=null && errorCu.contains("pdvPref")){
	  			dialogCUPdvErrorHome = new AlertDialogWhite();
	  			dialogCUPdvErrorHome.setTitle("Erreur sur votre magasin");
	  			dialogCUPdvErrorHome.setMessage("Nous avons détecté que votre magasin n'est pas correct."
	  					+"Merci de bien vouloir effectuer la modification");
	  			dialogCUPdvErrorHome.setCancelButtonVisibility(false);
	  			dialogCUPdvErrorHome.setMainTextGravity(2);
	  			dialogCUPdvErrorHome.setPositiveButtonText("Continuer");
	  			dialogCUPdvErrorHome.setContinueClickListener(new OnClickListener() {
	  				@Override
	  				public void onClick(View v) {
	  					dialogCUPdvErrorHome.dismiss();
	  					((HomeActivity)getActivity()).launchConnectionStoreSearchActivity();
	  				}
	  			});
	  			((BaseActivity)getActivity()).showDialog(dialogCUPdvErrorHome);
	  		}else if(errorCu!=null && (errorCu.contains("adresse1") || errorCu.contains("adresse2") 
	  				|| errorCu.contains("adresse3") || errorCu.contains("adresse4") 
	  				|| errorCu.contains("codePostal") || errorCu.contains("ville") || errorCu.contains("pays"))){
	  			dialogCUPdvErrorHome = new AlertDialogWhite();
	  			dialogCUPdvErrorHome.setTitle("Erreur dans votre adresse");
	  			dialogCUPdvErrorHome.setMessage("Nous avons détecté que votre adresse n'est pas correct."
	  	  					+"Merci de bien vouloir effectuer la corriger");
	  			dialogCUPdvErrorHome.setCancelButtonVisibility(false);
	  			dialogCUPdvErrorHome.setMainTextGravity(2);
	  			dialogCUPdvErrorHome.setPositiveButtonText("Continuer");
	  			dialogCUPdvErrorHome.setContinueClickListener(new OnClickListener() {
	  				@Override
	  				public void onClick(View v) {
	  					dialogCUPdvErrorHome.dismiss();
	  					((HomeActivity)getActivity()).launchUserDetailsV2Activity();
	  				}
	  			});
	  			((BaseActivity)getActivity()).showDialog(dialogCUPdvErrorHome);
	  		}
	  	}
		
		
		// This runs when fidOk is the string "false" or the CU2 errors mention pdvFid or numfid.
		// The card data is deleted before the dialog appears. The dialog cannot be cancelled, so
		// leaving it always goes through launchFidActivity.
		if(user != null && 
				((user.getFidOk()!=null&& user.getFidOk().equals("false"))
				|| (user.getCu2FieldsError()!=null && 
				(user.getCu2FieldsError().contains("pdvFid") 
				||user.getCu2FieldsError().contains("numfid"))))){
			DataManager.getInstance().fidDeleteFromLogin(user);
			AlertDialogWhite dialogFid=new AlertDialogWhite();
			dialogFid.setMainTextGravity(2);
			dialogFid.setCancelable(false);
			dialogFid.setCancelButtonVisibility(false);
			dialogFid.setTitle("Erreur lié à votre carte");
			dialogFid.setMessage("Les informations liées à votre Carte Intermarché semblent être erronées."
					+" Veuillez renseigner de nouveau votre Nº de Carte Intermarché ainsi que les nom et prénom figurant sur votre carte pour accéder à votre compte.");
			dialogFid.setHideButtonIcons(true);
			dialogFid.setPositiveButtonText("CONTINUER");
			OnClickListener fidListener=new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogFid.dismiss();
					((HomeActivity)getActivity()).launchFidActivity();
				}
			};
			dialogFid.setContinueClickListener(fidListener);
			// This check is independent of the chain above, so this dialog can appear on top of
			// one of those. For example, a CU2 error containing both pdvPref and numfid opens the
			// store dialog and this one. It is shown directly on the fragment manager, not through
			// BaseActivity.showDialog.
			dialogFid.show(getFragmentManager(), "dialog bad fid");
		}

		return root;
	}

	/**
	 * Uses the stored banner, falling back to the bundled home_50_ans drawable when none is stored
	 * or its end date has passed. A sync is requested first when needed, but its result arrives
	 * later through onHomeImageLoadedEvent, so this call only uses what the database already
	 * holds.
	 */
	private void setTopImage(){
		if(DataManager.getInstance().needHomeImageSync()){
			DataManager.getInstance().getHomeImages(getActivity());
		}

		HomeImage homeImage = DataManager.getInstance().getHomeImageFromDb();

		if (homeImage == null)
			homeImg.setImageResource(R.drawable.home_50_ans);
		else {
			// A null end date means the stored image never expires.
			if(homeImage.getEndDateParsed() != null && Calendar.getInstance().getTime().after(homeImage.getEndDateParsed())) {
				homeImg.setImageResource(R.drawable.home_50_ans);
			}
			else {
				// Pick the image url matching the screen density
				int density = UIUtils.getScreenDensityDpi(getActivity());
				String url = "";
				// Buckets use the DisplayMetrics constants (160, 240, 320, 480, 640): mdpi takes
				// medium, hdpi high, xhdpi xhigh, xxhdpi and above xxhigh, and anything below mdpi
				// high. For example, a 420 dpi screen is at least 320 and below 480, so it takes
				// the xhigh URL.
				if(density>=DisplayMetrics.DENSITY_MEDIUM
						&& density<DisplayMetrics.DENSITY_HIGH){
					url = homeImage.getMediumUrl();
				} else if(density>=DisplayMetrics.DENSITY_HIGH
						&& density<DisplayMetrics.DENSITY_XHIGH){
					url = homeImage.getHighUrl();
				} else if(density>=DisplayMetrics.DENSITY_XHIGH
						&& density<DisplayMetrics.DENSITY_XXHIGH){
					url = homeImage.getXhighUrl();
				} else if(density>=DisplayMetrics.DENSITY_XXHIGH
						&& density<DisplayMetrics.DENSITY_XXXHIGH){
					url = homeImage.getXxhighUrl();
				} else if(density>=DisplayMetrics.DENSITY_XXXHIGH){
					url = homeImage.getXxhighUrl();
				}
				else{
					url = homeImage.getHighUrl();
				}
				// A cached bitmap is applied at once; a NullPointerException from the cache lookup
				// counts as a miss and leads to a download.
				Bitmap img = null;
				try{
					img = DataManager.getInstance().getImage(url);
				}catch(NullPointerException e){}
				if(img != null)
					homeImg.setImageBitmap(img);
				else
					DataManager.getInstance().downloadImage(getActivity(), new ImageDownloadListener() {
						@Override
						public void onImageDownloaded(String imageUrl,
								final Bitmap unfadedBitmap, View view) {

							// The download callback can fire after the fragment has left its
							// activity, so the activity is checked before the bitmap is posted
							// through its handler.
							if (getActivity()!=null  && !getActivity().isFinishing() && unfadedBitmap != null) {

								((BaseActivity) getActivity()).getHandler().post(new Runnable() {
									@Override
									public void run() {
										homeImg.setImageBitmap(unfadedBitmap);
									}
								});
								
							}
						}
					}, url, homeImg, false, true);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removes tile listeners and drops the view references so the released views no longer
		// point back at this fragment.
		super.onDestroy();
		
		if (listButton != null) {
			listButton.setOnClickListener(null);
			listButton = null;
		}
		if (fidButton != null) {
			fidButton.setOnClickListener(null);
			fidButton = null;
		}
		if (soldeButton != null) {
			soldeButton.setOnClickListener(null);
			soldeButton = null;
		}
		if (storeButton != null) {
			storeButton.setOnClickListener(null);
			storeButton = null;
		}

		if (homeTopMessage != null) {
			homeTopMessage.setOnClickListener(null);
			homeTopMessage = null;
		}

		if (listButton != null) {
			listButton.setOnClickListener(null);
			listButton = null;
		}
		if (userButton != null) {
			userButton.setOnClickListener(null);
			userButton = null;
		}
		if (homeInfos != null) {
			homeInfos.setOnClickListener(null);
			homeInfos = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Most branches call setButtonsState(null) so that further tile taps do nothing until
		// onResume restores the listener.
		switch (v.getId()) {
		case R.id.home_drawer_button:
			((HomeActivity)getActivity()).setDrawerVisibility();
			break;
		case R.id.home_infos_button:
			((HomeActivity)getActivity()).launchAboutActivity();
			setButtonsState(null);
			break;
		case R.id.home_item_shopping_lists:
			setButtonsState(null);
			((HomeActivity)getActivity()).launchMyListsActivity();
			break;
		case R.id.home_item_personal_benefit:
			// No user goes to sign-in. A user with no V2 card and a dematerialised card status
			// that is null or not "1" goes to the card home. A V2 card or status "1" opens the
			// benefits. For example, no V2 card with status "0" lands on the card home.
			User currentUser = DataManager.getInstance().getCurrentUser();
			if(currentUser == null){
				((HomeActivity)getActivity()).launchUserHomeActivity();
			}else if(DataManager.getInstance().getCurrentUser() != null && 
									DataManager.getInstance().getCurrentUser().getFidCardV2() == null && 
									(DataManager.getInstance().getCurrentUser().getStatusCarteFidDemat() == null || 
									DataManager.getInstance().getCurrentUser().getStatusCarteFidDemat()!=null && 
									!DataManager.getInstance().getCurrentUser().getStatusCarteFidDemat().equals("1"))){
				((HomeActivity)getActivity()).launchFidHomeActivity();
			}else if(DataManager.getInstance().getCurrentUser() != null && (DataManager.getInstance().getCurrentUser().getFidCardV2() != null ||
					DataManager.getInstance().getCurrentUser().getStatusCarteFidDemat().equals("1"))){
				((HomeActivity)getActivity()).launchPersonnalBenefitsActivity();
			}
			break;
		case R.id.home_item_pdv:
			DataManager dataManager = DataManager.getInstance();
			// Store details open only when a preferred store id is set and resolves to a known
			// store; an empty or unknown id opens the store home.
			if(TextUtils.isEmpty(dataManager.getPdvPref()) || dataManager.getStore(dataManager.getPdvPref()) == null){
				((HomeActivity)getActivity()).launchStoreHomeActivity();
			}else{
				((HomeActivity)getActivity()).launchStoreDetailsActivity(false);
			}
			setButtonsState(null);
			break;
		case R.id.home_item_catalog:
			// The catalog home appears only when there is neither a preferred store nor a user;
			// either one is enough for the catalog list.
			if(TextUtils.isEmpty(DataManager.getInstance().getPdvPref()) && DataManager.getInstance().getCurrentUser() == null){
				((HomeActivity)getActivity()).launchCatalogHomeActivity();
			}else{
				((HomeActivity)getActivity()).launchCatalogListActivity();
			}
			setButtonsState(null);
			// Resetting the count to 0 makes updateCatalogButton hide the badge on the next
			// refresh.
			DataManager.getInstance().setNewCatalogAvailable(0);
			break;
		case R.id.home_item_fid:
			setButtonsState(null);
			// Card details open for a V2 card, a non-empty card number or a dematerialised status
			// of "1". A signed-in user with none of these goes to the card home. No user goes to
			// the sign-in entry used by the card tile.
			if(DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getFidCardV2() != null){
				((HomeActivity)getActivity()).launchFidDetailsActivity();
			}else if(DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getFidCardV2()==null){
				if(DataManager.getInstance().getCurrentUser().getNumfid()!=null && !DataManager.getInstance().getCurrentUser().getNumfid().equals("")){
					((HomeActivity)getActivity()).launchFidDetailsActivity();
				}else if(DataManager.getInstance().getCurrentUser().getStatusCarteFidDemat()!=null && DataManager.getInstance().getCurrentUser().getStatusCarteFidDemat().equals("1")){
					((HomeActivity)getActivity()).launchFidDetailsActivity();
				}else{
					((HomeActivity)getActivity()).launchFidHomeActivity();
				}
			}else{
				((HomeActivity)getActivity()).launchUserHomeActivityFromFidButton();
			}
			break;
		case R.id.home_item_fid_solde:
			setButtonsState(null);
			// Without a V2 card, including when no user is signed in, the card home opens.
			if(DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getFidCardV2() != null){
				((HomeActivity)getActivity()).launchFidDetailsActivity();
			}else{
				((HomeActivity)getActivity()).launchFidHomeActivity();
			}
			break;
		case R.id.home_item_user:
			User user = new User();
			
			try{
				user = DataManager.getInstance().getCurrentUser();
			}catch(NullPointerException e){
			}
			
			// Local accounts and accounts still activating go to the sign-in home just like a
			// missing user; only other accounts reach the profile.
			if(user == null){
				((HomeActivity)getActivity()).launchUserHomeActivity();
			}else if(user.isLocalUser()){
				((HomeActivity)getActivity()).launchUserHomeActivity();
			}else if(user.isActivating()){
				((HomeActivity)getActivity()).launchUserHomeActivity();
			}else{
				((HomeActivity)getActivity()).launchUserProfileActivity();
			}
			setButtonsState(null);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Puts one listener on the six grid tiles: null detaches them after a navigation, and onResume
	 * passes this to re-attach them. The drawer button, info button and banner keep their
	 * listeners.
	 */
	private void setButtonsState(OnClickListener newClickListener){
		
		if(DataManager.getInstance() != null){
			if (listButton != null) {
				listButton.setOnClickListener(newClickListener);
			}
			if (fidButton != null) {
				fidButton.setOnClickListener(newClickListener);
			}
			if (soldeButton != null) {
				soldeButton.setOnClickListener(newClickListener);
			}
			if (storeButton != null) {
				storeButton.setOnClickListener(newClickListener);
			}
			if (catalogButton != null) {
				catalogButton.setOnClickListener(newClickListener);
			}
			if (userButton != null) {
				userButton.setOnClickListener(newClickListener);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The balance is refreshed only when a card number is present and needShortFidSync allows
		// it. The result comes back through FidSoldeEvent.
		// One read of the user: the removal of a flagged card may clear the number meanwhile.
		User user = DataManager.getInstance()!=null ? DataManager.getInstance().getCurrentUser() : null;
		if(user!=null && user.getNumfid()!=null && !user.getNumfid().equals("")){
			if(DataManager.getInstance().needShortFidSync()){
				DataManager.getInstance().fidSoldeAsync(user.getLastName(), user.getFirstName(), user.getNumfid(), user.getBirthDate());
			}
		}
		// Runs on every resume, undoing the detaching done by the last tap before leaving.
		setButtonsState(this);
		updateScreenInfos();
	}
	
	/**
	 * Refreshes the balance tile, the catalog badge and the top message in that order. An
	 * IllegalStateException or NullPointerException from any step, such as getString while the
	 * fragment is detached, is logged and skips the remaining steps.
	 */
	public void updateScreenInfos(){
		try{
			updateFidSoldeButton();
			updateCatalogButton();
			updateTopMessage();
		}catch(IllegalStateException e){
			Log.i("<<<MAT>>>", "illegalstateexception");
		}catch(NullPointerException e){
			Log.i("<<<MAT>>>", "nullpointerexception");
		}
	}
	
	private void updateFidSoldeButton(){
		// Balance values show only for a user with a V2 card whose isFidAvailable is true, and the
		// plain card tile is then hidden. Every other case, including a NullPointerException
		// during the checks, hides the values and shows the card tile.
		if(soldeButton != null){
			try {
				if(DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getFidCardV2() != null){
					if(DataManager.getInstance().getCurrentUser().isFidAvailable()){
						soldeButton.showFidSoldeValuesV2(DataManager.getInstance().getCurrentUser());
						fidButton.setVisibility(View.GONE);
					}else{
						soldeButton.hideFidSoldeValuesV2();
						fidButton.setVisibility(View.VISIBLE);
					}
				}else{
					soldeButton.hideFidSoldeValuesV2();
					fidButton.setVisibility(View.VISIBLE);
				} 
			} catch (NullPointerException e) {
				soldeButton.hideFidSoldeValuesV2();
				fidButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void updateCatalogButton(){
		if(catalogButton != null){
			int newCatalogs = DataManager.getInstance().getNewCatalogAvailable();
			// A count above zero is shown as a badge (3 shows "3"); zero or less hides it.
			if(newCatalogs > 0)
				catalogButton.showCatalogNotification(String.valueOf(newCatalogs));
			else
				catalogButton.hideCatalogNotification();
		}
	}
	
	private void updateTopMessage(){
		// Picks one message in priority order. Offline gets the welcome text with no action.
		// Online, a null shopping-list result prompts for lists. Next, a user without a V2 card is
		// sent to the card. A card holder is prompted for a store if needed, then for new
		// catalogs, and is otherwise welcomed.
		if(homeTopMessage != null){

			if(!new ConnectivityHelper(getActivity()).isConnected()){
				homeTopMessage.setText(getString(R.string.home_top_message_welcome));
				homeTopMessage.setOnClickListener(null);
				homeTopArrow.setVisibility(View.GONE);
			}else{
				ArrayList<ShoppingList> lists = DataManager.getInstance().getShoppingListsLight();
				if(lists == null){
					homeTopMessage.setText(getString(R.string.home_top_message_lists));
					homeTopMessage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setButtonsState(null);
							((HomeActivity)getActivity()).launchMyListsActivity();
						}
					});
					homeTopArrow.setVisibility(View.VISIBLE);
				}else{
					if(DataManager.getInstance().getCurrentUser()!=null 
							&& DataManager.getInstance().getCurrentUser().getFidCardV2()!=null){
						// With the user known to be non-null here, the store prompt shows while no
						// preferred store is defined and the default-store popup has not yet been
						// displayed.
						if((TextUtils.isEmpty(DataManager.getInstance().getPdvPref()) && DataManager.getInstance().getCurrentUser()==null) || (!DataManager.getInstance().isPdvPrefDefined() && !DataManager.getInstance().isPdvPrefDefaultPopupDisplayed())){
							homeTopMessage.setText(getString(R.string.home_top_message_pdv));
							homeTopMessage.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									
									DataManager dataManager = DataManager.getInstance();
									// This only checks that a store id is set; unlike the store
									// tile, it does not check that the id resolves to a stored
									// store.
									if(TextUtils.isEmpty(dataManager.getPdvPref())){
										((HomeActivity)getActivity()).launchStoreHomeActivity();
									}else{
										((HomeActivity)getActivity()).launchStoreDetailsActivity(false);
									}
									setButtonsState(null);
								}
							});
							homeTopArrow.setVisibility(View.VISIBLE);

						}
						else if(DataManager.getInstance().getNewCatalogAvailable() > 0){
							homeTopMessage.setText(getString(R.string.home_top_message_catalog));
							homeTopMessage.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									setButtonsState(null);
									((HomeActivity)getActivity()).launchCatalogListActivity();
									DataManager.getInstance().setNewCatalogAvailable(0);
								}
							});
							homeTopArrow.setVisibility(View.VISIBLE);
						}
						else{
							homeTopMessage.setText(getString(R.string.home_top_message_welcome));
							homeTopMessage.setOnClickListener(null);
							homeTopArrow.setVisibility(View.GONE);
						}
					}else{
						homeTopMessage.setText(getString(R.string.home_top_message_fid));
						homeTopMessage.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								setButtonsState(null);
								((HomeActivity)getActivity()).launchFidHomeActivity();
							}
						});
						homeTopArrow.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Reached from onCreateView only after the status was found non-empty. Status "1" opens the
	 * password-change dialog and "2" the requalification dialog; any other value shows nothing. An
	 * IllegalStateException from show is swallowed, so the screen still finishes building.
	 */
	private void handleRequalifCuLot2() {
		if(DataManager.getInstance().getCurrentUser().getStatutRequalifCU2().equals("1")){
			UserChangePwdDialog dialogChangePwd = new UserChangePwdDialog();
			try{
				dialogChangePwd.show(getFragmentManager(), "dialog change email");
			}catch(IllegalStateException e){
			}
		}else if(DataManager.getInstance().getCurrentUser().getStatutRequalifCU2().equals("2")){
			UserReqCuDialog dialogWhite = new UserReqCuDialog();
			((BaseActivity) getActivity()).showDialog(dialogWhite);
		}
		
	}
	
	@Subscribe
	public void onFidUpdateEvent(FidSoldeEvent event) {
		((BaseActivity) getActivity()).getHandler().post(new Runnable() {
			@Override
			public void run() {
				updateFidSoldeButton();
			}
		});
	}

	@Subscribe
	public void onHomeImageLoadedEvent(final HomeImageLoadedEvent event) {
		if(getActivity() != null && !getActivity().isFinishing()){
			((BaseActivity) getActivity()).getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (event.getHomeImages() != null && !event.getHomeImages().isEmpty()) {
						HomeImage homeImage = event.getHomeImages().get(0);

						// Pick the image url matching the screen density
						int density = UIUtils.getScreenDensityDpi(getActivity());
						String url = "";
						if(density>=DisplayMetrics.DENSITY_MEDIUM
								&& density<DisplayMetrics.DENSITY_HIGH){
							url = homeImage.getMediumUrl();
						} else if(density>=DisplayMetrics.DENSITY_HIGH
								&& density<DisplayMetrics.DENSITY_XHIGH){
							url = homeImage.getHighUrl();
						} else if(density>=DisplayMetrics.DENSITY_XHIGH
								&& density<DisplayMetrics.DENSITY_XXHIGH){
							url = homeImage.getXhighUrl();
						} else if(density>=DisplayMetrics.DENSITY_XXHIGH
								&& density<DisplayMetrics.DENSITY_XXXHIGH){
							url = homeImage.getXxhighUrl();
						} else if(density>=DisplayMetrics.DENSITY_XXXHIGH){
							url = homeImage.getXxhighUrl();
						}
						else{
							url = homeImage.getHighUrl();
						}

						Bitmap img = null;
						try{
							img = DataManager.getInstance().getImage(url);
						}catch(NullPointerException e){}
						if(img != null)
							homeImg.setImageBitmap(img);
						else
							DataManager.getInstance().downloadImage(getActivity(), new ImageDownloadListener() {
								@Override
								public void onImageDownloaded(String imageUrl,
										final Bitmap unfadedBitmap, View view) {

									// The same guard as in setTopImage: the download may finish
									// after the activity has gone, and a null bitmap leaves the
									// current banner in place.
									if (getActivity()!=null && !getActivity().isFinishing() && unfadedBitmap != null) {

										((BaseActivity) getActivity()).getHandler().post(new Runnable() {

											@Override
											public void run() {
												homeImg.setImageBitmap(unfadedBitmap);
											}
										});
									}
								}
							}, url, homeImg, false, true);
					}
				}
			});
		}
	}
}
