package com.zalrofen.moninter;

import android.text.TextUtils;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.com.parsing.UniversParser;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.FoodDatabaseLoadedEvent;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.model.BenefitCategory;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefit;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.Version;
import com.zalrofen.moninter.sql.SQLUtils;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.MySettings;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Facade over MySettings preferences and the SQLUtils shopping-list store. Most accessors do
 * nothing or return a default (null, false, -1, or true for the connection screen) when settings
 * is null rather than throwing.
 */
public class DataManager {

	/**
	 * Current user settings <br/>
	 * Lots of various app params
	 */
	private MySettings settings;
	/**
	 * Access to SQL database with shopping lists
	 */
	private SQLUtils sqlUtils;
	
	/**
	 * The three public caches below are set to null by clearAllPersonnalBenefit, so readers must
	 * check for null and reload.
	 */
	public ArrayList<PersonalBenefit> mPersonalBenefitList;

	public ArrayList<Load2CardVoucher> mPersonalBenefitListV2;
	
	public ArrayList<Load2CardVoucher> mLoadedPersonalBenefitListV2;

	/**
	 * Set when the preferred PdV is replaced by a different one
	 */
	private boolean pdvPrefJustChanged;

	/**
	 * Set when the loyalty PdV is replaced by a different one
	 */
	private boolean pdvFidJustChanged;

	/**
	 * Set when the Drv PdV is replaced by a different one
	 */
	private boolean pdvDrvJustChanged;

	// -------------------------------------------------------------------------
	// Public methods
	// -------------------------------------------------------------------------

	/**
	 * Downloads food database asynchronously
	 */
	public void getFoodDatabaseAsync() {
		// Runs on a new worker thread, so the FoodDatabaseLoadedEvent is posted from that thread.
		// Its list is null if the download failed, the response was empty or the JSON could not be
		// parsed.
		new Thread(new Runnable() {
			public void run() {
				String jsonDatabase = getJsonFoodDatabaseSync();
				ArrayList<Category> database = getFoodDatabaseSync(jsonDatabase);
				BusProvider.getInstance().post(new FoodDatabaseLoadedEvent(database));
			}
		}).start();
	}

	
	/**
	 * Downloads the last version food database as json string
	 * 
	 * @return Last version of food database, or <code>null</code> if we cannot
	 *         downloads the last version
	 */
	public String getJsonFoodDatabaseSync() {
		String jsonResponse = null;
		try {
			long startDl = System.currentTimeMillis();
			jsonResponse = HttpService.getFoodDatabase();
			long stopDl = System.currentTimeMillis();
			Logger.logResponse(jsonResponse);
		}
			catch (Exception e) {
			// On failure an error event is posted here. The async path then posts a second event
			// carrying a null list, so subscribers can receive two events for one failed load.
			FoodDatabaseLoadedEvent event = new FoodDatabaseLoadedEvent();
			event.setErrorCode("");
			event.setErrorMessage(e.getMessage());
			BusProvider.getInstance().post(event);
			e.printStackTrace();
			jsonResponse = null;
		}

		return jsonResponse;
	}

	/**
	 * Convert json database to java objects
	 * 
	 * @param jsonResponse
	 *            database as json text
	 * @return Java data objects of database
	 */
	public ArrayList<Category> getFoodDatabaseSync(String jsonResponse) {
		// Null or empty input skips parsing and returns null.
		if (!TextUtils.isEmpty(jsonResponse)) {
			try {
				// Parsing
				long startParsing = System.currentTimeMillis();
				JSONArray jsonArray = new JSONArray(jsonResponse);
				UniversParser parser = new UniversParser(jsonArray, -1, 0);
				parser.parseContent();

				ArrayList<Category> result = parser.getCategories();
				// Order matters: categories parsed from the JSON come first, then the generated
				// "others" and then the promotions categories are appended after them.
				result.addAll(Category.generateOthersCategories());
				result.addAll(Category.generatePromotionsCategories());

				// A JSONException from malformed text is swallowed and ends in the null return
				// below.
				return result;
			} catch (JSONException e) {
			}
		}

		return null;
	}

