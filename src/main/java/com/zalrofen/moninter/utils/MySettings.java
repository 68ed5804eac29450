/*
 * Persists the app's settings in one private SharedPreferences file, with a getter and a
 * committing setter for each key plus a few bulk accessors. Callers get an instance through
 * loadSettings. Every setter writes through the editor and then commits synchronously, so the
 * change is on disk before the setter returns. The editor lives in a static field, so each new
 * instance replaces the editor that every existing instance writes through. Some values form
 * per-id families built by appending an int to a prefix, and getters return a fixed default when a
 * key is absent.
 */
package com.zalrofen.moninter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class MySettings {

	/**
	 * Name of the single preferences file; every key below lives in it, so clearSettings wipes all
	 * of them together.
	 */
	private static final String PREFS_NAME = "MFSC_Settings";

	private static final String KEY_AUTHENT_TOKEN = "authentToken";
	private static final String KEY_USER_ID = "userId";

	private static final String KEY_USER_LIST_SYNC = "UserListSync";
	private static final String KEY_PDV_PREF = "pdvPref";
	private static final String KEY_PDV_DRV = "pdvDrv";
	private static final String KEY_PDV_FID = "pdvFid";
	/**
	 * Key for a client id that is generated on first use; see getLocalIdClientForRequest.
	 */
	private static final String LOCALIDCLIENTFORREQUEST = "localIdClientForRequest";
	private static final String KEY_CATALOG_SYNC = "catalogSync";
	private static final String KEY_SHOPPING_LISTS = "ShoppingLists";
	private static final String KEY_FOOD_BD_SYNC = "foodDbSync";
	private static final String KEY_PDV_SYNC = "pdvSync";
	private static final String KEY_HOME_IMAGE_SYNC = "homeImageSync";
	private static final String KEY_FID_SYNC = "fidSync";
	private static final String KEY_SHOW_CONNECTION_SCREEN = "showConnectionScreen";
	private static final String KEY_TUTORIAL_DISPLAYED = "tutorialDisplayed";
	private static final String KEY_PDV_PREF_DEFINED = "pdvPrefDefined";
	private static final String KEY_PDV_DRV_DEFINED = "pdvDrvfDefined";
	private static final String KEY_PDV_PREF_PREF_POPUP_DISPLAYED = "pdvPrefDefaultPopupDisplayed";
	private static final String KEY_RECENT_SHOPPING_LISTS = "recentShoppingLists";
	private static final String KEY_DEFAULT_SHOPPING_LIST = "defaultShoppingList";
	private static final String KEY_FIRST_LISTS = "firstLists";
	private static final String KEY_DEFAULT_LIST = "defaultListPopupDisplayed";

	private static final String KEY_FID_WARNING_DISPLAYED = "fidMessageDisplayed";
	/**
	 * These prefixes are combined with an int id, so id 7 gives the keys PersonalBenefit7,
	 * LoadedPeBenefit7 and BenefitCategory7; the bare prefix on its own is a separate key.
	 */
	private static final String KEY_PERSONAL_BENEFIT = "PersonalBenefit";
	private static final String KEY_LOADED_PERSONAL_BENEFIT = "LoadedPeBenefit";
    private static final String KEY_PERSONAL_BENEFIT_TIME_STAMP = "PeBeTimeStamp";
    private static final String KEY_CATEGORY_PERSONAL_BENEFIT = "BenefitCategory";

	private static final String KEY_USER_CHANGING_PDV_DRV = "isChangingPdvDrv";
	private static final String KEY_USER_CHANGING_PDV_PREF = "isChangingPdvPref";
	private static final String KEY_FIRST_LOAD2CARD = "Load2CardFirstConnexion";
	private static final String KEY_LOAD2CARD_TUTO_DONE = "Load2CardTutoDone";
	private static final String KEY_LOAD2CARD_NO_BENEFIT = "Load2CardNoDataLoaded";
	
	//Keys for migration state
	private static final String KEY_MIGRATION_STATE_INIT = "isMigrationStarted";
	private static final String KEY_MIGRATION_STATE_END = "isMigrationEnded";
	private static final String KEY_USER_REGISTERED_SERVER_LDC = "userRegisteredOnLDC";
	
	// Key for Batch
	private static final String KEY_PUSH_REG_ID = "registrationId";
	private static final String KEY_PUSH_REG_ID_SENT = "registrationIdSent";
	private static final String KEY_PUSH_APP_VERSION = "appVersion";
	private static final String KEY_PUSH_BATCH = "isBatchPushAllowed";
	
	private static final String KEY_MIGRATION_DATA = "MigrationData";
	
	/**
	 * Read side of the file; each instance keeps its own reference, while the editor below is
	 * shared.
	 */
	private SharedPreferences settings;
	/**
	 * Static, so it is set by the most recent constructor call and used by all instances; each
	 * writer in this class commits right after its put or remove.
	 */
	private static SharedPreferences.Editor editor;

	/**
	 * Returns a new settings object backed by the application preferences.
	 * 
	 * @param context
	 */
	public static final MySettings loadSettings(Context context) {
		// MODE_PRIVATE limits the file to this app; getSharedPreferences hands back the same
		// underlying object for the same name within the process.
		SharedPreferences settings;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return new MySettings(settings);
	}

	private MySettings(SharedPreferences settings) {
		this.settings = settings;
		// Replaces the shared static editor; see the field.
		editor = settings.edit();
	}

	public final void saveAuthentToken(String authentToken) {
		editor.putString(KEY_AUTHENT_TOKEN, authentToken);
		save();
	}

	/**
	 * Returns null until a token has been saved, or after the key is cleared.
	 */
	public final String getAuthentToken() {
		return settings.getString(KEY_AUTHENT_TOKEN, null);
	}

	/**
	 * Sync markers like this one are stored as strings and read back as null until first saved.
	 */
	public final void saveUserListSync(String userListSync) {
		editor.putString(KEY_USER_LIST_SYNC, userListSync);
		save();
	}

	public final String getUserListSync() {
		return settings.getString(KEY_USER_LIST_SYNC, null);
	}

	public final String getUserId() {
		return settings.getString(KEY_USER_ID, null);
	}

	public final void saveUserId(String userId) {
		editor.putString(KEY_USER_ID, userId);
		save();
	}

	/**
	 * Stores any caller-chosen key as a long; a null id throws NullPointerException when it is
	 * unboxed for putLong.
	 */
	public final void save(String key, Long id) {
		editor.putLong(key, id);
		save();
	}

	/**
	 * Returns -1 when the key is absent, so a stored -1 looks the same as a missing value; a key
	 * holding a non-long value makes getLong throw ClassCastException.
	 */
	public final Long load(String key) {
		return settings.getLong(key, -1L);
	}
	
	public final String getPdvPref() {
		return settings.getString(KEY_PDV_PREF, null);
	}
	
	public final String getPdvFid() {
		return settings.getString(KEY_PDV_FID, null);
	}
	
	
	/**
	 * Creates the id on first use and persists it, so later calls return the same value until the
	 * key is cleared, for example by clearSettings. With a current time of 123456 ms the id is
	 * local_id_client123456.
	 */
	public final String getLocalIdClientForRequest() {	
		String val = settings.getString(LOCALIDCLIENTFORREQUEST, null);
		if(val==null){
			val = "local_id_client"+(new Date()).getTime();
			editor.putString(LOCALIDCLIENTFORREQUEST, val);
			save();
		}
		return val;
	}
	
	public final void savePdvPref(String pdvPref) {
		editor.putString(KEY_PDV_PREF, pdvPref);
		save();
	}

	public final void savePdvFid(String pdvFid) {
		editor.putString(KEY_PDV_FID, pdvFid);
		save();
	}

	public final String getPdvDrv() {
		return settings.getString(KEY_PDV_DRV, null);
	}

	public final void savePdvDrv(String pdvDrv) {
		editor.putString(KEY_PDV_DRV, pdvDrv);
		save();
	}

	public final String getPdvSync() {
		return settings.getString(KEY_PDV_SYNC, null);
	}

	public final void savePdvSync(String pdvSync) {
		editor.putString(KEY_PDV_SYNC, pdvSync);
		save();
	}

	public final String getCatalogSync() {
		return settings.getString(KEY_CATALOG_SYNC, null);
	}

	public final void saveCatalogSync(String catalogSync) {
		editor.putString(KEY_CATALOG_SYNC, catalogSync);
		save();
	}

	public final String getFoodDbSync() {
		return settings.getString(KEY_FOOD_BD_SYNC, null);
	}

	public final void saveFoodDbSync(String foodDbSync) {
		editor.putString(KEY_FOOD_BD_SYNC, foodDbSync);
		save();
	}

	/**
	 * Defaults to true, so the connection screen shows until something saves false.
	 */
	public final boolean showConnectionScreen() {
		return settings.getBoolean(KEY_SHOW_CONNECTION_SCREEN, true);
	}

	public final void saveShowConnectionScreen(boolean showConnectionScreen) {
		editor.putBoolean(KEY_SHOW_CONNECTION_SCREEN, showConnectionScreen);
		save();
	}
	
	public final boolean isPdvPrefDefined() {
		return settings.getBoolean(KEY_PDV_PREF_DEFINED, false);
	}

	public final void savePdvPrefDefined(boolean pdvPrefDefined) {
		editor.putBoolean(KEY_PDV_PREF_DEFINED, pdvPrefDefined);
		save();
	}
	
	public final void savePdvDrvDefined(boolean pdvPrefDefined)
	{
		editor.putBoolean(KEY_PDV_DRV_DEFINED, pdvPrefDefined);
		save();
	}
	
	public final boolean isPdvPrefDefaultPopupDisplayed() {
		return settings.getBoolean(KEY_PDV_PREF_PREF_POPUP_DISPLAYED, false);
	}
	
	public final void savePdvPrefDefaultPopupDisplayed(boolean pdvPrefPopupDisplayed) {
		editor.putBoolean(KEY_PDV_PREF_PREF_POPUP_DISPLAYED, pdvPrefPopupDisplayed);
		save();
	}
	
	public final ArrayList<Integer> getRecentShoppingLists() {
		// The list is stored as one string and parsed by StringUtils with a semicolon separator;
		// an absent key passes null to that parser.
		return StringUtils.getIntegerListFromString(settings.getString(KEY_RECENT_SHOPPING_LISTS, null), ";");
	}
	
	public final void saveRecentShoppingLists(ArrayList<Integer> recentShoppingLists) {
		// A null list stores null, which SharedPreferences treats as removing the key.
		editor.putString(KEY_RECENT_SHOPPING_LISTS, recentShoppingLists == null ? null : StringUtils.getStringFromIntegerList(recentShoppingLists));
		save();
	}
	
	public final int getDefaultShoppingListId() {
		// -1 means that no default list has been saved.
		return settings.getInt(KEY_DEFAULT_SHOPPING_LIST, -1);
	}

	public final void saveDefaultShoppingListId(int defaultShoppingList) {
		editor.putInt(KEY_DEFAULT_SHOPPING_LIST, defaultShoppingList);
		save();
	}
	
	public final String getFidSync() {
		return settings.getString(KEY_FID_SYNC, null);
	}

	public final void saveFidSync(String fidSync) {
		editor.putString(KEY_FID_SYNC, fidSync);
		save();
	}

	public final String getHomeImageSync() {
		return settings.getString(KEY_HOME_IMAGE_SYNC, null);
	}

	public final void saveHomeImageSync(String HomeImageSync) {
		editor.putString(KEY_HOME_IMAGE_SYNC, HomeImageSync);
		save();
	}

	public final boolean isTutorialDisplayed() 
	{
		return settings.getBoolean(KEY_TUTORIAL_DISPLAYED, false);
	}

	public final void saveTutorialDisplayed(boolean tutorialDisplayed) {
		editor.putBoolean(KEY_TUTORIAL_DISPLAYED, tutorialDisplayed);
		save();
	}
	
	public final void savePushRegId(String pushRegId) {
		editor.putString(KEY_PUSH_REG_ID, pushRegId);
		save();
	}
	
	public final String getPushRegId() {
		return settings.getString(KEY_PUSH_REG_ID, null);
	}
	
	public final boolean isPushRegIdSent() {
		return settings.getBoolean(KEY_PUSH_REG_ID_SENT, false);
	}
	
	public final void savePushRegIdSent(boolean pushRegIdSent) {
		editor.putBoolean(KEY_PUSH_REG_ID_SENT, pushRegIdSent);
		save();
	}
	
	public final void savePushAppVersion(int pushAppVersion) {
		editor.putInt(KEY_PUSH_APP_VERSION, pushAppVersion);
		save();
	}
	
	public final int getPushAppVersion() {
		// -1 when no version has been stored yet.
		return settings.getInt(KEY_PUSH_APP_VERSION, -1);
	}
	
	public final int getFirstLists() 
	{
		// Defaults to 0 when never saved.
		return settings.getInt(KEY_FIRST_LISTS, 0);
	}

	public final void saveFirstLists(int firstLists) 
	{
		editor.putInt(KEY_FIRST_LISTS, firstLists);
		save();
	}
		
	/**
	 * Defaults to false, so on a fresh install the popup counts as not yet shown.
	 */
	public final boolean defaultListPopupDisplayed() 
	{
		return settings.getBoolean(KEY_DEFAULT_LIST, false);
	}

	public final void saveDefaultListPopupDisplayed(boolean defaultListPopupDisplayed) {
		editor.putBoolean(KEY_DEFAULT_LIST, defaultListPopupDisplayed);
		save();
	}
		
	public final String getFidMsgDis() 
	{
		return settings.getString(KEY_FID_WARNING_DISPLAYED, null);
	}
	
	public final void saveFidMsgDis(String value) 
	{
		editor.putString(KEY_FID_WARNING_DISPLAYED, value);
		save();
	}

	public final String getPersonalBenefit(int id) 
	{
		// Looks up one benefit by appending the id to the prefix; for example, id 42 reads the key
		// PersonalBenefit42, and the result is null when that key is not stored.
		return settings.getString(KEY_PERSONAL_BENEFIT + id, null);
	}
	/**
	 * Returns every entry in the preferences file, not only benefit keys, so callers must filter
	 * by prefix. If getAll throws StackOverflowError, the method removes the bare PersonalBenefit
	 * key and returns null, so callers must handle a null map.
	 */
	public final Map<String,?> getAllPersonalBenefit() 
	{
		Map<String,?> result = null;
		try 
		{
			result = settings.getAll();
		} 
		catch (StackOverflowError e) 
		{
			this.clearPersonalBenefit();
		}
		return result;
	}
	
	public final void savePersonalBenefit(int id, String value) 
	{
		editor.putString(KEY_PERSONAL_BENEFIT + id, value);
		save();
	}
	
	/**
	 * Writes the same key as savePersonalBenefit.
	 */
	public final void savePersonalBenefitV2(int id, String value) 
	{
		editor.putString(KEY_PERSONAL_BENEFIT + id, value);
		save();
	}
	
	public final void saveLoadedPersonalBenefitV2(int id, String value) 
	{
		editor.putString(KEY_LOADED_PERSONAL_BENEFIT + id, value);
		save();
	}
	
	/**
	 * Stores a category under BenefitCategory followed by the id.
	 */
	public final void saveCategorylBenefitV2(int id, String value) 
	{
		editor.putString(KEY_CATEGORY_PERSONAL_BENEFIT + id, value);
		save();
	}
	
	/**
	 * Like getAllPersonalBenefit, this returns the entire file, but with no error handling;
	 * callers pick out the LoadedPeBenefit keys themselves.
	 */
	public final Map<String,?> getAllLoadedPersonalBenefit() 
	{
		Map<String,?> result ;
		result = settings.getAll();
		return result;
	}

	public final String getLoadedPersonalBenefit(int id) 
	{
		return settings.getString(KEY_LOADED_PERSONAL_BENEFIT + id, null);
	}
	
	/**
	 * Commits synchronously on the calling thread; the boolean result of commit is ignored, so a
	 * failed write goes unreported.
	 */
	private void save() {
		editor.commit();
	}

	/**
	 * Whether a user is on the pdvDrv edition journey
	 */
	public final boolean isPdvDrvChanging() 
	{
		return settings.getBoolean(KEY_USER_CHANGING_PDV_DRV, false);
	}
	
	/**
	 * Set if a user is on the pdvDrv edition journey
	 * @param pdvPrefDefined
	 */
	public final void savePdvDrvChanging(boolean pdvPrefDefined) 
	{
		editor.putBoolean(KEY_USER_CHANGING_PDV_DRV, pdvPrefDefined);
		save();
	}
	
	/**
	 * Whether a user is on the pdvPref edition journey
	 */
	public final boolean isPdvPrefChanging() 
	{
		return settings.getBoolean(KEY_USER_CHANGING_PDV_PREF, false);
	}
	
	/**
	 * Set if a user is on the pdvPref edition journey
	 * @param pdvPrefDefined
	 */
	public final void savePdvPrefChanging(boolean pdvPrefDefined) 
	{
		editor.putBoolean(KEY_USER_CHANGING_PDV_PREF, pdvPrefDefined);
		save();
	}
	
	/**
	 * Whether a migration has started
	 */
	public final boolean isMigrationStarted() 
	{
		return settings.getBoolean(KEY_MIGRATION_STATE_INIT, false);
	}
	
	/**
	 * Set if a migration has started
	 * @param isMigration
	 */
	public final void saveMigrationStarted(boolean isMigration) 
	{
		editor.putBoolean(KEY_MIGRATION_STATE_INIT, isMigration);
		save();
	}
	
	/**
	 * Whether a migration has ended
	 */
	public final boolean isMigrationEnded() 
	{
		return settings.getBoolean(KEY_MIGRATION_STATE_END, false);
	}
	
	/**
	 * Set if a migration has ended
	 * @param isMigration
	 */
	public final void saveMigrationEnded(boolean isMigration) 
	{
		editor.putBoolean(KEY_MIGRATION_STATE_END, isMigration);
		save();
	}
	
	/**
	 * Set if user is already registered on the LDC server
	 * @param isMigisRegistered
	 */
	public final void saveUserRegisteredServerLDC(boolean isMigisRegistered) 
	{
		editor.putBoolean(KEY_USER_REGISTERED_SERVER_LDC, isMigisRegistered);
		save();
	}
	
	/**
	 * Whether user is already registered on the LDC server
	 */
	public final boolean isUserRegisteredServerLDC() 
	{
		return settings.getBoolean(KEY_USER_REGISTERED_SERVER_LDC, false);
	}
	
	/**
	 * Get the string containing migration data
	 * @return
	 */
	public final String getMigrationData() {
		return settings.getString(KEY_MIGRATION_DATA, null);
	}
	/**
	 * Save the string containing migration data
	 * @param data
	 */
	public final void saveMigrationData(String data) 
	{
		editor.putString(KEY_MIGRATION_DATA, data);
		save();
	}
		
	
	public final String getLoad2CardFirstConnexion() {
		return settings.getString(KEY_FIRST_LOAD2CARD, null);
	}

	public final void saveLoad2CardFirstConnexion(String data) {
		editor.putString(KEY_FIRST_LOAD2CARD, data);
		save();
	}
	
	public final String getLoad2CardNoBenefit() {
		return settings.getString(KEY_LOAD2CARD_NO_BENEFIT, null);
	}

	public final void saveLoad2CardNoBenefit(String data) {
		editor.putString(KEY_LOAD2CARD_NO_BENEFIT, data);
		save();
	}

	public final String getLoad2CardTutoDone() {
		return settings.getString(KEY_LOAD2CARD_TUTO_DONE, null);
	}

	public final void saveLoad2CardTutoDone(String data) {
		editor.putString(KEY_LOAD2CARD_TUTO_DONE, data);
		save();
	}

	/**
	 * Removes only the key equal to the bare prefix; per-id entries such as PersonalBenefit3 stay
	 * until clearPersonalBenefitWithId or clearSettings removes them.
	 */
	public final void clearPersonalBenefit() {
		editor.remove(KEY_PERSONAL_BENEFIT);
		editor.commit();
		
	}
	/**
	 * Takes the id as a string, so passing "3" removes PersonalBenefit3, the key that
	 * savePersonalBenefit(3, ...) wrote.
	 */
	public final void clearPersonalBenefitWithId(String id) {
		editor.remove(KEY_PERSONAL_BENEFIT+id);
		editor.commit();
	}
	
	/**
	 * Remove the loaded personal benefit entry
	 */
	public final void clearLoadedPersonalBenefit() {
		// Only the bare LoadedPeBenefit key is removed; per-id entries from
		// saveLoadedPersonalBenefitV2 remain.
		editor.remove(KEY_LOADED_PERSONAL_BENEFIT);
		editor.commit();
	}
	
	/**
	 * Removes only the bare BenefitCategory key; per-id categories from saveCategorylBenefitV2
	 * remain.
	 */
	public final void clearBenefitCategories() {
		editor.remove(KEY_CATEGORY_PERSONAL_BENEFIT);
		editor.commit();
	}
    
     public final String getLoad2CardTimeStamp() 
     {
            return settings.getString(KEY_PERSONAL_BENEFIT_TIME_STAMP, null);
     }

     /**
      * Both branches end with the value stored under the time-stamp key and committed.
      */
     public final void saveOrUpdateLoad2CardTimeStamp(String value) 
     {
    	 if(getLoad2CardTimeStamp()==null || getLoad2CardTimeStamp().endsWith(""))
    	 {
    		 editor.putString(KEY_PERSONAL_BENEFIT_TIME_STAMP, value);
    		 save();
    	 }
    	 else
    	 {
           editor.remove(KEY_PERSONAL_BENEFIT_TIME_STAMP);
           editor.commit();
           editor.putString(KEY_PERSONAL_BENEFIT_TIME_STAMP, value);
           save();
    	 }	 
     }
     
     public final void clearLoad2CardTimeStamp() 
     {
    	 editor.remove(KEY_PERSONAL_BENEFIT_TIME_STAMP);
    	 editor.commit();
     }
    
	/**
	 * Removes any key by name, including a per-id benefit key when given the full composed name.
	 */
	public final void clearSetting(String string) {
		editor.remove(string);
		editor.commit();
	}
	
	/**
	 * Wipes every key in the file, including the token, the user id and the client id; the next
	 * getLocalIdClientForRequest call then generates a new id.
	 */
	public final void clearSettings() {
		editor.clear();
		editor.commit();
	}

	
	public final Boolean getIsBatchPushAllowed() {
		// Defaults to true when never saved; the primitive result is boxed into a Boolean.
		return settings.getBoolean(KEY_PUSH_BATCH, true);
	}

	/**
	 * A null argument throws NullPointerException when it is unboxed for putBoolean.
	 */
	public final void saveIsBatchPushAllowed(Boolean data) {
		editor.putBoolean(KEY_PUSH_BATCH, data);
		save();
	}
	
}
