/*
 * Converts shopping lists between the server's JSON shape and the app's local model. The `@Key`
 * fields are what gets serialized. `toShoppingList` builds a `ShoppingList` from a received
 * object, and the static `from*` methods build outgoing objects from local lists. The two
 * directions share the `DataManager` settings store: `toShoppingList` saves each product's server
 * id under a key made by joining the list id and the local product id as text, and the `from*`
 * methods load it back under the same key. The `from*` methods also read
 * `DataManager.suppressArticleIds`, then delete its entries, and clear the caller's
 * `suppressListIds`, so calling them changes shared state.
 */
package com.zalrofen.moninter.model;

import android.util.Log;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.utils.DateHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Api shopping list serializer
 *
 */
public class ApiShoppingList implements Serializable {

	/**
	 * Server id of the list. It stays null for a list that is new on the server, and for a
	 * deletion stub it is the only field set besides `statut`.
	 */
	@Key("id")
	public Integer id;

	/**
	 * Modification time in epoch milliseconds, taken from `new Date().getTime()` when a list is
	 * sent.
	 */
	@Key("dateModif")
	public Long dateModif;

	@Key("idContributeur")
	public Long idContributeur;

	@Key("idClient")
	public String idClient;

	@Key("nom")
	public String nom;

	/**
	 * Products of the list. This is null on an instance made by the constructor or by the
	 * single-list `fromShoppingList`, and `toShoppingList` iterates over it, so it must be set
	 * first.
	 */
	@Key("listeProduits")
	private ArrayList<ApiProduit> listeProduits;

	/**
	 * 0 for a live list; the `from*` methods set 1 on the bare objects that ask the server to
	 * delete a list.
	 */
	@Key("statut")
	private Integer statut = 0;

	public ApiShoppingList() {
	}


	/**
	 * Looks up `articleId` in `listArticlesIds` and returns the element at the same index in
	 * `listApiArticlesIds`, treating the two as parallel lists. Example: with ids [5, 7] and api
	 * ids [50, 70], id 7 gives 70. It returns null when the id is absent or the second list is
	 * null or too short.
	 */
	public static Long getApiArticleId(ArrayList<Long> listArticlesIds, ArrayList<Long> listApiArticlesIds, Long articleId) {

		int in = listArticlesIds.indexOf(articleId);
		Long retour = null;
		if (in > -1 && listApiArticlesIds != null && listApiArticlesIds.size() > in) {

				retour = listApiArticlesIds.get(in);

		}
		return retour;

	}