	/**
	 * Gets last mobile app version
	 * 
	 * @return Last version of app. <code>null</code> in case of connection
	 *         error
	 */
	public Version getVersionSync() {

		Version version = null;

		// Only these three exceptions are caught and turned into a null result. Any other
		// exception reaches the caller.
		try {
			version = HttpService.getVersion();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthenticationException e) {
			e.printStackTrace();
		} catch (NetworkException e) {
			e.printStackTrace();
		}

		return version;
	}
	
	/**
	 * Saves authentication token
	 * 
	 * @param authentToken
	 */
	public void saveAuthentToken(String authentToken) {
		if (settings != null) {
			settings.saveAuthentToken(authentToken);
		}
	}

	public String getAuthentToken() {
		return settings == null ? null : settings.getAuthentToken();
	}

	public void saveUserListSync(String usersLists) {
		if (settings != null) {
			settings.saveUserListSync(usersLists);
		}
	}

	public String getUserListSync() {
		return settings == null ? null : settings.getUserListSync();
	}
	
	
	/**
	 * Saves user id
	 * 
	 * @param userId
	 */
	public void saveUserId(String userId) {
		if (settings != null) {
			settings.saveUserId(userId);
		}
	}

	public String getUserId() {
		return settings == null ? null : settings.getUserId();
	}

	/**
	 * Gets the client id (if user is connected, id of connected user, else
	 * <code>local_user</code>)
	 * 
	 * @return
	 */
	public String getIdClient() {

		String id = getUserId();

		// Si l'utilisateur n'est pas connecté, identifiant "local_user"
		if (id == null) {
			// Only null is replaced; an empty stored id is returned as is.
			id = "local_user";
		}

		return id;
	}
	

	/**
	 * Saves preferred PdV
	 * 
	 * @param pdvPref
	 */
	public void savePdvPref(String pdvPref) {
		// The change flag is raised only when a non-empty earlier value exists and differs. The
		// first choice never raises it, and nothing in this class resets it to false.
		if (settings != null) {
			if (!TextUtils.isEmpty(settings.getPdvPref())
					&& !settings.getPdvPref().equals(pdvPref)) {
				this.pdvPrefJustChanged = true;
			}

			settings.savePdvPref(pdvPref);
		}
	}

	/**
	 * Saves loyalty PdV
	 * 
	 * @param pdvFid
	 */
	public void savePdvFid(String pdvFid) {
		if (settings != null) {
			if (!TextUtils.isEmpty(settings.getPdvFid())
					&& !settings.getPdvPref().equals(pdvFid)) {
				this.pdvFidJustChanged = true;
			}

			settings.savePdvPref(pdvFid);
		}
	}

	/**
	 * Gets preferred PdV
	 * 
	 * @return
	 */
	public String getPdvPref() {
		return settings == null ? null : settings.getPdvPref();
	}

	/**
	 * Gets loyalty PdV
	 * 
	 * @return
	 */
	public String getPdvFid() {
		return settings == null ? null : settings.getPdvFid();
	}

	/**
	 * Saves Drv PdV
	 * 
	 * @param pdvPref
	 */
	public void savePdvDrv(String pdvPref) {
		if (settings != null) {
			if (!TextUtils.isEmpty(settings.getPdvPref())
					&& !settings.getPdvPref().equals(pdvPref)) {
				this.pdvDrvJustChanged = true;
			}

			settings.savePdvDrv(pdvPref);
		}
	}

	/**
	 * Gets Drv PdV
	 * 
	 * @return
	 */
	public String getPdvDrv() {
		return settings == null ? null : settings.getPdvDrv();
	}

	/**
	 * Saves used PdV for last sync
	 * 
	 * @param pdvSync
	 */
	public void savePdvSync(String pdvSync) {
		if (settings != null) {
			settings.savePdvSync(pdvSync);
		}
	}

	public String getPdvSync() {
		return settings == null ? null : settings.getPdvSync();
	}

	/**
	 * Saves food database last sync
	 * 
	 * @param foodDbSync
	 */
	public void saveFoodDbSync(Date foodDbSync) {
		if (settings != null) {
			settings.saveFoodDbSync(DateHelper.getSyncFormat(foodDbSync));
		}
	}

