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

public class DataManager {

    public static final String ERROR_MESSAGE = "Apache Tomcat/7.0.54 - Error report";
    public static final String EMAIL_IMG_DIR = "email/";

    public SparseArray<ArrayList<Long>> suppressArticleIds = new SparseArray<>();
    public ArrayList<Integer> suppressListIds = new ArrayList<>();
    private CGUs mCgus;


    public ArrayList<Load2CardVoucher> mLoadedPersonalBenefitListV2;
    public ArrayList<Load2CardVoucher> mPersonalBenefitListForMyPdvV2;
    public ArrayList<Load2CardVoucher> mPersonalBenefitListV2;
    public Load2CardVoucher mPersonalBenefitViewedV2;
    public HashMap<Integer, ShoppingList> listsWithBenefits;
    public ArrayList<Load2CardVoucher> mBasket;
    public ArrayList<PersonalBenefit> mPersonalBenefitList;
    public PersonalBenefit mPersonalBenefitViewed;

    private static DataManager instance;

    private Context context;
    private MySettings settings;
    private SQLUtils sqlUtils;
    private ShoppingList checkList;
    private User currentUser;
    private Date headerServerDate;
    private ImageHelper imageHelper;

    private boolean initHomeScreenInfosDone;

    private int newCatalogAvailable;

    private boolean pdvFidJustChanged;

    private boolean pdvPrefJustChanged;

    private boolean pdvDrvJustChanged;

    public boolean isUserInfoSync = false;

    public static String directory_path;

    // Splits the stored lists into owned and shared ones and synchronizes each group
    private SynChroTimer synChroShopingListTimer = new SynChroTimer() {
        @Override
        public void run() {
            ArrayList<ShoppingList> shoppingLists;
            if (sqlUtils != null) {
                shoppingLists = sqlUtils.getShoppingLists(null);
            } else {
                shoppingLists = null;
            }
            ArrayList<ShoppingList> listOwned = new ArrayList<>();
            ArrayList<ShoppingList> listNotOwned = new ArrayList<>();
            if (shoppingLists != null) {
                for (ShoppingList sl : shoppingLists) {
                    // State 1 marks a list shared with this user rather than owned, so it goes
                    // through the shared-list sync instead.
                    if (sl.getContributorState() == 1) {
                        listNotOwned.add(sl);
                        continue;
                    }
                    // A list with api id -1 is given -100 on this in-memory object before it is
                    // handed to the owned-list sync.
                    if (sl.getApiId() == -1) {
                        sl.setApiId(-100);
                    }
                    listOwned.add(sl);
                }
            }
            // Each group is synced only when non-empty; after onDestroy sqlUtils is null and
            // nothing is synced.
            if (listOwned != null && listOwned.size() > 0) {
                synchroShoppingListsAndPost(listOwned, false);
            }
            if (listNotOwned != null && listNotOwned.size() > 0) {
                synchroSharedShoppingListsAndPost(listNotOwned, false);
            }
        }
    };

    /**
     * Only built through initInstance. HttpService is initialised here before any request can be
     * made.
     */
    private DataManager(Context context) {
        DataManager.directory_path = "/Android/data/" + context.getPackageName() + "/cache/";
        BusProvider.getInstance().register(this);
        HttpService.init(context);
        this.context = context;
        this.settings = MySettings.loadSettings(context);
        sqlUtils = new SQLUtils(context);
        imageHelper = new ImageHelper(context);
        FileHelper.createDirectories();
        headerServerDate = new Date();
        mCgus = new CGUs();

        /* V2 */
        mLoadedPersonalBenefitListV2 = new ArrayList<>();
        mPersonalBenefitListForMyPdvV2 = new ArrayList<>();
        mPersonalBenefitListV2 = new ArrayList<>();
        mBasket = new ArrayList<>();
        mPersonalBenefitViewedV2 = new Load2CardVoucher();
        isUserInfoSync = false;



        // The list stays empty rather than null when nothing loaded is stored.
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
     * Returns null before initInstance and again after onDestroy.
     */
    public static DataManager getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls ignore their context until onDestroy
     * clears it.
     */
    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
    }

