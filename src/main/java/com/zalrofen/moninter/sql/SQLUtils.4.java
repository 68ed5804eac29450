package com.zalrofen.moninter.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.FidCardV2;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.utils.Logger;

import java.util.ArrayList;

/**
 * A class that retrieves, store everything sql
 */
public class SQLUtils implements SQLTables {

    //================================================================================
    // Fields
    //================================================================================

    /**
     * Sqlite helper to access database
     */
    private SQLHelper sqlHelper;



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

        // Stays null when the helper is missing, when no row matches, or when the read fails
        // before the first row. Callers must handle null.
        User user = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        if (sqlHelper == null) {
            return user;
        }

        String where = null;
        String[] whereArgs = null;
        // An empty or null uid adds no filter, so every Client row is read and the last one is
        // kept.
        if (!TextUtils.isEmpty(uid)) {
            where = "userId=?";
            whereArgs = new String[]{uid};
        }

        db = sqlHelper.getReadableDatabase();
        // The finally block ends this transaction on every path, including the early returns
        // inside try. Those paths never mark it successful.
        db.beginTransaction();
        try {
            cursor = db.query("Client", USERS_PROJECTION, where, whereArgs, null, null, null);
            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return user;
            }
            // When several rows match, each one replaces the previous User, so only the last is
            // returned.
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

                // The flag is stored as an integer, and only 1 reads as true.
                column = cursor.getColumnIndex("isActivating");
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

                // These lookups run while this method's transaction is still open, and getFidCard
                // begins its own transaction inside it. An empty numfid skips the card lookup and
                // leaves the card null.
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

        // An empty card number returns null without opening the database.
        if (sqlHelper == null || TextUtils.isEmpty(numFid)) {
            return fidCard;
        }

        String where = "num=?";
        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            cursor = db.query("fidCard", FID_CARD_PROJECTION, where, new String[]{numFid}, null, null, null);
            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }
            // When several cards share the number, the last row read is returned.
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

        // An empty search term returns null before any query, the same result as no match.
        if (sqlHelper == null || TextUtils.isEmpty(search)) {
            return articleList;
        }

        /* query, with single quotes escaped for the SQL literal */
        String escapedSearch = search.replace("'", "''");
        // Doubling quotes keeps the term inside the literal, e.g. l'eau becomes l''eau. The % and
        // _ characters in the term still act as LIKE wildcards. A row matches when the term
        // appears anywhere in either searchLibelle or mots_cles.
        String where = "(segment.searchLibelle LIKE '%" + escapedSearch + "%' OR segment.mots_cles LIKE '%" + escapedSearch
                + "%')";
        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        // The list exists before the query runs, so an exception returns it empty or partly
        // filled, while a query that finds no rows returns null instead.
        articleList = new ArrayList<Article>();
        String query = getQuery(new String[]{"segment"}, where, null);

        try {
            cursor = db.rawQuery(query, null);

            // No match gives null rather than an empty list.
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
        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        String query = getQuery(new String[]{"segment"}, where, null);

        try {
            // The count is taken from the cursor, so every matching row is fetched to compute it.
            // A result of 0 covers a missing helper, no rows and a failed read alike.
            cursor = db.rawQuery(query, null);

            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return result;
            }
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

        // An id of -1 means no article, so null is returned without touching the database.
        if (sqlHelper == null || articleId == -1) {
            return article;
        }

        // The id is a long, so writing it into the literal cannot bring quotes into the SQL.
        String where = null;
        if (articleId != -1) {
            where = "segment._id='" + articleId + "'";
        }

        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        String query = getQuery(new String[]{"segment"}, where, null);

        try {
            cursor = db.rawQuery(query, null);

            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }
            while (cursor.moveToNext()) {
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
            // Unlike the category overload, this read has no ordering and uses ARTICLE_PROJECTION
            // directly.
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
        // Any negative categoryId drops the filter, which returns every article ordered by
        // ponderation.
        if (categoryId > -1) {
            where = "segment.id_categorie='" + categoryId + "'";
        }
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
        // Columns are looked up by name, so the cursor's projection must include every column read
        // here.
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
        // Only a stored value of 1 counts as selected.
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
        // A negative id drops the filter, so all lists are read and the last one is returned.
        if (shoppingListId > -1) {
            where = "_id='" + shoppingListId + "'";
        }

        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        try {
            cursor = db.query("shopping_list", SHOPPING_LIST_PROJECTION, where, null, null, null, null);

            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }

            // When several rows match, the last one is returned.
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

        // An empty name returns null before any query.
        if (sqlHelper == null || TextUtils.isEmpty(shoppingListName)) {
            return list;
        }

        /* query, with single quotes escaped for the SQL literal */
        String where = "shopping_list.libelle LIKE '" + shoppingListName.replace("'", "''") + "%'";

        // This is a prefix match, so "Cour" finds "Courses". SQLite LIKE ignores case only for
        // ASCII letters.
        db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        list = new ArrayList<ShoppingList>();
        try {
            String query = getQuery(new String[]{"shopping_list"}, where, null);
            cursor = db.rawQuery(query, null);

            // The rows read below come from this cursor, which uses SHOPPING_LIST_PROJECTION and
            // the same where clause.
            cursor = db.query("shopping_list", SHOPPING_LIST_PROJECTION, where, null, null, null, null);

            if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                return null;
            }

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

}