	public void saveFoodDbSync(String foodDbSync) {
		if (settings != null) {
			settings.saveFoodDbSync(foodDbSync);
		}
	}

	public String getFoodDbSync() {
		return settings == null ? null : settings.getFoodDbSync();
	}

	/**
	 * Saves store catalog last sync
	 * 
	 * @param catalogSync
	 */
	public void saveCatalogSync(Date catalogSync) {
		if (settings != null && catalogSync != null) {
			settings.saveCatalogSync(DateHelper.getSyncFormat(catalogSync));
		}
	}

	public void saveCatalogSync(String catalogSync) {
		if (settings != null) {
			settings.saveCatalogSync(catalogSync);
		}
	}

	/**
	 * Gets store catalog last sync
	 * 
	 * @return
	 */
	public String getCatalogSync() {
		return settings == null ? null : settings.getCatalogSync();
	}

	/**
	 * Saves loyalty last sync
	 * 
	 * @param fidSync
	 */
	public void saveFidSync(Date fidSync) {
		if (settings != null && fidSync != null) {
			settings.saveFidSync(DateHelper.getSyncFormat(fidSync));
		}
	}

	/**
	 * Gets loyalty last sync
	 * 
	 * @return
	 */
	public String getFidSync() {
		return settings == null ? null : settings.getFidSync();
	}

	/**
	 * Saves home image last sync
	 * 
	 * @param fidSync
	 */
	public void saveHomeImageSync(Date fidSync) {
		if (settings != null && fidSync != null) {
			settings.saveHomeImageSync(DateHelper.getSyncFormat(fidSync));
		}
	}

	/**
	 * Gets home image last sync
	 * 
	 */
	public String getHomeImageSync() {
		return settings == null ? null : settings.getHomeImageSync();
	}

	/**
	 * Enregistrement du fait qu'un PdV de préférence a été choisi par
	 * l'utilisateur ou non
	 * 
	 * @param defined
	 */
	public void savePdvPrefDefined(boolean defined) {
		if (settings != null) {
			settings.savePdvPrefDefined(defined);
		}
	}

	/**
	 * Enregistrement du fait qu'un PdV de fidélité a été choisi par
	 * l'utilisateur ou non
	 * 
	 * @param defined
	 */
	public void savePdvFidDefined(boolean defined) {
		if (settings != null) {
			settings.savePdvPrefDefined(defined);
		}
	}

	/**
	 * Enregistrement du fait qu'un PdV Drv a été choisi par
	 * l'utilisateur ou non
	 * 
	 * @param defined
	 */
	public void savePdvDrvDefined(boolean defined) {
		if (settings != null) {
			settings.savePdvDrvDefined(defined);
		}
	}
	
	/**
	 * Accueil connexion : faut-il l'afficher au démarrage de l'application ?
	 * 
	 * @return
	 */
	final public boolean showConnectionScreen() {
		// With no settings the connection screen is shown by default.
		return settings == null ? true : settings.showConnectionScreen();
	}
	
	/**
	 * Enregistrement : l'accueil connexion doit-il être affiché au démarrage de
	 * l'application ?
	 * 
	 * @param show
	 */
	final public void saveShowConnectionScreen(boolean show) {
		settings.saveShowConnectionScreen(show);
	}

	/**
	 * Votre PdV de préférence a-t-il été défini ?
	 * 
	 * @return
	 */
	public boolean isPdvPrefDefined() {
		return settings == null ? false : settings.isPdvPrefDefined();
	}

	/**
	 * La popup du PdV par défaut a-t-elle été affichée ?
	 * 
	 * @param displayed
	 */
	public void savePdvPrefDefaultPopupDisplayed(boolean displayed) {
		if (settings != null) {
			settings.savePdvPrefDefaultPopupDisplayed(displayed);
		}
	}

	/**
	 * Enregistrement : la popup du PdV de fidélité a-t-elle été affichée ?
	 * 
	 * @param displayed
	 */
	public void savePdvFidDefaultPopupDisplayed(boolean displayed) {
		if (settings != null) {
			settings.savePdvPrefDefaultPopupDisplayed(displayed);
		}
	}

