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

public class SQLUtils implements SQLTables {

    public static final String COMMA_REPLACE ="COMMA_REPLACE";

    private SQLHelper sqlHelper;

    /**
     * Set by close() while an insert is running. Every insert method checks it when it finishes
     * and closes the helper then.
     */
    private boolean needToClose =false;
    private boolean isUserInsertInProgress =false;
    private boolean isArticleInsertInProgress =false;
    private boolean isFamilyInsertInProgress =false;
    private boolean isShelfInsertInProgress =false;
    private boolean isUniversInsertInProgress =false;
    private boolean isShoppingListInsertInProgress=false;
    private boolean isCategorytInsertInProgress=false;
    private boolean isPonderationInsertInProgress=false;
    private boolean isImageCategoryInsertInProgress=false;
    private boolean isPdvDatabaseInsertInProgress=false;
    private boolean isStoreInsertInProgress=false;
    private boolean isServiceDatabaseInsertInProgress=false;
    private boolean isCatalogInsertInProgress=false;
    private boolean isZoomInsertInProgress=false;
    private boolean isCatalogArticleInsertInProgress=false;
    private boolean isCatalogArticleImageInsertInProgress=false;
    private boolean isHomeImageInsertInProgress=false;
    private boolean isContributorInsertInProgress=false;
    private boolean isContributorRelationInsertInProgress=false;




    public SQLUtils(Context context) {
        this.sqlHelper = new SQLHelper(context);
    }

    /**
     * Closes the helper, or defers the close until the running inserts are done.
     */
    public void close() {
        // The helper is closed only when none of the insert flags checked here is set. Otherwise
        // the request is recorded in needToClose, and each insert method calls close() again after
        // it clears its own flag.
        if(isUserInsertInProgress || isArticleInsertInProgress ||isFamilyInsertInProgress || isShelfInsertInProgress
                ||isUniversInsertInProgress || isShoppingListInsertInProgress || isCategorytInsertInProgress
                ||isPonderationInsertInProgress || isImageCategoryInsertInProgress
                ||isPdvDatabaseInsertInProgress  || isServiceDatabaseInsertInProgress || isCatalogInsertInProgress
                || isZoomInsertInProgress || isCatalogArticleInsertInProgress || isCatalogArticleImageInsertInProgress
                || isStoreInsertInProgress  || isHomeImageInsertInProgress
                ||isContributorInsertInProgress) {
            needToClose=true;
        }else{
            needToClose=false;
            if (sqlHelper != null) {
                sqlHelper.close();
            }
        }

    }