	/**
	 * Builds a local list from this server object. Both the local id and the api id get the server
	 * id, and the date is the time of conversion rather than `dateModif`.
	 */
	public ShoppingList toShoppingList() {

		ShoppingList sp = new ShoppingList();

		Calendar cDate = Calendar.getInstance();
		Date d = cDate.getTime();
		sp.setName(this.nom);
		sp.setClientId(this.idClient);
		sp.setDate(d);
		sp.setId(this.id);
		sp.setApiId(this.id);
		// When the server sends no contributor id, 0 is stored as the contributor number.
		sp.setContributorState(0);
		if (this.idContributeur != null)
			sp.setContributorNumber(this.idContributeur);
		else
			sp.setContributorNumber(0L);


			// Owner details come from the connected user, if any
			if (DataManager.getInstance().getCurrentUser() != null) {


				if (DataManager.getInstance().getCurrentUser().getEmail() != null) {
					sp.setOwnerEmail(DataManager.getInstance().getCurrentUser().getEmail());
				}

				if (DataManager.getInstance().getCurrentUser().getFirstName() != null)
					sp.setOwnerName(DataManager.getInstance().getCurrentUser().getFirstName());

				if (DataManager.getInstance().getCurrentUser().getLastName() != null)
					sp.setOwnerLastName(DataManager.getInstance().getCurrentUser().getLastName());

			}

		// `apiArticleIds` and `articleIds` are parallel: index i of each refers to product i of
		// `listeProduits`.
		ArrayList<Long> apiArticleIds = new ArrayList<>();
		ArrayList<Long> articleIds = new ArrayList<>();
		Map<Long, Shelf> shelves = new HashMap<>();

		int articleIndex = 0;
		String helpApiArticleIds = "";
		String helpArticleIds = "";
		String articleShelfIds = "";
		String articleAmounts = "";
		String articleOrderIds = "";
		String articleStripped = "";
		for (ApiProduit ap : this.listeProduits) {
			// Saves the server product id under the key list id followed by product id, so the
			// `from*` methods can send it back. For list 12 and product 345 the key is "12345".
			// When the server gave no product id, the local product id is stored in its place.
			if (ap.id != null)
			{apiArticleIds.add(ap.id);					DataManager.getInstance().getSettings().save(""+this.id+ap.idProduit, ap.id); }
			else
			{apiArticleIds.add(ap.idProduit);		DataManager.getInstance().getSettings().save(""+this.id+ap.idProduit, ap.idProduit);}

			articleIds.add(ap.idProduit);

			GenericArticle art;
			art = new GenericArticle();

			art.setId(ap.idProduit);
			art.setName(ap.libelleProduit);
			art.setAmount(ap.qteProduit);
			art.setOrderInCategory(ap.ordreCategorie);
			art.setProductType(ap.typeProduit);
			art.setImg(ap.urlPhoto);


			// Types 3 and 4 carry an end date, copied both as a number and as its decimal text.
			// Only type 3 also takes the `idProspectus`.
			if (ap.typeProduit == 3)
			{
				art.setdateFinProspectus(ap.dateFinProspectus);
				if (ap.idProspectus != null) art.setIdProspectus(ap.idProspectus);
				art.setValidityEndDate(String.valueOf(ap.dateFinProspectus));
			}
			if (ap.typeProduit == 4)
			{
				art.setdateFinProspectus(ap.dateFinProspectus);
				art.setValidityEndDate(String.valueOf(ap.dateFinProspectus));
			}

			// Called for its side effect of registering the category. The returned `Shelf` is not
			// used here.
			addProduitToShelves(shelves, ap.idCategorie, ap.libelleCategorie);

			helpArticleIds = helpArticleIds + ap.idProduit;

			// `ap.id` is appended as is, so a product without a server id contributes the text
			// "null" to this list.
			helpApiArticleIds = helpApiArticleIds + ap.id;

			articleShelfIds = articleShelfIds + ap.idCategorie;

			articleAmounts = articleAmounts + ap.qteProduit;

			articleOrderIds = articleOrderIds + String.valueOf(articleIndex);

			articleStripped = articleStripped + String.valueOf(Integer.valueOf(1).equals(ap.panier));



			// The strings are parallel, comma-separated lists: entry i in each belongs to product
			// i. The comma goes only between entries. For two products with ids 5 and 7, the second
			// in the basket (panier 1), this gives "5,7", with order "0,1" and stripped "false,true".
			if (articleIndex < (this.listeProduits.size() - 1)) {
				helpArticleIds = helpArticleIds + ",";
				helpApiArticleIds = helpApiArticleIds + ",";
				articleShelfIds = articleShelfIds + ",";
				articleOrderIds = articleOrderIds + ",";
				articleAmounts = articleAmounts + ",";
				articleStripped = articleStripped + ",";
			}


			articleIndex ++;
		}

		// The comma strings built above are handed over as they are, alongside the typed id lists
		// set just after.
		sp.helpIdisOk = true;
		sp.helpArticleIds = helpArticleIds;


		sp.articleShelfIds = articleShelfIds;
		sp.articleAmounts = articleAmounts;
		sp.articleOrderIds = articleOrderIds;
		sp.articleStripped = articleStripped;
		sp.setApiArticleIds(apiArticleIds, helpApiArticleIds);
		sp.setArticleIds(articleIds);
		sp.setShelves(new ArrayList<>(shelves.values()));
		return sp;
	}

	/**
	 * Returns the `Shelf` for a category id, creating it on first use. Repeated ids return the
	 * same object, so each category yields one shelf.
	 */
	public static Shelf addProduitToShelves(Map<Long, Shelf> shelves, Long id, String libelleCategorie) {
		Shelf shelf = shelves.get(id);
		if (shelf == null) {
			shelf = new Shelf();
			shelf.setId(id);
			shelf.setName(libelleCategorie);
			// The order is the map size before insertion, so shelves are numbered 0, 1, 2 in order
			// of first appearance. With products in categories 8, 3, 8, the result is shelf 8 at 0
			// and shelf 3 at 1.
			shelf.setOrderInShoppingList(shelves.size());
			shelves.put(id, shelf);
		}

		return shelf;
	}


