/*
 * Holds one voucher record whose fields are filled from JSON by the google-api-client @Key
 * mapping, almost all kept as raw strings. toPreference flattens the record into one text joined
 * with SEPARATOR, and fromPreference splits such a text back into the same fields by position, so
 * the two must list the fields in the same order. The date getters treat end as a count of seconds
 * and hand milliseconds to DateHelper for formatting. hideListButton is local state that the
 * preference text does not carry.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class Load2CardVoucher implements Serializable {
    /**
     * Joins the fields in toPreference and is also the regular expression fromPreference splits
     * on, so a field whose text contains two hyphens in a row shifts every later index when it is
     * read back.
     */
    public static final String SEPARATOR = "--";

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Key("id")
    private String id;

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    @Key("delivery_id")
    private String deliveryId;

    public void setOfferTypeId(String offerTypeId) {
        this.offerTypeId = offerTypeId;
    }

    @Key("offer_type_id")
    private String offerTypeId;

    public void setPrecedence(String precedence) {
        this.precedence = precedence;
    }

    @Key("precedence")
    private String precedence;

    public void setStart(String start) {
        this.start = start;
    }

    @Key("start")
    private String start;

    public void setEnd(String end) {
        this.end = end;
    }

    @Key("end")
    private String end;

    public void setDtpCode(String dtpCode) {
        this.dtpCode = dtpCode;
    }

    @Key("dtp_code")
    private String dtpCode;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Key("amount")
    private String amount;

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Key("uri")
    private String uri;

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    @Key("name")
    private String name;

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    @Key("headline")
    private String headline;

    public void setDescription(String description) {
        this.description = description;
    }

    @Key("description")
    private String description;

    public void setTextCart(String textCart) {
        this.textCart = textCart;
    }

    @Key("text_cart")
    private String textCart;

    public void setTextCode(String textCode) {
        this.textCode = textCode;
    }

    @Key("text_code")
    private String textCode;

    public void setAge(String age) {
        this.age = age;
    }

    @Key("age")
    private String age;

    public void setUrlMore(String urlMore) {
        this.urlMore = urlMore;
    }

    @Key("url_more")
    private String urlMore;

    public void setImage(String image) {
        this.image = image;
    }

    @Key("image")
    private String image;

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    @Key("image_thumb")
    private String imageThumb;

    public void setIsVisibleUntargeted(String isVisibleUntargeted) {
        this.isVisibleUntargeted = isVisibleUntargeted;
    }

    @Key("is_visible_untargeted")
    private String isVisibleUntargeted;

    public void setIsGeo(String isGeo) {
        this.isGeo = isGeo;
    }

    @Key("is_geo")
    private String isGeo;

    public void setIsCarried(String isCarried) {
        this.isCarried = isCarried;
    }

    @Key("is_carried")
    private String isCarried;

    public void setIsAward(String isAward) {
        this.isAward = isAward;
    }

    @Key("is_award")
    private String isAward;

    public void setHasAward(String hasAward) {
        this.hasAward = hasAward;
    }

    @Key("has_award")
    private String hasAward;

    public void setItmCode(String itmCode) {
        this.itmCode = itmCode;
    }

    public String getItmCode() {
        return itmCode;
    }

    @Key("itm_code")
    private String itmCode;

    public void setCapUSer(String capUSer) {
        this.capUSer = capUSer;
    }

    @Key("cap_user")
    private String capUSer;

    public void setCapMachine(String capMachine) {
        this.capMachine = capMachine;
    }

    @Key("cap_machine")
    private String capMachine;

    public void setCreated(String created) {
        this.created = created;
    }

    @Key("created")
    private String created;

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    @Key("updated")
    private String updated;

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    @Key("brand_id")
    private String brandId;

    public void setBrands(ArrayList<String> brands) {
        this.brands = brands;
    }

    @Key("brands")
    private ArrayList<String> brands;

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    @Key("categories")
    private ArrayList<String> categories;

    public void setPrints(Long prints) {
        this.prints = prints;
    }

    /**
     * prints and printsCap are the only mapped number fields; fromPreference reads them back with
     * Long.parseLong.
     */
    @Key("prints")
    private Long prints;

    public void setPrintsCap(Long printsCap) {
        this.printsCap = printsCap;
    }

    @Key("prints_cap")
    private Long printsCap;

    public ArrayList<String> getBrands() {
        return brands;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    /**
     * Stays -1 until setOrderForLoaded or fromPreference sets it; it is the last entry of the
     * preference string.
     */
    private int orderForLoaded = -1;

    /**
     * Writes 34 fields in a fixed order. Index 0 is id. Indexes 29 and 30 hold only the first
     * brand and the first category, 31 and 32 the print counts, and 33 orderForLoaded. A null or
     * empty brands or categories list is written as the text "null". A null field is written as the
     * text "null". Keep this order in step with fromPreference.
     */
    public String toPreference() {
        String s = id + SEPARATOR + deliveryId + SEPARATOR + offerTypeId + SEPARATOR + precedence + SEPARATOR + start + SEPARATOR + end + SEPARATOR + dtpCode + SEPARATOR + amount + SEPARATOR + uri + SEPARATOR + name + SEPARATOR + headline + SEPARATOR + description + SEPARATOR + textCart + SEPARATOR + textCode + SEPARATOR + age + SEPARATOR + urlMore + SEPARATOR + image + SEPARATOR + imageThumb + SEPARATOR + isVisibleUntargeted + SEPARATOR + isGeo + SEPARATOR + isCarried + SEPARATOR + isAward + SEPARATOR + hasAward + SEPARATOR + itmCode + SEPARATOR + capUSer + SEPARATOR + capMachine + SEPARATOR + created + SEPARATOR + updated + SEPARATOR + brandId + SEPARATOR + (brands == null || brands.isEmpty() ? null : brands.get(0)) + SEPARATOR + (categories == null || categories.isEmpty() ? null : categories.get(0)) + SEPARATOR + prints + SEPARATOR + printsCap + SEPARATOR + String.valueOf(orderForLoaded);
        return s;
    }

    /**
     * Reads a string from toPreference back into this object, index by index. The single-argument
     * split drops trailing empty entries, and the text "null" written for a null field comes back
     * as that text, not as null.
     */
    public void fromPreference(String s) {
        try {
            String[] personalBenefitString = s.split(SEPARATOR);
            id = personalBenefitString[0];
            deliveryId = personalBenefitString[1];
            offerTypeId = personalBenefitString[2];
            precedence = personalBenefitString[3];
            start = personalBenefitString[4];
            end = personalBenefitString[5];
            dtpCode = personalBenefitString[6];
            amount = personalBenefitString[7];
            uri = personalBenefitString[8];
            name = personalBenefitString[9];
            headline = personalBenefitString[10];
            description = personalBenefitString[11];
            textCart = personalBenefitString[12];
            textCode = personalBenefitString[13];
            age = personalBenefitString[14];
            urlMore = personalBenefitString[15];
            image = personalBenefitString[16];
            imageThumb = personalBenefitString[17];
            isVisibleUntargeted = personalBenefitString[18];
            isGeo = personalBenefitString[19];
            isCarried = personalBenefitString[20];
            isAward = personalBenefitString[21];
            hasAward = personalBenefitString[22];
            itmCode = personalBenefitString[23];
            capUSer = personalBenefitString[24];
            capMachine = personalBenefitString[25];
            created = personalBenefitString[26];
            updated = personalBenefitString[27];
            brandId = personalBenefitString[28];
            // brands and categories become one-element lists holding only the stored first entry,
            // which is the text "null" when the list was null or empty on writing.
            ArrayList<String> tempBrand = new ArrayList<>();
            tempBrand.add(personalBenefitString[29]);
            brands = tempBrand;
            ArrayList<String> tempCat = new ArrayList<>();
            tempCat.add(personalBenefitString[30]);
            categories = tempCat;
            // A print count stored as "null" makes Long.parseLong throw NumberFormatException, and
            // a string with fewer than 33 entries throws ArrayIndexOutOfBoundsException; neither
            // is caught here, so both reach the caller with the fields before that index already
            // overwritten.
            prints = Long.parseLong(personalBenefitString[31]);
            printsCap = Long.parseLong(personalBenefitString[32]);

            // A string with only 33 entries leaves orderForLoaded at its current value, which is
            // -1 unless it was set earlier.
            if (personalBenefitString.length > 33) {
                orderForLoaded = Integer.parseInt(personalBenefitString[33]);
            }


            // This class has no toString override, so this logs the Object default of class name
            // and hash code.
            Logger.d("Récupération : " + toString());
        } catch (StackOverflowError e) {
            DataManager dataManager = DataManager.getInstance();
            dataManager.alternateClearAllPersonnalBenefit();
        }
    }

    public String getTextCart() {
        return textCart;
    }

    public String getEndDate() {
        return end;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * end holds seconds as decimal text: Double.valueOf parses it, longValue drops the fraction
     * and the product gives milliseconds, so "1500.9" becomes 1500 and then 1500000 before
     * DateHelper formats it. A null end throws NullPointerException and a non-numeric one
     * NumberFormatException; the other DateHelper getters below convert end the same way.
     */
    public String getFrenchMonth() {
        return DateHelper.getFrenchMonth((Double.valueOf(end).longValue() * 1000));
    }

    public String getDuJourAuJour() {
        return DateHelper.getduJourAuJour((Double.valueOf(end).longValue() * 1000));
    }

    public String getDescription() {
        return description;
    }

    public String getHeadline() {
        return headline;
    }

    public String getStartDate() {
        return start;
    }

    /**
     * Not part of the preference string, so fromPreference leaves it as it was and a new object
     * starts with false.
     */
    private Boolean hideListButton = false;

    public Boolean getHideListButton() {
        return hideListButton;
    }

    public void setHideListButton(Boolean hideListButton) {
        this.hideListButton = hideListButton;
    }

    public String getLastDayOfMonth() {
        return DateHelper.getLastDayOfMonth((Double.valueOf(end).longValue() * 1000));
    }

    public String getYear() {
        return DateHelper.getYear((Double.valueOf(end).longValue() * 1000));
    }

    public String getUpdated() {
        return updated;
    }

    public int getOrderForLoaded() {
        return orderForLoaded;
    }

    public void setOrderForLoaded(int orderForLoaded) {
        this.orderForLoaded = orderForLoaded;
    }


}
