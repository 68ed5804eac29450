/*
 * Models a top-level category that groups child categories, which are read from the "fils" key
 * through the Google client's @Key mapping. Children are added through addShelf, which skips ones
 * already present, and getDataBaseShelvesIdsList joins their ids for storage. clear empties the
 * children recursively and then drops the list. Two instances are equal when both their name and
 * their id match.
 */
package com.zalrofen.moninter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

import java.util.ArrayList;

public class Univers extends Category implements Parcelable{

    public static final long UNIVERS_PROMOTIONS_ID = 980010;
    public static final long UNIVERS_OTHERS_ID = 990010;
    /**
     * Catégories composant l'univers
     */
    @Key("fils")
    private ArrayList<Category> categories;


    public Univers() {
        categories = new ArrayList<>();
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }


    public String getDataBaseShelvesIdsList() {
        // Returns null, not "", when there are no children; otherwise joins ids with commas in
        // list order, so children 3 and 7 give "3,7".
        String result = null;
        if (categories != null && !categories.isEmpty()) {
            result = "";
            int position = 0;
            for (Category c : categories) {
                result += String.valueOf(c.getId());
                if (position < categories.size() - 1) {
                    result += ",";
                }
                position++;
            }
        }
        return result;
    }


    public void addShelf(Shelf shelf) {
        // Does nothing once clear has set categories to null; duplicates are detected with equals.
        if (categories != null && !categories.contains(shelf)) {
            categories.add(shelf);
        }
    }

    /**
     * Nettoyage des données
     */
    @Override
    public void clear() {
        if (categories != null) {
            for (Category s : categories) {
                s.clear();
            }
            categories.clear();
            // With categories null, later addShelf calls are ignored and getDataBaseShelvesIdsList
            // returns null.
            categories=null;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Univers) {
            Univers univers = (Univers) o;
            if (this.name.equals(univers.getName()) && this.id == univers.getId()) {
                result = true;
            }
        }
        return result;
    }


    /**************************************************************************
     *
     *                               PARCELABLE
     *
     **************************************************************************/

    /**
     * Constructeur Parcelable
     */
    public Univers(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public static final Parcelable.Creator<Univers> CREATOR = new Parcelable.Creator<Univers>() {
        public Univers createFromParcel(Parcel in) {
            return new Univers(in);
        }

        public Univers[] newArray(int size) {
            return new Univers[size];
        }
    };

}