	/**
	 * Permet d'ajouter ou de modifier une shopping liste
	 *
	 * @param shoppingList shoppingList to work with
	 * @param idClient     client id number of the connected user
	 * @return ApiShoppingList object to be serialize
	 */
	public static ApiShoppingList fromShoppingList(ShoppingList shoppingList, String idClient) {

		// For a null list this returns null. Otherwise only the name, the client id and `statut` 0
		// are set: no id and no products.
		ApiShoppingList retour = null;

		if (shoppingList != null) {

			ApiShoppingList gen = new ApiShoppingList();
			retour = gen;
			gen.nom = shoppingList.getName();
			gen.idClient = idClient;
			gen.statut = 0;
		}
		return retour;
	}


	/**
	 * Permet d'ajouter ou de modifier une shopping liste
	 *
	 * @param shoppingList      shoppingList to work with
	 * @param suppressListIds   list of ids to remove
	 * @param idClient     	client id number of the connected user
	 * @return list of ApiShoppingList objects to be serialize
	 */
	public static ArrayList<ApiShoppingList> fromShoppingList(ArrayList<ShoppingList> shoppingList, ArrayList<Integer> suppressListIds, String idClient) {

		// For each local list, builds one upload object with every product as an update, plus rows
		// for articles removed since the last sync. After those, it appends a bare deletion stub
		// for each id in `suppressListIds`.
		ArrayList<ApiShoppingList> retour = new ArrayList<>();


		if (shoppingList != null) {
			for (ShoppingList sl : shoppingList) {

				ApiShoppingList gen = new ApiShoppingList();
				// An api id of -1 or above -1 is sent as the list id. Below -1 it is explicitly
				// null, and exactly -1 leaves the default null, so both mean the list has no
				// server id yet.
				if (sl.getApiId() > -1)
					gen.id = sl.getApiId();
				else if (sl.getApiId() < -1)
					gen.id = null;
				gen.nom = sl.getName();
				gen.idClient = idClient;

				gen.dateModif = new Date().getTime();

				gen.listeProduits = new ArrayList<>();

				// Walks shelves in their stored order and articles within each shelf. The products
				// therefore appear grouped by shelf in `listeProduits`.
				for (Shelf shelf : sl.getShelves()) {
					for (GenericArticle art : shelf.getArticles()) {
						ApiProduit p = new ApiProduit();
						Long v = null;

						// The server product id and `dateModif` are set only when an id was saved
						// under the list-plus-product key. A `NullPointerException` here is
						// logged, and the product is still sent with whatever fields were filled
						// before it.
						try {
							if (gen.id != null && gen.id > -1)
								v = DataManager.getInstance().getSettings().load(""+gen.id+art.getId());
							if (v!=null && v>-1) {
								p.id = v; // id produit api si on l'a
								p.dateModif = sl.getDate().getTime();
							}
							p.idProduit = art.getId();
							p.libelleProduit = art.getName();
						}
						catch (NullPointerException e)
						{Log.e("<<<MAT>>>","erreur fromShoppingList"+e.getMessage());}

						// Every product row carries action "U", whether it is new or already known
						// to the server.
						p.action = "U";
						p.idClient = idClient;
						p.idCategorie = shelf.getId();
						p.libelleCategorie = shelf.getName();
						p.ordreCategorie = shelf.getOrderInShoppingList();
						p.ordreProduit = art.getOrderInShelf();
						p.qteProduit = art.getAmount();
						// Stripped articles are sent with `panier` 1, matching the check
						// `toShoppingList` uses to restore the stripped flag.
						p.panier = art.isStripped() ? 1 : 0;
						// A quantity below 1 marks the row with `statut` 1. This is the same flag
						// the removed-article rows below use.
						if (art.getAmount() < 1)
							p.statut = 1;
						// The canonical-name test matches only the exact `CatalogArticle` class,
						// not its subclasses. Image, end date and catalog id are each read in
						// their own try, so one failure does not block the others.
						if (art.getClass().getCanonicalName().equals("com.zalrofen.moninter.model.CatalogArticle")) {
							try {
								p.urlPhoto = ((CatalogArticle.CatalogArticleImage) ((CatalogArticle)art).getArticleImages().get(0)).getSrcPicto();
							}
							catch (NullPointerException | IndexOutOfBoundsException e)
							{Log.e("<<<MAT>>>","erreur recup article image");}

							// The end date comes from the zoom details cached for this article id,
							// parsed with the catalog date format and stored in milliseconds.
							try
							{p.dateFinProspectus = DateHelper.parseCatalogFormat(DataManager.getInstance().getZoom((int) art.getId()).getValidityEndDate()).getTime();}
							catch (NullPointerException e)
							{Log.e("<<<MAT>>>","erreur recup article fin de validité 3nd try");
							}
							catch (NumberFormatException e)
							{Log.e("<<<MAT>>>","erreur recup article fin de validité 3nd try pb format");
							}
							try
							{p.idProspectus = ((CatalogArticle)art).getCatalogId();}
							catch (Exception e)
							{Log.e("<<<MAT>>>","erreur recup catalog id");
							}
						}

						// Adding product type ( Product , Coupons , Benefice)
						if (shelf.getId()==98001) {
							// On shelf 98001, an article is type 4 only if a personal benefit
							// exists under its id and that benefit's own id equals the article id.
							// Otherwise, or on a `NullPointerException`, it is type 3. Shelf 99001
							// gives type 2 and every other shelf type 1.
							try {
								if (DataManager.getInstance().getPersonalBenefitV2((int)art.getId()) != null
										&& DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getId() != null
										&& Long.valueOf(DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getId()) == art.getId()) {
											p.typeProduit = 4;
											p.urlPhoto = DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getImage();
											try {
												// The benefit end date is multiplied by 1000, as the
												// value read is treated as seconds and stored in
												// milliseconds.
												p.dateFinProspectus = Long.valueOf(DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getEndDate()) * 1000;
											} catch (Exception e) {
												Log.e("<<<MAT>>>", "erreur recup date fin catalog ");
											}
											try {
												p.idProspectus = ((CatalogArticle) art).getCatalogId();
											} catch (Exception e) {
												Log.e("<<<MAT>>>", "erreur recup catalog id");
											}

										} else
											p.typeProduit = 3;

							}
							catch (NullPointerException e)
							{
								p.typeProduit = 3;
							}

						}
						else if (shelf.getId()==99001) p.typeProduit = 2;
						else p.typeProduit = 1;



						gen.listeProduits.add(p);

					}
				}


				// Adding removes articles
				try
				{
					// Removed articles are kept per list id in `suppressArticleIds`. Only a list
					// that already has a server id can have any.
					ArrayList<Long> uppressArti = null;
					if (gen.id != null) uppressArti = DataManager.getInstance().suppressArticleIds.get(gen.id);

					if (uppressArti != null) {
						for (Long idToDelete : uppressArti) {
							Long v = null;
							ApiProduit p = new ApiProduit();
							if (gen.id != null && gen.id > -1)
								v = DataManager.getInstance().getSettings().load("" + gen.id + idToDelete);
							// Rows are filled only for articles whose server product id was saved.
							// The label and category are taken from the local database first, then
							// from the cached catalog zoom, then from the personal benefit.
							if (v!=null && v> -1) {// id produit api si on l'a

								Article articleDB = new Article();
								articleDB = DataManager.getInstance().getSqlUtils().getArticle(idToDelete);
								if (articleDB != null) {

									p.libelleProduit = articleDB.getName();
									p.idCategorie = articleDB.getShelfId();
									p.libelleCategorie = DataManager.getInstance().getCategory(articleDB.getShelfId()).getName();
									p.ordreCategorie = articleDB.getOrderInCategory();

									// Mirrors the shelf rule above: category 99001 becomes type 2,
									// any other database category type 1.
									if (articleDB.getShelfId() == 99001L) p.typeProduit = 2;
									else
										p.typeProduit = 1; // ( c'est le cas le nominal )

								} else {

									CatalogDetails.Zoom articleZoom = new CatalogDetails.Zoom();
									articleZoom = DataManager.getInstance().getZoom(idToDelete.intValue());
									if (articleZoom != null) {

										p.libelleProduit = articleZoom.getInfo();
										p.idCategorie = 98001L;
										p.libelleCategorie = Shelf.PROMOTIONS_NAME;
										p.ordreCategorie = 0;
										p.typeProduit = 3;

									} else {
										Load2CardVoucher articlePB = new Load2CardVoucher();
										articlePB = DataManager.getInstance().getPersonalBenefitV2(idToDelete.intValue());
										if (articlePB != null) {
											p.libelleProduit = articlePB.getTextCart();
											p.idCategorie = 98001L;
											p.libelleCategorie = Shelf.PROMOTIONS_NAME;
											p.ordreCategorie = 0;
											p.typeProduit = 4;
										}
									}

								}


								// The removal is sent as `statut` 1 with quantity 0 under the
								// saved server product id.
								p.id = v; // id produit api si on l'a
								p.idProduit = idToDelete;
								p.statut = 1;
								p.qteProduit = 0;
							}
							gen.listeProduits.add(p);
							// Deletes the list's whole entry from `suppressArticleIds` on the
							// first pass. The loop keeps running over the list it already fetched.
							// Any exception in this block stops the remaining removals, but the
							// list object is still returned.
							DataManager.getInstance().suppressArticleIds.delete(gen.id);
						}
					}
				}
				catch (Exception e)
				{Log.e("<<<MAT>>>","erreur supression article");}


				retour.add(gen);
			}


		}

		// Mes liste à supprimer
		if (suppressListIds != null) {
			// Each id of -1 or above becomes a stub with only `id` and `statut` 1, asking the
			// server to delete that list. Lower ids are skipped.
			for (Integer isl : suppressListIds) {

				ApiShoppingList gen = new ApiShoppingList();
				if (isl > -1)
				{   gen.id = isl;
					gen.statut = 1;
					retour.add(gen);}

			}
			// Empties the caller's list, so the same deletions are not sent again on the next
			// call.
			suppressListIds.clear();
		}

		return retour;

	}