	/**
	 * La popup de défaut de PdV a-t-elle été affichée ?
	 * 
	 * @return
	 */
	public boolean isPdvPrefDefaultPopupDisplayed() {
		return settings == null ? false : settings.isPdvPrefDefaultPopupDisplayed();
	}

	/**
	 * Enregistrement : l'appli est-elle en cours de changement de PdV de
	 * préférence ?
	 * 
	 * @param changing
	 */
	public void savePdvPrefChanging(boolean changing) {
		if (settings != null) {
			settings.savePdvPrefChanging(changing);
		}
	}

	/**
	 * L'application est-elle en cours de changement de PdV de préférence ?
	 */
	public boolean isPdvPrefChanging() {
		return settings == null ? false : settings.isPdvPrefChanging();
	}

	/**
	 * Enregistrement : l'appli est-elle en cours de changement de PdV Drv ?
	 * 
	 * @param changing
	 */
	public void savePdvDrvChanging(boolean changing) {
		if (settings != null) {
			settings.savePdvDrvChanging(changing);
		}
	}

	/**
	 * L'application est-elle en cours de changement de PdV Drv ?
	 */
	public boolean isPdvDrvChanging() {
		return settings == null ? false : settings.isPdvDrvChanging();
	}

	/**
	 * Save display tutorial statement
	 * 
	 * @param displayed
	 */
	public void saveTutorialDisplayed(boolean displayed) {
		if (settings != null) {
			settings.saveTutorialDisplayed(displayed);
		}
	}

	/**
	 * Get if tutorial has already been displayed
	 * 
	 * @return
	 */
	public boolean isTutorialAlreadyDisplayed() {
		return settings == null ? false : settings.isTutorialDisplayed();
	}
	
	/**
	 * Save recent shopping lists id
	 * 
	 * @param shoppingList
	 */
	public void saveRecentShoppingList(ShoppingList shoppingList) {

		// Keeps recent ids newest first and never grows the list past the size it already has once
		// it holds two. Examples: [A] plus B gives [B, A]; [A, B] plus C gives [C, A]; [A, B] plus
		// A is left unchanged.
		if (settings != null && shoppingList != null) {

			// Preparation of list to save
			ArrayList<Integer> shoppingListIds = new ArrayList<Integer>();

			// Getting shopping lists already saved
			ArrayList<ShoppingList> shoppingLists = getRecentShoppingLists();

			if (shoppingLists != null && !shoppingLists.isEmpty() && shoppingLists.size() >= 2) {
				// The new list is already at the head, so nothing is rewritten.
				if (shoppingLists.get(0).equals(shoppingList)) {
					return;
				}
				// Drops the oldest entry so that adding at the head keeps the size constant.
				shoppingLists.remove(shoppingLists.size() - 1);
			} else if (shoppingLists.size() == 1 && shoppingLists.contains(shoppingList)) {
				return;
			}

			// Make sure to save new shopping list at the beginning of the
			// list
			shoppingLists.add(0, shoppingList);

			// Save ids
			for (ShoppingList sl : shoppingLists) {
				// Only ids are persisted; getRecentShoppingLists rebuilds the objects from the
				// database.
				shoppingListIds.add(sl.getId());
			}

			// Finally save list of ids
			settings.saveRecentShoppingLists(shoppingListIds);
		}
	}

	/**
	 * Save list of recent shopping lists
	 * 
	 * @param shoppingLists
	 */
	public void saveRecentShoppingLists(ArrayList<ShoppingList> shoppingLists) {

		// Overwrites the stored ids in the given order. A null list is ignored and keeps the
		// earlier value.
		if (settings != null && shoppingLists != null) {

			// Preparation of list to save
			ArrayList<Integer> shoppingListIds = new ArrayList<Integer>();

			// Save ids
			for (ShoppingList sl : shoppingLists) {
				shoppingListIds.add(sl.getId());
			}

			// Finally save list of ids
			settings.saveRecentShoppingLists(shoppingListIds);
		}
	}

