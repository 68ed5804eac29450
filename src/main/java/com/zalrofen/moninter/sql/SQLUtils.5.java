package com.zalrofen.moninter.sql;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.GenericArticle;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.StringUtils;

import java.util.ArrayList;

public class SQLUtils implements SQLTables {

    private SQLHelper sqlHelper;

	public ArrayList<ShoppingList> getShoppingLists(ArrayList<Long> shoppingListIds) {
        Logger.d("getShoppingLists");
		if(sqlHelper==null)
			return null;
		String whereargument = null;
		// A null or empty id list leaves the selection null, so every shopping list is read.
		if(shoppingListIds!=null && !shoppingListIds.isEmpty()){
			whereargument = getSelectionFromIds(shoppingListIds);
		}
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		ArrayList<ShoppingList> shoppingLists = new ArrayList<ShoppingList>();

		try {
			c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, whereargument, null, null, null, null);
			// A result with no rows returns null rather than an empty list. The finally block
			// still ends the transaction and closes the cursor. Any exception is printed, and
			// whatever lists were read up to that point are returned.
			if (c == null || (c != null && c.getCount() == 0)) {
				return null;
			}

			while (c.moveToNext()) {
				ShoppingList sl = getShoppingListFromCursor(c, db);
				shoppingLists.add(sl);
			}
			// The transaction wraps only reads. When an early return or an exception skips
			// setTransactionSuccessful, endTransaction has no write to undo.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.endTransaction();
			if (c != null)
				c.close();
		}

