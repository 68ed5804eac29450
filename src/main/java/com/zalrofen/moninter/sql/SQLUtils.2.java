package com.zalrofen.moninter.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.Family;
import com.zalrofen.moninter.model.ImageCategory;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.Univers;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.StringUtils;

import java.util.ArrayList;

public class SQLUtils implements SQLTables
{
    private boolean needToClose = false;

    private boolean isCategorytInsertInProgress = false;
    private boolean isImageCategoryInsertInProgress = false;
    private boolean isPdvDatabaseInsertInProgress = false;
    private boolean isStoreInsertInProgress = false;
    private boolean isServiceDatabaseInsertInProgress = false;
    private boolean isCatalogInsertInProgress = false;
    private boolean isContributorInsertInProgress = false;
    private boolean isContributorRelationInsertInProgress = false;
    private SQLHelper sqlHelper;

    public boolean insertFoodDataBase(ArrayList<Category> categoryList) {

		if (categoryList == null ||categoryList.isEmpty())
		{return false;}
		
		isCategorytInsertInProgress = true;
        boolean result = false;
        SQLiteDatabase db = sqlHelper.getWritableDatabase() ;
        db.beginTransaction();

        try
        {
            for(Category category : categoryList)
            {
                insertCategory(category, db, false);
            }
            db.setTransactionSuccessful();
            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(db != null)
            {
                db.endTransaction() ;
            }
        }

		isCategorytInsertInProgress = false;
		if(needToClose)
        {
            close() ;
        }

		return result;
    }

