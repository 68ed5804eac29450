package com.zalrofen.moninter.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.zalrofen.moninter.model.ApiShoppingList;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Family;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Classe contenant les fonctions pour interagir avec la base de données.
 */
public class SQLUtils implements SQLTables {

    /**
     * Only the two getContributorRelationIdList methods check this for null; every other method
     * calls it directly.
     */
    private SQLHelper sqlHelper;

    private Long getContributorRelationIdListFromCursor(Cursor c, SQLiteDatabase db) {
        int temp = c.getColumnIndex("id_list");
        Long relationIdList = c.getLong(temp);
        return relationIdList;
    }

    /**
     * Returns every id_contributor of the list in row order, repeats included, unlike the Long
     * overload. Returns null when sqlHelper is unset or no row matches. If the query throws, the
     * ids read so far are returned.
     */
    public ArrayList<Long> getContributorRelationIdList(Integer listId) {
        if (sqlHelper == null)
            return null;

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        // The transaction only wraps the read. On the early return it is never marked successful
        // and so ends rolled back, which changes nothing for a SELECT.
        db.beginTransaction();

        ArrayList<Long> contribuableListID = new ArrayList<Long>();

        Cursor c = null;
        try {
            // A null listId renders as "id_list= null", which matches no row, so the method
            // returns null.
            c = db.rawQuery("SELECT * FROM partage where id_list= " + listId, null);

            // No rows gives null rather than an empty list, so callers must check for null.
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
            // Runs on every path, including the early return, so the transaction begun above
            // always ends before the cursor is closed.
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
     * Returns each list id shared with this contributor once. Returns null when sqlHelper is unset
     * or no row matches, and an empty or partial list if the query throws.
     */
    public ArrayList<Integer> getContributorRelationIdList(Long IdContrib) {
        if (sqlHelper == null)
            return null;

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        ArrayList<Integer> contribuableListID = new ArrayList<Integer>();

        Cursor c = null;
        try {
            // A null IdContrib matches no row and leads to a null return.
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
        // The HashSet drops repeats but not in row order. For example, rows 3, 5, 3 give 3 and 5
        // in hash order, so callers can't rely on order.
        hs.addAll(contribuableListID);
        contribuableListID.clear();
        contribuableListID.addAll(hs);

        return contribuableListID;
    }

    private Integer getListIdFromCursor(Cursor c, SQLiteDatabase db) {
        int temp = c.getColumnIndex("id_list");
        // id_list is declared NUMERIC and is read as an int here, while id_contributor is read as
        // a long.
        Integer idList = c.getInt(temp);
        return idList;
    }

    /**
     * A null where clause removes every row of the table. The return value is the number of rows
     * removed.
     */
    public int deleteTable(String tableName) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        return db.delete(tableName, null, null);
    }

    /**
     * An empty or null userId leaves the selection null, which makes delete remove every Client
     * row, the same result as deleteUsers.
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

    public int deleteLocalUser() {
        // Only the row whose userId is the literal 'local_user' is removed; other users stay.
        String selection = "userId='local_user'";
        return sqlHelper.getReadableDatabase().delete("Client", selection, null);
    }

    public int deleteUsers() {
        return sqlHelper.getReadableDatabase().delete("Client", null, null);
    }

    /**
     * An empty or null fidNum leaves the selection null, so every fidCard row is deleted.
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

    public int deleteShoppingList(ShoppingList shoppingList) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        // The id is quoted, but _id has NUMERIC affinity, so SQLite converts a numeric-looking
        // text such as '12' before comparing and it still matches the stored number. shoppingList
        // must be non-null.
        return db.delete("shopping_list", "_id='" + shoppingList.getId() + "'", null);
    }

    /**
     * Supprime les listes dont l'api_id ne fait pas partie des listes données.
     */
    public int deleteShoppingList(ArrayList<ShoppingList> shoppingLists) {
        int deleted = 0;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        // Each list's getId() is compared against api_id. For example, ids 4 and 7 give "api_id
        // NOT IN (4,7)". Rows whose api_id is NULL are never removed, because NOT IN yields NULL
        // for them.
        String whereClause = "api_id NOT IN (";
        int size = shoppingLists == null ? 0 : shoppingLists.size();

        // With a null or empty list, nothing is deleted and 0 is returned, so an unclosed "NOT IN
        // (" clause is never sent.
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
     * Every shopping_list row is deleted whatever the array holds. The array must still be
     * non-null, because its length is read.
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

    public int deleteCategories() {
        return sqlHelper.getReadableDatabase().delete("categorie", null, null);
    }

    /**
     * Supprime une catégorie ainsi que ses rayons et familles enfants.
     */
    public int deleteCategory(Category category) {
        // A null category deletes nothing and returns 0.
        if (category == null)
            return 0;

        ArrayList<Long> ids = new ArrayList<Long>();
        // Level 0 collects the node, its level 1 children and their level 2 children. Level 1
        // collects the node and its level 2 children. The level passed to getCategories is the
        // level of the children fetched. Other levels add no id.
        switch (category.getLevel()) {
            case 0: {
                ids.add(Long.valueOf(category.getId()));
                ArrayList<Shelf> shelves = (ArrayList<Shelf>) getCategories(1, category);
                for (Shelf shelf : shelves) {
                    ids.add(Long.valueOf(shelf.getId()));
                    ArrayList<Family> families = (ArrayList<Family>) getCategories(2, shelf);
                    for (Family family : families)
                        ids.add(Long.valueOf(family.getId()));
                }
                break;
            }
            case 1: {
                ids.add(Long.valueOf(category.getId()));
                ArrayList<Family> families = (ArrayList<Family>) getCategories(2, category);
                for (Family family : families)
                    ids.add(Long.valueOf(family.getId()));
                break;
            }
            default:
                break;
        }

        String selection = getSelectionFromIds(ids);
        // segment and image_categorie reference categorie with ON DELETE CASCADE. SQLite applies
        // that only while foreign key enforcement is on for the connection, and otherwise leaves
        // their rows in place.
        return sqlHelper.getReadableDatabase().delete("categorie", selection, null);
    }

    /**
     * Categories are cleared before articles. Since the whole segment table is emptied next, the
     * result does not depend on the cascade.
     */
    public void deleteNewNomenclature() {
        deleteCategories();
        deleteArticles();
    }

    public int deleteCatalog(CatalogDetails catalog) {
        String selection = "catalogid=?";
        // catalog must be non-null. Its catalogId is passed as a bound argument and matched
        // against the INTEGER primary key.
        String[] selectionArgs = new String[]{String.valueOf(catalog.getCatalogId())};
        return sqlHelper.getReadableDatabase().delete("catalog", selection, selectionArgs);
    }

    /**
     * Removes the shopping lists, then every client. Contributors, partage rows and the other
     * tables are kept.
     */
    public void clearDatabase() {
        deleteShoppingLists();
        deleteUsers();
    }

    public int deleteDatabase(String tableName) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        return db.delete(tableName, null, null);
    }

    public int deleteContributor(Long idContributor) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        // The quoted id matches the NUMERIC id_contributor through affinity. A null id renders as
        // 'null' and matches no row.
        return db.delete("contributeur", "id_contributor='" + idContributor + "'", null);
    }

    public int deleteContributorRelation(Long idContributor) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        // Only this contributor's partage links are removed; the contributeur row itself is
        // removed by deleteContributor.
        return db.delete("partage", "id_contributor='" + idContributor + "'", null);
    }