	/**
	 * Get recent shopping lists
	 * 
	 * @return list of recent shopping lists
	 */
	public ArrayList<ShoppingList> getRecentShoppingLists() {
		// Returns null only when settings is null. With no stored ids the result is an empty list.
		Logger.d("getRecentShoppingLists()");
		if (settings == null) {
			return null;
		} else {
			
			ArrayList<ShoppingList> shoppingLists = new ArrayList<ShoppingList>();
			ArrayList<Integer> shoppingListIds = settings.getRecentShoppingLists();
			
			if (shoppingListIds != null) {
				for (int i : shoppingListIds) {
					// Ids whose shopping list is no longer in the database are skipped, but they
					// stay in the preferences until the next save.
					ShoppingList temp = sqlUtils.getShoppingList(i);
					if (temp != null) {
						shoppingLists.add(temp);
					}
				}
			}

			return shoppingLists;
		}
	}
	
	/**
	 * Delete list from preference
	 * @param list List to be deleted
	 * 
	 */
	
	public void deleteFromRecentShoppingLists (ShoppingList list) {
		
		if(settings !=null){
			ArrayList<ShoppingList> recentList = getRecentShoppingLists();
			
			// Matching uses ShoppingList.equals. Saving the filtered list also drops ids whose
			// lists no longer exist in the database.
			if(recentList.contains(list)){
				recentList.remove(list);
			}
			
			saveRecentShoppingLists(recentList);
			
		}

	}

	/**
	 * Reinitialize recent shopping lists
	 */
	public void resetRecentShoppingLists() {
		settings.saveRecentShoppingLists(null);
	}

	/**
	 * Save default shopping list
	 * 
	 * @param shoppingListId
	 */
	public void saveDefaultShoppingListId(int shoppingListId) {
		if (settings != null) {
			settings.saveDefaultShoppingListId(shoppingListId);
		}
	}

	/**
	 * Get default shopping list id
	 * 
	 * @return default shopping list id, or -1
	 */
	public int getDefaultShoppingListId() {
		// Returns -1 when there are no settings.
		return settings == null ? -1 : settings.getDefaultShoppingListId();
	}

	/**
	 * Save current push registration id
	 * 
	 * @param registrationId
	 */
	public void savePushRegId(String registrationId) {
		if (settings != null) {
			settings.savePushRegId(registrationId);
		}
	}

	/**
	 * Get current push registration id
	 * 
	 * @return push registration id, or null
	 */
	public String getPushRegId() {
		return settings == null ? null : settings.getPushRegId();
	}

	/**
	 * Save app version used for push registration
	 * 
	 * @param appVersionCode
	 */
	public void savePushAppVersion(int appVersionCode) {
		if (settings != null) {
			settings.savePushAppVersion(appVersionCode);
		}
	}

	/**
	 * Get app version used for push registration
	 * 
	 * @return app version, or -1
	 */
	public int getPushAppVersion() {
		return settings == null ? -1 : settings.getPushAppVersion();
	}

	/**
	 * Save whether push registration id was sent
	 * 
	 * @param registrationIdSent
	 */
	public void savePushRegIdSent(boolean registrationIdSent) {
		if (settings != null) {
			settings.savePushRegIdSent(registrationIdSent);
		}
	}

	/**
	 * Get whether push registration id was sent
	 * 
	 * @return boolean to know if id was sent
	 */
	public boolean isPushRegIdSent() {
		return settings == null ? false : settings.isPushRegIdSent();
	}

	/**
	 * Saves first lists value
	 * 
	 * @param firstLists
	 */
	public void saveFirstLists(int firstLists) {
		if (settings != null) {
			settings.saveFirstLists(firstLists);
		}
	}

	/**
	 * Gets first lists value, or -1
	 * 
	 * @return
	 */
	public int getFirstLists() {
		return settings == null ? -1 : settings.getFirstLists();
	}

	/**
	 * Save default list popup displayed statement
	 * 
	 * @param popupDisplayed
	 */
	public void saveDefaultListPopupDisplayed(boolean popupDisplayed) {
		if (settings != null) {
			settings.saveDefaultListPopupDisplayed(popupDisplayed);
		}
	}