		return shoppingLists;
	}

    public ArrayList<Long> getShoppingListsArticles() {
        Logger.d("getShoppingListsArticles");
        if (sqlHelper == null)
            return null;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        ArrayList<Long> listArticle = new ArrayList();
        try {
            c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, null, null, null, null, null);
            if (c == null || (c != null && c.getCount() == 0)) {
                return null;
            }

            // Article ids from all lists are concatenated in row order. An article present in two
            // lists appears twice.
            while (c.moveToNext()) {
                ArrayList<Long> listIdShoping = getShoppingListArticleisdFromCursor(c, db);
                listArticle.addAll(listIdShoping);

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();
            if (c != null)
                c.close();
        }

        return listArticle;
    }


	/**
	 * Reads every list with no filter. An empty table returns null.
	 */
	public ArrayList<ShoppingList> getShoppingLists() {
        Logger.d("getShoppingLists");
		if(sqlHelper==null)
			return null ;
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		ArrayList<ShoppingList> shoppingLists = new ArrayList();
		
		try {
			c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, null, null, null, null, null);
			if(c==null || (c!=null && c.getCount()==0)){
				return null;
			}
			
			while(c.moveToNext()){
				ShoppingList sl = getShoppingListFromCursor(c, db);
				shoppingLists.add(sl);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null)
				db.endTransaction();
			if(c!=null)
				c.close();
		}
		
		return shoppingLists;
	}
	
	/**
	 * Uses the same projection and builds full lists the same way as getShoppingLists(ids).
	 */
	public ArrayList<ShoppingList> getShoppingListsLight(ArrayList<Long> shoppingListIds) {
        Logger.d("getShoppingListsLight");
		if(sqlHelper==null)
			return null;
		String whereargument = null;
		if(shoppingListIds!=null && !shoppingListIds.isEmpty()){
			whereargument = getSelectionFromIds(shoppingListIds);
		}
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		ArrayList<ShoppingList> shoppingLists = new ArrayList();
		
		try {
			c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, whereargument, null, null, null, null);
			if(c==null || (c!=null && c.getCount()==0)){
				return null;
			}
			while(c.moveToNext()){
				ShoppingList sl = getShoppingListFromCursor(c, db);
				shoppingLists.add(sl);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null)
				db.endTransaction();
			if(c!=null)
				c.close();
		}
		
		return shoppingLists;
	}

	/**
	 * Returns a new list with the same size and order. Each entry is swapped for the
	 * listsWithBenefits entry with the same id when one exists. A null ids list throws
	 * NullPointerException.
	 */
	public ArrayList<ShoppingList> replace(ArrayList<ShoppingList> ids) {
		ArrayList<ShoppingList> result = new ArrayList<ShoppingList>();
		
		for(ShoppingList sp : ids){
			if(DataManager.getInstance().listsWithBenefits!=null && DataManager.getInstance().listsWithBenefits.get(sp.getId())!=null){
				
				result.add(DataManager.getInstance().listsWithBenefits.get(sp.getId()));								
			}else{
				result.add(sp);
			}
		}
		return result;		
	}

	/**
	 * Returns 0 when there is no helper, no matching row, or the query fails.
	 */
	public int getOldShoppingListsNb(int currentListId) {
        int nb = 0;
		if(sqlHelper==null)
            return nb;
		String whereargument = null;
		
		// Counts lists that have a non-empty articleIds and an id other than currentListId. A NULL
		// articleIds also fails "<>''" in SQL, so those rows are left out. With currentListId 5
		// the clause reads "shopping_list.articleIds<>''AND shopping_list._id<>'5'".
		whereargument = "shopping_list.articleIds<>''AND shopping_list._id"
				+"<>'"+currentListId+"'"; 
		
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;		
		
		try {
			c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, whereargument, null, null, null, null);
			// Returns 0 when there are no rows. A failed query also leaves 0, because nb is only
			// set after the query succeeds.
			if(c==null || (c!=null && c.getCount()==0)){
				return nb;
			}
			nb = c.getCount();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null)
				db.endTransaction();
			if(c!=null)
				c.close();
		}
		return nb;		
	}

	public ArrayList<ShoppingList> getOldShoppingLists(int currentListId) {
        Logger.d("getOldShoppingLists");
		if(sqlHelper==null)
			return null;
		String whereargument = null;
		
		// Uses the same selection as getOldShoppingListsNb, so that count matches the number of
		// rows read here.
		whereargument = "shopping_list.articleIds<>''AND shopping_list._id"
				+"<>'"+currentListId+"'"; 
		
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		ArrayList<ShoppingList> shoppingLists = new ArrayList<ShoppingList>();

		try {
			c = db.query("shopping_list", SHOPPING_LIST_PROJECTION, whereargument, null, null, null, null);
			if(c==null || (c!=null && c.getCount()==0)){
				return null;
			}
			
			while(c.moveToNext()){
				ShoppingList sl = getShoppingListFromCursor(c, db);
				shoppingLists.add(sl);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null)
				db.endTransaction();
			if(c!=null)
				c.close();
		}
		
		return shoppingLists;	
	}
	
	/** Convertit la ligne courante du curseur en ShoppingList, avec ses rayons et ses articles.
	 * @param c
	 * @param db
	 * @return la ShoppingList lue
	 */	
	private ShoppingList getShoppingListFromCursor(Cursor c, SQLiteDatabase db){
		ShoppingList sl = new ShoppingList();
		int columnIndex;
		
		columnIndex = c.getColumnIndex("_id");
		sl.setId(c.getInt(columnIndex));
		
		columnIndex = c.getColumnIndex("api_id");
		sl.setApiId((c.getInt(columnIndex)));
		
		columnIndex = c.getColumnIndex("statut");
		sl.setStatut(c.getInt(columnIndex));
		
		columnIndex = c.getColumnIndex("libelle");
		sl.setName(c.getString(columnIndex));
		
		columnIndex = c.getColumnIndex("id_client");
		sl.setClientId(c.getString(columnIndex));

		columnIndex = c.getColumnIndex("date_creation");
		sl.setDate(DateHelper.parseDataBaseFormat(c.getString(columnIndex)));
		columnIndex = c.getColumnIndex("articleIds");
		String idsString = c.getString(columnIndex);
		Logger.d( " les ids articles de la shoppingList : "+idsString);
		sl.helpArticleIds=idsString;
		ArrayList<Long> articleIds = StringUtils.getLongListFromString(idsString);
		sl.setArticleIds(articleIds);
		columnIndex = c.getColumnIndex("apiArticleIds");
		String apiIdsStr = c.getString(columnIndex);
		ArrayList<Long> apiArticleIds = StringUtils.getLongListFromString(apiIdsStr);
		sl.setApiArticleIds(apiArticleIds,apiIdsStr);

		columnIndex = c.getColumnIndex("name_index");
		sl.setNameIndex(c.getInt(columnIndex));
		
		/* Shelf data */
		columnIndex = c.getColumnIndex("shelfIds");
		String ids = c.getString(columnIndex);
		ArrayList<Long> shelfIds = StringUtils.getLongListFromString(ids);
		
		columnIndex = c.getColumnIndex("shelfOrder");
		ids = c.getString(columnIndex);
		ArrayList<Integer> shelfOrders = StringUtils.getIntegerListFromString(ids);
		
		columnIndex = c.getColumnIndex("shelfState");
		ids = c.getString(columnIndex);		
		ArrayList<Boolean> shelfStates = StringUtils.getBooleanListFromString(ids);
				
		ArrayList<Shelf> shelves = new ArrayList<Shelf>();
		// shelfIds, shelfOrders and shelfStates are parallel lists read at the same index i.
		if(shelfIds!=null && !shelfIds.isEmpty()){
			for(int i=0; i<shelfIds.size(); i++){
				Shelf shelf = (Shelf)getCategory(shelfIds.get(i));
               // getCategory returns null for an unknown id or a failed query, which makes the
               // setter throw NullPointerException. The shelf is then replaced by category 99001,
               // keeping the same order and open state.
               try{
                shelf.setOrderInShoppingList(shelfOrders.get(i));
                shelf.setOpen(shelfStates.get(i));
                }catch (NullPointerException e){
                    shelf = (Shelf)getCategory(99001);
                    shelf.setOrderInShoppingList(shelfOrders.get(i));
                    shelf.setOpen(shelfStates.get(i));

                }
                 shelves.add(shelf);
			}
		}
		sl.setShelves(shelves);
		
		/* Shelf's articles data */
		columnIndex = c.getColumnIndex("articleShelfIds");
		ids = c.getString(columnIndex);
		ArrayList<Long> articleShelfIds = StringUtils.getLongListFromString(ids);

		columnIndex = c.getColumnIndex("articleAmounts");
		ids = c.getString(columnIndex);
		ArrayList<Integer> articleAmounts = StringUtils.getIntegerListFromString(ids);

		columnIndex = c.getColumnIndex("articleOrder");
		ids = c.getString(columnIndex);
		ArrayList<Integer> articleOrder = StringUtils.getIntegerListFromString(ids);

		columnIndex = c.getColumnIndex("articleStripped");
		ids = c.getString(columnIndex);
		ArrayList<Boolean> articleStripped = StringUtils.getBooleanListFromString(ids);
				
		ArrayList<GenericArticle> articleList = new ArrayList<GenericArticle>(); 
		
		// articleIds, articleOrder, articleShelfIds, articleAmounts and articleStripped are
		// parallel lists read at the same index i. Their stored strings must therefore hold the
		// same number of entries in the same order. An id that resolves nowhere is skipped, so
		// articleList can end up shorter than articleIds.
		if(articleIds!=null && !articleIds.isEmpty()){
			for(int i=0; i< articleIds.size(); i++){
                Article article;
                CatalogArticle catalogArticle;
                //récupérer l'article ayant l'id
                Logger.d( " Id de l'article en lecture : "+ String.valueOf(articleIds.get(i)));
                // Each id is looked up in this order: local Article, then migration data keyed by
                // the id as a string, then catalog article, then zoom. The first hit is used.
                article = getArticle(articleIds.get(i));
                if( article != null) {
                    article.setOrderInShelf(articleOrder.get(i));
                    article.setShelfId(articleShelfIds.get(i));
                    article.setAmount(articleAmounts.get(i));
                    article.setStripped(articleStripped.get(i));
                    articleList.add(article);
                }//mise en compatibilité
                else if( DataManager.getInstance().getMigrationData().get( articleIds.get(i).toString())!= null ) {
                    if (!DataManager.getInstance().getMigrationData().get(articleIds.get(i).toString()).equals("")){
                        Article migratedArticle = new Article();
                        migratedArticle = Article.createArticle(DataManager.getInstance().getMigrationData().get(articleIds.get(i).toString()));
                        migratedArticle.setOrderInShelf(articleOrder.get(i));
                        migratedArticle.setAmount(articleAmounts.get(i));
                        migratedArticle.setStripped(articleStripped.get(i));
                        articleList.add(migratedArticle);
                    }else{
                        catalogArticle = getCatalogArticle(articleIds.get(i));
                        if (catalogArticle != null) {
                            catalogArticle.setOrderInShelf(articleOrder.get(i));
                            catalogArticle.setShelfId(articleShelfIds.get(i));
                            catalogArticle.setAmount(articleAmounts.get(i));
                            catalogArticle.setStripped(articleStripped.get(i));
                            articleList.add(catalogArticle);
                        } else {

                            CatalogDetails.Zoom zoom = getZoom(articleIds.get(i));
                            if (zoom != null) {
                                catalogArticle = CatalogArticle.buildArticleFromZoom(zoom);
                                catalogArticle.setOrderInShelf(articleOrder.get(i));
                                catalogArticle.setShelfId(articleShelfIds.get(i));
                                catalogArticle.setAmount(articleAmounts.get(i));
                                catalogArticle.setStripped(articleStripped.get(i));
                                articleList.add(catalogArticle);
                            }
                        }
                    }
                }//mise en compatibilité
                else{
                    catalogArticle = getCatalogArticle(articleIds.get(i));
                    if( catalogArticle != null) {
                        catalogArticle.setOrderInShelf(articleOrder.get(i));
                        catalogArticle.setShelfId(articleShelfIds.get(i));
                        catalogArticle.setAmount(articleAmounts.get(i));
                        catalogArticle.setStripped(articleStripped.get(i));
                        articleList.add(catalogArticle);
                    }else{

                        CatalogDetails.Zoom zoom = getZoom(articleIds.get(i));
                        if( zoom != null) {
                            catalogArticle = CatalogArticle.buildArticleFromZoom(zoom);
                            catalogArticle.setOrderInShelf(articleOrder.get(i));
                            catalogArticle.setShelfId(articleShelfIds.get(i));
                            catalogArticle.setAmount(articleAmounts.get(i));
                            catalogArticle.setStripped(articleStripped.get(i));
                            articleList.add(catalogArticle);
                        }
                    }
                }
			}
		}
        // A failure while placing articles on shelves is only logged. The list is still returned,
        // with its shelves as they stood at that point.
        try {
            sl.fillShelfWithArticles(articleList);
        }catch (Exception e){
            Log.i("<<<MAT>>>","Exception sur le remplissage du shelf");
        }
		// For amounts 2, 1 and 5, ArrayList.toString gives "[2, 1, 5]". Stripping the brackets
		// leaves "2, 1, 5", with a space still after each comma.
		if(articleAmounts!= null){
			new String();
			String test = articleAmounts.toString();
			test = test.replaceAll(";", ",");
			test = test.replace("[", "");
			test = test.replace("]", "");
			sl.setArticleAmounts(test);
		}
		
		/* Contributor data */
		columnIndex = c.getColumnIndex("owner_name");
		sl.setOwnerLastName(c.getString(columnIndex));

		columnIndex = c.getColumnIndex("owner_first_name");
		sl.setOwnerName(c.getString(columnIndex));

		columnIndex = c.getColumnIndex("from_contributor");
		sl.setContributorState(c.getInt(columnIndex));

		columnIndex = c.getColumnIndex("owner_email");
		sl.setOwnerEmail(c.getString(columnIndex));
		
		columnIndex = c.getColumnIndex("contributor_list_code");
		sl.setContributorCode(c.getString(columnIndex));

		columnIndex = c.getColumnIndex("contributor_number");
		sl.setContributorNumber(c.getLong(columnIndex));

		columnIndex = c.getColumnIndex("contributor_email");
		sl.setContributorEmail(c.getString(columnIndex));		
		
		return sl;
	}
    /**
     * Reads only the articleIds column of the current row.
     */
    private ArrayList<Long> getShoppingListArticleisdFromCursor(Cursor c, SQLiteDatabase db){
        ShoppingList sl = new ShoppingList();
        int columnIndex;
        columnIndex = c.getColumnIndex("articleIds");
        String idsString = c.getString(columnIndex);
        sl.helpArticleIds=idsString;
        ArrayList<Long> articleIds = StringUtils.getLongListFromString(idsString);
        return  articleIds;
    }

    /**
     * Loads the category together with its segments.
     */
    public Category getCategory(long categoryId){
        return  getCategory(categoryId,true);
    }

    /** Cette méthode recherche une categorie donnée.
     * @param categoryId id de la catégorie à rechercher
     * @param includeArticles ajoute les articles de la catégorie à la requête
     * @return categorie ayant categoryId, null sinon.
     */
    public Category getCategory(long categoryId,boolean includeArticles){
        // A negative id returns null without running a query.
        if(sqlHelper==null || categoryId < 0)
            return null;
        String whereargument = "categorie._id='"+categoryId+"'";
        String projection = "categorie._id as _id, " +
                "categorie.libelle as libelle, " +
                "categorie.id_niveau as id_niveau, " +
                "categorie.libelle_niveau as libelle_niveau, " +
                "categorie.id_parent as id_parent, " +
                "categorie.ponderation as ponderation, " +
                "categorie.imageUrl as imageUrl";
        if(includeArticles){
            // Each segment is written as
            // "_id#libelle#id_categorie#shelf_id#top_selection#ponderation#searchLibelle", and
            // group_concat joins the segments with commas. Commas inside libelle and searchLibelle
            // are rewritten to COMMA_REPLACE, so a comma in the result only ever separates
            // segments. For example, a libelle of "Pain, frais" appears as "PainCOMMA_REPLACE
            // frais".
            String subCatquery = "(select group_concat(article_concat) " +
                    "from (select (segment._id || '#' || replace(segment.libelle, ','," +
                    " 'COMMA_REPLACE') " +
                    " || '#' || segment.id_categorie || '#' || segment.shelf_id || '#' " +
                    "|| segment.top_selection || '#' || segment.ponderation || '#' || " +
                    "replace(segment.searchLibelle, ',', " +
                    "'COMMA_REPLACE')) as article_concat from segment where segment." +
                    "id_categorie = categorie._id order by segment.ponderation )) " +
                    "as article_concat";
            projection = projection+", "+subCatquery;
        }
        String groupBy =  "categorie._id";
        String requete = getQuery(new String[]{"categorie","segment"},whereargument,projection,groupBy,null);
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        Category category = null;

        try {
            c = db.rawQuery(requete,null);
            if(c==null || (c!=null && c.getCount()==0)){
                return null;
            }

            // Rows are grouped by categorie._id, so at most one row is expected. If several came
            // back, the last one read would be kept.
            while(c.moveToNext()){
                category = getCategoryFromCursor(c, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(db!=null)
                db.endTransaction();
            if(c!=null)
                c.close();
        }

        return category;
    }
	
	/**
	 * @return les categories specifiees par leur parent et leur type
	 */
	public ArrayList<? extends Category> getCategories(int categoryType, Category parent){
		if(sqlHelper==null)
			return null ;
		
		String selectArgument = null;
		
		// With a parent, this selects that parent's children at level categoryType. Without one,
		// it selects every category of that level except ids 990010 and 980010.
		if(parent!=null){
			selectArgument = "categorie.id_parent='"+parent.getId()+"' AND"
					+" categorie.id_niveau='"+categoryType+"'";
		}else{
			selectArgument = "categorie.id_niveau='"+categoryType+"'" +
                            " AND categorie._id<>'990010'" +
                            " AND categorie._id<>'980010'";
		}
		
		String viewAllCategories = "categorie._id as _id, " +
                "categorie.libelle as libelle, " +
                "categorie.id_niveau as id_niveau, " +
                "categorie.libelle_niveau as libelle_niveau, " +
                "categorie.id_parent as id_parent, " +
                "categorie.ponderation as ponderation, " +
                "categorie.imageUrl as imageUrl" + "," +
                        " (select group_concat(article_concat) " +
                        "from (select (segment._id || '#' || replace(segment.libelle, ','," +
                        " 'COMMA_REPLACE') " +
                        " || '#' || segment.id_categorie || '#' || segment.shelf_id || '#' " +
                        "|| segment.top_selection || '#' || segment.ponderation || '#' || " +
                        "replace(segment.searchLibelle, ',', " +
                        "'COMMA_REPLACE')) as article_concat from segment where segment." +
                        "id_categorie = categorie._id order by segment.ponderation )) " +
                        "as article_concat";
		
		// Results come back ordered by ponderation ascending, and each row always carries the
		// segment concatenation.
		String orderByCat = "categorie.ponderation ASC";
		
		String requete = getQuery(new String[]{"categorie"},selectArgument,viewAllCategories,
                "categorie._id",orderByCat);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		db.beginTransaction();
		ArrayList<Category> liste = new ArrayList<Category>();
		Cursor c = null;
		
		try {
			c = db.rawQuery(requete,null);
			if(c==null || (c!=null && c.getCount()==0)){
				return null;
			}
			
			while(c.moveToNext()){
				Category subCategory = getCategoryFromCursor(c, db);
				liste.add(subCategory);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db!=null)
				db.endTransaction();
			if(c!=null)
				c.close();
		}
		
		return liste;
	}	
}