	/**
	 * Permet d'ajouter ou de modifier une shopping liste
	 *
	 * @param shoppingList      shoppingList to work with
	 * @param suppressListIds   list of ids to remove
	 * @param idClient     	client id number of the connected user
	 * @return list of ApiShoppingList objects to be serialize
	 */
	public static ArrayList<ApiShoppingList> fromSharedShoppingList(ArrayList<ShoppingList> shoppingList, ArrayList<Integer> suppressListIds, String idClient, Long idContributor) {

		// Same conversion as the three-argument `fromShoppingList`, but for a list shared with a
		// contributor. Each list and product row also carries `idContributeur`.
		ArrayList<ApiShoppingList> retour = new ArrayList<>();


		if (shoppingList != null) {
			for (ShoppingList sl : shoppingList) {

				ApiShoppingList gen = new ApiShoppingList();
				if (sl.getApiId() > -1)
					gen.id = sl.getApiId();
				else if (sl.getApiId() < -1)
					gen.id = null;
				gen.nom = sl.getName();
				// The client id is taken from each list itself, so the list owner's id is sent
				// rather than the `idClient` argument.
				gen.idClient = sl.getClientId();
				gen.idContributeur = idContributor;
				gen.dateModif = new Date().getTime();

				gen.listeProduits = new ArrayList<>();

				for (Shelf shelf : sl.getShelves()) {
					for (GenericArticle art : shelf.getArticles()) {
						ApiProduit p = new ApiProduit();
						Long v = null;

						try {
							if (gen.id != null && gen.id > -1)
								v = DataManager.getInstance().getSettings().load(""+gen.id+art.getId());
							if (v!=null && v>-1) {
								p.id = v; // id produit api si on l'a
								p.dateModif = sl.getDate().getTime();
							}
							p.idProduit = art.getId();
							p.libelleProduit = art.getName();
						}
						catch (NullPointerException e)
						{Log.e("<<<MAT>>>","erreur from SharedShoppingList"+e.getMessage());}

						p.action = "U";
						// Product rows repeat the owner's client id and the contributor id given
						// to the method.
						p.idClient = sl.getClientId();
						p.idContributeur = idContributor;
						p.idCategorie = shelf.getId();
						p.libelleCategorie = shelf.getName();
						p.ordreCategorie = shelf.getOrderInShoppingList();
						p.ordreProduit = art.getOrderInShelf();
						p.qteProduit = art.getAmount();
						p.panier = art.isStripped() ? 1 : 0;
						if (art.getAmount() < 1)
							p.statut = 1;
						if (art.getClass().getCanonicalName().equals("com.zalrofen.moninter.model.CatalogArticle")) {
							try {
								p.urlPhoto = ((CatalogArticle.CatalogArticleImage) ((CatalogArticle)art).getArticleImages().get(0)).getSrcPicto();
							}
							catch (NullPointerException | IndexOutOfBoundsException e)
							{Log.e("<<<MAT>>>","SharedShoppingList erreur recup article image");
							}

							try
							{p.dateFinProspectus = DateHelper.parseCatalogFormat(DataManager.getInstance().getZoom((int) art.getId()).getValidityEndDate()).getTime();}
							catch (NullPointerException e)
							{Log.e("<<<MAT>>>","SharedShoppingList erreur recup article fin de validité 3nd try");
							}
							catch (NumberFormatException e)
							{Log.e("<<<MAT>>>","SharedShoppingList erreur recup article fin de validité 3nd try pb format");
							}
							try
							{p.idProspectus = ((CatalogArticle)art).getCatalogId();}
							catch (Exception e)
							{Log.e("<<<MAT>>>","SharedShoppingList erreur recup catalog id");
							}
						}

						// Adding product type ( Product , Coupons , Benefice)
						if (shelf.getId()==98001) {
							try {
								// Same type rule as in fromShoppingList, the end date also in
								// milliseconds.
								if (DataManager.getInstance().getPersonalBenefitV2((int)art.getId()) != null
										&& DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getId() != null
										&& Long.valueOf(DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getId()) == art.getId()){
										p.typeProduit = 4;
										p.urlPhoto = DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getImage();
										try{ p.dateFinProspectus = Long.valueOf(DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getEndDate()) * 1000;}
										catch (Exception e)
										{Log.e("<<<MAT>>>","SharedShoppingList erreur recup date fin catalog ");}
										try{ p.idProspectus = ((CatalogArticle)art).getCatalogId();}
										catch (Exception e)
										{Log.e("<<<MAT>>>","SharedShoppingList erreur recup catalog id");}

									}
									else p.typeProduit = 3;
							}
							catch (NullPointerException e)
							{
								p.typeProduit = 3;
							}
						}
						else if (shelf.getId()==99001) p.typeProduit = 2;
						else p.typeProduit = 1;



						gen.listeProduits.add(p);

					}

				}


				// Adding removes articles
				try
				{
					// Removed articles are handled as in `fromShoppingList`, with two differences.
					// The row also gets the owner's client id and action "U". Its quantity is 1
					// instead of 0, while `statut` is still 1.
					ArrayList<Long> uppressArti = null;
					if (gen.id != null) uppressArti = DataManager.getInstance().suppressArticleIds.get(gen.id);

					if (uppressArti != null) {
						for (Long idToDelete : uppressArti) {
							Long v = null;
							ApiProduit p = new ApiProduit();
							if (gen.id != null && gen.id > -1)
								v = DataManager.getInstance().getSettings().load("" + gen.id + idToDelete);
							if (v!=null && v> -1) {// id produit api si on l'a

								Article articleDB = new Article();
								articleDB = DataManager.getInstance().getSqlUtils().getArticle(idToDelete);
								if (articleDB != null) {

									p.libelleProduit = articleDB.getName();
									p.idCategorie = articleDB.getShelfId();
									p.libelleCategorie = DataManager.getInstance().getCategory(articleDB.getShelfId()).getName();
									p.ordreCategorie = articleDB.getOrderInCategory();
									try{
									// Same type rule as for database rows in `fromShoppingList`,
									// here tested on the category id just copied into `p`.
									if (p.idCategorie == 99001L) p.typeProduit = 2;
									else
										p.typeProduit = 1; // ( c'est le cas le nominal )
									}
									catch (Exception e)
									{
										Log.i("<<<MAT>>>", "erreur : "+e.getMessage());
									}


								} else {

									CatalogDetails.Zoom articleZoom = new CatalogDetails.Zoom();
									articleZoom = DataManager.getInstance().getZoom(idToDelete.intValue());
									if (articleZoom != null) {

										p.libelleProduit = articleZoom.getInfo();
										p.idCategorie = 98001L;
										p.libelleCategorie = Shelf.PROMOTIONS_NAME;
										p.ordreCategorie = 0;
										p.typeProduit = 3;

									} else {
										Load2CardVoucher articlePB = new Load2CardVoucher();
										articlePB = DataManager.getInstance().getPersonalBenefitV2(idToDelete.intValue());
										if (articlePB != null) {
											p.libelleProduit = articlePB.getTextCart();
											p.idCategorie = 98001L;
											p.libelleCategorie = Shelf.PROMOTIONS_NAME;
											p.ordreCategorie = 0;
											p.typeProduit = 4;
										}
									}

								}


								p.id = v; // id produit api si on l'a
								p.idProduit = idToDelete;
								p.statut = 1;
								// The quantity is 1 here, while `fromShoppingList` sends 0 for a
								// removed article.
								p.qteProduit = 1;
								p.idClient = sl.getClientId();
								p.action = "U";
							}
							gen.listeProduits.add(p);
							DataManager.getInstance().suppressArticleIds.delete(gen.id);
						}
					}
				}
				catch (Exception e)
				{Log.e("<<<MAT>>>","SharedShoppingList erreur supression article");

				}


				retour.add(gen);
			}


		}

		// Mes liste à supprimer
		if (suppressListIds != null) {
			for (Integer isl : suppressListIds) {

				ApiShoppingList gen = new ApiShoppingList();
				if (isl > -1)
				{   gen.id = isl;
					gen.statut = 1;
					retour.add(gen);}

			}
			suppressListIds.clear();
		}

		return retour;

	}