    public int deleteAllContributorRelation() {
        return sqlHelper.getReadableDatabase().delete("partage", null, null);
    }

    public int deleteAllContributor() {
        return sqlHelper.getReadableDatabase().delete("contributeur", null, null);
    }

    /**
     * Same as the one-argument form, but with a chosen column and wrapped in parentheses so it can
     * sit beside other terms. For example, column "x" with ids 3 and 8 gives "(x='3' OR x='8')".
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
     * Joins "_id='…'" terms with OR and no parentheses. For example, ids 10 and 11 give "_id='10'
     * OR _id='11'". An empty list gives an empty string. The quoted values match NUMERIC ids
     * through affinity.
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

    private String getQuery(String[] tableNames, String whereClause, String orderClause) {
        return getQuery(tableNames, whereClause, null, null, orderClause);
    }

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
     * Logs every row of the table under the tag "SQL". The empty case prints its own footer and
     * returns before the closing lines below.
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
     * Logs only the row the cursor is on, so the cursor must already be positioned on a row. NULL
     * columns print as "null".
     */
    public void printCursor(Cursor c) {
        Log.i("SQL", ">>>-------------\t\tPRINT CURSOR\t\t\t\t----------------");
        for (int column = 0; column < c.getColumnCount(); column++)
            Log.i("SQL", ">>> \t" + c.getColumnName(column) + " : " + c.getString(column));
        Log.i("SQL", ">>>---------------------------------------------------------------");
    }

    /**
     * Counts rows by querying the whole table. Returns 0 for an empty table and also when the
     * query throws.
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
     * Opens or creates the database file "DB_MFSC" at schema version 8.
     */
    private class SQLHelper extends SQLiteOpenHelper {

        public SQLHelper(Context context) {
            // onCreate runs only when no database file exists yet. Installs already at a lower
            // version go through onUpgrade instead, so a table or column added only in
            // createTables reaches new installs alone. Raise this number together with the
            // matching upgrade steps.
            super(context, "DB_MFSC", null, 8);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are created before indexes because the indexes are built on them.
            createTables(db);
            createIndexes(db);
        }

        /**
         * Every statement uses "if not exists", so running this again on an existing database
         * leaves the tables already there, and their columns, unchanged.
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
    }
}
