package com.zalrofen.moninter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.ContributorAuthentifiedEvent;
import com.zalrofen.moninter.event.ShoppingListForLoginLoadedEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedForConnectionLoginEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedForContributorEvent;
import com.zalrofen.moninter.event.ShoppingListLoadedForContributorListEvent;
import com.zalrofen.moninter.model.ApiProduit;
import com.zalrofen.moninter.model.ApiShoppingList;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.Family;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefit;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.Univers;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.sql.SQLUtils;
import com.zalrofen.moninter.ui.shoppinglist.MyListsActivity;
import com.zalrofen.moninter.ui.shoppinglist.ShoppingListFragment;
import com.zalrofen.moninter.utils.ArticleSearchComparator;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.MySettings;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class DataManager {

    private MySettings settings;

    private SQLUtils sqlUtils;

    private ImageHelper imageHelper;

    private Date headerServerDate;

    public ArrayList<Load2CardVoucher> mLoadedPersonalBenefitListV2;

    public ArrayList<PersonalBenefit> mPersonalBenefitList;
    public ArrayList<Load2CardVoucher> mPersonalBenefitListV2;

   //Supprime TOUS les loadtocard du téléphone
    public void alternateClearAllPersonnalBenefit() {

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

        if (settings != null) {

            //si les bons V2 ont été load, supprime les bons  de la mémoire du terminal
            if (getAllPersonalBenefitV2() != null) {
                Map<String, ?> result = settings.getAllPersonalBenefit();

                for (Map.Entry<String, ?> entry : result.entrySet()) {

                    // Matches by substring, so any key containing "PersonalBenefit" is removed.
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

        if (settings != null) {

            // Stored categories are removed only when V2 benefits exist; the three in-memory lists
            // are reset in every case.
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
        // With no settings loaded, batch push counts as allowed.
        return settings == null || settings.getIsBatchPushAllowed();
    }

    public void saveIsBatchPushAllowed(boolean isBatchPushAllowed) {
        if (settings != null) {
            settings.saveIsBatchPushAllowed(isBatchPushAllowed);
        }
    }

    // Date
    public void saveHeaderDate(Date date) {
        this.headerServerDate = date;
    }

    public Date getMHeaderDate() {
        return this.headerServerDate;
    }

    /**
     * saveHeaderDate must have stored a non-null date first, or getTime throws a
     * NullPointerException.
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
    public ImageHelper.BitmapAsyncTask downloadImage(Context context, ImageHelper.ImageDownloadListener imageDownloadListener, final String imageUrl, View targetView, boolean addToCache, boolean addToSd) {
        // Si l'activity qui nous "parle" est en train de se terminer on ne fait rien
        return (context != null && !((Activity) context).isFinishing()) ? imageHelper.downloadImage(imageDownloadListener, imageUrl, targetView, addToCache, addToSd) : null;
    }

    public Bitmap getImageFromAssets(Context context, String imageUrl, String imageFileNamePrefix, boolean addToCache, boolean addToSd) {
        Bitmap result = null;
        // Same Activity cast rule as downloadImage; returns null for a null or finishing activity.
        if (context != null && !((Activity) context).isFinishing()) {
            result = imageHelper.getImageFromAssets(context, imageUrl, imageFileNamePrefix, addToCache, addToSd);
            // Falls back to the default category image from the assets; that fallback is never
            // written to the SD card.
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
        // Deletes by the user's id, so u must not be null.
        sqlUtils.deleteUser(u.getId());
    }

    public void deleteLocalUser() {
        sqlUtils.deleteLocalUser();
    }

    public boolean insertOrUpdateUser(User currentUser) {
        boolean result = sqlUtils.insertOrUpdateUser(currentUser);
        return result;
    }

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
        // Inserted with false as the second argument to insertContributor.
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
        // Reads the whole nomenclature from level 0 with no parent.
        return sqlUtils.getCompleteNomenclature(0, null);
    }


    public ArrayList<Univers> getUniversList() {
        // Level 0 holds universes, level 1 shelves and level 2 families; the raw cast is not
        // checked, so the element type depends on the level passed.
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
        // Throws ClassCastException if the id belongs to a category of another level; the same
        // holds for getShelf and getFamily.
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


    public ArrayList<Article> searchArticles(String search) {
        ArrayList<Article> result = sqlUtils.searchArticles(search);
        // A null or empty result is returned unsorted; otherwise results are ordered by how they
        // compare to the search term.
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

    /**
     * Plain read with no validity cleanup and no server sync.
     */
    public ArrayList<ShoppingList> getShoppingLists() {
        return getShoppingLists(false);
    }

    public ArrayList<ShoppingList> getShoppingLists(boolean checkValidity) {
        // With checkValidity set this returns null at once; the lists arrive later through a
        // ShoppingListLoadedEvent posted from the background thread.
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
                                    // An article is dropped only once today is strictly after its
                                    // validity end date; articles with no parsed end date are
                                    // kept.
                                    if (article.getValidityEndDateParsed() != null && today.after(article.getValidityEndDateParsed())) {
                                        articlesToRemove.add(article);
                                    }
                                }
                            }
                            // Only lists that actually lost articles are written back to the
                            // database.
                            if (!articlesToRemove.isEmpty()) {
                                for (GenericArticle article : articlesToRemove) {
                                    shoppingList.removeArticle(article);
                                }
                                insertOrUpdateShoppingList(shoppingList);
                            }
                        }
                    }
                    // Runs even when no list was loaded, so listeners still get an event, and
                    // always asks the sync for new lists.
                    synchroShoppingListsAndPost(shoppingLists, true);
                }
            }).start();
        } else {
            result = sqlUtils.getShoppingLists(null);
        }
        return result;
    }

    public void getShoppingListsWithoutPost() {
        // Loads the local lists, then fetches the server lists on a background thread; the result
        // arrives as a ShoppingListLoadedEvent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqlUtils.getShoppingLists(null);
                synchroShoppingListsGet();
            }
        }).start();
    }

    public void getShoppingListsWithoutPostForConnectionLogin() {
        // Same as getShoppingListsWithoutPost, but listeners get a
        // ShoppingListLoadedForConnectionLoginEvent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqlUtils.getShoppingLists(null);
                synchroShoppingListsGetForConnectionLogin();
            }
        }).start();
    }

    public void getShoppingListsWithoutPostForContributor() {
        // Same as getShoppingListsWithoutPost, but listeners get a
        // ShoppingListLoadedForContributorEvent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqlUtils.getShoppingLists(null);
                synchroShoppingListsGetForContributor();
            }
        }).start();
    }

    public void getShoppingListsWithoutPostForContributorList() {
        // Same as getShoppingListsWithoutPost, but listeners get a
        // ShoppingListLoadedForContributorListEvent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqlUtils.getShoppingLists(null);
                synchroShoppingListsGetForContributorList();
            }
        }).start();
    }

    public void createSynchoList(final ShoppingList shoppingList, final MyListsActivity activity, final String message) {
        User u = getCurrentUser();
        // With no user or a local user, the list is only stored on the device, on the calling
        // thread.
        if (u == null || u.isLocalUser()) {
            getInstance().insertOrUpdateShoppingList(shoppingList);
            activity.launchPrepareActivity(true,true, message, shoppingList);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A server error is ignored: the list is still stored locally and the
                        // activity is still launched, keeping its local id.
                        Integer apiId = HttpService.createShoppinglist(shoppingList, getIdClient());
                        // The server id replaces the local id only when it is a positive number.
                        if (apiId != null && apiId > 0) {
                            shoppingList.setId(apiId);
                            shoppingList.setApiId(apiId);
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                    getInstance().insertOrUpdateShoppingList(shoppingList );
                    activity.launchPrepareActivity(true,true, message, shoppingList);
                }
            }).start();
        }
    }

    public void synchroShoppingListsAndPost(ArrayList<ShoppingList> shoppingLists, boolean donew) {
        ArrayList<ShoppingList> shoppingListsMerge = shoppingLists;
        User u = getCurrentUser();
        // With no user or a local user the lists are posted as given, without any server sync.
        if (u != null && !u.isLocalUser()) {
            shoppingListsMerge = synchroShoppingLists(shoppingLists, donew);
        }
        BusProvider.getInstance().post(new ShoppingListLoadedEvent(shoppingListsMerge, ShoppingListFragment.FragmentContainer.MY_LISTS));
    }

    public void synchroSharedShoppingListsAndPost(ArrayList<ShoppingList> shoppingLists, boolean donew) {
        ContributorAuthentifiedEvent cae = new ContributorAuthentifiedEvent();
        User u = getCurrentUser();
        // With no user or a local user the event is posted with no contributor set.
        if (u != null && !u.isLocalUser()) {
            cae.setContributor(synchroSharedShoppingLists(shoppingLists, donew));
        }
        BusProvider.getInstance().post(cae);
    }

    public void synchroShoppingListsGet() {
        ShoppingListLoadedEvent event = new ShoppingListLoadedEvent();
        event.setFragmentContainer(ShoppingListFragment.FragmentContainer.MY_LISTS);
        ArrayList<ShoppingList> result = new ArrayList<>();
        String idUser = getIdClient();
        try {
            ApiShoppingList[] listlist = HttpService.synchroGetShoppingLists(idUser);

            // Each server list is stored locally first; it is added to the result only if the
            // insert succeeds and the stored row can be read back.
            for (ApiShoppingList asl : listlist) {
                ArrayList<ApiProduit> listApiProduit = new ArrayList<ApiProduit>();
                listApiProduit.addAll(asl.getApiProduct());
                checkProductList(listApiProduit);
                ShoppingList sl = asl.toShoppingList();
                if(sqlUtils.insertOrUpdateShoppingList(sl)){
                    ShoppingList a = sqlUtils.getShoppingList(sl.getId());
                    if(a!=null) {
                        result.add(a);
                    }
                }
            }
            event.setShoppingList(result);
        } catch (Exception e) {
            // On any failure the finally block still posts the event, but with no shopping list
            // set, so listeners must accept an event without lists.
            return;
        } finally {
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Same steps and failure handling as synchroShoppingListsGet; only the posted event type
     * differs.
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
                if(sqlUtils.insertOrUpdateShoppingList(sl)){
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
     * Same steps as synchroShoppingListsGet, posting a ShoppingListForLoginLoadedEvent.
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
                if(sqlUtils.insertOrUpdateShoppingList(sl)){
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
     * Same steps as synchroShoppingListsGet, posting a ShoppingListLoadedForContributorEvent.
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
                if(sqlUtils.insertOrUpdateShoppingList(sl)){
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
     * Same steps as synchroShoppingListsGet, posting a ShoppingListLoadedForContributorListEvent.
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
                if(sqlUtils.insertOrUpdateShoppingList(sl)){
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
        // With donew, every given list goes to the sync unfiltered and nothing is deleted locally.
        if (donew) {
            shoppingListsMerge = synchroShoppingListsAll(shoppingLists, true);
        } else {
            boolean migrationDone = false;
            ArrayList<ShoppingList> shoppingListsReadySynchro = new ArrayList<ShoppingList>();
            ArrayList<ShoppingList> shoppingListsNotSynchro = new ArrayList<ShoppingList>();
            // Ready lists are synced as they are; of the others, lists with no owner email or an
            // empty one are migrations, which are deleted locally and sent to the sync.
            for (ShoppingList sl : shoppingLists) {
                if (sl.isReadySyncho()) {
                    shoppingListsReadySynchro.add(sl);
                } else {
                    // EST-CE QUE C'EST UNE MIGRATION ???
                    if (sl.getOwnerEmail() == null) {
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
            // After a migration, the migration data is emptied and the migration is marked as
            // ended, so that step is not run again.
            if (migrationDone) {
                getSettings().saveMigrationData("");
                getSettings().saveMigrationEnded(true);
            }
            shoppingListsMerge = synchroShoppingListsAll(shoppingListsReadySynchro, false);
        }
        return shoppingListsMerge;
    }

}
