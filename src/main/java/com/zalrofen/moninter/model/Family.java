/*
 * Holds a category's list of articles. The list is filled either by the Google HTTP client from
 * the JSON key fils or by rebuilding the object from an Android Parcel. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.zalrofen.moninter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

import java.util.ArrayList;

public class Family extends Category implements Parcelable {

	public final static long FAMILY_PROMOTIONS_ID = 98001001;
	public final static long FAMILY_OTHERS_ID = 99001001;
	
	@Key("fils")
	private ArrayList<Article> articles; 
	
	public static final Parcelable.Creator<Family> CREATOR = new Parcelable.Creator<Family>() {
        public Family createFromParcel(Parcel in) {
            return new Family(in);
        }

        public Family[] newArray(int size) {
            return new Family[size];
        }
    };
    
	public Family() {
		articles = new ArrayList<Article>();
	}
	
	public Family(Parcel pc) {
		id = pc.readLong();
		name = pc.readString();
		articles = new ArrayList<Article>();
		pc.readTypedList(articles, Article.CREATOR);
		level = pc.readInt(); 
		levelName = pc.readString();
		parentId = pc.readLong();
		// isOpen travels as the text true or false because writeToParcel writes it that way.
		isOpen = pc.readString().equals("true");
	}
	
	public ArrayList<Article> getArticles() {
		return articles;
	}
	
	/**
	 * Joins article ids with commas; for example, ids 5, 7 and 9 give 5,7,9. It returns null
	 * rather than an empty string when the list is null or empty.
	 */
	public String getDataBaseArticleIdsList() {
		String ids = null;
		if(articles != null && !articles.isEmpty()) {
			ids = "";
			int i = 0;
			for(Article a : articles) {
				ids += String.valueOf(a.getId());
				if(i < (articles.size() - 1)) {
					ids += ",";
				}
				i++;
			}
		}
		return ids;
	}

	public void setArticles(ArrayList<Article> articles) {
		this.articles = articles;
	}
	
	public void addArticle(Article article) {
		if(articles != null && article != null) {
			articles.add(article);
		}
	}

	/**
	 * Nulls the list after emptying it. Later addArticle calls are then ignored and
	 * getDataBaseArticleIdsList returns null until setArticles supplies a new list.
	 */
	@Override
	public void clear() {
		if(articles != null) {
			articles.clear();
			articles = null;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeTypedList(articles);
		dest.writeInt(level);
		dest.writeString(levelName);
		dest.writeLong(parentId);
		dest.writeString(isOpen ? "true" : "false");
	}
}
