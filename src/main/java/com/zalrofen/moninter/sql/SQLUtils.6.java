package com.zalrofen.moninter.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Family;
import com.zalrofen.moninter.model.ImageCategory;
import com.zalrofen.moninter.model.Service;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.Univers;
import com.zalrofen.moninter.utils.StringUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Read-only queries over the helper's database. Each public method returns null when there is no
 * helper or the query matches no rows. An exception is printed and swallowed, and whatever was
 * collected up to that point is returned.
 */
public class SQLUtils implements SQLTables {

    private SQLHelper sqlHelper;

    /**
     * A flat list of category rows. Unlike the two-argument overload, it does not fill in child
     * categories.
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
            // An empty table yields null rather than an empty list, so callers must check for
            // null.
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }
            while (c.moveToNext()) {
                Category category = getCategoryFromCursor(c, db);
                list.add(category);
            }
            // Commit is reached only after every row has been read. On an exception,
            // endTransaction rolls back, which changes nothing for these reads.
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
     * This builds the category tree recursively: level-0 Univers rows receive their level-1 Shelf
     * children, which in turn receive their level-2 Family children. Each nested call opens its
     * own transaction on the same database while the outer cursor is still open. A level with no
     * child rows yields null, not an empty list.
     */
    public ArrayList<Category> getCompleteNomenclature(int level, Category parentCategory) {
        if (sqlHelper == null) {
            return null;
        }

        String selection;
        if (parentCategory != null) {
            // level and the parent id are numbers, so the values need no quote escaping.
            selection = "id_parent='" + parentCategory.getId() + "' AND id_niveau='" + level + "'";
        } else {
            selection = "id_niveau='" + level + "'";
        }

        // The subquery packs every segment of this category into one string. Fields are joined by
        // '#' and segments by group_concat's default ',' separator. Commas inside libelle and
        // searchLibelle become the COMMA_REPLACE marker so that splitting on ',' still gives one
        // segment per piece. For example, segment 7 "Vis, écrous" in category 12, shelf 3,
        // top_selection 1, ponderation 5 and searchLibelle "vis" yields "7#VisCOMMA_REPLACE
        // écrous#12#3#1#5#vis". The field order here must match the order the reader of
        // article_concat expects.
        String queryProjection = "categorie._id as _id, categorie.libelle as libelle, categorie.id_niveau as id_niveau, categorie.libelle_niveau as libelle_niveau, categorie.id_parent as id_parent, categorie.ponderation as ponderation, categorie.imageUrl as imageUrl, " +
                "(select group_concat(article_concat) from (select (segment._id || '#' || replace(segment.libelle, ',', 'COMMA_REPLACE') " +
                " || '#' || segment.id_categorie || '#' || segment.shelf_id || '#' || segment.top_selection || '#' || segment.ponderation || '#' || replace(segment.searchLibelle, ',', 'COMMA_REPLACE')) as article_concat" +
                " from segment where segment.id_categorie = categorie._id order by segment.ponderation )) as article_concat";
        // Grouping by category id keeps each category to one row, alongside its concatenated
        // segment string.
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
                // These casts rely on getCategoryFromCursor mapping level 0 to Univers and level 1
                // to Shelf. Level 2 has no case, so recursion stops there.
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
     * id_niveau selects the subclass: 0 gives Univers, 1 gives Shelf and 2 gives Family. Any other
     * level leaves category null, so setId throws and the calling query's catch ends the read with
     * the rows collected so far.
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
        category.setParentId(c.getInt(index));
        index = c.getColumnIndex("ponderation");
        category.setPonderation(c.getInt(index));
        index = c.getColumnIndex("imageUrl");
        category.setImage(c.getString(index));

        // getColumnIndex returns -1 when the cursor has no article_concat column, and the segment
        // list is then left unset.
        index = c.getColumnIndex("article_concat");
        if (index > -1) {
            String articlesString = c.getString(index);
            // Only categories with matching segment rows get a non-empty string here. The cast
            // requires those rows to be level 2, which maps to Family.
            if (!TextUtils.isEmpty(articlesString)) {
                ((Family) category).setArticles(Article.getArticlesFromDb(c.getString(index)));
            }
        }
        return category;
    }