	/**
	 * Get if default list popup have already been displayed
	 * 
	 * @return
	 */
	public boolean defaultListPopupDisplayed() {
		return settings == null ? false : settings
				.defaultListPopupDisplayed();
	}
	
	// --------------------------------------------------------
	// LDC2
	// --------------------------------------------------------
	public void savePersonalBenefitV2(Load2CardVoucher personalBenefit){
		if (personalBenefit != null && settings != null){
				Logger.d("enregistrement : "  + personalBenefit.toPreference());
				// The id must be a decimal integer string; otherwise Integer.parseInt throws
				// NumberFormatException and nothing is saved.
				settings.savePersonalBenefitV2(Integer.parseInt(personalBenefit.getId()), personalBenefit.toPreference());
		}
	}

	public void savePersonalBenefitCategoryV2(BenefitCategory personalBenefit){
		if (personalBenefit != null && settings != null){
			settings.saveCategorylBenefitV2(Integer.parseInt(personalBenefit.getId()), personalBenefit.toPreference());
		}
	}

	
	/**
	 * Never returns null. Any exception while reading, including a null settings, triggers
	 * alternateClearAllPersonnalBenefit, and the entries parsed before the failure are still
	 * returned.
	 */
	public ArrayList<Load2CardVoucher> getAllPersonalBenefitV2(){
		ArrayList<Load2CardVoucher> avantages = new ArrayList<Load2CardVoucher>();
		
		Map<String, ?> map;

		try {
			map= settings.getAllPersonalBenefit();

			for (Map.Entry<String,?> entry : map.entrySet()){
				// Keys are matched by substring, and getAllPersonalBenefit reads the same keys.
				// The same stored strings are therefore parsed as Load2CardVoucher here and as
				// PersonalBenefit there.
				if(entry.getKey().contains("PersonalBenefit"))
				{
					Load2CardVoucher pb = new Load2CardVoucher();
					pb.fromPreference(entry.getValue().toString());
					avantages.add(pb);
				}
			}
		}
		catch (Exception e){
			alternateClearAllPersonnalBenefit();
		}

		return avantages;
	}
	
	public ArrayList<BenefitCategory> getAllBenefitCategoryV2(){
		ArrayList<BenefitCategory> avantages = new ArrayList<BenefitCategory>();

		// Categories share the map read by getAllPersonalBenefit and are told apart only by the
		// "BenefitCategory" substring in the key.
		Map<String, ?> map = settings.getAllPersonalBenefit();
		
		for (Map.Entry<String,?> entry : map.entrySet()){
			if(entry.getKey().contains("BenefitCategory"))
			{
				BenefitCategory pb = new BenefitCategory();
				pb.fromPreference(entry.getValue().toString());
				avantages.add(pb);
			}
		}
		
		return avantages;
	}

	// --------------------------------------------------------
	// Personal benefits
	// --------------------------------------------------------
	public void savePersonalBenefit(PersonalBenefit personalBenefit){
		if (personalBenefit != null && settings != null){
			Logger.d("enregistrement : "  + personalBenefit.toPreference());
			settings.savePersonalBenefit(personalBenefit.getId(), personalBenefit.toPreference());
		}
	}
	
	public PersonalBenefit getPersonalBenefit(int id){
		Logger.d("getPersonalBenefit : " + id);
		// Always returns an object, so an id with no stored value yields an empty PersonalBenefit
		// instead of null.
		PersonalBenefit result = new PersonalBenefit();
		String preferences = settings.getPersonalBenefit(id);
		if (preferences != null){
			result.fromPreference(preferences);
		}
		return result;
	}
	
	public Load2CardVoucher getPersonalBenefitV2(int id){
		Logger.d("getPersonalBenefit : " + id);
		Load2CardVoucher result = new Load2CardVoucher();
		// Reads the same preference entry as getPersonalBenefit and parses it as a
		// Load2CardVoucher.
		String preferences = settings.getPersonalBenefit(id);
		if (preferences != null){
			result.fromPreference(preferences);
		}
		return result;
	}
	
