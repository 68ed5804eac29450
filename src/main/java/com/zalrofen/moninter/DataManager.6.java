package com.zalrofen.moninter;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.api.client.json.JsonObjectParser;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.com.response.PdvDataResponse;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.CatalogArticleLoadedEvent;
import com.zalrofen.moninter.event.CatalogListLoadedEvent;
import com.zalrofen.moninter.event.CatalogLoadedEvent;
import com.zalrofen.moninter.event.CguLoadedEvent;
import com.zalrofen.moninter.event.CguLoadedForDialogEvent;
import com.zalrofen.moninter.event.HomeImageLoadedEvent;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.exception.RefClientException;
import com.zalrofen.moninter.model.CGUs;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.FidCguResponse;
import com.zalrofen.moninter.model.HomeImage;
import com.zalrofen.moninter.sql.SQLUtils;
import com.zalrofen.moninter.utils.BatchHelper;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.UIUtils;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Loads data from HttpService and reconciles it with the local database through sqlUtils. Results
 * are reported as events posted on the BusProvider bus. Methods that start a thread return null or
 * a cached value at once, and their real result arrives later as an event.
 */
public class DataManager {
    private int newCatalogAvailable;

    private SQLUtils sqlUtils;

    private ImageHelper imageHelper;

    private CGUs mCgus;

