package com.zalrofen.moninter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.SharedShoppingListLoadedEvent;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.exception.RefClientException;
import com.zalrofen.moninter.model.ApiShoppingList;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.AuthentifiedContributor;
import com.zalrofen.moninter.model.CGUs;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Family;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.HomeImage;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefit;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.sql.SQLUtils;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.FileHelper;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.MySettings;
import com.zalrofen.moninter.utils.SynChroTimer;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import com.zalrofen.moninter.com.response.LoginResponse;
import com.zalrofen.moninter.event.CreateAccountEvent;
import com.zalrofen.moninter.event.LoginUserChangePwdEvent;
import com.zalrofen.moninter.event.LoginUserEvent;
import com.zalrofen.moninter.model.ApiProduit;
import com.zalrofen.moninter.model.BenefitCategory;
import com.zalrofen.moninter.model.FidCardV2;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.UserModification;
import com.zalrofen.moninter.utils.RcUserUtils;
import android.os.Looper;
import android.widget.Toast;
import com.zalrofen.moninter.event.DeleteUserEvent;
import com.zalrofen.moninter.event.DisconnectedUserEvent;
import com.zalrofen.moninter.event.ForgetPasswordEvent;
import com.zalrofen.moninter.event.InfoUserEvent;
import com.zalrofen.moninter.event.ModifyUserEvent;
import com.zalrofen.moninter.event.ModifyUserForFidEvent;
import com.zalrofen.moninter.event.ModifyUserForRequalifCulot2Event;
import com.zalrofen.moninter.event.RenewActivationTokenEvent;
import com.zalrofen.moninter.exception.FidException;
import com.zalrofen.moninter.ui.BaseActivity;
import java.net.SocketTimeoutException;
import com.zalrofen.moninter.event.FidAddCheckEvent;
import com.zalrofen.moninter.event.FidSoldeEvent;
import com.zalrofen.moninter.event.ModifyUserEventChangeEmail;
import com.zalrofen.moninter.event.ModifyUserEventForCreateAccountAddFid;
import com.zalrofen.moninter.event.ModifyUserPwdEvent;
import com.zalrofen.moninter.model.PdvFid;
import com.zalrofen.moninter.com.response.GoogleApiMapResponse;
import com.zalrofen.moninter.com.response.PdvDataResponse;
import com.zalrofen.moninter.event.AdLoadedEvent;
import com.zalrofen.moninter.event.CreateAccountV2FindPdvEvent;
import com.zalrofen.moninter.event.FidCreateV2FindPdvEvent;
import com.zalrofen.moninter.event.FidDeletedEvent;
import com.zalrofen.moninter.event.FidDeletedFromLoginEvent;
import com.zalrofen.moninter.event.FindPdvEvent;
import com.zalrofen.moninter.model.Ad;
import com.zalrofen.moninter.utils.CityComparator;
import com.zalrofen.moninter.utils.GeoLocUtils;
import com.zalrofen.moninter.utils.StoreComparator;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import android.util.DisplayMetrics;
import com.google.api.client.json.JsonObjectParser;
import com.zalrofen.moninter.event.CatalogArticleLoadedEvent;
import com.zalrofen.moninter.event.CatalogListLoadedEvent;
import com.zalrofen.moninter.event.CatalogLoadedEvent;
import com.zalrofen.moninter.event.CguLoadedEvent;
import com.zalrofen.moninter.event.CguLoadedForDialogEvent;
import com.zalrofen.moninter.event.HomeImageLoadedEvent;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.FidCguResponse;
import com.zalrofen.moninter.utils.BatchHelper;
import com.zalrofen.moninter.utils.UIUtils;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import com.zalrofen.moninter.com.parsing.UniversParser;
import com.zalrofen.moninter.event.FoodDatabaseLoadedEvent;
import com.zalrofen.moninter.model.Version;
import com.zalrofen.moninter.utils.Logger;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.Bitmap;
import android.view.View;
import com.zalrofen.moninter.event.ContributorAuthentifiedEvent;
import com.zalrofen.moninter.event.ShoppingListForLoginLoadedEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedForConnectionLoginEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedForContributorEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedForContributorListEvent;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.Univers;
import com.zalrofen.moninter.ui.shoppinglist.MyListsActivity;
import com.zalrofen.moninter.ui.shoppinglist.ShoppingListFragment;
import com.zalrofen.moninter.utils.ArticleSearchComparator;
import java.util.GregorianCalendar;
import android.widget.ImageView;
import com.zalrofen.moninter.event.BenefitsImageLoadedEvent;
import com.zalrofen.moninter.event.BenefitsListWs1Event;
import com.zalrofen.moninter.event.BenefitsListWs2Event;
import com.zalrofen.moninter.event.BenefitsListWs3Event;
import com.zalrofen.moninter.model.Load2CardResult;
import com.zalrofen.moninter.model.PersonalBenefitArticle;
import com.zalrofen.moninter.event.ActivityBenefitsListWs3Event;
import com.zalrofen.moninter.event.ContributorDeleteEvent;
import com.zalrofen.moninter.event.ContributorForContributorManageEvent;
import com.zalrofen.moninter.event.ContributorForLoginListEvent;
import com.zalrofen.moninter.event.ContributorForShoppingListEvent;
import com.zalrofen.moninter.event.ContributorForUserProfileEvent;
import com.zalrofen.moninter.event.ContributorInvitedEvent;
import com.zalrofen.moninter.event.ContributorListEvent;
import com.zalrofen.moninter.model.Customer;
import android.os.Bundle;
import com.zalrofen.moninter.event.ContributorListUpdateEvent;
import com.zalrofen.moninter.event.ContributorListUpdateForManageListEvent;
import com.zalrofen.moninter.event.RcEmailPwdValidateEvent;
import com.zalrofen.moninter.event.RcUserFidValidateEvent;
import com.zalrofen.moninter.event.RcValidateEvent;
import com.zalrofen.moninter.model.ContributorForListUpdate;
import com.zalrofen.moninter.model.uniqueaccount.error.RCError;

public class DataManager {

    /**
     * Text searched for in the downloaded food database; when the response contains it, initData
     * treats the download as an error page and parses the bundled nomenclature.json asset instead
     * of it.
     */
    public static final String ERROR_MESSAGE = "Apache Tomcat/7.0.54 - Error report";
    public static final String EMAIL_IMG_DIR = "email/";

    public SparseArray<ArrayList<Long>> suppressArticleIds = new SparseArray<>();
    /**
     * API ids of lists whose server deletion answered false in synchroDeleteShoppingList; they are
     * sent with the next HttpService.synchroShoppingLists call and cleared only when that call
     * answers with at least one list.
     */
    public ArrayList<Integer> suppressListIds = new ArrayList<>();

    // Holder of CGUs
    private CGUs mCgus;


    /**
     * Vouchers stored as loaded on the card. The constructor fills it from settings,
     * loadLoadedPersonnalBenefitsV2 replaces its content, and the clear methods set it to null, so
     * any reader of this public field must handle null.
     */
    public ArrayList<Load2CardVoucher> mLoadedPersonalBenefitListV2;
    /**
     * Vouchers available at the user's PdV, filled by loadLoadedPersonnalBenefitsV2; when it is
     * not empty, loadPersonnalBenefitsV2 copies it into mPersonalBenefitListV2 instead of the full
     * downloaded list.
     */
    public ArrayList<Load2CardVoucher> mPersonalBenefitListForMyPdvV2;
    /**
     * Voucher list shown as available. It is rebuilt by loadPersonnalBenefitsV2 and set to null by
     * the clear methods; that method creates a new list when it finds null here.
     */
    public ArrayList<Load2CardVoucher> mPersonalBenefitListV2;
    public Load2CardVoucher mPersonalBenefitViewedV2;
    public HashMap<Integer, ShoppingList> listsWithBenefits;
    public ArrayList<Load2CardVoucher> mBasket;
	
	public ArrayList<PersonalBenefit> mPersonalBenefitList;
    public PersonalBenefit mPersonalBenefitViewed;

    /**
     * Process-wide instance; null until initInstance runs and null again after onDestroy.
     */
    private static DataManager instance;

    private Context context;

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
     * Last list built by getCheckList; onDestroy clears it and drops the reference.
     */
    private ShoppingList checkList;
    /**
     * Cached user. Every getCurrentUser call overwrites it with a fresh database read and several
     * background flows assign it directly, so a value read from it may change between two
     * statements when other threads are running.
     */
    private User currentUser = null;
    /**
     * Date given to saveHeaderDate; it starts as the construction time, so getMHeaderDateCalendar
     * has a value before any server answer has been seen.
     */
    private Date headerServerDate;
    private ImageHelper imageHelper;

    private boolean initHomeScreenInfosDone;

    /**
     * Number of catalogs that getCatalogListSync found valid on the server and not yet stored;
     * reset to zero at the start of each such merge.
     */
    private int newCatalogAvailable;

	/**
	 * Set when the loyalty PdV is replaced by a different one
	 */
	private boolean pdvFidJustChanged;

    /**
	 * Set when the preferred PdV is replaced by a different one
	 */
    private boolean pdvPrefJustChanged;

	/**
	 * Set when the Drv PdV is replaced by a different one
	 */
	private boolean pdvDrvJustChanged;
    /**
     * Set to false by the constructor and again after each stored refresh of the user infos in the
     * getUserInfos methods.
     */
    public boolean isUserInfoSync = false;

    /**
     * Static cache path built from the package name; each construction sets it again.
     */
    public static String directory_path;

    // Splits the stored lists into owned and shared ones and synchronizes each group
    private SynChroTimer synChroShopingListTimer = new SynChroTimer() {
        @Override
        public void run() {
            ArrayList<ShoppingList> shoppingLists;
            // After onDestroy sqlUtils is null; the task then finds no lists and makes no request.
            if (sqlUtils != null) {
                shoppingLists = sqlUtils.getShoppingLists(null);
            } else {
                shoppingLists = null;
            }
            ArrayList<ShoppingList> listOwned = new ArrayList<>();
            ArrayList<ShoppingList> listNotOwned = new ArrayList<>();
            if (shoppingLists != null) {
                for (ShoppingList sl : shoppingLists) {
                    // Contributor state 1 marks a list the user reaches through a share; these go
                    // through the shared synchronization, which uses the contributor number
                    // instead of the owner's client id.
                    if (sl.getContributorState() == 1) {
                        listNotOwned.add(sl);
                        continue;
                    }
                    // -1 means the list was never sent. -100 is the mark that synchroShoppingLists
                    // looks for on lists not yet ready: such a list is sent and its local copy
                    // deleted, so the server's copy replaces it.
                    if (sl.getApiId() == -1) {
                        sl.setApiId(-100);
                    }
                    listOwned.add(sl);
                }
            }
            // Each group is sent only when it has lists, so an empty database makes no request and
            // posts no event.
            if (listOwned != null && listOwned.size() > 0) {
                synchroShoppingListsAndPost(listOwned, false);
            }
            if (listNotOwned != null && listNotOwned.size() > 0) {
                synchroSharedShoppingListsAndPost(listNotOwned, false);
            }
        }
    };

    private DataManager(Context context) {
        DataManager.directory_path = "/Android/data/" + context.getPackageName() + "/cache/";
        BusProvider.getInstance().register(this);
        // HttpService is static and is initialized here, before any request of this object can
        // run.
        HttpService.init(context);
        this.context = context;
        // Settings are loaded before anything else reads them; every save and get wrapper below
        // skips the write or returns a default when they are null.
        this.settings = MySettings.loadSettings(context);
        sqlUtils = new SQLUtils(context);
        imageHelper = new ImageHelper(context);
        FileHelper.createDirectories();
        // Default server date, so getMHeaderDateCalendar works before the first server answer.
        headerServerDate = new Date();
        mCgus = new CGUs();

        /* V2 */
        mLoadedPersonalBenefitListV2 = new ArrayList<>();
        // The voucher lists start empty rather than null, so screens can read them before any
        // download.
        mPersonalBenefitListForMyPdvV2 = new ArrayList<>();
        mPersonalBenefitListV2 = new ArrayList<>();
        mBasket = new ArrayList<>();
        mPersonalBenefitViewedV2 = new Load2CardVoucher();
        isUserInfoSync = false;



        // Loaded vouchers saved in settings by an earlier run are restored here.
        // getAllLoadedPersonalBenefit reads settings on each call, so the settings are read twice
        // when the list is not empty.
        if (getAllLoadedPersonalBenefit() != null && getAllLoadedPersonalBenefit().size() > 0) {
            mLoadedPersonalBenefitListV2 = getAllLoadedPersonalBenefit();
        }

    }

    public Context getContext() {
        return context;
    }

    public MySettings getSettings() {
        return settings;
    }

    /**
     * Returns null before initInstance and after onDestroy, so callers on late threads must check
     * it.
     */
    public static DataManager getInstance() {
        return instance;
    }