    public void initUser() {
        // User details are requested only when both an id and an auth token are stored.
        if (!TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getAuthentToken())) {
            userInfosRequest();
        }
    }

    /**
     * True when any of the three tables is empty or a sync is due. If the database is unavailable,
     * the result is false.
     */
    public boolean needDatabaseInit() {
        boolean needDbInit = false;

        try {
            if (sqlUtils.getTableSize("categorie") > 0) {
                if (sqlUtils.getTableSize("segment") > 0) {
                    if (sqlUtils.getTableSize("PDV") > 0) {

                        if (!needPdvSync() && !needFoodDatabaseSync()) {
                            return needDbInit;
                        }

                    }
                }
            }
            needDbInit = true;
        } catch (IllegalStateException e) {
            // database not available: reported as not needing init
        }
        return needDbInit;
    }

    public boolean needFoodDatabaseSync() {
        Date lastSync;
        // With no stored sync date, a sync is always needed.
        if (TextUtils.isEmpty(getFoodDbSync())) {
            return true;
        } else {
            lastSync = DateHelper.parseSyncFormat(getFoodDbSync());
        }
        return DateHelper.needUpdate(lastSync);
    }

    public boolean needPdvSync() {
        Date lastSync;
        // With no stored sync date, a sync is always needed.
        if (TextUtils.isEmpty(getPdvSync())) {
            return true;
        } else {
            lastSync = DateHelper.parseSyncFormat(getPdvSync());
        }
        return DateHelper.needUpdate(lastSync);
    }

    public void initData(Context context) {
        // Does nothing when the context is a finishing Activity or after onDestroy has cleared
        // sqlUtils.
        if ((!(context instanceof Activity) || !((Activity) context).isFinishing()) && sqlUtils != null) {
            if (DataManager.getInstance().getCurrentUser() != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the calling thread; any failure, including a missing user,
                            // is ignored.
                            HttpService.createRcUserOnLDC(currentUser, String.valueOf(Calendar.getInstance().getTime().getTime()));
                        } catch (IOException | AuthenticationException | NetworkException | RefClientException | NullPointerException e) {
                            // rien
                        }
                    }
                }).start();

            }

            // Saves the ids and names of the articles in shopping lists once, before migration
            if (getMigrationStarted() == false && getMigrationEnded() == false) {
                // The flag is saved before the scan, so the article snapshot is taken at most once
                // even if the scan is cut short.
                saveMigrationStarted(true);
                String toCheckPLUString = new String();
                if (DataManager.getInstance().getSqlUtils().getShoppingListsArticles()!=null) {
                    for (Long articleId : DataManager.getInstance().getSqlUtils().getShoppingListsArticles()) {
                        if (DataManager.getInstance().getSqlUtils().getArticle(articleId) != null) {
                            // Builds "id;name;" pairs, e.g. articles 12 "Pain" and 40 "Lait" give
                            // "12;Pain;40;Lait;". Ids with no article row are skipped.
                            toCheckPLUString += articleId.toString() + ";" + DataManager.getInstance().getSqlUtils().getArticle(articleId).getName() +";";
                        }
                    }
                    DataManager.getInstance().saveMigrationData(toCheckPLUString);
                }
            }
            if (sqlUtils.getTableSize("categorie") <= 0 || needFoodDatabaseSync()) {

                // Falls back to the bundled asset when the synced data is missing or an error page
                String jsonNomenclature = getJsonFoodDatabaseSync();
                // The response body is compared with a server error page title; on a match or an
                // empty body the bundled nomenclature is used.
                if (TextUtils.isEmpty(jsonNomenclature) || jsonNomenclature.contains(ERROR_MESSAGE)) {
                    jsonNomenclature = loadJSONFromAsset("nomenclature.json", context);
                }
                ArrayList<Category> categories = getFoodDatabaseSync(jsonNomenclature);


                // Checked again after parsing so the tables are not wiped once the activity is
                // finishing or the manager has been destroyed.
                if ((context instanceof Activity && ((Activity) context).isFinishing()) || sqlUtils == null) return;


                // Category 99001001 is read before the tables are dropped so that its articles can
                // be inserted again after the new nomenclature.
                Family othersFamily = (Family) getCategory(99001001L, true);

                sqlUtils.deleteTable("segment");
                sqlUtils.deleteTable("categorie");

                sqlUtils.insertFoodDataBase(categories);
                sqlUtils.insertBenefitsLoaded();

                if (othersFamily != null) {
                    insertArticleList(othersFamily.getArticles());
                }
            }

            // Point-of-sale data is reloaded when the table is empty or its sync date is due.
            if (sqlUtils.getTableSize("PDV") <= 0 || needPdvSync()) {
                getPdvData(context);
            }

        }
    }

    public void deleteShoppingListForOtherUser() {
        ArrayList<ShoppingList> shoppingLists = sqlUtils.getShoppingListsLight(null);
        deleteShoppingListForOtherUser(shoppingLists);
    }

    /**
     * Removes the deleted lists from the given list in place and returns that same list.
     */
    public ArrayList<ShoppingList> deleteShoppingListForBeforeSynchro(ArrayList<ShoppingList> shoppingLists) {
        ArrayList<ShoppingList> allSL = deleteShoppingListForOtherUser(shoppingLists);

        if (shoppingLists != null && allSL != null) {
            shoppingLists.removeAll(allSL);
        }
        return shoppingLists;
    }

    public ArrayList<ShoppingList> deleteShoppingListForOtherUser(ArrayList<ShoppingList> shoppingLists) {

        ArrayList<ShoppingList> allSL = new ArrayList<>();
        if (shoppingLists != null) {
            // Needs a current user; a null user throws here.
            String currentIdClient = getCurrentUser().getId();
            for (ShoppingList sl : shoppingLists) {

                String idClient = sl.getClientId();
                // A local list with no client id and owner "Local_User" takes on the current
                // user's identity and is saved again.
                if (TextUtils.isEmpty(idClient) && sl.getOwnerEmail().equals("Local_User")) {
                    sl.setOwnerEmail(DataManager.getInstance().getCurrentUser().getEmail());
                    sl.setOwnerName(DataManager.getInstance().getCurrentUser().getFirstName());
                    sl.setOwnerLastName(DataManager.getInstance().getCurrentUser().getLastName());
                    DataManager.getInstance().getSqlUtils().insertOrUpdateShoppingList(sl);
                }
                // Lists owned by another client are deleted, except those with no id or the
                // "local_user" id.
                if (!TextUtils.isEmpty(idClient) && !idClient.equals("local_user") && !idClient.equals(currentIdClient)) {
                    allSL.add(sl);
                }
            }

            sqlUtils.deleteShoppingList(allSL);
        }
        // Returns the deleted lists; it is empty when the input is null.
        return allSL;
    }


    public static void changeDBRightsForDebug(Context context) {
        String dbPath = context.getApplicationInfo().dataDir + "/databases";

        File databaseFile = new File(dbPath + File.separator + "DB_MFSC");

        // Permissions change only when the database file exists: 755 on the directory, 644 on the
        // file.
        if (databaseFile.exists()) {
            exec(new String[]{"/system/bin/chmod", "755", dbPath});
            exec(new String[]{"/system/bin/chmod", "644", dbPath + File.separator + "DB_MFSC"});
        }

    }

    /**
     * Logs standard output, then standard error, then the exit code. Exceptions are only logged,
     * and the process is always destroyed.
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
     * Clears the instance so a later initInstance builds a fresh manager. Background code that
     * checks sqlUtils stops once it is null.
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
        instance = null;
    }

    public ShoppingList getCheckList() {

        ArrayList<Article> articlesFromDb = sqlUtils.getArticleForChecklist();
        ShoppingList temp = null;
        // With no checklist articles, null is returned and the previous checkList field is left as
        // it was.
        if (articlesFromDb != null && !articlesFromDb.isEmpty()) {
            Calendar calendar = Calendar.getInstance(Locale.FRANCE);
            checkList = new ShoppingList();
            Date d = new Date(System.currentTimeMillis());
            calendar.setTime(d);
            // Date and id both come from the same current time.
            checkList.setDate(d);
            checkList.setId(d);
            ArrayList<GenericArticle> articles = new ArrayList<GenericArticle>();
            articles.addAll(articlesFromDb);
            checkList.fillShelfWithArticles(articles);
            temp = checkList;
        }
        return temp;
    }

    public User getCurrentUser() {
        // With no stored user id, the "local_user" row is used. The user is reloaded from the
        // database on every call.
        String userId = TextUtils.isEmpty(getUserId()) ? "local_user" : getUserId();
        currentUser = sqlUtils.getUser(userId);

        // The loyalty card is attached only when the card number is non-empty.
        if (currentUser != null && currentUser.getNumfid() != null && !currentUser.getNumfid().equals("")) {
            currentUser.setFidCardV2(sqlUtils.getFidCard(currentUser.getNumfid()));
        }

        return currentUser;
    }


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

    public HomeImage getHomeImageFromDb() {
        return (sqlUtils == null) ? null : sqlUtils.getHomeImage();
    }

    public ArrayList<ShoppingList> getLocalShoppingList() {
        ArrayList<ShoppingList> localShoppingList = new ArrayList<>();
        localShoppingList = getSqlUtils().getShoppingLists();
        return localShoppingList;
    }

    public ArrayList<ShoppingList> getContribuableShoppingList() {
        ArrayList<ShoppingList> ContribuableShoppingList = new ArrayList<>();
        ArrayList<ShoppingList> tempShoppingList = getLocalShoppingList();
        if (tempShoppingList!=null) {
            for (ShoppingList sl : tempShoppingList) {
                // Only lists with contributor state 1 are shared lists to refresh.
                if (sl.getContributorState() == 1) {
                    ContribuableShoppingList.add(sl);
                }
            }
        }
        return ContribuableShoppingList;
    }

    public void loadContribuableShoppingList() {
        // Fetches the shared lists in the background and posts the result on the bus
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedShoppingListLoadedEvent event = new SharedShoppingListLoadedEvent();
                event.setIsSharedListUploaded(false);

                ArrayList<ShoppingList> UpToDateContribuableShoppingList = new ArrayList<>();
                ArrayList<ShoppingList> ContribuableShoppingList = getContribuableShoppingList();
                AuthentifiedContributor result = new AuthentifiedContributor();
                for (ShoppingList sl : ContribuableShoppingList) {
                    try {
                        result = HttpService.authLdc(sl.getContributorEmail(), sl.getContributorCode());
                        // Set true once any authentication succeeds. Each failure overwrites the
                        // message and code of the previous one.
                        event.setIsSharedListUploaded(true);
                    } catch (IOException e) {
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
                    if (result != null && result.getSharedList() != null) {
                        for (ApiShoppingList asl : result.getSharedList()) {
                            ShoppingList tempShoppingList = new ShoppingList();
                            tempShoppingList = asl.toShoppingList();
                            tempShoppingList.setOwnerName(sl.getOwnerName());
                            tempShoppingList.setOwnerLastName(sl.getOwnerLastName());
                            tempShoppingList.setOwnerEmail(sl.getOwnerEmail());
                            tempShoppingList.setContributorNumber(sl.getContributorNumber());
                            // Returned lists are stamped as shared (state 1, type 2) and carry the
                            // owner and contributor credentials of the local list they came from.
                            tempShoppingList.setContributorState(1);
                            tempShoppingList.setContributorCode(sl.getContributorCode());
                            tempShoppingList.setContributorEmail(sl.getContributorEmail());
                            tempShoppingList.setTypeSelector(2);
                            UpToDateContribuableShoppingList.add(tempShoppingList);
                        }
                    }
                }
                // Saved before posting, so subscribers reading the database see the refreshed
                // lists.
                getSqlUtils().insertOrUpdateShoppingLists(UpToDateContribuableShoppingList);
                event.setShoppingLists(UpToDateContribuableShoppingList);
                // Any returned list marks the upload as done, even if some authentications failed.
                if (UpToDateContribuableShoppingList != null && UpToDateContribuableShoppingList.size() > 0) {
                    event.setIsSharedListUploaded(true);
                }
                BusProvider.getInstance().post(event);

            }
        });
        thread.start();

    }

}