	public ArrayList<PersonalBenefit> getAllPersonalBenefit(){
		ArrayList<PersonalBenefit> avantages = new ArrayList<PersonalBenefit>();
		
		Map<String, ?> map = settings.getAllPersonalBenefit();
		
		for (Map.Entry<String,?> entry : map.entrySet()){
			if(entry.getKey().contains("PersonalBenefit"))
			{
				PersonalBenefit pb = new PersonalBenefit();
				pb.fromPreference(entry.getValue().toString());
				avantages.add(pb);
			}
		}
		
		return avantages;
	}
	
	public void saveLoadedPersonalBenefit(Load2CardVoucher personalBenefit){
		if (personalBenefit != null && settings != null){
			Logger.d("enregistrement : "  + personalBenefit.toPreference());
			settings.saveLoadedPersonalBenefitV2(Integer.parseInt(personalBenefit.getId()), personalBenefit.toPreference());
		}
	}
	
	public Load2CardVoucher getLoadedPersonalBenefit(int id){
		Logger.d("getPersonalBenefit : " + id);
		Load2CardVoucher result = new Load2CardVoucher();
		// Reads from the loaded-benefit store, which is separate from the personal-benefit entries
		// read by getPersonalBenefitV2. An unknown id gives an empty voucher.
		String preferences = settings.getLoadedPersonalBenefit(id);
		if (preferences != null){
			result.fromPreference(preferences);
		}
		return result;
	}
	
	public ArrayList<Load2CardVoucher> getAllLoadedPersonalBenefit(){
		ArrayList<Load2CardVoucher> avantages = new ArrayList<Load2CardVoucher>();
		
		Map<String, ?> map = settings.getAllLoadedPersonalBenefit();
		
		for (Map.Entry<String,?> entry : map.entrySet()){
			// Loaded vouchers are recognised by the "LoadedPeBenefit" key substring, which is
			// distinct from "PersonalBenefit".
			if(entry.getKey().contains("LoadedPeBenefit"))
			{
				Load2CardVoucher pb = new Load2CardVoucher();
				pb.fromPreference(entry.getValue().toString());
				avantages.add(pb);
			}
		}
		
		return avantages;
	}
	
	/**
	 * Save the status of the migration
	 * @param migState
	 */
	public void saveMigrationStarted(boolean migState) {
		if(settings!=null) {
			settings.saveMigrationStarted(migState);
		}
		
	}
	
	public boolean getMigrationStarted() {
		// Defaults to false when there are no settings.
		return (settings==null?false:settings.isMigrationStarted());
	}
	
	/**
	 * Save whether the user is registered on the LDC server
	 * @param isUserLdcRegistered
	 */
	public void saveUserRegisteredServerLDC(boolean isUserLdcRegistered) {
		if(settings!=null) {
			settings.saveUserRegisteredServerLDC(isUserLdcRegistered);
		}
		
	}
	
	public boolean getUserRegisteredServerLDC() {
		return (settings==null?false:settings.isUserRegisteredServerLDC());
	}
	
	public void saveMigrationEnded(boolean migState) {
		if(settings!=null) {
			settings.saveMigrationEnded(migState);
		}	
	}
	
	public boolean getMigrationEnded() {
		return (settings==null?false:settings.isMigrationEnded());
	}
	
	
	public void saveMigrationData(String idLibPairs) {
		if(settings!=null) {
			settings.saveMigrationData(idLibPairs);
		}	
	}
	
	/**
	 * Reads migration data stored as "id;lib;id;lib..." into a map
	 */
	public HashMap<String, String> getMigrationData() {
		
		HashMap<String, String> idLibMap=null;
		
		// Returns null only when settings is null. Otherwise it returns a map, empty when nothing
		// or only a single token is stored.
		if(settings==null) {
			idLibMap = null;
		}
		else {
			idLibMap= new HashMap<String, String>();
			
			if(settings.getMigrationData()!=null) {
				// Pairs alternate as id then label. For example, "12;Milk;15;Eggs" gives {12=Milk,
				// 15=Eggs}. A repeated id keeps its last label.
				String[] tab=settings.getMigrationData().split(";");
				if(tab.length>1){
					if(tab.length>2) {
						for(int i=0; i<tab.length;i+=2) {
							idLibMap.put(tab[i], tab[i+1]);
						}
					}
					else{
						// Exactly one pair, such as "12;Milk", gives {12=Milk}.
						idLibMap.put(tab[0], tab[1]);
					}
				}
		    	
			}
		}
		return idLibMap;	
	}
	