    /**
     * Get the home image list and check if there is a new image for the screen density,
     * removing the old stored image and saving the new one in the database
     */
    public void getHomeImages(final Context context) {
        // Each outcome that is handled here, whether success, no valid image or a caught
        // exception, posts exactly one HomeImageLoadedEvent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<HomeImage> homeImageList = HttpService.getHomeImage();

                    HomeImageLoadedEvent event;

                    // Only the first entry of the list is used. It is accepted when its end date
                    // is set and the current time is not after it. An image ending at 18:00 is
                    // still taken at 17:59.
                    if (homeImageList != null && homeImageList.get(0).getEndDateParsed() != null
                            && !Calendar.getInstance().getTime().after(homeImageList.get(0).getEndDateParsed())) {

                        // Get the old home image from the database
                        // to delete the old image and decide which image to download
                        HomeImage oldHomeImage = sqlUtils.getHomeImage();

                        String oldImg = null;
                        String newImg;

                        // The screen density decides which URL pair is compared. Any density other
                        // than the four listed uses the high URL, exactly like DENSITY_HIGH.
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

                        // The cached file is removed only when the density URL changed and the
                        // file is found on the SD card. An unchanged URL keeps the cached file.
                        if (oldHomeImage != null && !TextUtils.isEmpty(oldImg) && !oldImg.equals(newImg) && imageHelper.getImageFromSd(oldImg) != null) {
                            imageHelper.removeImage(oldImg, imageHelper.getImageFromSd(oldImg));
                        }

                        // Clearing the table first keeps only the one current image stored. The
                        // sync date is saved only after the insert.
                        sqlUtils.deleteTable("HomeImage");
                        sqlUtils.insertOrUpdateHomeImage(homeImageList.get(0));
                        saveHomeImageSync(Calendar.getInstance().getTime());
                        event = new HomeImageLoadedEvent(homeImageList);
                    } else {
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

                    // The CGU counts as loaded only when its text is non-empty. Code and version
                    // are copied into the shared instance's mCgus before the event is posted, so
                    // listeners see the new values.
                    if (!TextUtils.isEmpty(cgu.getCgu().getText())) {
                        event = new CguLoadedEvent();
                        event.setCgu(cgu);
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
                // The event is created once before the try, so every path posts this same object.
                // On failure it carries no CGU.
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
        // This runs on the caller's thread. The sent flag is saved only when the server returns
        // true. Failures are only printed, and the flag is left untouched.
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
     * Parses the bundled pdv.json asset as UTF-8. Returns null on any encoding or I/O error.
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
        boolean needUpdate;

        // A point of sale change, or no stored sync date, forces a refresh. Otherwise DateHelper
        // decides from the last sync date.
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
     * When true, needCatalogSync always asks for a refresh and getCatalogListAsync takes its
     * reconcile path.
     */
    private boolean pdvPrefJustChanged;

    /**
     * Blocks the caller. Returns the stored catalogs after syncing. On a caught failure it returns
     * null, after posting a CatalogListLoadedEvent with the error.
     */
    public ArrayList<CatalogDetails> getCatalogListSync() {
        try {
            ArrayList<CatalogDetails> newCatalogList = HttpService.getCatalogList(getPdvPref());

            if (newCatalogList != null && !newCatalogList.isEmpty()) {
                ArrayList<CatalogDetails> catalogsFromSql = sqlUtils.getCatalogs();

                // On parcourt la liste de la BDD
                if (catalogsFromSql != null) {
                    // On parcourt la liste de la BDD, pour voir s'il existe des catalogues périmés
                    // Si c'est le cas, on les supprime
                    for (CatalogDetails catalog : catalogsFromSql) {
                        boolean isFound = false;

                        for (CatalogDetails c : newCatalogList) {
                            // A stored catalog survives only if the server still lists its id and
                            // its own stored end date is still in the future. The stored date is
                            // checked, not the server's, so an expired row is deleted even if the
                            // server still sends that id.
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
                    boolean isFound = false;

                    // This checks the snapshot read before the deletions above. A catalog deleted
                    // there but still listed by the server counts as found, so it is re-inserted
                    // without raising the counter.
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
                        if (!isFound) {
                            newCatalogAvailable++;
                        }

                        // Known catalogs are upserted as well, so their stored data follows the
                        // server.
                        insertOrUpdateCatalog(catalog);
                    }

                }
            } else {
                // Delete the catalog table
                deleteTable("catalog");
            }

            // Reached only when the server answered, including with an empty list. A caught
            // failure leaves the last sync date unchanged.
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
     * When no sync is needed, this returns the stored list at once. Otherwise it returns null, and
     * the list arrives as a CatalogListLoadedEvent.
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

                    // When the point of sale just changed, existing rows are reconciled by catalog
                    // id. Otherwise the whole table is replaced by the server's unexpired
                    // catalogs.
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

                                // In this path only catalogs missing from the database are
                                // inserted. Catalogs already stored are left as they are, unlike
                                // in getCatalogListSync.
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

                        catalogs = sqlUtils.getCatalogs();
                    } else {
                        // Si c'est le retour du WS -> nous ne conservons que les catalogues valides et les insérons
                        if (newCatalogList != null && !newCatalogList.isEmpty()) {
                            for (CatalogDetails catalog : newCatalogList) {
                                // The current time is taken again for each catalog.
                                Date today = Calendar.getInstance().getTime();
                                // Avant d'insérer le catalogue, s'assurer qu'il n'est pas expiré
                                if (catalog.getValidityEndDateParsed().after(today)) {
                                    catalogs.add(catalog);
                                }
                            }
                        }

                        // Empty the catalog list to set the current one
                        deleteTable("catalog");

                        if (catalogs != null && !catalogs.isEmpty()) {
                            sqlUtils.insertOrUpdateCatalogList(catalogs);
                        }
                    }

                    saveCatalogSync(Calendar.getInstance().getTime());

                    // In the reconcile path this list is the database re-read after the changes.
                    // Otherwise it is the filtered server list.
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
        BatchHelper.setReadFlyer(String.valueOf(id));
        final CatalogDetails catalogFromDb = sqlUtils.getCatalog(id);

        if (catalogFromDb != null && catalogFromDb.getPages() != null && lastPage <= catalogFromDb.getCurrentTotalPages())
            return catalogFromDb;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CatalogDetails catalogDetails = HttpService.getCatalog(id, firstPage, lastPage);

                    // When pages are already stored, the downloaded ones are appended. Otherwise
                    // the download's page info is set on the stored catalog, which is then saved.
                    if (catalogFromDb != null && catalogFromDb.getPages() != null) {
                        catalogFromDb.addPages(catalogDetails.getPages());
                    } else {
                        catalogFromDb.setPagesInfos(catalogDetails);
                    }

                    if (catalogFromDb != null) {
                        sqlUtils.insertOrUpdateCatalog(catalogFromDb);
                    }

                    BusProvider.getInstance().post(new CatalogLoadedEvent(catalogFromDb));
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
     * Always returns null; the article arrives as a CatalogArticleLoadedEvent. Validity dates are
     * taken from the stored article first, then the parent catalog, then the zoom stored under
     * this article id. If none is found, only a log line is written.
     */
    public CatalogArticle getCatalogArticle(final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CatalogArticle catalogArticle = HttpService.getCatalogArticle(id);

                    if (catalogArticle != null) {
                        CatalogArticle articleFromSql = getCatalogArticleFromSql(id);

                        // Both dates must be non-empty. If either one is missing, the stored
                        // article's dates are not used.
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

                    // Posted even when the server returned no article, so listeners can receive a
                    // null article.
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
}
