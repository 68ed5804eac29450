/*
 * Models one node of a three-level category tree (levels 0, 1 and 2, given by the LEVEL_
 * constants) that two JSON parsers can fill: @Key names serve the Google HTTP client and
 * @SerializedName names serve Gson, and the two map some fields from different keys. Static
 * factories build fixed three-node chains linked by parentId. print walks the tree downward
 * through the Univers, Shelf and Family subclasses.
 */
package com.zalrofen.moninter.model;

import android.util.Log;

import com.google.api.client.util.Key;
import com.google.gson.annotations.SerializedName;
import com.zalrofen.moninter.com.URLBuilder;

import java.util.ArrayList;

public class Category {
	public static final int LEVEL_UNIVERS = 0;
	public static final int LEVEL_SHELF = 1;
	public static final int LEVEL_FAMILY = 2;

	public static String PROMOTIONS_NAME = "Promotion";
	public static String OTHERS_NAME = "Autre";
	public static int PROMOTIONS_PONDERATION = 0;
	/**
	 * -1 marks a category with no parent, distinct from the default parentId of 0.
	 */
	public static int UNDEFINED_PARENT = -1; // Pas de parent / Fils d'aucune
												// classe

	public static final String IMG_ASSETS_PATH = "categories img/";
	public static final String IMG_DEFAULT_ID = "category_default_img";
	public static final String IMG_FORMAT = ".png";

	/**
	 * The Google client reads the id from catalog_id, while Gson reads it from id.
	 */
	@Key("catalog_id")
	@SerializedName("id")
	protected long id;

	@Key("libelle")
	@SerializedName("libelle")
	protected String name;

	/**
	 * Both parsers read idNiveau, but the Google client stores it as the int level and Gson as the
	 * string levelName, so each parser fills only one of them from that key.
	 */
	@Key("idNiveau")
	protected int level;

	protected long parentId;

	@SerializedName("idNiveau")
	protected String levelName;

	@SerializedName("ponderation")
	protected int ponderation;

	protected boolean isOpen;

	@SerializedName("nomImage")
	protected String image;

	@SerializedName("motsCles")
	protected String keyWords;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public int getPonderation() {
		return ponderation;
	}

