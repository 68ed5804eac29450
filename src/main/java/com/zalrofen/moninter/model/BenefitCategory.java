/*
 * Holds one benefit category as mapped from JSON, with every field stored as a String. It can be
 * moved in two ways. The twelve strings go through a Parcel, in the same order in writeToParcel
 * and in the Parcel constructor. Eleven of them are also joined with "--" into one preference
 * string by toPreference and split back by fromPreference. A save and restore through preferences
 * therefore drops precedence, which the preference form does not carry.
 */
package com.zalrofen.moninter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class BenefitCategory implements Parcelable, Serializable {

    /**
     * Joins fields in toPreference and splits them again in fromPreference; both must use the same
     * value.
     */
    public static final String SEPARATOR = "--";

    public static final Parcelable.Creator<BenefitCategory> CREATOR = new Parcelable.Creator<BenefitCategory>() {
        @Override
        public BenefitCategory createFromParcel(Parcel in) {
            return new BenefitCategory(in);
        }

        @Override
        public BenefitCategory[] newArray(int size) {
            return new BenefitCategory[size];
        }
    };

    /**
     * Counts and timestamps are kept as the JSON strings, so callers must parse them before doing
     * arithmetic or ordering.
     */
    @Key("id")
    private String id;

    @Key("hidden")
    private String hidden;

    @Key("precedence")
    private String precedence;

    @Key("uri")
    private String uri;

    @Key("name")
    private String name;

    @Key("keywords")
    private String keyword;

    @Key("h1")
    private String h1;

    @Key("count_offers")
    private String offersCount;

    @Key("count_pah")
    private String pathCount;

    @Key("count_ltc")
    private String ltcCount;

    @Key("created")
    private String created;

    @Key("updated")
    private String updated;


    public BenefitCategory() {

    }

    /**
     * Reads the twelve strings in the exact order writeToParcel writes them; moving a line on
     * either side makes the fields trade values.
     */
    public BenefitCategory(Parcel parcel) {
        this.id = parcel.readString();
        this.hidden = parcel.readString();
        this.precedence = parcel.readString();
        this.uri = parcel.readString();
        this.name = parcel.readString();
        this.keyword = parcel.readString();
        this.h1 = parcel.readString();
        this.offersCount = parcel.readString();
        this.pathCount = parcel.readString();
        this.ltcCount = parcel.readString();
        this.created = parcel.readString();
        this.updated = parcel.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(hidden);
        dest.writeString(precedence);
        dest.writeString(uri);
        dest.writeString(name);
        dest.writeString(keyword);
        dest.writeString(h1);
        dest.writeString(offersCount);
        dest.writeString(pathCount);
        dest.writeString(ltcCount);
        dest.writeString(created);
        dest.writeString(updated);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getPrecedence() {
        return precedence;
    }

    public void setPrecedence(String precedence) {
        this.precedence = precedence;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getOffersCount() {
        return offersCount;
    }

    public void setOffersCount(String offersCount) {
        this.offersCount = offersCount;
    }

    public String getH1() {
        return h1;
    }

    public void setH1(String h1) {
        this.h1 = h1;
    }

    public String getPathCount() {
        return pathCount;
    }

    public void setPathCount(String pathCount) {
        this.pathCount = pathCount;
    }

    public String getLtcCount() {
        return ltcCount;
    }

    public void setLtcCount(String ltcCount) {
        this.ltcCount = ltcCount;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * precedence is left out, so it is null after fromPreference fills a new object. String
     * concatenation turns a null field into the text "null", which comes back as that four-letter
     * string, not as null. For example id "7", hidden "0" and the rest "x" give
     * "7--0--x--x--x--x--x--x--x--x--x".
     */
    public String toPreference() {
        return id + SEPARATOR +
                hidden + SEPARATOR +
                uri + SEPARATOR +
                name + SEPARATOR +
                keyword + SEPARATOR +
                h1 + SEPARATOR +
                offersCount + SEPARATOR +
                pathCount + SEPARATOR +
                ltcCount + SEPARATOR +
                created + SEPARATOR +
                updated;
    }

    /**
     * The eleven fields must match toPreference in order. A field containing "--" moves the later
     * fields along. Trailing empty strings are kept, but fewer than eleven parts makes the index
     * lookup throw ArrayIndexOutOfBoundsException.
     */
    public void fromPreference(String cardsString) {
        // Index 0 is id and index 10 is updated, following the toPreference order. Any previous
        // precedence value is left as it was, because it has no slot in the preference string.
        String[] personalBenefitString = cardsString.split(SEPARATOR, -1);
        this.id = personalBenefitString[0];
        this.hidden = personalBenefitString[1];
        this.uri = personalBenefitString[2];
        this.name = personalBenefitString[3];
        this.keyword = personalBenefitString[4];
        this.h1 = personalBenefitString[5];
        this.offersCount = personalBenefitString[6];
        this.pathCount = personalBenefitString[7];
        this.ltcCount = personalBenefitString[8];
        this.created = personalBenefitString[9];
        this.updated = personalBenefitString[10];

    }

}
