package com.zalrofen.moninter.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.HomeImage;
import com.zalrofen.moninter.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Reads zooms, catalog articles, the home image and contributors from the SQLite database behind
 * sqlHelper. Every public getter returns null when sqlHelper is null. Each read runs inside a
 * transaction that the finally block always ends, and it always closes the cursor.
 */
public class SQLUtils implements SQLTables {


    private SQLHelper sqlHelper;

    //GET ZOOM
    public CatalogDetails.Zoom getZoom(long IdZoom) {
        // The cast keeps only the low 32 bits, so 4294967297L becomes 1 and looks up zoom 1.
        return getZoom((int) IdZoom);
    }

    public CatalogDetails.Zoom getZoom(int IdZoom) {
        CatalogDetails.Zoom czoom = null;
        if (sqlHelper == null) {
            return czoom;
        }
        String selection = null;
        // A negative id leaves the selection null, so the whole table is read and the last row
        // returned wins.
        if (IdZoom > -1) {
            selection = "id='" + IdZoom + "'";
        }
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;

        try {
            c = db.query("zoom", ZOOM_PROJECTION, selection, null, null, null, null);
            // An empty result returns from inside try. The finally block still ends the
            // transaction, without marking it successful, and closes the cursor. Callers get null
            // for no row and for no cursor alike.
            if (c == null || (c != null && c.getCount() == 0))
                return null;
            // Each row overwrites the previous one, so only the last matching row is returned.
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
     * Every column read here must be in ZOOM_PROJECTION. A missing name gives index -1, and the
     * read then throws into the caller's catch. SQL NULL reads as 0 from getInt and getDouble, and
     * as null from getString.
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
     * This builds "name,first,last" entries joined by ';' with no trailing separator. For example,
     * sections A pages 1-4 and B pages 5-9 give "A,1,4;B,5,9". A null or empty list gives null,
     * not "". Names must not contain ',' or ';', or the parser splits them wrongly.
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
     * This reverses getStringFromSectionList. Null or empty input gives null. StringTokenizer
     * drops empty tokens, so ";;" adds no section, and "A,,4" reads 4 as the first page. A
     * non-numeric page throws NumberFormatException, and fields after the third are skipped. A
     * section with fewer than three fields keeps the defaults for the rest.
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

    public CatalogArticle getCatalogArticle(long Id) {
        return getCatalogArticle((int) Id);
    }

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
     * Every column read here must be in CATALOG_ARTICLE_PROJECTION, or the read at index -1
     * throws. "zones" and "article_images" are packed strings decoded during mapping.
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
     * The format is "srcZoom,srcPicto,main" entries joined by ';', with main passed through
     * StringUtils.toBoolean. Null or empty input gives null rather than an empty list. Empty
     * tokens are dropped by StringTokenizer, so fields shift left when one is blank.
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
        // -1 means no id filter, so this returns the last HomeImage row the query yields.
        return getHomeImage(-1);
    }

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
            // Every contributor row is read. Local and deleted ones are dropped in Java below, not
            // in SQL.
            c = db.rawQuery("SELECT * FROM contributeur", null);
            // An empty table gives null, while a table holding only local or deleted contributors
            // gives an empty list.
            if (c == null || (c != null && c.getCount() == 0))
                return null;
            if (c != null) {
                while (c.moveToNext()) {
                    new Contributor();
                    Contributor tempContrib = getContributorFromCursor(c, db);
                    if (tempContrib.getIsLocal() == 0 && tempContrib.getSuppressed() == 0) {
                        contrib.add(tempContrib);
                    }

                }
                // This is reached only when the cursor is non-null, since a null cursor already
                // returned above.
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
        Contributor contrib = null;
        // Negative ids return here, so the selection below is always set.
        if (sqlHelper == null || IdContributor < 0) {
            return contrib;
        }
        String selection = null;
        if (IdContributor > -1) {
            // The id is compared as a quoted literal built into the query text, not through bound
            // arguments.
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
        Contributor contrib = null;
        if (sqlHelper == null) {
            return contrib;
        }
        // The local contributor is the row with islocal = 1. If several rows match, the last one
        // read is returned.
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

    /**
     * Only contributors with islocal = 0 get their shared list ids loaded. Local ones keep
     * whatever Contributor starts with.
     */
    private Contributor getContributorFromCursor(Cursor c, SQLiteDatabase db) {
        Contributor contrib = new Contributor();
        // Any NullPointerException while mapping is only logged. The contributor comes back with
        // whatever fields were set before it, so callers can get a partly filled object.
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
                Integer[] tempIdList= new Integer[1];
                // List.toArray with a one-slot array reuses that array when the list has zero or
                // one element. So an empty id list still yields a length-1 array whose only slot
                // is null. If the lookup returns null, the NullPointerException lands in the catch
                // below, and the contributor keeps no shared list ids.
                contrib.setSharedListIds(getContributorRelationIdList(contrib.getId()).toArray(tempIdList));}

        } catch (NullPointerException e) {
            Log.i("<<<MAT>>>", "NullPointerException from getContributorFromCursor in SQL Utils");
        }

        return contrib;
    }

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
            // All partage rows are read, with one id taken from each row.
            c = db.rawQuery("SELECT * FROM partage", null);
            // An empty partage table gives null rather than an empty list.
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
        // Passing through a HashSet removes duplicates but gives up row order. For example, ids 3,
        // 1, 3 come back as two ids in no guaranteed order.
        hs.addAll(contribuableListID);
        contribuableListID.clear();
        // This also runs after a swallowed exception, so a partial list is deduplicated and
        // returned.
        contribuableListID.addAll(hs);
        return contribuableListID;
    }

}
