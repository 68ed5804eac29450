package com.zalrofen.moninter.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.HomeImage;

import java.util.ArrayList;

/**
 * SQLutils: used to read/write/delete the database
 */
public class SQLUtils implements SQLTables {

    //region Déclarations
    private boolean needToClose = false;

    /**
     * Each of these flags is true only while its own insert transaction runs. It is cleared once
     * the transaction has ended, before any deferred close.
     */
    private boolean isZoomInsertInProgress = false;
    private boolean isCatalogArticleInsertInProgress = false;
    private boolean isHomeImageInsertInProgress = false;

    private SQLHelper sqlHelper;
    //endregion

    //region Serialization helpers

    //Get string from page list
    private String getStringFromPageList(ArrayList<CatalogDetails.Page> pageList) {
        String result = null;
        if (pageList != null && !pageList.isEmpty()) {
            result = "";
            int i = 0;
            for (CatalogDetails.Page page : pageList) {
                // A page with no double pages gets null from the helper, and string concatenation
                // turns that into the text "null", so the output is "3,null".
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
        String result = null;
        if (doublePageList != null && !doublePageList.isEmpty()) {
            result = "";
            int i = 0;
            for (CatalogDetails.DoublePage doublePage : doublePageList) {
                // The fields of a double page are joined by "|", and double pages are joined by
                // "[". Two double pages give "L|b1|7[R|b2|9".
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
        String result = null;
        if (zoomList != null && !zoomList.isEmpty()) {
            result = "";
            int i = 0;
            for (CatalogDetails.Zoom zoom : zoomList) {
                // Zoom ids are joined by "_", so ids 7, 8 and 9 give "7_8_9". A null or empty list
                // returns null.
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
        boolean result = false;
        if (zoom != null) {
            isZoomInsertInProgress = true;
            SQLiteDatabase readableDB;
            readableDB = sqlHelper.getReadableDatabase();
            // endTransaction commits only if setTransactionSuccessful ran first. An exception from
            // insertZoom skips that call, so nothing is written and the method returns false.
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
            // A close requested through needToClose is carried out here, once the transaction has
            // ended and the in-progress flag is cleared.
            if (needToClose) {
                close();
            }
        }
        return result;
    }
    //Insert or update zoom, transaction
    private long insertZoom(CatalogDetails.Zoom zoom, SQLiteDatabase db) {
        long result = -1L;
        if (zoom != null) {
            ContentValues contentValues = new ContentValues();
            // -1 marks an unset number. Without an id the row is inserted with no id column value,
            // unless a row whose id matches '-1' already exists, in which case that row is
            // updated.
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
            // Price and price_crossed are written on every call, even when unset. All other fields
            // are left out when they hold -1 or an empty string, so an update keeps the stored
            // value for those.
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

            // An existing row with the same id decides between insert and update. The id is
            // compared as a quoted literal, so a zoom with id 7 looks up id='7'.
            Cursor cursor = db.query("zoom",
                    new String[]{"id"},
                    "id" + "=" + "'" + zoom.getId() + "'",
                    null, null, null, null);
            if (!cursor.moveToFirst()) {
                // insertOrThrow throws on a constraint failure. The caller catches it, the
                // transaction is rolled back and false is returned.
                result = db.insertOrThrow("zoom", "", contentValues);
            } else {
                // insertOrThrow returns the new row id, while update returns the number of rows
                // changed. Callers discard this value either way.
                result = db.update("zoom", contentValues, "id" + "=" + "'" + zoom.getId() + "'" , null);
            }
            cursor.close();
        }
        return result;
    }

    //Insert or update catalog article list, readable db
    public boolean insertOrUpdateCatalogArticleList(ArrayList<CatalogArticle> list) {
        boolean result = false;
        // An empty list still opens and commits an empty transaction and returns true. Only a null
        // list returns false.
        if (list != null) {
            isCatalogArticleInsertInProgress = true;
            SQLiteDatabase readableDB;
            readableDB = sqlHelper.getReadableDatabase();
            // The whole list shares one transaction, so one failing article rolls back every
            // article in the list. Null items are skipped by insertCatalogArticle.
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
            // A close requested through needToClose is carried out only after the whole list has
            // been committed or rolled back.
            if (needToClose) {
                close();
            }
        }
        return result;
    }

    //Insert or update catalog article, readable db
    public boolean insertOrUpdateCatalogArticle(CatalogArticle catalogArticle) {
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
        long result = -1L;
        if (catalogArticle != null) {
            ContentValues contentValues = new ContentValues();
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
            // These flags are stored as the text "true" or "false", not as 0/1, so readers must
            // compare strings.
            contentValues.put("article_star",
                    catalogArticle.isArticleStar() ? "true" : "false");
            contentValues.put("article_delete",
                    catalogArticle.isArticleDelete() ? "true" : "false");
            // This column is written even when there are no images. A null or empty list puts
            // null, which clears any stored image string on update.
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
            // The zone string is only written when non-empty, so an update with no zones keeps the
            // stored ones.
            String zones = catalogArticle.getMecaZonesForDb();
            if (!TextUtils.isEmpty(zones)){
                contentValues.put("zones",
                zones);
            }

            // The lookup uses _id here, unlike the zoom and home image tables which use id.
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
        String result = null;
        if (imageList != null && !imageList.isEmpty()) {
            result = "";
            int i = 0;
            for (CatalogArticle.CatalogArticleImage articleImage : imageList) {
                // Each image is written as "srcZoom,srcPicto,true|false" and images are joined by
                // ";". For example, "z.jpg,p.jpg,true;z2.jpg,p2.jpg,false". A null source is
                // written as the text "null".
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
        long result = -1L;
        if (homeImage != null) {
            ContentValues contentValues = new ContentValues();
            // An id of -1 means unset and is not written. The lookup below then searches for
            // id='-1'.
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
            // The row is updated if the id is already stored, otherwise it is inserted. Unset URL
            // or date fields keep their stored values on update.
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
}
