/*
 * Holds a personal benefit parsed from JSON through google-api-client @Key fields, with id as an
 * int and the dates as strings of seconds. toPreference writes ten of the fields into one
 * SEPARATOR-joined text, and fromPreference reads them back by the same positions, so their field
 * order must match. The date methods convert startDate or endDate from seconds to milliseconds,
 * either for java.util.Date or for DateHelper formatting. brands, categories and hideListButton
 * are not stored in the preference text.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class PersonalBenefit implements Serializable {

    private Boolean hideListButton = false;
    /**
     * Used as the joiner in toPreference and as the regular expression in fromPreference, so a
     * field containing two adjacent hyphens moves the later fields to the wrong positions on
     * reading.
     */
    public static final String SEPARATOR = "--";


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTextCart() {
        return textCart;
    }

    public void setTextCart(String textCart) {
        this.textCart = textCart;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public ArrayList<String> getBrands() {
        return brands;
    }

    public void setBrands(ArrayList<String> brands) {
        this.brands = brands;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    /**
     * A primitive int, so it is 0 when the JSON has no id and is never written as "null".
     */
    @Key("id")
    private int id;

    @Key("start")
    private String startDate;


    @Key("end")
    private String endDate;

    @Key("amount")
    private String amount;

    @Key("headline")
    private String headline;

    @Key("description")
    private String description;

    @Key("text_cart")
    private String textCart;

    @Key("image")
    private String image;

    @Key("image_thumb")
    private String imageThumb;

    @Key("brand_id")
    private String brandId;

    @Key("brands")
    private ArrayList<String> brands;

    @Key("categories")
    private ArrayList<String> categories;

    /**
     * startDate is seconds as decimal text: "1500.9" parses to 1500.9, longValue truncates it to
     * 1500, and multiplying gives 1500000 milliseconds; a null or non-numeric startDate throws.
     */
    public Date getDateStart() {
        Date date = new Date(Double.valueOf(startDate).longValue() * 1000);
        return date;
    }

    public Date getDateEnd() {
        Date date = new Date(Double.valueOf(endDate).longValue() * 1000);
        return date;
    }

    /**
     * These four formatters all read startDate, converted to milliseconds as in getDateStart, not
     * endDate.
     */
    public String getDuJourAuJour() {
        return DateHelper.getduJourAuJour((Double.valueOf(startDate).longValue() * 1000));
    }

    public String getLastDayOfMonth() {
        return DateHelper.getLastDayOfMonth((Double.valueOf(startDate).longValue() * 1000));
    }

    public String getFrenchMonth() {
        return DateHelper.getFrenchMonth((Double.valueOf(startDate).longValue() * 1000));
    }

    public String getYear() {
        return DateHelper.getYear((Double.valueOf(startDate).longValue() * 1000));
    }

    /**
     * Builds a one-line text of id, headline, description and amount, each preceded by a space.
     */
    public String showAvantage() {
        return (" avantage : " + id + " " + headline + " " + description + " " + amount);
    }

    /**
     * Writes id, startDate, endDate, amount, headline, description, textCart, image, imageThumb
     * and brandId in that order; a null field becomes the text "null", which fromPreference reads
     * back as that text.
     */
    public String toPreference() {
        String s = id + SEPARATOR + startDate + SEPARATOR + endDate + SEPARATOR + amount + SEPARATOR + headline + SEPARATOR + description + SEPARATOR + textCart + SEPARATOR + image + SEPARATOR + imageThumb + SEPARATOR + brandId;
        return s;

    }

    public void fromPreference(String s) {
        // A limit of -1 keeps trailing empty fields, so an empty brandId still gives 10 entries.
        String[] personalBenefitString = s.split(SEPARATOR, -1);
        // Integer.valueOf throws NumberFormatException for a non-numeric first entry, and a string
        // with fewer than ten entries throws ArrayIndexOutOfBoundsException; neither is caught.
        id = Integer.valueOf(personalBenefitString[0]);
        startDate = personalBenefitString[1];
        endDate = personalBenefitString[2];
        amount = personalBenefitString[3];
        headline = personalBenefitString[4];
        description = personalBenefitString[5];
        textCart = personalBenefitString[6];
        image = personalBenefitString[7];
        imageThumb = personalBenefitString[8];
        brandId = personalBenefitString[9];
        Logger.d("Récupération : " + toString());

    }

    /**
     * Uses the same ten fields and order as toPreference, joined with spaces; fromPreference logs
     * it.
     */
    @Override
    public String toString() {
        return (id + " " + startDate + " " + endDate + " " + amount +" "+ headline + " "+ description + " " + textCart + " " + image +" " + imageThumb + " " + brandId);
    }

    public Boolean getHideListButton() {
        return hideListButton;
    }

    public void setHideListButton(Boolean hideListButton) {
        this.hideListButton = hideListButton;
    }

}
