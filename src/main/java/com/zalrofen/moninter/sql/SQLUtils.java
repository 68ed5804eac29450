package com.zalrofen.moninter.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.FidCardV2;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefitArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.Logger;
import java.util.ArrayList;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.Family;
import com.zalrofen.moninter.model.ImageCategory;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.Univers;
import com.zalrofen.moninter.utils.StringUtils;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.HomeImage;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Service;
import java.util.StringTokenizer;
import java.util.HashSet;
import android.database.sqlite.SQLiteOpenHelper;
import com.zalrofen.moninter.model.ApiShoppingList;

/**
 * Implementing SQLTables makes its constants, such as USERS_PROJECTION and the other projection
 * arrays, usable here without qualification. One instance holds one helper and the flags below,
 * and its methods call one another through that helper, so nested calls reach the same database
 * object and their transactions nest.
 */
public class SQLUtils implements SQLTables {

    /**
     * Text that the category queries put in place of each comma inside an article name or search
     * name, so that the commas group_concat places between articles stay the only separators. The
     * same literal is written inside those SQL strings, so changing this constant alone does not
     * change what the queries produce.
     */
    public static final String COMMA_REPLACE ="COMMA_REPLACE";

    /**
     * Only the two getContributorRelationIdList methods check this for null; every other method
     * calls it directly.
     */
    //================================================================================
    // Fields
    //================================================================================

    /**
     * Sqlite helper to access database
     */
    private SQLHelper sqlHelper;

    //region Déclarations
    private boolean needToClose =false;
    /**
     * Each flag is raised by the public writers of one kind just before beginTransaction and
     * lowered after endTransaction. close() reads them: while one it tests is raised it only sets
     * needToClose, and the writer that lowers its flag then sees needToClose and calls close()
     * again.
     */
    private boolean isUserInsertInProgress =false;
    private boolean isArticleInsertInProgress =false;
    private boolean isFamilyInsertInProgress =false;
    private boolean isShelfInsertInProgress =false;
    private boolean isUniversInsertInProgress =false;
    private boolean isShoppingListInsertInProgress=false;

    /**
     * Shared by insertFoodDataBase and insertCategoryList; the recursive insertCategoryList calls
     * raise and lower it again for each child batch.
     */
    private boolean isCategorytInsertInProgress = false;
    private boolean isPonderationInsertInProgress=false;
    private boolean isImageCategoryInsertInProgress = false;
    /**
     * Raised by insertOrUpdatePdvDatabase while it replays raw statements.
     */
    private boolean isPdvDatabaseInsertInProgress = false;
    private boolean isStoreInsertInProgress = false;
    /**
     * Raised by insertOrUpdateServiceDatabase while it replays raw statements.
     */
    private boolean isServiceDatabaseInsertInProgress = false;
    private boolean isCatalogInsertInProgress = false;

    /**
     * Raised by insertOrUpdateZoom, which insertCatalog calls for each zoom found in a catalog's
     * pages.
     */
    private boolean isZoomInsertInProgress = false;
    private boolean isCatalogArticleInsertInProgress = false;
    private boolean isCatalogArticleImageInsertInProgress=false;
    private boolean isHomeImageInsertInProgress = false;
    /**
     * Raised by the public insertContributor around its single upsert.
     */
    private boolean isContributorInsertInProgress = false;
    /**
     * Raised and lowered by the public insertContributorListRelation around its relation rows.
     */
    private boolean isContributorRelationInsertInProgress = false;




    /**
     * Only builds the open helper. SQLiteOpenHelper opens, creates or upgrades the file lazily, on
     * the first getReadableDatabase or getWritableDatabase call, so a failing schema upgrade
     * surfaces at the first read or write and not here.
     */
    public SQLUtils(Context context) {
        this.sqlHelper = new SQLHelper(context);
    }

    /**
     * Closes the helper, or defers the close until the running inserts are done.
     */
    public void close() {
        // A raised flag means a writer is between beginTransaction and endTransaction on this
        // helper, so the close is only recorded in needToClose; that writer repeats the call after
        // lowering its flag, and the second call closes once none of the tested flags is raised.
        if(isUserInsertInProgress || isArticleInsertInProgress ||isFamilyInsertInProgress || isShelfInsertInProgress
                ||isUniversInsertInProgress || isShoppingListInsertInProgress || isCategorytInsertInProgress
                ||isPonderationInsertInProgress || isImageCategoryInsertInProgress
                ||isPdvDatabaseInsertInProgress  || isServiceDatabaseInsertInProgress || isCatalogInsertInProgress
                || isZoomInsertInProgress || isCatalogArticleInsertInProgress || isCatalogArticleImageInsertInProgress
                || isStoreInsertInProgress  || isHomeImageInsertInProgress
                ||isContributorInsertInProgress) {
            needToClose=true;
        }else{
            // Cleared here so that a writer finishing later does not close the helper again on the
            // strength of an old request.
            needToClose=false;
            if (sqlHelper != null) {
                sqlHelper.close();
            }
        }

    }