    /**
     * Creates the instance only once; later calls keep the first Context even when a different one
     * is passed.
     */
    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
    }

    /**
     * Refreshes the user infos only when both a user id and a token are stored. The request runs
     * on the calling thread, and any failure comes back as a LoginUserEvent posted by
     * userInfosRequest.
     */
    public void initUser() {
        if (!TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getAuthentToken())) {
            userInfosRequest();
        }
    }

    /**
     * Returns true when any of the categorie, segment or PDV tables is empty, or when the PDV or
     * the food data is due for a new sync.
     */
    public boolean needDatabaseInit() {
        boolean needDbInit = false;

        try {
            if (sqlUtils.getTableSize("categorie") > 0) {
                if (sqlUtils.getTableSize("segment") > 0) {
                    if (sqlUtils.getTableSize("PDV") > 0) {

                        // All three tables hold rows, so only an expired PDV or food sync asks for
                        // initialization.
                        if (!needPdvSync() && !needFoodDatabaseSync()) {
                            return needDbInit;
                        }

                    }
                }
            }
            // Reached when one table is empty or a sync is due.
            needDbInit = true;
        } catch (IllegalStateException e) {
            // database not available: reported as not needing init
        }
        return needDbInit;
    }

    /**
     * A missing food sync date means the data was never synced, so a sync is needed; otherwise
     * DateHelper.needUpdate decides from the stored date.
     */
    public boolean needFoodDatabaseSync() {
        Date lastSync;
        if (TextUtils.isEmpty(getFoodDbSync())) {
            return true;
        } else {
            lastSync = DateHelper.parseSyncFormat(getFoodDbSync());
        }
        return DateHelper.needUpdate(lastSync);
    }

    /**
     * Same rule as needFoodDatabaseSync, applied to the stored PDV sync value, which getPdvData
     * fills with the version of the last PDV answer.
     */
    public boolean needPdvSync() {
        Date lastSync;
        if (TextUtils.isEmpty(getPdvSync())) {
            return true;
        } else {
            lastSync = DateHelper.parseSyncFormat(getPdvSync());
        }
        return DateHelper.needUpdate(lastSync);
    }

    /**
     * Fills or refreshes the local reference data: registers the current user remotely in the
     * background, saves the migration snapshot once, reloads the food nomenclature when needed and
     * refreshes the PDV table. The food and PDV steps run on the calling thread and may make
     * network requests.
     */
    public void initData(Context context) {
        // Nothing happens when the Activity is finishing or after onDestroy has closed the
        // database.
        if ((!(context instanceof Activity) || !((Activity) context).isFinishing()) && sqlUtils != null) {
            if (DataManager.getInstance().getCurrentUser() != null) {
                // The remote registration runs on its own thread; its failures are ignored and do
                // not hold back the data loading below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The second argument is the current time in milliseconds, as text.
                            HttpService.createRcUserOnLDC(currentUser, String.valueOf(Calendar.getInstance().getTime().getTime()));
                        } catch (IOException | AuthenticationException | NetworkException | RefClientException | NullPointerException e) {
                            // rien
                        }
                    }
                }).start();

            }

            // Saves the ids and names of the articles in shopping lists once, before migration
            if (getMigrationStarted() == false && getMigrationEnded() == false) {
                // Marked as started before the work, so the snapshot is taken only once even when
                // the loop below fails.
                saveMigrationStarted(true);
                // Builds a text of alternating id and name, each followed by a semicolon, for
                // example 12;Milk;34;Bread; which getMigrationData later splits back into a map.
                String toCheckPLUString = new String();
                if (DataManager.getInstance().getSqlUtils().getShoppingListsArticles()!=null) {
                    for (Long articleId : DataManager.getInstance().getSqlUtils().getShoppingListsArticles()) {
                        // Articles whose id is no longer in the article table are left out of the
                        // snapshot.
                        if (DataManager.getInstance().getSqlUtils().getArticle(articleId) != null) {
                            toCheckPLUString += articleId.toString() + ";" + DataManager.getInstance().getSqlUtils().getArticle(articleId).getName() +";";
                        }
                    }
                    DataManager.getInstance().saveMigrationData(toCheckPLUString);
                }
            }
            // The nomenclature is reloaded when the categorie table is empty or the stored food
            // sync date is due.
            if (sqlUtils.getTableSize("categorie") <= 0 || needFoodDatabaseSync()) {

                // Falls back to the bundled asset when the synced data is missing or an error page
                String jsonNomenclature = getJsonFoodDatabaseSync();
                if (TextUtils.isEmpty(jsonNomenclature) || jsonNomenclature.contains(ERROR_MESSAGE)) {
                    jsonNomenclature = loadJSONFromAsset("nomenclature.json", context);
                }
                // getFoodDatabaseSync returns null for empty or unparsable JSON, so a bad download
                // is replaced here by the bundled asset.
                ArrayList<Category> categories = getFoodDatabaseSync(jsonNomenclature);
                if (categories == null) {
                    categories = getFoodDatabaseSync(loadJSONFromAsset("nomenclature.json", context));
                }


                // Checked again because the download and parsing above can take long; if the
                // Activity finished or onDestroy cleared sqlUtils meanwhile, the tables are left
                // as they were.
                if ((context instanceof Activity && ((Activity) context).isFinishing()) || sqlUtils == null) return;


                // othersFamily is read with its articles before the tables are cleared, so those
                // articles can be inserted again after the new nomenclature.
                Family othersFamily = (Family) getCategory(99001001L, true);

                // Both tables are emptied before the insertion, so the new nomenclature does not
                // mix with the old one.
                sqlUtils.deleteTable("segment");
                sqlUtils.deleteTable("categorie");

                sqlUtils.insertFoodDataBase(categories);
                sqlUtils.insertBenefitsLoaded();

                // othersFamily is null when that family was not stored before the reload; then no
                // articles are inserted again.
                if (othersFamily != null) {
                    insertArticleList(othersFamily.getArticles());
                }
            }

            // getPdvData runs on this thread and may call the network.
            if (sqlUtils.getTableSize("PDV") <= 0 || needPdvSync()) {
                getPdvData(context);
            }

        }
    }

    /**
     * Loads the light form of every stored list and removes those owned by another client.
     */
    public void deleteShoppingListForOtherUser() {
        ArrayList<ShoppingList> shoppingLists = sqlUtils.getShoppingListsLight(null);
        deleteShoppingListForOtherUser(shoppingLists);
    }

    /**
     * Deletes other clients' lists from the database and removes them from the given list in
     * place, returning the same list object, or null when given null.
     */
    public ArrayList<ShoppingList> deleteShoppingListForBeforeSynchro(ArrayList<ShoppingList> shoppingLists) {
        ArrayList<ShoppingList> allSL = deleteShoppingListForOtherUser(shoppingLists);

        if (shoppingLists != null && allSL != null) {
            shoppingLists.removeAll(allSL);
        }
        return shoppingLists;
    }

    /**
     * Needs a current user whenever the list is not null, since its id is read first. Returns the
     * lists that were deleted.
     */
    public ArrayList<ShoppingList> deleteShoppingListForOtherUser(ArrayList<ShoppingList> shoppingLists) {

        ArrayList<ShoppingList> allSL = new ArrayList<>();
        if (shoppingLists != null) {
            String currentIdClient = getCurrentUser().getId();
            for (ShoppingList sl : shoppingLists) {

                String idClient = sl.getClientId();
                // Lists with no client id and the owner e-mail Local_User are taken over by the
                // current user: they get the user's e-mail and names and are saved through
                // insertOrUpdateShoppingList, which also wakes the sync timer.
                if (TextUtils.isEmpty(idClient) && "Local_User".equals(sl.getOwnerEmail())) {
                    sl.setOwnerEmail(DataManager.getInstance().getCurrentUser().getEmail());
                    sl.setOwnerName(DataManager.getInstance().getCurrentUser().getFirstName());
                    sl.setOwnerLastName(DataManager.getInstance().getCurrentUser().getLastName());
                    DataManager.getInstance().getSqlUtils().insertOrUpdateShoppingList(sl);
                }
                // A list whose client id is set and is neither local_user nor the current id
                // belongs to someone else. Example: current id A1 and lists with client ids A1,
                // empty and B2 give only the B2 list.
                if (!TextUtils.isEmpty(idClient) && !idClient.equals("local_user") && !idClient.equals(currentIdClient)) {
                    allSL.add(sl);
                }
            }

            // Deletes in one call, also when the list of lists to delete is empty.
            sqlUtils.deleteShoppingList(allSL);
        }
        return allSL;
    }


    public static void changeDBRightsForDebug(Context context) {
        String dbPath = context.getApplicationInfo().dataDir + "/databases";

        File databaseFile = new File(dbPath + File.separator + "DB_MFSC");

        if (databaseFile.exists()) {
            exec(new String[]{"/system/bin/chmod", "755", dbPath});
            exec(new String[]{"/system/bin/chmod", "644", dbPath + File.separator + "DB_MFSC"});
        }

    }

    /**
     * Runs a command, waits for it to end, then logs each line of its output stream, then of its
     * error stream, and its exit value. Any exception is logged rather than thrown, and the
     * process is destroyed on every path.
     */
    private static void exec(String[] command) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(command);
            p.waitFor();
            String line;
            BufferedReader ibr = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((line = ibr.readLine()) != null) {
                Log.i("", ">>>line:" + line);
            }
            BufferedReader ebr = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            while ((line = ebr.readLine()) != null) {
                Log.i("", ">>>line:" + line);
            }
            Log.i("", ">>>exit value = " + p.exitValue());
        } catch (Exception e) {
            Log.i("", ">>>exception:" + e.toString());
        } finally {
            if (p != null) p.destroy();
        }
    }

    @SuppressLint("SdCardPath")
    private static void pullDb() {
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "/data/data/com.stime.moninter/databases/DB_MFSC";
                String backupDBPath = "DB_MFSC";
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the database, the check list and the image cache, shuts down HttpService and clears
     * the instance. After this call any method of this object that uses sqlUtils without a null
     * check fails.
     */
    public void onDestroy() {
        if (sqlUtils != null) {
            sqlUtils.close();
            sqlUtils = null;
        }
        if (checkList != null) {
            checkList.clear();
            checkList = null;
        }
        if (imageHelper != null) {
            imageHelper.onDestroy();
            imageHelper = null;
        }
        HttpService.onDestroy();
        // Cleared last so a later initInstance builds a fresh object with newly opened resources.
        instance = null;
    }

    /**
     * Builds a new list from the articles the database marks for the checklist and keeps it in
     * checkList; returns null when there are none, leaving the previous checkList in place.
     */
    public ShoppingList getCheckList() {

        ArrayList<Article> articlesFromDb = sqlUtils.getArticleForChecklist();
        ShoppingList temp = null;
        if (articlesFromDb != null && !articlesFromDb.isEmpty()) {
            Calendar calendar = Calendar.getInstance(Locale.FRANCE);
            checkList = new ShoppingList();
            Date d = new Date(System.currentTimeMillis());
            calendar.setTime(d);
            checkList.setDate(d);
            // The list's date and id both come from the same current time.
            checkList.setId(d);
            ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
            articles.addAll(articlesFromDb);
            // The list itself places the articles on their shelves.
            checkList.fillShelfWithArticles(articles);
            temp = checkList;
        }
        return temp;
    }

    /**
     * Reads the user row from the database on every call: the row of the stored user id, or
     * local_user when no id is stored. The result also replaces the cached currentUser field, so
     * each call refreshes it.
     */
    public User getCurrentUser() {
        String userId = TextUtils.isEmpty(getUserId()) ? "local_user" : getUserId();
        currentUser = sqlUtils.getUser(userId);

        // The stored Fid card is attached only when the user has a non-empty card number.
        if (currentUser != null && currentUser.getNumfid() != null && !currentUser.getNumfid().equals("")) {
            currentUser.setFidCardV2(sqlUtils.getFidCard(currentUser.getNumfid()));
        }

        return currentUser;
    }


    /**
     * Always reads the local_user row, whatever user is logged in; the result may be null.
     */
    public User getLocalUser() {
        return sqlUtils.getUser("local_user");
    }

    public int getNewCatalogAvailable() {
        return newCatalogAvailable;
    }

    public void setNewCatalogAvailable(int newCatalogAvailable) {
        this.newCatalogAvailable = newCatalogAvailable;
    }


    public boolean isInitHomeScreenInfosDone() {
        return initHomeScreenInfosDone;
    }

    public void setInitHomeScreenInfosDone(boolean initHomeScreenInfosDone) {
        this.initHomeScreenInfosDone = initHomeScreenInfosDone;
    }

    /**
     * Returns null after onDestroy instead of failing.
     */
    public HomeImage getHomeImageFromDb() {
        return (sqlUtils == null) ? null : sqlUtils.getHomeImage();
    }

    public ArrayList<ShoppingList> getLocalShoppingList() {
        ArrayList<ShoppingList> localShoppingList = new ArrayList<>();
        // The empty list created just above is replaced by the database result, which may be null.
        localShoppingList = getSqlUtils().getShoppingLists();
        return localShoppingList;
    }

    /**
     * Keeps only the lists with contributor state 1, those the user reaches through a share; never
     * returns null.
     */
    public ArrayList<ShoppingList> getContribuableShoppingList() {
        ArrayList<ShoppingList> ContribuableShoppingList = new ArrayList<>();
        ArrayList<ShoppingList> tempShoppingList = getLocalShoppingList();
        if (tempShoppingList!=null) {
            for (ShoppingList sl : tempShoppingList) {
                if (sl.getContributorState() == 1) {
                    ContribuableShoppingList.add(sl);
                }
            }
        }
        return ContribuableShoppingList;
    }

    /**
     * For each stored shared list, authenticates again with that list's contributor e-mail and
     * code to get the owner's current lists, stores them and posts one
     * SharedShoppingListLoadedEvent holding the refreshed lists.
     */
    public void loadContribuableShoppingList() {
        // Fetches the shared lists in the background and posts the result on the bus
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedShoppingListLoadedEvent event = new SharedShoppingListLoadedEvent();
                // Starts false; becomes true when at least one authentication succeeds or when any
                // list comes back.
                event.setIsSharedListUploaded(false);

                ArrayList<ShoppingList> UpToDateContribuableShoppingList = new ArrayList<>();
                ArrayList<ShoppingList> ContribuableShoppingList = getContribuableShoppingList();
                AuthentifiedContributor result = new AuthentifiedContributor();
                for (ShoppingList sl : ContribuableShoppingList) {
                    // Reset on each pass, so a failed authentication does not reuse the previous
                    // list's result.
                    result = null;
                    try {
                        result = HttpService.authLdc(sl.getContributorEmail(), sl.getContributorCode());
                        event.setIsSharedListUploaded(true);
                    } catch (IOException e) {
                        // Errors do not stop the loop; the event keeps the code and message of the
                        // last failure.
                        event.setErrorMessage(e.getMessage());
                        e.printStackTrace();
                    } catch (AuthenticationException e) {
                        event.setErrorCode(e.getErrorCode());
                        event.setErrorMessage(e.getMessage());
                        e.printStackTrace();
                    } catch (NetworkException e) {
                        event.setErrorMessage(e.getMessage());
                        e.printStackTrace();
                    } catch (RefClientException e) {
                        event.setErrorMessage(e.getMessage());
                        event.setErrorCode(e.getErrorCode());
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                    }
                    // Each shared list is rebuilt from the server copy and tagged with the owner
                    // names and e-mail, the contributor fields of the stored list it came through
                    // and type selector 2, so later refreshes can authenticate again with the same
                    // e-mail and code.
                    if (result != null && result.getSharedList() != null) {
                        for (ApiShoppingList asl : result.getSharedList()) {
                            ShoppingList tempShoppingList = new ShoppingList();
                            tempShoppingList = asl.toShoppingList();
                            tempShoppingList.setOwnerName(sl.getOwnerName());
                            tempShoppingList.setOwnerLastName(sl.getOwnerLastName());
                            tempShoppingList.setOwnerEmail(sl.getOwnerEmail());
                            tempShoppingList.setContributorNumber(sl.getContributorNumber());
                            tempShoppingList.setContributorState(1);
                            tempShoppingList.setContributorCode(sl.getContributorCode());
                            tempShoppingList.setContributorEmail(sl.getContributorEmail());
                            tempShoppingList.setTypeSelector(2);
                            UpToDateContribuableShoppingList.add(tempShoppingList);
                        }
                    }
                }
                for (ShoppingList upToDate : UpToDateContribuableShoppingList) {
                    // Goes through insertOrUpdateServerShoppingList, so stored lists are not
                    // overwritten while a local change waits for the sync timer.
                    insertOrUpdateServerShoppingList(upToDate);
                }
                // The event carries the refreshed lists whether or not each one was written.
                event.setShoppingLists(UpToDateContribuableShoppingList);
                if (UpToDateContribuableShoppingList != null && UpToDateContribuableShoppingList.size() > 0) {
                    event.setIsSharedListUploaded(true);
                }
                BusProvider.getInstance().post(event);

            }
        });
        thread.start();

    }

    /**
     * Logs in on a background thread and rebuilds the local user: saves token and id, loads the
     * profile, refreshes the Fid card and the stores, reloads the vouchers, removes the anonymous
     * user and lists of other clients, then posts a LoginUserEvent with the user or with an error.
     */
    public void loginRequest(final String email, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getLocalUser();
                    LoginResponse authResponse = HttpService.login(email, password);
                    // Token and id are saved first because getAuthentToken and getUserId below,
                    // and every later request, read them from settings.
                    saveAuthentToken(authResponse.getToken());
                    saveUserId(authResponse.getId());
                    // The third argument is the text true here, while userInfosRequest passes
                    // false.
                    currentUser = HttpService.getUserInfos(authResponse.getId(), getAuthentToken(), "true");

                    // Accounts whose isPro value is not the text false are refused with the error
                    // code erreur.compte.professionel, and the user is not stored.
                    if (currentUser.getIsPro().equals("false")) {
                        // The password typed at login is kept on the user object so it is stored
                        // with it.
                        currentUser.setPassword(password);
                        currentUser.setId(authResponse.getId());
                        currentUser.setActivating(false);

                        /** Register the user on the LDC server **/
                        try {
                            // A failed registration only stores false in the LDC flag; the login
                            // goes on.
                            HttpService.createRcUserOnLDC(currentUser, String.valueOf(Calendar.getInstance().getTime().getTime()));
                            saveUserRegisteredServerLDC(true);
                        } catch (Exception ex) {
                            saveUserRegisteredServerLDC(false);
                        }

                        /* Set Optim params */
                        currentUser.setOptimEmail(currentUser.isOptimEmail());
                        currentUser.setOptimPartners(currentUser.isOptimPartners());
                        currentUser.setOptimMail(currentUser.isOptimMail());
                        currentUser.setOptimCell(currentUser.isOptimCell());
                        currentUser.setOptimLandLine(currentUser.isOptimLandLine());

                        // With a card number, a known birth date allows the balance request, which
                        // also gives the card's PdV and store; without a birth date the card is
                        // removed from the account on the server and from the user object.
                        if (!TextUtils.isEmpty(currentUser.getNumfid())) {
                            FidCardV2 fidCard;
                            try {
                                if (currentUser.getBirthDate() != null && !currentUser.getBirthDate().equals("")) {
                                    fidCard = HttpService.fidSoldev2(currentUser.getLastName(), currentUser.getFirstName(), currentUser.getNumfid(), currentUser.getBirthDate());
                                    currentUser.setPdvFid(fidCard.getPdv());
                                    currentUser.setFidCardV2(fidCard);
                                    currentUser.setIsFidAvailable(true);
                                    Store pdv = HttpService.getPdv(currentUser.getPdvFid());
                                    currentUser.setFidStore(pdv);
                                    // Stores the time of this successful card read, which
                                    // needFidSync and needShortFidSync compare against.
                                    saveFidSync(Calendar.getInstance().getTime());
                                } else {
                                    HttpService.modifyUserInfos(RcUserUtils.CreateUserForSuppFidAdd(currentUser), getUserId(), getAuthentToken());
                                    currentUser.setFidCardV2(null);
                                    currentUser.setFidStore(null);
                                    currentUser.setNumfid(null);
                                    currentUser.setPdvFid("");
                                }
                            } catch (Exception e) {
                                // Any card error is only printed; the login continues without the
                                // card data.
                                e.printStackTrace();
                            }
                        }

                        // A PdV preference from the server wins and is saved with both its defined
                        // and popup flags set; otherwise a preference saved on the device is
                        // copied onto the user.
                        if (currentUser.getPdvPref() != null && !TextUtils.isEmpty(currentUser.getPdvPref())) {
                            savePdvPref(currentUser.getPdvPref());
                            savePdvPrefDefined(true);
                            savePdvPrefDefaultPopupDisplayed(true);
                        } else {
                            if (getPdvPref() != null && !TextUtils.isEmpty(getPdvPref())) {
                                currentUser.setPdvPref(getPdvPref());
                            }
                        }

                        // A Drv PdV from the server is saved with its defined flag; none from the
                        // server leaves the stored one as it is.
                        if (!TextUtils.isEmpty(currentUser.getPdvDrv())) {
                            savePdvDrv(currentUser.getPdvDrv());
                            savePdvDrvDefined(true);
                        }

                        // The favorite store details are fetched; a failure leaves them unset
                        // without stopping the login.
                        if (!TextUtils.isEmpty(currentUser.getPdvPref())) {
                            try {
                                Store pdvFav = HttpService.getPdv(currentUser.getPdvPref());
                                currentUser.setFavoriteStore(pdvFav);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Stored before the voucher and cleanup steps, so the later getCurrentUser
                        // reads this user back from the database.
                        insertOrUpdateUser(currentUser);

                        // Kept aside because getCurrentUser below replaces currentUser with a
                        // fresh database read; they are copied onto that new object before the
                        // event is posted.
                        ArrayList<UserModification> modifUser = currentUser.getModification();
                        String isFidOk = currentUser.getFidOk();

                        // Vouchers are loaded only for users with a card. Any error in this block
                        // is ignored and the login continues.
                        if (!TextUtils.isEmpty(currentUser.getNumfid())) {
                            try {
                                ArrayList<Load2CardVoucher> benefitV2s;
                                ArrayList<BenefitCategory> benefitCategories;
                                benefitV2s = HttpService.getLoad2CardWs1();
                                benefitCategories = HttpService.getCategoriesLoad2CardWs4();

                                if (benefitV2s != null && benefitV2s.size() != 0) {
                                    // Old vouchers are removed only after new ones arrived, so an
                                    // empty answer keeps what was stored.
                                    clearPersonnalBenefit();
                                    for (Load2CardVoucher benefit : benefitV2s) {
                                        getInstance().savePersonalBenefitV2(benefit);
                                        ApiProduit apiProduit = new ApiProduit();
                                        apiProduit.fromPersonnalBenefitV2(benefit);
                                        // A zoom and a catalog article are created for each
                                        // voucher product not yet known locally.
                                        if (getInstance().getZoom(apiProduit.idProduit) == null) {
                                            getInstance().insertZoom(apiProduit.toZoomArticle());
                                            getInstance().insertCatalogArticle(apiProduit.toCatalogArticle());
                                        }
                                    }

                                    if (benefitCategories != null && benefitCategories.size() > 0) {
                                        clearAllBenefitCategories();
                                        for (BenefitCategory category : benefitCategories) {
                                            getInstance().savePersonalBenefitCategoryV2(category);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                //Benefit V2 not available : do nothing
                            }
                        }

                        // Once a real account is stored, the anonymous local_user row is removed.
                        if (!currentUser.isLocalUser()) {
                            deleteLocalUser();
                        }

                        // Reloads currentUser from the database, attaching the stored Fid card.
                        getInstance().getCurrentUser();
                        // Lists of other clients are deleted now that the new user id is stored.
                        deleteShoppingListForOtherUser();

                        LoginUserEvent loginEvent = new LoginUserEvent();
                        loginEvent.setLoginDone(true);

                        if (modifUser != null && modifUser.size() > 0) {
                            DataManager.this.currentUser.setModification(modifUser);
                        }

                        if (isFidOk != null && !isFidOk.equals("")) {
                            DataManager.this.currentUser.setFidOk(isFidOk);
                        }

                        loginEvent.setUser(DataManager.this.currentUser);
                        // Starts another thread that pushes the profile attributes to BatchHelper.
                        sendInitialBatchUserData();

                        BusProvider.getInstance().post(loginEvent);
                    } else {
                        LoginUserEvent loginEvent = new LoginUserEvent();
                        loginEvent.setLoginDone(false);
                        loginEvent.setErrorCode("erreur.compte.professionel");
                        loginEvent.setErrorMessage("");
                        BusProvider.getInstance().post(loginEvent);
                    }
                } catch (IOException e) {
                    // Each failure type posts a failed LoginUserEvent; network errors give their
                    // numeric code as text, reference client errors their own code and message.
                    LoginUserEvent loginEvent = new LoginUserEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("");
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    LoginUserEvent loginEvent = new LoginUserEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    LoginUserEvent loginEvent = new LoginUserEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(String.valueOf(e.getErrorCode()));
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    LoginUserEvent loginEvent = new LoginUserEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getErrorMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    // A null value anywhere above ends the login with this fixed code and message.
                    LoginUserEvent loginEvent = new LoginUserEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("Null Pointer Exception");
                    loginEvent.setErrorMessage("Fid Solde Null Pointer Exception");
                    BusProvider.getInstance().post(loginEvent);
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Checks a password by logging in again. Nothing is saved, and the outcome is a
     * LoginUserChangePwdEvent.
     */
    public void loginRequestForPwd(final String email, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getLocalUser();
                    HttpService.login(email, password);
                    LoginUserChangePwdEvent loginEvent = new LoginUserChangePwdEvent();
                    loginEvent.setLoginDone(true);
                    BusProvider.getInstance().post(loginEvent);
                } catch (IOException e) {
                    LoginUserChangePwdEvent loginEvent = new LoginUserChangePwdEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("");
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    LoginUserChangePwdEvent loginEvent = new LoginUserChangePwdEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    LoginUserChangePwdEvent loginEvent = new LoginUserChangePwdEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(String.valueOf(e.getErrorCode()));
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    LoginUserChangePwdEvent loginEvent = new LoginUserChangePwdEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getErrorMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Creates an account, then sets the e-mail, password and activating flag on the cached user
     * and stores it; posts a CreateAccountEvent.
     */
    public void createAccountRequest(final String email, final String password, final boolean acceptNewsletter, final boolean acceptShare) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads the stored user, or local_user, into currentUser, so names and card
                    // entered before sign-up carry over to the new account.
                    DataManager.this.getCurrentUser();
                    boolean isAccountCreated = HttpService.createAccount(email, password, acceptNewsletter, acceptShare);

                    CreateAccountEvent loginEvent = new CreateAccountEvent();

                    // A false answer gives a failed event with a generic message and no local
                    // change.
                    if (isAccountCreated) {
                        if (DataManager.this.currentUser == null) {
                            DataManager.this.currentUser = new User();
                        }

                        DataManager.this.currentUser.setEmail(email);
                        DataManager.this.currentUser.setPassword(password);
                        DataManager.this.currentUser.setActivating(true);

                        // A PdV preference chosen on the device is attached to the new user with
                        // its store details; a failed store request does not stop the creation.
                        if (!TextUtils.isEmpty(getPdvPref())) {
                            DataManager.this.currentUser.setPdvPref(getPdvPref());
                            try {
                                Store pdvFav = HttpService.getPdv(DataManager.this.currentUser.getPdvPref());
                                DataManager.this.currentUser.setFavoriteStore(pdvFav);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //Send user data to API
                        if (!TextUtils.isEmpty(currentUser.getFirstName()) || !TextUtils.isEmpty(currentUser.getLastName()) || !TextUtils.isEmpty(currentUser.getNumfid()) || !TextUtils.isEmpty(currentUser.getPdvPref()))
                            HttpService.modifyUserInfos(DataManager.this.currentUser, getUserId(), getAuthentToken());

                        // The user is stored locally whether or not the profile update above was
                        // sent.
                        insertOrUpdateUser(DataManager.this.currentUser);
                        // The anonymous row is removed once the stored user is a real one.
                        if (!DataManager.this.currentUser.isLocalUser()) {
                            deleteLocalUser();
                        }
                        loginEvent.setLoginDone(true);
                        loginEvent.setUser(DataManager.this.currentUser);
                    } else {
                        loginEvent.setLoginDone(false);
                        loginEvent.setErrorCode("");
                        loginEvent.setErrorMessage("Une erreur s'est produite durant la création de votre compte.\nVeuillez réessayer ultérieurement.");
                    }
                    BusProvider.getInstance().post(loginEvent);
                } catch (IOException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("");
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(String.valueOf(e.getErrorCode()));
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getErrorMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same flow as createAccountRequest, except that the account is created from a full User
     * object, which then becomes currentUser.
     */
    public void createAccountRequestV2(final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataManager.this.getCurrentUser();
                    boolean isAccountCreated = HttpService.createAccountV2(user);

                    CreateAccountEvent loginEvent = new CreateAccountEvent();

                    if (isAccountCreated) {
                        if (DataManager.this.currentUser == null) {
                            DataManager.this.currentUser = new User();
                        }

                        // The given user replaces the cached one, so the fields that
                        // getCurrentUser read from the database above are dropped.
                        DataManager.this.currentUser = user;
                        DataManager.this.currentUser.setActivating(true);

                        if (!TextUtils.isEmpty(getPdvPref())) {
                            DataManager.this.currentUser.setPdvPref(getPdvPref());
                            try {
                                Store pdvFav = HttpService.getPdv(DataManager.this.currentUser.getPdvPref());
                                DataManager.this.currentUser.setFavoriteStore(pdvFav);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //Send user data to API
                        if (!TextUtils.isEmpty(currentUser.getFirstName()) || !TextUtils.isEmpty(currentUser.getLastName()) || !TextUtils.isEmpty(currentUser.getNumfid()) || !TextUtils.isEmpty(currentUser.getPdvPref()))
                            HttpService.modifyUserInfos(DataManager.this.currentUser, getUserId(), getAuthentToken());

                        insertOrUpdateUser(DataManager.this.currentUser);
                        if (!DataManager.this.currentUser.isLocalUser()) {
                            deleteLocalUser();
                        }
                        loginEvent.setLoginDone(true);
                        loginEvent.setUser(DataManager.this.currentUser);
                    } else {
                        loginEvent.setLoginDone(false);
                        loginEvent.setErrorCode("");
                        loginEvent.setErrorMessage("Une erreur s'est produite durant la création de votre compte.\nVeuillez réessayer ultérieurement.");
                    }
                    BusProvider.getInstance().post(loginEvent);
                } catch (IOException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("");
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(String.valueOf(e.getErrorCode()));
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getErrorMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Creates a prospect account only; no user is stored or changed locally, and the outcome is a
     * CreateAccountEvent.
     */
    public void createAccountProspectRequest(final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isAccountCreated = HttpService.createAccountProspect(user);

                    CreateAccountEvent loginEvent = new CreateAccountEvent();

                    if (isAccountCreated) {
                        loginEvent.setLoginDone(true);
                    } else {
                        loginEvent.setLoginDone(false);
                        loginEvent.setErrorCode("");
                        loginEvent.setErrorMessage("Une erreur s'est produite durant la création de votre compte.\nVeuillez réessayer ultérieurement.");
                    }
                    BusProvider.getInstance().post(loginEvent);
                } catch (IOException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode("");
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(String.valueOf(e.getErrorCode()));
                    loginEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    CreateAccountEvent loginEvent = new CreateAccountEvent();
                    loginEvent.setLoginDone(false);
                    loginEvent.setErrorCode(e.getErrorCode());
                    loginEvent.setErrorMessage(e.getErrorMessage());
                    BusProvider.getInstance().post(loginEvent);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread: reads the stored user, fetches the profile from the server,
     * optionally fills its gaps from the stored user and sends them back, reads the Fid card,
     * stores the result and returns it. Returns null when no user is stored or the request fails.
     */
    public User getUserInfosSync(boolean submitLocal) {
        User localUser = getCurrentUser();
        User user = null;
        if (localUser == null) return null;
        // Null when no id or token is stored, or when the request failed; a failure also posts a
        // LoginUserEvent.
        user = userInfosRequest();

        if (user != null) {
            user.setId(getUserId());
            // The stored id and password are kept on the server copy.
            user.setPassword(localUser.getPassword());

            // With submitLocal and a real stored user, empty server names and card are filled from
            // the stored user and sent back; for example an empty first name on the server takes
            // the stored first name.
            if (localUser != null && !localUser.isLocalUser() && submitLocal) {
                if (TextUtils.isEmpty(user.getFirstName()))
                    user.setFirstName(localUser.getFirstName());
                if (TextUtils.isEmpty(user.getLastName()))
                    user.setLastName(localUser.getLastName());
                // The card number and its PdV are copied together, so the update never carries one
                // without the other.
                if (TextUtils.isEmpty(user.getNumfid())) {
                    user.setNumfid(localUser.getNumfid());
                    user.setPdvFid(localUser.getPdvFid());
                }
                // A failed update is only printed; the merged user is still stored and returned.
                try {
                    HttpService.modifyUserInfos(user, getUserId(), getAuthentToken());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                } catch (NetworkException e) {
                    e.printStackTrace();
                } catch (RefClientException e) {
                    e.printStackTrace();
                }
            }

            // The card is read again when a number is known; userInfosFidRequest returns null on
            // failure, which leaves the returned user without a card.
            if (user.getNumfid() != null && !user.getNumfid().equals("")) {
                FidCardV2 fidCard = userInfosFidRequest(user);
                user.setFidCardV2(fidCard);
            }

            // Checked against the static instance, which onDestroy may have cleared meanwhile.
            if (DataManager.getInstance() != null)
                DataManager.getInstance().isUserInfoSync = false;
            insertOrUpdateUser(user);
        }
        return user;
    }

    /**
     * Refreshes the profile in the background, merges it with fields kept from the cached user and
     * stores it. Without a cached user having an id, a failed LoginUserEvent is posted at once and
     * no request is made.
     */
    public void getUserInfosAsync() {
        if (this.currentUser == null || TextUtils.isEmpty(this.currentUser.getId())) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode("");
            loginEvent.setErrorMessage("Aucun utilisateur connect\u00c3\u00a9");
            BusProvider.getInstance().post(loginEvent);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    User user = DataManager.this.userInfosRequest();
                    // A null answer leaves the cached user untouched; the failure was already
                    // posted by userInfosRequest.
                    if (user != null) {
                        user.setId(DataManager.this.getUserId());
                        user.setEmail(DataManager.this.currentUser.getEmail());
                        user.setPassword(DataManager.this.currentUser.getPassword());
                        // The card, the card store and the favorite store are copied from the
                        // cached user only when the matching card number or PdV id is set on it.
                        if (!TextUtils.isEmpty(DataManager.this.currentUser.getNumfid())) {
                            user.setFidCardV2(DataManager.this.currentUser.getFidCardV2());
                        }
                        if (!TextUtils.isEmpty(DataManager.this.currentUser.getPdvFid())) {
                            user.setFidStore(DataManager.this.currentUser.getFidStore());
                        }
                        if (!TextUtils.isEmpty(DataManager.this.currentUser.getPdvPref())) {
                            user.setFavoriteStore(DataManager.this.currentUser.getFavoriteStore());
                        }
                        DataManager.this.currentUser = user;
                        DataManager.this.insertOrUpdateUser(DataManager.this.currentUser);
                        DataManager.this.isUserInfoSync = false;
                    }
                } catch (IllegalStateException e) {
                    Log.e("erreur userInfoRequest", e.getMessage().toString());
                }
            }
        }).start();
    }

    /**
     * Same merge as getUserInfosAsync, but the stored user is posted in an InfoUserEvent, and the
     * early failure also uses InfoUserEvent. No event is posted when the profile request returns
     * null.
     */
    public void getUserInfosAsyncAfterCreateFid() {
        InfoUserEvent result = new InfoUserEvent();
        if (this.currentUser == null || TextUtils.isEmpty(this.currentUser.getId())) {
            result.setLoginDone(false);
            result.setErrorCode("");
            result.setErrorMessage("Aucun utilisateur connect\u00c3\u00a9");
            BusProvider.getInstance().post(result);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                User user = DataManager.this.userInfosRequest();
                if (user != null) {
                    user.setId(DataManager.this.getUserId());
                    user.setEmail(DataManager.this.currentUser.getEmail());
                    user.setPassword(DataManager.this.currentUser.getPassword());
                    if (!TextUtils.isEmpty(DataManager.this.currentUser.getNumfid())) {
                        user.setFidCardV2(DataManager.this.currentUser.getFidCardV2());
                    }
                    if (!TextUtils.isEmpty(DataManager.this.currentUser.getPdvFid())) {
                        user.setFidStore(DataManager.this.currentUser.getFidStore());
                    }
                    if (!TextUtils.isEmpty(DataManager.this.currentUser.getPdvPref())) {
                        user.setFavoriteStore(DataManager.this.currentUser.getFavoriteStore());
                    }
                    DataManager.this.currentUser = user;
                    DataManager.this.insertOrUpdateUser(DataManager.this.currentUser);
                    result.setUser(user);
                    BusProvider.getInstance().post(result);
                    DataManager.this.isUserInfoSync = false;
                }
            }
        }).start();
    }

    /**
     * Returns the card for the given user's names, number and birth date and saves the sync time,
     * or returns null when not logged in or on failure. Failures, card errors and null values
     * included, are reported as failed LoginUserEvent posts.
     */
    public FidCardV2 userInfosFidRequest(User u) {
        if (TextUtils.isEmpty(getUserId()) || TextUtils.isEmpty(getAuthentToken())) {
            return null;
        }
        FidCardV2 fid = null;
        try {
            fid = HttpService.fidSoldev2(u.getLastName(), u.getFirstName(), u.getNumfid(), u.getBirthDate());
            saveFidSync(Calendar.getInstance().getTime());
            return fid;
        } catch (IOException e) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode("");
            loginEvent.setErrorMessage(e.getMessage());
            BusProvider.getInstance().post(loginEvent);
            e.printStackTrace();
            return null;
        } catch (AuthenticationException e2) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode(e2.getErrorCode());
            loginEvent.setErrorMessage(e2.getMessage());
            BusProvider.getInstance().post(loginEvent);
            e2.printStackTrace();
            return null;
        } catch (NetworkException e3) {
            LoginUserEvent loginEvent2 = new LoginUserEvent();
            loginEvent2.setLoginDone(false);
            loginEvent2.setErrorCode(String.valueOf(e3.getErrorCode()));
            loginEvent2.setErrorMessage(e3.getMessage());
            BusProvider.getInstance().post(loginEvent2);
            e3.printStackTrace();
            return null;
        } catch (FidException e4) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode(String.valueOf(e4.getErrorCode()));
            loginEvent.setErrorMessage(e4.getErrorMessage());
            BusProvider.getInstance().post(loginEvent);
            e4.printStackTrace();
            return null;
        } catch (NullPointerException e5) {
            LoginUserEvent loginEvent2 = new LoginUserEvent();
            loginEvent2.setLoginDone(false);
            loginEvent2.setErrorCode("Null Pointer Exception");
            loginEvent2.setErrorMessage("Fid Solde Null Pointer Exception");
            BusProvider.getInstance().post(loginEvent2);
            e5.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null without a request when no id or token is stored. Every failure posts a failed
     * LoginUserEvent and returns null, so screens listening for login results also see refresh
     * failures.
     */
    public User userInfosRequest() {
        if (TextUtils.isEmpty(getUserId()) || TextUtils.isEmpty(getAuthentToken())) {
            return null;
        }
        User user = null;
        try {
            return HttpService.getUserInfos(getUserId(), getAuthentToken(), "false");
        } catch (IOException e) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode("");
            loginEvent.setErrorMessage(e.getMessage());
            BusProvider.getInstance().post(loginEvent);
            e.printStackTrace();
            return user;
        } catch (AuthenticationException e2) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode(e2.getErrorCode());
            loginEvent.setErrorMessage(e2.getMessage());
            BusProvider.getInstance().post(loginEvent);
            e2.printStackTrace();
            return user;
        } catch (NetworkException e3) {
            LoginUserEvent loginEvent2 = new LoginUserEvent();
            loginEvent2.setLoginDone(false);
            loginEvent2.setErrorCode(String.valueOf(e3.getErrorCode()));
            loginEvent2.setErrorMessage(e3.getMessage());
            BusProvider.getInstance().post(loginEvent2);
            e3.printStackTrace();
            return user;
        } catch (RefClientException e4) {
            LoginUserEvent loginEvent = new LoginUserEvent();
            loginEvent.setLoginDone(false);
            loginEvent.setErrorCode(e4.getErrorCode());
            loginEvent.setErrorMessage(e4.getErrorMessage());
            BusProvider.getInstance().post(loginEvent);
            e4.printStackTrace();
            return user;
        } catch (IllegalStateException e5) {
            LoginUserEvent loginEvent2 = new LoginUserEvent();
            loginEvent2.setLoginDone(false);
            loginEvent2.setErrorCode("");
            loginEvent2.setErrorMessage(e5.getMessage());
            BusProvider.getInstance().post(loginEvent2);
            e5.printStackTrace();
            return user;
        }
    }

    /**
     * Deletes the account on a background thread that prepares a Looper; context must be a
     * BaseActivity, whose handler shows the result toasts. The PdV preference, its flags and the
     * push flag are reset before the request, whatever its outcome.
     */
    public void deleteUserAccount(Context context) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Looper.prepare();
                    DataManager.this.savePdvPref(null);
                    DataManager.this.savePdvPrefDefaultPopupDisplayed(false);
                    DataManager.this.savePdvPrefDefined(false);
                    DataManager.this.saveIsBatchPushAllowed(true);
                    DeleteUserEvent event;
                    // Without a token or an id no request is made; a failure toast is shown and a
                    // failed DeleteUserEvent is posted.
                    if (TextUtils.isEmpty(DataManager.this.getAuthentToken()) || TextUtils.isEmpty(DataManager.this.getUserId())) {
                        ((BaseActivity) context).getHandler().post(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Echec lors de la suppression", Toast.LENGTH_SHORT).show();
                            }
                        });
                        event = new DeleteUserEvent(false);
                    } else {
                        // Kept here too: other threads re-read currentUser, and once the id is
                        // cleared below a re-read gives null.
                        final User deletedUser = DataManager.this.getCurrentUser();
                        // The server deletion comes first; token and id are cleared only when it
                        // did not throw.
                        HttpService.deleteUser(DataManager.this.getUserId(), DataManager.this.getAuthentToken());
                        DataManager.this.saveAuthentToken(null);
                        DataManager.this.saveUserId(null);
                        // Uses the user's id because the stored id was cleared just above, so
                        // getUserId would no longer find this row.
                        DataManager.this.sqlUtils.deleteUser(deletedUser.getId());
                        // The anonymous row is removed too, so no user is left on the device.
                        DataManager.this.deleteLocalUser();
                        ((BaseActivity) context).getHandler().post(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "Suppression r\u00e9ussie", Toast.LENGTH_SHORT).show();
                            }
                        });
                        event = new DeleteUserEvent(true);
                    }
                    BusProvider.getInstance().post(event);
                    Looper.myLooper().quit();
                    Looper.loop();
                } catch (IOException e) {
                    // On failure the settings reset above stays, while the token, the id and the
                    // stored user are kept.
                    e.printStackTrace();
                    BusProvider.getInstance().post(new DeleteUserEvent(false));
                } catch (AuthenticationException e2) {
                    e2.printStackTrace();
                    BusProvider.getInstance().post(new DeleteUserEvent(false));
                } catch (NetworkException e3) {
                    e3.printStackTrace();
                    BusProvider.getInstance().post(new DeleteUserEvent(false));
                } catch (RefClientException e4) {
                    e4.printStackTrace();
                    BusProvider.getInstance().post(new DeleteUserEvent(false));
                }
            }
        }).start();
    }

    /**
     * Posts the request's boolean answer with the e-mail, or false with a null e-mail when
     * anything throws.
     */
    public void forgetPasswordRequest(String email) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    BusProvider.getInstance().post(new ForgetPasswordEvent(HttpService.forgetPassword(email), email));
                } catch (Exception e) {
                    BusProvider.getInstance().post(new ForgetPasswordEvent(false, null));
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same pattern for a new activation token: the boolean answer with the e-mail, or false with a
     * null e-mail on any exception.
     */
    public void renewActiovationTokenRequest(String email) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    BusProvider.getInstance().post(new RenewActivationTokenEvent(HttpService.renewActivationTokenAccount(email), email));
                } catch (Exception e) {
                    BusProvider.getInstance().post(new RenewActivationTokenEvent(false, null));
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Does nothing when not logged in. A true answer or any exception ends the session locally; a
     * false answer keeps it.
     */
    public void disconnectUserRequest() {
        if (!TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getAuthentToken())) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (HttpService.disconnectUser(DataManager.this.getUserId(), DataManager.this.getAuthentToken())) {
                            DataManager.this.localDisconnect();
                        }
                    } catch (Exception e) {
                        DataManager.this.localDisconnect();
                    }
                }
            }).start();
        }
    }

    /**
     * The user row is deleted while getUserId still returns its id, and only then are the id and
     * token cleared; swapping these steps would leave the row behind.
     */
    public void localDisconnect() {
        this.sqlUtils.deleteUser(getUserId());
        this.sqlUtils.deleteShoppingLists();
        this.sqlUtils.deleteShoppingLists();
        saveUserRegisteredServerLDC(true);
        saveAuthentToken(null);
        saveUserId(null);
        // Posted from the thread that called this method.
        BusProvider.getInstance().post(new DisconnectedUserEvent(true));
    }

    /**
     * Sends the stored user, read again through getCurrentUser, to the server and posts a
     * ModifyUserEvent that carries that user or an error; nothing is saved locally.
     */
    public void modifyUserInfos() {
        new Thread(new Runnable() {
            public void run() {
                ModifyUserEvent modifyEvent;
                DataManager.this.currentUser = DataManager.getInstance().getCurrentUser();
                try {
                    boolean result = HttpService.modifyUserInfos(DataManager.this.currentUser, DataManager.this.getUserId(), DataManager.this.getAuthentToken());
                    modifyEvent = new ModifyUserEvent();
                    if (result) {
                        modifyEvent.setUser(DataManager.this.currentUser);
                    } else {
                        modifyEvent.setErrorCode("");
                        modifyEvent.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(modifyEvent);
                } catch (SocketTimeoutException e) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e.printStackTrace();
                } catch (IOException e2) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e2.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e2.printStackTrace();
                } catch (AuthenticationException e3) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(e3.getErrorCode());
                    modifyEvent.setErrorMessage(e3.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e3.printStackTrace();
                } catch (NetworkException e4) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(String.valueOf(e4.getErrorCode()));
                    modifyEvent.setErrorMessage(e4.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e4.printStackTrace();
                } catch (RefClientException e5) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(e5.getErrorCode());
                    modifyEvent.setErrorMessage(e5.getErrorMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e5.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the given user rather than the stored one; the event carries it on success.
     */
    public void modifyUserInfos(User user) {
        new Thread(new Runnable() {
            public void run() {
                ModifyUserEvent modifyEvent;
                try {
                    boolean result = HttpService.modifyUserInfos(user, DataManager.this.getUserId(), DataManager.this.getAuthentToken());
                    modifyEvent = new ModifyUserEvent();
                    if (result) {
                        modifyEvent.setUser(user);
                    } else {
                        modifyEvent.setErrorCode("");
                        modifyEvent.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(modifyEvent);
                } catch (SocketTimeoutException e) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e.printStackTrace();
                } catch (IOException e2) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e2.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e2.printStackTrace();
                } catch (AuthenticationException e3) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(e3.getErrorCode());
                    modifyEvent.setErrorMessage(e3.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e3.printStackTrace();
                } catch (NetworkException e4) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(String.valueOf(e4.getErrorCode()));
                    modifyEvent.setErrorMessage(e4.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e4.printStackTrace();
                } catch (RefClientException e5) {
                    modifyEvent = new ModifyUserEvent();
                    modifyEvent.setErrorCode(e5.getErrorCode());
                    modifyEvent.setErrorMessage(e5.getErrorMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e5.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same request as modifyUserInfos(User), reported through ModifyUserForFidEvent so the card
     * screens get their own result.
     */
    public void modifyUserInfosForFid(User user) {
        new Thread(new Runnable() {
            public void run() {
                ModifyUserForFidEvent modifyEvent;
                try {
                    boolean result = HttpService.modifyUserInfos(user, DataManager.this.getUserId(), DataManager.this.getAuthentToken());
                    modifyEvent = new ModifyUserForFidEvent();
                    if (result) {
                        modifyEvent.setUser(user);
                    } else {
                        modifyEvent.setErrorCode("");
                        modifyEvent.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(modifyEvent);
                } catch (SocketTimeoutException e) {
                    modifyEvent = new ModifyUserForFidEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e.printStackTrace();
                } catch (IOException e2) {
                    modifyEvent = new ModifyUserForFidEvent();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e2.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e2.printStackTrace();
                } catch (AuthenticationException e3) {
                    modifyEvent = new ModifyUserForFidEvent();
                    modifyEvent.setErrorCode(e3.getErrorCode());
                    modifyEvent.setErrorMessage(e3.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e3.printStackTrace();
                } catch (NetworkException e4) {
                    modifyEvent = new ModifyUserForFidEvent();
                    modifyEvent.setErrorCode(String.valueOf(e4.getErrorCode()));
                    modifyEvent.setErrorMessage(e4.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e4.printStackTrace();
                } catch (RefClientException e5) {
                    modifyEvent = new ModifyUserForFidEvent();
                    modifyEvent.setErrorCode(e5.getErrorCode());
                    modifyEvent.setErrorMessage(e5.getErrorMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e5.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same request as modifyUserInfos(User), reported through ModifyUserForRequalifCulot2Event.
     */
    public void modifyUserInfosForRequalif(User user) {
        new Thread(new Runnable() {
            public void run() {
                ModifyUserForRequalifCulot2Event modifyEvent;
                try {
                    boolean result = HttpService.modifyUserInfos(user, DataManager.this.getUserId(), DataManager.this.getAuthentToken());
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    if (result) {
                        modifyEvent.setUser(user);
                    } else {
                        modifyEvent.setErrorCode("");
                        modifyEvent.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(modifyEvent);
                } catch (SocketTimeoutException e) {
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e.printStackTrace();
                } catch (IOException e2) {
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    modifyEvent.setErrorCode("");
                    modifyEvent.setErrorMessage(e2.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e2.printStackTrace();
                } catch (AuthenticationException e3) {
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    modifyEvent.setErrorCode(e3.getErrorCode());
                    modifyEvent.setErrorMessage(e3.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e3.printStackTrace();
                } catch (NetworkException e4) {
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    modifyEvent.setErrorCode(String.valueOf(e4.getErrorCode()));
                    modifyEvent.setErrorMessage(e4.getMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e4.printStackTrace();
                } catch (RefClientException e5) {
                    modifyEvent = new ModifyUserForRequalifCulot2Event();
                    modifyEvent.setErrorCode(e5.getErrorCode());
                    modifyEvent.setErrorMessage(e5.getErrorMessage());
                    BusProvider.getInstance().post(modifyEvent);
                    e5.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Sends the password change through HttpService.modifyUserPwd and posts a ModifyUserPwdEvent;
     * nothing is stored locally.
     */
    public void modifyUserInfosForPwd(final User user){
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    boolean userRegistered = HttpService.modifyUserPwd(user,getUserId(),getAuthentToken());
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    if(userRegistered){
                        event.setUser(user);
                    }else{
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(event);
                } catch (SocketTimeoutException ex) {
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (AuthenticationException ex) {
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (NetworkException ex) {
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    event.setErrorCode(String.valueOf(ex.getErrorCode()));
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (RefClientException ex) {
                    ModifyUserPwdEvent event= new ModifyUserPwdEvent();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getErrorMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same profile update as modifyUserInfos(User), reported through
     * ModifyUserEventForCreateAccountAddFid.
     */
    public void modifyUserForCreateAccountAddFid(final User user){
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    boolean userRegistered = HttpService.modifyUserInfos(user,getUserId(),getAuthentToken());
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    if(userRegistered){
                        event.setUser(user);
                    }else{
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(event);
                } catch (SocketTimeoutException ex) {
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    event.setErrorCode("");
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    event.setErrorCode("");
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (AuthenticationException ex) {
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (NetworkException ex) {
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    event.setErrorCode(String.valueOf(ex.getErrorCode()));
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (RefClientException ex) {
                    ModifyUserEventForCreateAccountAddFid event= new ModifyUserEventForCreateAccountAddFid();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getErrorMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * Sends the stored user after an e-mail change and posts a ModifyUserEventChangeEmail;
     * timeouts fall under the IOException branch here.
     */
    public void modifyUserInfosChangeEmail() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Reloads currentUser, so the e-mail stored before this call is the one sent.
                currentUser = DataManager.getInstance().getCurrentUser();

                try {
                    boolean userRegistered = HttpService.modifyUserInfos(currentUser, getUserId(), getAuthentToken());
                    ModifyUserEventChangeEmail event = new ModifyUserEventChangeEmail();
                    if (userRegistered) {
                        event.setUser(currentUser);
                    } else {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur");
                    }
                    BusProvider.getInstance().post(event);
                } catch (IOException ex) {
                    ModifyUserEventChangeEmail event = new ModifyUserEventChangeEmail();
                    event.setErrorCode("");
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (AuthenticationException ex) {
                    ModifyUserEventChangeEmail event = new ModifyUserEventChangeEmail();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (NetworkException ex) {
                    ModifyUserEventChangeEmail event = new ModifyUserEventChangeEmail();
                    event.setErrorCode(String.valueOf(ex.getErrorCode()));
                    event.setErrorMessage(ex.getMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                } catch (RefClientException ex) {
                    ModifyUserEventChangeEmail event = new ModifyUserEventChangeEmail();
                    event.setErrorCode(ex.getErrorCode());
                    event.setErrorMessage(ex.getErrorMessage());
                    BusProvider.getInstance().post(event);
                    ex.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * False when no user or no card is stored. With a card, true when no sync date is stored or
     * the card is marked unavailable; otherwise DateHelper.needUpdate decides from the stored
     * date.
     */
    public boolean needFidSync() {
        if (getCurrentUser() != null && getCurrentUser().getFidCardV2() != null) {
            // Reads currentUser, which the getCurrentUser call just above has reloaded.
            if (!TextUtils.isEmpty(getFidSync()) && currentUser.isFidAvailable()) {
                Date dateSync = DateHelper.parseSyncFormat(getFidSync());
                return DateHelper.needUpdate(dateSync);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * Same test as needFidSync, but keyed on the card number rather than on the card object and
     * using the half-hour rule of DateHelper.needUpdateHalfHour.
     */
    public boolean needShortFidSync() {
        // One read of the user: a card removal running meanwhile may clear the number between reads.
        User user = getCurrentUser();
        if (user != null && user.getNumfid() != null && !user.getNumfid().equals("")) {
            if (!TextUtils.isEmpty(getFidSync())) {
                Date dateSync = DateHelper.parseSyncFormat(getFidSync());
                return DateHelper.needUpdateHalfHour(dateSync);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * True when no home image sync date is stored or when DateHelper.needUpdate says it is due.
     */
    public boolean needHomeImageSync() {
        if (!TextUtils.isEmpty(getHomeImageSync())) {
            Date dateSync = DateHelper.parseSyncFormat(getHomeImageSync());
            return DateHelper.needUpdate(dateSync);
        } else {
            return true;
        }
    }



    /**
     * Reads the balance of the stored user's card on the calling thread and posts a FidSoldeEvent;
     * the card is saved only when its PdV store can be fetched as well.
     */
    public void initFidSolde() {
        if (getCurrentUser() != null) {
            FidSoldeEvent event = new FidSoldeEvent();
            try {


                // Uses the currentUser field that getCurrentUser has just reloaded.
                FidCardV2 fidCard = HttpService.fidSoldev2(currentUser.getLastName(),currentUser.getFirstName(), currentUser.getNumfid(), currentUser.getBirthDate());
                if (fidCard != null) {

                    // The PdV and the availability flag are set on the cached user before the
                    // store check, so they stay in memory even when the store request returns
                    // null.
                    currentUser.setPdvFid(fidCard.getPdv());
                    currentUser.setIsFidAvailable(true);
                    Store pdvFid = HttpService.getPdv(currentUser.getPdvFid());
                    currentUser.setFidStore(pdvFid);
                    if (pdvFid != null){
                        currentUser.setFidCardV2(fidCard);
                        insertOrUpdateUser(currentUser);
                        // When no preference is set or marked defined, the card's store becomes
                        // the preference and the default-PdV popup flag is reset; savePdvPref sets
                        // pdvPrefJustChanged when it replaces a different value, which forces the
                        // next catalog sync.
                        if (TextUtils.isEmpty(getPdvPref()) || !isPdvPrefDefined()) {
                            savePdvPref(currentUser.getFidStore().getId());
                            savePdvPrefDefaultPopupDisplayed(false);
                        }
                        event.setFidCard(fidCard);
                        saveFidSync(Calendar.getInstance().getTime());
                    } else {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant l'enregistrement du point de vente de la carte de fidélité");
                    }
                } else {
                    event.setErrorCode("");
                    event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité");
                }
                BusProvider.getInstance().post(event);
            } catch (IOException ex) {
                event.setErrorCode("");
                event.setErrorMessage(ex.getMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            } catch (AuthenticationException ex) {
                event.setErrorCode(ex.getErrorCode());
                event.setErrorMessage(ex.getMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            } catch (NetworkException ex) {
                event.setErrorCode(String.valueOf(ex.getErrorCode()));
                event.setErrorMessage(ex.getMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            } catch (FidException ex) {
                event.setErrorCode(String.valueOf(ex.getErrorCode()));
                event.setErrorMessage(ex.getErrorMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                event.setErrorCode("");
                event.setErrorMessage(ex.getMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                // A null value, such as a missing user field, is posted as an error with an empty
                // code and its message.
                event.setErrorCode("");
                event.setErrorMessage(ex.getMessage());
                BusProvider.getInstance().post(event);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs fidSolde on the calling thread.
     */
    public void fidSoldeSync(String lastName, String firstName, String numfid, String dateNaiss) {
        fidSolde(lastName,firstName,numfid,dateNaiss);
    }

    /**
     * Runs fidSolde on a new thread; the result arrives as a FidSoldeEvent.
     */
    public void fidSoldeAsync(final String lastName, final String firstName, final String numfid, final String dateNaiss) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fidSolde(lastName, firstName, numfid, dateNaiss);
            }
        }).start();
    }

    /**
     * Checks a card with the given identity, fills the cached user, finds the card's store locally
     * or on the server and saves the card. When logged in, the card is first added to the account
     * on the server and nothing is saved if that fails.
     */
    private void fidSolde(String lastName, String firstName, String numfid, String dateNaiss) {
        FidSoldeEvent event = new FidSoldeEvent();
        try {
            FidCardV2 fidCard = HttpService.fidSoldev2(lastName, firstName, numfid, dateNaiss);
            if (fidCard != null) {
                // A null cache gets a new User, so a card can be added before any account exists.
                if (currentUser == null) {
                    currentUser = new User();
                }

                currentUser.setLastName(lastName);
                currentUser.setFirstName(firstName);
                currentUser.setNumfid(numfid);
                currentUser.setPdvFid(fidCard.getPdv());
                currentUser.setBirthDate(dateNaiss);
                currentUser.setOptimEmail(currentUser.isOptimEmail());
                currentUser.setOptimPartners(currentUser.isOptimPartners());
                currentUser.setIsFidAvailable(true);
                // The stored PDV table is tried first, so no request is made for a known store.
                Store fidStore = getStore(currentUser.getPdvFid());
                if (fidStore == null) {
                    fidStore = HttpService.getPdv(currentUser.getPdvFid());
                }

                if (fidStore != null) {
                    currentUser.setFidStore(fidStore);
                    currentUser.setFidCardV2(fidCard);

                    // Logged in means both a token and a user id are stored.
                    boolean isLogged = !TextUtils.isEmpty(getAuthentToken())  && !TextUtils.isEmpty(getUserId());

                    if (isLogged) {

                        try {
                            User cardUser = currentUser;
                            // Sends a user built by RcUserUtils.CreateUserForFidAdd from the
                            // cached one.
                            boolean userRegistered = HttpService.modifyUserInfos(RcUserUtils.CreateUserForFidAdd(currentUser),getUserId(),getAuthentToken());
                            // modifyUserInfos reads the stored user through getCurrentUser, which
                            // replaces currentUser; the user holding the card is the one to save.
                            currentUser = cardUser;

                            // A false answer gives a failed event and the card is not saved.
                            if (userRegistered) {
                                if (TextUtils.isEmpty(getPdvPref()) || !isPdvPrefDefined()) {
                                    currentUser.setPdvPref(getPdvPref());
                                    savePdvPref(currentUser.getFidStore().getId());
                                    savePdvPrefDefaultPopupDisplayed(false);
                                }
                                insertOrUpdateUser(currentUser);
                                event.setFidCard(fidCard);
                                saveFidSync(Calendar.getInstance().getTime());
                            } else {
                                event.setErrorCode("");
                                event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de l'utilisateur.\nVeuillez réessayer ultérieurement.");
                            }

                        } catch (Exception ie) {
                            // Any error of the account update is posted with an empty code and the
                            // exception message; the card is not saved.
                            ie.printStackTrace();
                            event.setErrorCode("");
                            event.setErrorMessage(ie.getMessage());
                        }
                    } else {
                        // Not logged in: the card is kept only on the device.
                        if (TextUtils.isEmpty(getPdvPref()) || !isPdvPrefDefined()) {
                            currentUser.setPdvPref(getPdvPref());
                            savePdvPref(currentUser.getFidStore().getId());
                            savePdvPrefDefaultPopupDisplayed(false);
                        }
                        insertOrUpdateUser(currentUser);
                        event.setFidCard(fidCard);
                        saveFidSync(Calendar.getInstance().getTime());
                    }

                } else {
                    event.setErrorCode("");
                    event.setErrorMessage("Une erreur s'est produite durant l'enregistrement du point de vente de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
                }
            } else {
                event.setErrorCode("");
                event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
            }
            BusProvider.getInstance().post(event);
        } catch (IOException ex) {
            // IO and network errors get the same fixed message, so screens show one text for both.
            event.setErrorCode("");
            event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (AuthenticationException ex) {
            event.setErrorCode(ex.getErrorCode());
            event.setErrorMessage(ex.getMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (NetworkException ex) {
            event.setErrorCode(String.valueOf(ex.getErrorCode()));
            event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");

            // On a network error the card stored under the current user's number is deleted and
            // the card is dropped from the user read back from the database.
            if (DataManager.getInstance().getSqlUtils() != null) {
                DataManager.getInstance().getSqlUtils().deleteFidCard(DataManager.getInstance().getCurrentUser().getNumfid());
            }
            DataManager.getInstance().getCurrentUser().setFidCardV2(null);
            DataManager.getInstance().getCurrentUser().setIsFidAvailable(false);
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (FidException ex) {
            event.setErrorCode(String.valueOf(ex.getErrorCode()));
            event.setErrorMessage(ex.getErrorMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            event.setErrorCode("");
            event.setErrorMessage(ex.getMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            // A null value gets the code 503 as text and the generic message; the stored card is
            // removed when one exists for the current number.
            event.setErrorCode(String.valueOf(503));
            event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");

            try {
                if (DataManager.getInstance().getCurrentUser() != null && DataManager.getInstance().getCurrentUser().getNumfid() != null && DataManager.getInstance().getSqlUtils().getFidCard(DataManager.getInstance().getCurrentUser().getNumfid()) != null) {
                    DataManager.getInstance().getSqlUtils().deleteFidCard(DataManager.getInstance().getCurrentUser().getNumfid());
                }
                DataManager.getInstance().getCurrentUser().setFidCardV2(null);
                DataManager.getInstance().getCurrentUser().setIsFidAvailable(false);
            } catch (NullPointerException exp) {
                // A second null value during this cleanup is only logged, and the event is still
                // posted.
                Log.i("MFSC", "Null Pointer");
            }
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Runs fidAddCheck on the calling thread.
     */
    public void fidAddCheckSync(String lastName, String firstName, String numfid, String dateNaiss) {
        fidAddCheck(lastName,firstName,numfid,dateNaiss);
    }

    /**
     * Runs fidAddCheck on a new thread; the result arrives as a FidAddCheckEvent.
     */
    public void fidAddCheckAsync(final String lastName, final String firstName, final String numfid, final String dateNaiss) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fidAddCheck(lastName,firstName,numfid,dateNaiss);
            }
        }).start();
    }

    /**
     * Asks the server whether the card is valid and which PdV it belongs to, without changing any
     * local data; posts a FidAddCheckEvent with the PdvFid or an error.
     */
    private void fidAddCheck(String lastName, String firstName, String numfid, String dateNaiss) {
        FidAddCheckEvent event = new FidAddCheckEvent();
        try {
            PdvFid pdvFid = HttpService.fidValidityV2(lastName, firstName, numfid, dateNaiss);
            if (pdvFid != null) {
                event.setPdvFid(pdvFid);
            } else {
                event.setErrorCode("");
                event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
            }
            BusProvider.getInstance().post(event);
        } catch (IOException ex) {
            event.setErrorCode("");
            event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (AuthenticationException ex) {
            event.setErrorCode(ex.getErrorCode());
            event.setErrorMessage(ex.getMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (NetworkException ex) {
            event.setErrorCode(String.valueOf(ex.getErrorCode()));
            event.setErrorMessage("Une erreur s'est produite durant l'enregistrement de la carte de fidélité.\nVeuillez réessayer ultérieurement.");
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (FidException ex) {
            event.setErrorCode(String.valueOf(ex.getErrorCode()));
            event.setErrorMessage(ex.getErrorMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            event.setErrorCode("");
            event.setErrorMessage(ex.getMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            event.setErrorCode("");
            event.setErrorMessage(ex.getMessage());
            BusProvider.getInstance().post(event);
            ex.printStackTrace();
        }
    }

    /**
     * Removes the card from the account on the server, then clears it from the cached user, stores
     * the user and wipes the stored vouchers; posts a FidDeletedEvent.
     */
    public void fidDelete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FidDeletedEvent event = new FidDeletedEvent();
                // Without a cached user or a card number, a failure is posted at once and no
                // request is made.
                if (currentUser == null || currentUser.getNumfid() == null || currentUser.getNumfid().equals("")) {
                    event.setFidDeleted(false);
                    event.setErrorCode("");
                    event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                    BusProvider.getInstance().post(event);
                } else {
                    try {
                        // The number is read and the request user is built before the fields are
                        // cleared, since both need the current card.
                        String fidToDelete = currentUser.getNumfid();
                        User tempUSer = RcUserUtils.CreateUserForSuppFidAdd(currentUser);
                        boolean userRegistered = HttpService.modifyUserInfos(tempUSer, getUserId(), getAuthentToken());
                        if (userRegistered) {
                            event.setFidDeleted(userRegistered);
                            currentUser.setFidCardV2(null);
                            currentUser.setNumfid("");
                            currentUser.setFidStore(null);
                            currentUser.setPdvFid("");
                            // The old card number goes as the second argument of
                            // insertOrUpdateUser, since the user itself now holds an empty one.
                            insertOrUpdateUser(currentUser, fidToDelete);
                            // The vouchers belong to the removed card, so both loaded and
                            // available vouchers are cleared from settings and memory.
                            DataManager.getInstance().clearLoadedPersonnalBenefit();
                            DataManager.getInstance().clearPersonnalBenefit();
                        }
                    } catch (IOException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (AuthenticationException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (NetworkException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (RefClientException e) {
                        event.setErrorCode(e.getErrorCode());
                        event.setErrorMessage(e.getErrorMessage());
                        e.printStackTrace();
                    }
                    // Posted once for every path of the try, including a false answer, in which
                    // case no error text is set.
                    BusProvider.getInstance().post(event);
                }
            }
        }).start();
    }

    /**
     * Same removal for a given user, used from the login flow. The user's card fields are cleared
     * before the request, so the caller's object loses them even when the request fails; only a
     * true answer stores the user.
     */
    public void fidDeleteFromLogin(final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FidDeletedFromLoginEvent event = new FidDeletedFromLoginEvent();
                if (user == null) {
                    event.setFidDeleted(false);
                    event.setErrorCode("");
                    event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                    BusProvider.getInstance().post(event);
                } else {
                    try {
                        // Built before the fields are cleared, so the request still describes the
                        // card.
                        User tempUSer = RcUserUtils.CreateUserForSuppFidAdd(user);
                        String fidToDelete = user.getNumfid();
                        user.setFidCardV2(null);
                        user.setNumfid(null);
                        user.setFidStore(null);
                        user.setPdvFid(null);
                        boolean userRegistered = HttpService.modifyUserInfos(tempUSer, getUserId(), getAuthentToken());
                        if (userRegistered) {
                            event.setFidDeleted(userRegistered);
                            insertOrUpdateUser(user, fidToDelete);
                        }
                    } catch (IOException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (AuthenticationException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (NetworkException e) {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur s'est produite durant la suppression de la carte de fidélité");
                        e.printStackTrace();
                    } catch (RefClientException e) {
                        event.setErrorCode(e.getErrorCode());
                        event.setErrorMessage(e.getErrorMessage());
                        e.printStackTrace();
                    }
                    BusProvider.getInstance().post(event);
                }
            }
        }).start();
    }

    /**
     * Reads a whole asset into a UTF-8 string with one read into a buffer sized by available();
     * returns null on an IO error such as a missing file.
     */
    public String loadJSONFromAsset(String fileName, Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Downloads PDV and SERVICE SQL statements and applies them to the database; on a first run
     * with no answer, the bundled pdv.json is used instead. Runs on the calling thread.
     */
    public void getPdvData(Context context) {
        // The stored sync value is passed to the request.
        PdvDataResponse pdvData = HttpService.getPdvData(getPdvSync());
        // The asset is only a fallback for an empty table; with rows present and no answer,
        // nothing changes.
        if (pdvData == null && getTableSize("PDV") == 0) {
            pdvData = loadPdvFromJson(context);
        }
        if (pdvData != null) {

            // The new version is saved before the statements are applied.
            savePdvSync(pdvData.getVersion());
            // The data is a list of SQL statements joined by this separator
            String sep = "<sep>";
            String[] splitted = pdvData.getDataList().split(sep);
            ArrayList<String> pdvList = new ArrayList<String>();
            ArrayList<String> serviceList = new ArrayList<String>();
            for (int i = 0; i < splitted.length; i++) {
                // The JSON wrapper's opening text is stripped from the first chunk only, so that
                // chunk starts with its statement.
                if (i == 0)
                    splitted[i] = splitted[i].replace("{\"statut\":\"ok\",\"data\":\"", "");
                splitted[i] = splitted[i].substring(0, splitted[i].length());
                // Chunks are sorted by their text: insert into PDV or delete from PDV go to the
                // PDV list, the SERVICE forms to the service list, and anything else is dropped.
                // Example: chunks delete from PDV …, insert into PDV … and insert into SERVICE …
                // give two PDV statements and one SERVICE statement.
                if (splitted[i].contains("insert into PDV") || (splitted[i].contains("delete from PDV"))) {
                    pdvList.add(splitted[i]);
                } else {
                    if (splitted[i].contains("insert into SERVICE") || (splitted[i].contains("delete from SERVICE"))) {
                        serviceList.add(splitted[i]);
                    }
                }
            }

            // Each check guards against onDestroy having cleared sqlUtils while the download ran.
            if (sqlUtils != null)
                sqlUtils.insertOrUpdatePdvDatabase(pdvList);
            if (sqlUtils != null)
                sqlUtils.insertOrUpdateServiceDatabase(serviceList);
        }
    }

    /**
     * Builds completion strings from the stored stores matching the text: a store adds its city
     * when the city contains the text and is new, otherwise its postal code under the same rule.
     * Example: text 75 and a store in Paris, 75011 adds 75011. The result is sorted with
     * CityComparator and is an empty array when nothing matches.
     */
    public String[] getPdvCompletion(String p) {
        ArrayList<Store> storesList = sqlUtils.searchStores(p);
        String[] completionArray;

        ArrayList<String> possibilitiesList = new ArrayList<String>();
        if (storesList != null && !storesList.isEmpty()) {
            for (Store aStorePossibility : storesList) {
                if (!possibilitiesList.contains(aStorePossibility.getCity().trim()) && aStorePossibility.getCity().contains(p))
                    possibilitiesList.add(aStorePossibility.getCity());
                else if (!possibilitiesList.contains(aStorePossibility.getPostal().trim()) && aStorePossibility.getPostal().contains(p))
                    possibilitiesList.add(aStorePossibility.getPostal());
            }
            Collections.sort(possibilitiesList, new CityComparator());
            completionArray = Arrays.copyOf(possibilitiesList.toArray(), possibilitiesList.toArray().length, String[].class);
        } else {
            completionArray = new String[0];
        }
        return completionArray;
    }

    /**
     * Finds the 12 stores nearest a location and posts them in a FindPdvEvent. The location is the
     * given one, else the single stored store matching the text, else a geocoding result from
     * HttpService.getLocation; when geocoding returns more than one address, a DISPLAY_POPUP event
     * listing them is posted and the search stops.
     */
    public void searchPdv(final String p, final double[] currentLocation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    double[] location;
                    ArrayList<Store> storesList;
                    if (currentLocation != null) {
                        location = currentLocation;
                    } else {
                        storesList = sqlUtils.searchStores(p);
                        location = new double[2];
                        // Exactly one matching store gives its coordinates without a request.
                        if (storesList != null && storesList.size() == 1) {
                            location[0] = storesList.get(0).getLat();
                            location[1] = storesList.get(0).getLon();
                        } else {
                            GoogleApiMapResponse googleApiMapResponse = HttpService.getLocation(p);
                            // The geocoding result is used when it found addresses or when no
                            // store matched; otherwise the first matching store is used. Example:
                            // no address components and three matching stores give the first
                            // store's position.
                            if ((googleApiMapResponse.getAdressComponents() != null &&
                                    !googleApiMapResponse.getAdressComponents().isEmpty()) ||
                                    storesList == null || storesList.isEmpty()) {
                                // Several addresses make the text ambiguous, so they are posted in
                                // a popup event instead of a result list.
                                if (googleApiMapResponse.getAdressComponents() != null &&
                                        googleApiMapResponse.getAdressComponents().size() > 1) {
                                    FindPdvEvent event = new FindPdvEvent(null, null, FindPdvEvent.PdvEventType.DISPLAY_POPUP);
                                    event.setAdressList(googleApiMapResponse.getAdressComponents());
                                    BusProvider.getInstance().post(event);
                                    return;
                                } else {
                                    location[0] = googleApiMapResponse.getLat();
                                    location[1] = googleApiMapResponse.getLng();
                                }
                            } else {
                                location[0] = storesList.get(0).getLat();
                                location[1] = storesList.get(0).getLon();
                            }
                        }
                    }
                    // Distances are computed for every store that getStores(false) returns, not
                    // only those matching the text.
                    storesList = sqlUtils.getStores(false);
                    if (storesList == null) {
                        FindPdvEvent event = new FindPdvEvent();
                        event.setErrorMessage("Une erreur s'est produite durant la recherche de point de vente.\nVeuillez réessayer ultérieurement.");
                        BusProvider.getInstance().post(event);
                    } else {
                        for (Store aStore : storesList) {
                            // Each distance is cast to int before the stores are sorted with
                            // StoreComparator.
                            aStore.setDistance((int) GeoLocUtils.distanceBetween(location[0], location[1], aStore.getLat(), aStore.getLon()));
                        }
                        Collections.sort(storesList, new StoreComparator());
                        ArrayList<Store> finalStoresList = new ArrayList<Store>();
                        // Keeps at most the first 12 stores after sorting.
                        for (int i = 0; i < 12 && i < storesList.size(); i++) {
                            finalStoresList.add(storesList.get(i));
                        }
                        // An empty text means the search used the device position, labelled
                        // position actuelle.
                        if (TextUtils.isEmpty(p)) {
                            BusProvider.getInstance().post(new FindPdvEvent(finalStoresList, "position actuelle", FindPdvEvent.PdvEventType.DISPLAY_RESULTS));
                        } else {
                            BusProvider.getInstance().post(new FindPdvEvent(finalStoresList, p, FindPdvEvent.PdvEventType.DISPLAY_RESULTS));
                        }
                    }
                } catch (IOException e) {
                    FindPdvEvent event = new FindPdvEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    FindPdvEvent event = new FindPdvEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    FindPdvEvent event = new FindPdvEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Same search as searchPdv, reported through FidCreateV2FindPdvEvent for the card creation
     * screens.
     */
    public void searchPdvCreateFidV2(final String p, final double[] currentLocation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    double[] location;
                    if (currentLocation != null) {
                        location = currentLocation;
                    } else {
                        ArrayList<Store> storesList = sqlUtils.searchStores(p);
                        location = new double[2];
                        if (storesList != null && storesList.size() == 1) {
                            location[0] = storesList.get(0).getLat();
                            location[1] = storesList.get(0).getLon();
                        } else {
                            GoogleApiMapResponse googleApiMapResponse = HttpService.getLocation(p);
                            if ((googleApiMapResponse.getAdressComponents() != null &&
                                    !googleApiMapResponse.getAdressComponents().isEmpty()) ||
                                    storesList == null || storesList.isEmpty()) {
                                if (googleApiMapResponse.getAdressComponents() != null &&
                                        googleApiMapResponse.getAdressComponents().size() > 1) {
                                    FidCreateV2FindPdvEvent event = new FidCreateV2FindPdvEvent(null, null, FidCreateV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_POPUP);
                                    event.setAdressList(googleApiMapResponse.getAdressComponents());
                                    BusProvider.getInstance().post(event);
                                    return;
                                } else {
                                    location[0] = googleApiMapResponse.getLat();
                                    location[1] = googleApiMapResponse.getLng();
                                }
                            } else {
                                location[0] = storesList.get(0).getLat();
                                location[1] = storesList.get(0).getLon();
                            }
                        }
                    }
                    ArrayList<Store> storesList = sqlUtils.getStores(false);
                    if (storesList == null) {
                        FidCreateV2FindPdvEvent event = new FidCreateV2FindPdvEvent();
                        event.setErrorMessage("Une erreur s'est produite durant la recherche de point de vente.\nVeuillez réessayer ultérieurement.");
                        BusProvider.getInstance().post(event);
                    } else {
                        for (Store aStore : storesList) {
                            aStore.setDistance((int) GeoLocUtils.distanceBetween(location[0], location[1], aStore.getLat(), aStore.getLon()));
                        }
                        Collections.sort(storesList, new StoreComparator());
                        ArrayList<Store> finalStoresList = new ArrayList<Store>();
                        for (int i = 0; i < 12 && i < storesList.size(); i++) {
                            finalStoresList.add(storesList.get(i));
                        }
                        if (TextUtils.isEmpty(p)) {
                            BusProvider.getInstance().post(new FidCreateV2FindPdvEvent(finalStoresList, "position actuelle", FidCreateV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_RESULTS));
                        } else {
                            BusProvider.getInstance().post(new FidCreateV2FindPdvEvent(finalStoresList, p, FidCreateV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_RESULTS));
                        }
                    }
                } catch (IOException e) {
                    FidCreateV2FindPdvEvent event = new FidCreateV2FindPdvEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    FidCreateV2FindPdvEvent event = new FidCreateV2FindPdvEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    FidCreateV2FindPdvEvent event = new FidCreateV2FindPdvEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same search as searchPdv, reported through CreateAccountV2FindPdvEvent for the account
     * creation screens.
     */
    public void searchPdvCreateAccountV2(final String p, final double[] currentLocation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    double[] location;
                    if (currentLocation != null) {
                        location = currentLocation;
                    } else {
                        ArrayList<Store> storesList = sqlUtils.searchStores(p);
                        location = new double[2];
                        if (storesList != null && storesList.size() == 1) {
                            location[0] = storesList.get(0).getLat();
                            location[1] = storesList.get(0).getLon();
                        } else {
                            GoogleApiMapResponse googleApiMapResponse = HttpService.getLocation(p);
                            if ((googleApiMapResponse.getAdressComponents() != null &&
                                    !googleApiMapResponse.getAdressComponents().isEmpty()) ||
                                    storesList == null || storesList.isEmpty()) {
                                if (googleApiMapResponse.getAdressComponents() != null &&
                                        googleApiMapResponse.getAdressComponents().size() > 1) {
                                    CreateAccountV2FindPdvEvent event = new CreateAccountV2FindPdvEvent(null, null, CreateAccountV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_POPUP);
                                    event.setAdressList(googleApiMapResponse.getAdressComponents());
                                    BusProvider.getInstance().post(event);
                                    return;
                                } else {
                                    location[0] = googleApiMapResponse.getLat();
                                    location[1] = googleApiMapResponse.getLng();
                                }
                            } else {
                                location[0] = storesList.get(0).getLat();
                                location[1] = storesList.get(0).getLon();
                            }
                        }
                    }
                    ArrayList<Store> storesList = sqlUtils.getStores(false);
                    if (storesList == null) {
                        CreateAccountV2FindPdvEvent event = new CreateAccountV2FindPdvEvent();
                        event.setErrorMessage("Une erreur s'est produite durant la recherche de point de vente.\nVeuillez réessayer ultérieurement.");
                        BusProvider.getInstance().post(event);
                    } else {
                        for (Store aStore : storesList) {
                            aStore.setDistance((int) GeoLocUtils.distanceBetween(location[0], location[1], aStore.getLat(), aStore.getLon()));
                        }
                        Collections.sort(storesList, new StoreComparator());
                        ArrayList<Store> finalStoresList = new ArrayList<Store>();
                        for (int i = 0; i < 12 && i < storesList.size(); i++) {
                            finalStoresList.add(storesList.get(i));
                        }
                        if (TextUtils.isEmpty(p)) {
                            BusProvider.getInstance().post(new CreateAccountV2FindPdvEvent(finalStoresList, "position actuelle", CreateAccountV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_RESULTS));
                        } else {
                            BusProvider.getInstance().post(new CreateAccountV2FindPdvEvent(finalStoresList, p, CreateAccountV2FindPdvEvent.CreateAccountV2PdvEventType.DISPLAY_RESULTS));
                        }
                    }
                } catch (IOException e) {
                    CreateAccountV2FindPdvEvent event = new CreateAccountV2FindPdvEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CreateAccountV2FindPdvEvent event = new CreateAccountV2FindPdvEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CreateAccountV2FindPdvEvent event = new CreateAccountV2FindPdvEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Loads ads in the background; a null answer posts an AdLoadedEvent without ads and without an
     * error.
     */
    public void getAds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Ad> adList = HttpService.getAds();
                    AdLoadedEvent event;
                    if (adList != null) {
                        event = new AdLoadedEvent(adList);
                    } else {
                        event = new AdLoadedEvent();
                    }
                    BusProvider.getInstance().post(event);
                } catch (IOException e) {
                    AdLoadedEvent event = new AdLoadedEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    AdLoadedEvent event = new AdLoadedEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    AdLoadedEvent event = new AdLoadedEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Get the home image list and check if there is a new image for the screen density,
     * removing the old stored image and saving the new one in the database
     */
    public void getHomeImages(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<HomeImage> homeImageList = HttpService.getHomeImage();

                    HomeImageLoadedEvent event;

                    // The first image is used only when its end date is known and not yet passed.
                    if (homeImageList != null && !homeImageList.isEmpty() && homeImageList.get(0).getEndDateParsed() != null
                            && !Calendar.getInstance().getTime().after(homeImageList.get(0).getEndDateParsed())) {

                        // Get the old home image from the database
                        // to delete the old image and decide which image to download
                        HomeImage oldHomeImage = sqlUtils.getHomeImage();

                        String oldImg = null;
                        String newImg;

                        // Picks the URL matching the screen density; any density other than
                        // medium, high, xhigh or xxhigh uses the high one.
                        switch (UIUtils.getScreenDensityDpi(context)) {
                            case DisplayMetrics.DENSITY_MEDIUM:
                                if (oldHomeImage != null) {
                                    oldImg = oldHomeImage.getMediumUrl();
                                }
                                newImg = homeImageList.get(0).getMediumUrl();
                                break;
                            case DisplayMetrics.DENSITY_HIGH:
                                if (oldHomeImage != null) {
                                    oldImg = oldHomeImage.getHighUrl();
                                }
                                newImg = homeImageList.get(0).getHighUrl();
                                break;
                            case DisplayMetrics.DENSITY_XHIGH:
                                if (oldHomeImage != null) {
                                    oldImg = oldHomeImage.getXhighUrl();
                                }
                                newImg = homeImageList.get(0).getXhighUrl();
                                break;
                            case DisplayMetrics.DENSITY_XXHIGH:
                                if (oldHomeImage != null) {
                                    oldImg = oldHomeImage.getXxhighUrl();
                                }
                                newImg = homeImageList.get(0).getXxhighUrl();
                                break;
                            default:
                                if (oldHomeImage != null) {
                                    oldImg = oldHomeImage.getHighUrl();
                                }
                                newImg = homeImageList.get(0).getHighUrl();
                        }

                        // The old file is removed only when its URL differs from the new one and
                        // it is found on storage, so an unchanged image is kept.
                        if (oldHomeImage != null && !TextUtils.isEmpty(oldImg) && !oldImg.equals(newImg) && imageHelper.getImageFromSd(oldImg) != null) {
                            imageHelper.removeImage(oldImg, imageHelper.getImageFromSd(oldImg));
                        }

                        // The table keeps a single row: it is emptied before the new image is
                        // inserted.
                        sqlUtils.deleteTable("HomeImage");
                        sqlUtils.insertOrUpdateHomeImage(homeImageList.get(0));
                        saveHomeImageSync(Calendar.getInstance().getTime());
                        event = new HomeImageLoadedEvent(homeImageList);
                    } else {
                        // An empty list or an expired first image posts an error event and leaves
                        // the stored image alone.
                        event = new HomeImageLoadedEvent();
                        event.setErrorCode("");
                        event.setErrorMessage("Aucune image n'a été chargée");
                    }

                    BusProvider.getInstance().post(event);
                } catch (IOException e) {
                    HomeImageLoadedEvent event = new HomeImageLoadedEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    HomeImageLoadedEvent event = new HomeImageLoadedEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    HomeImageLoadedEvent event = new HomeImageLoadedEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    HomeImageLoadedEvent event = new HomeImageLoadedEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Get the cgu and app conditions
     */
    public void getCgus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FidCguResponse cgu = HttpService.getFidCgu();

                    CguLoadedEvent event;

                    // A null answer or a null CGU throws a NullPointerException, caught below;
                    // empty text is treated as a failure.
                    if (!TextUtils.isEmpty(cgu.getCgu().getText())) {
                        event = new CguLoadedEvent();
                        event.setCgu(cgu);
                        // Code and version are kept in mCgus, which getmCgus returns.
                        getInstance().mCgus.setCguCode(cgu.getCgu().getCode());
                        getInstance().mCgus.setIdVerCgu(cgu.getCgu().getVersion());
                    } else {
                        event = new CguLoadedEvent();
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur est survenue lors du chargement des CGU");
                    }

                    BusProvider.getInstance().post(event);
                } catch (IOException e) {
                    CguLoadedEvent event = new CguLoadedEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CguLoadedEvent event = new CguLoadedEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CguLoadedEvent event = new CguLoadedEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    CguLoadedEvent event = new CguLoadedEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    CguLoadedEvent event = new CguLoadedEvent();
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Get the cgu and app conditions for the dialog
     */
    public void getCgusForDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One event object serves every path, so the error fields are set on it before it
                // is posted.
                CguLoadedForDialogEvent event = new CguLoadedForDialogEvent();

                try {
                    FidCguResponse cgu = HttpService.getFidCgu();

                    if (!TextUtils.isEmpty(cgu.getCgu().getText())) {
                        event.setCgu(cgu);
                        getInstance().mCgus.setCguCode(cgu.getCgu().getCode());
                        getInstance().mCgus.setIdVerCgu(cgu.getCgu().getVersion());
                    } else {
                        event.setErrorCode("");
                        event.setErrorMessage("Une erreur est survenue lors du chargement des CGU");
                    }

                    BusProvider.getInstance().post(event);
                } catch (IOException e) {
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Send the push registration id of the device to the server
     */
    public void sendDevicePushKey() {
        // Runs on the calling thread; the sent flag is set only on a true answer, so a failure
        // leaves it as it was.
        try {
            boolean result = HttpService.sendDeviceKey(getPushRegId());

            if (result) {
                savePushRegIdSent(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthenticationException e) {
            e.printStackTrace();
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the bundled pdv.json with the JSON factory of HttpService into the same response type
     * as the download; returns null on read or parse errors.
     */
    public PdvDataResponse loadPdvFromJson(Context context) {
        JsonObjectParser parser = new JsonObjectParser(HttpService.JSON_FACTORY);

        try {
            PdvDataResponse result = parser.parseAndClose(
                    new ByteArrayInputStream(loadJSONFromAsset("pdv.json", context).getBytes("utf-8")),
                    Charset.forName("utf-8"),
                    PdvDataResponse.class);
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // NETWORK
    public boolean needCatalogSync() {
        // pdvPrefJustChanged is set by savePdvPref when a different preference replaces a stored
        // one, and forces a sync here.
        boolean needUpdate;

        if (!pdvPrefJustChanged && !TextUtils.isEmpty(getCatalogSync())) {
            Date lastSync = DateHelper.parseSyncFormat(getCatalogSync());
            needUpdate = DateHelper.needUpdate(lastSync);
        } else {
            // Le PDV a été changé ou aucune synchronisation n'a eu lieu, nous devons mettre à jour le catalogue
            needUpdate = true;
        }

        return needUpdate;
    }

    /**
     * Merges the server's catalogs for the preferred PdV into the database on the calling thread
     * and returns the stored catalogs; errors post a CatalogListLoadedEvent and return null.
     */
    public ArrayList<CatalogDetails> getCatalogListSync() {
        try {
            ArrayList<CatalogDetails> newCatalogList = HttpService.getCatalogList(getPdvPref());

            // Example: stored catalogs 1 and 2, server catalogs 2 and 3, all still valid: 1 is
            // deleted, 2 is updated, 3 is inserted and newCatalogAvailable becomes 1.
            if (newCatalogList != null && !newCatalogList.isEmpty()) {
                ArrayList<CatalogDetails> catalogsFromSql = sqlUtils.getCatalogs();

                // On parcourt la liste de la BDD
                if (catalogsFromSql != null) {
                    // On parcourt la liste de la BDD, pour voir s'il existe des catalogues périmés
                    // Si c'est le cas, on les supprime
                    for (CatalogDetails catalog : catalogsFromSql) {
                        boolean isFound = false;

                        for (CatalogDetails c : newCatalogList) {
                            // A stored catalog stays only when the server still lists it and its
                            // own end date is in the future.
                            if (c.getCatalogId() == catalog.getCatalogId() && catalog.getValidityEndDateParsed().after(Calendar.getInstance().getTime())) {
                                isFound = true;

                                break;
                            }
                        }

                        if (!isFound) {
                            deleteCatalog(catalog);
                        }
                    }
                }

                // On parcourt la liste recuperee du serveur
                newCatalogAvailable = 0;
                // pour voir quels catalogues ne sont pas encore sur la BDD
                // On ajoute alors chaque catalogue non existant sur la BDD
                for (CatalogDetails catalog : newCatalogList) {
                    // Found means already stored, whatever its dates.
                    boolean isFound = false;

                    if (catalogsFromSql != null) {
                        for (CatalogDetails c : catalogsFromSql) {
                            if (c.getCatalogId() == catalog.getCatalogId()) {
                                isFound = true;

                                break;
                            }
                        }
                    }

                    // Avant d'insérer le catalogue, s'assurer qu'il n'est pas expiré
                    if (catalog.getValidityEndDateParsed().after(Calendar.getInstance().getTime())) {
                        // Only valid catalogs that were not stored count as new; stored valid ones
                        // are still updated.
                        if (!isFound) {
                            newCatalogAvailable++;
                        }

                        insertOrUpdateCatalog(catalog);
                    }

                }
            } else {
                // Delete the catalog table
                deleteTable("catalog");
            }

            // The sync date is saved even when the server list was empty and the table was
            // cleared.
            saveCatalogSync(Calendar.getInstance().getTime());

            return sqlUtils.getCatalogs();
        } catch (IOException e) {
            CatalogListLoadedEvent event = new CatalogListLoadedEvent();
            event.setErrorCode("");
            event.setErrorMessage(e.getMessage());
            BusProvider.getInstance().post(event);
            e.printStackTrace();
        } catch (AuthenticationException e) {
            CatalogListLoadedEvent event = new CatalogListLoadedEvent();
            event.setErrorCode(e.getErrorCode());
            event.setErrorMessage(e.getMessage());
            BusProvider.getInstance().post(event);
            e.printStackTrace();
        } catch (NetworkException e) {
            CatalogListLoadedEvent event = new CatalogListLoadedEvent();
            event.setErrorCode(String.valueOf(e.getErrorCode()));
            event.setErrorMessage(e.getMessage());
            BusProvider.getInstance().post(event);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            CatalogListLoadedEvent event = new CatalogListLoadedEvent();
            event.setErrorCode("Illegal State Exception");
            event.setErrorMessage(e.getMessage());
            BusProvider.getInstance().post(event);
            e.printStackTrace();
        } catch (NullPointerException e) {
            CatalogListLoadedEvent event = new CatalogListLoadedEvent();
            event.setErrorCode("Null Pointer Exception");
            event.setErrorMessage(e.getMessage());
            BusProvider.getInstance().post(event);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the stored valid catalogs when no sync is due; otherwise returns null at once and
     * posts a CatalogListLoadedEvent from a background thread.
     */
    public ArrayList<CatalogDetails> getCatalogListAsync() {
        // Vérifier si une mise à jour est nécessaire
        if (!needCatalogSync()) {
            return getCatalogListFromSql();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<CatalogDetails> newCatalogList = HttpService.getCatalogList(getPdvPref());
                    ArrayList<CatalogDetails> catalogs = new ArrayList<>();

                    // After a PdV change the stored catalogs are merged with the server list;
                    // otherwise the table is replaced by the valid server catalogs.
                    if (pdvPrefJustChanged) {
                        // On va parcourir les listes :
                        // Si c'est la bdd -> nous supprimons les catalogues non trouvés dans la liste du WS (par catalog id)
                        // S'il s'agit de la liste du WS -> nous ne conservons que les catalogues valides et les insérons
                        if (newCatalogList != null && !newCatalogList.isEmpty()) {
                            ArrayList<CatalogDetails> catalogsFromSql = sqlUtils.getCatalogs();

                            // On parcourt la liste de la BDD
                            if (catalogsFromSql != null) {
                                // On parcourt la liste de la BDD, pour voir s'il existe des catalogues périmés
                                // Si c'est le cas, on les supprime
                                for (CatalogDetails catalog : catalogsFromSql) {
                                    boolean isFound = false;

                                    for (CatalogDetails c : newCatalogList) {
                                        if (c.getCatalogId() == catalog.getCatalogId() && catalog.getValidityEndDateParsed().after(Calendar.getInstance().getTime())) {
                                            isFound = true;

                                            break;
                                        }
                                    }

                                    if (!isFound) {
                                        deleteCatalog(catalog);
                                    }
                                }
                            }

                            // On parcourt la liste recuperee du serveur
                            // pour voir quels catalogues ne sont pas encore sur la BDD
                            // On ajoute alors chaque catalogue non existant sur la BDD
                            for (CatalogDetails catalog : newCatalogList) {
                                boolean isFound = false;

                                if (catalogsFromSql != null) {
                                    for (CatalogDetails c : catalogsFromSql) {
                                        if (c.getCatalogId() == catalog.getCatalogId()) {
                                            isFound = true;

                                            break;
                                        }
                                    }
                                }

                                // In this merge catalogs already stored are not updated; only new
                                // valid ones are inserted.
                                if (!isFound) {
                                    // Avant d'insérer le catalogue, s'assurer qu'il n'est pas expiré
                                    if (catalog.getValidityEndDateParsed().after(Calendar.getInstance().getTime())) {
                                        insertOrUpdateCatalog(catalog);
                                    }
                                }
                            }
                        } else {
                            // Delete the catalog table
                            deleteTable("catalog");
                        }

                        // The event then carries what the database holds after the merge.
                        catalogs = sqlUtils.getCatalogs();
                    } else {
                        // Si c'est le retour du WS -> nous ne conservons que les catalogues valides et les insérons
                        if (newCatalogList != null && !newCatalogList.isEmpty()) {
                            for (CatalogDetails catalog : newCatalogList) {
                                Date today = Calendar.getInstance().getTime();
                                // Avant d'insérer le catalogue, s'assurer qu'il n'est pas expiré
                                if (catalog.getValidityEndDateParsed().after(today)) {
                                    catalogs.add(catalog);
                                }
                            }
                        }

                        // Empty the catalog list to set the current one
                        deleteTable("catalog");

                        // An empty or missing server list leaves the table empty, and the event
                        // carries an empty list.
                        if (catalogs != null && !catalogs.isEmpty()) {
                            sqlUtils.insertOrUpdateCatalogList(catalogs);
                        }
                    }

                    saveCatalogSync(Calendar.getInstance().getTime());

                    BusProvider.getInstance().post(new CatalogListLoadedEvent(catalogs));
                } catch (IOException e) {
                    CatalogListLoadedEvent event = new CatalogListLoadedEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CatalogListLoadedEvent event = new CatalogListLoadedEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CatalogListLoadedEvent event = new CatalogListLoadedEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();

        return null;
    }

    // Returns the stored catalog if it holds the requested pages, otherwise loads them in the background
    public CatalogDetails getCatalog(final int id, final int firstPage, final int lastPage, boolean forceDownload) {
        // Marks the flyer as read through BatchHelper on every call, also when the stored copy is
        // returned.
        BatchHelper.setReadFlyer(String.valueOf(id));
        final CatalogDetails catalogFromDb = sqlUtils.getCatalog(id);

        // Only the last page is checked against the stored page count. Example: 8 pages stored, a
        // request for pages 1 to 8 returns the stored catalog; 9 to 16 starts a download and
        // returns null.
        if (catalogFromDb != null && catalogFromDb.getPages() != null && lastPage <= catalogFromDb.getCurrentTotalPages())
            return catalogFromDb;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CatalogDetails catalogDetails = HttpService.getCatalog(id, firstPage, lastPage);

                    // When pages are already stored, the downloaded ones are appended. Otherwise
                    // the download's page info is set on the stored catalog, which is then saved.
                    // With no stored catalog, the download itself is posted.
                    if (catalogFromDb != null && catalogFromDb.getPages() != null) {
                        catalogFromDb.addPages(catalogDetails.getPages());
                    } else if (catalogFromDb != null) {
                        catalogFromDb.setPagesInfos(catalogDetails);
                    }

                    if (catalogFromDb != null) {
                        // The stored catalog is saved with the new pages; a download with no
                        // stored catalog is posted but not saved.
                        sqlUtils.insertOrUpdateCatalog(catalogFromDb);
                    }

                    BusProvider.getInstance().post(new CatalogLoadedEvent(catalogFromDb != null ? catalogFromDb : catalogDetails));
                } catch (IOException e) {
                    CatalogLoadedEvent event = new CatalogLoadedEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CatalogLoadedEvent event = new CatalogLoadedEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CatalogLoadedEvent event = new CatalogLoadedEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();

        return null;
    }

    /**
     * Always returns null: the article is fetched in the background, given validity dates, stored
     * and posted in a CatalogArticleLoadedEvent, which carries null when the server returned none.
     */
    public CatalogArticle getCatalogArticle(final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CatalogArticle catalogArticle = HttpService.getCatalogArticle(id);

                    if (catalogArticle != null) {
                        CatalogArticle articleFromSql = getCatalogArticleFromSql(id);

                        // Validity dates come from the stored article first, then from its stored
                        // catalog, then from the stored zoom with the same id; when none is found
                        // the article keeps the dates it came with.
                        if (articleFromSql != null && !TextUtils.isEmpty(articleFromSql.getValidityStartDate()) && !TextUtils.isEmpty(articleFromSql.getValidityEndDate())) {
                            catalogArticle.setValidityStartDate(articleFromSql.getValidityStartDate());
                            catalogArticle.setValidityEndDate(articleFromSql.getValidityEndDate());
                        } else {
                            // Check if we have the catalog validity dates
                            CatalogDetails catalogDetails = sqlUtils.getCatalog(catalogArticle.getCatalogId());

                            if (catalogDetails != null) {
                                catalogArticle.setValidityStartDate(catalogDetails.getValidityStartDate());
                                catalogArticle.setValidityEndDate(catalogDetails.getValidityEndDate());
                            } else {
                                CatalogDetails.Zoom zoom = sqlUtils.getZoom(id);

                                if (zoom != null) {
                                    catalogArticle.setValidityStartDate(zoom.getValidityStartDate());
                                    catalogArticle.setValidityEndDate(zoom.getValidityEndDate());
                                } else {
                                    Log.d("MFSC", "no validity start/end dates were found");
                                }
                            }
                        }

                        // Insert/update the article
                        sqlUtils.insertOrUpdateCatalogArticle(catalogArticle);
                    }

                    BusProvider.getInstance().post(new CatalogArticleLoadedEvent(catalogArticle));
                } catch (IOException e) {
                    CatalogArticleLoadedEvent event = new CatalogArticleLoadedEvent();
                    event.setErrorCode("");
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    CatalogArticleLoadedEvent event = new CatalogArticleLoadedEvent();
                    event.setErrorCode(e.getErrorCode());
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    CatalogArticleLoadedEvent event = new CatalogArticleLoadedEvent();
                    event.setErrorCode(String.valueOf(e.getErrorCode()));
                    event.setErrorMessage(e.getMessage());
                    BusProvider.getInstance().post(event);
                    e.printStackTrace();
                }
            }
        }).start();

        return null;
    }

	// -------------------------------------------------------------------------
	// Public methods
	// -------------------------------------------------------------------------

	/**
	 * Downloads food database asynchronously
	 */
	public void getFoodDatabaseAsync() {
		new Thread(new Runnable() {
			public void run() {
				// A failed download gives null, which getFoodDatabaseSync turns into null, so the
				// event then carries no database; the error itself was already posted by
				// getJsonFoodDatabaseSync.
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
			// The answer is passed to Logger.logResponse before it is returned.
			Logger.logResponse(jsonResponse);
		}
			catch (Exception e) {
			// Any exception posts a FoodDatabaseLoadedEvent with the message, so listeners of that
			// event see download errors as well as results.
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
		if (!TextUtils.isEmpty(jsonResponse)) {
			try {
				// Parsing
				long startParsing = System.currentTimeMillis();
				JSONArray jsonArray = new JSONArray(jsonResponse);
				// The parser walks the JSON array and collects the category tree.
				UniversParser parser = new UniversParser(jsonArray, -1, 0);
				parser.parseContent();

				ArrayList<Category> result = parser.getCategories();
				// The generated others and promotions categories are added after the parsed ones,
				// so they are inserted again with every reload.
				result.addAll(Category.generateOthersCategories());
				result.addAll(Category.generatePromotionsCategories());

				return result;
			} catch (JSONException e) {
			}
		}

		// Null text, empty text and malformed JSON all give null.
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
		// Every save wrapper here skips the write when settings is null and every getter returns a
		// default, so these calls never fail on missing settings.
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

		// Only a null id maps to local_user; an empty string is returned as is, unlike
		// getCurrentUser, which treats an empty id as missing.
		String id = getUserId();

		// Si l'utilisateur n'est pas connecté, identifiant "local_user"
		if (id == null) {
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
		if (settings != null) {
			// pdvPrefJustChanged is set only when a non-empty stored value is replaced by a
			// different one. Example: stored 12 and new 34 set it; a stored empty value, or the
			// same 12, does not.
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
			// Same rule as savePdvPref, applied to pdvFidJustChanged.
			if (!TextUtils.isEmpty(settings.getPdvFid())
					&& !settings.getPdvFid().equals(pdvFid)) {
				this.pdvFidJustChanged = true;
			}

			settings.savePdvFid(pdvFid);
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
			// Dates are stored in the text form from DateHelper.getSyncFormat, which the need…Sync
			// methods parse back.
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
		// A null date is ignored rather than stored.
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
		// With no settings the connection screen is shown.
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

		// Keeps the most recent lists first and, once two are stored, no more than two. Examples:
		// [A] plus B gives [B, A]; [B, A] plus C gives [C, B]; [B, A] plus B changes nothing; [B,
		// A] plus A gives [A, B].
		if (settings != null && shoppingList != null) {

			// Preparation of list to save
			ArrayList<Integer> shoppingListIds = new ArrayList<Integer>();

			// Getting shopping lists already saved
			ArrayList<ShoppingList> shoppingLists = getRecentShoppingLists();

			// With two or more stored, a new list already first changes nothing; otherwise the
			// last one is dropped to make room.
			if (shoppingLists != null && !shoppingLists.isEmpty() && shoppingLists.size() >= 2) {
				if (shoppingLists.get(0).equals(shoppingList)) {
					return;
				}
				shoppingLists.remove(shoppingLists.size() - 1);
			} else if (shoppingLists.size() == 1 && shoppingLists.contains(shoppingList)) {
				return;
			}

			// Make sure to save new shopping list at the beginning of the
			// list
			shoppingLists.add(0, shoppingList);

			// Save ids
			for (ShoppingList sl : shoppingLists) {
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

		// Replaces the stored ids with those of the given lists, in their order.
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
		Logger.d("getRecentShoppingLists()");
		if (settings == null) {
			return null;
		} else {
			
			ArrayList<ShoppingList> shoppingLists = new ArrayList<ShoppingList>();
			// Ids whose list no longer exists in the database are skipped, so the result can be
			// shorter than the stored ids.
			ArrayList<Integer> shoppingListIds = settings.getRecentShoppingLists();
			
			if (shoppingListIds != null) {
				for (int i : shoppingListIds) {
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
			
			// ShoppingList.equals decides which entry is removed; the remaining lists are saved
			// back as ids.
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
		// Vouchers are keyed by their id parsed as an int, so an id that is not a number throws
		// NumberFormatException.
		if (personalBenefit != null && settings != null){
				Logger.d("enregistrement : "  + personalBenefit.toPreference());
				settings.savePersonalBenefitV2(Integer.parseInt(personalBenefit.getId()), personalBenefit.toPreference());
		}
	}

	public void savePersonalBenefitCategoryV2(BenefitCategory personalBenefit){
		if (personalBenefit != null && settings != null){
			settings.saveCategorylBenefitV2(Integer.parseInt(personalBenefit.getId()), personalBenefit.toPreference());
		}
	}

	
	/**
	 * Rebuilds vouchers from every settings entry whose key contains PersonalBenefit and never
	 * returns null. If anything fails, a null settings object or an entry that cannot be parsed,
	 * all voucher settings are removed by alternateClearAllPersonnalBenefit and the vouchers read
	 * so far are returned.
	 */
	public ArrayList<Load2CardVoucher> getAllPersonalBenefitV2(){
		ArrayList<Load2CardVoucher> avantages = new ArrayList<Load2CardVoucher>();
		
		Map<String, ?> map;

		try {
			map= settings.getAllPersonalBenefit();

			for (Map.Entry<String,?> entry : map.entrySet()){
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
	
	/**
	 * Same key scan for BenefitCategory entries, without the error handling of
	 * getAllPersonalBenefitV2.
	 */
	public ArrayList<BenefitCategory> getAllBenefitCategoryV2(){
		ArrayList<BenefitCategory> avantages = new ArrayList<BenefitCategory>();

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
	
	/**
	 * Never returns null: with nothing stored for the id, an empty PersonalBenefit is returned.
	 */
	public PersonalBenefit getPersonalBenefit(int id){
		Logger.d("getPersonalBenefit : " + id);
		PersonalBenefit result = new PersonalBenefit();
		String preferences = settings.getPersonalBenefit(id);
		if (preferences != null){
			result.fromPreference(preferences);
		}
		return result;
	}
	
	/**
	 * Reads the same settings entry as getPersonalBenefit but parses it as a Load2CardVoucher; an
	 * empty voucher comes back when nothing is stored.
	 */
	public Load2CardVoucher getPersonalBenefitV2(int id){
		Logger.d("getPersonalBenefit : " + id);
		Load2CardVoucher result = new Load2CardVoucher();
		String preferences = settings.getPersonalBenefit(id);
		if (preferences != null){
			result.fromPreference(preferences);
		}
		return result;
	}
	
	/**
	 * Same key scan as getAllPersonalBenefitV2, parsed into PersonalBenefit objects and without
	 * its error handling.
	 */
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
	
	/**
	 * Loaded vouchers are saved through their own settings call, separate from the available ones,
	 * so the clear methods can remove one kind and keep the other.
	 */
	public void saveLoadedPersonalBenefit(Load2CardVoucher personalBenefit){
		if (personalBenefit != null && settings != null){
			Logger.d("enregistrement : "  + personalBenefit.toPreference());
			settings.saveLoadedPersonalBenefitV2(Integer.parseInt(personalBenefit.getId()), personalBenefit.toPreference());
		}
	}
	
	public Load2CardVoucher getLoadedPersonalBenefit(int id){
		Logger.d("getPersonalBenefit : " + id);
		Load2CardVoucher result = new Load2CardVoucher();
		String preferences = settings.getLoadedPersonalBenefit(id);
		if (preferences != null){
			result.fromPreference(preferences);
		}
		return result;
	}
	
	/**
	 * Reads only the keys containing LoadedPeBenefit from the loaded-voucher map.
	 */
	public ArrayList<Load2CardVoucher> getAllLoadedPersonalBenefit(){
		ArrayList<Load2CardVoucher> avantages = new ArrayList<Load2CardVoucher>();
		
		Map<String, ?> map = settings.getAllLoadedPersonalBenefit();
		
		for (Map.Entry<String,?> entry : map.entrySet()){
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
		
		if(settings==null) {
			idLibMap = null;
		}
		else {
			idLibMap= new HashMap<String, String>();
			
			// Example: stored 12;Milk;34;Bread; splits into four parts, since String.split drops
			// the trailing empty part, and gives 12 → Milk and 34 → Bread; a text with fewer than
			// two parts gives an empty map.
			if(settings.getMigrationData()!=null) {
				String[] tab=settings.getMigrationData().split(";");
				if(tab.length>1){
					if(tab.length>2) {
						for(int i=0; i<tab.length;i+=2) {
							idLibMap.put(tab[i], tab[i+1]);
						}
					}
					else{
						// Exactly two parts give a single pair.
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

	/**
	 * Removes every voucher, loaded voucher, timestamp, category, first-connection and no-data
	 * setting, then drops the in-memory voucher lists.
	 */
	public void clearAllPersonnalBenefit() {
		if (settings != null) {
			// getAllPersonalBenefitV2 returns a list in every case, so the removal runs whenever
			// settings exist; the call itself also clears everything if a stored voucher cannot be
			// parsed.
			if(getAllPersonalBenefitV2() !=null){
				Map<String,?> map2 = settings.getAllPersonalBenefit();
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
			// Set to null rather than emptied, so readers of these public fields must check for
			// null.
			mLoadedPersonalBenefitListV2 = null;
			mPersonalBenefitList = null;
			mPersonalBenefitListV2 = null;
		}
	}

   //Supprime TOUS les loadtocard du téléphone
    public void alternateClearAllPersonnalBenefit() {

        // Same removal as clearAllPersonnalBenefit without reading the vouchers first, so it can
        // run from the parse error path of getAllPersonalBenefitV2 without calling it again.
        if (settings != null) {
            Map<String, ?> result = settings.getAllPersonalBenefit();
            for (Map.Entry<String, ?> entry : result.entrySet()) {
                if (entry.getKey().contains("PersonalBenefit")) {
                    settings.clearSetting(entry.getKey());
                }

                if (entry.getKey().contains("LoadedPeBenefit")) {
                    settings.clearSetting(entry.getKey());
                }

                if (entry.getKey().contains("PeBeTimeStamp")) {
                    settings.clearSetting(entry.getKey());
                }

                if (entry.getKey().contains("BenefitCategory")) {
                    settings.clearSetting(entry.getKey());
                }

                if (entry.getKey().contains("Load2CardFirstConnexion")) {
                    settings.clearSetting(entry.getKey());
                }

                if (entry.getKey().contains("Load2CardNoDataLoaded")) {
                    settings.clearSetting(entry.getKey());
                }
            }

            //remet tout a null dans l'application
            mLoadedPersonalBenefitListV2 = null;
            mPersonalBenefitList = null;
            mPersonalBenefitListV2 = null;
        }
    }

    //Efface les loadedbeneftis V2 de l'app
    public void clearLoadedPersonnalBenefit() {

        // Removes only the keys containing LoadedPeBenefit; available vouchers and categories
        // stay, and only the loaded list in memory is dropped.
        if (settings != null) {

            //si les bons V2 ont été load, supprime les bons Loaded de la mémoire du terminal
            if (getAllPersonalBenefitV2() != null) {
                Map<String, ?> result = settings.getAllPersonalBenefit();

                for (Map.Entry<String, ?> entry : result.entrySet()) {

                    if (entry.getKey().contains("LoadedPeBenefit")) {
                        settings.clearSetting(entry.getKey());
                    }
                }
            }
            //Remet les bons loaded a vide
            mLoadedPersonalBenefitListV2 = null;
        }
    }

    //Efface les loadedbeneftis V1 et V2 de l'app
    public void clearPersonnalBenefit() {

        // Removes only the keys containing PersonalBenefit, but drops all three in-memory lists,
        // the loaded one included.
        if (settings != null) {

            //si les bons V2 ont été load, supprime les bons  de la mémoire du terminal
            if (getAllPersonalBenefitV2() != null) {
                Map<String, ?> result = settings.getAllPersonalBenefit();

                for (Map.Entry<String, ?> entry : result.entrySet()) {

                    if (entry.getKey().contains("PersonalBenefit")) {
                        settings.clearSetting(entry.getKey());
                    }
                }
            }
            //Remet tout a null dans l'application
            mLoadedPersonalBenefitListV2 = null;
            mPersonalBenefitList = null;
            mPersonalBenefitListV2 = null;
        }
    }

    // Efface tous les settings ayant un BenefitCategory a l'intérieur
    public void clearAllBenefitCategories() {

        // Removes the category keys only, and drops the in-memory voucher lists as well.
        if (settings != null) {

            if (getAllPersonalBenefitV2() != null) {

                Map<String, ?> result = settings.getAllPersonalBenefit();

                for (Map.Entry<String, ?> entry : result.entrySet()) {

                    if (entry.getKey().contains("BenefitCategory")) {
                        settings.clearSetting(entry.getKey());
                    }

                }
            }
            //Remet tout a null dans l'application
            mLoadedPersonalBenefitListV2 = null;
            mPersonalBenefitList = null;
            mPersonalBenefitListV2 = null;
        }
    }

    //Verification push batch
    public boolean getIsBatchPushAllowed() {
        // Push is treated as allowed when settings are missing.
        return settings == null || settings.getIsBatchPushAllowed();
    }

    public void saveIsBatchPushAllowed(boolean isBatchPushAllowed) {
        if (settings != null) {
            settings.saveIsBatchPushAllowed(isBatchPushAllowed);
        }
    }

    // Date
    public void saveHeaderDate(Date date) {
        // Stores the date as given; getMHeaderDateCalendar reads its time, so it needs a non-null
        // date.
        this.headerServerDate = date;
    }

    public Date getMHeaderDate() {
        return this.headerServerDate;
    }

    /**
     * Wraps the last server date in a new Calendar on each call.
     */
    public Calendar getMHeaderDateCalendar() {
        Calendar serverDate = GregorianCalendar.getInstance();
        serverDate.setTimeInMillis(this.headerServerDate.getTime());
        return serverDate;
    }
    // END Date

    // Gestion des images
    public Bitmap getImage(String url){
        return imageHelper.getImage(url);
    }
    public Bitmap getImageFromSd(String imageUrl) {
        return imageHelper.getImageFromSd(imageUrl);
    }
    /**
     * The context is cast to Activity, so it must be one; a null or finishing context gives null
     * and starts no download.
     */
    public ImageHelper.BitmapAsyncTask downloadImage(Context context, ImageHelper.ImageDownloadListener imageDownloadListener, final String imageUrl, View targetView, boolean addToCache, boolean addToSd) {
        // Si l'activity qui nous "parle" est en train de se terminer on ne fait rien
        return (context != null && !((Activity) context).isFinishing()) ? imageHelper.downloadImage(imageDownloadListener, imageUrl, targetView, addToCache, addToSd) : null;
    }

    /**
     * Tries the asset with the given prefix, then the default category image path without saving
     * to storage; returns null for a null or finishing Activity.
     */
    public Bitmap getImageFromAssets(Context context, String imageUrl, String imageFileNamePrefix, boolean addToCache, boolean addToSd) {
        Bitmap result = null;
        if (context != null && !((Activity) context).isFinishing()) {
            result = imageHelper.getImageFromAssets(context, imageUrl, imageFileNamePrefix, addToCache, addToSd);
            if (result == null) {
                result = imageHelper.getImageFromAssets(context, imageUrl, Category.getImageDefaultAssetsPath(), addToCache, false);
            }
        }
        return result;
    }

    public void onLowMemory() {
        imageHelper.onLowMemory();
    }

    public void clearImages() {
        imageHelper.clearImages();
    }
    // END Gestion des images

    // Gestion des objets SQLUtils
    public SQLUtils getSqlUtils() {
        return sqlUtils;
    }

    public int getTableSize(String tableName) {
        return sqlUtils.getTableSize(tableName);
    }

    public void printTable(String tableName) {
        sqlUtils.printTable(tableName);
    }

    public void deleteTable(String tableName) {
        sqlUtils.deleteTable(tableName);
    }
    // END Gestion des objets SQLUtils

    public void deleteUser(User u) {
        sqlUtils.deleteUser(u.getId());
    }

    public void deleteLocalUser() {
        sqlUtils.deleteLocalUser();
    }

    public boolean insertOrUpdateUser(User currentUser) {
        boolean result = sqlUtils.insertOrUpdateUser(currentUser);
        return result;
    }

    /**
     * The second argument is passed through unchanged; fidDelete and fidDeleteFromLogin give the
     * removed card number here.
     */
    public boolean insertOrUpdateUser(User currentUser, String oldId) {
        boolean result = sqlUtils.insertOrUpdateUser(currentUser, oldId);
        return result;
    }


    public boolean insertArticle(Article a) {
        Logger.d(" insertArticle " + a.getName() + " depuis le data Manager");
        return sqlUtils.insertArticle(a);
    }

    public boolean insertContributor(Contributor contributor) {
        Logger.d(" insertContributor" + contributor.getEmail() + " depuis le data Manager");
        return sqlUtils.insertContributor(contributor, false);
    }

    public boolean insertContributorListRelation(Contributor contributor) {
        Logger.d(" insertContributorListRelation" + contributor.getEmail() + " depuis le data Manager");
        return sqlUtils.insertContributorListRelation(contributor);
    }

    public boolean insertArticleList(ArrayList<Article> l) {
        return sqlUtils.insertArticleList(l);
    }

    public ArrayList<Category> getCompleteNomenclature() {
        return sqlUtils.getCompleteNomenclature(0, null);
    }


    public ArrayList<Univers> getUniversList() {
        // The level argument selects the depth, as the typed wrappers use it: 0 for univers, 1 for
        // shelves, 2 for families.
        return (ArrayList) sqlUtils.getCategories(0, null);
    }

    public ArrayList<Shelf> getShelfList(Category parent) {
        return (ArrayList) sqlUtils.getCategories(1, parent);
    }

    public ArrayList<Family> getFamilyList(Category parent) {
        return (ArrayList) sqlUtils.getCategories(2, parent);
    }

    public ArrayList<Category> getCategories(int level, Category parent) {
        return (ArrayList) sqlUtils.getCategories(level, parent);
    }

    public Univers getUnivers(long id) {
        // The cast throws ClassCastException when the id belongs to another level.
        return (Univers)sqlUtils.getCategory(id);
    }

    public Shelf getShelf(long id) {
        return (Shelf) sqlUtils.getCategory(id);
    }

    public Family getFamily(long id) {
        return (Family) sqlUtils.getCategory(id);
    }

    public Category getCategory(long id, boolean forceWithArticles) {
        return sqlUtils.getCategory(id, forceWithArticles);
    }

    public Category getCategory(long id) {
        return sqlUtils.getCategory(id);
    }


    /**
     * Results are sorted with an ArticleSearchComparator built from the search text; null and
     * empty results are returned as they are.
     */
    public ArrayList<Article> searchArticles(String search) {
        ArrayList<Article> result = sqlUtils.searchArticles(search);
        if (result != null && !result.isEmpty()) {
            Collections.sort(result, new ArticleSearchComparator(search));
        }
        return result;
    }

    public int getCreatedArticlesAmount() {
        return sqlUtils.getCreatedArticlesAmount();
    }

    public ArrayList<ShoppingList> getShoppingListsLight() {
        return sqlUtils.getShoppingListsLight(null);
    }

    public ArrayList<ShoppingList> getShoppingLists() {
        return getShoppingLists(false);
    }

    /**
     * With checkValidity, returns null at once and, in the background, drops expired articles,
     * saves the changed lists, then synchronizes and posts all lists; without it, returns the
     * stored lists directly.
     */
    public ArrayList<ShoppingList> getShoppingLists(boolean checkValidity) {
        ArrayList<ShoppingList> result = null;
        if (checkValidity) {
            // En tâche de fond : retire les articles expirés puis synchronise et poste les listes
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ShoppingList> shoppingLists = sqlUtils.getShoppingLists(null);
                    if (shoppingLists != null && !shoppingLists.isEmpty()) {
                        Date today = Calendar.getInstance().getTime();
                        for (ShoppingList shoppingList : shoppingLists) {
                            ArrayList<GenericArticle> articlesToRemove = new ArrayList<>();
                            for (Shelf shelf : shoppingList.getShelves()) {
                                for (GenericArticle article : shelf.getArticles()) {
                                    // An article without an end date never expires.
                                    if (article.getValidityEndDateParsed() != null && today.after(article.getValidityEndDateParsed())) {
                                        articlesToRemove.add(article);
                                    }
                                }
                            }
                            if (!articlesToRemove.isEmpty()) {
                                for (GenericArticle article : articlesToRemove) {
                                    shoppingList.removeArticle(article);
                                }
                                // Saving goes through insertOrUpdateShoppingList, so each changed
                                // list also wakes the sync timer.
                                insertOrUpdateShoppingList(shoppingList);
                            }
                        }
                    }
                    // donew true sends every list and, when the server answers with lists, deletes
                    // the local copies before storing the server's.
                    synchroShoppingListsAndPost(shoppingLists, true);
                }
            }).start();
        } else {
            result = sqlUtils.getShoppingLists(null);
        }
        return result;
    }

    /**
     * Refreshes all lists from the server in the background and posts a ShoppingListLoadedEvent.
     */
    public void getShoppingListsWithoutPost() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqlUtils.getShoppingLists(null);
                synchroShoppingListsGet();
            }
        }).start();
    }

    /**
     * Same as getShoppingListsWithoutPost, posting ShoppingListLoadedForConnectionLoginEvent.
     */
    public void getShoppingListsWithoutPostForConnectionLogin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqlUtils.getShoppingLists(null);
                synchroShoppingListsGetForConnectionLogin();
            }
        }).start();
    }

    /**
     * Same as getShoppingListsWithoutPost, posting ShoppingListLoadedForContributorEvent.
     */
    public void getShoppingListsWithoutPostForContributor() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqlUtils.getShoppingLists(null);
                synchroShoppingListsGetForContributor();
            }
        }).start();
    }

    /**
     * Same as getShoppingListsWithoutPost, posting ShoppingListLoadedForContributorListEvent.
     */
    public void getShoppingListsWithoutPostForContributorList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqlUtils.getShoppingLists(null);
                synchroShoppingListsGetForContributorList();
            }
        }).start();
    }

    /**
     * Saves a new list and opens the prepare screen. A local user saves only on the device; a
     * logged user first creates the list on the server on a background thread and, on a positive
     * id, uses it as both local id and API id. Any server failure still saves the list with its
     * local id.
     */
    public void createSynchoList(final ShoppingList shoppingList, final MyListsActivity activity, final String message) {
        User u = getCurrentUser();
        if (u == null || u.isLocalUser()) {
            getInstance().insertOrUpdateShoppingList(shoppingList);
            activity.launchPrepareActivity(true,true, message, shoppingList);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Integer apiId = HttpService.createShoppinglist(shoppingList, getIdClient());
                        if (apiId != null && apiId > 0) {
                            shoppingList.setId(apiId);
                            shoppingList.setApiId(apiId);
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                    getInstance().insertOrUpdateShoppingList(shoppingList );
                    // In this branch the screen call is made from the background thread.
                    activity.launchPrepareActivity(true,true, message, shoppingList);
                }
            }).start();
        }
    }

    /**
     * A local or missing user gets the given lists posted as they are, without any request.
     */
    public void synchroShoppingListsAndPost(ArrayList<ShoppingList> shoppingLists, boolean donew) {
        ArrayList<ShoppingList> shoppingListsMerge = shoppingLists;
        User u = getCurrentUser();
        if (u != null && !u.isLocalUser()) {
            shoppingListsMerge = synchroShoppingLists(shoppingLists, donew);
        }
        BusProvider.getInstance().post(new ShoppingListLoadedEvent(shoppingListsMerge, ShoppingListFragment.FragmentContainer.MY_LISTS));
    }

    /**
     * Posts a ContributorAuthentifiedEvent whose contributor is null for a local user or when the
     * shared sync fails.
     */
    public void synchroSharedShoppingListsAndPost(ArrayList<ShoppingList> shoppingLists, boolean donew) {
        ContributorAuthentifiedEvent cae = new ContributorAuthentifiedEvent();
        User u = getCurrentUser();
        if (u != null && !u.isLocalUser()) {
            cae.setContributor(synchroSharedShoppingLists(shoppingLists, donew));
        }
        BusProvider.getInstance().post(cae);
    }

    /**
     * Stores the server's lists for the current client id and posts the stored copies. The finally
     * block posts the event on every path, so a failure still posts it, without lists.
     */
    public void synchroShoppingListsGet() {
        ShoppingListLoadedEvent event = new ShoppingListLoadedEvent();
        event.setFragmentContainer(ShoppingListFragment.FragmentContainer.MY_LISTS);
        ArrayList<ShoppingList> result = new ArrayList<>();
        String idUser = getIdClient();
        try {
            ApiShoppingList[] listlist = HttpService.synchroGetShoppingLists(idUser);

            for (ApiShoppingList asl : listlist) {
                ArrayList<ApiProduit> listApiProduit = new ArrayList<ApiProduit>();
                listApiProduit.addAll(asl.getApiProduct());
                // Products are stored before the list, so articles, zooms and vouchers exist when
                // the list refers to them.
                checkProductList(listApiProduit);
                ShoppingList sl = asl.toShoppingList();
                // While a local change is pending the list is not written but still counts as
                // stored, so the local copy is read back instead.
                if(insertOrUpdateServerShoppingList(sl)){
                    // The list is read back from the database, so the event holds the stored form.
                    ShoppingList a = sqlUtils.getShoppingList(sl.getId());
                    if(a!=null) {
                        result.add(a);
                    }
                }
            }
            event.setShoppingList(result);
        } catch (Exception e) {
            return;
        } finally {
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Same download as synchroShoppingListsGet, posting ShoppingListLoadedForConnectionLoginEvent.
     */
    public void synchroShoppingListsGetForConnectionLogin() {
        ShoppingListLoadedForConnectionLoginEvent event = new ShoppingListLoadedForConnectionLoginEvent();
        event.setFragmentContainer(ShoppingListFragment.FragmentContainer.MY_LISTS);
        ArrayList<ShoppingList> result = new ArrayList<>();
        String idUser = getIdClient();
        try {
            ApiShoppingList[] listlist = HttpService.synchroGetShoppingLists(idUser);

            for (ApiShoppingList asl : listlist) {
                ArrayList<ApiProduit> listApiProduit = new ArrayList<ApiProduit>();
                listApiProduit.addAll(asl.getApiProduct());
                checkProductList(listApiProduit);
                ShoppingList sl = asl.toShoppingList();
                if(insertOrUpdateServerShoppingList(sl)){
                    ShoppingList a = sqlUtils.getShoppingList(sl.getId());
                    if(a!=null) {
                        result.add(a);
                    }
                }
            }
            event.setShoppingList(result);
        } catch (Exception e) {
            return;
        } finally {
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Same download as synchroShoppingListsGet, posting ShoppingListForLoginLoadedEvent.
     */
    public void synchroShoppingListsGetForLogin() {
        ShoppingListForLoginLoadedEvent event = new ShoppingListForLoginLoadedEvent();
        event.setFragmentContainer(ShoppingListFragment.FragmentContainer.MY_LISTS);
        ArrayList<ShoppingList> result = new ArrayList<>();
        String idUser = getIdClient();
        try {
            ApiShoppingList[] listlist = HttpService.synchroGetShoppingLists(idUser);

            for (ApiShoppingList asl : listlist) {
                ArrayList<ApiProduit> listApiProduit = new ArrayList<ApiProduit>();
                listApiProduit.addAll(asl.getApiProduct());
                checkProductList(listApiProduit);
                ShoppingList sl = asl.toShoppingList();
                if(insertOrUpdateServerShoppingList(sl)){
                    ShoppingList a = sqlUtils.getShoppingList(sl.getId());
                    if(a!=null) {
                        result.add(a);
                    }
                }
            }
            event.setShoppingList(result);
        } catch (Exception e) {
            return;
        } finally {
            BusProvider.getInstance().post(event);
        }
    }


    /**
     * Same download as synchroShoppingListsGet, posting ShoppingListLoadedForContributorEvent.
     */
    public void synchroShoppingListsGetForContributor() {
        ShoppingListLoadedForContributorEvent event = new ShoppingListLoadedForContributorEvent();
        event.setFragmentContainer(ShoppingListFragment.FragmentContainer.MY_LISTS);
        ArrayList<ShoppingList> result = new ArrayList<>();
        String idUser = getIdClient();
        try {
            ApiShoppingList[] listlist = HttpService.synchroGetShoppingLists(idUser);

            for (ApiShoppingList asl : listlist) {
                ArrayList<ApiProduit> listApiProduit = new ArrayList<ApiProduit>();
                listApiProduit.addAll(asl.getApiProduct());
                checkProductList(listApiProduit);
                ShoppingList sl = asl.toShoppingList();
                if(insertOrUpdateServerShoppingList(sl)){
                    ShoppingList a = sqlUtils.getShoppingList(sl.getId());
                    if(a!=null) {
                        result.add(a);
                    }
                }
            }
            event.setShoppingList(result);
        } catch (Exception e) {
            return;
        } finally {
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Same download as synchroShoppingListsGet, posting ShoppingListLoadedForContributorListEvent.
     */
    public void synchroShoppingListsGetForContributorList() {
        ShoppingListLoadedForContributorListEvent event = new ShoppingListLoadedForContributorListEvent();
        event.setFragmentContainer(ShoppingListFragment.FragmentContainer.MY_LISTS);
        ArrayList<ShoppingList> result = new ArrayList<>();
        String idUser = getIdClient();
        try {
            ApiShoppingList[] listlist = HttpService.synchroGetShoppingLists(idUser);

            for (ApiShoppingList asl : listlist) {
                ArrayList<ApiProduit> listApiProduit = new ArrayList<ApiProduit>();
                listApiProduit.addAll(asl.getApiProduct());
                checkProductList(listApiProduit);
                ShoppingList sl = asl.toShoppingList();
                if(insertOrUpdateServerShoppingList(sl)){
                    ShoppingList a = sqlUtils.getShoppingList(sl.getId());
                    if(a!=null) {
                        result.add(a);
                    }
                }
            }
            event.setShoppingList(result);
        } catch (Exception e) {
            return;
        } finally {
            BusProvider.getInstance().post(event);
        }
    }
    /**
     * Synchronise l'ensemble des shoppingslists avec le serveur
     *
     * @param shoppingLists
     */
    private ArrayList<ShoppingList> synchroShoppingLists(ArrayList<ShoppingList> shoppingLists, boolean donew) {
        Logger.d("synchroShoppingLists");
        ArrayList<ShoppingList> shoppingListsMerge;
        // donew sends every list and lets the server's copies replace the local ones.
        if (donew) {
            shoppingListsMerge = synchroShoppingListsAll(shoppingLists, true);
        } else {
            boolean migrationDone = false;
            ArrayList<ShoppingList> shoppingListsReadySynchro = new ArrayList<ShoppingList>();
            ArrayList<ShoppingList> shoppingListsNotSynchro = new ArrayList<ShoppingList>();
            for (ShoppingList sl : shoppingLists) {
                // Lists not yet ready are sent only in the three cases below; any other such list
                // waits for a later sync.
                if (sl.isReadySyncho()) {
                    shoppingListsReadySynchro.add(sl);
                } else {
                    // EST-CE QUE C'EST UNE MIGRATION ???
                    if (sl.getOwnerEmail() == null) {
                        // A null or empty owner e-mail marks a list from before migration: it is
                        // sent, deleted locally so the server copy replaces it, and the migration
                        // is marked ended.
                        shoppingListsReadySynchro.add(sl);
                        sqlUtils.deleteShoppingList(sl);
                        migrationDone = true;
                    } else if (sl.getOwnerEmail().equals("")) {

                        shoppingListsReadySynchro.add(sl);
                        sqlUtils.deleteShoppingList(sl);
                        migrationDone = true;
                    } else if (sl.getApiId() == -100) {
                        shoppingListsReadySynchro.add(sl);
                        sqlUtils.deleteShoppingList(sl);
                    }
                    shoppingListsNotSynchro.add(sl);
                }
            }
            // The migration snapshot is emptied once any old list has been sent.
            if (migrationDone) {
                getSettings().saveMigrationData("");
                getSettings().saveMigrationEnded(true);
            }
            shoppingListsMerge = synchroShoppingListsAll(shoppingListsReadySynchro, false);
        }
        return shoppingListsMerge;
    }

    /**
     * Same partition as synchroShoppingLists for shared lists, without the -100 case; the result
     * is the contributor returned by the shared sync.
     */
    private AuthentifiedContributor  synchroSharedShoppingLists(ArrayList<ShoppingList> shoppingLists, boolean donew) {
        Logger.d("synchroShoppingLists");

        ArrayList<ShoppingList> shoppingListsReadySynchro = new ArrayList<>();
        ArrayList<ShoppingList> shoppingListsNotSynchro = new ArrayList<>();

        boolean migrationDone = false;
        for (ShoppingList sl : shoppingLists){
            if(sl.isReadySyncho()){
                shoppingListsReadySynchro.add(sl);
            } else {
                if (sl.getOwnerEmail() == null) {
                    shoppingListsReadySynchro.add(sl);
                    sqlUtils.deleteShoppingList(sl);
                    migrationDone = true;
                } else if (sl.getOwnerEmail().equals("")) {
                    shoppingListsReadySynchro.add(sl);
                    sqlUtils.deleteShoppingList(sl);
                    migrationDone = true;
                }
                shoppingListsNotSynchro.add(sl);
            }
        }
        if (migrationDone) {
            getSettings().saveMigrationData("");
            getSettings().saveMigrationEnded(true);
        }
        return synchroSharedShoppingListsAll(shoppingListsReadySynchro,false);
    }

    /**
     * Sends the lists with the pending deletions, stores the server's lists, then returns the
     * stored lists owned by the current user's e-mail. If none match, all stored lists are
     * returned; if none are stored, the lists just stored from the server are returned.
     */
    private ArrayList<ShoppingList> synchroShoppingListsAll(ArrayList<ShoppingList> shoppingLists, boolean dodelete) {
        ArrayList<ShoppingList> retour = new ArrayList<>();
        ArrayList<ShoppingList> retour2;
        Logger.d("synchorShoppingListsAll ");
        String idClient = getIdClient();
        try {
            // suppressListIds carries the ids whose deletion failed earlier.
            ApiShoppingList[] apiShoppingLists = HttpService.synchroShoppingLists(shoppingLists, suppressListIds, idClient);

            if (apiShoppingLists != null) {
                // Only a non-empty answer removes the local copies and clears the pending
                // deletions, so an empty answer keeps both for the next attempt.
                if (apiShoppingLists.length > 0) {
                    if (dodelete && shoppingLists != null && shoppingLists.size() > 0) {
                        sqlUtils.deleteShoppingList(shoppingLists);
                    }
                    suppressListIds.clear();

                }
                for (ApiShoppingList asl : apiShoppingLists) {
                    ArrayList<ApiProduit> listApiProduit = new ArrayList<>();
                    listApiProduit.addAll(asl.getApiProduct());
                        checkProductList(listApiProduit);
                    ShoppingList sl = asl.toShoppingList();
                    if (insertOrUpdateServerShoppingList(sl)) {
                        ShoppingList a = sqlUtils.getShoppingList(sl.getId());
                        if (a != null) {
                            retour.add(a);
                        }
                    }
                }



            }
        } catch (Exception e) {

        }

        // Read after the merge, whatever happened above; a failed request therefore still returns
        // the stored lists.
        retour2 = sqlUtils.getShoppingListsLight(null);

        if (retour2 != null && retour2.size() > 0) {
            ArrayList<ShoppingList> retour3 = new ArrayList<>();

            for (ShoppingList sl : retour2) {

                // Example: three stored lists, two owned by the current e-mail and one by another,
                // return the two.
                if (sl.getOwnerEmail().equals(getInstance().getCurrentUser().getEmail())) {

                    retour3.add(sl);
                }
            }
            if (retour3 != null && retour3.size() > 0) {
                retour2 = retour3;
            }
        }

        if (retour2 == null || retour2.size() < 1) {
                retour2 = retour;

        }
        return retour2;
    }

    /**
     * Sends the shared lists with the contributor number of the first one; any failure, an empty
     * list included, returns null.
     */
    private AuthentifiedContributor synchroSharedShoppingListsAll(ArrayList<ShoppingList> shoppingLists, boolean dodelete) {
        ArrayList<ShoppingList> retour = new ArrayList<>();
        AuthentifiedContributor retour2 = null;
        Logger.d("synchorShoppingListsAll ");
        String idClient = getIdClient();
        try {
            retour2= HttpService.synchroSharedShoppingLists(shoppingLists, suppressListIds, idClient, shoppingLists.get(0).getContributorNumber());

        } catch (Exception e) {

        }


        return retour2;
    }

    public void clearAllShoppingList(ApiShoppingList[] apiShoppingLists) {
        sqlUtils.deleteAllShoppingListForSynchro(apiShoppingLists);
    }

    public int getOldShoppingListsNb(int currentListId) {
        return sqlUtils.getOldShoppingListsNb(currentListId);
    }

    public ArrayList<ShoppingList> getOldShoppingListsSync(int currentListId) {
        return sqlUtils.getOldShoppingLists(currentListId);
    }

    /**
     * Posts the old lists as a ShoppingListLoadedEvent for the OLD_LISTS container.
     */
    public void getOldShoppingListsAsync(final int currentListId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new ShoppingListLoadedEvent(sqlUtils.getOldShoppingLists(currentListId), ShoppingListFragment.FragmentContainer.OLD_LISTS));
            }
        }).start();
    }

    public ShoppingList getShoppingList(int shoppingListId) {
        Logger.d("getShoppingList(int shoppingListId)");
        return sqlUtils.getShoppingList(shoppingListId);
    }

    public ArrayList<ShoppingList> getShoppingListByName(String shoppingListName) {
        return sqlUtils.getShoppingListByName(shoppingListName);
    }

    /**
     * Removes the list from the recent lists and, if it was the default, resets the default id to
     * -1 before deleting it.
     */
    public boolean deleteShoppingList(final ShoppingList shoppingList) {
        deleteFromRecentShoppingLists(shoppingList);
        if (getDefaultShoppingListId() == shoppingList.getId()) {
            saveDefaultShoppingListId(-1);
        }
        return synchroDeleteShoppingList(shoppingList);
    }

    public boolean deleteAllShoppingList() {

        return sqlUtils.deleteShoppingLists() > 0;
    }



    /**
     * Deletes locally at once and returns whether a row was removed; the server deletion runs in
     * the background. A false server answer queues the API id in suppressListIds for the next
     * sync; an exception is only printed.
     */
    public boolean synchroDeleteShoppingList(final ShoppingList shoppingList) {
        boolean retour = sqlUtils.deleteShoppingList(shoppingList) > 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Lists with an API id below zero were never on the server and need no
                    // request.
                    if (shoppingList.getApiId() > -1) {
                        if (!HttpService.deleteShoppingList(shoppingList, getIdClient())) {
                            suppressListIds.add(Integer.valueOf(shoppingList.getApiId()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return retour;
    }

    public boolean insertOrUpdateShoppingList(ShoppingList shoppingList) {
        boolean retour = insertOrUpdateShoppingList(shoppingList,true);
        return retour;
    }

    /**
     * Synchronized like insertOrUpdateServerShoppingList, so a server copy cannot be written
     * between the local save and sendTask.
     */
    public synchronized boolean insertOrUpdateShoppingList(ShoppingList shoppingList, boolean dosynchro) {
        boolean retour = sqlUtils.insertOrUpdateShoppingList(shoppingList);
        if (retour && dosynchro) {
            // Only a successful local save wakes the timer.
            synChroShopingListTimer.sendTask();
        }
        return retour;
    }

    /**
     * Stores a list as the server sent it, unless a local change still waits for the sync to send
     * it: that change is kept, and the sync's answer brings the server's list later.
     */
    private synchronized boolean insertOrUpdateServerShoppingList(ShoppingList shoppingList) {
        return synChroShopingListTimer.isPending() || sqlUtils.insertOrUpdateShoppingList(shoppingList);
    }

    /**
     * Saves without waking the sync timer, so the change is sent only with a later sync.
     */
    public boolean simpleInsertOrUpdateShoppingList(ShoppingList shoppingList) {
        boolean retour = insertOrUpdateShoppingList(shoppingList, false);
        Logger.d("simpleInsertOrUpdateShoppingList "+retour);
        return retour;
    }

    public boolean insertCatalogList(ArrayList<CatalogDetails> catList) {
        return sqlUtils.insertOrUpdateCatalogList(catList);
    }

    public boolean insertOrUpdateCatalog(CatalogDetails catalogDetails) {
        return sqlUtils.insertOrUpdateCatalog(catalogDetails);
    }

    /**
     * Returns null when nothing is stored, otherwise the catalogs whose end date is after now,
     * which may be an empty list.
     */
    public ArrayList<CatalogDetails> getCatalogListFromSql(){
        ArrayList<CatalogDetails> catalogDetailsListFromSql = sqlUtils.getCatalogs();
        ArrayList<CatalogDetails> catalogActiveList = null;
        if (catalogDetailsListFromSql != null && !catalogDetailsListFromSql.isEmpty()) {
            catalogActiveList = new ArrayList<>();
            for (CatalogDetails catalogDetails : catalogDetailsListFromSql) {
                Date today = Calendar.getInstance().getTime();
                if (catalogDetails.getEndDateParsed().after(today)) {
                    catalogActiveList.add(catalogDetails);
                }
            }
        }
        return catalogActiveList;
    }

    public CatalogDetails getCatalogFromSql(int catalogId){
        return sqlUtils.getCatalog(catalogId);
    }

    public void deleteCatalog(CatalogDetails catalogDetails){
        sqlUtils.deleteCatalog(catalogDetails);
    }

    public void deleteContributor(Long contributorNumber){
        sqlUtils.deleteContributor(contributorNumber);
    }

    /**
     * Removes the contributor and the relations that tie it to lists.
     */
    public void deleteContributorAndRelation(Long contributorNumber){
        sqlUtils.deleteContributor(contributorNumber);
        sqlUtils.deleteContributorRelation(contributorNumber);
    }

    public boolean insertZoom(CatalogDetails.Zoom catalogZoom){
        return sqlUtils.insertOrUpdateZoom(catalogZoom);
    }

    public CatalogDetails.Zoom getZoom(long itmCode){
        return sqlUtils.getZoom(itmCode);
    }

    public boolean insertCatalogArticle(CatalogArticle catalogArticle){
        return sqlUtils.insertOrUpdateCatalogArticle(catalogArticle);
    }

    public CatalogArticle getCatalogArticleFromSql(int id){
        return sqlUtils.getCatalogArticle(id);
    }

    public Store getStore(String idStore) {
        return sqlUtils.getStore(idStore);
    }

    public void removeSharedListAndPost(ShoppingList listToRemove, Boolean dopost)
    {
        // Synchronizes this single shared list through the shared sync and posts a
        // ContributorAuthentifiedEvent.
        ArrayList<ShoppingList> shoppingLists = new ArrayList<>();

        shoppingLists.add(listToRemove);
        synchroSharedShoppingListsAndPost(shoppingLists,false);
    }

    /**
     * The image is set only when the download gave a bitmap; a failure leaves the view unchanged.
     */
    public void loadMapImage(Context context, final ImageView imageView, String mapMarkerPicurl) {

        getInstance().downloadImage(context,new ImageHelper.ImageDownloadListener() {

            @Override
            public void onImageDownloaded(String imageUrl, Bitmap bitmap,View View) {
                if(bitmap != null){
                        imageView.setImageBitmap(bitmap);

                }
            }
        }, mapMarkerPicurl, null, true, false);
    }

    /**
     * Posts a BenefitsImageLoadedEvent either at once when the image is cached or when the
     * download ends, whatever the bitmap.
     */
    public void loadImage(Context context, final String benefitImageUrl) {
        if (getImage(benefitImageUrl) == null) {

            getInstance().downloadImage(context,new ImageHelper.ImageDownloadListener() {

                @Override
                public void onImageDownloaded(String imageUrl, Bitmap bitmap,View View) {
                    BusProvider.getInstance().post(new BenefitsImageLoadedEvent());
                }
            }, benefitImageUrl, null, true, false);


        } else {
            BusProvider.getInstance().post(new BenefitsImageLoadedEvent());
        }

    }

    /**
     * Makes sure every product of a server list has its local records before the list is stored.
     * typeProduit 3 gets a zoom and catalog article when none exists; 4 also stores an article
     * built from the saved voucher with that id; 1 and 2 get an article when none has that id.
     */
    public void checkProductList(ArrayList<ApiProduit> productsFromWS) {
        for (ApiProduit produit : productsFromWS){

                if (produit.typeProduit == 3 && getInstance().getZoom(produit.idProduit)==null) {

                    getInstance().insertZoom(produit.toZoomArticle());
                    getInstance().insertCatalogArticle(produit.toCatalogArticle());
                }
                if (produit.typeProduit == 4) {
                    // getPersonalBenefitV2 returns an object even when nothing is stored, so the
                    // voucher is used only when its stored id parses to a non-zero value.
                    if (getInstance().getPersonalBenefitV2(produit.idProduit.intValue())!=null&&Integer.valueOf(getInstance().getPersonalBenefitV2(produit.idProduit.intValue()).getId()) != 0) {
                        Load2CardVoucher pb = getInstance().getPersonalBenefitV2(produit.idProduit.intValue());
                        PersonalBenefitArticle pba = new PersonalBenefitArticle(pb);
                        getInstance().insertArticle(pba);
                    }

                    if (getInstance().getZoom(produit.idProduit) == null) {
                        getInstance().insertZoom(produit.toZoomArticle());
                        getInstance().insertCatalogArticle(produit.toCatalogArticle());
                    }
                }
                if (produit.typeProduit == 1 || produit.typeProduit == 2) {
                    // toArticle is called for the lookup and again for the insert, so each call
                    // builds a new article.
                    if (getInstance().getSqlUtils().getArticle(produit.toArticle().getId()) == null) {
                        getInstance().insertArticle(produit.toArticle());
                    } else {
                        if (produit.typeProduit == 2&&produit.toArticle().getName()!=getInstance().getSqlUtils().getArticle(produit.toArticle().getId()).getName()) {
                            Article article = produit.toArticle();
                            Article toUpdate = Article.createArticle(produit.toArticle().getName());


                        }
                    }
                }


        }

    }

    /** re load LIST */

    public void loadPersonnalBenefitsV2() {

        // Downloads the available vouchers and categories on the calling thread, stores them in
        // settings, fills mPersonalBenefitListV2 and posts a BenefitsListWs1Event from the finally
        // block.
        ArrayList<Load2CardVoucher> avantages;
        ArrayList<BenefitCategory> categories;

        ArrayList<Load2CardVoucher> avantagesLocal = new ArrayList<>();
        ArrayList<Load2CardVoucher> allLoadedAvantage = new ArrayList<>();
        // Vouchers stored before the download, read before they are cleared below.
        if(getAllPersonalBenefitV2()!=null && getAllPersonalBenefitV2().size()>0){
        avantagesLocal = getAllPersonalBenefitV2();}



        BenefitsListWs1Event result = new BenefitsListWs1Event();
        result.setIsNewBenefitLoaded(false);
        try {
            avantages = HttpService.getLoad2CardWs1();
            categories = HttpService.getCategoriesLoad2CardWs4();
            // Stored vouchers are replaced only when the answer has some; an empty answer leaves
            // them and reports the list as not loaded.
            if (avantages != null && avantages.size() != 0) {
                clearPersonnalBenefit();
                result.setAvantages(avantages);
                result.setIsBenefitListLoaded(true);
                for (int x=0;x<avantages.size();x++) {
                    getInstance().savePersonalBenefitV2(avantages.get(x));

                    if(avantagesLocal!=null && avantagesLocal.size() >0) {
                        for (Load2CardVoucher localPb : avantagesLocal) {
                            if (localPb.getId().equals(avantages.get(x).getId())) {
                                if (localPb != avantages.get(x)) {
                                    result.setIsNewBenefitLoaded(true);
                                }
                            }
                        }
                    }
                    ApiProduit produit= new ApiProduit();
                    produit.fromPersonnalBenefitV2(avantages.get(x));
                    // Each voucher product gets a zoom and catalog article when none exists.
                    if(getInstance().getZoom(produit.idProduit) == null) {
                        getInstance().insertZoom(produit.toZoomArticle());
                        getInstance().insertCatalogArticle(produit.toCatalogArticle());
                    }
                }
                // Categories are replaced only when the server sent some.
                if(categories != null && categories.size()>0){
                    clearAllBenefitCategories();
                    for (BenefitCategory bc : categories){
                        getInstance().savePersonalBenefitCategoryV2(bc);
                    }
                }
            } else {
                result.setIsBenefitListLoaded(false);
            }

            // Vouchers already filtered for the user's PdV by loadLoadedPersonnalBenefitsV2 take
            // priority; otherwise the full download is shown.
            if(getInstance().mPersonalBenefitListForMyPdvV2 !=null&&getInstance().mPersonalBenefitListForMyPdvV2.size()>0){
                if (mPersonalBenefitListV2 != null) {
                    getInstance().mPersonalBenefitListV2.clear();
                } else {
                    getInstance().mPersonalBenefitListV2 = new ArrayList<Load2CardVoucher>();
                }
                getInstance().mPersonalBenefitListV2.addAll(mPersonalBenefitListForMyPdvV2);
            }else {
                if (mPersonalBenefitListV2 != null) {
                    getInstance().mPersonalBenefitListV2.clear();
                } else {
                    getInstance().mPersonalBenefitListV2 = new ArrayList<Load2CardVoucher>();
                }
                getInstance().mPersonalBenefitListV2.addAll(avantages);
            }

        } catch (IOException e) {
            result.setErrorCode("");
            result.setErrorMessage(e.getMessage());
            result.setIsBenefitListLoaded(false);

            e.printStackTrace();
        } catch (NetworkException e) {
            result.setErrorCode(String.valueOf(e.getErrorCode()));
            result.setErrorMessage(e.getMessage());
            result.setIsBenefitListLoaded(false);
            e.printStackTrace();
        } finally {
            BusProvider.getInstance().post(result);
        }
    }

    /**
     * Asks which known vouchers are loaded on the card and which are available at the user's PdV,
     * updates the settings, the in-memory lists and the BatchHelper counters, and posts a
     * BenefitsListWs2Event from the finally block.
     */
    public void loadLoadedPersonnalBenefitsV2() {

        // Ids from the answer are matched against all vouchers known on the device, available and
        // loaded.
        ArrayList<Load2CardVoucher>mLoadedPersonalBenefitListV2all =new ArrayList<>();
        mLoadedPersonalBenefitListV2all.addAll(getInstance().getAllPersonalBenefitV2());
        mLoadedPersonalBenefitListV2all.addAll(getInstance().getAllLoadedPersonalBenefit());


        BenefitsListWs2Event result = new BenefitsListWs2Event();
        result.setIsNewBenefitLoaded(false);

        try {
            // The preferred PdV is used when set, else the card's PdV.
            String pdv="";
            if(currentUser.getPdvPref()!=null && ! currentUser.getPdvPref().equals("")){
                pdv = currentUser.getPdvPref();
            }else{
                pdv=currentUser.getPdvFid();
            }

            Long[] avantages = HttpService.postLoad2CardWs2(currentUser.getNumfid(),pdv);

                if (avantages != null&&avantages.length>0)
                {

                    // The last entry holds the number of loaded vouchers, which precede it
                    ArrayList<Load2CardVoucher> myAvantages  = new ArrayList<>();
                    // Example: answer [11, 12, 13, 21, 22, 2]: the last value 2 is the count, so
                    // ids 21 and 22 at positions 3 and 4 are loaded, and 11, 12 and 13 at
                    // positions 0 to 2 are available.
                    Long nbrAvanteges = avantages[avantages.length-1];
                    // Runs from length − 1 − count up to length − 2, the entries just before the
                    // count.
                    for (int x = (int) (avantages.length -1- nbrAvanteges);x<=avantages.length-2;x++){
                        for(Load2CardVoucher voucher:mLoadedPersonalBenefitListV2all){
                            if (voucher.getId().equals(String.valueOf(avantages[x]))){
                                myAvantages.add(voucher);
                            }
                        }

                    }
                    ArrayList<Load2CardVoucher> allAvantagesForMyPdv  = new ArrayList<>();
                    // Runs from 0 up to length − (count + 2), the entries before the loaded ones;
                    // only vouchers whose end date is still ahead are kept.
                    for (int x = 0;x<=avantages.length-(nbrAvanteges+2);x++){
                        for(Load2CardVoucher voucher:mLoadedPersonalBenefitListV2all){
                            // The end date is treated as seconds since the epoch, hence the
                            // multiplication by 1000 before building the Date.
                            if (voucher.getId().equals(String.valueOf(avantages[x]))&&(new Date(Long.parseLong(voucher.getEndDate())*1000)).after(new Date())){
                                allAvantagesForMyPdv.add(voucher);
                            }
                        }

                    }

                    // Available vouchers in settings are replaced only when at least one matched.
                    if(allAvantagesForMyPdv!=null&&allAvantagesForMyPdv.size()>0){
                        getInstance().clearPersonnalBenefit();
                        for (Load2CardVoucher pb : allAvantagesForMyPdv)
                        {
                            getInstance().savePersonalBenefitV2(pb);
                        }
                        if (mPersonalBenefitListForMyPdvV2 != null) {
                            mPersonalBenefitListForMyPdvV2.clear();
                        }
                        else {
                            mPersonalBenefitListForMyPdvV2 = new ArrayList<Load2CardVoucher>();
                        }
                        getInstance().mPersonalBenefitListForMyPdvV2.addAll(allAvantagesForMyPdv);
                    }

                    if(myAvantages!=null&&myAvantages.size()>0){

                        // Loaded vouchers in settings are replaced by the matched ones.
                        getInstance().clearLoadedPersonnalBenefit();
                        int counter=0;
                        for (Load2CardVoucher pb : myAvantages)
                        {
                            // The order of the server answer is recorded on each loaded voucher,
                            // starting at 0.
                            pb.setOrderForLoaded(counter);

                            counter++;

                        }
                        result.setAvantages(myAvantages);
                        result.setIsBenefitListLoaded(true);

                        if (mLoadedPersonalBenefitListV2 != null) {
                            mLoadedPersonalBenefitListV2.clear();
                        }
                        else {
                            mLoadedPersonalBenefitListV2 = new ArrayList<Load2CardVoucher>();
                        }
                        getInstance().mLoadedPersonalBenefitListV2.addAll(myAvantages);
                        for (Load2CardVoucher pb : myAvantages)
                        {

                            getInstance().saveLoadedPersonalBenefit(pb);

                        }
                        result.setIsNewBenefitLoaded(true);
                    } else {
                        result.setIsBenefitListLoaded(false);
                    }
                    // With the example answer, 6 − 1 − 2 gives 3 vouchers not loaded.
                    long remainingAvantages = avantages.length-1 -nbrAvanteges;
                    BatchHelper.setUserMatNotLoadedValue(String.valueOf(remainingAvantages));
                    BatchHelper.setUserMatLoaded(String.valueOf(getInstance().getAllLoadedPersonalBenefit().size()));
                    if(getInstance().getAllLoadedPersonalBenefit().size()>0) {
                        BatchHelper.setUserMatLoaded(String.valueOf(getInstance().getAllLoadedPersonalBenefit().size()));
                        int totalInt=0;
                        if(getInstance().getAllLoadedPersonalBenefit().size()>0) {
                            float total = 0;
                            for (Load2CardVoucher pb : getInstance().getAllLoadedPersonalBenefit()) {
                                total = total + Float.valueOf(pb.getAmount());
                            }
                            // Amounts are summed as floats and sent in hundredths; for example
                            // 1.50 and 0.75 give 225.
                            totalInt = (int) (total * 100);
                            BatchHelper.setUserMatLoadedValue(String.valueOf(totalInt));
                        }

                    }
                    else{
                        BatchHelper.setUserMatLoadedValue("0");
                    }


                }

        } catch (Exception e) {
           // Any failure, a missing user included, is swallowed; the event posted below then holds
           // only the values set before it.
           String message= e.getMessage();

        } finally {
            BusProvider.getInstance().post(result);
        }
    }

    /**
     * Sends the item codes of the given vouchers to load them on the card and posts a
     * BenefitsListWs3Event with the loaded and failed results and the server's message; any
     * failure posts the event with nothing set.
     */
    public void upLoadLoadedPersonnalBenefitsV2(ArrayList<Load2CardVoucher> PbList) {

        BenefitsListWs3Event result = new BenefitsListWs3Event();

        int index = 0;
        String[] idList = new String[PbList.size()];
        for (Load2CardVoucher article : PbList)
        {
            // Each voucher is sent by its item code, in list order.
            idList[index++] = String.valueOf(article.getItmCode());
        }

        try {
            Load2CardResult avantages = HttpService.postLoad2CardWs3(currentUser.getNumfid(), currentUser.getEmail(), idList);
            if (avantages != null) {
               result.setLoaded(avantages.getLoaded());
               result.setFailed(avantages.getFailed());
                result.setErrorMessage(avantages.getCatalinaMsg());


            }
        } catch (Exception e) {

        } finally {
            BusProvider.getInstance().post(result);
        }
    }

	/**
	 * Same request as upLoadLoadedPersonnalBenefitsV2, reported through
	 * ActivityBenefitsListWs3Event.
	 */
	public void upLoadLoadedPersonnalBenefitsV2ForBenefitActivity(ArrayList<Load2CardVoucher> PbList){
		final ActivityBenefitsListWs3Event result = new ActivityBenefitsListWs3Event();

		String[] idList = new String[PbList.size()] ;
		int index = 0;
		for (Load2CardVoucher article : PbList) {
			idList[index++] = String.valueOf(article.getItmCode());

		}
		Load2CardResult avantages = null;
		try {
			avantages = HttpService.postLoad2CardWs3(currentUser.getNumfid(), currentUser.getEmail(), idList);
			if(avantages != null){
				result.setLoaded(avantages.getLoaded());
				result.setFailed(avantages.getFailed());
				result.setErrorMessage(avantages.getCatalinaMsg());
			}
			
		} catch (Exception e) {
			// Failures leave the event empty; it is still posted below
		} finally{
			// Respond with results !
			BusProvider.getInstance().post(result);
		}
	}
	
	/**ASYNC CALLS**/
	public void loadContributorForLogin(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetches the user's contributors and, on a non-empty answer, replaces all stored
				// contributor relations with those of contributors whose state is true; posts a
				// ContributorForLoginListEvent from finally in every case.
				ContributorForLoginListEvent result = new ContributorForLoginListEvent();
				result.setIsContributorListLoaded(false);
				try {
					//Dispatched Http call
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					// An empty answer counts as not loaded and leaves the stored relations
					// untouched.
					if(contributor == null || contributor.size() == 0){
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						//Set results
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
						//Store in DB
						DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
						for(Contributor contrib : contributor){
							// Contributors whose state is false are neither stored nor related,
							// though they stay in the event.
							if(contrib.getStateValueBool() == true){
								DataManager.this.insertContributor(contrib);
								DataManager.this.insertContributorListRelation(contrib);
							}


						}
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				}finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}

	public void loadContributorForShoppingList(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same loading and storage as loadContributorForLogin, reported through
				// ContributorForShoppingListEvent; IllegalStateException is caught as well.
				ContributorForShoppingListEvent result = new ContributorForShoppingListEvent();
				result.setIsContributorListLoaded(false);
				try {
					//Dispatched Http call
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					if(contributor == null || contributor.size() == 0){
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						//Set results
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
						//Store in DB
						DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
						for(Contributor contrib : contributor){
							if(contrib.getStateValueBool() == true){
								DataManager.this.insertContributor(contrib);
								DataManager.this.insertContributorListRelation(contrib);
							}


						}
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				}catch (IllegalStateException e) {
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				}
				finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}

	public void loadContributorForUserProfile(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same as the other loaders, except that an empty answer counts as loaded and
				// still clears every relation; reported through ContributorForUserProfileEvent.
				ContributorForUserProfileEvent result = new ContributorForUserProfileEvent();
				result.setIsContributorListLoaded(false);
				try {
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					if(contributor == null){
						//No results
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
						//Store in DB
						DataManager.this.getSqlUtils().deleteAllContributorRelation();

						for(Contributor contrib : contributor){
							if(contrib.getStateValueBool() == true){
								DataManager.this.insertContributor(contrib);
								DataManager.this.insertContributorListRelation(contrib);

							}
						}
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NullPointerException e) {
                    result.setErrorCode("");
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListLoaded(false);
                    e.printStackTrace();
                }catch (IllegalStateException e) {
                    result.setErrorCode("");
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListLoaded(false);
                    e.printStackTrace();
                }
				finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}


	public void loadContributorForContributorManage(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stores every returned contributor and relation, whatever their state; reported
				// through ContributorForContributorManageEvent.
				ContributorForContributorManageEvent result = new ContributorForContributorManageEvent();
				result.setIsContributorListLoaded(false);
				try {
					//Dispatched Http call
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					if(contributor == null || contributor.size() == 0){
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						//Set results
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
						//Store in DB
						DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
						for(Contributor contrib : contributor){
								DataManager.this.insertContributor(contrib);
								DataManager.this.insertContributorListRelation(contrib);
							}
						}
					
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	
	public void loadContributor(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same storage rule as loadContributorForLogin, reported through
				// ContributorListEvent.
				ContributorListEvent result = new ContributorListEvent();
				result.setIsContributorListLoaded(false);
				try {
					//Dispatched Http call
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					if(contributor == null || contributor.size() == 0){
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						//Set results
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
						//Store in DB
						DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
						for(Contributor contrib : contributor){
							if(contrib.getStateValueBool() == true){
								DataManager.this.insertContributor(contrib);
								DataManager.this.insertContributorListRelation(contrib);
							}
							

						}
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	
	
	public void loadContribuable(final User user){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetches the contributors and posts a ContributorListEvent without storing
				// anything.
				ContributorListEvent result = new ContributorListEvent();
				result.setIsContributorListLoaded(false);
				try {
					ArrayList<Contributor> contributor = HttpService.getContributors(user,String.valueOf(Calendar.getInstance().getTime().getTime()));
					if(contributor == null || contributor.size() == 0){
						//No results
						result.setContributor(null);
						result.setIsContributorListLoaded(false);
					}
					else{
						//Set results
						result.setContributor(contributor);
						result.setIsContributorListLoaded(true);
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorListLoaded(false);
					e.printStackTrace();
				} finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}

	public void deleteContributor(final User user, final String idContributeur){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Deletes the contributor on the server only; no local row is removed here, and a
				// ContributorDeleteEvent is posted from finally.
				ContributorDeleteEvent result = new ContributorDeleteEvent();
				result.setIsContributorDeleted(false);
				try {
					//Dispatched Http call
					HttpService.deleteContributors(user, idContributeur);
					result.setIsContributorDeleted(true);
				} catch (IOException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (AuthenticationException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (NetworkException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (RefClientException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
					
				}finally {
					if(result.getIsContributorDeleted()){
					}
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	/**
	 * Removes the given lists from a contributor in the background and posts a ContributorDeleteEvent.
	 */
	public void deleteListsContributor(final String idContributeur, final int[] idsLists){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorDeleteEvent result = new ContributorDeleteEvent();
				result.setIsContributorDeleted(false);
				try {
					//Dispatched Http call
					HttpService.deleteListContributors(idContributeur, idsLists);
					result.setIsContributorDeleted(true);
				} catch (IOException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (AuthenticationException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (NetworkException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
				} catch (RefClientException e) {
					// Report errors !
					e.printStackTrace();
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorDeleted(false);
					
				}finally {
					if(result.getIsContributorDeleted()){
						// The lists I left go from the phone
						for (ShoppingList sl : getContribuableShoppingList()) {
							for (int idList : idsLists) {
								if (sl.getApiId() == idList) {
									sqlUtils.deleteShoppingList(sl);
								}
							}
						}
					}
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	
	/**
	 * Invites a contributor in the background, stores the returned contributors
	 * and posts a ContributorInvitedEvent.
	 */
	public void sendContributorInvite(final User user, final String firstName,
										final String email,final String code, final ArrayList<Integer> listNumbers){
		//Delegate processing to background thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContributorInvitedEvent result = new ContributorInvitedEvent();
				result.setIsContributorInvited(false);
				try {
					//Dispatched Http call
					ArrayList<Contributor> contributor = HttpService.inviteContributor(user,
											email, firstName, code, listNumbers);
					if(contributor != null){
						
						result.setContributor(contributor);
						result.setIsContributorInvited(true);
					}else{
						//at this point lets return null
						result.setContributor(null);
						result.setIsContributorInvited(false);
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorInvited(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorInvited(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorInvited(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorInvited(false);
					e.printStackTrace();
				} finally {
					// Done in finally so a returned list is stored whatever followed; a non-empty
					// list replaces every stored contributor relation.
					if(result.getContributor() != null && result.getContributor().size() > 0){
						DataManager.getInstance().getSqlUtils().deleteAllContributorRelation();
						for(Contributor tempContributor : result.getContributor()){
							DataManager.getInstance().getSqlUtils().insertContributor(tempContributor, false);
							DataManager.getInstance().getSqlUtils().insertContributorListRelation(tempContributor);
						}
					}
					
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
	/**
	 * Authenticates an invited contributor with the given e-mail and code, stores
	 * the shared lists and the contributor, and posts a ContributorAuthentifiedEvent.
	 */
	public void sendContributorInviteResponse(final String email,final String code){
		new Thread(new Runnable() {
			@Override
			public void run() {
				//new event ContributorAuthentifiedEvent
				ContributorAuthentifiedEvent result = new ContributorAuthentifiedEvent();
				ArrayList<ShoppingList> UpToDateContribuableShoppingList = new ArrayList<ShoppingList>();
				// The code is put on the event before the request, so failures carry it too.
				result.setIsContributorAuthentified(false);
				result.setCode(code);
				try {
					//Dispatched Http call
					AuthentifiedContributor contributor = HttpService.authLdc(email,code);
					if(contributor != null){
						
						result.setContributor(contributor);
						result.setIsContributorAuthentified(true);
						if(contributor != null && contributor.getSharedList() != null){
							for(ApiShoppingList asl : contributor.getSharedList()){
								 ShoppingList tempShoppingList = new ShoppingList();
								 tempShoppingList = asl.toShoppingList();
								 // Owner names and e-mail come from the first customer of the
								 // answer.
								 tempShoppingList.setOwnerName(((Customer) contributor.getCustomerList().get(0)).getFirstName());
								 tempShoppingList.setOwnerLastName(((Customer) contributor.getCustomerList().get(0)).getlastName());
								 tempShoppingList.setOwnerEmail(((Customer) contributor.getCustomerList().get(0)).getEmail());
								 tempShoppingList.setContributorNumber(contributor.getId());
								 tempShoppingList.setContributorState(1);
								 tempShoppingList.setContributorCode(code);
								 tempShoppingList.setContributorEmail(email);
								 UpToDateContribuableShoppingList.add(tempShoppingList);
							}
							/**
							 * insert contributor
							 */
							Contributor currentUserContributor = new Contributor();
							// The authenticated contributor itself is stored as a local
							// contributor, with its state and id.
							currentUserContributor.setFirstName(contributor.getFirstName());
							currentUserContributor.setEmail(contributor.getEmail());
							currentUserContributor.setSuppressed(0);
							currentUserContributor.setStateValue(contributor.getStateValue());
							currentUserContributor.setId(contributor.getId());
							/*
							1er - Is it local
							 */

							currentUserContributor.setIsLocal(1);
							DataManager.this.getSqlUtils().insertContributor(currentUserContributor, true);

						}
						// The lists are written directly through
						// SQLUtils.insertOrUpdateShoppingLists; an empty list is passed when none
						// came back.
						DataManager.this.getSqlUtils().insertOrUpdateShoppingLists(UpToDateContribuableShoppingList);

					}else{
						//at this point lets return null
						result.setContributor(null);
						result.setIsContributorAuthentified(false);
					}
				} catch (IOException e) {
					// Report errors !
					result.setErrorCode("");
					result.setErrorMessage(e.getMessage());
					result.setIsContributorAuthentified(false);
					e.printStackTrace();
				} catch (AuthenticationException e) {
					// Report errors !
					result.setErrorCode(e.getErrorCode());
					result.setErrorMessage(e.getMessage());
					result.setIsContributorAuthentified(false);
					e.printStackTrace();
				} catch (NetworkException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorAuthentified(false);
					e.printStackTrace();
				} catch (RefClientException e) {
					// Report errors !
					result.setErrorCode(String.valueOf(e.getErrorCode()));
					result.setErrorMessage(e.getMessage());
					result.setIsContributorAuthentified(false);
					e.printStackTrace();
				} finally {
					// Respond with results !
					BusProvider.getInstance().post(result);
				}
			}
		}).start();
	}
    /**
     * Looks up each contributor related to the list id, in the order of the relation ids.
     */
    public ArrayList<Contributor> getContributorFromList(int idList) {
        ArrayList<Contributor> contributorForIdList = new ArrayList<Contributor>();
        ArrayList<Contributor> contributors = new ArrayList<>();

        ArrayList<Long> contribIds = DataManager.getInstance().getSqlUtils().getContributorRelationIdList(idList);
        if (contribIds != null) {
            for (Long idContrib : contribIds) {
                Contributor contrib = DataManager.getInstance().getSqlUtils().getContributor(idContrib);
                contributorForIdList.add(contrib);
            }
        }
        return contributorForIdList;
    }

    public ArrayList<Contributor> getAllContributorFromDB() {
        ArrayList<Contributor> list = new ArrayList<>();
        return DataManager.getInstance().getSqlUtils().getAllContributor();
    }

    public void updateContributorsList(final User user, final ArrayList<ContributorForListUpdate> contribList) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts the server's Boolean answer as the update result, or false with the error
                // details.
                ContributorListUpdateEvent result = new ContributorListUpdateEvent();
                try {
                    Boolean response = HttpService.updateContributorsList(user, contribList);
                    result.setIsContributorListUpdated(response);
                } catch (IOException e) {
                    result.setErrorCode("");
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    result.setErrorCode(e.getErrorCode());
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    result.setErrorCode(String.valueOf(e.getErrorCode()));
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    result.setErrorCode(String.valueOf(e.getErrorCode()));
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } finally {
                    BusProvider.getInstance().post(result);
                }

            }
        }).start();

    }

    /**
     * Same update as updateContributorsList, reported through
     * ContributorListUpdateForManageListEvent.
     */
    public void updateContributorsListForManageList(final User user, final ArrayList<ContributorForListUpdate> contribList) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ContributorListUpdateForManageListEvent result = new ContributorListUpdateForManageListEvent();
                try {
                    Boolean response = HttpService.updateContributorsList(user, contribList);
                    result.setIsContributorListUpdated(response);
                } catch (IOException e) {
                    result.setErrorCode("");
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (AuthenticationException e) {
                    result.setErrorCode(e.getErrorCode());
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (NetworkException e) {
                    result.setErrorCode(String.valueOf(e.getErrorCode()));
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } catch (RefClientException e) {
                    result.setErrorCode(String.valueOf(e.getErrorCode()));
                    result.setErrorMessage(e.getMessage());
                    result.setIsContributorListUpdated(false);
                    e.printStackTrace();
                } finally {
                    BusProvider.getInstance().post(result);
                }

            }
        }).start();

    }

    /**
     * Validates the user data on the server and posts an RcValidateEvent whose status is 102 on
     * success and 103 on most errors. A network error with code 400 carries a JSON body, parsed
     * into an RCError and put into the event's Bundle under the EXCEPTION_REASON key with the
     * status 400.
     */
    public void userRcValidation(final User user) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String EXTRA_ERROR_CODE = "mfsc.extra.ERROR_CODE";
                final String EXTRA_EXCEPTION_REASON = "mfsc.extra.EXCEPTION_REASON";
                final int STATUS_OK = 102;
                final int STATUS_ERROR = 103;
                RcValidateEvent result = new RcValidateEvent();
                Bundle resultData = new Bundle();

                try {
                    HttpService.validation(user);
                    result.setResultStatus(String.valueOf(STATUS_OK));

                } catch (IOException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (NetworkException e) {
                    resultData.putInt(EXTRA_ERROR_CODE, e.getErrorCode());
                    // The error code is put into the Bundle first; only code 400 has its body
                    // parsed.
                    if (e.getErrorCode() == 400) {
                        try {
                            String temp = e.getJsonError();
                            Log.i("<<<MAT>>>", temp);
                            JsonObjectParser jsonObjectParserError = new JsonObjectParser(HttpService.JSON_FACTORY);
                            RCError rcError = jsonObjectParserError.parseAndClose(new ByteArrayInputStream(temp.getBytes()), Charset.forName("utf-8"), RCError.class);
                            Log.i("<<<MAT>>>", "rcerror to string" + rcError.toString());
                            resultData.putSerializable(EXTRA_EXCEPTION_REASON, rcError);
                            result.setResultStatus(String.valueOf(e.getErrorCode()));
                            result.setData(resultData);
                        } catch (IOException e1) {

                            // An unreadable 400 body falls back to the generic error status, with
                            // the Bundle holding only the code.
                            result.setResultStatus(String.valueOf(STATUS_ERROR));
                            result.setData(resultData);
                        }

                    }
                } catch (NullPointerException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (AuthenticationException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (IllegalStateException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } finally {
                    BusProvider.getInstance().post(result);
                }

            }
        }).start();

    }

    /**
     * Same validation as userRcValidation, reported through RcEmailPwdValidateEvent;
     * IllegalStateException is not caught here.
     */
    public void userEmailPwdRcValidation(final User user) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String EXTRA_ERROR_CODE = "mfsc.extra.ERROR_CODE";
                final String EXTRA_EXCEPTION_REASON = "mfsc.extra.EXCEPTION_REASON";
                final int STATUS_OK = 102;
                final int STATUS_ERROR = 103;
                RcEmailPwdValidateEvent result = new RcEmailPwdValidateEvent();
                Bundle resultData = new Bundle();

                try {
                    HttpService.validation(user);
                    result.setResultStatus(String.valueOf(STATUS_OK));

                } catch (IOException e) {

                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (NetworkException e) {
                    resultData.putInt(EXTRA_ERROR_CODE, e.getErrorCode());
                    if (e.getErrorCode() == 400) {
                        try {
                            String temp = e.getJsonError();
                            JsonObjectParser jsonObjectParserError = new JsonObjectParser(HttpService.JSON_FACTORY);
                            RCError rcError = jsonObjectParserError.parseAndClose(new ByteArrayInputStream(temp.getBytes()), Charset.forName("utf-8"), RCError.class);
                            resultData.putSerializable(EXTRA_EXCEPTION_REASON, rcError);
                            result.setResultStatus(String.valueOf(e.getErrorCode()));
                            result.setData(resultData);
                        } catch (IOException e1) {

                            result.setResultStatus(String.valueOf(STATUS_ERROR));
                            result.setData(resultData);
                        }

                    }
                } catch (NullPointerException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (AuthenticationException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } finally {
                    BusProvider.getInstance().post(result);
                }

            }
        }).start();

    }

    /**
     * Same validation as userEmailPwdRcValidation, reported through RcUserFidValidateEvent.
     */
    public void userFidValidation(final User user) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String EXTRA_ERROR_CODE = "mfsc.extra.ERROR_CODE";
                final String EXTRA_EXCEPTION_REASON = "mfsc.extra.EXCEPTION_REASON";
                final int STATUS_OK = 102;
                final int STATUS_ERROR = 103;
                RcUserFidValidateEvent result = new RcUserFidValidateEvent();
                Bundle resultData = new Bundle();

                try {
                    HttpService.validation(user);
                    result.setResultStatus(String.valueOf(STATUS_OK));

                } catch (IOException e) {

                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (NetworkException e) {
                    resultData.putInt(EXTRA_ERROR_CODE, e.getErrorCode());
                    if (e.getErrorCode() == 400) {
                        try {
                            String temp = e.getJsonError();
                            JsonObjectParser jsonObjectParserError = new JsonObjectParser(HttpService.JSON_FACTORY);
                            RCError rcError = jsonObjectParserError.parseAndClose(new ByteArrayInputStream(temp.getBytes()), Charset.forName("utf-8"), RCError.class);
                            resultData.putSerializable(EXTRA_EXCEPTION_REASON, rcError);
                            result.setResultStatus(String.valueOf(e.getErrorCode()));
                            result.setData(resultData);
                        } catch (IOException e1) {

                            result.setResultStatus(String.valueOf(STATUS_ERROR));
                            result.setData(resultData);
                        }

                    }
                } catch (NullPointerException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } catch (AuthenticationException e) {
                    result.setResultStatus(String.valueOf(STATUS_ERROR));
                    result.setData(resultData);
                } finally {
                    BusProvider.getInstance().post(result);
                }

            }
        }).start();

    }

    public CGUs getmCgus() {
        return mCgus;
    }

    public void setmCgus(CGUs cgus) {
        this.mCgus = cgus;
    }

    // Appel des services Load2Card
    public void sendGetLoad2CardWs1Async() {
        // appel asynch du WS
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs loadPersonnalBenefitsV2 off the calling thread; the result arrives as a
                // BenefitsListWs1Event.
                loadPersonnalBenefitsV2();
            }
        }).start();

    }

    public void sendGetLoad2CardWs2Async() {
        // appel asynch du WS
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs loadLoadedPersonnalBenefitsV2 off the calling thread; the result arrives as
                // a BenefitsListWs2Event.
                loadLoadedPersonnalBenefitsV2();
            }
        }).start();
    }

    public void sendGetLoad2CardWs3Async(final ArrayList<Load2CardVoucher> PbList) {
        // appel asynch du WS
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the upload off the calling thread; the result arrives as a
                // BenefitsListWs3Event.
                upLoadLoadedPersonnalBenefitsV2(PbList);
            }
        }).start();
    }

    public void sendGetLoad2CardWs3AsyncForBenefitActivity(final ArrayList<Load2CardVoucher> PbList) {
        // appel asynch du WS
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the upload off the calling thread; the result arrives as an
                // ActivityBenefitsListWs3Event.
                upLoadLoadedPersonnalBenefitsV2ForBenefitActivity(PbList);
            }
        }).start();
    }

    /**
     * Pushes the user's profile, store, card and voucher figures to BatchHelper in the background.
     * Any exception is logged and ends the thread, so the attributes not yet sent are skipped.
     */
    public void sendInitialBatchUserData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each getCurrentUser call in this block reads the database again.
                    if (DataManager.getInstance() != null && DataManager.getInstance().getCurrentUser() != null) {
                        if (DataManager.getInstance().getCurrentUser().getFirstName() != null && !DataManager.getInstance().getCurrentUser().getFirstName().equals("")) {
                            BatchHelper.setUserName(DataManager.getInstance().getCurrentUser().getFirstName());
                        }

                        if (DataManager.getInstance().getCurrentUser().getBirthDate() != null && !DataManager.getInstance().getCurrentUser().getBirthDate().equals("")) {
                            BatchHelper.setUserDob(DataManager.getInstance().getCurrentUser().getBirthDate());
                        }

                        if (DataManager.getInstance().getCurrentUser() != null && !DataManager.getInstance().getCurrentUser().getId().equals("")) {
                            BatchHelper.setUserId(DataManager.getInstance().getCurrentUser().getId());
                        }

                        // civility: -1 unknown, 1 male, 2 female
                        switch (DataManager.getInstance().getCurrentUser().getCivility()) {
                            case -1:
                                BatchHelper.setUserGender("unknown");
                                break;
                            case 1:
                                BatchHelper.setUserGender("male");
                                break;
                            case 2:
                                BatchHelper.setUserGender("female");
                                break;
                            default:
                                break;
                        }

                        // Has-store is sent only as true; no value is sent when there is no
                        // preference.
                        if (DataManager.getInstance().getCurrentUser().getPdvPref() != null && !DataManager.getInstance().getCurrentUser().getPdvPref().equals("")) {
                            BatchHelper.setUserHasStore("true");
                            BatchHelper.setUserFavStore(DataManager.getInstance().getCurrentUser().getPdvPref());
                        }

                        // A card number enables the loyalty attributes; otherwise has-loyalty is
                        // sent as false.
                        if (DataManager.getInstance().getCurrentUser().getNumfid() != null && !DataManager.getInstance().getCurrentUser().getNumfid().equals("")) {
                            BatchHelper.setUserHasLoyalty("true");

                            if (DataManager.getInstance().getCurrentUser().getPdvFid() != null) {
                                BatchHelper.setUserFidStore(DataManager.getInstance().getCurrentUser().getPdvFid());
                            }

                            if (DataManager.getInstance().getCurrentUser().getFidCardV2() != null) {

                                if (DataManager.getInstance().getCurrentUser().getFidCardV2().getSolde() != null) {
                                    BatchHelper.setUserLoyaltyBalance(DataManager.getInstance().getCurrentUser().getFidCardV2().getSolde());
                                }

                                if (DataManager.getInstance().getCurrentUser().getFidCardV2().getNbVisitesEnCours() != null) {
                                    BatchHelper.setUserLoyaltyVisitNumber(DataManager.getInstance().getCurrentUser().getFidCardV2().getNbVisitesEnCours());
                                }

                                // The bonus is true when the current visits reach the visits
                                // needed, compared as integers; for example 5 of 5 gives true and
                                // 4 of 5 gives false.
                                if (Integer.valueOf(DataManager.getInstance().getCurrentUser().getFidCardV2().getNbVisitesEnCours()) >= Integer.valueOf(DataManager.getInstance().getCurrentUser().getFidCardV2().getNbVisitesPourBonus())) {
                                    BatchHelper.setUserLoyaltyBonus("true");
                                } else {
                                    BatchHelper.setUserLoyaltyBonus("false");
                                }
                            }

                            // Personal Benefit
                            if (DataManager.getInstance().getCurrentUser().getNumfid() != null && DataManager.getInstance().getCurrentUser().getPdvFid() != null) {
                                Long[] avantages = HttpService.postLoad2CardWs2(DataManager.getInstance().getCurrentUser().getNumfid(), DataManager.getInstance().getCurrentUser().getPdvFid());

                                if (avantages != null && avantages.length != 0) {
                                    // Same answer layout as in loadLoadedPersonnalBenefitsV2: the
                                    // last value counts the loaded vouchers that precede it.
                                    Long nbrAvanteges = avantages[avantages.length - 1];

                                    // Mat non chargé
                                    long remainingAvantages = avantages.length - 1 - nbrAvanteges;
                                    // Mat chargé

                                    // nbValues
                                    if (DataManager.getInstance().getAllLoadedPersonalBenefit().size() > 0) {
                                        BatchHelper.setUserMatLoaded(String.valueOf(DataManager.getInstance().getAllLoadedPersonalBenefit().size()));

                                        // value
                                        if (DataManager.getInstance().getAllLoadedPersonalBenefit().size() > 0) {
                                            float total = 0;
                                            for (Load2CardVoucher pb : DataManager.getInstance().getAllLoadedPersonalBenefit()) {
                                                total += Float.valueOf(pb.getAmount());
                                            }
                                            // Amounts are sent in hundredths, as in
                                            // loadLoadedPersonnalBenefitsV2.
                                            total = total * 100;
                                            int totalInt = (int) total;
                                            BatchHelper.setUserMatLoadedValue(String.valueOf(totalInt));
                                        }
                                    } else {
                                        BatchHelper.setUserMatLoadedValue("0");
                                    }

                                    BatchHelper.setUserMatNotLoadedValue(String.valueOf(remainingAvantages));

                                } else {
                                    // value
                                    BatchHelper.setUserMatLoadedValue("0");
                                }
                            }

                        } else {
                            BatchHelper.setUserHasLoyalty("false");
                        }

                        // Uses the synchronous read of the stored lists, so this thread waits on
                        // the database.
                        if (DataManager.getInstance().getShoppingLists() != null && DataManager.getInstance().getShoppingLists().size() > 0) {
                            BatchHelper.setUserHasShoppingList("true");
                        } else {
                            BatchHelper.setUserHasShoppingList("false");
                        }

                        if (DataManager.getInstance().getCurrentUser().getPdvDrv() != null && !DataManager.getInstance().getCurrentUser().getPdvDrv().equals("")) {
                            BatchHelper.setUserDriveStore(DataManager.getInstance().getCurrentUser().getPdvDrv());
                        }
                    }
                } catch (Exception e) {
                    Log.d("erreur batch", "Exception while getting user data ");
                }
            }
        }).start();
    }

}