	public void setPonderation(int ponderation) {
		this.ponderation = ponderation;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * The stored image name goes through URLBuilder, whereas getImageDefaultAssetsPath builds a
	 * local path from the constants.
	 */
	public String getImageUrl() {
		return URLBuilder.getFoodDatabaseImageUrl(image);
	}

	/**
	 * Yields categories img/category_default_img.png; the factories below store only the file
	 * name, without the folder prefix.
	 */
	public static String getImageDefaultAssetsPath() {
		StringBuilder builder = new StringBuilder(IMG_ASSETS_PATH);
		builder.append(IMG_DEFAULT_ID);
		builder.append(IMG_FORMAT);
		return builder.toString();
	}

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	/**
	 * Returns a flat list in the order univers, shelf, family, linked by id only: the shelf's
	 * parentId 990010 equals the univers id, and the family's parentId 99001 equals the shelf id.
	 * No child list is filled, and each ponderation equals its node's id.
	 */
	public static ArrayList<Category> generateOthersCategories() {
		ArrayList<Category> others = new ArrayList<Category>();

		Univers univers = new Univers();
		univers.setId(990010);
		univers.setName(OTHERS_NAME);
		univers.setLevel(LEVEL_UNIVERS);
		univers.setPonderation(990010);
		univers.setImage(IMG_DEFAULT_ID + IMG_FORMAT);

		Shelf shelf = new Shelf();
		shelf.setId(99001);
		shelf.setName(OTHERS_NAME);
		shelf.setLevel(LEVEL_SHELF);
		shelf.setPonderation(99001);
		shelf.setImage(IMG_DEFAULT_ID + IMG_FORMAT);
		shelf.setParentId(990010);

		Family family = new Family();
		family.setId(99001001);
		family.setName(OTHERS_NAME);
		family.setLevel(LEVEL_FAMILY);
		family.setPonderation(99001001);
		family.setImage(IMG_DEFAULT_ID + IMG_FORMAT);
		family.setParentId(99001);

		others.add(univers);
		others.add(shelf);
		others.add(family);

		return others;
	}

	/**
	 * Same shape as the others chain, with ids 980010, 98001 and 98001001 linked the same way, but
	 * every node takes PROMOTIONS_PONDERATION.
	 */
	public static ArrayList<Category> generatePromotionsCategories() {
		ArrayList<Category> promotions = new ArrayList<Category>();

		Univers univers = new Univers();
		univers.setId(980010);
		univers.setName(PROMOTIONS_NAME);
		univers.setLevel(LEVEL_UNIVERS);
		univers.setPonderation(PROMOTIONS_PONDERATION);
		univers.setImage(IMG_DEFAULT_ID + IMG_FORMAT);

		Shelf shelf = new Shelf();
		shelf.setId(98001);
		shelf.setName(PROMOTIONS_NAME);
		shelf.setLevel(LEVEL_SHELF);
		shelf.setPonderation(PROMOTIONS_PONDERATION);
		shelf.setImage(IMG_DEFAULT_ID + IMG_FORMAT);
		shelf.setParentId(980010);

		Family family = new Family();
		family.setId(98001001);
		family.setName(PROMOTIONS_NAME);
		family.setLevel(LEVEL_FAMILY);
		family.setPonderation(PROMOTIONS_PONDERATION);
		family.setImage(IMG_DEFAULT_ID + IMG_FORMAT);
		family.setParentId(98001);

		promotions.add(univers);
		promotions.add(shelf);
		promotions.add(family);

		return promotions;
	}

	public void clear() {
	}

	@Override
	public String toString() {
		// For example, the others univers gives Univers - Autre (id = 990010) - ponderation :
		// 990010 - image : category_default_img.png.
		return getClass().getSimpleName() + " - " + name + " (id = " + id + ") - ponderation : " + ponderation
				+ " - image : " + image;
	}

	/**
	 * Logs this node under tag MFSC, then recurses: a univers or a shelf prints its categories,
	 * and a family logs each article's toString. The casts assume level matches the object's
	 * subclass. An unknown level logs the line without a prefix and stops there.
	 */
	public void print() {
		StringBuilder builder = new StringBuilder();
		switch (level) {
		case LEVEL_UNIVERS:
			builder.append(">>> UNIVERS");
			break;
		case LEVEL_SHELF:
			builder.append(">>> SHELF");
			break;
		case LEVEL_FAMILY:
			builder.append(">>> FAMILY");
			break;
		default:
			break;
		}
		builder.append(" - " + name);
		builder.append(" (id = " + id + ")");
		builder.append(" - level : " + level);
		builder.append(" - parentId : " + parentId);
		builder.append(" - ponderation : " + ponderation);
		Log.d("MFSC", ">>> " + builder.toString());

		switch (level) {
		case LEVEL_UNIVERS:
			if (((Univers) this).getCategories() != null && !((Univers) this).getCategories().isEmpty()) {
				for (Category shelf : ((Univers) this).getCategories()) {
					shelf.print();
				}
			}
			break;
		case LEVEL_SHELF:
			if (((Shelf) this).getCategories() != null && !((Shelf) this).getCategories().isEmpty()) {
				for (Category family : ((Shelf) this).getCategories()) {
					family.print();
				}
			}
			break;
		case LEVEL_FAMILY:
			if (((Family) this).getArticles() != null && !((Family) this).getArticles().isEmpty()) {
				for (Article article : ((Family) this).getArticles()) {
					Log.d("MFSC", ">>> " + article.toString());
				}
			}
			break;
		}
	}

}