    public boolean insertOrUpdateUser(User newUser, String oldNumCarte) {
        boolean success = false;
        if (newUser == null)
            return false;
        isUserInsertInProgress=true;
        // Android returns the writable database here unless it cannot be opened for writing.
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(newUser.getId()))
                values.put("userId", newUser.getId());
            values.put("lastname", TextUtils.isEmpty(newUser.getLastName()) ? "" : newUser.getLastName());
            values.put("firstname", TextUtils.isEmpty(newUser.getFirstName()) ? "" : newUser.getFirstName());
            values.put("dateofbirth", TextUtils.isEmpty(newUser.getBirthDate()) ? "" : newUser.getBirthDate());
            values.put("numfid", newUser.getNumfid());
            values.put("fidPdv", newUser.getPdvFid());
            values.put("pdvPref", newUser.getPdvPref());
            values.put("pdvDrive", newUser.getPdvDrv());
            // This preference is saved outside the database transaction, so it is kept even if the
            // user row is not written.
            DataManager.getInstance().savePdvPref(newUser.getPdvPref());
            values.put("email", newUser.getEmail());
            values.put("isActivating", newUser.isActivating() ? 1 : 0);
            values.put("civility", newUser.getCivility());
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
            if (newUser.getFidCardV2()!=null) {
                // The card is written with its own begin/end pair on the same connection, which
                // Android nests inside this user transaction.
                insertOrUpdateFidCard(newUser.getFidCardV2());

            } else if(!TextUtils.isEmpty(oldNumCarte)) {
                deleteFidCard(oldNumCarte);
            }
            // On regarde si l'utilisateur existe déjà, si non, on le créé :
            final String selectUserWhere = "userId=?";
            // With an empty id, no userId column is set. A null id is looked up as the text
            // "null", which normally leads to an insert.
            final String[] selectUserArgs = {String.valueOf(newUser.getId())};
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
        isUserInsertInProgress=false;
        if(needToClose){
            close();
        }
        return success;
    }

    public boolean insertOrUpdateUser(User newUser) {
        return insertOrUpdateUser(newUser,null);
    }


    /**
     * Sets and clears isUserInsertInProgress, so a close() requested during the card write is
     * deferred.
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
     * Inserts or updates one card, keyed on num. Returns -1 for a null card.
     */
    private long insertFidCard(FidCardV2 fidCard, SQLiteDatabase db) {

        long idInserted=-1;
        if(fidCard!=null) {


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
            final String[] selectFidCardArgs = {String.valueOf(fidCard.getNum())};
            Cursor cFidCard = db.query("fidCard", new String[]{"num"},
                    selectFidCardWhere, selectFidCardArgs, null, null, null);
            if (!cFidCard.moveToFirst()) {
                idInserted = db.insertOrThrow("fidCard", "", values);

            } else {
                // On update, this holds the number of rows changed, not a row id. Callers get a
                // count for existing cards and a row id for new ones.
                idInserted = db.update("fidCard", values, selectFidCardWhere, selectFidCardArgs);

            }
            cFidCard.close();
        }
        return idInserted;
    }

    public boolean insertArticleList(ArrayList<Article> lstArticles){
        Logger.d("insertArticleList");
        // A null or empty list writes nothing and reports failure.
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
     * Returns false for a null article, or when an exception other than the one caught inside the
     * insert is thrown.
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
     * Runs inside the caller's transaction. An unexpected exception stops the loop and returns
     * false, and the rows already written are left to the caller's commit.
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




    private long insertArticle(Article article,SQLiteDatabase db) {

        long idInserted = -1;
        if(article!=null) {
            Logger.d(" insertion : "+article.toString());

            ContentValues values = new ContentValues();
            // Ids of zero or more, and ids below -1000, are written as _id. Ids from -1000 to -1
            // are left out, so SQLite assigns the row id. For example, 42 and -1500 are kept, but
            // -5 is dropped.
            if (article.getId() > -1) {
                values.put("_id", article.getId());
            }else if(article.getId()<-1000){
                values.put("_id", article.getId());
            }
            if (!TextUtils.isEmpty(article.getName())) {

                values.put("libelle", article.getName());
            }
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
            values.put("top_selection",article.isTopSelection()?1:0 );
            if (!TextUtils.isEmpty(article.getSearchName())) {
                values.put("searchLibelle",article.getSearchName());
            }


                    // On ajoute l'article :
                    try {
                        // The SQLException is caught here. A rejected row leaves idInserted at -1
                        // without aborting the surrounding transaction or the rest of a list.
                        idInserted = db.insertOrThrow("segment", "", values);
                    } catch (SQLException e) {
                        Log.i("<<<MAT>>>", "sql exception while inserting article");
                    }
            Article logArticle=getArticle(idInserted);
            if(getArticle(article.getId())!=null){
                // Only when the insert failed and an article with the given id is found is that id
                // reported instead of -1.
                if(idInserted==-1){
                    idInserted=article.getId();
                    logArticle=getArticle(idInserted);
                }
            }

            Logger.d("article inséré ! "+logArticle.toString());
        }


        return idInserted;
    }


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
     * Works like insertOrUpdateShoppingList, but finds the existing row by api_id.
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
            // All lists share one transaction, so an exception on any of them rolls back every
            // list in the call. A null argument returns false. An empty list commits nothing and
            // returns true.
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



    private long insertShoppingList(ShoppingList shoppingList,SQLiteDatabase db){
        return insertShoppingList(shoppingList,db,"_id=?",new String[]{String.valueOf(shoppingList.getId())});
    }

    private long insertShoppingListByApiId(ShoppingList shoppingList,SQLiteDatabase db){
        // Matches on api_id instead of the local _id.
        return insertShoppingList(shoppingList,db,"api_id=?",new String[]{String.valueOf(shoppingList.getApiId())});
    }

    /**
     * The where clause is used without arguments, so it must not contain ? placeholders.
     */
    private long insertShoppingList(ShoppingList shoppingList,SQLiteDatabase db,String where) {
        return insertShoppingList(shoppingList,db,where,null);
    }

    /**
     * Inserts when no row matches where/whereArgs, and otherwise updates every matching row.
     * Returns the new row id, or the number of rows updated.
     */
    private long insertShoppingList(ShoppingList shoppingList,SQLiteDatabase db,String where,String[] whereArgs) {
        long idInserted = -1;
        if(shoppingList!=null) {

            ContentValues values = new ContentValues();
            // A negative id leaves _id out, so SQLite assigns one.
            if(shoppingList.getId() >-1) {
                values.put("_id", shoppingList.getId());
            }
            values.put("api_id", shoppingList.getApiId());
            values.put("statut", shoppingList.getStatut());
            // An empty name or client id is left out. On update, the stored value is kept.
            if (!TextUtils.isEmpty(shoppingList.getName())) {
                values.put("libelle", shoppingList.getName());
            }
            if (!TextUtils.isEmpty(shoppingList.getClientId())) {
                values.put("id_client", shoppingList.getClientId());
            }
            if (shoppingList.getDate() != null) {
                values.put("date_creation", DateHelper.getDataBaseFormat(shoppingList.getDate()));
            }

            values.put("shelfIds",shoppingList.getDataBaseShelfIdsList());
            values.put("shelfOrder",shoppingList.getDataBaseShelfOrderList());
            values.put("shelfState",shoppingList.getDataBaseShelfStateList());
            // The id strings read below are built only when they are not already marked ready. The
            // call receives this instance and runs while the transaction is open.
            if(!shoppingList.helpIdisOk){
                shoppingList.buidIDsForDatabase(this);
            }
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
            // name_index is written only when it is zero or more. Otherwise an update keeps the
            // stored value.
            if(shoppingList.getNameIndex()>-1){
                values.put("name_index",shoppingList.getNameIndex());
            }

            values.put("from_contributor",shoppingList.fromContributor);
            values.put("contributor_number",shoppingList.contributorNumber);
            values.put("contributor_email",shoppingList.contributorEmail);
            values.put("owner_name",shoppingList.ownerLastName);
            values.put("owner_first_name",shoppingList.ownerName);
            values.put("owner_email",shoppingList.ownerEmail);
            values.put("contributor_list_code",shoppingList.code);

            // On regarde si la liste existe déjà, si non, on créé :
            final String selectActWhere = where;
            Cursor cShopping = db.query("shopping_list", new String[]{"_id"},
                    selectActWhere, whereArgs, null, null, null);
            // The cursor is closed before the write in both branches.
            if (!cShopping.moveToFirst()) {
                cShopping.close();
                idInserted = db.insertOrThrow("shopping_list", "", values);
                Logger.d("result insert : "+idInserted+ " id articles "+values.getAsString("articleIds")+" "+selectActWhere);
            } else {
                cShopping.close();
                idInserted = db.update("shopping_list", values, selectActWhere, whereArgs);
                Logger.d("result update : "+idInserted+ " id articles "+values.getAsString("articleIds")+" "+selectActWhere);
            }
        }
        return idInserted;
    }

    public void insertBenefitsLoaded(){
        if(DataManager.getInstance().getShoppingLists()!=null){
            for(ShoppingList shoppingList :DataManager.getInstance().getShoppingLists()){
                if(shoppingList.getArticleIds()!=null){
                    ArrayList<Long> lstArticleIds=shoppingList.getArticleIds();
                    if(lstArticleIds!=null && lstArticleIds.size()>0){
                        for (Long articleId : lstArticleIds){
                            // Only ids of exactly seven characters are looked up as personal
                            // benefits. 1234567 qualifies and 123456 does not. -123456 also
                            // qualifies, because the minus sign counts as a character.
                            if(articleId!=null && articleId.toString().length()==7){
                                if(DataManager.getInstance().getPersonalBenefitV2(articleId.intValue())!=null){
                                    Load2CardVoucher presign=DataManager.getInstance().getPersonalBenefitV2(articleId.intValue());
                                    PersonalBenefitArticle article=new PersonalBenefitArticle(presign);
                                    // Each benefit article goes through the public insert, so it
                                    // gets its own transaction instead of one shared by all lists.
                                    insertArticle(article);
                                }

                            }
                        }
                    }
                }
            }
        }


    }

}