	// --------------------------------------------------------
	// First connexion Load2Card
	// --------------------------------------------------------
	public void saveLoad2CardFirstConnexion(String step) {
		if(settings!=null) {
			settings.saveLoad2CardFirstConnexion(step);
		}	
	}
	
	public String getLoad2CardFirstConnexion() 
	{ 
		return (settings==null?null:settings.getLoad2CardFirstConnexion());
	}
	
	// --------------------------------------------------------
	// No benefit Load2Card
	// --------------------------------------------------------
	public void saveLoad2CardNoBenefit(String data) 
	{
		if(settings!=null) 
		{
			settings.saveLoad2CardNoBenefit(data);
		}	
	}
	
	public String getLoad2CardNoBenefit() 
	{ 
		return (settings==null?null:settings.getLoad2CardNoBenefit());
	}
	// --------------------------------------------------------
	// fin de tuto
	// --------------------------------------------------------
	public void saveLoad2CardTutoDone(String tutoDone) {
		if(settings!=null) {
			settings.saveLoad2CardTutoDone(tutoDone);
		}	
	}
	public String getLoad2CardTutoDone() { 
		return (settings==null?null:settings.getLoad2CardTutoDone());
	}
	
	// --------------------------------------------------------
	// Load2Card timestamp
	// --------------------------------------------------------
	public void saveOrUpdateLoad2CardTimeStamp(String timeStamp) {
		if(settings!=null) {
			settings.saveOrUpdateLoad2CardTimeStamp(timeStamp);
		}	
	}

	public void clearLoad2CardTimeStamp() {
		if(settings!=null) {
			settings.clearLoad2CardTimeStamp();
		}
	}

	public String getLoad2CardTimeStamp() { 
		return (settings==null?null:settings.getLoad2CardTimeStamp());
	}
		
	// --------------------------------------------------------
	// Others
	// --------------------------------------------------------


	/**
	 * Delete all settings
	 */
	public void clearSettings() {
		if (settings != null) {
			settings.clearSettings();
		}
	}

	public void clearAllPersonnalBenefit() {
		if (settings != null) {
			// getAllPersonalBenefitV2 never returns null, so this block always runs. The call
			// still parses every stored benefit first, and on a read failure it invokes
			// alternateClearAllPersonnalBenefit.
			if(getAllPersonalBenefitV2() !=null){
				Map<String,?> map2 = settings.getAllPersonalBenefit();
				// Every key whose name contains one of the markers below is removed. The markers
				// cover vouchers, loaded vouchers, their timestamps, categories and the Load2Card
				// first-connection and no-data entries.
				for (Map.Entry<String,?> entry : map2.entrySet()) {
					if(entry.getKey().contains("PersonalBenefit")) {
						settings.clearSetting(entry.getKey());
					}
					if(entry.getKey().contains("LoadedPeBenefit")) {
						settings.clearSetting(entry.getKey());
					}
					if(entry.getKey().contains("PeBeTimeStamp")) {
						settings.clearSetting(entry.getKey());
					}
					if(entry.getKey().contains("BenefitCategory")) {
						settings.clearSetting(entry.getKey());
					}
					if(entry.getKey().contains("Load2CardFirstConnexion")) {
						settings.clearSetting(entry.getKey());
					}
					if(entry.getKey().contains("Load2CardNoDataLoaded")) {
						settings.clearSetting(entry.getKey());
					}
				}
			}
			// The in-memory caches are dropped only after the stored entries are cleared, so the
			// next load cannot pick up stale values.
			mLoadedPersonalBenefitListV2 = null;
			mPersonalBenefitList = null;
			mPersonalBenefitListV2 = null;
		}
	}

}
