/*
 * Describes an image linked to a category and rebuilds lists of such images from one stored text.
 * getImageCategoriesFromDb splits the text into records at commas, then splits each record into
 * fields at #, and assigns each field by its position.
 */
package com.zalrofen.moninter.model;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ImageCategory {
	
	/**
	 * Positions of the fields inside one #-separated record. The parser's switch relies on these
	 * exact values.
	 */
	public static final int DB_ID_INDEX = 0;
	public static final int DB_NAME_INDEX = 1;
	public static final int DB_IMAGE_TYPE_INDEX = 2;
	public static final int DB_IMAGE_ID_CATEGORY = 3;

	private long id;
	private long categoryId;
	private int imageType;
	private String name;

	public ImageCategory() {}
	
	public ImageCategory(String aName) {
		name = aName;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getCategoryId() {
		return categoryId;
	}
	
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}
	
	public int getImageType() {
		return imageType;
	}
	
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Each comma-separated record becomes one object; for example, 4#FruitsCOMMA_REPLACEVeg#1#12
	 * gives id 4, name Fruits,Veg, type 1 and category 12. StringTokenizer skips repeated
	 * delimiters, so an empty field shifts later values one position earlier. Trailing fields that
	 * are missing keep their defaults, and a non-numeric id, type or category throws
	 * NumberFormatException.
	 */
	public static ArrayList<ImageCategory> getImageCategoriesFromDb(final String imageCategoriesListFromDb) {
		ArrayList<ImageCategory> images = new ArrayList<ImageCategory>();
		StringTokenizer imageTokenizer = new StringTokenizer(imageCategoriesListFromDb, ",");
		while(imageTokenizer.hasMoreElements()) {
			int paramIndex = 0;
			ImageCategory imageCategory = new ImageCategory();
			final String item = (String) imageTokenizer.nextElement();
			StringTokenizer paramsTokenizer = new StringTokenizer(item, "#");
			while(paramsTokenizer.hasMoreElements()) {
				switch (paramIndex) {
				case DB_ID_INDEX:
					imageCategory.setId(Long.valueOf((String) paramsTokenizer.nextElement()));
					break;
				case DB_NAME_INDEX:
					// A comma inside a name would end the record early, so names carry the
					// COMMA_REPLACE marker, which is turned back into a comma here.
					imageCategory.setName(((String) paramsTokenizer.nextElement()).replaceAll("COMMA_REPLACE", ","));
					break;
				case DB_IMAGE_TYPE_INDEX:
					imageCategory.setImageType(Integer.valueOf((String) paramsTokenizer.nextElement()));
					break;
				case DB_IMAGE_ID_CATEGORY:
					imageCategory.setCategoryId(Long.valueOf((String) paramsTokenizer.nextElement()));
					break;

				default:
					break;
				}
				paramIndex++;
			}
			images.add(imageCategory);
		}
		return images;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " - name : " + name + ", categoryId : " + categoryId;
	}
}