    /**
     * Upserts the Client row whose userId equals the user's id and keeps the fid card table in
     * step: a card held by the user is upserted, otherwise a non-empty oldNumCarte has its card
     * deleted. Returns true only when the transaction was marked successful; any exception is
     * printed and gives false with the whole write rolled back.
     */
    public boolean insertOrUpdateUser(User newUser, String oldNumCarte) {
        boolean success = false;
        // A null user returns false before any flag is raised or the database is opened, so no
        // deferred close is carried out here.
        if (newUser == null)
            return false;
        isUserInsertInProgress=true;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            if (newUser.getId() != null)
                values.put("userId", newUser.getId());
            // Blank last name, first name and birth date are stored as empty strings rather than
            // NULL, so getUser hands back "" for them; the other text fields keep whatever the
            // user holds, null included.
            values.put("lastname", TextUtils.isEmpty(newUser.getLastName()) ? "" : newUser.getLastName());
            values.put("firstname", TextUtils.isEmpty(newUser.getFirstName()) ? "" : newUser.getFirstName());
            values.put("dateofbirth", TextUtils.isEmpty(newUser.getBirthDate()) ? "" : newUser.getBirthDate());
            values.put("numfid", newUser.getNumfid());
            values.put("fidPdv", newUser.getPdvFid());
            values.put("pdvPref", newUser.getPdvPref());
            values.put("pdvDrive", newUser.getPdvDrv());
            // DataManager receives the preferred store before the row is written and is not told
            // when the write then fails, so after a false return its value can differ from the one
            // in the database.
            DataManager.getInstance().savePdvPref(newUser.getPdvPref());
            values.put("email", newUser.getEmail());
            // Stored as 1 or 0; getUser turns it back into a boolean by comparing with 1.
            values.put("isActivating", newUser.isActivating() ? 1 : 0);
            values.put("civility", newUser.getCivility());
            // ContentValues binds these Boolean values as 1 or 0, which getUser reads back with
            // getInt for the matching setters.
            values.put("optimEmail", newUser.isOptimEmail());
            values.put("optimPartners", newUser.isOptimPartners());
            values.put("optimMail", newUser.isOptimMail());
            values.put("optimLandLine", newUser.isOptimLandLine());
            values.put("optimMobileLine", newUser.isOptimCell());
            values.put("cellPhone", newUser.getMobileNumber());
            values.put("landLine", newUser.getPhoneNumber());
            values.put("adress1", newUser.mAddress);
            values.put("adress2", newUser.mAddress2);
            values.put("adress3", newUser.mAddress3);
            values.put("adress4", newUser.mAddress4);
            values.put("zipCode", newUser.getPostal());
            values.put("town", newUser.getCity());
            values.put("country", newUser.getCountry());
            values.put("emailExt", newUser.getEmailModExt());
            values.put("statutCarteDemat", newUser.getStatusCarteFidDemat());
            values.put("requalif",newUser.getRequalif());
            values.put("statutRequalifCU2",newUser.getStatutRequalifCU2());
            values.put("RequalifCU2Error",newUser.getCu2FieldsError());
            // insertOrUpdateFidCard and deleteFidCard ask the same helper for its database, so
            // they act on this one; the card's beginTransaction nests inside the transaction
            // opened above, and the card change commits or rolls back together with the user row.
            if (newUser.getFidCardV2()!=null) {
                insertOrUpdateFidCard(newUser.getFidCardV2());

            } else if(!TextUtils.isEmpty(oldNumCarte)) {
                // Reached only for a non-empty number, because deleteFidCard drops its filter and
                // deletes every card when given an empty one.
                deleteFidCard(oldNumCarte);
            }
            // On regarde si l'utilisateur existe déjà, si non, on le créé :
            final String selectUserWhere = "userId=?";
            // A user created but not yet logged in has an empty id and is stored under it. A null
            // id sets no userId column and is looked up as the text "null", so its insert fails.
            final String[] selectUserArgs = {String.valueOf(newUser.getId())};
            // A presence test: only userId is fetched and moveToFirst chooses between insert and
            // update, which keeps one Client row per id for writes made through this method.
            Cursor c = db.query("Client", new String[]{"userId"},
                    selectUserWhere, selectUserArgs, null, null, null);
            if (!c.moveToFirst())
                db.insertOrThrow("Client", "", values);
            else{
                db.update("Client", values, selectUserWhere, selectUserArgs);
            }
            c.close();
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db!=null) {
                db.endTransaction();
            }
        }
        // Lowered only after endTransaction, so a close() that came in during the write was
        // deferred and is carried out by the check right after.
        isUserInsertInProgress=false;
        if(needToClose){
            close();
        }
        return success;
    }

    /**
     * Same write with no previous card number, so a user without a card deletes nothing.
     */
    public boolean insertOrUpdateUser(User newUser) {
        return insertOrUpdateUser(newUser,null);
    }


    /**
     * Upserts one card in a transaction of its own, or nested in the caller's when
     * insertOrUpdateUser calls it. It raises and lowers isUserInsertInProgress, the flag the user
     * write also uses. A null card returns false without opening the database.
     */
    public boolean insertOrUpdateFidCard(FidCardV2 fidCard){
        if(fidCard==null){
            return false;
        }
        isUserInsertInProgress=true;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        boolean success=false;
        try {
            insertFidCard(fidCard,db);
            db.setTransactionSuccessful();
            success=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db!=null) {
                db.endTransaction();
            }
        }
        isUserInsertInProgress=false;
        if(needToClose){
            close();
        }
        return success;



    }


    /**
     * Upsert keyed by the card number, run inside the caller's transaction. The value returned is
     * the new row id after an insert, the number of rows changed after an update, and -1 for a
     * null card; insertOrUpdateFidCard does not use it.
     */
    private long insertFidCard(FidCardV2 fidCard, SQLiteDatabase db) {

        long idInserted=-1;
        if(fidCard!=null) {


            // Every field is put, null included, so an update overwrites each stored column with
            // the card's current value.
            ContentValues values = new ContentValues();
            values.put("num", fidCard.getNum());
            values.put("solde", fidCard.getSolde());
            values.put("dateSolde", fidCard.getDateHeure());
            values.put("soldeRaz", fidCard.getSoldeRaz());
            values.put("dateRaz", fidCard.getDateDebutRaz());
            values.put("dateFinRaz", fidCard.getDateFinRaz());
            values.put("pdv", fidCard.getPdv());
            values.put("statut", fidCard.getStatut());
            values.put("nbVisitesPourBonus", fidCard.getNbVisitesPourBonus());
            values.put("nbVisitesEnCours", fidCard.getNbVisitesEnCours());
            values.put("flagRaz", fidCard.getFlagRaz());
            values.put("nbVisitesPrecedent", fidCard.getNbVisitesPrecedent());
            values.put("bonusObtenuPrecedent", fidCard.getBonusObtenuPrecedent());
            values.put("tauxBonusPrecedent", fidCard.getTauxBonusPrecedent());
            values.put("tauxBonusEnCours", fidCard.getTauxBonusEnCours());
            values.put("bonusEnCours", fidCard.getBonusEnCours());
            values.put("dateSoldeRaz", fidCard.getDateSoldeRaz());

            // On regarde si la fidCard existe déjà, si non, on le créé :
            final String selectFidCardWhere = "num=?";
            // String.valueOf turns a null number into the text "null", which no NULL num equals,
            // so a card without a number goes to the insert branch each time.
            final String[] selectFidCardArgs = {String.valueOf(fidCard.getNum())};
            Cursor cFidCard = db.query("fidCard", new String[]{"num"},
                    selectFidCardWhere, selectFidCardArgs, null, null, null);
            // fidCard's _id is AUTOINCREMENT and num is not declared unique, so this lookup is
            // what keeps a single row per card number.
            if (!cFidCard.moveToFirst()) {
                idInserted = db.insertOrThrow("fidCard", "", values);

            } else {
                idInserted = db.update("fidCard", values, selectFidCardWhere, selectFidCardArgs);

            }
            cFidCard.close();
        }
        return idInserted;
    }

    /**
     * Inserts the articles of the list in one transaction. A null or empty list returns false
     * before the database is opened. The private helper catches its own exceptions and its result
     * is not read here, so once it returns this method reports true.
     */
    public boolean insertArticleList(ArrayList<Article> lstArticles){
        Logger.d("insertArticleList");
        if(lstArticles==null || lstArticles.isEmpty()){
            return false;
        }
        boolean success=false;
        isArticleInsertInProgress=true;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            insertArticleList(lstArticles,db);
            db.setTransactionSuccessful();
            success=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db!=null) {
                db.endTransaction();
            }
        }
        isArticleInsertInProgress=false;
        if(needToClose){
            close();
        }

        return success;
    }


    /**
     * Inserts one article in a transaction of its own; insertBenefitsLoaded uses it for each
     * benefit. An article whose id is already in segment is left as stored.
     */
    public boolean insertArticle(Article article){
        if(article==null){
            return false;
        }
        boolean success;
        isArticleInsertInProgress=true;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            insertArticle(article,db);
            db.setTransactionSuccessful();
            success=true;
        } catch (Exception e) {
            e.printStackTrace();
            success=false;
        } finally {
            if(db!=null) {
                db.endTransaction();
            }
        }
        isArticleInsertInProgress=false;
        if(needToClose){
            close();
        }

        return success;

    }


    /**
     * Walks the list inside the caller's transaction. An exception from one article ends the loop
     * and returns false, with the articles written before it still part of that transaction;
     * duplicate ids do not count as failures, since insertArticle catches those itself.
     */
    private boolean insertArticleList(ArrayList<Article> lstArticles,SQLiteDatabase db){
        if(lstArticles==null){
            return false;
        }
        boolean success=false;
        try {
            for(Article article : lstArticles){
                insertArticle(article,db);
            }
            success=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(needToClose){
            close();
        }
        return success;
    }




    /**
     * Plain insert into segment with no update path: a row already holding the id keeps its old
     * values. Returns the new row id; when the insert failed but a row with the article's id
     * exists, that id; otherwise, or for a null article, -1.
     */
    private long insertArticle(Article article,SQLiteDatabase db) {

        long idInserted = -1;
        if(article!=null) {
            Logger.d(" insertion : "+article.toString());

            ContentValues values = new ContentValues();
            // _id is INTEGER PRIMARY KEY, so leaving it out lets SQLite choose the next rowid. Ids
            // from 0 upwards and from -1001 downwards are kept, ids from -1000 to -1 are left out:
            // 42 and -1500 are stored as given, while -3 receives a new rowid.
            if (article.getId() > -1) {
                values.put("_id", article.getId());
            }else if(article.getId()<-1000){
                values.put("_id", article.getId());
            }
            // libelle and searchLibelle are NOT NULL in segment, so an article missing either
            // fails the insert, and the catch below only logs it.
            if (!TextUtils.isEmpty(article.getName())) {

                values.put("libelle", article.getName());
            }
            // Negative category, shelf and weight values leave their columns NULL;
            // getArticleFromCursor then reads them back as 0 through getInt.
            if (article.getCategoryId() > -1) {
                values.put("id_categorie", article.getCategoryId());
            }
            if (article.getShelfId() > -1) {
                values.put("shelf_id", article.getShelfId());
            }
            if (article.getOrderInCategory() > -1) {
                values.put("ponderation", article.getOrderInCategory());
            }
            if (!TextUtils.isEmpty(article.getKeyWords())) {
                values.put("mots_cles",article.getKeyWords());
            }
            // Always written as 1 or 0; getArticleForChecklist selects the rows holding 1.
            values.put("top_selection",article.isTopSelection()?1:0 );
            if (!TextUtils.isEmpty(article.getSearchName())) {
                values.put("searchLibelle",article.getSearchName());
            }


                    // On ajoute l'article :
                    try {
                        // Throws on a duplicate _id or a NOT NULL breach; the catch logs it and
                        // leaves idInserted at -1 so the lookup below can still recover an
                        // existing id.
                        idInserted = db.insertOrThrow("segment", "", values);
                    } catch (SQLException e) {
                        Log.i("<<<MAT>>>", "sql exception while inserting article");
                    }
            // getArticle starts its own transaction on the same database, nested in the caller's,
            // so it sees the row inserted just above; for -1 it returns null without touching the
            // database.
            Article logArticle=getArticle(idInserted);
            // Trace for a repeated id: the first insert of article 42 returns 42; a second insert
            // throws and leaves -1, getArticle finds article 42, and 42 is returned again after
            // the article is reloaded for the log line.
            if(getArticle(article.getId())!=null){
                if(idInserted==-1){
                    idInserted=article.getId();
                    logArticle=getArticle(idInserted);
                }
            }

            Logger.d("article inséré ! "+logArticle);
        }


        return idInserted;
    }


    /**
     * Upserts one list matched on its local _id, in a transaction of its own. A null list returns
     * false before the database is opened.
     */
    public boolean insertOrUpdateShoppingList(ShoppingList shoppingList) {
        if(shoppingList==null){
            return false;
        }
        isShoppingListInsertInProgress=true;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        boolean success = false;
        try {
            insertShoppingList(shoppingList,db);
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            Logger.d(e.getMessage());
            e.printStackTrace();
        } finally {
            if(db!=null) {
                db.endTransaction();
            }
        }
        isShoppingListInsertInProgress=false;
        if(needToClose){
            close();
        }

        return success;
    }


    /**
     * Upserts one list matched on api_id instead of _id, for lists known by the id the server gave
     * them; apart from the key it behaves like insertOrUpdateShoppingList.
     */
    public boolean insertOrUpdateShoppingListByApiId(ShoppingList shoppingList) {
        if(shoppingList==null){
            return false;
        }
        isShoppingListInsertInProgress=true;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        boolean success = false;
        try {
            insertShoppingListByApiId(shoppingList,db);
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db!=null) {
                db.endTransaction();
            }
        }
        isShoppingListInsertInProgress=false;
        if(needToClose){
            close();
        }
        return success;
    }

    /**
     * Writes every list in one transaction, each matched on _id. An exception from any list rolls
     * back the lists written before it; a null element throws while its where arguments are built
     * and has the same effect. An empty list commits nothing and returns true.
     */
    public boolean insertOrUpdateShoppingLists(ArrayList<ShoppingList> shoppingLists) {
        Logger.d("insertOrUpdateShoppingLists");
        if(shoppingLists==null){
            return false;
        }
        isShoppingListInsertInProgress=true;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        boolean success = false;
        try {
            for(ShoppingList shoppingList : shoppingLists){
                insertShoppingList(shoppingList,db);
            }
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db!=null) {
                db.endTransaction();
            }
        }
        isShoppingListInsertInProgress=false;
        if(needToClose){
            close();
        }

        return success;
    }



    /**
     * Keys the upsert on the local _id, bound as an argument. The list must not be null, since
     * getId is read here before the null check in the four-argument method.
     */
    private long insertShoppingList(ShoppingList shoppingList,SQLiteDatabase db){
        return insertShoppingList(shoppingList,db,"_id=?",new String[]{String.valueOf(shoppingList.getId())});
    }

    /**
     * Keys the upsert on api_id, bound as an argument, with the same non-null requirement.
     */
    private long insertShoppingListByApiId(ShoppingList shoppingList,SQLiteDatabase db){
        return insertShoppingList(shoppingList,db,"api_id=?",new String[]{String.valueOf(shoppingList.getApiId())});
    }

    /**
     * Form for a where clause that carries its values inline and needs no bound arguments.
     */
    private long insertShoppingList(ShoppingList shoppingList,SQLiteDatabase db,String where) {
        return insertShoppingList(shoppingList,db,where,null);
    }

    /**
     * Upserts one shopping_list row found by where and whereArgs. Collections are stored as
     * delimited strings produced by the ShoppingList, so this row is the list's whole stored form
     * and getShoppingListFromCursor its reverse. Returns the new row id after an insert, the count
     * of updated rows after an update, or -1 for a null list.
     */
    private long insertShoppingList(ShoppingList shoppingList,SQLiteDatabase db,String where,String[] whereArgs) {
        long idInserted = -1;
        if(shoppingList!=null) {

            ContentValues values = new ContentValues();
            // A negative id leaves _id out of the values; on an update the stored _id then stays
            // as it is.
            if(shoppingList.getId() >-1) {
                values.put("_id", shoppingList.getId());
            }
            values.put("api_id", shoppingList.getApiId());
            values.put("statut", shoppingList.getStatut());
            if (!TextUtils.isEmpty(shoppingList.getName())) {
                values.put("libelle", shoppingList.getName());
            }
            if (!TextUtils.isEmpty(shoppingList.getClientId())) {
                values.put("id_client", shoppingList.getClientId());
            }
            if (shoppingList.getDate() != null) {
                // Written with DateHelper's database format and read back with its matching parser
                // in getShoppingListFromCursor, so the two must agree; a null date leaves the
                // column untouched on update.
                values.put("date_creation", DateHelper.getDataBaseFormat(shoppingList.getDate()));
            }

            // Three parallel strings: entry i of shelfIds, shelfOrder and shelfState describe the
            // same shelf, and the reader pairs them by position.
            values.put("shelfIds",shoppingList.getDataBaseShelfIdsList());
            values.put("shelfOrder",shoppingList.getDataBaseShelfOrderList());
            values.put("shelfState",shoppingList.getDataBaseShelfStateList());
            // The id strings are built on demand when helpIdisOk is false, with this SQLUtils
            // handed to the list for the build.
            if(!shoppingList.helpIdisOk){
                shoppingList.buidIDsForDatabase(this);
            }
            // Five more parallel strings: entry i of articleIds, articleShelfIds, articleAmounts,
            // articleOrder and articleStripped belong to one article, and
            // getShoppingListFromCursor pairs them by index.
            values.put("apiArticleIds",shoppingList.helpApiArticleIds);
            Logger.d( "shoppingList.helpApiArticleIds "+shoppingList.helpApiArticleIds);
            values.put("articleIds",shoppingList.helpArticleIds);
            Logger.d("shoppingList.helpArticleIds "+shoppingList.helpArticleIds);
            values.put("articleShelfIds",shoppingList.articleShelfIds);
            Logger.d("shoppingList.articleShelfIds "+shoppingList.articleShelfIds);

            values.put("articleAmounts",shoppingList.articleAmounts);
            Logger.d("shoppingList.articleAmounts "+shoppingList.articleAmounts);
            values.put("articleOrder",shoppingList.articleOrderIds);
            Logger.d("shoppingList.articleOrderIds "+shoppingList.articleOrderIds);
            values.put("articleStripped",shoppingList.articleStripped);
            Logger.d("shoppingList.articleStripped "+shoppingList.articleStripped);
            if(shoppingList.getNameIndex()>-1){
                values.put("name_index",shoppingList.getNameIndex());
            }

            // Contributor and owner fields are written as they stand, null included, so an update
            // clears a stored value the list no longer holds.
            values.put("from_contributor",shoppingList.fromContributor);
            values.put("contributor_number",shoppingList.contributorNumber);
            values.put("contributor_email",shoppingList.contributorEmail);
            values.put("owner_name",shoppingList.ownerLastName);
            values.put("owner_first_name",shoppingList.ownerName);
            values.put("owner_email",shoppingList.ownerEmail);
            values.put("contributor_list_code",shoppingList.code);

            // On regarde si la liste existe déjà, si non, on créé :
            final String selectActWhere = where;
            // Only _id is fetched; the cursor is closed in each branch before the write.
            Cursor cShopping = db.query("shopping_list", new String[]{"_id"},
                    selectActWhere, whereArgs, null, null, null);
            if (!cShopping.moveToFirst()) {
                cShopping.close();
                idInserted = db.insertOrThrow("shopping_list", "", values);
                Logger.d("result insert : "+idInserted+ " id articles "+values.getAsString("articleIds")+" "+selectActWhere);
            } else {
                cShopping.close();
                // update returns the number of rows changed, which becomes the return value in
                // place of a row id.
                idInserted = db.update("shopping_list", values, selectActWhere, whereArgs);
                Logger.d("result update : "+idInserted+ " id articles "+values.getAsString("articleIds")+" "+selectActWhere);
            }
        }
        return idInserted;
    }

    /**
     * For each in-memory shopping list, writes an Article row for every referenced id that
     * DataManager knows as a personal benefit. Rows written here are what getArticle finds when
     * getShoppingListFromCursor resolves those ids later. Lists without article ids are skipped,
     * and the lists themselves are not modified.
     */
    public void insertBenefitsLoaded(){
        if(DataManager.getInstance().getShoppingLists()!=null){
            for(ShoppingList shoppingList :DataManager.getInstance().getShoppingLists()){
                if(shoppingList.getArticleIds()!=null){
                    ArrayList<Long> lstArticleIds=shoppingList.getArticleIds();
                    if(lstArticleIds!=null && lstArticleIds.size()>0){
                        for (Long articleId : lstArticleIds){
                            // Only ids with exactly seven decimal characters are tried: 1234567
                            // passes, 123456 and 12345678 do not, and a negative id counts its
                            // minus sign. The benefit is fetched twice, once as a test and once
                            // for use.
                            if(articleId!=null && articleId.toString().length()==7){
                                if(DataManager.getInstance().getPersonalBenefitV2(articleId.intValue())!=null){
                                    Load2CardVoucher presign=DataManager.getInstance().getPersonalBenefitV2(articleId.intValue());
                                    PersonalBenefitArticle article=new PersonalBenefitArticle(presign);
                                    // Each call opens its own transaction, and an id already
                                    // present in segment keeps its stored row.
                                    insertArticle(article);
                                }

                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Inserts a flat list of categories in one transaction, on the writable database. No level
     * recurses, but a level-2 category still inserts its articles after its own row. A duplicate
     * _id throws from insertOrThrow, so the whole list is rolled back and false is returned.
     */
    public boolean insertFoodDataBase(ArrayList<Category> categoryList) {

		if (categoryList == null ||categoryList.isEmpty())
		{return false;}
		
		isCategorytInsertInProgress = true;
        boolean result = false;
        SQLiteDatabase db = sqlHelper.getWritableDatabase() ;
        db.beginTransaction();

        try
        {
            for(Category category : categoryList)
            {
                // false for withCategories: children held by a Univers or a Shelf are not written
                // here and have to appear in the list themselves.
                insertCategory(category, db, false);
            }
            db.setTransactionSuccessful();
            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(db != null)
            {
                db.endTransaction() ;
            }
        }

		isCategorytInsertInProgress = false;
		if(needToClose)
        {
            close() ;
        }

		return result;
    }

    /**
     * Recursive form: each Univers and Shelf also writes the categories it holds by calling this
     * method again, and each Family writes its articles. Child batches open transactions nested in
     * the parent's on the same database; as Android documents for nested transactions, one of them
     * ending without being marked successful makes the outermost end roll back all the work.
     */
    public boolean insertCategoryList(ArrayList<Category> categoryList) {

		if (categoryList == null ||categoryList.isEmpty())
		{return false;}
		
		isCategorytInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try
		{
			for(Category category : categoryList)
			{
                insertCategory(category, db, true);
			}
			db.setTransactionSuccessful();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isCategorytInsertInProgress = false;
		if(needToClose)
        {close() ;}

		return result;
	}

	/**
	 * Inserts one category row and never updates, so the id must not be stored yet. withCategories
	 * picks between recursing into a Univers' or Shelf's children and writing only a Family's
	 * articles. Returns the new row id, or -1 for a null category.
	 */
	private long insertCategory(Category category, SQLiteDatabase db, boolean withCategories)
	{
		long result = -1;
		if(category != null)
		{
			ContentValues dv = new ContentValues() ;
			if(category.getId() > -1)
            { dv.put("_id", category.getId()) ; }
			if(!TextUtils.isEmpty(category.getName()))
            {dv.put("libelle", category.getName()); }
			// Negative level, weight and id values leave their columns NULL.
			if(category.getLevel() > -1)
            {dv.put("id_niveau", category.getLevel()) ;}
			if(!TextUtils.isEmpty(category.getLevelName()))
            {dv.put("libelle_niveau", category.getLevelName()) ;}
			// Parents at or below Category.UNDEFINED_PARENT leave id_parent NULL.
			if (category.getParentId() > Category.UNDEFINED_PARENT)
            {dv.put("id_parent", category.getParentId()) ;}
			if(category.getPonderation() > -1)
            {dv.put("ponderation", category.getPonderation()) ;}
			if(!TextUtils.isEmpty(category.getImage()))
            {dv.put("imageUrl", category.getImage());}

			// libelle is NOT NULL, so a category without a name throws here and aborts the
			// caller's whole batch.
			result = db.insertOrThrow("categorie", "", dv);

            if (withCategories)
            {
                // The level fixes the cast: a level-0 object has to be a Univers, level 1 a Shelf
                // and level 2 a Family, otherwise a ClassCastException stops the batch. Any other
                // level writes no children.
                switch (category.getLevel())
                {
                    case 0:
                        if (((Univers) category).getCategories() != null)
                        { insertCategoryList(((Univers) category).getCategories()); }
                        break;

                    case 1:
                        if (((Shelf) category).getCategories() != null)
                        { insertCategoryList(((Shelf) category).getCategories());}
                        break;

                    case 2:
                        // Articles follow the family row, because segment.id_categorie references
                        // categorie and onOpen turns foreign keys on; writing them before the
                        // family would fail that constraint.
                        if (((Family) category).getArticles() != null)
                        { insertArticleList(((Family) category).getArticles(), db);}
                        break;
                }
            }
            else if (category.getLevel() == 2 && ((Family) category).getArticles() != null)
            { insertArticleList(((Family) category).getArticles(), db); }

        }

		return result;
	}
    /**
     * Upsert keyed by id_contributor. Each write sets supprimer back to 0 and islocal from the
     * flag, so a contributor marked deleted is listed again by getAllContributor when islocal is
     * 0. The flag must not be null, since unboxing a null Boolean throws NullPointerException.
     * Returns the row id after an insert or the updated count after an update.
     */
    private long insertContributor(Contributor contributor, SQLiteDatabase db, Boolean isCurrenUSer) {


        long result = -1;
        if (contributor == null) {
            return result;
        }


        Logger.d(" insertion : contributeur " + contributor.getEmail());


            ContentValues dv = new ContentValues();
            dv.put("id_contributor", contributor.getId());
            dv.put("firstname", contributor.getFirstName());
            dv.put("email", contributor.getEmail());
            dv.put("actif", contributor.getStateValue());
            dv.put("supprimer", 0);
            if(isCurrenUSer)
                dv.put("islocal", 1);
            else
                dv.put("islocal", 0);

        // The cursor is closed in each branch before the write.
        Cursor c = db.query("contributeur", new String[] {"id_contributor"}, "id_contributor=?", new String[] {String.valueOf(contributor.getId())}, null, null, null);
        if (!c.moveToFirst())
        {
            c.close();
            result = db.insertOrThrow("contributeur", "", dv);
        }
        else
        {
            c.close();
            result = db.update("contributeur", dv, "id_contributor=?", new String[] {String.valueOf(contributor.getId())});
        }
            Logger.d("contributeur inséré ! " );

        return result;
    }

    /**
     * Public wrapper: one contributor in its own transaction under isContributorInsertInProgress;
     * null returns false.
     */
    public boolean insertContributor(Contributor contributor, Boolean isCurrentUser) {
        if (contributor == null)
        {
            return false;
        }

        isContributorInsertInProgress = true;
        boolean result = false;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        try
        {
            insertContributor(contributor, db, isCurrentUser);
            db.setTransactionSuccessful();
            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(db != null)
            {
                db.endTransaction() ;
            }
        }

        isContributorInsertInProgress = false;
        if(needToClose)
        {
            close() ;
        }

        return result;


    }

    /**
     * Adds one partage row with statut 0 for each list id the contributor shares. There is no
     * existence check, so calling twice adds the rows twice; two of the relation readers collapse
     * duplicates through a HashSet. Returns the last row id, or -1 when no list is shared;
     * getSharedListIds must not be null.
     */
    private long insertContributorListRelation(Contributor contributor, SQLiteDatabase db )
    {
        long result = -1;
        if (contributor == null)
        {
            return result;
        }

        for(int idlist : contributor.getSharedListIds())
        {
            ContentValues dv = new ContentValues();
            dv.put("id_list", idlist);
            dv.put("statut",0);
            dv.put("id_contributor", contributor.getId());

            result = db.insertOrThrow("partage", "", dv);
        }


        return result;
    }

    /**
     * Public wrapper for the relation rows, in its own transaction; null returns false.
     */
    public boolean insertContributorListRelation(Contributor contributor)
    {
        if (contributor == null)
        {
            return false;
        }

        isContributorRelationInsertInProgress = true;
        boolean result = false;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        try
        {
            insertContributorListRelation(contributor, db);
            db.setTransactionSuccessful();
            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(db != null)
            {
                db.endTransaction() ;
            }
        }

        isContributorRelationInsertInProgress = false;
        if(needToClose)
        {
            close() ;
        }

        return result;




    }


    /**
     * Works on the caller's database and opens no transaction, so commit and rollback are up to
     * the caller; the flag only holds off close() while the write runs. An exception is printed
     * and gives false.
     */
    public boolean insertOrUpdateImageCategory(ImageCategory imageCategory, SQLiteDatabase db) {
        if (imageCategory == null)
        {
            return false;
        }

        isImageCategoryInsertInProgress = true;
        boolean result = false;


        try {
            insertImageCategory(imageCategory, db);
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }


        isImageCategoryInsertInProgress = false;
        if (needToClose) {
            close();
        }

        return result;
    }


    /**
     * Upsert keyed by _id. Negative numbers and a blank name are left out, so an update keeps the
     * stored values for them and an insert leaves them NULL. Returns the row id after an insert or
     * the updated count after an update.
     */
    private long insertImageCategory(ImageCategory imageCategory, SQLiteDatabase db)
    {
        long result = -1;
        if(imageCategory != null)
        {
            ContentValues dv = new ContentValues() ;
            if(imageCategory.getId() > -1)
            {dv.put("_id", imageCategory.getId()) ;}
            if(!TextUtils.isEmpty(imageCategory.getName()))
            {dv.put("libelle", imageCategory.getName()) ;}
            if(imageCategory.getImageType() > -1)
            {dv.put("type_image", imageCategory.getImageType()) ;}
            if(imageCategory.getCategoryId() > -1)
            {dv.put("id_category", imageCategory.getCategoryId());}

            // The id is inlined as a quoted literal, e.g. _id='12'. The column's NUMERIC affinity
            // turns that text into the number 12 before comparing, so it matches the stored value.
            Cursor c = db.query("image_categorie", new String[] {"_id"}, "_id='" + imageCategory.getId() + "'" , null, null, null, null ) ;
            if(!c.moveToFirst())
            {
                result = db.insertOrThrow("image_categorie", "", dv);
            }
            else
            {
                result = db.update("image_categorie", dv, "_id='" + imageCategory.getId() + "'", null);
            }
            c.close();

        }

        return result;
    }

	/**
	 * Upserts one store in its own transaction under isStoreInsertInProgress; null returns false.
	 */
	public boolean insertOrUpdateStore(Store store)
	{
		if (store == null)
        {return false;}

		isStoreInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try 
		{
			insertStore(store, db);
			db.setTransactionSuccessful();
			result = true;

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isStoreInsertInProgress = false;
		if(needToClose)
        {
        	close() ;
        }

		return result;
	}


	/**
	 * Upsert keyed by NUM. Blank texts and zero coordinates are left out, so an update keeps the
	 * stored value for them instead of clearing it, and an insert leaves them NULL. Returns the
	 * row id after an insert or the updated count after an update.
	 */
	private long insertStore(Store store, SQLiteDatabase db) 
	{
		long result = -1;
		if(store != null)
		{
			ContentValues dv = new ContentValues() ;
			if(!TextUtils.isEmpty(store.getId()))
				dv.put("NUM", store.getId()) ;
			if(!TextUtils.isEmpty(store.getEns()))
				dv.put("ENS", store.getEns() );
			if(!TextUtils.isEmpty(store.getName()))
				dv.put("RAI", store.getName() );
			if(!TextUtils.isEmpty(store.getStreet()))
				dv.put("ADR", store.getStreet() );
			if(!TextUtils.isEmpty(store.getPostal()))
				dv.put("CP", store.getPostal() );
			if(!TextUtils.isEmpty(store.getCity()))
				dv.put("VIL", store.getCity() );
			if(!TextUtils.isEmpty(store.getTel()))
				dv.put("TEL", store.getTel() );
			if(!TextUtils.isEmpty(store.getLun()))
				dv.put("LUN", store.getLun() );
			if(!TextUtils.isEmpty(store.getMar()))
				dv.put("MAR", store.getMar() );
			if(!TextUtils.isEmpty(store.getMer()))
				dv.put("MER", store.getMer() );
			if(!TextUtils.isEmpty(store.getJeu()))
				dv.put("JEU", store.getJeu() );
			if(!TextUtils.isEmpty(store.getVen()))
				dv.put("VEN", store.getVen() );
			if(!TextUtils.isEmpty(store.getSam()))
				dv.put("SAM", store.getSam() );
			if(!TextUtils.isEmpty(store.getDim()))
				dv.put("DIM", store.getDim() );
			// A latitude or longitude of exactly 0 is treated as missing and not written.
			if(store.getLat() != 0)
				dv.put("LAT", store.getLat() );
			if(store.getLon() != 0)
				dv.put("LON", store.getLon() );
			if(!TextUtils.isEmpty(store.getSvc()))
				dv.put("SRV", store.getSvc());
			if(!TextUtils.isEmpty(store.getApp()))
				dv.put("APP", store.getApp());
			if(!TextUtils.isEmpty(store.getClang()))
				dv.put("CLANG", store.getClang());
			// The id is bound as an argument, so quotes in it need no escaping. A null id becomes
			// the text "null", matches nothing and reaches the insert branch.
			Cursor c = db.query("PDV", new String[] {"NUM"}, "NUM=?" , new String[] {String.valueOf(store.getId())}, null, null, null ) ;
			if(!c.moveToFirst())
			{
				result = db.insertOrThrow("PDV", "", dv);
			}
			else
			{
				result = db.update("PDV", dv , "NUM=?", new String[] {String.valueOf(store.getId())}) ;
			}
			c.close();

		}

		return result;
	}

	/**
	 * Replays raw SQL statements in one transaction, keeping only the lines the filter below
	 * accepts. The first statement that throws stops the loop and rolls back every statement run
	 * before it; a null list returns false.
	 */
	public boolean insertOrUpdatePdvDatabase(ArrayList<String> data)
    {
		if (data == null)
        {return false;}

		isPdvDatabaseInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try
		{
			int length = data.size();
			for (int i =0; i< length; i++)
			{
				// Only store statements are run, "drive sa" ones excepted, plus the table purge
				if ((!TextUtils.isEmpty(data.get(i)) && data.get(i).contains("ITM_")  && !data.get(i).toLowerCase().contains("drive sa")) || data.get(i).contains("delete from PDV"))

				{
					// Run as given, with no argument binding, so each accepted line has to be a
					// complete statement.
					db.execSQL(data.get(i));
				}
			}

			db.setTransactionSuccessful();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isPdvDatabaseInsertInProgress = false;
		if(needToClose)
        {
        	close() ;
        }

		return result;
	}

	/**
	 * Replays every non-empty raw statement in one transaction; the first one that throws rolls
	 * back the others. A null list returns false, an empty one commits nothing and returns true.
	 */
	public boolean insertOrUpdateServiceDatabase(ArrayList<String> data)
	{
		if (data == null)
        {return false;}

		isServiceDatabaseInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try
		{
			int length = data.size();
			for (int i =0; i< length; i++)
			{
				if (!TextUtils.isEmpty(data.get(i)))
                {db.execSQL(data.get(i));}
			}

			db.setTransactionSuccessful();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isServiceDatabaseInsertInProgress = false;
		if(needToClose)
        {
        	close() ;
        }

		return result;
	}

	/**
	 * Upserts the catalogs in one transaction; null or empty returns false. A failing catalog
	 * rolls back the whole list, zooms included.
	 */
	public boolean insertOrUpdateCatalogList(ArrayList<CatalogDetails> catalogs)
	{
		if (catalogs == null || catalogs.isEmpty())
        {return false;}

		isCatalogInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try
		{
			for (CatalogDetails catalog : catalogs)
			{
				insertCatalog(catalog, db);
			}

			db.setTransactionSuccessful();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isCatalogInsertInProgress = false;
		if(needToClose)
        {
        	close() ;
        }

		return result;
	}

	/**
	 * Upserts one catalog together with its zooms in its own transaction; null returns false.
	 */
	public boolean insertOrUpdateCatalog(CatalogDetails catalog)
	{
		if (catalog == null)
        {return false;}

		isCatalogInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try
		{
			insertCatalog(catalog, db);
			db.setTransactionSuccessful();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isCatalogInsertInProgress = false;
		if(needToClose)
        {
        	close() ;
        }

		return result;
	}


	/**
	 * Upsert keyed by catalogid. Shops, sections and pages are flattened to strings for their own
	 * columns, and each zoom found in the pages is upserted into the zoom table before the catalog
	 * row. Returns the row id after an insert, the updated count after an update, or -1 for null.
	 */
	private long insertCatalog(CatalogDetails catalog, SQLiteDatabase db)
	{
		long result = -1;
		if(catalog != null)
		{
			ContentValues dv = new ContentValues() ;
			// catalogid is INTEGER PRIMARY KEY: a negative id leaves it out, SQLite assigns the
			// next rowid, and the catalogid='-1' lookup below finds nothing, so such a catalog is
			// inserted as a new row.
			if(catalog.getCatalogId() > -1) 
				dv.put("catalogid", catalog.getCatalogId()) ;
			if(!TextUtils.isEmpty(catalog.getName()))
				dv.put("name", catalog.getName()) ;
			if(!TextUtils.isEmpty(catalog.getZeroCouv()))
				dv.put("zero_couv", catalog.getZeroCouv()) ;
			if (!TextUtils.isEmpty(catalog.getCataloglink()))
				dv.put("cataloglink", catalog.getCataloglink());
			if(catalog.getTypeId() > -1) 
				dv.put("typeid", catalog.getTypeId()) ;
			if(!TextUtils.isEmpty(catalog.getStartDate()))
				dv.put("start_date", catalog.getStartDate()) ;
			if(!TextUtils.isEmpty(catalog.getEndDate()))
				dv.put("end_date", catalog.getEndDate()) ;
			if(!TextUtils.isEmpty(catalog.getValidityStartDate()))
				dv.put("validity_start_date", catalog.getValidityStartDate()) ;
			if(!TextUtils.isEmpty(catalog.getValidityEndDate()))
				dv.put("validity_end_date", catalog.getValidityEndDate()) ;
			if(!TextUtils.isEmpty(catalog.getFirstPage()))
				dv.put("first_page", catalog.getFirstPage()) ;
			if(catalog.getTotalPages() > -1)
				dv.put("total_pages", catalog.getTotalPages()) ;
			if(!TextUtils.isEmpty(catalog.getLastModified()))
				dv.put("last_modified", catalog.getLastModified()) ;

			if(catalog.getShops() != null && !catalog.getShops().isEmpty())
			{
				// Read back with StringUtils.getStringListFromString in getCatalogFromCursor, so
				// the two have to agree on the separator.
				dv.put("shops", StringUtils.getStringFromStringList(catalog.getShops())) ;
			}
			if (catalog.getSections() != null && !catalog.getSections().isEmpty())
			{
				// Sections as name, first page and last page joined by ',' and separated by ';';
				// getSectionListFromString reverses it.
				dv.put("sections", getStringFromSectionList(catalog.getSections()));
			}

			if (catalog.getPages() != null && !catalog.getPages().isEmpty())
			{
				// Only zoom ids go into this string; the zooms themselves are written to their own
				// table just below.
				dv.put("pages", getStringFromPageList(catalog.getPages()));
			}

			if (catalog.getPages() != null && !catalog.getPages().isEmpty())
			{
                // Walks pages, then double pages, then zooms, skipping any null or empty level.
                for (CatalogDetails.Page page : catalog.getPages())
                {
                    if (page.getDoublePages() != null && !page.getDoublePages().isEmpty())
                    {
                        for (CatalogDetails.DoublePage doublePage : page.getDoublePages())
                        {
                            if (doublePage.getZooms() != null && !doublePage.getZooms().isEmpty())
                            {
                                // Each zoom goes through insertOrUpdateZoom, whose transaction
                                // nests in the caller's on the same database, so rolling back the
                                // catalog also rolls back its zooms.
                                for (CatalogDetails.Zoom zoom : doublePage.getZooms())
                                {insertOrUpdateZoom(zoom);}
                            }
                        }
                    }
                }
            }
			// Quoted literal, compared as a number through the INTEGER affinity of catalogid.
			Cursor c = db.query("catalog", new String[] {"catalogid"}, "catalogid='" + catalog.getCatalogId() + "'" , null, null, null, null ) ;
			if(!c.moveToFirst())
			{
				result = db.insertOrThrow("catalog", "", dv);
			}
			else
			{
				result = db.update("catalog", dv, "catalogid='" + catalog.getCatalogId() + "'", null);
			}

			c.close();
		}

		return result;
	}
    //endregion

    //region Serialization helpers

    //Get string from page list
    private String getStringFromPageList(ArrayList<CatalogDetails.Page> pageList) {
        // Pages joined by ';', each written as its number, a ',' and its double-page string. E.g.
        // page 2 with double page "L|a.jpg|7_9" and page 3 with "R|b.jpg|8" give
        // "2,L|a.jpg|7_9;3,R|b.jpg|8". A null or empty list gives null, stored as NULL.
        String result = null;
        if (pageList != null && !pageList.isEmpty()) {
            result = "";
            int i = 0;
            for (CatalogDetails.Page page : pageList) {
                // Concatenating a null double-page string yields the text "null", e.g. "4,null"
                // for a page without double pages.
                result += page.getPageNumber() + "," +
                        getStringFromDoublePageList(page.getDoublePages());
                //page not last - > ;
                if(i < pageList.size() -1) {
                    result += ";";
                }
                i++;
            }
        }
        return result;
    }

    //Get string from double pages list
    private String getStringFromDoublePageList(ArrayList<CatalogDetails.DoublePage> doublePageList) {
        // Double pages joined by '[', each as side, background and zoom ids separated by '|'. E.g.
        // "L|a.jpg|7_9[R|b.jpg|null" when the right side has no zooms; getDoublePageListFromString
        // skips that "null" part.
        String result = null;
        if (doublePageList != null && !doublePageList.isEmpty()) {
            result = "";
            int i = 0;
            for (CatalogDetails.DoublePage doublePage : doublePageList) {
                result += doublePage.getSide() + "|" +
                        doublePage.getBackground() + "|" +
                        getStringFromZoomList(doublePage.getZooms());
                // doublePage not last - > [
                if(i < doublePageList.size() -1) {
                    result += "[";
                }
                i++;
            }
        }
        return result;
    }

    //Get string from zoom list
    private String getStringFromZoomList(ArrayList<CatalogDetails.Zoom> zoomList) {
        // Zoom ids joined by '_': zooms 7, 9 and 12 give "7_9_12". Only ids are kept here; a null
        // or empty list gives null.
        String result = null;
        if (zoomList != null && !zoomList.isEmpty()) {
            result = "";
            int i = 0;
            for (CatalogDetails.Zoom zoom : zoomList) {
                result += zoom.getId();
                //zoom not last - > _
                if(i < zoomList.size() -1) {
                    result += "_";
                }
                i++;
            }
        }
        return result;
    }
    //endregion

    //region Insert or update

    //region Catalog Details

    //Insert or update zoom, readable db
    public boolean insertOrUpdateZoom(CatalogDetails.Zoom zoom) {
        // Upserts one zoom in a transaction of its own, nested in the caller's when insertCatalog
        // calls it. A null zoom returns false without raising the flag.
        boolean result = false;
        if (zoom != null) {
            isZoomInsertInProgress = true;
            SQLiteDatabase readableDB;
            readableDB = sqlHelper.getReadableDatabase();
            readableDB.beginTransaction();
            try {
                insertZoom(zoom, readableDB);
                readableDB.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (readableDB != null) {
                    readableDB.endTransaction();
                }
            }
            isZoomInsertInProgress = false;
            if (needToClose) {
                close();
            }
        }
        return result;
    }
    //Insert or update zoom, transaction
    private long insertZoom(CatalogDetails.Zoom zoom, SQLiteDatabase db) {
        // Upsert keyed by id. Negative numbers and blank texts are left out, so an update keeps
        // the stored value for them. Returns the row id after an insert, the updated count after
        // an update, or -1 for null.
        long result = -1L;
        if (zoom != null) {
            ContentValues contentValues = new ContentValues();
            if (zoom.getId() > -1) {
                contentValues.put("id", zoom.getId());
            }
            if (zoom.getX() > -1) {
                contentValues.put("x", zoom.getX());
            }
            if (zoom.getY() > -1) {
                contentValues.put("y", zoom.getY());
            }
            if (zoom.getHeight() > -1) {
                contentValues.put("height", zoom.getHeight());
            }
            if (zoom.getWidth() > -1) {
                contentValues.put("width", zoom.getWidth());
            }
            if (zoom.getOrder() > -1) {
                contentValues.put("zoom_order", zoom.getOrder());
            }
            if (!TextUtils.isEmpty(zoom.getInfo())) {
                contentValues.put("info", zoom.getInfo());
            }
            if (!TextUtils.isEmpty(zoom.getMecaTextUnit())) {
                contentValues.put("meca_text_unit", zoom.getMecaTextUnit());
            }
            if (!TextUtils.isEmpty(zoom.getMecaTextPromo())) {
                contentValues.put("meca_text_promo", zoom.getMecaTextPromo());
            }
            // Both prices are written even when negative. The columns are declared INTEGER, so
            // SQLite keeps a whole price such as 3.0 as the integer 3 and a fractional one such as
            // 2.99 as a real; getZoomFromCursor reads either with getDouble.
            contentValues.put("price", zoom.getPrice());
            contentValues.put("price_crossed", zoom.getPriceCrossed());
            if (!TextUtils.isEmpty(zoom.getMeca())) {
                contentValues.put("meca", zoom.getMeca());
            }
            if (zoom.getMecaX() > -1) {
                contentValues.put("meca_x", zoom.getMecaX());
            }
            if (zoom.getMecaY() > -1) {
                contentValues.put("meca_y", zoom.getMecaY());
            }
            if (zoom.getMecaCash() > -1) {
                contentValues.put("meca_cash", zoom.getMecaCash());
            }
            if (zoom.getMecaPercent() > -1) {
                contentValues.put("meca_percent", zoom.getMecaPercent());
            }
            if (!TextUtils.isEmpty(zoom.getMecaResult())) {
                contentValues.put("meca_result", zoom.getMecaResult());
            }
            if (!TextUtils.isEmpty(zoom.getMiddleImage())) {
                contentValues.put("main_image", zoom.getMiddleImage());
            }
            if (!TextUtils.isEmpty(zoom.getValidityStartDate())) {
                contentValues.put("validity_start_date", zoom.getValidityStartDate());
            }
            if (!TextUtils.isEmpty(zoom.getValidityEndDate())) {
                contentValues.put("validity_end_date", zoom.getValidityEndDate());
            }

            // Quoted id, compared as a number through the INTEGER affinity of id.
            Cursor cursor = db.query("zoom",
                    new String[]{"id"},
                    "id" + "=" + "'" + zoom.getId() + "'",
                    null, null, null, null);
            if (!cursor.moveToFirst()) {
                result = db.insertOrThrow("zoom", "", contentValues);
            } else {
                result = db.update("zoom", contentValues, "id" + "=" + "'" + zoom.getId() + "'" , null);
            }
            cursor.close();
        }
        return result;
    }

    //Insert or update catalog article list, readable db
    public boolean insertOrUpdateCatalogArticleList(ArrayList<CatalogArticle> list) {
        // Upserts the catalog articles in one transaction. A null list returns false; an empty one
        // commits nothing and returns true. One failing article rolls back all of them.
        boolean result = false;
        if (list != null) {
            isCatalogArticleInsertInProgress = true;
            SQLiteDatabase readableDB;
            readableDB = sqlHelper.getReadableDatabase();
            readableDB.beginTransaction();
            try {
                for (CatalogArticle catalogArticle : list) {
                    insertCatalogArticle(catalogArticle, readableDB);
                }
                readableDB.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (readableDB != null) {
                    readableDB.endTransaction();
                }
            }
            isCatalogArticleInsertInProgress = false;
            if (needToClose) {
                close();
            }
        }
        return result;
    }

    //Insert or update catalog article, readable db
    public boolean insertOrUpdateCatalogArticle(CatalogArticle catalogArticle) {
        // Upserts one catalog article in its own transaction; null returns false.
        boolean result = false;
        if (catalogArticle != null) {
            isCatalogArticleInsertInProgress = true;
            SQLiteDatabase readableDB;
            readableDB = sqlHelper.getReadableDatabase();
            readableDB.beginTransaction();
            try {
                insertCatalogArticle(catalogArticle, readableDB);
                readableDB.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (readableDB != null) {
                    readableDB.endTransaction();
                }
            }
            isCatalogArticleInsertInProgress = false;
            if (needToClose) {
                close();
            }
        }
        return result;
    }

    //Insert catalog article, transaction
    private long insertCatalogArticle(CatalogArticle catalogArticle, SQLiteDatabase db) {
        // Upsert keyed by _id. Negative numbers and blank texts are left out, except that the star
        // and delete flags and the image string are always written. Returns the row id after an
        // insert, the updated count after an update, or -1 for null.
        long result = -1L;
        if (catalogArticle != null) {
            ContentValues contentValues = new ContentValues();
            // An id of -1 leaves _id out: the lookup for _id='-1' finds nothing and the insert
            // takes the next rowid, since _id is INTEGER PRIMARY KEY.
            if (catalogArticle.getId() > -1L) {
                contentValues.put("_id", catalogArticle.getId());
            }
            if (catalogArticle.getCatalogId() > -1) {
                contentValues.put("catalog_id",
                        catalogArticle.getCatalogId());
            }
            if (catalogArticle.getPublicId() > -1) {
                contentValues.put("public_id",
                        catalogArticle.getPublicId());
            }
            if (catalogArticle.getPageId() > -1) {
                contentValues.put("page_id",
                        catalogArticle.getPageId());
            }
            if (!TextUtils.isEmpty(catalogArticle.getName())) {
                contentValues.put("name",
                        catalogArticle.getName());
            }
            if (!TextUtils.isEmpty(catalogArticle.getMark())) {
                contentValues.put("mark",
                        catalogArticle.getMark());
            }
            if (!TextUtils.isEmpty(catalogArticle.getSlug())) {
                contentValues.put("slug",
                        catalogArticle.getSlug());
            }
            // Prices are compared with -1.0, so 0.0 and small negatives such as -0.5 are still
            // written.
            if (catalogArticle.getPrice() > -1.0) {
                contentValues.put("price",
                        catalogArticle.getPrice());
            }
            if (catalogArticle.getPriceCrossed() > -1.0) {
                contentValues.put("price_crossed",
                        catalogArticle.getPriceCrossed());
            }
            if (!TextUtils.isEmpty(catalogArticle.getMeca())) {
                contentValues.put("meca",
                        catalogArticle.getMeca());
            }
            if (catalogArticle.getMecaX() > -1) {
                contentValues.put("meca_x",
                        catalogArticle.getMecaX());
            }
            if (catalogArticle.getMecaY() > -1) {
                contentValues.put("meca_y",
                        catalogArticle.getMecaY());
            }
            if (catalogArticle.getMecaCash() > -1.0) {
                contentValues.put("meca_cash",
                        catalogArticle.getMecaCash());
            }
            if (catalogArticle.getMecaPercent() > -1) {
                contentValues.put("meca_percent",
                        catalogArticle.getMecaPercent());
            }
            if (!TextUtils.isEmpty(catalogArticle.getMecaTextUnit())) {
                contentValues.put("meca_text_unit",
                        catalogArticle.getMecaTextUnit());
            }
            if (!TextUtils.isEmpty(catalogArticle.getMecaTextPromo())) {
                contentValues.put("meca_text_promo",
                        catalogArticle.getMecaTextPromo());
            }
            if (!TextUtils.isEmpty(catalogArticle.getDescription())) {
                contentValues.put("description",
                        catalogArticle.getDescription());
            }
            if (!TextUtils.isEmpty(catalogArticle.getDescription2())) {
                contentValues.put("description2",
                        catalogArticle.getDescription2());
            }
            if (!TextUtils.isEmpty(catalogArticle.getDescription3())) {
                contentValues.put("description3",
                        catalogArticle.getDescription3());
            }
            if (!TextUtils.isEmpty(catalogArticle.getMentions())) {
                contentValues.put("mentions",
                        catalogArticle.getMentions());
            }
            if (catalogArticle.getAge() > -1) {
                contentValues.put("age",
                        catalogArticle.getAge());
            }
            if (catalogArticle.getSex() > -1) {
                contentValues.put("sex",
                        catalogArticle.getSex());
            }
            if (catalogArticle.getType() > -1) {
                contentValues.put("type",
                        catalogArticle.getType());
            }
            if (!TextUtils.isEmpty(catalogArticle.getCountry())) {
                contentValues.put("country",
                        catalogArticle.getCountry());
            }
            if (!TextUtils.isEmpty(catalogArticle.getLicence())) {
                contentValues.put("licence",
                        catalogArticle.getLicence());
            }
            if (catalogArticle.getGreenTax() > -1.0) {
                contentValues.put("green_tax",
                        catalogArticle.getGreenTax());
            }
            if (catalogArticle.getMedia() > -1) {
                contentValues.put("media",
                        catalogArticle.getMedia());
            }
            if (!TextUtils.isEmpty(catalogArticle.getLinkInfoOnline())) {
                contentValues.put("link_info_online",
                        catalogArticle.getLinkInfoOnline());
            }
            if (!TextUtils.isEmpty(catalogArticle.getLinkVideoYoutube())) {
                contentValues.put("link_video_youtube",
                        catalogArticle.getLinkVideoYoutube());
            }
            if (!TextUtils.isEmpty(catalogArticle.getEanClassic())) {
                contentValues.put("ean_classic",
                        catalogArticle.getEanClassic());
            }
            if (!TextUtils.isEmpty(catalogArticle.getEanPromo())) {
                contentValues.put("ean_promo",
                        catalogArticle.getEanPromo());
            }
            if (!TextUtils.isEmpty(catalogArticle.getCodeMrm())) {
                contentValues.put("code_mrm",
                        catalogArticle.getCodeMrm());
            }
            if (!TextUtils.isEmpty(catalogArticle.getCug())) {
                contentValues.put("cug",
                        catalogArticle.getCug());
            }
            // Flags are stored as the texts "true" and "false" and read back through
            // StringUtils.toBoolean.
            contentValues.put("article_star",
                    catalogArticle.isArticleStar() ? "true" : "false");
            contentValues.put("article_delete",
                    catalogArticle.isArticleDelete() ? "true" : "false");
            // Always written, so an article without images clears a stored image string on update.
            contentValues.put("article_images",
                    getStringFromCatalogImageList(catalogArticle.getArticleImages()));
            if (catalogArticle.getFinalPrice() > -1.0) {
                contentValues.put("final_price",
                        catalogArticle.getFinalPrice());
            }
            if (!TextUtils.isEmpty(catalogArticle.getMecaResult())) {
                contentValues.put("meca_result",
                        catalogArticle.getMecaResult());
            }
            if (!TextUtils.isEmpty(catalogArticle.getValidityStartDate())) {
                contentValues.put("validity_start_date",
                        catalogArticle.getValidityStartDate());
            }
            if (!TextUtils.isEmpty(catalogArticle.getValidityEndDate())) {
                contentValues.put("validity_end_date",
                        catalogArticle.getValidityEndDate());
            }
            // Zones come as one string from getMecaZonesForDb and are read back with
            // setMecaZonesFromString; a blank value leaves the column untouched.
            String zones = catalogArticle.getMecaZonesForDb();
            if (!TextUtils.isEmpty(zones)){
                contentValues.put("zones",
                zones);
            }

            // Quoted id, compared as a number through the INTEGER affinity of _id.
            Cursor cursor = db.query("catalogArticle",
                    new String[]{"_id"},
                    "_id" + "=" + "'" + catalogArticle.getId() + "'",
                    null, null, null, null);
            if (!cursor.moveToFirst()) {
                result = db.insertOrThrow("catalogArticle", "", contentValues);
            } else {
                result = db.update("catalogArticle", contentValues, "_id" + "=" + "'" + catalogArticle.getId() + "'" , null);
            }
            cursor.close();
        }
        return result;
    }

    //Get string from catalog image list
    private String getStringFromCatalogImageList(ArrayList<CatalogArticle.CatalogArticleImage> imageList) {
        // Images joined by ';', each as zoom source, picto source and main flag separated by ','.
        // E.g. two images give "z1.jpg,p1.jpg,true;z2.jpg,p2.jpg,false". A null or empty list
        // gives null.
        String result = null;
        if (imageList != null && !imageList.isEmpty()) {
            result = "";
            int i = 0;
            for (CatalogArticle.CatalogArticleImage articleImage : imageList) {
                result += articleImage.getSrcZoom() + "," + articleImage.getSrcPicto() + ","
                        + (articleImage.isMain() ? "true" : "false");
                //catalog image not last - > ;
                if(i < imageList.size() -1) {
                    result += ";";
                }
                i++;
            }
        }
        return result;
    }
    //endregion

    //region Home Image

    //Insert or update a home image, readable db
    public boolean insertOrUpdateHomeImage(HomeImage homeImage) {
        // Upserts one home image in its own transaction; null returns false without raising the
        // flag.
        boolean result = false;
        if (homeImage != null) {
            isHomeImageInsertInProgress = true;
            SQLiteDatabase readableDB;
            readableDB = sqlHelper.getReadableDatabase();
            readableDB.beginTransaction();
            try {
                insertHomeImage(homeImage, readableDB);
                readableDB.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (readableDB != null) {
                    readableDB.endTransaction();
                }
            }
            isHomeImageInsertInProgress = false;
            if (needToClose) {
                close();
            }
        }
        return result;
    }
    //Insert or update home image, transaction
    private long insertHomeImage(HomeImage homeImage, SQLiteDatabase db) {
        // Upsert keyed by the id column, not the AUTOINCREMENT _id. A negative id leaves id NULL
        // and the id='-1' lookup finds nothing, so each such call adds another row. Returns the
        // row id after an insert or the updated count after an update.
        long result = -1L;
        if (homeImage != null) {
            ContentValues contentValues = new ContentValues();
            if (homeImage.getId() > -1) {
                contentValues.put("id", homeImage.getId());
            }
            if (!TextUtils.isEmpty(homeImage.getStartDate())) {
                contentValues.put("start_date", homeImage.getStartDate());
            }
            if (!TextUtils.isEmpty(homeImage.getEndDate())) {
                contentValues.put("end_date", homeImage.getEndDate());
            }
            if (!TextUtils.isEmpty(homeImage.getMediumUrl())) {
                contentValues.put("medium", homeImage.getMediumUrl());
            }
            if (!TextUtils.isEmpty(homeImage.getHighUrl())) {
                contentValues.put("high", homeImage.getHighUrl());
            }
            if (!TextUtils.isEmpty(homeImage.getXhighUrl())) {
                contentValues.put("xhigh", homeImage.getXhighUrl());
            }
            if (!TextUtils.isEmpty(homeImage.getXxhighUrl())) {
                contentValues.put("xxhigh", homeImage.getXxhighUrl());
            }
            // Quoted id, compared as a number through the INTEGER affinity of id.
            Cursor cursor = db.query("HomeImage",
                    new String[]{"id"},
                    "id" + "=" + "'" + homeImage.getId() + "'",
                    null, null, null, null);
            if (!cursor.moveToFirst()) {
                result = db.insertOrThrow("HomeImage", "", contentValues);
            } else {
                result = db.update("HomeImage", contentValues,
                        "id" + "=" + "'" + homeImage.getId() + "'", null);
            }
            cursor.close();
        }
        return result;
    }
    //endregion

    //endregion



    //================================================================================
    // Read user informations
    //================================================================================

    /**
     * Get the current user currently in database
     *
     * @param uid the user id
     * @return a User object
     */
    public User getUser(String uid) {

        User user = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        if (sqlHelper == null) {
            return user;
        }

        String where = null;
        String[] whereArgs = null;
        // An empty uid leaves the query without a filter: every Client row is read and the loop
        // keeps the last one.
        if (!TextUtils.isEmpty(uid)) {
            where = "userId=?";
            whereArgs = new String[]{uid};
        }

        db = sqlHelper.getReadableDatabase();
        // Reads also run in a transaction. Returning from inside the try still passes through
        // finally, which ends the transaction and closes the cursor.
        db.beginTransaction();
        try {
            cursor = db.query("Client", USERS_PROJECTION, where, whereArgs, null, null, null);
            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return user;
            }
            // Each row builds a new User, so when several rows match, the last one is returned.
            while (cursor.moveToNext()) {
                user = new User();
                int column = cursor.getColumnIndex("userId");
                user.setId(cursor.getString(column));

                column = cursor.getColumnIndex("lastname");
                user.setLastName(cursor.getString(column));

                column = cursor.getColumnIndex("firstname");
                user.setFirstName(cursor.getString(column));

                column = cursor.getColumnIndex("dateofbirth");
                user.setBirthDate(cursor.getString(column));

                column = cursor.getColumnIndex("numfid");
                user.setNumfid(cursor.getString(column));

                column = cursor.getColumnIndex("fidPdv");
                user.setPdvFid(cursor.getString(column));

                column = cursor.getColumnIndex("pdvPref");
                user.setPdvPref(cursor.getString(column));

                column = cursor.getColumnIndex("pdvDrive");
                user.setPdvDrv(cursor.getString(column));

                column = cursor.getColumnIndex("email");
                user.setEmail(cursor.getString(column));

                column = cursor.getColumnIndex("isActivating");
                // 1 means true; any other stored value, including NULL read as 0, gives false.
                user.setActivating(cursor.getInt(column) == 1);

                column = cursor.getColumnIndex("civility");
                user.setCivility(cursor.getString(column));

                column = cursor.getColumnIndex("optimEmail");
                user.setOptimEmail(cursor.getInt(column));

                column = cursor.getColumnIndex("optimPartners");
                user.setOptimPartners(cursor.getInt(column));

                column = cursor.getColumnIndex("optimMail");
                user.setOptimMail(cursor.getInt(column));

                column = cursor.getColumnIndex("optimLandLine");
                user.setOptimLandLine(cursor.getInt(column));

                column = cursor.getColumnIndex("optimMobileLine");
                user.setOptimCell(cursor.getInt(column));

                column = cursor.getColumnIndex("cellPhone");
                user.setMobileNumber(cursor.getString(column));

                column = cursor.getColumnIndex("landLine");
                user.setPhoneNumber(cursor.getString(column));

                column = cursor.getColumnIndex("adress1");
                user.mAddress = cursor.getString(column);

                column = cursor.getColumnIndex("adress2");
                user.mAddress2 = cursor.getString(column);

                column = cursor.getColumnIndex("adress3");
                user.mAddress3 = cursor.getString(column);

                column = cursor.getColumnIndex("adress4");
                user.mAddress4 = cursor.getString(column);

                column = cursor.getColumnIndex("zipCode");
                user.setPostal(cursor.getString(column));

                column = cursor.getColumnIndex("town");
                user.setCity(cursor.getString(column));

                column = cursor.getColumnIndex("country");
                user.setCountry(cursor.getString(column));

                column = cursor.getColumnIndex("emailExt");
                user.setEmailModExt(cursor.getString(column));

                column = cursor.getColumnIndex("statutCarteDemat");
                user.setStatusCarteFidDemat(cursor.getString(column));

                column = cursor.getColumnIndex("requalif");
                user.setRequalif(cursor.getString(column));

                column = cursor.getColumnIndex("statutRequalifCU2");
                user.setStatutRequalifCU2(cursor.getString(column));

                column = cursor.getColumnIndex("RequalifCU2Error");
                user.setCu2FieldsError(cursor.getString(column));

                // The card and both stores are loaded by their own readers, whose transactions
                // nest in this one on the same database. An empty card number or store id gives
                // null without a query.
                user.setFidCardV2(getFidCard(user.getNumfid()));
                user.setFidStore(getStore(user.getPdvFid()));
                user.setFavoriteStore(getStore(user.getPdvPref()));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (IllegalStateException e) {
                // transaction already closed
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * Get fidv2 card
     *
     * @param numFid the fidv2 card number
     * @return a FidCardV2 with all the informations
     */
    public FidCardV2 getFidCard(String numFid) {

        FidCardV2 fidCard = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // An empty number returns null before the database is opened.
        if (sqlHelper == null || TextUtils.isEmpty(numFid)) {
            return fidCard;
        }

        String where = "num=?";
        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            // The number is bound as an argument, so quotes in it need no escaping.
            cursor = db.query("fidCard", FID_CARD_PROJECTION, where, new String[]{numFid}, null, null, null);
            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }
            // One object per matching row; with several cards under one number the last one is
            // returned.
            while (cursor.moveToNext()) {
                fidCard = new FidCardV2();
                int column = cursor.getColumnIndex("num");
                fidCard.setNum(cursor.getString(column));

                column = cursor.getColumnIndex("solde");
                fidCard.setSolde(cursor.getString(column));

                column = cursor.getColumnIndex("dateSolde");
                fidCard.setDateHeure(cursor.getString(column));

                column = cursor.getColumnIndex("soldeRaz");
                fidCard.setSoldeRaz(cursor.getString(column));

                column = cursor.getColumnIndex("dateRaz");
                fidCard.setDateDebutRaz(cursor.getString(column));

                column = cursor.getColumnIndex("dateFinRaz");
                fidCard.setDateFinRaz(cursor.getString(column));

                column = cursor.getColumnIndex("pdv");
                fidCard.setPdv(cursor.getString(column));

                column = cursor.getColumnIndex("statut");
                fidCard.setStatut(cursor.getString(column));

                column = cursor.getColumnIndex("nbVisitesPourBonus");
                fidCard.setNbVisitesPourBonus(cursor.getString(column));

                column = cursor.getColumnIndex("nbVisitesEnCours");
                fidCard.setNbVisitesEnCours(cursor.getString(column));

                column = cursor.getColumnIndex("flagRaz");
                fidCard.setFlagRaz(cursor.getString(column));

                column = cursor.getColumnIndex("nbVisitesPrecedent");
                fidCard.setNbVisitesPrecedent(cursor.getString(column));

                column = cursor.getColumnIndex("bonusObtenuPrecedent");
                fidCard.setBonusObtenuPrecedent(cursor.getString(column));

                column = cursor.getColumnIndex("tauxBonusPrecedent");
                fidCard.setTauxBonusPrecedent(cursor.getString(column));

                column = cursor.getColumnIndex("tauxBonusEnCours");
                fidCard.setTauxBonusEnCours(cursor.getString(column));

                column = cursor.getColumnIndex("bonusEnCours");
                fidCard.setBonusEnCours(cursor.getString(column));

                column = cursor.getColumnIndex("dateSoldeRaz");
                fidCard.setDateSoldeRaz(cursor.getString(column));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return fidCard;
    }

    /**
     * Search articles according search
     *
     * @param search the search
     * @return an ArrayList of Article, null otherwise
     */
    public ArrayList<Article> searchArticles(String search) {

        ArrayList<Article> articleList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        if (sqlHelper == null || TextUtils.isEmpty(search)) {
            return articleList;
        }

        /* query, with single quotes escaped for the SQL literal */
        String escapedSearch = search.replace("'", "''");
        // Single quotes are doubled because the text is inlined as a literal: "l'eau" becomes
        // '%l''eau%'. The same pattern is tried on searchLibelle and on mots_cles, and SQLite's
        // LIKE ignores case for ASCII letters only, so "EAU" finds "eau" but "É" does not find
        // "é".
        String where = "(segment.searchLibelle LIKE '%" + escapedSearch + "%' OR segment.mots_cles LIKE '%" + escapedSearch
                + "%')";
        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        articleList = new ArrayList<Article>();
        // getQuery turns this into "SELECT * FROM segment  WHERE (...)", the doubled space being
        // harmless.
        String query = getQuery(new String[]{"segment"}, where, null);

        try {
            cursor = db.rawQuery(query, null);

            // No match gives null, not the empty list created above.
            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }
            while (cursor.moveToNext()) {
                Article article = getArticleFromCursor(cursor, db);
                articleList.add(article);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return articleList;
    }

    /**
     * Get the amount of articles created by the user in the database
     *
     * @return the number of created articles in the database
     */
    public int getCreatedArticlesAmount() {
        int result = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        if (sqlHelper == null) {
            return result;
        }

        /* query */
        String where = "segment._id LIKE '990010%' AND segment.id_categorie >= '99001001'";
        // The _id test is a LIKE on the text form of the id, so it matches ids starting with those
        // digits, while the id_categorie bound is compared as a number through the column's
        // INTEGER affinity.
        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        String query = getQuery(new String[]{"segment"}, where, null);

        try {
            cursor = db.rawQuery(query, null);

            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return result;
            }
            // Only the count is used, although the cursor still loads each matching row.
            result = cursor.getCount();
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Get a specific article
     *
     * @param articleId the id of the article
     * @return the article if found, null otherwise
     */
    public Article getArticle(long articleId) {

        Article article = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // -1 returns null at once; any other id, negative ones included, is looked up.
        if (sqlHelper == null || articleId == -1) {
            return article;
        }

        String where = null;
        if (articleId != -1) {
            where = "segment._id='" + articleId + "'";
        }

        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        String query = getQuery(new String[]{"segment"}, where, null);

        try {
            cursor = db.rawQuery(query, null);

            // Marked successful before the early return. When this runs inside a write, such as
            // insertArticle, an unmarked nested transaction would make the enclosing one roll back
            // at its end.
            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                db.setTransactionSuccessful();
                return null;
            }
            while (cursor.moveToNext()) {
                // With a primary-key filter there is at most one row; the loop keeps the last.
                article = getArticleFromCursor(cursor, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return article;
    }

    /**
     * Get the list of all {@link Article} in the database.
     *
     * @return the list of all articles in the database, null if there is none
     */
    public ArrayList<Article> getArticleList() {
        // Every segment row, in table order, through ARTICLE_PROJECTION; null when the table is
        // empty.
        ArrayList<Article> articleList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        if (sqlHelper == null) {
            return articleList;
        }

        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        articleList = new ArrayList<Article>();
        try {
            cursor = db.query("segment", ARTICLE_PROJECTION, null, null, null, null, null);

            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }

            while (cursor.moveToNext()) {
                Article article = getArticleFromCursor(cursor, db);
                articleList.add(article);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return articleList;

    }

    /**
     * Get the list of articles given its category id. Order by ponderation
     *
     * @param categoryId the id of the category
     * @return the list of articles in the category, null if there is none
     */
    public ArrayList<Article> getArticleList(long categoryId) {

        ArrayList<Article> articleList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        if (sqlHelper == null) {
            return articleList;
        }

        /* query */
        String where = null;
        // A negative category drops the filter, so every article is returned, ordered by weight.
        if (categoryId > -1) {
            where = "segment.id_categorie='" + categoryId + "'";
        }
        // Ascending ponderation; rows with NULL ponderation come first, since SQLite sorts NULL
        // before numbers.
        String orderBy = "segment.ponderation ASC";
        String query = getQuery(new String[]{"segment"}, where, orderBy);

        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        articleList = new ArrayList<Article>();
        try {
            cursor = db.rawQuery(query, null);

            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }

            while (cursor.moveToNext()) {
                Article article = getArticleFromCursor(cursor, db);
                articleList.add(article);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return articleList;

    }

    /**
     * Get the articles to be used in checklist.
     *
     * @return the list of articles in checklist, null if there is none
     */
    public ArrayList<Article> getArticleForChecklist() {

        ArrayList<Article> articleList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        if (sqlHelper == null) {
            return articleList;
        }

        /* query */
        String where = "segment.top_selection='1'";
        String orderBy = "segment.ponderation ASC";
        // top_selection is stored as 1 or 0 by insertArticle; the '1' literal is compared as a
        // number through the column's NUMERIC affinity, so only the rows holding 1 are read.
        String query = getQuery(new String[]{"segment"}, where, orderBy);

        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        articleList = new ArrayList<Article>();
        try {
            cursor = db.rawQuery(query, null);

            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }

            while (cursor.moveToNext()) {
                Article article = getArticleFromCursor(cursor, db);
                articleList.add(article);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return articleList;

    }

    /**
     * Get a {@link Article} object from a cursor.
     *
     * @param cursor the cursor
     * @param db     the database
     * @return the retrieved article from the cursor
     */
    private Article getArticleFromCursor(Cursor cursor, SQLiteDatabase db) {
        // Maps one segment row. image and typeProduit are not read, and NULL numbers come back as
        // 0 through getInt and getLong.
        Article article = new Article();

        int column = cursor.getColumnIndex("_id");
        article.setId(cursor.getLong(column));

        column = cursor.getColumnIndex("libelle");
        article.setName(cursor.getString(column));

        column = cursor.getColumnIndex("id_categorie");
        article.setCategoryId(cursor.getInt(column));

        column = cursor.getColumnIndex("mots_cles");
        article.setKeyWords(cursor.getString(column));

        column = cursor.getColumnIndex("top_selection");
        article.setTopSelection(cursor.getInt(column) == 1);

        column = cursor.getColumnIndex("ponderation");
        article.setOrderInCategory(cursor.getInt(column));

        column = cursor.getColumnIndex("shelf_id");
        article.setShelfId(cursor.getInt(column));

        column = cursor.getColumnIndex("searchLibelle");
        article.setSearchName(cursor.getString(column));

        return article;
    }

    /**
     * Get a shopping list
     *
     * @param shoppingListId the id of the shopping list
     * @return the shopping list requested, null otherwise
     */
    public ShoppingList getShoppingList(int shoppingListId) {

        Logger.d("recupération de la shoppingList : " + shoppingListId);
        ShoppingList shoppingList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        if (sqlHelper == null) {
            return shoppingList;
        }

        String where = null;
        // A negative id drops the filter; every list is read and the last one is returned.
        if (shoppingListId > -1) {
            where = "_id='" + shoppingListId + "'";
        }

        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        try {
            // Uses query with the where clause inlined and no bound arguments.
            cursor = db.query("shopping_list", SHOPPING_LIST_PROJECTION, where, null, null, null, null);

            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }

            while (cursor.moveToNext()) {
                shoppingList = getShoppingListFromCursor(cursor, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return shoppingList;
    }

    /**
     * Get list of shopping list by title
     *
     * @param shoppingListName the name of the shopping list
     * @return the list of shopping list, null if there is none
     */
    public ArrayList<ShoppingList> getShoppingListByName(String shoppingListName) {

        Logger.d("getShoppingListByName");
        ArrayList<ShoppingList> list = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        if (sqlHelper == null || TextUtils.isEmpty(shoppingListName)) {
            return list;
        }

        /* query, with single quotes escaped for the SQL literal */
        String where = "shopping_list.libelle LIKE '" + shoppingListName.replace("'", "''") + "%'";

        // Prefix match on libelle with single quotes doubled: "Cour" becomes LIKE 'Cour%', so
        // "Courses" and "courses du week-end" both match, the second through LIKE's ASCII case
        // folding.
        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        list = new ArrayList<ShoppingList>();
        try {
            String query = getQuery(new String[]{"shopping_list"}, where, null);
            cursor = db.rawQuery(query, null);

            cursor = db.query("shopping_list", SHOPPING_LIST_PROJECTION, where, null, null, null, null);

            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }

            // Each matching list is mapped in full, shelves and articles included.
            while (cursor.moveToNext()) {
                list.add(getShoppingListFromCursor(cursor, db));
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

	/**
	 * Reads the lists whose _id is among shoppingListIds, or every list when it is null or empty,
	 * mapping each in full. Returns null when no row matches.
	 */
	public ArrayList<ShoppingList> getShoppingLists(ArrayList<Long> shoppingListIds) {
        Logger.d("getShoppingLists");
		if(sqlHelper==null)
			return null;
		String whereargument = null;
		if(shoppingListIds!=null && !shoppingListIds.isEmpty()){
			// Ids 3 and 8 give "_id='3' OR _id='8'".
			whereargument = getSelectionFromIds(shoppingListIds);
		}
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		ArrayList<ShoppingList> shoppingLists = new ArrayList<ShoppingList>();

		try {
			c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, whereargument, null, null, null, null);
			if (c == null || (c != null && c.getCount() == 0)) {
				return null;
			}

			while (c.moveToNext()) {
				ShoppingList sl = getShoppingListFromCursor(c, db);
				shoppingLists.add(sl);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.endTransaction();
			if (c != null)
				c.close();
		}

		return shoppingLists;
	}

    /**
     * Collects the article ids of every list into one list, in cursor order and with duplicates
     * kept: a list holding 1 and 2 followed by one holding 2 and 5 gives [1, 2, 2, 5]. Returns
     * null when there are no lists.
     */
    public ArrayList<Long> getShoppingListsArticles() {
        Logger.d("getShoppingListsArticles");
        if (sqlHelper == null)
            return null;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        ArrayList<Long> listArticle = new ArrayList();
        try {
            c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, null, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }

            while (c.moveToNext()) {
                // Only articleIds is parsed, not the full list.
                ArrayList<Long> listIdShoping = getShoppingListArticleisdFromCursor(c, db);
                listArticle.addAll(listIdShoping);

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();
            if (c != null)
                c.close();
        }

        return listArticle;
    }


	/**
	 * Every list, each mapped in full; null when there are none.
	 */
	public ArrayList<ShoppingList> getShoppingLists() {
        Logger.d("getShoppingLists");
		if(sqlHelper==null)
			return null ;
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		ArrayList<ShoppingList> shoppingLists = new ArrayList();
		
		try {
			c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, null, null, null, null, null);
			if(c==null || (c!=null && c.getCount()==0)){
				return null;
			}
			
			while(c.moveToNext()){
				ShoppingList sl = getShoppingListFromCursor(c, db);
				shoppingLists.add(sl);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null)
				db.endTransaction();
			if(c!=null)
				c.close();
		}
		
		return shoppingLists;
	}
	
	/**
	 * Same query and mapping as getShoppingLists with ids.
	 */
	public ArrayList<ShoppingList> getShoppingListsLight(ArrayList<Long> shoppingListIds) {
        Logger.d("getShoppingListsLight");
		if(sqlHelper==null)
			return null;
		String whereargument = null;
		if(shoppingListIds!=null && !shoppingListIds.isEmpty()){
			whereargument = getSelectionFromIds(shoppingListIds);
		}
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		ArrayList<ShoppingList> shoppingLists = new ArrayList();
		
		try {
			c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, whereargument, null, null, null, null);
			if(c==null || (c!=null && c.getCount()==0)){
				return null;
			}
			while(c.moveToNext()){
				ShoppingList sl = getShoppingListFromCursor(c, db);
				shoppingLists.add(sl);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null)
				db.endTransaction();
			if(c!=null)
				c.close();
		}
		
		return shoppingLists;
	}

	/**
	 * Returns a new list of the same length, with each list swapped for DataManager's entry in
	 * listsWithBenefits under the same id when there is one. ids must not be null.
	 */
	public ArrayList<ShoppingList> replace(ArrayList<ShoppingList> ids) {
		ArrayList<ShoppingList> result = new ArrayList<ShoppingList>();
		
		for(ShoppingList sp : ids){
			if(DataManager.getInstance().listsWithBenefits!=null && DataManager.getInstance().listsWithBenefits.get(sp.getId())!=null){
				
				result.add(DataManager.getInstance().listsWithBenefits.get(sp.getId()));								
			}else{
				result.add(sp);
			}
		}
		return result;		
	}

	/**
	 * Counts the lists other than currentListId whose articleIds text is not empty. A NULL
	 * articleIds is not counted either, since NULL <> '' is not true in SQL. E.g. lists 1, 2 and 3
	 * holding articles, with current list 2, give 2.
	 */
	public int getOldShoppingListsNb(int currentListId) {
        int nb = 0;
		if(sqlHelper==null)
            return nb;
		String whereargument = null;
		
		whereargument = "shopping_list.articleIds<>''AND shopping_list._id"
				+"<>'"+currentListId+"'"; 
		
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;		
		
		try {
			c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, whereargument, null, null, null, null);
			if(c==null || (c!=null && c.getCount()==0)){
				return nb;
			}
			nb = c.getCount();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null)
				db.endTransaction();
			if(c!=null)
				c.close();
		}
		return nb;		
	}

	/**
	 * Same filter as getOldShoppingListsNb, mapping each list in full; null when none match.
	 */
	public ArrayList<ShoppingList> getOldShoppingLists(int currentListId) {
        Logger.d("getOldShoppingLists");
		if(sqlHelper==null)
			return null;
		String whereargument = null;
		
		whereargument = "shopping_list.articleIds<>''AND shopping_list._id"
				+"<>'"+currentListId+"'"; 
		
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		ArrayList<ShoppingList> shoppingLists = new ArrayList<ShoppingList>();

		try {
			c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, whereargument, null, null, null, null);
			if(c==null || (c!=null && c.getCount()==0)){
				return null;
			}
			
			while(c.moveToNext()){
				ShoppingList sl = getShoppingListFromCursor(c, db);
				shoppingLists.add(sl);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null)
				db.endTransaction();
			if(c!=null)
				c.close();
		}
		
		return shoppingLists;	
	}
	
	/** Convertit la ligne courante du curseur en ShoppingList, avec ses rayons et ses articles.
	 * @param c
	 * @param db
	 * @return la ShoppingList lue
	 */	
	private ShoppingList getShoppingListFromCursor(Cursor c, SQLiteDatabase db){
		ShoppingList sl = new ShoppingList();
		int columnIndex;
		
		columnIndex = c.getColumnIndex("_id");
		sl.setId(c.getInt(columnIndex));
		
		columnIndex = c.getColumnIndex("api_id");
		sl.setApiId((c.getInt(columnIndex)));
		
		columnIndex = c.getColumnIndex("statut");
		sl.setStatut(c.getInt(columnIndex));
		
		columnIndex = c.getColumnIndex("libelle");
		sl.setName(c.getString(columnIndex));
		
		columnIndex = c.getColumnIndex("id_client");
		sl.setClientId(c.getString(columnIndex));

		columnIndex = c.getColumnIndex("date_creation");
		// Parsed with DateHelper's database format, the one insertShoppingList writes with.
		sl.setDate(DateHelper.parseDataBaseFormat(c.getString(columnIndex)));
		columnIndex = c.getColumnIndex("articleIds");
		String idsString = c.getString(columnIndex);
		Logger.d( " les ids articles de la shoppingList : "+idsString);
		// The raw text is kept on the list too; insertShoppingList writes this field back to
		// articleIds.
		sl.helpArticleIds=idsString;
		ArrayList<Long> articleIds = StringUtils.getLongListFromString(idsString);
		sl.setArticleIds(articleIds);
		columnIndex = c.getColumnIndex("apiArticleIds");
		String apiIdsStr = c.getString(columnIndex);
		ArrayList<Long> apiArticleIds = StringUtils.getLongListFromString(apiIdsStr);
		// The parsed api ids go to the list together with their raw text.
		sl.setApiArticleIds(apiArticleIds,apiIdsStr);

		columnIndex = c.getColumnIndex("name_index");
		sl.setNameIndex(c.getInt(columnIndex));
		
		/* Shelf data */
		columnIndex = c.getColumnIndex("shelfIds");
		String ids = c.getString(columnIndex);
		ArrayList<Long> shelfIds = StringUtils.getLongListFromString(ids);
		
		columnIndex = c.getColumnIndex("shelfOrder");
		ids = c.getString(columnIndex);
		ArrayList<Integer> shelfOrders = StringUtils.getIntegerListFromString(ids);
		
		columnIndex = c.getColumnIndex("shelfState");
		ids = c.getString(columnIndex);		
		ArrayList<Boolean> shelfStates = StringUtils.getBooleanListFromString(ids);
				
		ArrayList<Shelf> shelves = new ArrayList<Shelf>();
		// Shelves are rebuilt by position, so shelfIds, shelfOrder and shelfState have to be the
		// same length; a shorter order or state list throws IndexOutOfBoundsException, and the
		// calling reader's catch then ends its loop.
		if(shelfIds!=null && !shelfIds.isEmpty()){
			for(int i=0; i<shelfIds.size(); i++){
				// The cast needs the stored category to be a Shelf. An id no longer in categorie
				// gives null, the setter throws NullPointerException, and the catch puts the
				// category with the fixed id 99001 in its place, keeping this entry's order and
				// open state.
				Shelf shelf = (Shelf)getCategory(shelfIds.get(i));
               try{
                shelf.setOrderInShoppingList(shelfOrders.get(i));
                shelf.setOpen(shelfStates.get(i));
                }catch (NullPointerException e){
                    shelf = (Shelf)getCategory(99001);
                    shelf.setOrderInShoppingList(shelfOrders.get(i));
                    shelf.setOpen(shelfStates.get(i));

                }
                 shelves.add(shelf);
			}
		}
		sl.setShelves(shelves);
		
		/* Shelf's articles data */
		columnIndex = c.getColumnIndex("articleShelfIds");
		ids = c.getString(columnIndex);
		ArrayList<Long> articleShelfIds = StringUtils.getLongListFromString(ids);

		columnIndex = c.getColumnIndex("articleAmounts");
		ids = c.getString(columnIndex);
		ArrayList<Integer> articleAmounts = StringUtils.getIntegerListFromString(ids);

		columnIndex = c.getColumnIndex("articleOrder");
		ids = c.getString(columnIndex);
		ArrayList<Integer> articleOrder = StringUtils.getIntegerListFromString(ids);

		columnIndex = c.getColumnIndex("articleStripped");
		ids = c.getString(columnIndex);
		ArrayList<Boolean> articleStripped = StringUtils.getBooleanListFromString(ids);
				
		ArrayList<GenericArticle> articleList = new ArrayList<GenericArticle>(); 
		
		// Each id is resolved in turn: segment, then DataManager's migration map, then
		// catalogArticle, then zoom. An id that none of them knows is dropped, so the list can
		// hold fewer articles than articleIds.
		if(articleIds!=null && !articleIds.isEmpty()){
			for(int i=0; i< articleIds.size(); i++){
                Article article;
                CatalogArticle catalogArticle;
                //récupérer l'article ayant l'id
                Logger.d( " Id de l'article en lecture : "+ String.valueOf(articleIds.get(i)));
                article = getArticle(articleIds.get(i));
                if( article != null) {
                    // Index i pairs the id with its order, shelf, amount and stripped flag from
                    // the parallel strings, which must be at least as long as articleIds.
                    article.setOrderInShelf(articleOrder.get(i));
                    article.setShelfId(articleShelfIds.get(i));
                    article.setAmount(articleAmounts.get(i));
                    article.setStripped(articleStripped.get(i));
                    articleList.add(article);
                }//mise en compatibilité
                else if( DataManager.getInstance().getMigrationData().get( articleIds.get(i).toString())!= null ) {
                    if (!DataManager.getInstance().getMigrationData().get(articleIds.get(i).toString()).equals("")){
                        Article migratedArticle = new Article();
                        migratedArticle = Article.createArticle(DataManager.getInstance().getMigrationData().get(articleIds.get(i).toString()));
                        migratedArticle.setOrderInShelf(articleOrder.get(i));
                        migratedArticle.setAmount(articleAmounts.get(i));
                        migratedArticle.setStripped(articleStripped.get(i));
                        articleList.add(migratedArticle);
                    }else{
                        catalogArticle = getCatalogArticle(articleIds.get(i));
                        if (catalogArticle != null) {
                            catalogArticle.setOrderInShelf(articleOrder.get(i));
                            catalogArticle.setShelfId(articleShelfIds.get(i));
                            catalogArticle.setAmount(articleAmounts.get(i));
                            catalogArticle.setStripped(articleStripped.get(i));
                            articleList.add(catalogArticle);
                        } else {

                            // A zoom with that id is turned into a catalog article by
                            // CatalogArticle.buildArticleFromZoom.
                            CatalogDetails.Zoom zoom = getZoom(articleIds.get(i));
                            if (zoom != null) {
                                catalogArticle = CatalogArticle.buildArticleFromZoom(zoom);
                                catalogArticle.setOrderInShelf(articleOrder.get(i));
                                catalogArticle.setShelfId(articleShelfIds.get(i));
                                catalogArticle.setAmount(articleAmounts.get(i));
                                catalogArticle.setStripped(articleStripped.get(i));
                                articleList.add(catalogArticle);
                            }
                        }
                    }
                }//mise en compatibilité
                else{
                    // Ids without a migration entry take the same catalog-then-zoom path.
                    catalogArticle = getCatalogArticle(articleIds.get(i));
                    if( catalogArticle != null) {
                        catalogArticle.setOrderInShelf(articleOrder.get(i));
                        catalogArticle.setShelfId(articleShelfIds.get(i));
                        catalogArticle.setAmount(articleAmounts.get(i));
                        catalogArticle.setStripped(articleStripped.get(i));
                        articleList.add(catalogArticle);
                    }else{

                        CatalogDetails.Zoom zoom = getZoom(articleIds.get(i));
                        if( zoom != null) {
                            catalogArticle = CatalogArticle.buildArticleFromZoom(zoom);
                            catalogArticle.setOrderInShelf(articleOrder.get(i));
                            catalogArticle.setShelfId(articleShelfIds.get(i));
                            catalogArticle.setAmount(articleAmounts.get(i));
                            catalogArticle.setStripped(articleStripped.get(i));
                            articleList.add(catalogArticle);
                        }
                    }
                }
			}
		}
        // A failure while filling the shelves is logged and the list is still returned.
        try {
            sl.fillShelfWithArticles(articleList);
        }catch (Exception e){
            Log.i("<<<MAT>>>","Exception sur le remplissage du shelf");
        }
		// The amounts are written back as text: [2, 1, 5] prints as "[2, 1, 5]" and ends as "2, 1,
		// 5" once the brackets are removed.
		if(articleAmounts!= null){
			new String();
			String amounts = articleAmounts.toString();
			amounts = amounts.replaceAll(";", ",");
			amounts = amounts.replace("[", "");
			amounts = amounts.replace("]", "");
			sl.setArticleAmounts(amounts);
		}
		
		/* Contributor data */
		columnIndex = c.getColumnIndex("owner_name");
		// Contributor and owner fields are copied as stored; a NULL contributor_number reads as 0
		// through getLong.
		sl.setOwnerLastName(c.getString(columnIndex));

		columnIndex = c.getColumnIndex("owner_first_name");
		sl.setOwnerName(c.getString(columnIndex));

		columnIndex = c.getColumnIndex("from_contributor");
		sl.setContributorState(c.getInt(columnIndex));

		columnIndex = c.getColumnIndex("owner_email");
		sl.setOwnerEmail(c.getString(columnIndex));
		
		columnIndex = c.getColumnIndex("contributor_list_code");
		sl.setContributorCode(c.getString(columnIndex));

		columnIndex = c.getColumnIndex("contributor_number");
		sl.setContributorNumber(c.getLong(columnIndex));

		columnIndex = c.getColumnIndex("contributor_email");
		sl.setContributorEmail(c.getString(columnIndex));		
		
		return sl;
	}
    /**
     * Parses only articleIds; the ShoppingList built here is discarded once the field is set.
     */
    private ArrayList<Long> getShoppingListArticleisdFromCursor(Cursor c, SQLiteDatabase db){
        ShoppingList sl = new ShoppingList();
        int columnIndex;
        columnIndex = c.getColumnIndex("articleIds");
        String idsString = c.getString(columnIndex);
        sl.helpArticleIds=idsString;
        ArrayList<Long> articleIds = StringUtils.getLongListFromString(idsString);
        return  articleIds;
    }

    /**
     * Loads the category with its articles.
     */
    public Category getCategory(long categoryId){
        return  getCategory(categoryId,true);
    }

    /** Cette méthode recherche une categorie donnée.
     * @param categoryId id de la catégorie à rechercher
     * @param includeArticles ajoute les articles de la catégorie à la requête
     * @return categorie ayant categoryId, null sinon.
     */
    public Category getCategory(long categoryId,boolean includeArticles){
        if(sqlHelper==null || categoryId < 0)
            return null;
        // Negative ids return null above; others are inlined as a quoted literal compared through
        // _id's NUMERIC affinity.
        String whereargument = "categorie._id='"+categoryId+"'";
        String projection = "categorie._id as _id, " +
                "categorie.libelle as libelle, " +
                "categorie.id_niveau as id_niveau, " +
                "categorie.libelle_niveau as libelle_niveau, " +
                "categorie.id_parent as id_parent, " +
                "categorie.ponderation as ponderation, " +
                "categorie.imageUrl as imageUrl";
        // The correlated subquery turns each article of the category into one '#'-separated record
        // of id, name, category, shelf, top flag, weight and search name, ordered by weight, and
        // group_concat joins the records with commas. Commas inside names become COMMA_REPLACE:
        // article 12 "Pommes, rouges" in category 5 and shelf 3, with top flag 1, weight 0 and
        // search name "pommes rouges", gives "12#PommesCOMMA_REPLACE rouges#5#3#1#0#pommes
        // rouges".
        if(includeArticles){
            String subCatquery = "(select group_concat(article_concat) " +
                    "from (select (segment._id || '#' || replace(segment.libelle, ','," +
                    " 'COMMA_REPLACE') " +
                    " || '#' || segment.id_categorie || '#' || segment.shelf_id || '#' " +
                    "|| segment.top_selection || '#' || segment.ponderation || '#' || " +
                    "replace(segment.searchLibelle, ',', " +
                    "'COMMA_REPLACE')) as article_concat from segment where segment." +
                    "id_categorie = categorie._id order by segment.ponderation )) " +
                    "as article_concat";
            projection = projection+", "+subCatquery;
        }
        String groupBy =  "categorie._id";
        // Listing segment beside categorie forms a cross join; GROUP BY categorie._id folds it
        // back to one row per category, and the subquery supplies the articles.
        String requete = getQuery(new String[]{"categorie","segment"},whereargument,projection,groupBy,null);
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        Category category = null;

        try {
            c = db.rawQuery(requete,null);
            if(c==null || (c!=null && c.getCount()==0)){
                return null;
            }

            while(c.moveToNext()){
                // getCategoryFromCursor chooses the subclass from id_niveau.
                category = getCategoryFromCursor(c, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(db!=null)
                db.endTransaction();
            if(c!=null)
                c.close();
        }

        return category;
    }
	
	/**
	 * @return les categories specifiees par leur parent et leur type
	 */
	public ArrayList<? extends Category> getCategories(int categoryType, Category parent){
		if(sqlHelper==null)
			return null ;
		
		// Categories of one level, children of parent when one is given, ordered by weight, each
		// carrying its article string. The wildcard return type lets deleteCategory cast the
		// result to a list of Shelf or of Family.
		String selectArgument = null;
		
		if(parent!=null){
			// The parent id and the level are inlined as quoted literals and compared through the
			// NUMERIC affinity of their columns.
			selectArgument = "categorie.id_parent='"+parent.getId()+"' AND"
					+" categorie.id_niveau='"+categoryType+"'";
		}else{
			// Without a parent, two fixed category ids are left out of the level's rows.
			selectArgument = "categorie.id_niveau='"+categoryType+"'" +
                            " AND categorie._id<>'990010'" +
                            " AND categorie._id<>'980010'";
		}
		
		String viewAllCategories = "categorie._id as _id, " +
                "categorie.libelle as libelle, " +
                "categorie.id_niveau as id_niveau, " +
                "categorie.libelle_niveau as libelle_niveau, " +
                "categorie.id_parent as id_parent, " +
                "categorie.ponderation as ponderation, " +
                "categorie.imageUrl as imageUrl" + "," +
                        " (select group_concat(article_concat) " +
                        "from (select (segment._id || '#' || replace(segment.libelle, ','," +
                        " 'COMMA_REPLACE') " +
                        " || '#' || segment.id_categorie || '#' || segment.shelf_id || '#' " +
                        "|| segment.top_selection || '#' || segment.ponderation || '#' || " +
                        "replace(segment.searchLibelle, ',', " +
                        "'COMMA_REPLACE')) as article_concat from segment where segment." +
                        "id_categorie = categorie._id order by segment.ponderation )) " +
                        "as article_concat";
		
		String orderByCat = "categorie.ponderation ASC";
		
		String requete = getQuery(new String[]{"categorie"},selectArgument,viewAllCategories,
                "categorie._id",orderByCat);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		ArrayList<Category> liste = new ArrayList<Category>();
		Cursor c = null;
		
		try {
			c = db.rawQuery(requete,null);
			if(c==null || (c!=null && c.getCount()==0)){
				// Returns null, not an empty list, when the level has no rows.
				return null;
			}
			
			while(c.moveToNext()){
				Category subCategory = getCategoryFromCursor(c, db);
				liste.add(subCategory);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null)
				db.endTransaction();
			if(c!=null)
				c.close();
		}
		
		return liste;
	}

    /**
     * Every categorie row as a flat list through CATEGORY_PROJECTION; no children are attached.
     * null when the table is empty.
     */
    public ArrayList<Category> getCompleteNomenclature() {
        if (sqlHelper == null) {
            return null;
        }
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        ArrayList<Category> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query("categorie", CATEGORY_PROJECTION, null, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }
            while (c.moveToNext()) {
                Category category = getCategoryFromCursor(c, db);
                list.add(category);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Builds the tree from the given level down: each Univers gets its shelves and each Shelf its
     * families by calling this method one level lower, each call nested in its caller's
     * transaction. Families carry their articles from article_concat. A level without rows gives
     * null, so a childless Univers or Shelf receives null rather than an empty list.
     */
    public ArrayList<Category> getCompleteNomenclature(int level, Category parentCategory) {
        if (sqlHelper == null) {
            return null;
        }

        String selection;
        if (parentCategory != null) {
            // Level 2 under shelf 40 gives id_parent='40' AND id_niveau='2'.
            selection = "id_parent='" + parentCategory.getId() + "' AND id_niveau='" + level + "'";
        } else {
            selection = "id_niveau='" + level + "'";
        }

        String queryProjection = "categorie._id as _id, categorie.libelle as libelle, categorie.id_niveau as id_niveau, categorie.libelle_niveau as libelle_niveau, categorie.id_parent as id_parent, categorie.ponderation as ponderation, categorie.imageUrl as imageUrl, " +
                "(select group_concat(article_concat) from (select (segment._id || '#' || replace(segment.libelle, ',', 'COMMA_REPLACE') " +
                " || '#' || segment.id_categorie || '#' || segment.shelf_id || '#' || segment.top_selection || '#' || segment.ponderation || '#' || replace(segment.searchLibelle, ',', 'COMMA_REPLACE')) as article_concat" +
                " from segment where segment.id_categorie = categorie._id order by segment.ponderation )) as article_concat";
        String queryGroupBy = "categorie._id";
        String orderBy = "categorie.ponderation ASC";
        String queryTable = "categorie";
        String query;
        query = getQuery(new String[]{queryTable}, selection, queryProjection, queryGroupBy, orderBy);

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        ArrayList<Category> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }
            while (c.moveToNext()) {
                Category category = getCategoryFromCursor(c, db);
                // The cast matches because getCategoryFromCursor chose the subclass from this same
                // level; level 2 attaches nothing further.
                switch (category.getLevel()) {
                    case 0:
                        ((Univers) category).setCategories(getCompleteNomenclature(1, category));
                        break;
                    case 1:
                        ((Shelf) category).setCategories(getCompleteNomenclature(2, category));
                        break;
                }
                list.add(category);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The level chooses the subclass: 0 Univers, 1 Shelf, 2 Family. Any other level leaves
     * category null and the first setter below throws NullPointerException, which the calling
     * reader catches.
     */
    private Category getCategoryFromCursor(Cursor c, SQLiteDatabase db) {
        Category category = null;
        int index;

        index = c.getColumnIndex("id_niveau");
        int level = c.getInt(index);
        switch (level) {
            case 0:
                category = new Univers();
                category.setLevel(level);
                break;
            case 1:
                category = new Shelf();
                category.setLevel(level);
                break;
            case 2:
                category = new Family();
                category.setLevel(level);
                break;
        }
        index = c.getColumnIndex("_id");
        category.setId(c.getLong(index));
        index = c.getColumnIndex("libelle");
        category.setName(c.getString(index));
        index = c.getColumnIndex("libelle_niveau");
        category.setLevelName(c.getString(index));
        index = c.getColumnIndex("id_parent");
        // id_parent is read as an int, so a NULL parent comes back as 0.
        category.setParentId(c.getInt(index));
        index = c.getColumnIndex("ponderation");
        category.setPonderation(c.getInt(index));
        index = c.getColumnIndex("imageUrl");
        category.setImage(c.getString(index));

        // article_concat is present only when the projection adds the subquery; otherwise
        // getColumnIndex returns -1 and no articles are read. A non-empty value is cast to Family,
        // so only level-2 rows may carry articles.
        index = c.getColumnIndex("article_concat");
        if (index > -1) {
            String articlesString = c.getString(index);
            if (!TextUtils.isEmpty(articlesString)) {
                ((Family) category).setArticles(Article.getArticlesFromDb(c.getString(index)));
            }
        }
        return category;
    }

    /**
     * Image categories linked to categoryId. A negative id returns null before the database is
     * opened, and an id with no images returns null too.
     */
    public ArrayList<ImageCategory> getImageCategory(long categoryId) {
        if (sqlHelper == null || categoryId < 0) {
            return null;
        }

        ArrayList<ImageCategory> list = new ArrayList<>();

        String where = null;
        if (categoryId > -1) {
            where = "id_category='" + categoryId + "'";
        }
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        try {
            c = db.query("image_categorie", IMAGE_CATEGORY_PROJECTION, where, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }
            while (c.moveToNext()) {
                ImageCategory ic = getImageCategoryFromCursor(c, db);
                list.add(ic);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Maps one image_categorie row; NULL type or category come back as 0.
     */
    private ImageCategory getImageCategoryFromCursor(Cursor c, SQLiteDatabase db) {
        ImageCategory ic = new ImageCategory();
        int index;

        index = c.getColumnIndex("_id");
        ic.setId(c.getLong(index));
        index = c.getColumnIndex("libelle");
        ic.setName(c.getString(index));
        index = c.getColumnIndex("type_image");
        ic.setImageType(c.getInt(index));
        index = c.getColumnIndex("id_category");
        ic.setCategoryId(c.getLong(index));

        return ic;
    }

    /**
     * Every store whose language column is 'FR', each mapped with its schedule and services set
     * up. manageService decides whether each store also runs one SERVICE query per service code.
     * null when none match.
     */
    public ArrayList<Store> getStores(boolean manageService) {
        if (sqlHelper == null) {
            return null;
        }

        String projection = "";
        // Prefixes each projected column with the table name and joins them with ", ": columns NUM
        // and ENS give "PDV.NUM, PDV.ENS".
        for (int i = 0; i < PDV_PROJECTION.length; i++) {
            projection += "PDV." + PDV_PROJECTION[i];
            if (i != PDV_PROJECTION.length - 1) {
                projection += ", ";
            }
        }
        String selection = "PDV.CLANG='FR'";
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        ArrayList<Store> pdvList = new ArrayList<>();
        Cursor c = null;
        String query = getQuery(new String[]{"PDV"}, selection, projection, null, null);
        try {
            c = db.rawQuery(query, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }
            while (c.moveToNext()) {
                Store pdv = getStoreFromCursor(c, db, manageService);
                pdvList.add(pdv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return pdvList;
    }

    /**
     * One store by NUM, with its services loaded; null for an empty id or when no row matches.
     */
    public Store getStore(String storeId) {
        if (sqlHelper == null || TextUtils.isEmpty(storeId)) {
            return null;
        }

        String selection = null;
        if (!TextUtils.isEmpty(storeId)) {
            // Quotes are doubled for the inlined literal. NUM is TEXT, so the comparison is
            // textual: "0123" does not match a stored "123".
            selection = "NUM='" + storeId.replace("'", "''") + "'";
        }

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        // The Store created here is replaced by the mapped row, or the method returns null when no
        // row matches.
        Store store = new Store();
        Cursor c = null;
        try {
            c = db.query("PDV", PDV_PROJECTION, selection, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }
            while (c.moveToNext()) {
                store = getStoreFromCursor(c, db, true);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return store;
    }

    /**
     * Stores found by postal code or town among the 'FR' rows, without their services; null for
     * empty text or no match.
     */
    public ArrayList<Store> searchStores(String pdvName) {
        if (sqlHelper == null || TextUtils.isEmpty(pdvName)) {
            return null;
        }
        pdvName = pdvName.replace("'", "''");
        // Matches anywhere in the postal code but only at the start of the town: "75" finds postal
        // code 75011 and a town beginning with "75", while "Par" finds "Paris" but not "Séparé".
        String query = "PDV.CLANG='FR' AND(PDV.CP LIKE '%" + pdvName + "%' OR PDV.VIL LIKE '" + pdvName + "%')";

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        ArrayList<Store> pdvList = new ArrayList<>();

        String projection = "";
        for (int i = 0; i < PDV_PROJECTION.length; i++) {
            projection += "PDV." + PDV_PROJECTION[i];
            if (i != PDV_PROJECTION.length - 1) {
                projection += ", ";
            }
        }

        Cursor c = null;
        String sqlQuery = getQuery(new String[]{"PDV"}, query, projection, null, null);
        try {
            c = db.rawQuery(sqlQuery, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }
            while (c.moveToNext()) {
                // Services are not loaded for search results, so each store's service list stays
                // unset.
                Store pdv = getStoreFromCursor(c, db, false);
                pdvList.add(pdv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return pdvList;
    }

    private Store getStoreFromCursor(Cursor c, SQLiteDatabase db, boolean manageService) {
        Store pdv = new Store();
        int index;
        index = c.getColumnIndex("NUM");
        pdv.setId(c.getString(index));
        index = c.getColumnIndex("ENS");
        pdv.setEns(c.getString(index));
        index = c.getColumnIndex("RAI");
        pdv.setName(c.getString(index));
        index = c.getColumnIndex("ADR");
        pdv.setStreet(c.getString(index));
        index = c.getColumnIndex("CP");
        pdv.setPostal(c.getString(index));
        index = c.getColumnIndex("VIL");
        pdv.setCity(c.getString(index));
        index = c.getColumnIndex("TEL");
        pdv.setTel(c.getString(index));
        index = c.getColumnIndex("LUN");
        pdv.setLun(c.getString(index));
        index = c.getColumnIndex("MAR");
        pdv.setMar(c.getString(index));
        index = c.getColumnIndex("MER");
        pdv.setMer(c.getString(index));
        index = c.getColumnIndex("JEU");
        pdv.setJeu(c.getString(index));
        index = c.getColumnIndex("VEN");
        pdv.setVen(c.getString(index));
        index = c.getColumnIndex("SAM");
        pdv.setSam(c.getString(index));
        index = c.getColumnIndex("DIM");
        pdv.setDim(c.getString(index));
        index = c.getColumnIndex("LAT");
        // Coordinates go through getFloat, so stored REAL values keep only float precision.
        pdv.setLat(c.getFloat(index));
        index = c.getColumnIndex("LON");
        pdv.setLon(c.getFloat(index));
        index = c.getColumnIndex("SRV");
        pdv.setSvc(c.getString(index));
        index = c.getColumnIndex("APP");
        pdv.setApp(c.getString(index));
        index = c.getColumnIndex("CLANG");
        pdv.setClang(c.getString(index));

        // Service codes are split on ';' and each one is looked up; an unknown code adds null,
        // since getService returns null when no row matches. With an empty SRV no service list is
        // set.
        if (manageService) {
            ArrayList<Service> services = new ArrayList<>();
            if (!TextUtils.isEmpty(pdv.getSvc())) {
                for (String serviceId : StringUtils.getStringListFromString(pdv.getSvc(), ";")) {
                    Service service = getService(serviceId);
                    services.add(service);
                }
                pdv.setServices(services);
            }
        }

        // Run after every column is set, whether or not services were loaded.
        pdv.initSchedule();
        pdv.initService();

        return pdv;
    }

    /**
     * Looks up a service by its CODE. An empty code drops the filter and the last SERVICE row is
     * returned; a code without a row gives null.
     */
    public Service getService(String serviceId) {
        if (sqlHelper == null) {
            return null;
        }

        String selection = null;
        if (!TextUtils.isEmpty(serviceId)) {
            selection = "CODE='" + serviceId.replace("'", "''") + "'";
        }

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Service service = new Service();
        Cursor c = null;
        try {
            c = db.query("SERVICE", SERVICE_PROJECTION, selection, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }
            while (c.moveToNext()) {
                service = getServiceFromCursor(c, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return service;
    }

    /**
     * Maps one SERVICE row; NULL numbers come back as 0.
     */
    private Service getServiceFromCursor(Cursor c, SQLiteDatabase db) {
        Service service = new Service();
        int index;

        index = c.getColumnIndex("ID");
        service.setId(c.getInt(index));
        index = c.getColumnIndex("CODE");
        service.setCode(c.getString(index));
        index = c.getColumnIndex("LIBELLE");
        service.setLibelle(c.getString(index));
        index = c.getColumnIndex("DESCRIPTION");
        service.setDescription(c.getString(index));
        index = c.getColumnIndex("URL");
        service.setUrl(c.getString(index));
        index = c.getColumnIndex("ORDRE_AFFICHAGE");
        service.setOrdre(c.getInt(index));
        index = c.getColumnIndex("ID_IMAGE");
        service.setImage(c.getInt(index));

        return service;
    }

    /**
     * Every catalog, each parsed with its sections and its pages' zooms; null when the table is
     * empty.
     */
    public ArrayList<CatalogDetails> getCatalogs() {
        if (sqlHelper == null) {
            return null;
        }

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        ArrayList<CatalogDetails> catalogs = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query("catalog", CATALOG_PROJECTION, null, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }
            while (c.moveToNext()) {
                CatalogDetails catalog = getCatalogFromCursor(c, db);
                catalogs.add(catalog);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return catalogs;
    }

    /**
     * A negative id drops the filter and the last catalog row is returned; an unknown id gives
     * null.
     */
    public CatalogDetails getCatalog(int catalogId) {
        if (sqlHelper == null) {
            return null;
        }

        String selection = null;
        if (catalogId > -1) {
            selection = "catalogid='" + catalogId + "'";
        }
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        CatalogDetails catalog = null;
        Cursor c = null;
        try {
            c = db.query("catalog", CATALOG_PROJECTION, selection, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }
            while (c.moveToNext()) {
                catalog = getCatalogFromCursor(c, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return catalog;
    }

    /**
     * Reverses the flattening done by insertCatalog. Parsing the pages runs one zoom query per
     * stored zoom id, each in a transaction nested in the caller's.
     */
    private CatalogDetails getCatalogFromCursor(Cursor c, SQLiteDatabase db) {
        CatalogDetails catalog = new CatalogDetails();
        int index;

        index = c.getColumnIndex("catalogid");
        catalog.setCatalogId(c.getInt(index));
        index = c.getColumnIndex("name");
        catalog.setName(c.getString(index));
        index = c.getColumnIndex("zero_couv");
        catalog.setZeroCouv(c.getString(index));
        index = c.getColumnIndex("cataloglink");
        catalog.setCataloglink(c.getString(index));
        index = c.getColumnIndex("typeid");
        catalog.setTypeId(c.getInt(index));
        index = c.getColumnIndex("start_date");
        catalog.setStartDate(c.getString(index));
        index = c.getColumnIndex("end_date");
        catalog.setEndDate(c.getString(index));
        index = c.getColumnIndex("validity_start_date");
        catalog.setValidityStartDate(c.getString(index));
        index = c.getColumnIndex("validity_end_date");
        catalog.setValidityEndDate(c.getString(index));
        index = c.getColumnIndex("first_page");
        catalog.setFirstPage(c.getString(index));
        index = c.getColumnIndex("total_pages");
        catalog.setTotalPages(c.getInt(index));
        index = c.getColumnIndex("last_modified");
        catalog.setLastModified(c.getString(index));
        index = c.getColumnIndex("shops");
        catalog.setShops(StringUtils.getStringListFromString(c.getString(index)));
        index = c.getColumnIndex("sections");
        catalog.setSections(getSectionListFromString(c.getString(index)));
        index = c.getColumnIndex("pages");
        catalog.setPages(getPageListFromString(c.getString(index)));

        return catalog;
    }

    /**
     * Reverses getStringFromPageList: split on ';' into pages, then each page on ',' into its
     * number and double-page string. E.g. "2,L|a.jpg|7_9;3,R|b.jpg|8" gives page 2 with zoom ids 7
     * and 9 and page 3 with zoom id 8, each loaded through getZoom. A page number that is not an
     * integer throws NumberFormatException.
     */
    private ArrayList<CatalogDetails.Page> getPageListFromString(String pageString) {
        if (TextUtils.isEmpty(pageString)) {
            return null;
        }

        ArrayList<CatalogDetails.Page> list = new ArrayList<>();
        StringTokenizer pagesStringTokenizer = new StringTokenizer(pageString, ";");
        while (pagesStringTokenizer.hasMoreElements()) {
            String pageStr = (String) pagesStringTokenizer.nextElement();
            StringTokenizer pageStringTokenizer = new StringTokenizer(pageStr, ",");
            CatalogDetails.Page page = new CatalogDetails.Page();
            int counter = 0;
            while (pageStringTokenizer.hasMoreElements()) {
                switch (counter) {
                    case 0:
                        int pageNumber = Integer.valueOf((String) pageStringTokenizer.nextElement());
                        page.setPageNumber(pageNumber);
                        counter++;
                        break;
                    case 1:
                        String doublePages = (String) pageStringTokenizer.nextElement();
                        page.setDoublePages(getDoublePageListFromString(doublePages));
                        counter++;
                        break;
                }
            }
            list.add(page);
        }

        return list;
    }

    /**
     * Reverses getStringFromDoublePageList: split on '[' into double pages and each on '|' into
     * side, background and zoom ids. The ids are split on '_' and each loaded through getZoom, so
     * an id without a zoom row adds null to the list.
     */
    private ArrayList<CatalogDetails.DoublePage> getDoublePageListFromString(String doublePageString) {
        if (TextUtils.isEmpty(doublePageString)) {
            return null;
        }

        ArrayList<CatalogDetails.DoublePage> list = new ArrayList<>();
        StringTokenizer doublePagesStringTokenizer = new StringTokenizer(doublePageString, "[");
        while (doublePagesStringTokenizer.hasMoreElements()) {
            String doublePageStr = (String) doublePagesStringTokenizer.nextElement();
            StringTokenizer doublePageStringTokenizer = new StringTokenizer(doublePageStr, "|");
            CatalogDetails.DoublePage doublePage = new CatalogDetails.DoublePage();
            int counter = 0;
            while (doublePageStringTokenizer.hasMoreElements()) {
                switch (counter) {
                    case 0:
                        String side = (String) doublePageStringTokenizer.nextElement();
                        doublePage.setSide(side);
                        counter++;
                        break;
                    case 1:
                        String url = (String) doublePageStringTokenizer.nextElement();
                        doublePage.setBackground(url);
                        counter++;
                        break;
                    case 2:
                        String zoomIdsStr = (String) doublePageStringTokenizer.nextElement();
                        // The text "null" written for a double page without zooms is skipped, and
                        // no zoom list is set on that double page.
                        if (!TextUtils.isEmpty(zoomIdsStr) && !zoomIdsStr.equals("null")) {
                            ArrayList<Integer> zoomIds = StringUtils.getIntegerListFromString(zoomIdsStr, "_");
                            ArrayList<CatalogDetails.Zoom> zooms = new ArrayList<>();
                            for (Integer id : zoomIds) {
                                CatalogDetails.Zoom zoom = getZoom(id.intValue());
                                zooms.add(zoom);
                            }
                            doublePage.setZooms(zooms);
                            counter++;
                        }
                        break;
                }
            }
            list.add(doublePage);
        }

        return list;
    }

    //GET ZOOM
    public CatalogDetails.Zoom getZoom(long IdZoom) {
        return getZoom((int) IdZoom);
    }

    /**
     * Loads one zoom by id. A negative id drops the filter and the last zoom row is returned; an
     * unknown id gives null.
     */
    public CatalogDetails.Zoom getZoom(int IdZoom) {
        CatalogDetails.Zoom czoom = null;
        if (sqlHelper == null) {
            return czoom;
        }
        String selection = null;
        if (IdZoom > -1) {
            selection = "id='" + IdZoom + "'";
        }
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;

        try {
            c = db.query("zoom", ZOOM_PROJECTION, selection, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0))
                return null;
            while (c.moveToNext()) {
                czoom = getZoomFromCursor(c, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return czoom;
    }

    /**
     * Maps one zoom row; NULL numbers come back as 0 and NULL prices as 0.0.
     */
    private CatalogDetails.Zoom getZoomFromCursor(Cursor c, SQLiteDatabase db) {
        CatalogDetails.Zoom czoom = new CatalogDetails.Zoom();

        int columnIndex = c.getColumnIndex("id");
        czoom.setId(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("x");
        czoom.setX(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("y");
        czoom.setY(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("height");
        czoom.setHeight(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("width");
        czoom.setWidth(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("zoom_order");
        czoom.setOrder(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("info");
        czoom.setInfo(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("meca_text_unit");
        czoom.setMecaTextUnit(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("meca_text_promo");
        czoom.setMecaTextPromo(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("price");
        czoom.setPrice(c.getDouble(columnIndex));

        columnIndex = c.getColumnIndex("price_crossed");
        czoom.setPriceCrossed(c.getDouble(columnIndex));

        columnIndex = c.getColumnIndex("meca");
        czoom.setMeca(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("meca_x");
        czoom.setMecaX((int) c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("meca_y");
        czoom.setMecaY(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("meca_cash");
        czoom.setMecaCash(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("meca_percent");
        czoom.setMecaPercent(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("meca_result");
        czoom.setMecaResult(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("main_image");
        czoom.setMiddleImage(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("validity_start_date");
        czoom.setValidityStartDate(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("validity_end_date");
        czoom.setValidityEndDate(c.getString(columnIndex));

        return czoom;
    }

    /**
     * Sections joined by ';', each as name, first page and last page separated by ','. E.g.
     * "Food,1,8;Home,9,14"; null for a null or empty list.
     */
    private String getStringFromSectionList(ArrayList<CatalogDetails.Section> sectionList) {
        String temp = null;
        if (sectionList != null && !sectionList.isEmpty()) {
            temp = "";
            int cpt = 0;
            for (CatalogDetails.Section s : sectionList) {
                temp += s.getName() + "," + s.getFirstPage() + "," + s.getLastPage();
                if (cpt < sectionList.size() - 1) {
                    temp += ";";
                }
                cpt++;
            }
        }
        return temp;
    }

    /**
     * Reverses getStringFromSectionList; fields after the third are read and dropped. A page that
     * is not an integer throws NumberFormatException, and empty text gives null.
     */
    private ArrayList<CatalogDetails.Section> getSectionListFromString(String sectionListString) {
        ArrayList<CatalogDetails.Section> sectionList = null;
        if (!TextUtils.isEmpty(sectionListString)) {
            sectionList = new ArrayList<>();
            StringTokenizer list = new StringTokenizer(sectionListString, ";");
            while (list.hasMoreElements()) {
                StringTokenizer section = new StringTokenizer(list.nextElement().toString(), ",");
                CatalogDetails.Section s = new CatalogDetails.Section();
                int cpt = 0;
                while (section.hasMoreElements()) {
                    switch (cpt) {
                        case 0:
                            s.setName(section.nextElement().toString());
                            break;
                        case 1:
                            s.setFirstPage(Integer.valueOf(section.nextElement().toString()));
                            break;
                        case 2:
                            s.setLastPage(Integer.valueOf(section.nextElement().toString()));
                            break;
                        default:
                            section.nextElement();
                            break;
                    }
                    cpt++;
                }
                sectionList.add(s);
            }

        }
        return sectionList;
    }

    //CATALOG ARTICLES
    public ArrayList<CatalogArticle> getCatalogArticles() {
        // Every catalog article; null when the table is empty.
        ArrayList<CatalogArticle> catalogs = null;
        if (sqlHelper == null) {
            return catalogs;
        }

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        catalogs = new ArrayList<>();
        Cursor c = null;

        try {
            c = db.query("catalogArticle", CATALOG_ARTICLE_PROJECTION, null, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0))
                return null;
            while (c.moveToNext()) {
                catalogs.add(getCatalogArticleFromCursor(c, db));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return catalogs;
    }

    /**
     * Narrows the id to int, so only ids within int range keep their value.
     */
    public CatalogArticle getCatalogArticle(long Id) {
        return getCatalogArticle((int) Id);
    }

    /**
     * A negative id drops the filter and the last row is returned; an unknown id gives null.
     */
    public CatalogArticle getCatalogArticle(int Id) {
        CatalogArticle catalog = null;
        if (sqlHelper == null) {
            return catalog;
        }
        String selection = null;
        if (Id > -1) {
            selection = "_id='" + Id + "'";
        }
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;

        try {
            c = db.query("catalogArticle", CATALOG_ARTICLE_PROJECTION, selection, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0))
                return null;
            while (c.moveToNext()) {
                catalog = getCatalogArticleFromCursor(c, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return catalog;
    }

    /**
     * Maps one catalogArticle row, parsing images and zones back from their strings; the star and
     * delete flags go through StringUtils.toBoolean on "true" or "false".
     */
    private CatalogArticle getCatalogArticleFromCursor(Cursor c, SQLiteDatabase db) {
        CatalogArticle catalog = new CatalogArticle();

        int columnIndex = c.getColumnIndex("_id");
        catalog.setId(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("catalog_id");
        catalog.setCatalogId(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("page_id");
        catalog.setPageId(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("name");
        catalog.setName(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("mark");
        catalog.setMark(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("slug");
        catalog.setSlug(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("price");
        catalog.setPrice(c.getDouble(columnIndex));

        columnIndex = c.getColumnIndex("price_crossed");
        catalog.setPriceCrossed(c.getDouble(columnIndex));

        columnIndex = c.getColumnIndex("meca");
        catalog.setMeca(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("meca_x");
        catalog.setMecaX((int) c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("meca_y");
        catalog.setMecaY(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("meca_cash");
        catalog.setMecaCash(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("meca_percent");
        catalog.setMecaPercent(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("meca_text_unit");
        catalog.setMecaTextUnit(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("meca_text_promo");
        catalog.setMecaTextPromo(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("description");
        catalog.setDescription(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("description2");
        catalog.setDescription2(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("description3");
        catalog.setDescription3(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("mentions");
        catalog.setMentions(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("age");
        catalog.setAge(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("sex");
        catalog.setSex(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("type");
        catalog.setType(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("country");
        catalog.setCountry(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("licence");
        catalog.setLicence(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("green_tax");
        catalog.setGreenTax(c.getDouble(columnIndex));

        columnIndex = c.getColumnIndex("media");
        catalog.setMedia(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("link_info_online");
        catalog.setLinkInfoOnline(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("link_video_youtube");
        catalog.setLinkVideoYoutube(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("ean_classic");
        catalog.setEanClassic(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("ean_promo");
        catalog.setEanPromo(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("code_mrm");
        catalog.setCodeMrm(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("cug");
        catalog.setCug(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("article_star");
        catalog.setArticleStar(StringUtils.toBoolean(c.getString(columnIndex)));

        columnIndex = c.getColumnIndex("article_delete");
        catalog.setArticleDelete(StringUtils.toBoolean(c.getString(columnIndex)));

        columnIndex = c.getColumnIndex("final_price");
        catalog.setFinalPrice(c.getDouble(columnIndex));

        columnIndex = c.getColumnIndex("meca_result");
        catalog.setMecaResult(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("validity_start_date");
        catalog.setValidityStartDate(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("validity_end_date");
        catalog.setValidityEndDate(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("zones");
        catalog.setMecaZonesFromString(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("article_images");
        catalog.setArticleImages(getCatalogImageListFromString(c.getString(columnIndex)));

        return catalog;
    }

    /**
     * Reverses getStringFromCatalogImageList: "z1.jpg,p1.jpg,true;z2.jpg,p2.jpg,false" gives two
     * images, the first marked main. Empty text gives null.
     */
    private ArrayList<CatalogArticle.CatalogArticleImage> getCatalogImageListFromString(String tagString) {
        ArrayList<CatalogArticle.CatalogArticleImage> sectionList = null;
        if (!TextUtils.isEmpty(tagString)) {
            sectionList = new ArrayList<>();
            StringTokenizer list = new StringTokenizer(tagString, ";");
            while (list.hasMoreElements()) {
                StringTokenizer section = new StringTokenizer(list.nextElement().toString(), ",");
                CatalogArticle.CatalogArticleImage image = new CatalogArticle.CatalogArticleImage();
                int cpt = 0;
                while (section.hasMoreElements()) {
                    switch (cpt) {
                        case 0:
                            image.setSrcZoom(section.nextElement().toString());
                            break;
                        case 1:
                            image.setSrcPicto(section.nextElement().toString());
                            break;
                        case 2:
                            image.setMain(StringUtils.toBoolean(section.nextElement().toString()));
                            break;
                    }
                    cpt++;
                }
                sectionList.add(image);
            }
        }
        return sectionList;
    }

    //HOME IMAGE
    public HomeImage getHomeImage() {
        // No id filter: the last HomeImage row in cursor order is returned, or null when there is
        // none.
        return getHomeImage(-1);
    }

    /**
     * A negative id drops the filter as above; otherwise the row with that id, or null.
     */
    public HomeImage getHomeImage(int Id) {
        HomeImage catalog = null;
        if (sqlHelper == null) {
            return catalog;
        }
        String selection = null;
        if (Id > -1) {
            selection = "id='" + Id + "'";
        }
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;

        try {
            c = db.query("HomeImage", HOME_IMAGE_PROJECTION, selection, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0))
                return null;
            while (c.moveToNext()) {
                catalog = getHomeImageFromCursor(c, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return catalog;
    }

    private HomeImage getHomeImageFromCursor(Cursor c, SQLiteDatabase db) {
        HomeImage catalog = new HomeImage();

        int columnIndex = c.getColumnIndex("id");
        catalog.setId(c.getInt(columnIndex));

        columnIndex = c.getColumnIndex("start_date");
        catalog.setStartDate(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("end_date");
        catalog.setEndDate(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("medium");
        catalog.setMediumUrl(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("high");
        catalog.setHighUrl(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("xhigh");
        catalog.setXhighUrl(c.getString(columnIndex));

        columnIndex = c.getColumnIndex("xxhigh");
        catalog.setXxhighUrl(c.getString(columnIndex));


        return catalog;
    }

    /** récupération de tous les contributeurs non locaux et non supprimés **/
    public ArrayList<Contributor> getAllContributor() {
        // Returns null when the table is empty, but an empty list when rows exist and each of them
        // is local or deleted.
        ArrayList<Contributor> contrib = null;
        if (sqlHelper == null) {
            return contrib;
        }
        String selection = "*";
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        contrib = new ArrayList<Contributor>();
        Cursor c = null;
        getQuery(new String[]{"contributeur"}, selection, null);
        try {
            c = db.rawQuery("SELECT * FROM contributeur", null);
            if (c == null || (c != null && c.getCount() == 0))
                return null;
            if (c != null) {
                while (c.moveToNext()) {
                    new Contributor();
                    Contributor tempContrib = getContributorFromCursor(c, db);
                    // Kept only when islocal and supprimer are both 0; mapping each row has
                    // already queried its shared lists.
                    if (tempContrib.getIsLocal() == 0 && tempContrib.getSuppressed() == 0) {
                        contrib.add(tempContrib);
                    }

                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return contrib;
    }

    /** récupération d'un contributeur par son id **/
    public Contributor getContributor(long IdContributor) {
        // Negative ids return null; others are inlined and matched through the NUMERIC affinity of
        // id_contributor.
        Contributor contrib = null;
        if (sqlHelper == null || IdContributor < 0) {
            return contrib;
        }
        String selection = null;
        if (IdContributor > -1) {
            selection = "contributeur.id_contributor='" + IdContributor + "'";
        }
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        String query = getQuery(new String[]{"contributeur"}, selection, null);
        try {
            c = db.rawQuery(query, null);
            if (c == null || (c != null && c.getCount() == 0))
                return null;
            while (c.moveToNext()) {
                contrib = getContributorFromCursor(c, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return contrib;
    }

    /** récupération du contributeur local **/
    public Contributor getlocalContributor() {
        // The contributor whose islocal is 1; with several, the last row wins, and none gives
        // null.
        Contributor contrib = null;
        if (sqlHelper == null) {
            return contrib;
        }
        String selection = "contributeur.islocal='1'";
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        String query = getQuery(new String[]{"contributeur"}, selection, null);
        try {
            c = db.rawQuery(query, null);
            if (c == null || (c != null && c.getCount() == 0))
                return null;
            while (c.moveToNext()) {
                contrib = getContributorFromCursor(c, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        return contrib;
    }

    private Contributor getContributorFromCursor(Cursor c, SQLiteDatabase db) {
        Contributor contrib = new Contributor();
        try {
            int columnIndex = c.getColumnIndex("id_contributor");
            contrib.setId(c.getLong(columnIndex));

            columnIndex = c.getColumnIndex("firstname");
            contrib.setFirstName(c.getString(columnIndex));

            columnIndex = c.getColumnIndex("email");
            contrib.setEmail(c.getString(columnIndex));

            columnIndex = c.getColumnIndex("actif");
            contrib.setStateValue(c.getInt(columnIndex));

            columnIndex = c.getColumnIndex("supprimer");
            contrib.setSuppressed(c.getInt(columnIndex));

            columnIndex = c.getColumnIndex("islocal");
            contrib.setIsLocal(c.getInt(columnIndex));

            // les listes partagées ne concernent que les contributeurs non locaux
            if(contrib.getIsLocal()==0){
                // toArray fills this one-slot array when the list holds exactly one id and
                // allocates a larger one otherwise.
                Integer[] tempIdList= new Integer[1];
                // For a contributor without partage rows the lookup returns null, toArray throws
                // NullPointerException, and the catch below returns the contributor without shared
                // list ids.
                contrib.setSharedListIds(getContributorRelationIdList(contrib.getId()).toArray(tempIdList));}

        } catch (NullPointerException e) {
            Log.i("<<<MAT>>>", "NullPointerException from getContributorFromCursor in SQL Utils");
        }

        return contrib;
    }

    /**
     * Distinct id_list values over every partage row, in HashSet order rather than row order; null
     * when the table is empty.
     */
    public ArrayList<Long> getContributorRelationIdList() {
        ArrayList<Long> contribuableListID=null;
        if (sqlHelper == null) {
            return contribuableListID;
        }
        String selection = "partage.id= *'";
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        contribuableListID = new ArrayList<Long>();
        Cursor c = null;
        getQuery(new String[]{"partage"}, selection, null);
        try {
            c = db.rawQuery("SELECT * FROM partage", null);
            if (c == null || (c != null && c.getCount() == 0))
                return null;
            while (c.moveToNext()) {
                contribuableListID.add( getContributorRelationIdListFromCursor(c, db));

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (c != null) {
                c.close();
            }
        }
        // suppression des doublons
        HashSet<Long> hs = new HashSet<Long>();
        // E.g. [3, 5, 3] becomes the two ids 3 and 5.
        hs.addAll(contribuableListID);
        contribuableListID.clear();
        contribuableListID.addAll(hs);
        return contribuableListID;
    }

    private Long getContributorRelationIdListFromCursor(Cursor c, SQLiteDatabase db) {
        int temp = c.getColumnIndex("id_list");
        Long relationIdList = c.getLong(temp);
        return relationIdList;
    }

    /**
     * Contributor ids on the given list, one per partage row, duplicates kept; null when there are
     * none. The id is inlined, so a null listId gives "id_list= null", which matches no row.
     */
    public ArrayList<Long> getContributorRelationIdList(Integer listId) {
        if (sqlHelper == null)
            return null;

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        ArrayList<Long> contribuableListID = new ArrayList<Long>();

        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM partage where id_list= " + listId, null);

            if (c == null || c != null && c.getCount() == 0) {
                return null;
            }

            while (c.moveToNext()) {
                contribuableListID.add(getContributorIdFromIdListFromCursor(c, db));
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null)
                db.endTransaction();
            if (c != null)
                c.close();
        }
        return contribuableListID;
    }

    private Long getContributorIdFromIdListFromCursor(Cursor c, SQLiteDatabase db) {
        int temp = c.getColumnIndex("id_contributor");
        Long idContrib = c.getLong(temp);
        return idContrib;
    }

    /**
     * Ids of the lists a contributor is on, deduplicated through a HashSet; null when the
     * contributor has none, a case getContributorFromCursor handles in its catch.
     */
    public ArrayList<Integer> getContributorRelationIdList(Long IdContrib) {
        if (sqlHelper == null)
            return null;

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        ArrayList<Integer> contribuableListID = new ArrayList<Integer>();

        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM partage where id_contributor= " + IdContrib, null);

            if (c == null || c != null && c.getCount() == 0) {
                return null;
            }

            while (c.moveToNext()) {
                contribuableListID.add(getListIdFromCursor(c, db));
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null)
                db.endTransaction();
            if (c != null)
                c.close();
        }

        // Suppression des doublons
        HashSet<Integer> hs = new HashSet<Integer>();
        hs.addAll(contribuableListID);
        contribuableListID.clear();
        contribuableListID.addAll(hs);

        return contribuableListID;
    }

    private Integer getListIdFromCursor(Cursor c, SQLiteDatabase db) {
        int temp = c.getColumnIndex("id_list");
        Integer idList = c.getInt(temp);
        return idList;
    }

    /**
     * Deletes every row of the named table but keeps the table; returns the number removed. With
     * foreign keys on, clearing categorie also clears the rows that reference it.
     */
    public int deleteTable(String tableName) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        return db.delete(tableName, null, null);
    }

    /**
     * An empty id drops the filter, so every Client row is deleted.
     */
    public int deleteUser(String userId) {
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(userId)) {
            selection = "userId=?";
            selectionArgs = new String[]{userId};
        }
        return sqlHelper.getReadableDatabase().delete("Client", selection, selectionArgs);
    }

    /**
     * Removes the rows whose userId is the text 'local_user'.
     */
    public int deleteLocalUser() {
        String selection = "userId='local_user'";
        return sqlHelper.getReadableDatabase().delete("Client", selection, null);
    }

    /**
     * Removes every Client row and returns the count.
     */
    public int deleteUsers() {
        return sqlHelper.getReadableDatabase().delete("Client", null, null);
    }

    /**
     * An empty number drops the filter, so every card is deleted.
     */
    public int deleteFidCard(String fidNum) {
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(fidNum)) {
            selection = "num=?";
            selectionArgs = new String[]{fidNum};
        }
        return sqlHelper.getReadableDatabase().delete("fidCard", selection, selectionArgs);
    }

    public int deleteShoppingLists() {
        return sqlHelper.getReadableDatabase().delete("shopping_list", null, null);
    }

    /**
     * Removes the list with the given _id; the list must not be null.
     */
    public int deleteShoppingList(ShoppingList shoppingList) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        return db.delete("shopping_list", "_id='" + shoppingList.getId() + "'", null);
    }

    /**
     * Supprime les listes dont l'api_id ne fait pas partie des listes données.
     */
    public int deleteShoppingList(ArrayList<ShoppingList> shoppingLists) {
        // Built from getId of each list: ids 3 and 7 give "api_id NOT IN (3,7)". A null or empty
        // list deletes nothing and returns 0.
        int deleted = 0;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        String whereClause = "api_id NOT IN (";
        int size = shoppingLists == null ? 0 : shoppingLists.size();

        if (size >= 1) {
            for (int index = 0; index < size; index++) {
                whereClause += shoppingLists.get(index).getId();
                if (index + 1 == size)
                    whereClause += ")";
                else
                    whereClause += ",";
            }
            deleted = db.delete("shopping_list", whereClause, null);
        }
        return deleted;
    }

    /**
     * The array must not be null, since its length is read first; returns the number of rows
     * removed.
     */
    public int deleteAllShoppingListForSynchro(ApiShoppingList[] apiShoppingLists) {
        String whereClause = "api_id NOT IN (";
        int size = apiShoppingLists.length;
        for (int index = 0; index < size; index++) {
            whereClause += apiShoppingLists[index].id;
            if (index + 1 == size)
                whereClause += ")";
            else
                whereClause += ",";
        }
        // La clause construite n'est pas utilisée : toutes les listes sont supprimées
        return sqlHelper.getReadableDatabase().delete("shopping_list", null, null);
    }

    public int deleteArticles() {
        return sqlHelper.getReadableDatabase().delete("segment", null, null);
    }

    /**
     * With foreign keys on, the cascades on segment.id_categorie and image_categorie.id_category
     * remove the articles and images of the deleted categories as well.
     */
    public int deleteCategories() {
        return sqlHelper.getReadableDatabase().delete("categorie", null, null);
    }

    /**
     * Supprime une catégorie ainsi que ses rayons et familles enfants.
     */
    public int deleteCategory(Category category) {
        if (category == null)
            return 0;

        ArrayList<Long> ids = new ArrayList<Long>();
        // Ids are gathered through getCategories before anything is deleted: a universe with its
        // shelves and their families, or a shelf with its families.
        switch (category.getLevel()) {
            case 0: {
                ids.add(Long.valueOf(category.getId()));
                ArrayList<Shelf> shelves = (ArrayList<Shelf>) getCategories(1, category);
                if (shelves != null)
                for (Shelf shelf : shelves) {
                    ids.add(Long.valueOf(shelf.getId()));
                    ArrayList<Family> families = (ArrayList<Family>) getCategories(2, shelf);
                    if (families != null)
                    for (Family family : families)
                        ids.add(Long.valueOf(family.getId()));
                }
                break;
            }
            case 1: {
                ids.add(Long.valueOf(category.getId()));
                ArrayList<Family> families = (ArrayList<Family>) getCategories(2, category);
                if (families != null)
                for (Family family : families)
                    ids.add(Long.valueOf(family.getId()));
                break;
            }
            default:
                break;
        }

        // Universe 1 with shelf 10 and family 11 gives "_id='1' OR _id='10' OR _id='11'"; the
        // cascade then removes their articles and images.
        String selection = getSelectionFromIds(ids);
        return sqlHelper.getReadableDatabase().delete("categorie", selection, null);
    }

    /**
     * Categories first, taking their articles along through the cascade; deleteArticles then
     * clears what is left, such as articles stored without id_categorie.
     */
    public void deleteNewNomenclature() {
        deleteCategories();
        deleteArticles();
    }

    /**
     * catalog must not be null; only the catalog row is deleted, and its zooms stay in their own
     * table.
     */
    public int deleteCatalog(CatalogDetails catalog) {
        String selection = "catalogid=?";
        String[] selectionArgs = new String[]{String.valueOf(catalog.getCatalogId())};
        return sqlHelper.getReadableDatabase().delete("catalog", selection, selectionArgs);
    }

    /**
     * Only shopping lists and customers are cleared; cards, categories, stores and catalogs stay.
     */
    public void clearDatabase() {
        deleteShoppingLists();
        deleteUsers();
    }

    /**
     * Deletes every row of the named table, like deleteTable, and returns the count.
     */
    public int deleteDatabase(String tableName) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        return db.delete(tableName, null, null);
    }

    /**
     * Removes the contributor row only; deleteContributorRelation removes its partage rows.
     */
    public int deleteContributor(Long idContributor) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        return db.delete("contributeur", "id_contributor='" + idContributor + "'", null);
    }

    public int deleteContributorRelation(Long idContributor) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        return db.delete("partage", "id_contributor='" + idContributor + "'", null);
    }

    public int deleteAllContributorRelation() {
        return sqlHelper.getReadableDatabase().delete("partage", null, null);
    }

    public int deleteAllContributor() {
        return sqlHelper.getReadableDatabase().delete("contributeur", null, null);
    }

    /**
     * OR of quoted equalities on the given column inside parentheses: ("id_list", [2, 5]) gives
     * "(id_list='2' OR id_list='5')". Negative ids are skipped.
     */
    public String getSelectionFromIds(String columnName, ArrayList<Long> ids) {
        String selection = "(";
        int index = 0;
        for (Long id : ids) {
            if (id > -1L) {
                selection += columnName + "='" + id + "'";
                if (index < ids.size() - 1)
                    selection += " OR ";
                index++;
            }
        }
        return selection + ")";
    }

    /**
     * Same on _id without parentheses: [4, 9] gives "_id='4' OR _id='9'". An empty list gives "",
     * which query treats as no filter. ids must not be null.
     */
    public String getSelectionFromIds(ArrayList<Long> ids) {
        String selection = "";
        int index = 0;
        for (Long id : ids) {
            if (id > -1L) {
                selection += "_id='" + id + "'";
                if (index < ids.size() - 1)
                    selection += " OR ";
                index++;
            }
        }
        return selection;
    }

    /**
     * No select, group or order clause, so the result starts with "SELECT *".
     */
    private String getQuery(String[] tableNames, String whereClause, String orderClause) {
        return getQuery(tableNames, whereClause, null, null, orderClause);
    }

    /**
     * Builds one SELECT from its parts, leaving out empty clauses. Several tables are joined by
     * ',' into a cross join. E.g. tables {"segment"}, where "a=1" and order "b" give "SELECT *
     * FROM segment  WHERE a=1  ORDER BY b", the doubled spaces being harmless.
     */
    private String getQuery(String[] tableNames, String whereClause, String selectClause, String groupByClause,
            String orderClause) {
        String tables = "";
        for (int index = 0; index < tableNames.length; index++) {
            tables += tableNames[index];
            if (index < tableNames.length - 1)
                tables += ",";
            else
                tables += " ";
        }

        return "SELECT " + (TextUtils.isEmpty(selectClause) ? "*" : selectClause) +
                " FROM " + tables +
                " " + (TextUtils.isEmpty(whereClause) ? "" : "WHERE " + whereClause) +
                " " + (TextUtils.isEmpty(groupByClause) ? "" : "GROUP BY " + groupByClause) +
                " " + (TextUtils.isEmpty(orderClause) ? "" : "ORDER BY " + orderClause);
    }

    /**
     * Logs every row of a table through printCursor, between banner lines; an empty table logs a
     * notice instead.
     */
    public void printTable(String tableName) {
        Log.i("SQL", ">>>---------------------------------------------------------------");
        Log.i("SQL", ">>>---------------------------------------------------------------");
        Log.i("SQL", ">>>-------------\t\tPRINT " + tableName + " TABLE\t\t   ----------------");
        Log.i("SQL", ">>>---------------------------------------------------------------");

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        Cursor c = null;
        try {
            c = db.query(tableName, null, null, null, null, null, null);

            if (c == null || c != null && c.getCount() == 0) {
                Log.i("SQL", ">>>-----  ");
                Log.i("SQL", ">>>-----  ");
                Log.i("SQL", ">>>-----  table empty");
                Log.i("SQL", ">>>-----  ");
                Log.i("SQL", ">>>-----  ");
                Log.i("SQL", ">>>---------------------------------------------------------------");
                return;
            }

            Log.i("SQL", ">>>-----  ");
            Log.i("SQL", ">>>-----  ");
            Log.i("SQL", ">>>-----  table size : " + c.getCount());
            Log.i("SQL", ">>>-----  ");

            while (c.moveToNext()) {
                Log.i("SQL", ">>>----->>>>>>>>>>  ");
                printCursor(c);
                Log.i("SQL", ">>>-----<<<<<<<<<<  ");
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null)
                db.endTransaction();
            if (c != null)
                c.close();
        }

        Log.i("SQL", ">>>-----  ");
        Log.i("SQL", ">>>-----  ");
        Log.i("SQL", ">>>---------------------------------------------------------------");
    }

    /**
     * Logs each column name and value of the cursor's current row without moving the cursor.
     */
    public void printCursor(Cursor c) {
        Log.i("SQL", ">>>-------------\t\tPRINT CURSOR\t\t\t\t----------------");
        for (int column = 0; column < c.getColumnCount(); column++)
            Log.i("SQL", ">>> \t" + c.getColumnName(column) + " : " + c.getString(column));
        Log.i("SQL", ">>>---------------------------------------------------------------");
    }

    /**
     * Counts rows by loading them through a cursor; 0 when the table is empty or the query throws,
     * e.g. for a table that does not exist.
     */
    public int getTableSize(String tableName) {
        int size = 0;

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        Cursor c = null;
        try {
            c = db.query(tableName, null, null, null, null, null, null);

            if (c == null || c != null && c.getCount() == 0) {
                return size;
            }

            size = c.getCount();
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            return size;
        }
        finally {
            if (db != null)
                db.endTransaction();
            if (c != null)
                c.close();
        }
        return size;
    }

    /**
     * Owns the database file, opened under the name and version below. SQLiteOpenHelper calls
     * onCreate for a new file, onUpgrade when the stored version is older, and onOpen on each
     * open; as an inner class it can use the outer getQuery.
     */
    private class SQLHelper extends SQLiteOpenHelper {

        public SQLHelper(Context context) {
            // Raising the version makes the next open call onUpgrade with the old number, so each
            // schema change needs a matching block there as well as in createTables.
            super(context, "DB_MFSC", null, 8);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables before indexes, since each index names a table.
            createTables(db);
            createIndexes(db);
        }

        /**
         * Full current schema for a new install. "if not exists" turns each statement into a no-op
         * for a table already present, so running it again does not fail.
         */
        private void createTables(SQLiteDatabase db) {
            // Création de la table des clients
            db.execSQL("create table if not exists Client (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", lastname TEXT, " +
                    "firstname TEXT, " +
                    "dateofbirth TEXT, " +
                    "numfid TEXT, " +
                    "fidPdv TEXT," +
                    "pdvPref TEXT," +
                    "pdvDrive TEXT," +
                    "userId TEXT NOT NULL" +
                    ",email TEXT" +
                    ",isActivating INTEGER" +
                    ",optimEmail INTEGER" +
                    ",optimPartners INTEGER" +
                    ",optimMail INTEGER" +
                    ",optimLandLine INTEGER" +
                    ",optimMobileLine INTEGER" +
                    ",cellPhone TEXT" +
                    ",landLine TEXT" +
                    ",adress1 TEXT" +
                    ",adress2 TEXT" +
                    ",adress3 TEXT" +
                    ",adress4 TEXT" +
                    ",zipCode TEXT" +
                    ",town TEXT" +
                    ",country TEXT" +
                    ",emailExt TEXT" +
                    ",statutCarteDemat TEXT" +
                    ",requalif TEXT" +
                    ",statutRequalifCU2 TEXT" +
                    ",RequalifCU2Error TEXT" +
                    ",civility INTEGER" + ")");

            // Création de la table de sauvegarde des shopping list
            db.execSQL("create table if not exists shopping_list (_id NUMERIC PRIMARY KEY" +
                    ", api_id NUMERIC" +
                    ", statut NUMERIC" +
                    ", libelle TEXT" +
                    ", id_client TEXT" +
                    ", date_creation TEXT" +
                    ",shelfIds TEXT" +
                    ",shelfOrder TEXT" +
                    ",shelfState TEXT" +
                    ",articleIds TEXT" +
                    ",apiArticleIds TEXT" +
                    ",articleShelfIds TEXT" +
                    ",articleAmounts TEXT" +
                    ",articleOrder TEXT" +
                    ",articleStripped TEXT" +
                    ",from_contributor INTEGER" +
                    ", contributor_number NUMERIC" +
                    ", contributor_email TEXT" +
                    ", owner_name TEXT" +
                    ", owner_first_name TEXT" +
                    ", owner_email TEXT" +
                    ", contributor_list_code TEXT" +
                    ", name_index INTEGER)");

            // Création de la table des categories
            db.execSQL("create table if not exists categorie (_id NUMERIC(12) PRIMARY KEY, " +
                    "libelle TEXT NOT NULL, " +
                    "id_niveau NUMERIC(1), " +
                    "libelle_niveau TEXT, " +
                    "id_parent NUMERIC(12), " +
                    "ponderation INTEGER, " +
                    "imageUrl TEXT)");

            // Création de la table des produits
            db.execSQL("create table if not exists segment (_id INTEGER PRIMARY KEY, " +
                    "libelle TEXT NOT NULL, " +
                    "id_categorie INTEGER REFERENCES categorie(_id) ON DELETE CASCADE, " +
                    "mots_cles TEXT, " +
                    "top_selection NUMERIC(1), " +
                    "shelf_id INTEGER, " +
                    "searchLibelle TEXT NOT NULL, " +
                    "image TEXT, " +
                    "typeProduit INTEGER, " +
                    "ponderation INTEGER)");

            // Création de la table des images categories
            db.execSQL("create table if not exists image_categorie (_id NUMERIC(12) PRIMARY KEY, " +
                    "libelle TEXT, " +
                    "type_image NUMERIC(1), " +
                    "id_category NUMERIC(12) REFERENCES categorie(_id) ON DELETE CASCADE)");

            // Création de table des listes de courses
            db.execSQL("create table if not exists liste (_id NUMERIC PRIMARY KEY, " +
                    "libelle TEXT, " +
                    "id_client NUMERIC, " +
                    "date_creation TIMESTAMP, " +
                    "ponderation TEXT)");

            // Création de la table de lien entre les listes de courses et les produits(shelf)
            db.execSQL("create table if not exists liste_segment (_id NUMERIC PRIMARY KEY, " +
                    "id_liste NUMERIC, " +
                    "id_segment NUMERIC(12), " +
                    "id_category NUMERIC(12), " +
                    "quantite NUMERIC(4), " +
                    "statut NUMERIC(1))");

            // Création de la table des points de ventes
            db.execSQL("create table if not exists PDV (" +
                    "NUM TEXT PRIMARY KEY" +
                    ", ENS TEXT" +
                    ",RAI TEXT" +
                    ",ADR TEXT" +
                    ",CP TEXT" +
                    ",VIL TEXT" +
                    ",TEL TEXT" +
                    ",LUN TEXT" +
                    ",MAR TEXT" +
                    ",MER TEXT" +
                    ",JEU TEXT" +
                    ",VEN TEXT" +
                    ",SAM TEXT" +
                    ",DIM TEXT" +
                    ",LAT REAL" +
                    ",LON REAL" +
                    ",SRV TEXT" +
                    ",APP TEXT" +
                    ",CENS TEXT" +
                    ",CPAYS TEXT" +
                    ",PHRASE TEXT" +
                    ",STATUT TEXT" +
                    ",DATE_OUVERTURE TEXT" +
                    ",DATE_FERMETURE TEXT" +
                    ",CMODEL TEXT" +
                    ",FAX TEXT" +
                    ",CLANG TEXT" +
                    ",ADH_NOM TEXT" +
                    ",ADH_PRENOM TEXT" +
                    ",SRV_LIBRE TEXT" +
                    ",ADR2 TEXT" +
                    ",ADR3 TEXT" +
                    ",HORAIRE_LIBRE TEXT" +
                    ",CP_CONSO TEXT" +
                    ",INSTIT TEXT" + ")");

            // Création de la table pour les cartes fid
            db.execSQL("create table if not exists fidCard (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", num TEXT, " +
                    "solde INTEGER, " +
                    "dateSolde TEXT, " +
                    "soldeRaz INTEGER, " +
                    "dateRaz TEXT, " +
                    "dateFinRaz TEXT, " +
                    "pdv TEXT, " +
                    "statut TEXT, " +
                    "nbVisitesPourBonus TEXT, " +
                    "nbVisitesEnCours TEXT, " +
                    "flagRaz TEXT, " +
                    "nbVisitesPrecedent TEXT, " +
                    "bonusObtenuPrecedent TEXT, " +
                    "tauxBonusPrecedent TEXT, " +
                    "tauxBonusEnCours TEXT, " +
                    "bonusEnCours TEXT, " +
                    "dateSoldeRaz TEXT)");

            //Création de la table des services home
            db.execSQL("create table if not exists SERVICE (" +
                    "ID INTEGER PRIMARY KEY" +
                    ", CODE TEXT" +
                    ",LIBELLE TEXT" +
                    ",DESCRIPTION TEXT" +
                    ",URL TEXT" +
                    ",ORDRE_AFFICHAGE INTEGER" +
                    ",ID_IMAGE INTEGER)");

            //Création de la table des catalogues home
            db.execSQL("create table if not exists catalog (" +
                    "catalogid INTEGER PRIMARY KEY" +
                    ", name TEXT" +
                    ",zero_couv TEXT" +
                    ",cataloglink TEXT" +
                    ",typeid INTEGER" +
                    ",start_date TEXT" +
                    ",end_date TEXT" +
                    ",validity_start_date TEXT" +
                    ",validity_end_date TEXT" +
                    ",first_page TEXT" +
                    ",total_pages INTEGER" +
                    ",last_modified INTEGER" +
                    ",shops TEXT" +
                    ",sections TEXT" +
                    ",pages TEXT)");

            //Création de la table des zooms
            db.execSQL("create table if not exists zoom (" +
                    "id INTEGER PRIMARY KEY" +
                    ", x INTEGER" +
                    ",y INTEGER" +
                    ",height INTEGER" +
                    ",width INTEGER" +
                    ",zoom_order INTEGER" +
                    ",info TEXT" +
                    ",meca_text_unit TEXT" +
                    ",meca_text_promo TEXT" +
                    ",price INTEGER" +
                    ",price_crossed INTEGER" +
                    ",meca TEXT" +
                    ",meca_x INTEGER" +
                    ",meca_y INTEGER" +
                    ",meca_cash INTEGER" +
                    ",meca_percent INTEGER" +
                    ",meca_result TEXT" +
                    ",main_image TEXT" +
                    ",validity_start_date TEXT" +
                    ",validity_end_date TEXT)");

            //Création de la table des articles
            db.execSQL("create table if not exists catalogArticle (" +
                    "_id INTEGER PRIMARY KEY" +
                    ", catalog_id INTEGER" +
                    ",public_id INTEGER" +
                    ",page_id INTEGER" +
                    ",name TEXT" +
                    ",mark TEXT" +
                    ",slug TEXT" +
                    ",price NUMERIC" +
                    ",price_crossed NUMERIC" +
                    ",meca TEXT" +
                    ",meca_x INTEGER" +
                    ",meca_y INTEGER" +
                    ",meca_cash NUMERIC" +
                    ",meca_percent INTEGER" +
                    ",meca_text_unit TEXT" +
                    ",meca_text_promo TEXT" +
                    ",description TEXT" +
                    ",description2 TEXT" +
                    ",description3 TEXT" +
                    ",mentions TEXT" +
                    ",age INTEGER" +
                    ",sex INTEGER" +
                    ",type INTEGER" +
                    ",country TEXT" +
                    ",licence TEXT" +
                    ",green_tax NUMERIC" +
                    ",media INTEGER" +
                    ",link_info_online TEXT" +
                    ",link_video_youtube TEXT" +
                    ",ean_classic TEXT" +
                    ",ean_promo TEXT" +
                    ",code_mrm TEXT" +
                    ",cug TEXT" +
                    ",article_star TEXT" +
                    ",article_delete TEXT" +
                    ",article_images TEXT" +
                    ",final_price INTEGER" +
                    ",meca_result TEXT" +
                    ",validity_start_date TEXT" +
                    ",validity_end_date TEXT" +
                    ",zones TEXT)");

            //Création de la table des images de home
            db.execSQL("create table if not exists HomeImage (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", id INTEGER" +
                    ", start_date TEXT" +
                    ", end_date TEXT" +
                    ", medium TEXT" +
                    ",high TEXT" +
                    ",xhigh TEXT" +
                    ",xxhigh TEXT)");

            //Création de la table des contributeurs
            db.execSQL("create table if not exists contributeur (" +
                    "id_contributor NUMERIC PRIMARY KEY" +
                    ", firstname TEXT" +
                    ", email TEXT" +
                    ", actif INTEGER" +
                    ", islocal INTEGER" +
                    ", supprimer INTEGER)");

            //Création de la table de lien contributeurs/shopping list
            db.execSQL("create table if not exists partage (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", id_list NUMERIC" +
                    ", statut INTEGER" +
                    ", id_contributor NUMERIC)");
        }

        /**
         * Table set used when upgrading from below version 3. It leaves out shopping_list, PDV,
         * contributeur and partage; the version-3 block creates the last two.
         */
        private void createTablesForUpgrade(SQLiteDatabase db)
        {

            String createQuery = "create table if not exists Client (_id INTEGER PRIMARY KEY AUTOINCREMENT, lastname TEXT, firstname TEXT, dateofbirth TEXT, numfid TEXT, fidPdv TEXT,pdvPref TEXT,pdvDrive TEXT,userId TEXT NOT NULL,email TEXT,isActivating INTEGER,optimEmail INTEGER,optimPartners INTEGER,optimMail INTEGER,optimLandLine INTEGER,optimMobileLine INTEGER,cellPhone TEXT,landLine TEXT,adress1 TEXT,adress2 TEXT,adress3 TEXT,adress4 TEXT,zipCode TEXT,town TEXT,country TEXT,emailExt TEXT,statutCarteDemat TEXT,requalif TEXT,statutRequalifCU2 TEXT,RequalifCU2Error TEXT,civility INTEGER)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists categorie (_id NUMERIC(12) PRIMARY KEY, libelle TEXT NOT NULL, id_niveau NUMERIC(1), libelle_niveau TEXT, id_parent NUMERIC(12), ponderation INTEGER, imageUrl TEXT)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists segment (_id INTEGER PRIMARY KEY, libelle TEXT NOT NULL, id_categorie INTEGER REFERENCES categorie(_id) ON DELETE CASCADE, mots_cles TEXT, top_selection NUMERIC(1), shelf_id INTEGER, searchLibelle TEXT NOT NULL, image TEXT, typeProduit INTEGER, ponderation INTEGER)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists image_categorie (_id NUMERIC(12) PRIMARY KEY, libelle TEXT, type_image NUMERIC(1), id_category NUMERIC(12) REFERENCES categorie(_id) ON DELETE CASCADE)";
            db.execSQL(createQuery);

            createQuery = "create table if not exists liste (_id NUMERIC PRIMARY KEY, libelle TEXT, id_client NUMERIC, date_creation TIMESTAMP, ponderation TEXT)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists liste_segment (_id NUMERIC PRIMARY KEY, id_liste NUMERIC, id_segment NUMERIC(12), id_category NUMERIC(12), quantite NUMERIC(4), statut NUMERIC(1))";

            db.execSQL(createQuery);

            createQuery = "create table if not exists fidCard (_id INTEGER PRIMARY KEY AUTOINCREMENT, num TEXT, solde INTEGER, dateSolde TEXT, soldeRaz INTEGER, dateRaz TEXT, dateFinRaz TEXT, pdv TEXT, statut TEXT, nbVisitesPourBonus TEXT, nbVisitesEnCours TEXT, flagRaz TEXT, nbVisitesPrecedent TEXT, bonusObtenuPrecedent TEXT, tauxBonusPrecedent TEXT, tauxBonusEnCours TEXT, bonusEnCours TEXT, dateSoldeRaz TEXT)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists SERVICE (ID INTEGER PRIMARY KEY, CODE TEXT,LIBELLE TEXT,DESCRIPTION TEXT,URL TEXT,ORDRE_AFFICHAGE INTEGER,ID_IMAGE INTEGER)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists catalog (catalogid INTEGER PRIMARY KEY, name TEXT,zero_couv TEXT,cataloglink TEXT,typeid INTEGER,start_date TEXT,end_date TEXT,validity_start_date TEXT,validity_end_date TEXT,first_page TEXT,total_pages INTEGER,last_modified INTEGER,shops TEXT,sections TEXT,pages TEXT)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists zoom (id INTEGER PRIMARY KEY, x INTEGER,y INTEGER,height INTEGER,width INTEGER,zoom_order INTEGER,info TEXT,meca_text_unit TEXT,meca_text_promo TEXT,price INTEGER,price_crossed INTEGER,meca TEXT,meca_x INTEGER,meca_y INTEGER,meca_cash INTEGER,meca_percent INTEGER,meca_result TEXT,main_image TEXT,validity_start_date TEXT,validity_end_date TEXT)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists catalogArticle (_id INTEGER PRIMARY KEY, catalog_id INTEGER,public_id INTEGER,page_id INTEGER,name TEXT,mark TEXT,slug TEXT,price NUMERIC,price_crossed NUMERIC,meca TEXT,meca_x INTEGER,meca_y INTEGER,meca_cash NUMERIC,meca_percent INTEGER,meca_text_unit TEXT,meca_text_promo TEXT,description TEXT,description2 TEXT,description3 TEXT,mentions TEXT,age INTEGER,sex INTEGER,type INTEGER,country TEXT,licence TEXT,green_tax NUMERIC,media INTEGER,link_info_online TEXT,link_video_youtube TEXT,ean_classic TEXT,ean_promo TEXT,code_mrm TEXT,cug TEXT,article_star TEXT,article_delete TEXT,article_images TEXT,final_price INTEGER,meca_result TEXT,validity_start_date TEXT,validity_end_date TEXT,zones TEXT)";


            db.execSQL(createQuery);

            createQuery = "create table if not exists HomeImage (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, start_date TEXT, end_date TEXT, medium TEXT,high TEXT,xhigh TEXT,xxhigh TEXT)";

            db.execSQL(createQuery);

        }

        /**
         * Plain CREATE INDEX without "if not exists", so it runs only from onCreate; on a file
         * already holding these indexes it would throw.
         */
        private void createIndexes(SQLiteDatabase db)
        {
            String query = "CREATE INDEX user_id ON Client (userId)";
            db.execSQL(query);

            query = "CREATE INDEX article_id_categorie ON segment (id_categorie)";
            db.execSQL(query);

            query = "CREATE INDEX article_libelle ON segment (libelle)";
            db.execSQL(query);

            query = "CREATE INDEX article_mots_cles ON segment (mots_cles)";
            db.execSQL(query);

            query = "CREATE INDEX article_ponderation ON segment (ponderation)";
            db.execSQL(query);

            query = "CREATE INDEX image_id_categorie ON image_categorie (id_category)";
            db.execSQL(query);

            query = "CREATE INDEX vil_value ON PDV (VIL)";
            db.execSQL(query);

            query = "CREATE INDEX cp_value ON PDV (CP)";
            db.execSQL(query);

            query = "CREATE INDEX user_num_fid_value ON Client (numfid)";
            db.execSQL(query);

            query = "CREATE INDEX fid_card_num_value ON fidCard (num)";
            db.execSQL(query);

            query = "CREATE INDEX contributor_id ON contributeur (id_contributor)";
            db.execSQL(query);

            query = "CREATE INDEX shared_list_id ON partage (id)";
            db.execSQL(query);

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        }

        /**
         * Runs inside a transaction that SQLiteOpenHelper opens, so a statement that throws leaves
         * the file at its old version. Each column is tested before ALTER TABLE, so blocks can
         * repeat one another's statements without failing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Files below version 3 first receive the tables of that set, then the columns added
            // since.
            if(oldVersion < 3)
            {


                createTablesForUpgrade(db);

                // When userId is missing it is added and indexed here, since createIndexes runs
                // only for a new file.
                if(!isColumnInTableExist(db, "Client", "userId"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN userId TEXT DEFAULT local_user";
                    db.execSQL(query);

                    query = "CREATE INDEX user_id ON Client (userId)";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "email"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN email TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "isActivating"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN isActivating INTEGER DEFAULT 0";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "civility"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN civility INTEGER DEFAULT -1";
                    db.execSQL(query);


                }

                if(!isColumnInTableExist(db, "Client", "optimEmail"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN optimEmail INTEGER DEFAULT 0";
                    db.execSQL(query);


                }

                if(!isColumnInTableExist(db, "Client", "optimPartners"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN optimPartners INTEGER DEFAULT 0";
                    db.execSQL(query);
                }



                // Columns for the server id, the server article ids and the status of each list.
                if(!isColumnInTableExist(db, "shopping_list", "api_id"))
                {
                    String query = "ALTER TABLE shopping_list ADD COLUMN api_id NUMERIC";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "apiArticleIds"))
                {
                    String query = "ALTER TABLE shopping_list ADD COLUMN apiArticleIds TEXT DEFAULT ''";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "statut"))
                {
                    String query = "ALTER TABLE shopping_list ADD COLUMN statut NUMERIC DEFAULT 0";
                    db.execSQL(query);
                }


                //Clear the saved fidelity cards
                db.delete("fidCard", "1", new String[0]);
            }


            // Blocks 3, 6 and 7 fire for their own version and every older one. Blocks 4 and 5
            // fire only when oldVersion equals their number, since block 3 already runs their
            // statements for older versions, which is why blocks 3, 4 and 5 repeat the same
            // statements.
            if(oldVersion <= 3)
            {
                // Article image and product type columns.
                if(!isColumnInTableExist(db, "segment", "image"))
                {
                    String query = "ALTER TABLE segment ADD COLUMN image TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "segment", "typeProduit"))
                {
                    String query = "ALTER TABLE segment ADD COLUMN typeProduit INTEGER";
                    db.execSQL(query);
                }

                // Contributor table, in the same form as createTables.
                String query = "create table if not exists contributeur (id_contributor NUMERIC PRIMARY KEY, firstname TEXT, email TEXT, actif INTEGER, islocal INTEGER, supprimer INTEGER)";

                db.execSQL(query);

                if(!isColumnInTableExist(db, "shopping_list", "from_contributor"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN from_contributor INTEGER";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "contributor_number"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_number NUMERIC";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "contributor_email"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_email TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "owner_name"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_name TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "owner_first_name"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_first_name TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "owner_email"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_email TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "contributor_list_code"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_list_code TEXT";
                    db.execSQL(query);
                }


                // Sharing table linking list ids with contributor ids, in the same form as
                // createTables.
                query = "create table if not exists partage (id INTEGER PRIMARY KEY AUTOINCREMENT, id_list NUMERIC, statut INTEGER, id_contributor NUMERIC)";

                db.execSQL(query);


                if(!isColumnInTableExist(db, "Client", "pdvDrive"))
                {
                    query = "ALTER TABLE Client ADD COLUMN pdvDrive TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "dateofbirth"))
                {
                    query = "ALTER TABLE Client ADD COLUMN dateofbirth TEXT";
                    db.execSQL(query);
                }
            }

            if(oldVersion == 4)
            {

                String query = "create table if not exists contributeur (id_contributor NUMERIC PRIMARY KEY, firstname TEXT, email TEXT, actif INTEGER, islocal INTEGER, supprimer INTEGER)";

                db.execSQL(query);



                if(!isColumnInTableExist(db, "shopping_list", "from_contributor"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN from_contributor INTEGER";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "contributor_number"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_number NUMERIC";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "contributor_email"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_email TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "owner_name"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_name TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "owner_first_name"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_first_name TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "owner_email"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_email TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "contributor_list_code"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_list_code TEXT";
                    db.execSQL(query);
                }


                query = "create table if not exists partage (id INTEGER PRIMARY KEY AUTOINCREMENT, id_list NUMERIC, statut INTEGER, id_contributor NUMERIC)";

                db.execSQL(query);


                if(!isColumnInTableExist(db, "Client", "pdvDrive"))
                {
                    query = "ALTER TABLE Client ADD COLUMN pdvDrive TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "dateofbirth"))
                {
                    query = "ALTER TABLE Client ADD COLUMN dateofbirth TEXT";
                    db.execSQL(query);
                }
            }


            if(oldVersion == 5)
            {
                if(!isColumnInTableExist(db, "Client", "pdvDrive"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN pdvDrive TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "dateofbirth"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN dateofbirth TEXT";
                    db.execSQL(query);
                }
            }

            if(oldVersion <= 6)
            {
                // Loyalty card bonus and visit columns, then the customer contact and address
                // columns, for files at version 6 or older.
                if(!isColumnInTableExist(db, "fidCard", "nbVisitesPourBonus"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN nbVisitesPourBonus TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "nbVisitesEnCours"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN nbVisitesEnCours TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "statut"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN statut TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "flagRaz"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN flagRaz TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "nbVisitesPrecedent"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN nbVisitesPrecedent TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "bonusObtenuPrecedent"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN bonusObtenuPrecedent TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "tauxBonusPrecedent"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN tauxBonusPrecedent TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "tauxBonusEnCours"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN tauxBonusEnCours TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "bonusEnCours"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN bonusEnCours TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "dateSoldeRaz"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN dateSoldeRaz TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "Client", "optimMail"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN optimMail TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "optimLandLine"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN optimLandLine TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "optimMobileLine"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN optimMobileLine TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "cellPhone"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN cellPhone TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "landLine"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN landLine TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "adress1"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN adress1 TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "adress2"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN adress2 TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "adress3"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN adress3 TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "adress4"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN adress4 TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "zipCode"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN zipCode TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "town"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN town TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "country"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN country TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "emailExt"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN emailExt TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "statutCarteDemat"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN statutCarteDemat TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "requalif"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN requalif TEXT";
                    db.execSQL(query);
                }

            }
            //Other changes for version 7
            if(oldVersion <= 7)
            {
                // onUpgrade is called only with an old version below 8, so this block runs on
                // every upgrade; a change for version 8 or later needs a block of its own.
                if(!isColumnInTableExist(db, "Client", "statutRequalifCU2"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN statutRequalifCU2 TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "RequalifCU2Error"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN RequalifCU2Error TEXT";
                    db.execSQL(query);
                }
            }
        }

        // A query on a missing table or column throws
        private boolean isColumnInTableExist(SQLiteDatabase db, String tableName, String columnName)
        {
            try {
                db.query(tableName, new String[]{columnName}, null, null, null, null, null);
            }catch(Exception e){
                return false;
            }

            return true;

        }

        /**
         * Delegates to SQLiteOpenHelper.close, which closes the open database.
         */
        @Override
        public void close() {
            super.close();

        }



        /**
         * Runs "SELECT * FROM tableName" through getQuery and returns true only when the table
         * holds at least one row; an empty table gives false and a missing one makes rawQuery
         * throw.
         */
        public boolean ifTableExists(SQLiteDatabase db, String tableName)
        {
            String query = getQuery(new String[]{tableName}, null, null);
            Cursor cursor = db.rawQuery(query, null);
            if(cursor != null && cursor.getCount() > 0)
            {
                cursor.close();
                return true;
            }else {
                cursor.close();
                return false;
            }
        }
    }

}