	/**
	 * Permet de convertir une liste partagée en liste non partagée
	 *
	 * @param shoppingList      shoppingList to work with
	 * @param suppressListIds   list of ids to remove
	 * @param idClient     	client id number of the connected user
	 * @return ApiShoppingList object to be serialize
	 */
	public static ApiShoppingList fromSharedShoppingListToRemove(ShoppingList shoppingList, ArrayList<Integer> suppressListIds, String idClient, Long idContributor) {

		// Builds one upload object for a shared list, using the given client id and contributor.
		// Unlike `fromSharedShoppingList`, it does not send `panier`. Without a list, the result
		// is the last deletion stub from `suppressListIds`, or an empty object when there is none.
		ApiShoppingList retour = new ApiShoppingList();


		if (shoppingList != null) {

				ApiShoppingList gen = new ApiShoppingList();
				// Only an api id of -1 or above is copied; any lower value leaves `id` null.
				if (shoppingList.getApiId() > -1)
					gen.id = shoppingList.getApiId();
				gen.nom = shoppingList.getName();
				gen.idClient = idClient;
				gen.idContributeur = idContributor;
				gen.dateModif = new Date().getTime();

				gen.listeProduits = new ArrayList<>();

				for (Shelf shelf : shoppingList.getShelves()) {
					for (GenericArticle art : shelf.getArticles()) {
						ApiProduit p = new ApiProduit();
						Long v = null;

						try {
							if (gen.id != null && gen.id > -1)
								v = DataManager.getInstance().getSettings().load(""+gen.id+art.getId());
							if (v!=null && v>-1) {
								p.id = v; // id produit api si on l'a
								p.dateModif = shoppingList.getDate().getTime();
							}
							p.idProduit = art.getId();
							p.libelleProduit = art.getName();
						}
						catch (NullPointerException e)
						{Log.e("<<<MAT>>>","erreur from SharedShoppingList"+e.getMessage());}

						p.action = "U";
						p.idClient = idClient;
						p.idContributeur = idContributor;
						p.idCategorie = shelf.getId();
						p.libelleCategorie = shelf.getName();
						p.ordreCategorie = shelf.getOrderInShoppingList();
						p.ordreProduit = art.getOrderInShelf();
						p.qteProduit = art.getAmount();
						// A quantity below 1 sends `statut` 1, as in the other `from*` methods.
						if (art.getAmount() < 1)
							p.statut = 1;
						if (art.getClass().getCanonicalName().equals("com.zalrofen.moninter.model.CatalogArticle")) {
							try {
								p.urlPhoto = ((CatalogArticle.CatalogArticleImage) ((CatalogArticle)art).getArticleImages().get(0)).getSrcPicto();
							}
							catch (NullPointerException | IndexOutOfBoundsException e)
							{Log.e("<<<MAT>>>","SharedShoppingList erreur recup article image");
							}

							try
							{p.dateFinProspectus = DateHelper.parseCatalogFormat(DataManager.getInstance().getZoom((int) art.getId()).getValidityEndDate()).getTime();}
							catch (NullPointerException e)
							{Log.e("<<<MAT>>>","SharedShoppingList erreur recup article fin de validité 3nd try");
							}
							catch (NumberFormatException e)
							{Log.e("<<<MAT>>>","SharedShoppingList erreur recup article fin de validité 3nd try pb format");
							}
							try
							{p.idProspectus = ((CatalogArticle)art).getCatalogId();}
							catch (Exception e)
							{Log.e("<<<MAT>>>","SharedShoppingList erreur recup catalog id");
							}
						}

						// Adding product type ( Product , Coupons , Benefice)
						if (shelf.getId()==98001) {
							try {
								if (DataManager.getInstance().getPersonalBenefitV2((int)art.getId()) != null
										&& DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getId() != null
										&& Long.valueOf(DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getId()) == art.getId()){
										p.typeProduit = 4;
										p.urlPhoto = DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getImage();
										try{ p.dateFinProspectus = Long.valueOf(DataManager.getInstance().getPersonalBenefitV2((int)art.getId()).getEndDate()) * 1000;}
										catch (Exception e)
										{Log.e("<<<MAT>>>","SharedShoppingList erreur recup date fin catalog ");}
										try{ p.idProspectus = ((CatalogArticle)art).getCatalogId();}
										catch (Exception e)
										{Log.e("<<<MAT>>>","SharedShoppingList erreur recup catalog id");}

									}
									else p.typeProduit = 3;
							}
							catch (NullPointerException e)
							{
								p.typeProduit = 3;
							}
						}
						else if (shelf.getId()==99001) p.typeProduit = 2;
						else p.typeProduit = 1;



						gen.listeProduits.add(p);

					}

				}


				// Adding removes articles
				try
				{
					ArrayList<Long> uppressArti = null;
					// Removal rows follow `fromShoppingList`: quantity 0 and `statut` 1 under the
					// saved server product id.
					if (gen.id != null) uppressArti = DataManager.getInstance().suppressArticleIds.get(gen.id);

					if (uppressArti != null) {
						for (Long idToDelete : uppressArti) {
							Long v = null;
							ApiProduit p = new ApiProduit();
							if (gen.id != null && gen.id > -1)
								v = DataManager.getInstance().getSettings().load("" + gen.id + idToDelete);
							if (v!=null && v> -1) {// id produit api si on l'a

								Article articleDB = new Article();
								articleDB = DataManager.getInstance().getSqlUtils().getArticle(idToDelete);
								if (articleDB != null) {

									p.libelleProduit = articleDB.getName();
									p.idCategorie = articleDB.getShelfId();
									p.libelleCategorie = DataManager.getInstance().getCategory(articleDB.getShelfId()).getName();
									p.ordreCategorie = articleDB.getOrderInCategory();

									if (articleDB.getShelfId() == 99001L) p.typeProduit = 2;
									else
										p.typeProduit = 1; // ( c'est le cas le nominal )

								} else {

									CatalogDetails.Zoom articleZoom = new CatalogDetails.Zoom();
									articleZoom = DataManager.getInstance().getZoom(idToDelete.intValue());
									if (articleZoom != null) {

										p.libelleProduit = articleZoom.getInfo();
										p.idCategorie = 98001L;
										p.libelleCategorie = Shelf.PROMOTIONS_NAME;
										p.ordreCategorie = 0;
										p.typeProduit = 3;

									} else {
										Load2CardVoucher articlePB = new Load2CardVoucher();
										articlePB = DataManager.getInstance().getPersonalBenefitV2(idToDelete.intValue());
										if (articlePB != null) {
											p.libelleProduit = articlePB.getTextCart();
											p.idCategorie = 98001L;
											p.libelleCategorie = Shelf.PROMOTIONS_NAME;
											p.ordreCategorie = 0;
											p.typeProduit = 4;
										}
									}

								}


								p.id = v; // id produit api si on l'a
								p.idProduit = idToDelete;
								p.statut = 1;
								p.qteProduit = 0;
							}
							gen.listeProduits.add(p);
							DataManager.getInstance().suppressArticleIds.delete(gen.id);
						}
					}
				}
				catch (Exception e)
				{Log.e("<<<MAT>>>","SharedShoppingList erreur supression article");

				}


				// The built list object is the result. With a list given, the deletion stubs below
				// are created but never returned.
				retour = gen;



		}

		// Mes liste à supprimer
		if (suppressListIds != null) {
			for (Integer isl : suppressListIds) {

				ApiShoppingList gen = new ApiShoppingList();
				if (isl > -1)
				{   gen.id = isl;
					gen.statut = 1;
					// Without a list, each valid id replaces the result. For ids [4, 9], the
					// method returns the stub for 9.
					if (shoppingList == null) retour = gen;}

			}
			// The caller's ids are cleared only when no list was given. With a list, they are left
			// in place for a later call.
			if (shoppingList == null) suppressListIds.clear();
		}

		return retour;

	}

	/**
	 * Returns the internal product list itself, so changes made through it affect this object.
	 */
	public ArrayList<ApiProduit> getApiProduct() {
		return listeProduits;
	}

}
