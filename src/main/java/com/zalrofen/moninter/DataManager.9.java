package com.zalrofen.moninter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import com.zalrofen.moninter.com.HttpService;
import com.zalrofen.moninter.event.BenefitsImageLoadedEvent;
import com.zalrofen.moninter.event.BenefitsListWs1Event;
import com.zalrofen.moninter.event.BenefitsListWs2Event;
import com.zalrofen.moninter.event.BenefitsListWs3Event;
import com.zalrofen.moninter.event.BusProvider;
import com.zalrofen.moninter.event.ShoppingListLoadedEvent;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.model.ApiProduit;
import com.zalrofen.moninter.model.ApiShoppingList;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.AuthentifiedContributor;
import com.zalrofen.moninter.model.BenefitCategory;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.Load2CardResult;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.PersonalBenefitArticle;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.sql.SQLUtils;
import com.zalrofen.moninter.ui.shoppinglist.ShoppingListFragment;
import com.zalrofen.moninter.utils.BatchHelper;
import com.zalrofen.moninter.utils.ImageHelper;
import com.zalrofen.moninter.utils.Logger;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DataManager {

    private User currentUser;
    /**
     * This holds ids of lists whose remote delete failed. Background delete threads append to it,
     * and it is sent with every sync.
     */
    public ArrayList<Integer> suppressListIds = new ArrayList<>();

    private SQLUtils sqlUtils;

    public ArrayList<Load2CardVoucher> mPersonalBenefitListV2;
    public ArrayList<Load2CardVoucher> mLoadedPersonalBenefitListV2;
    public ArrayList<Load2CardVoucher> mPersonalBenefitListForMyPdvV2;

    private AuthentifiedContributor  synchroSharedShoppingLists(ArrayList<ShoppingList> shoppingLists, boolean donew) {
        Logger.d("synchroShoppingLists");

        ArrayList<ShoppingList> shoppingListsReadySynchro = new ArrayList<>();
        ArrayList<ShoppingList> shoppingListsNotSynchro = new ArrayList<>();

        boolean migrationDone = false;
        for (ShoppingList sl : shoppingLists){
            // Lists with a null or empty owner email are sent with the ready ones and deleted
            // locally. This marks the migration as done, and the flag is saved once after the
            // loop.
            if(sl.isReadySyncho()){
                shoppingListsReadySynchro.add(sl);
            } else {
                if (sl.getOwnerEmail() == null) {
                    shoppingListsReadySynchro.add(sl);
                    sqlUtils.deleteShoppingList(sl);
                    migrationDone = true;
                } else if (sl.getOwnerEmail().equals("")) {
                    shoppingListsReadySynchro.add(sl);
                    sqlUtils.deleteShoppingList(sl);
                    migrationDone = true;
                }
                shoppingListsNotSynchro.add(sl);
            }
        }
        if (migrationDone) {
            getSettings().saveMigrationData("");
            getSettings().saveMigrationEnded(true);
        }
        // Only the ready and migrated lists are sent to the shared sync.
        return synchroSharedShoppingListsAll(shoppingListsReadySynchro,false);
    }

    private ArrayList<ShoppingList> synchroShoppingListsAll(ArrayList<ShoppingList> shoppingLists, boolean dodelete) {
        ArrayList<ShoppingList> retour = new ArrayList<>();
        ArrayList<ShoppingList> retour2;
        Logger.d("synchorShoppingListsAll ");
        String idClient = getIdClient();
        try {
            ApiShoppingList[] apiShoppingLists = HttpService.synchroShoppingLists(shoppingLists, suppressListIds, idClient);

            if (apiShoppingLists != null) {
                if (apiShoppingLists.length > 0) {
                    if (dodelete && shoppingLists != null && shoppingLists.size() > 0) {
                        sqlUtils.deleteShoppingList(shoppingLists);
                    }
                    // Ids of failed remote deletes are sent with each sync. They are dropped only
                    // once the server returns at least one list.
                    suppressListIds.clear();

                }
                for (ApiShoppingList asl : apiShoppingLists) {
                    ArrayList<ApiProduit> listApiProduit = new ArrayList<>();
                    listApiProduit.addAll(asl.getApiProduct());
                        checkProductList(listApiProduit);
                    ShoppingList sl = asl.toShoppingList();
                    if (sqlUtils.insertOrUpdateShoppingList(sl)) {
                        ShoppingList a = sqlUtils.getShoppingList(sl.getId());
                        if (a != null) {
                            retour.add(a);
                        }
                    }
                }



            }
        } catch (Exception e) {

        }

        // The result is read back from the local store and narrowed to lists owned by the current
        // user. If none are owned, all stored lists are kept. If the store is empty, it falls back
        // to the lists just inserted.
        retour2 = sqlUtils.getShoppingListsLight(null);

        if (retour2 != null && retour2.size() > 0) {
            ArrayList<ShoppingList> retour3 = new ArrayList<>();

            for (ShoppingList sl : retour2) {

                if (sl.getOwnerEmail().equals(getInstance().getCurrentUser().getEmail())) {

                    retour3.add(sl);
                }
            }
            if (retour3 != null && retour3.size() > 0) {
                retour2 = retour3;
            }
        }

        if (retour2 == null || retour2.size() < 1) {
                retour2 = retour;

        }
        return retour2;
    }

    private AuthentifiedContributor synchroSharedShoppingListsAll(ArrayList<ShoppingList> shoppingLists, boolean dodelete) {
        ArrayList<ShoppingList> retour = new ArrayList<>();
        AuthentifiedContributor retour2 = null;
        Logger.d("synchorShoppingListsAll ");
        String idClient = getIdClient();
        try {
            // A null or empty list makes get(0) throw. That exception is swallowed, so the method
            // returns null.
            retour2= HttpService.synchroSharedShoppingLists(shoppingLists, suppressListIds, idClient, shoppingLists.get(0).getContributorNumber());

        } catch (Exception e) {

        }


        return retour2;
    }

    public void clearAllShoppingList(ApiShoppingList[] apiShoppingLists) {
        sqlUtils.deleteAllShoppingListForSynchro(apiShoppingLists);
    }

    public int getOldShoppingListsNb(int currentListId) {
        return sqlUtils.getOldShoppingListsNb(currentListId);
    }

    public ArrayList<ShoppingList> getOldShoppingListsSync(int currentListId) {
        return sqlUtils.getOldShoppingLists(currentListId);
    }

    public void getOldShoppingListsAsync(final int currentListId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs off the calling thread, and the result is delivered through the
                // bus to the old-lists container.
                BusProvider.getInstance().post(new ShoppingListLoadedEvent(sqlUtils.getOldShoppingLists(currentListId), ShoppingListFragment.FragmentContainer.OLD_LISTS));
            }
        }).start();
    }

    public ShoppingList getShoppingList(int shoppingListId) {
        Logger.d("getShoppingList(int shoppingListId)");
        return sqlUtils.getShoppingList(shoppingListId);
    }

    public ArrayList<ShoppingList> getShoppingListByName(String shoppingListName) {
        return sqlUtils.getShoppingListByName(shoppingListName);
    }

    public boolean deleteShoppingList(final ShoppingList shoppingList) {
        deleteFromRecentShoppingLists(shoppingList);
        // The saved default is reset to -1 first, so the default id never points at the removed
        // list.
        if (getDefaultShoppingListId() == shoppingList.getId()) {
            saveDefaultShoppingListId(-1);
        }
        return synchroDeleteShoppingList(shoppingList);
    }

    public boolean deleteAllShoppingList() {

        return sqlUtils.deleteShoppingLists() > 0;
    }



    public boolean synchroDeleteShoppingList(final ShoppingList shoppingList) {
        // The local delete runs synchronously, and the return value reflects only that delete. The
        // remote delete runs later on its own thread.
        boolean retour = sqlUtils.deleteShoppingList(shoppingList) > 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An apiId above -1 marks a list known to the server. When that delete fails,
                    // the id is queued for the next sync.
                    if (shoppingList.getApiId() > -1) {
                        if (!HttpService.deleteShoppingList(shoppingList, getIdClient())) {
                            suppressListIds.add(Integer.valueOf(shoppingList.getApiId()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return retour;
    }

    public boolean insertOrUpdateShoppingList(ShoppingList shoppingList) {
        boolean retour = insertOrUpdateShoppingList(shoppingList,true);
        return retour;
    }

    public boolean insertOrUpdateShoppingList(ShoppingList shoppingList, boolean dosynchro) {
        boolean retour = sqlUtils.insertOrUpdateShoppingList(shoppingList);
        // A sync task is scheduled only when the local write succeeded and the caller asked for
        // it. simpleInsertOrUpdateShoppingList skips it.
        if (retour && dosynchro) {
            synChroShopingListTimer.sendTask();
        }
        return retour;
    }

    public boolean simpleInsertOrUpdateShoppingList(ShoppingList shoppingList) {
        boolean retour = insertOrUpdateShoppingList(shoppingList, false);
        Logger.d("simpleInsertOrUpdateShoppingList "+retour);
        return retour;
    }

    public boolean insertCatalogList(ArrayList<CatalogDetails> catList) {
        return sqlUtils.insertOrUpdateCatalogList(catList);
    }

    public boolean insertOrUpdateCatalog(CatalogDetails catalogDetails) {
        return sqlUtils.insertOrUpdateCatalog(catalogDetails);
    }

    public ArrayList<CatalogDetails> getCatalogListFromSql(){
        ArrayList<CatalogDetails> catalogDetailsListFromSql = sqlUtils.getCatalogs();
        // This returns null rather than an empty list when the store has no catalogs. Only
        // catalogs whose end date is after the current time are kept.
        ArrayList<CatalogDetails> catalogActiveList = null;
        if (catalogDetailsListFromSql != null && !catalogDetailsListFromSql.isEmpty()) {
            catalogActiveList = new ArrayList<>();
            for (CatalogDetails catalogDetails : catalogDetailsListFromSql) {
                Date today = Calendar.getInstance().getTime();
                if (catalogDetails.getEndDateParsed().after(today)) {
                    catalogActiveList.add(catalogDetails);
                }
            }
        }
        return catalogActiveList;
    }

    public CatalogDetails getCatalogFromSql(int catalogId){
        return sqlUtils.getCatalog(catalogId);
    }

    public void deleteCatalog(CatalogDetails catalogDetails){
        sqlUtils.deleteCatalog(catalogDetails);
    }

    public void deleteContributor(Long contributorNumber){
        sqlUtils.deleteContributor(contributorNumber);
    }

    public void deleteContributorAndRelation(Long contributorNumber){
        // The contributor row is removed before its relations.
        sqlUtils.deleteContributor(contributorNumber);
        sqlUtils.deleteContributorRelation(contributorNumber);
    }

    public boolean insertZoom(CatalogDetails.Zoom catalogZoom){
        return sqlUtils.insertOrUpdateZoom(catalogZoom);
    }

    public CatalogDetails.Zoom getZoom(int itmCode){
        return sqlUtils.getZoom(itmCode);
    }

    public boolean insertCatalogArticle(CatalogArticle catalogArticle){
        return sqlUtils.insertOrUpdateCatalogArticle(catalogArticle);
    }

    public CatalogArticle getCatalogArticleFromSql(int id){
        return sqlUtils.getCatalogArticle(id);
    }

    public Store getStore(String idStore) {
        return sqlUtils.getStore(idStore);
    }

    public void removeSharedListAndPost(ShoppingList listToRemove, Boolean dopost)
    {
        ArrayList<ShoppingList> shoppingLists = new ArrayList<>();

        shoppingLists.add(listToRemove);
        synchroSharedShoppingListsAndPost(shoppingLists,false);
    }

    public void loadMapImage(Context context, final ImageView imageView, String mapMarkerPicurl) {

        getInstance().downloadImage(context,new ImageHelper.ImageDownloadListener() {

            @Override
            public void onImageDownloaded(String imageUrl, Bitmap bitmap,View View) {
                // A null bitmap leaves the view's current image unchanged.
                if(bitmap != null){
                        imageView.setImageBitmap(bitmap);

                }
            }
        }, mapMarkerPicurl, null, true, false);
    }

    public void loadImage(Context context, final String benefitImageUrl) {
        // The event is posted whether the image was already available or had to be downloaded,
        // even when the download yields no bitmap.
        if (getImage(benefitImageUrl) == null) {

            getInstance().downloadImage(context,new ImageHelper.ImageDownloadListener() {

                @Override
                public void onImageDownloaded(String imageUrl, Bitmap bitmap,View View) {
                    BusProvider.getInstance().post(new BenefitsImageLoadedEvent());
                }
            }, benefitImageUrl, null, true, false);


        } else {
            BusProvider.getInstance().post(new BenefitsImageLoadedEvent());
        }

    }

    public void checkProductList(ArrayList<ApiProduit> productsFromWS) {
        for (ApiProduit produit : productsFromWS){

                // Type 3 products get a zoom and a catalog article only when no zoom exists yet
                // for that id, so a repeated sync does not insert them twice.
                if (produit.typeProduit == 3 && getInstance().getZoom(produit.idProduit)==null) {

                    getInstance().insertZoom(produit.toZoomArticle());
                    getInstance().insertCatalogArticle(produit.toCatalogArticle());
                }
                if (produit.typeProduit == 4) {
                    // For type 4 products, a personal benefit article is stored only when a
                    // voucher exists for the id and that id is not 0.
                    if (getInstance().getPersonalBenefitV2(produit.idProduit)!=null&&Integer.valueOf(getInstance().getPersonalBenefitV2(produit.idProduit).getId()) != 0) {
                        Load2CardVoucher pb = getInstance().getPersonalBenefitV2(produit.idProduit);
                        PersonalBenefitArticle pba = new PersonalBenefitArticle(pb);
                        getInstance().insertArticle(pba);
                    }

                    if (getInstance().getZoom(produit.idProduit) == null) {
                        getInstance().insertZoom(produit.toZoomArticle());
                        getInstance().insertCatalogArticle(produit.toCatalogArticle());
                    }
                }
                if (produit.typeProduit == 1 || produit.typeProduit == 2) {
                    // Type 1 and 2 products are inserted only when no article with the same id is
                    // stored yet.
                    if (getInstance().getSqlUtils().getArticle(produit.toArticle().getId()) == null) {
                        getInstance().insertArticle(produit.toArticle());
                    } else {
                        if (produit.typeProduit == 2&&produit.toArticle().getName()!=getInstance().getSqlUtils().getArticle(produit.toArticle().getId()).getName()) {
                            Article article = produit.toArticle();
                            Article toUpdate = Article.createArticle(produit.toArticle().getName());


                        }
                    }
                }


        }

    }

    /** re load LIST */

    public void loadPersonnalBenefitsV2() {

        ArrayList<Load2CardVoucher> avantages;
        ArrayList<BenefitCategory> categories;

        ArrayList<Load2CardVoucher> avantagesLocal = new ArrayList<>();
        ArrayList<Load2CardVoucher> allLoadedAvantage = new ArrayList<>();
        // Local benefits are captured before the store is cleared further down, so new server
        // entries can be compared against the previous data.
        if(getAllPersonalBenefitV2()!=null && getAllPersonalBenefitV2().size()>0){
        avantagesLocal = getAllPersonalBenefitV2();}



        BenefitsListWs1Event result = new BenefitsListWs1Event();
        result.setIsNewBenefitLoaded(false);
        try {
            avantages = HttpService.getLoad2CardWs1();
            categories = HttpService.getCategoriesLoad2CardWs4();
            if (avantages != null && avantages.size() != 0) {
                // The store is cleared only after a non-empty fetch. A failed or empty response
                // keeps the previously saved benefits.
                clearPersonnalBenefit();
                result.setAvantages(avantages);
                result.setIsBenefitListLoaded(true);
                for (int x=0;x<avantages.size();x++) {
                    getInstance().savePersonalBenefitV2(avantages.get(x));

                    if(avantagesLocal!=null && avantagesLocal.size() >0) {
                        for (Load2CardVoucher localPb : avantagesLocal) {
                            if (localPb.getId().equals(avantages.get(x).getId())) {
                                if (localPb != avantages.get(x)) {
                                    result.setIsNewBenefitLoaded(true);
                                }
                            }
                        }
                    }
                    ApiProduit produit= new ApiProduit();
                    produit.fromPersonnalBenefitV2(avantages.get(x));
                    if(getInstance().getZoom(produit.idProduit) == null) {
                        getInstance().insertZoom(produit.toZoomArticle());
                        getInstance().insertCatalogArticle(produit.toCatalogArticle());
                    }
                }
                if(categories != null && categories.size()>0){
                    // Categories are replaced only when the server returns at least one, so an
                    // empty response keeps the old ones.
                    clearAllBenefitCategories();
                    for (BenefitCategory bc : categories){
                        getInstance().savePersonalBenefitCategoryV2(bc);
                    }
                }
            } else {
                result.setIsBenefitListLoaded(false);
            }

            // The in-memory list prefers the point-of-sale list when loadLoadedPersonnalBenefitsV2
            // has already filled it. Otherwise it uses the raw fetch.
            if(getInstance().mPersonalBenefitListForMyPdvV2 !=null&&getInstance().mPersonalBenefitListForMyPdvV2.size()>0){
                if (mPersonalBenefitListV2 != null) {
                    getInstance().mPersonalBenefitListV2.clear();
                } else {
                    getInstance().mPersonalBenefitListV2 = new ArrayList<Load2CardVoucher>();
                }
                getInstance().mPersonalBenefitListV2.addAll(mPersonalBenefitListForMyPdvV2);
            }else {
                if (mPersonalBenefitListV2 != null) {
                    getInstance().mPersonalBenefitListV2.clear();
                } else {
                    getInstance().mPersonalBenefitListV2 = new ArrayList<Load2CardVoucher>();
                }
                getInstance().mPersonalBenefitListV2.addAll(avantages);
            }

        } catch (IOException e) {
            result.setErrorCode("");
            result.setErrorMessage(e.getMessage());
            result.setIsBenefitListLoaded(false);

            e.printStackTrace();
        } catch (NetworkException e) {
            result.setErrorCode(String.valueOf(e.getErrorCode()));
            result.setErrorMessage(e.getMessage());
            result.setIsBenefitListLoaded(false);
            e.printStackTrace();
        } finally {
            // The event is posted from finally, so subscribers get a result on success and on IO
            // or network errors alike.
            BusProvider.getInstance().post(result);
        }
    }

    public void loadLoadedPersonnalBenefitsV2() {

        ArrayList<Load2CardVoucher>mLoadedPersonalBenefitListV2all =new ArrayList<>();
        // The pool is built before any clearing below, so ids can still match vouchers that the
        // following steps remove from the store.
        mLoadedPersonalBenefitListV2all.addAll(getInstance().getAllPersonalBenefitV2());
        mLoadedPersonalBenefitListV2all.addAll(getInstance().getAllLoadedPersonalBenefit());


        BenefitsListWs2Event result = new BenefitsListWs2Event();
        result.setIsNewBenefitLoaded(false);

        try {
            String pdv="";
            // The preferred point of sale is used unless it is null or empty. Otherwise the
            // fidelity one is used.
            if(currentUser.getPdvPref()!=null && ! currentUser.getPdvPref().equals("")){
                pdv = currentUser.getPdvPref();
            }else{
                pdv=currentUser.getPdvFid();
            }

            Long[] avantages = HttpService.postLoad2CardWs2(currentUser.getNumfid(),pdv);

                if (avantages != null&&avantages.length>0)
                {

                    // The last entry holds the number of loaded vouchers, which precede it
                    ArrayList<Load2CardVoucher> myAvantages  = new ArrayList<>();
                    // The response packs two id groups followed by a count. The last entry is n,
                    // the number of loaded vouchers, and those n ids sit just before it. For
                    // example, with length 6 and a last entry of 2, indices 3 and 4 are loaded,
                    // indices 0 to 2 are vouchers for the point of sale, and 5 is the count.
                    Long nbrAvanteges = avantages[avantages.length-1];
                    for (int x = (int) (avantages.length -1- nbrAvanteges);x<=avantages.length-2;x++){
                        // The pool holds both stored and loaded vouchers, so an id can match
                        // entries from either source. Every match is added.
                        for(Load2CardVoucher voucher:mLoadedPersonalBenefitListV2all){
                            if (voucher.getId().equals(String.valueOf(avantages[x]))){
                                myAvantages.add(voucher);
                            }
                        }

                    }
                    ArrayList<Load2CardVoucher> allAvantagesForMyPdv  = new ArrayList<>();
                    // This bound is length - (n + 2) inclusive, so the loop stops just before the
                    // loaded group. With length 6 and n of 2 it covers indices 0 to 2 and never
                    // overlaps the first loop.
                    for (int x = 0;x<=avantages.length-(nbrAvanteges+2);x++){
                        for(Load2CardVoucher voucher:mLoadedPersonalBenefitListV2all){
                            // End dates are in epoch seconds, so they are scaled by 1000 to
                            // milliseconds. Only vouchers that have not yet expired are kept for
                            // the point of sale.
                            if (voucher.getId().equals(String.valueOf(avantages[x]))&&(new Date(Long.parseLong(voucher.getEndDate())*1000)).after(new Date())){
                                allAvantagesForMyPdv.add(voucher);
                            }
                        }

                    }

                    if(allAvantagesForMyPdv!=null&&allAvantagesForMyPdv.size()>0){
                        // The stored benefits are replaced only when at least one unexpired match
                        // exists. An empty match leaves the previous store untouched.
                        getInstance().clearPersonnalBenefit();
                        for (Load2CardVoucher pb : allAvantagesForMyPdv)
                        {
                            getInstance().savePersonalBenefitV2(pb);
                        }
                        if (mPersonalBenefitListForMyPdvV2 != null) {
                            mPersonalBenefitListForMyPdvV2.clear();
                        }
                        else {
                            mPersonalBenefitListForMyPdvV2 = new ArrayList<Load2CardVoucher>();
                        }
                        getInstance().mPersonalBenefitListForMyPdvV2.addAll(allAvantagesForMyPdv);
                    }

                    if(myAvantages!=null&&myAvantages.size()>0){

                        getInstance().clearLoadedPersonnalBenefit();
                        int counter=0;
                        for (Load2CardVoucher pb : myAvantages)
                        {
                            // The order follows the position of each id in the server response.
                            pb.setOrderForLoaded(counter);

                            counter++;

                        }
                        result.setAvantages(myAvantages);
                        result.setIsBenefitListLoaded(true);

                        if (mLoadedPersonalBenefitListV2 != null) {
                            mLoadedPersonalBenefitListV2.clear();
                        }
                        else {
                            mLoadedPersonalBenefitListV2 = new ArrayList<Load2CardVoucher>();
                        }
                        getInstance().mLoadedPersonalBenefitListV2.addAll(myAvantages);
                        for (Load2CardVoucher pb : myAvantages)
                        {

                            getInstance().saveLoadedPersonalBenefit(pb);

                        }
                        result.setIsNewBenefitLoaded(true);
                    } else {
                        result.setIsBenefitListLoaded(false);
                    }
                    // This is the count of ids outside the loaded group. With length 6 and n of 2
                    // it gives 3.
                    long remainingAvantages = avantages.length-1 -nbrAvanteges;
                    BatchHelper.setUserMatNotLoadedValue(String.valueOf(remainingAvantages));
                    BatchHelper.setUserMatLoaded(String.valueOf(getInstance().getAllLoadedPersonalBenefit().size()));
                    if(getInstance().getAllLoadedPersonalBenefit().size()>0) {
                        BatchHelper.setUserMatLoaded(String.valueOf(getInstance().getAllLoadedPersonalBenefit().size()));
                        int totalInt=0;
                        if(getInstance().getAllLoadedPersonalBenefit().size()>0) {
                            float total = 0;
                            for (Load2CardVoucher pb : getInstance().getAllLoadedPersonalBenefit()) {
                                total = total + Float.valueOf(pb.getAmount());
                            }
                            // The amount is sent in hundredths and truncated by the int cast. For
                            // example, 1.5 + 0.25 gives 175.
                            totalInt = (int) (total * 100);
                            BatchHelper.setUserMatLoadedValue(String.valueOf(totalInt));
                        }

                    }
                    else{
                        BatchHelper.setUserMatLoadedValue("0");
                    }


                }

        } catch (Exception e) {
           String message= e.getMessage();

        } finally {
            // The event is posted in every case. When the response is null or empty, or an
            // exception is swallowed, it still carries the default "not new" state.
            BusProvider.getInstance().post(result);
        }
    }

    public void upLoadLoadedPersonnalBenefitsV2(ArrayList<Load2CardVoucher> PbList) {

        BenefitsListWs3Event result = new BenefitsListWs3Event();

        int index = 0;
        // The array has one itmCode per voucher, in list order. An empty list sends an empty
        // array.
        String[] idList = new String[PbList.size()];
        for (Load2CardVoucher article : PbList)
        {
            idList[index++] = String.valueOf(article.getItmCode());
        }

        try {
            Load2CardResult avantages = HttpService.postLoad2CardWs3(currentUser.getNumfid(), currentUser.getEmail(), idList);
            // A null result leaves the event fields unset, but the event is still posted.
            if (avantages != null) {
               result.setLoaded(avantages.getLoaded());
               result.setFailed(avantages.getFailed());
                result.setErrorMessage(avantages.getCatalinaMsg());


            }
        } catch (Exception e) {

        } finally {
            BusProvider.getInstance().post(result);
        }
    }
}