    public boolean insertCategoryList(ArrayList<Category> categoryList) {

		if (categoryList == null ||categoryList.isEmpty())
		{return false;}
		
		isCategorytInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try
		{
			for(Category category : categoryList)
			{
                insertCategory(category, db, true);
			}
			db.setTransactionSuccessful();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isCategorytInsertInProgress = false;
		if(needToClose)
        {close() ;}

		return result;
	}

	private long insertCategory(Category category, SQLiteDatabase db, boolean withCategories)
	{
		long result = -1;
		if(category != null)
		{
			ContentValues dv = new ContentValues() ;
			if(category.getId() > -1)
            { dv.put("_id", category.getId()) ; }
			if(!TextUtils.isEmpty(category.getName()))
            {dv.put("libelle", category.getName()); }
			if(category.getLevel() > -1)
            {dv.put("id_niveau", category.getLevel()) ;}
			if(!TextUtils.isEmpty(category.getLevelName()))
            {dv.put("libelle_niveau", category.getLevelName()) ;}
			if (category.getParentId() > Category.UNDEFINED_PARENT)
            {dv.put("id_parent", category.getParentId()) ;}
			if(category.getPonderation() > -1)
            {dv.put("ponderation", category.getPonderation()) ;}
			if(!TextUtils.isEmpty(category.getImage()))
            {dv.put("imageUrl", category.getImage());}

			result = db.insertOrThrow("categorie", "", dv);

            if (withCategories)
            {
                switch (category.getLevel())
                {
                    case 0:
                        if (((Univers) category).getCategories() != null)
                        { insertCategoryList(((Univers) category).getCategories()); }
                        break;

                    case 1:
                        if (((Shelf) category).getCategories() != null)
                        { insertCategoryList(((Shelf) category).getCategories());}
                        break;

                    case 2:
                        if (((Family) category).getArticles() != null)
                        { insertArticleList(((Family) category).getArticles(), db);}
                        break;
                }
            }
            else if (category.getLevel() == 2 && ((Family) category).getArticles() != null)
            { insertArticleList(((Family) category).getArticles(), db); }

        }

		return result;
	}
    private long insertContributor(Contributor contributor, SQLiteDatabase db, Boolean isCurrenUSer) {


        long result = -1;
        if (contributor == null) {
            return result;
        }


        Logger.d(" insertion : contributeur " + contributor.getEmail());


            ContentValues dv = new ContentValues();
            dv.put("id_contributor", contributor.getId());
            dv.put("firstname", contributor.getFirstName());
            dv.put("email", contributor.getEmail());
            dv.put("actif", contributor.getStateValue());
            dv.put("supprimer", 0);
            if(isCurrenUSer)
                dv.put("islocal", 1);
            else
                dv.put("islocal", 0);

        Cursor c = db.query("contributeur", new String[] {"id_contributor"}, "id_contributor=?", new String[] {String.valueOf(contributor.getId())}, null, null, null);
        if (!c.moveToFirst())
        {
            c.close();
            result = db.insertOrThrow("contributeur", "", dv);
        }
        else
        {
            c.close();
            result = db.update("contributeur", dv, "id_contributor=?", new String[] {String.valueOf(contributor.getId())});
        }
            Logger.d("contributeur inséré ! " );

        return result;
    }

    public boolean insertContributor(Contributor contributor, Boolean isCurrentUser) {
        if (contributor == null)
        {
            return false;
        }

        isContributorInsertInProgress = true;
        boolean result = false;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        try
        {
            insertContributor(contributor, db, isCurrentUser);
            db.setTransactionSuccessful();
            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(db != null)
            {
                db.endTransaction() ;
            }
        }

        isContributorInsertInProgress = false;
        if(needToClose)
        {
            close() ;
        }

        return result;


    }

    private long insertContributorListRelation(Contributor contributor, SQLiteDatabase db )
    {
        long result = -1;
        if (contributor == null)
        {
            return result;
        }

        for(int idlist : contributor.getSharedListIds())
        {
            ContentValues dv = new ContentValues();
            dv.put("id_list", idlist);
            dv.put("statut",0);
            dv.put("id_contributor", contributor.getId());

            result = db.insertOrThrow("partage", "", dv);
        }


        return result;
    }

    public boolean insertContributorListRelation(Contributor contributor)
    {
        if (contributor == null)
        {
            return false;
        }

        isContributorRelationInsertInProgress = true;
        boolean result = false;
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        db.beginTransaction();

        try
        {
            insertContributorListRelation(contributor, db);
            db.setTransactionSuccessful();
            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(db != null)
            {
                db.endTransaction() ;
            }
        }

        isContributorRelationInsertInProgress = false;
        if(needToClose)
        {
            close() ;
        }

        return result;




    }


    public boolean insertOrUpdateImageCategory(ImageCategory imageCategory, SQLiteDatabase db) {
        if (imageCategory == null)
        {
            return false;
        }

        isImageCategoryInsertInProgress = true;
        boolean result = false;


        try {
            insertImageCategory(imageCategory, db);
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }


        isImageCategoryInsertInProgress = false;
        if (needToClose) {
            close();
        }

        return result;
    }


    private long insertImageCategory(ImageCategory imageCategory, SQLiteDatabase db)
    {
        long result = -1;
        if(imageCategory != null)
        {
            ContentValues dv = new ContentValues() ;
            if(imageCategory.getId() > -1)
            {dv.put("_id", imageCategory.getId()) ;}
            if(!TextUtils.isEmpty(imageCategory.getName()))
            {dv.put("libelle", imageCategory.getName()) ;}
            if(imageCategory.getImageType() > -1)
            {dv.put("type_image", imageCategory.getImageType()) ;}
            if(imageCategory.getCategoryId() > -1)
            {dv.put("id_category", imageCategory.getCategoryId());}

            Cursor c = db.query("image_categorie", new String[] {"_id"}, "_id='" + imageCategory.getId() + "'" , null, null, null, null ) ;
            if(!c.moveToFirst())
            {
                result = db.insertOrThrow("image_categorie", "", dv);
            }
            else
            {
                result = db.update("image_categorie", dv, "_id='" + imageCategory.getId() + "'", null);
            }
            c.close();

        }

        return result;
    }

	public boolean insertOrUpdateStore(Store store)
	{
		if (store == null)
        {return false;}

		isStoreInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try 
		{
			insertStore(store, db);
			db.setTransactionSuccessful();
			result = true;

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isStoreInsertInProgress = false;
		if(needToClose)
        {
        	close() ;
        }

		return result;
	}


	private long insertStore(Store store, SQLiteDatabase db) 
	{
		long result = -1;
		if(store != null)
		{
			ContentValues dv = new ContentValues() ;
			if(!TextUtils.isEmpty(store.getId()))
				dv.put("NUM", store.getId()) ;
			if(!TextUtils.isEmpty(store.getEns()))
				dv.put("ENS", store.getEns() );
			if(!TextUtils.isEmpty(store.getName()))
				dv.put("RAI", store.getName() );
			if(!TextUtils.isEmpty(store.getStreet()))
				dv.put("ADR", store.getStreet() );
			if(!TextUtils.isEmpty(store.getPostal()))
				dv.put("CP", store.getPostal() );
			if(!TextUtils.isEmpty(store.getCity()))
				dv.put("VIL", store.getCity() );
			if(!TextUtils.isEmpty(store.getTel()))
				dv.put("TEL", store.getTel() );
			if(!TextUtils.isEmpty(store.getLun()))
				dv.put("LUN", store.getLun() );
			if(!TextUtils.isEmpty(store.getMar()))
				dv.put("MAR", store.getMar() );
			if(!TextUtils.isEmpty(store.getMer()))
				dv.put("MER", store.getMer() );
			if(!TextUtils.isEmpty(store.getJeu()))
				dv.put("JEU", store.getJeu() );
			if(!TextUtils.isEmpty(store.getVen()))
				dv.put("VEN", store.getVen() );
			if(!TextUtils.isEmpty(store.getSam()))
				dv.put("SAM", store.getSam() );
			if(!TextUtils.isEmpty(store.getDim()))
				dv.put("DIM", store.getDim() );
			if(store.getLat() != 0)
				dv.put("LAT", store.getLat() );
			if(store.getLon() != 0)
				dv.put("LAT", store.getLon() );
			if(!TextUtils.isEmpty(store.getSvc()))
				dv.put("SRV", store.getSvc());
			if(!TextUtils.isEmpty(store.getApp()))
				dv.put("APP", store.getApp());
			if(!TextUtils.isEmpty(store.getClang()))
				dv.put("CLANG", store.getClang());
			Cursor c = db.query("PDV", new String[] {"NUM"}, "NUM=?" , new String[] {String.valueOf(store.getId())}, null, null, null ) ;
			if(!c.moveToFirst())
			{
				result = db.insertOrThrow("PDV", "", dv);
			}
			else
			{
				result = db.update("PDV", dv , "NUM=?", new String[] {String.valueOf(store.getId())}) ;
			}
			c.close();

		}

		return result;
	}

	public boolean insertOrUpdatePdvDatabase(ArrayList<String> data)
    {
		if (data == null)
        {return false;}

		isPdvDatabaseInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try
		{
			int length = data.size();
			for (int i =0; i< length; i++)
			{
				// Only store statements are run, "drive sa" ones excepted, plus the table purge
				if ((!TextUtils.isEmpty(data.get(i)) && data.get(i).contains("ITM_")  && !data.get(i).toLowerCase().contains("drive sa")) || data.get(i).contains("delete from PDV"))

				{
					db.execSQL(data.get(i));
				}
			}

			db.setTransactionSuccessful();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isPdvDatabaseInsertInProgress = false;
		if(needToClose)
        {
        	close() ;
        }

		return result;
	}

	public boolean insertOrUpdateServiceDatabase(ArrayList<String> data)
	{
		if (data == null)
        {return false;}

		isServiceDatabaseInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try
		{
			int length = data.size();
			for (int i =0; i< length; i++)
			{
				if (!TextUtils.isEmpty(data.get(i)))
                {db.execSQL(data.get(i));}
			}

			db.setTransactionSuccessful();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isServiceDatabaseInsertInProgress = false;
		if(needToClose)
        {
        	close() ;
        }

		return result;
	}

	public boolean insertOrUpdateCatalogList(ArrayList<CatalogDetails> catalogs)
	{
		if (catalogs == null || catalogs.isEmpty())
        {return false;}

		isCatalogInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try
		{
			for (CatalogDetails catalog : catalogs)
			{
				insertCatalog(catalog, db);
			}

			db.setTransactionSuccessful();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isCatalogInsertInProgress = false;
		if(needToClose)
        {
        	close() ;
        }

		return result;
	}

	public boolean insertOrUpdateCatalog(CatalogDetails catalog)
	{
		if (catalog == null)
        {return false;}

		isCatalogInsertInProgress = true;
		boolean result = false;
		SQLiteDatabase db = sqlHelper.getReadableDatabase() ;
		db.beginTransaction();

		try
		{
			insertCatalog(catalog, db);
			db.setTransactionSuccessful();
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if(db != null)
			{
				db.endTransaction() ;
			}
		}

		isCatalogInsertInProgress = false;
		if(needToClose)
        {
        	close() ;
        }

		return result;
	}


	private long insertCatalog(CatalogDetails catalog, SQLiteDatabase db)
	{
		long result = -1;
		if(catalog != null)
		{
			ContentValues dv = new ContentValues() ;
			if(catalog.getCatalogId() > -1) 
				dv.put("catalogid", catalog.getCatalogId()) ;
			if(!TextUtils.isEmpty(catalog.getName()))
				dv.put("name", catalog.getName()) ;
			if(!TextUtils.isEmpty(catalog.getZeroCouv()))
				dv.put("zero_couv", catalog.getZeroCouv()) ;
			if (!TextUtils.isEmpty(catalog.getCataloglink()))
				dv.put("cataloglink", catalog.getCataloglink());
			if(catalog.getTypeId() > -1) 
				dv.put("typeid", catalog.getTypeId()) ;
			if(!TextUtils.isEmpty(catalog.getStartDate()))
				dv.put("start_date", catalog.getStartDate()) ;
			if(!TextUtils.isEmpty(catalog.getEndDate()))
				dv.put("end_date", catalog.getEndDate()) ;
			if(!TextUtils.isEmpty(catalog.getValidityStartDate()))
				dv.put("validity_start_date", catalog.getValidityStartDate()) ;
			if(!TextUtils.isEmpty(catalog.getValidityEndDate()))
				dv.put("validity_end_date", catalog.getValidityEndDate()) ;
			if(!TextUtils.isEmpty(catalog.getFirstPage()))
				dv.put("first_page", catalog.getFirstPage()) ;
			if(catalog.getTotalPages() > -1)
				dv.put("total_pages", catalog.getTotalPages()) ;
			if(!TextUtils.isEmpty(catalog.getLastModified()))
				dv.put("last_modified", catalog.getLastModified()) ;

			if(catalog.getShops() != null && !catalog.getShops().isEmpty())
			{
				dv.put("shops", StringUtils.getStringFromStringList(catalog.getShops())) ;
			}
			if (catalog.getSections() != null && !catalog.getSections().isEmpty())
			{
				dv.put("sections", getStringFromSectionList(catalog.getSections()));
			}

			if (catalog.getPages() != null && !catalog.getPages().isEmpty())
			{
				dv.put("pages", getStringFromPageList(catalog.getPages()));
			}

			if (catalog.getPages() != null && !catalog.getPages().isEmpty())
			{
                for (CatalogDetails.Page page : catalog.getPages())
                {
                    if (page.getDoublePages() != null && !page.getDoublePages().isEmpty())
                    {
                        for (CatalogDetails.DoublePage doublePage : page.getDoublePages())
                        {
                            if (doublePage.getZooms() != null && !doublePage.getZooms().isEmpty())
                            {
                                for (CatalogDetails.Zoom zoom : doublePage.getZooms())
                                {insertOrUpdateZoom(zoom);}
                            }
                        }
                    }
                }
            }
			Cursor c = db.query("catalog", new String[] {"catalogid"}, "catalogid='" + catalog.getCatalogId() + "'" , null, null, null, null ) ;
			if(!c.moveToFirst())
			{
				result = db.insertOrThrow("catalog", "", dv);
			}
			else
			{
				result = db.update("catalog", dv, "catalogid='" + catalog.getCatalogId() + "'", null);
			}

			c.close();
		}

		return result;
	}
}