    /**
     * Negative ids return null here, so where is always set below.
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

    public ArrayList<Store> getStores(boolean manageService) {
        if (sqlHelper == null) {
            return null;
        }

        // This builds a table-qualified column list such as "PDV.NUM, PDV.ENS, ...", with no
        // trailing comma after the last column.
        String projection = "";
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
     * Quotes are doubled to keep the value a single SQL string literal. If several rows share the
     * same NUM, the last one wins.
     */
    public Store getStore(String storeId) {
        if (sqlHelper == null || TextUtils.isEmpty(storeId)) {
            return null;
        }

        String selection = null;
        if (!TextUtils.isEmpty(storeId)) {
            selection = "NUM='" + storeId.replace("'", "''") + "'";
        }

        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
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
     * The postal code matches anywhere in CP, while the city matches only as a prefix of VIL. For
     * example, "75" matches CP 75011 and any city starting with "75". Only rows with CLANG 'FR'
     * are searched.
     */
    public ArrayList<Store> searchStores(String pdvName) {
        if (sqlHelper == null || TextUtils.isEmpty(pdvName)) {
            return null;
        }
        pdvName = pdvName.replace("'", "''");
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
                // Services are not resolved for search results, which avoids one extra query per
                // service code in each store.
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

    /**
     * With manageService set, SRV is read as a ';'-separated list of service codes. Each code runs
     * its own getService query, and a code with no matching row adds null to the list. Services
     * are assigned only when SRV is non-empty.
     */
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
        // Coordinates are read as float, which keeps about seven significant digits.
        pdv.setLat(c.getFloat(index));
        index = c.getColumnIndex("LON");
        pdv.setLon(c.getFloat(index));
        index = c.getColumnIndex("SRV");
        pdv.setSvc(c.getString(index));
        index = c.getColumnIndex("APP");
        pdv.setApp(c.getString(index));
        index = c.getColumnIndex("CLANG");
        pdv.setClang(c.getString(index));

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

        pdv.initSchedule();
        pdv.initService();

        return pdv;
    }

    /**
     * An empty or null serviceId leaves the query unfiltered, so the last service row in the table
     * is returned.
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
        // This Service object is returned only if an exception occurs before any row is read. With
        // zero rows the method returns null instead.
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
     * A negative catalogId leaves the query unfiltered, and the last catalog row in the table is
     * returned.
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
            // When several rows match, only the last one is kept.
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
     * The page string holds pages separated by ';', each written as "number,doublePages". For
     * example, "1,L|a.jpg|3_4[R|b.jpg|5;2,L|c.jpg|null" gives page 1 with two double pages and
     * page 2 with one. Empty input returns null rather than an empty list.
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
                        // A non-numeric page number throws NumberFormatException. The exception
                        // passes up through getCatalogFromCursor to the query method's catch,
                        // which stops reading further catalog rows.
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

    private ArrayList<CatalogDetails.DoublePage> getDoublePageListFromString(String doublePageString) {
        if (TextUtils.isEmpty(doublePageString)) {
            return null;
        }

        ArrayList<CatalogDetails.DoublePage> list = new ArrayList<>();
        // Double pages are separated by '[' and their fields by '|', in the order side, background
        // URL, zoom ids. Zoom ids are joined by '_', for example "L|a.jpg|3_4[R|b.jpg|null".
        // StringTokenizer drops empty tokens, so "L||5" yields only two fields and "5" is stored
        // as the background.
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
                        // The literal text "null" in the third field means the double page has no
                        // zooms. Each listed id is resolved through getZoom in the same order.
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

}
