/*
 * Models one shopping list as an ordered list of Shelf objects that hold its articles, along with
 * its id, date, display name and the values used to link it to an api list. Articles enter through
 * addArticle, addArticles or fillShelfWithArticles, which find or create the matching shelf and
 * keep shelves in catalog order only while they already are. Removals go through removeArticle and
 * clearArticles, which also record the removed ids per apiId in DataManager.suppressArticleIds.
 * For storage, buidIDsForDatabase and the getDataBaseShelf*List methods flatten the shelves into
 * comma-separated strings. Parcelable carries only id, date, name, shelves and nameIndex.
 */
package com.zalrofen.moninter.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.R;
import com.zalrofen.moninter.sql.SQLUtils;
import com.zalrofen.moninter.utils.ArticleComparator;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.ShelfPonderationComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ShoppingList implements Parcelable {

    /**
     * ID de la liste
     */
    private int id;
    /**
     * date d'ajout de la liste
     */
    private Date date;
    /**
     * nom de la liste (initialisé par sa date avec un éventuel indice)
     */
    private String name;
    /**
     * indice de la liste : permet de l'identifier lorsqu'il y en a plusieurs avec la même date
     */
    private int nameIndex;
    /**
     * ensemble des rayons qui composent la liste
     */
    private ArrayList<Shelf> shelves;
    /**
     * ensemble des articleIds de la liste pour le local
     */
    private ArrayList<Long> articleIds;
    /**
     * id du client
     */
    private String clientId;
    /**
     * id de la shoppingListApi
     */
    private int apiId = -1;
    /**
     * ensemble des articleIds de la liste pour l'api
     */
    private ArrayList<Long> apiArticleIds;

    private int statut = 0;

    /**
     * Contient la liste des articleId contenu dans la shopping List
     */
    public String helpArticleIds = "";

    /**
     * Pour contenir les articleApiId
     */
    public String helpApiArticleIds = "";

    /**
     * Comma-separated strings rebuilt by buidIDsForDatabase, one entry per article in the same
     * order as helpArticleIds; articleAmounts can also be set directly through setArticleAmounts.
     */
    public String articleShelfIds = "";
    public String articleAmounts = "";
    public String articleOrderIds = "";
    public String articleStripped = "";

    /**
     * Holds 1 when the list comes from a contributor and 0 otherwise, as written by
     * setContributorStateBool.
     */
    public int fromContributor = 0;
    public Long contributorNumber = 0L;
    public String contributorEmail = "";
    public String ownerName = "";
    public String ownerLastName = "";
    public String ownerEmail = "";
    public String code = "";
    public int typeSelector = -1;

    public boolean helpIdisOk = false;


    /**
     * Only shelves is created here; articleIds, apiArticleIds, date and name stay null until set,
     * and name must be set before isInitialName or getActionBarName is called.
     */
    public ShoppingList() {
        shelves = new ArrayList<>();
    }


    /**************************************************************************
     *
     *                                ACCESSEURS
     *
     **************************************************************************/

    public void setArticleAmounts(String amounts) {articleAmounts=amounts;}

    public void setStatut(int statut){
        this.statut = statut;
    }

    public int getStatut(){
        return this.statut;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Derives the id from the date: the millisecond time is narrowed to int, which keeps its low
     * 32 bits, and a negative result is replaced by its absolute value.
     */
    public void setId(Date date){
        id =(int)date.getTime();
        if(id<0){
            id=Math.abs(id);
        }
    }
    /**
     * True only when an api id has been set (it is no longer the default -1) and it equals the
     * local id.
     */
    public boolean isReadySyncho(){
        boolean rst=false;
        if(apiId!=-1 &&(apiId==id)){
            rst=true;
        }
        return rst;
    }

    public String getClientId() {return clientId;}

    public void setClientId(String clientId) {this.clientId = clientId;}

    public String getName() {
        return name;
    }

    /**
     * While the name is still the one generated from the date, shows the date in action bar format
     * plus the index, without the my_lists_date wording; nameIndex 2 gives the date followed by "
     * (2)". A renamed list shows its name as is.
     */
    public String getActionBarName(Context c){
        String rst = "";
        if (isInitialName(c)){
            String index =  nameIndex == 0 ? "" : " (" + nameIndex + ")";
            rst = DateHelper.getActionBarFormat(date) + index;
        } else {
            rst = name;
        }
        return rst;
    }

    /**
     * Compares against a name rebuilt from the current date and nameIndex, so changing either one
     * after naming makes the list count as renamed.
     */
    public boolean isInitialName(Context c){
        return name.equals(this.generateInitialName(c));
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    public void setNameFromDate(Context context) {
        this.name = getNameFromDate(context);
    }

    /**
     * Picks a free index among lists already named with the same date prefix: nameIndex becomes
     * one more than the highest index found, so existing indexes 0 and 2 give 3 and the suffix "
     * (3)". When getShoppingListByName returns null the index stays 0 and there is no suffix; a
     * non-null result, even an empty one, gives at least 1. This call also writes nameIndex.
     */
    public String getNameFromDate(Context context) {
        String prefix = context.getString(R.string.my_lists_date, DateHelper.getActionBarFormat(date));
        String suffix = "";

        nameIndex = 0;
        ArrayList<ShoppingList> shoppingLists = DataManager.getInstance().getShoppingListByName(prefix);
        if (shoppingLists != null) {
            for (ShoppingList shoppingList : shoppingLists) {
                if (shoppingList.getNameIndex() > nameIndex) {
                    nameIndex = shoppingList.getNameIndex();
                }
            }
            nameIndex++;
        }
        if (nameIndex > 0) {
            suffix = " (" + nameIndex + ")";
        }
        return prefix + suffix;
    }


    /**
     * Rebuilds the date-based name from the stored nameIndex without querying other lists, unlike
     * getNameFromDate.
     */
    public String generateInitialName(Context context) {
        String prefix = context.getString(R.string.my_lists_date, DateHelper.getActionBarFormat(date));

        String suffix = nameIndex == 0 ? "" : " (" + nameIndex + ")";
        return prefix + suffix;
    }


    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ArrayList<Shelf> getShelves() {
        return shelves;
    }

    public void setShelves(ArrayList<Shelf> shelves) {
        this.shelves = shelves;
    }

    public ArrayList<Long> getArticleIds() {
        return articleIds;
    }

    public void setArticleIds(ArrayList<Long> articleIds) {
        this.articleIds = articleIds;
    }

    /**
     * Permet de persister les articles
     */
    public boolean persistArticles(ArrayList<Article> articleList, SQLUtils sqlUtils){
        // Returns false without touching the database for a null or empty list; otherwise returns
        // the result of insertArticleList.
        boolean rst =false;
        if(articleList != null && !articleList.isEmpty()){
            rst =sqlUtils.insertArticleList(articleList);
        }
        return rst;
    }

    /**************************************************************************
     *
     *                                 ARTICLES
     *
     **************************************************************************/

    public void addArticles(ArrayList<GenericArticle> articleList) {
        // Sorts the caller's list in place with ArticleComparator before adding, so the argument's
        // order changes. Each element goes to addArticle(GenericArticle), chosen by the static
        // type, even when it is a CatalogArticle, so the picto step of the other overload does not
        // run here.
        if (articleList != null && !articleList.isEmpty()) {
            Collections.sort(articleList, new ArticleComparator());
            for (GenericArticle a : articleList) {
                this.addArticle(a);
            }
        }
    }

    public boolean addArticle(GenericArticle a) {
        boolean rst = true;
        // Adding always clears the stripped state, so adding an article that was crossed out shows
        // it as not crossed out.
        a.setStripped(false);

        // If an equal article is already in some shelf, it is replaced there: the old copy is
        // removed and the new one takes that shelf's id, even when its own shelf id differs.
        Shelf shelfToCompare = containsArticle(a);
        if (shelfToCompare != null && shelves.contains(shelfToCompare)) {
            if (shelfToCompare.getArticles().contains(a)) {
                shelfToCompare.removeArticle(a);
            }
            a.setShelfId(shelfToCompare.getId());
            Shelf s = shelfToCompare;
            rst = s.addArticle(a);
        } else {
            // cherche le rayon correspondant à l'article
            Shelf s = getShelfFromId(a.getShelfId());
            // s'il existe, on y ajoute l'article
            if (s != null) {
                rst = s.addArticle(a);
            }
            // sinon, on crée un nouveau rayon
            else {
                // No shelf with this id is in the list yet, so a copy of the catalog shelf from
                // DataManager is made for this list, opened and inserted. It is sorted into
                // catalog order only if the existing shelves already are in that order; otherwise
                // it goes at the end. In this branch the method returns true whatever the shelf's
                // addArticle returns.
                s = DataManager.getInstance().getShelf(a.getShelfId());
                s = s.cloneForShoppingList();
                s.addArticle(a);
                s.setOpen(true);
                boolean shouldBePlacedAtTop = isSameShelvesOrderAsCatalog();
                this.addShelf(s, shouldBePlacedAtTop);
            }
        }
        return rst;
    }



    public boolean addArticle(CatalogArticle a) {
        boolean rst = true;
        a.setStripped(false);
        // Uses the picto of the first article image, so the article needs at least one image or
        // get(0) throws; the remaining steps match addArticle(GenericArticle).
        a.setImg(a.getArticleImages().get(0).getSrcPicto());
        Shelf shelfToCompare = containsArticle(a);
        if (shelfToCompare != null && shelves.contains(shelfToCompare)) {
            if (shelfToCompare.getArticles().contains(a)) {
                shelfToCompare.removeArticle(a);
            }
            a.setShelfId(shelfToCompare.getId());
            Shelf s = shelfToCompare;

            rst = s.addArticle(a);
        } else {
            // cherche le rayon correspondant à l'article
            Shelf s = getShelfFromId(a.getShelfId());
            // s'il existe, on y ajoute l'article
            if (s != null) {

                rst = s.addArticle(a);
            }
            // sinon, on crée un nouveau rayon
            else {
                s = DataManager.getInstance().getShelf(a.getShelfId());
                s = s.cloneForShoppingList();
                s.addArticle(a);
                s.setOpen(true);
                boolean shouldBePlacedAtTop = isSameShelvesOrderAsCatalog();
                this.addShelf(s, shouldBePlacedAtTop);
            }

        }
        return rst;
    }

    /**
     * Scans every shelf in order and returns the first article with this id, or null.
     */
    public GenericArticle getArticle(long articleId) {
        for (Shelf shelf : this.shelves) {
            for (GenericArticle article : shelf.getArticles()) {
                if (article.getId() == articleId) {
                    return article;
                }
            }
        }
        return null;
    }

    public boolean removeArticle(GenericArticle a) {
        Logger.d("removeArticle");
        boolean result = false;
        // The shelf is found by the article's shelf id, not by searching for the article, so the
        // result is true whenever that shelf exists, even if the article was not in it; the id is
        // recorded for the api in that case too.
        Shelf s = getShelfFromId(a.getShelfId());
        if (s != null) {
            s.removeArticle(a);
            // A shelf left with no articles is dropped from the list.
            if (s.getArticles()==null||s.getArticles().isEmpty()) {
                removeShelf(s);
            }
            removeArticleForApi(a.getId());
            result = true;
        }
        return result;
    }

    private void removeArticleForApi(Long idArticle){
        // Only lists linked to the api (apiId above 0) record removals. Ids are appended to the
        // list kept for this apiId in DataManager.suppressArticleIds, which is created on first
        // use, with no check for duplicates.
        if(apiId>0){
            ArrayList<Long> articleIdsSuppress=DataManager.getInstance().suppressArticleIds.get(apiId);
            if(articleIdsSuppress==null){
                articleIdsSuppress=new ArrayList<Long>();
            }
            articleIdsSuppress.add(idArticle);
            DataManager.getInstance().suppressArticleIds.put(apiId, articleIdsSuppress);
        }
    }


    /**
     * Donne le rayon de la liste qui contient l'article, ou null
     */
    public Shelf containsArticle(GenericArticle a) {
        Shelf rst = null;
        if (a != null) {
            for (Shelf shelf : shelves) {
                // Membership uses the articles' equals, so an equal but distinct instance still
                // matches.
                if (shelf.getArticles().contains(a)) {
                    return shelf;
                }
            }
        }
        return rst;
    }


    /**************************************************************************
     *
     *                                 RAYONS
     *
     **************************************************************************/

    public void addShelves(ArrayList<Shelf> shelvesList) {
        // The sort decision is made once, from the order before any of these shelves are added.
        boolean shouldBePlacedAtTop = isSameShelvesOrderAsCatalog();
        for (Shelf s : shelvesList) {
            this.addShelf(s, shouldBePlacedAtTop);
        }
    }

    protected void addShelf(Shelf addedShelf, boolean sort) {
        // A shelf equal to one already present is ignored.
        if (!shelves.contains(addedShelf)) {
            shelves.add(addedShelf);
            if (sort) {
                // Sorting can move every shelf, so all orderInShoppingList values are renumbered.
                // Without sorting, only the new shelf gets its index, which is the last position,
                // e.g. 4 when it is the fifth shelf.
                Collections.sort(shelves, new ShelfPonderationComparator());
                resetShelvesOrderInList();
            }
            else {
                int index = shelves.indexOf(addedShelf);
                addedShelf.setOrderInShoppingList(index);
            }
        }
    }


    /**
     * Etat de l'ordre des rayons
     * @return si les rayons sont dans l'ordre du catalogue
     */
    public boolean isSameShelvesOrderAsCatalog() {
        // Sorts a copy with ShelfPonderationComparator and compares it element by element with the
        // current list. A null or empty list counts as being in catalog order, so the first shelf
        // added is always placed by sorting.
        boolean result = true;
        if (shelves != null && !shelves.isEmpty()) {
            ArrayList<Shelf> catalogOrderedShelves = new ArrayList<>();
            catalogOrderedShelves.addAll(shelves);
            Collections.sort(catalogOrderedShelves, new ShelfPonderationComparator());

            result = catalogOrderedShelves.equals(shelves);
        }
        return result;
    }

    /**
     * Remise à zero de l'ordre dans la liste des rayons
     */
    private void resetShelvesOrderInList() {
        // Gives each shelf its position (0, 1, 2...) as orderInShoppingList, found with indexOf,
        // which matches by equals.
        for (Shelf s : shelves) {
            int position = shelves.indexOf(s);
            s.setOrderInShoppingList(position);
        }
    }

    public boolean removeShelf(Shelf s) {
        boolean rst = false;
        if (shelves.contains(s)) {
            shelves.remove(s);
            rst = true;
        }
        return rst;
    }

    /**
     * Removes every shelf, and with them every article, recording each removal for the api as
     * removeArticle does. Returns false only when shelves is null, as after clear().
     */
    public boolean clearArticles() {
        boolean rst = false;
        if (shelves != null) {
            for (Shelf shelf : shelves) {
                // Ids are recorded before shelves.clear(), since after it the articles can no
                // longer be reached from this list.
                for (GenericArticle a : shelf.getArticles()) {
                    removeArticleForApi(a.getId());
                }
            }
            shelves.clear();
            rst = true;
        }
        return rst;
    }

    /**************************************************************************
     *
     *                                OUTILS
     *
     **************************************************************************/

    /**
     * Ajoute les articles passés dans leurs rayons, en créant les rayons manquants
     */
    public void fillShelfWithArticles(ArrayList<GenericArticle> articles) {
        if (articles != null && !articles.isEmpty()) {
            // The sort decision is made once before the loop. A missing shelf comes straight from
            // DataManager.getCategory, cast to Shelf, with no cloneForShoppingList call and no
            // open state set, unlike in addArticle. Articles are added without addArticle's
            // replace and unstrip steps.
            boolean shouldBePlacedAtTop = isSameShelvesOrderAsCatalog();

            for (GenericArticle a : articles) {
                Shelf shelf = getShelfFromId(a.getShelfId());
                if (shelf == null) {
                    shelf = (Shelf) DataManager.getInstance().getCategory(a.getShelfId(), false);
                    addShelf(shelf, shouldBePlacedAtTop);
                }
                shelf.addArticle(a);
            }
        }
    }

    /**
     * Donne le nombre d'articles dans la liste
     */
    public int getArticleAmount() {
        // Counts articles across all shelves and gives 0 when shelves is null or empty; isEmpty
        // and getCatalogArticlesAmount rely on it.
        int amount = 0;
        if (shelves != null && !shelves.isEmpty()) {
            for (Shelf s : shelves) {
                amount += s.getArticles().size();
            }
        }
        return amount;
    }


    public int getCatalogArticlesAmount() {
        int amount=0;
        // Returns the article count of the shelf whose id is 98001 only, or 0 when the list has no
        // articles or has no such shelf.
        if(getArticleAmount()!=0){
            for(Shelf s : shelves){
                if(s.getId()==98001L){
                    amount= s.getArticles().size();
                    break;
                }
            }
        }



        return amount;
    }


    /**
     * Donne le nombre d'articles barrés dans la liste
     */
    public int getStrippedArticleAmount() {
        int amount = 0;
        if (shelves != null && !shelves.isEmpty()) {
            for (Shelf s : shelves) {
                for (GenericArticle a : s.getArticles()) {
                    if (a.isStripped())
                        amount++;
                }
            }
        }
        return amount;
    }

    /**
     * Returns the first shelf with this id, or null.
     */
    public Shelf getShelfFromId(long id) {
        Shelf s = null;
        for (Shelf shelf : shelves) {
            if (shelf.getId() == id) {
                s = shelf;
                break;
            }
        }
        return s;
    }

    /**
     * Donne une chaine contenant tous les ids des rayons de la liste, que l'on peut parcourir et spliter
     */
    public String getDataBaseShelfIdsList() {
        // Joins ids in shelf order with commas and none after the last one: shelves 5 and 12 give
        // "5,12", and an empty list gives "". The order and state strings below use the same shelf
        // order, so their entries line up by position.
        String result = "";
        if (shelves != null && !shelves.isEmpty()) {
            int position = 0;
            for (Shelf shelf : shelves) {
                result += String.valueOf(shelf.getId());
                if (position < shelves.size() - 1) {
                    result += ",";
                }
                position++;
            }
        }
        return result;
    }

    /**
     * Donne une chaine de caracteres contenant tous les indices des rayons de la liste, que l'on peut parcourir et spliter
     */
    public String getDataBaseShelfOrderList() {
        String result = "";
        if (shelves != null && !shelves.isEmpty()) {
            int position = 0;
            for (Shelf shelf : shelves) {
                result += String.valueOf(shelf.getOrderInShoppingList());
                if (position < shelves.size() - 1) {
                    result += ",";
                }
                position++;
            }
        }
        return result;
    }

    /**
     * Donne une chaine contenant les etats (ouvert ou ferme) des rayons, que l'on peut parcourir et spliter
     */
    public String getDataBaseShelfStateList() {
        String result = "";
        if (shelves != null && !shelves.isEmpty()) {
            int position = 0;
            for (Shelf shelf : shelves) {
                // Each entry is "true" or "false", from isOpen.
                result += String.valueOf(shelf.isOpen());
                if (position < shelves.size() - 1) {
                    result += ",";
                }
                position++;
            }
        }
        return result;
    }

    /**
     * Donne l'etat de la liste : vide ou non
     */
    public boolean isEmpty() {
        // Based on article count, so a list whose shelves are all empty counts as empty.
        return (this.getArticleAmount() == 0);
    }


    @Override
    public String toString() {
        return "Liste du " + DateHelper.getActionBarFormat(date) +" "+getArticleIds()+" "+helpArticleIds;
    }

    public String getSharedContent() {
        // The heading is toString in upper case between blank lines, followed by each shelf's own
        // shared text in list order.
        String s = "\n\n" + toString().toUpperCase() + "\n\n";
        for (Shelf shelf : shelves) {
            s += shelf.getSharedContent();
        }
        return s;
    }

    /**************************************************************************
     *
     *                               PARCELABLE
     *
     **************************************************************************/

    /**
     * Constructeur Parcelable
     */
    public ShoppingList(Parcel in) {
        // Reads fields in the order writeToParcel writes them: id, date, name, shelves, nameIndex.
        // Every other field, such as apiId, clientId and the contributor fields, keeps its
        // default.
        id = in.readInt();
        date = new Date((in.readLong()));
        name = in.readString();
        shelves = new ArrayList<>();
        try{
            in.readTypedList(shelves, Shelf.CREATOR);
        } catch(java.lang.OutOfMemoryError out) {
        }


        nameIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        // A null date is written as 0, so it is read back as the epoch date rather than null.
        parcel.writeLong(date != null ? date.getTime() : 0L);
        parcel.writeString(name);
        parcel.writeTypedList(shelves);
        parcel.writeInt(nameIndex);
    }

    @Override
    public boolean equals(Object o) {
        // Two lists are equal when their ids match, whatever their content.
        boolean result = false;
        if (o != null && o instanceof ShoppingList) {
            ShoppingList shoppingListToCompare = (ShoppingList) o;
            if (shoppingListToCompare.getId() == this.id)
                result = true;
        }
        return result;
    }

    public static final Parcelable.Creator<ShoppingList> CREATOR = new Parcelable.Creator<ShoppingList>() {
        public ShoppingList createFromParcel(Parcel in) {
            return new ShoppingList(in);
        }

        public ShoppingList[] newArray(int size) {
            return new ShoppingList[size];
        }
    };

    public void clear() {
        // Afterwards shelves is null: clearArticles then returns false, and getArticleAmount,
        // isEmpty and the getDataBaseShelf*List methods treat the list as empty.
        if (shelves != null) {
            for (Shelf shelf : shelves) {
                shelf.clear();
            }
            shelves.clear();
            shelves = null;
        }
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int id) {
        apiId = id;
    }

    public ArrayList<Long> getApiArticleIds() {
        return apiArticleIds;
    }

    public void setApiArticleIds(ArrayList<Long> apiArticleIds,String stringApi) {
        this.apiArticleIds = apiArticleIds;
        this.helpApiArticleIds =stringApi;
    }

    public void buidIDsForDatabase(SQLUtils sql) {
        // Rebuilds the five comma-separated strings from scratch by walking shelves and their
        // articles in list order, so entry k in each string describes the same article.
        helpArticleIds = "";
        articleShelfIds = "";
        articleAmounts = "";
        articleOrderIds = "";
        articleStripped = "";

        if (getShelves() != null && !getShelves().isEmpty()) {
            int articleIndexe = 0;
            for (Shelf shelf : getShelves()) {

                if (shelf.getArticles() != null && !shelf.getArticles().isEmpty()) {

                    for (GenericArticle genericArticle : shelf.getArticles()) {

                        // Only Article instances are written to the database here, and only when
                        // sql.getArticle finds nothing for the id.
                        if(genericArticle instanceof Article){
                            if (sql.getArticle(genericArticle.getId()) == null) {
                                Logger.d(" insertArticle "+genericArticle.getName()+" depuis une shopping Liste");
                                boolean success = sql.insertArticle((Article) genericArticle);
                                Logger.d("article inséré : "+success);
                            }
                        }

                        helpArticleIds += String.valueOf(genericArticle.getId());
                        articleShelfIds += String.valueOf(genericArticle.getShelfId());
                        articleAmounts += String.valueOf(genericArticle.getAmount());
                        // Gives the article's position within its own shelf, as returned by
                        // indexOfArticle, not its position in the whole list.
                        articleOrderIds += String.valueOf(shelf.indexOfArticle(genericArticle));
                        articleStripped += String.valueOf(genericArticle.isStripped());

                        // The counter runs across all shelves and is checked against the total
                        // count, so only the very last article gets no trailing comma: shelf A
                        // with ids 1 and 2 followed by shelf B with id 3 gives helpArticleIds
                        // "1,2,3".
                        if (articleIndexe < getArticleAmount() - 1) {
                            helpArticleIds += ",";
                            articleShelfIds += ",";
                            articleOrderIds += ",";
                            articleAmounts += ",";
                            articleStripped += ",";
                        }
                        articleIndexe++;
                    }
                }
            }
        }

        Logger.d("helpArticleIds >> "+helpArticleIds+" articleShelfIds >> "+articleShelfIds+" articleAmounts >> "+articleAmounts+" articleOrderIds >> "+articleOrderIds+" articleStripped >> "+articleStripped);
    }

    public void setContributorState(int ContributorState){
        this.fromContributor = ContributorState;
    }

    public int getContributorState(){
        return this.fromContributor;
    }

    public void setContributorStateBool(Boolean ContributorState){
        // Maps true to 1 and false to 0.
        if (ContributorState){
            this.fromContributor = 1;
        }else {
            this.fromContributor = 0;
        }
    }

    public Boolean getContributorStateBool(){
        // Only the value 1 reads as true.
        return this.fromContributor == 1;
    }

    public void setOwnerName(String name){this.ownerName = name;}

    public String getOwnerName(){ return this.ownerName;}

    public void setOwnerLastName(String name){this.ownerLastName = name;}

    public String getOwnerLastName(){ return this.ownerLastName;}

    public void setOwnerEmail(String email){this.ownerEmail = email;}

    public String getOwnerEmail(){return this.ownerEmail;}

    public void setContributorNumber(Long number){this.contributorNumber = number;}

    public Long getContributorNumber(){return this.contributorNumber;}

    public void setContributorCode(String number){this.code = number;}

    public String getContributorCode(){return this.code;}

    public void setContributorEmail(String email){this.contributorEmail = email;}

    public String getContributorEmail(){return this.contributorEmail;}

    public void setTypeSelector(int type){
        this.typeSelector = type;
    }

    public int getTypeSelector(){
        return this.typeSelector;
    }

}
