/*
 * Represents a shopping-list article and moves it between three forms: a parcel, a compact
 * database string, and newly created user articles. getArticlesFromDb reads a ","/"#" encoded
 * string back into articles, with field positions given by the DB_*_INDEX constants. createArticle
 * builds an article the user typed in and stores it through the DataManager singleton. Its
 * negative id comes from generateOthersId, which asks the database through checkArticleIdinDB
 * until it finds an unused id. writeToParcel and the Parcel constructor must stay in the same
 * field order.
 */
package com.zalrofen.moninter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.utils.StringUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class Article extends GenericArticle implements Parcelable {

    /**
     * Position of each field within one "#"-separated article record read by getArticlesFromDb.
     */
    public static final int DB_ID_INDEX = 0;
    public static final int DB_NAME_INDEX = 1;
    public static final int DB_ID_CATEGORY_INDEX = 2;
    public static final int DB_ID_SHELF_INDEX = 3;
    public static final int DB_TOP_SELECTION_INDEX = 4;
    public static final int DB_PONDERATION_INDEX = 5;
    public static final int DB_SEARCH_NAME_INDEX = 6;

    private String levelName;

    @Key("topSelection")
    private boolean topSelection;

    @Key("idNiveau")
    private int level;

    private long categoryId;

    private String keyWords;

    /**
     * Digit length of a generated id before negation: the 8-digit 99001001 prefix plus a counter
     * zero-padded to the remaining 4 digits.
     */
    public static final int ID_MAX_LENGTH = 12;


    public Article() {

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Fields that are not
     * parcelled stay unset.
     */
    public Article(Parcel p) {
        this.categoryId = p.readLong();
        this.keyWords = p.readString();
        this.topSelection = p.readString().equals("true");
        this.level = p.readInt();
        this.levelName = p.readString();
        this.img = p.readString();
        this.id = p.readLong();
        this.name = p.readString();
        setSearchName(p.readString());
        this.shelfId = p.readLong();
        this.orderInCategory = p.readInt();
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public boolean isTopSelection() {
        return topSelection;
    }

    public void setTopSelection(boolean topSelection) {
        this.topSelection = topSelection;
    }

    /**
     * Field values are placed by their position, so StringTokenizer dropping empty tokens shifts
     * every later field down one index. Tokens after index 6 are ignored. Names and search names
     * store commas as COMMA_REPLACE, and that marker is turned back into "," here. A non-numeric
     * id, category, shelf or weight throws NumberFormatException. An empty input returns an empty
     * list.
     */
    public static ArrayList<Article> getArticlesFromDb(String concat) {
        ArrayList<Article> articleList = new ArrayList<Article>();

        // Articles are separated by "," and their fields by "#"
        StringTokenizer imageTokenizer = new StringTokenizer(concat, ",");
        while (imageTokenizer.hasMoreElements()) {
            Article article = new Article();
            int paramIndex = 0;
            String str = (String) imageTokenizer.nextElement();
            StringTokenizer paramsTokenizer = new StringTokenizer(str, "#");
            while (paramsTokenizer.hasMoreElements()) {
                String nextElement = (String) paramsTokenizer.nextElement();
                switch (paramIndex) {
                    case Article.DB_ID_INDEX:
                        article.setId(Long.valueOf(nextElement));
                        break;
                    case Article.DB_NAME_INDEX:
                        article.setName(nextElement.replaceAll("COMMA_REPLACE", ","));
                        break;

                    case Article.DB_ID_CATEGORY_INDEX:
                        long id_category = Long.valueOf(nextElement);
                        article.setCategoryId(id_category);
                        break;
                    case Article.DB_ID_SHELF_INDEX:
                        long id_shelf = Long.valueOf(nextElement);
                        article.setShelfId(id_shelf);
                        break;
                    case Article.DB_TOP_SELECTION_INDEX:
                        boolean top_selection = Boolean.valueOf(nextElement);
                        article.setTopSelection(top_selection);
                        break;
                    case Article.DB_PONDERATION_INDEX:
                        int ponderation = Integer.valueOf(nextElement);
                        article.setOrderInCategory(ponderation);
                        break;
                    case Article.DB_SEARCH_NAME_INDEX:
                        article.setSearchName(nextElement.replaceAll("COMMA_REPLACE", ","));
                        break;

                }
                paramIndex++;
            }
            articleList.add(article);
        }
        return articleList;
    }

    /**
     * Works for any text given as a name. The article's position in the category is the current
     * count of created articles, and it is inserted into the database before it is returned. The
     * id is negated.
     */
    public static Article createArticle(String articleName) {
        Article article = new Article();
        article.setName(articleName);
        article.setSearchName(StringUtils.getSearchStrings(articleName));
        int othersAmount = DataManager.getInstance().getCreatedArticlesAmount();
        article.setId(-generateOthersId(othersAmount));
        article.setCategoryId(99001001L);
        article.setOrderInCategory(othersAmount);
        article.setShelfId(99001L);
        article.setProductType(2);
        DataManager.getInstance().insertArticle(article);
        return article;
    }

    /**
     * With othersAmount 0, the counter "1" is padded to "0001", which gives 990010010001. If
     * -990010010001 is already in the database, the counter moves to "0002", and so on until a
     * free id is found. This keeps the result unique even when the count lags behind the rows.
     * Counters above 9999 are not padded and make longer ids.
     */
    private static long generateOthersId(int othersAmount) {
        StringBuilder builder = new StringBuilder();
        builder.append(99001001L);
        String number = String.valueOf(othersAmount + 1);
        while (number.length() < ID_MAX_LENGTH - String.valueOf(99001001L).length())
            number = '0' + number;
        builder.append(number);
        while (checkArticleIdinDB(-Long.valueOf(builder.toString()))) {
            builder = new StringBuilder();
            othersAmount++;
            builder.append(99001001L);
            number = String.valueOf(othersAmount + 1);
            while (number.length() < ID_MAX_LENGTH - String.valueOf(99001001L).length())
                number = '0' + number;
            builder.append(number);
        }
        return Long.valueOf(builder.toString());
    }

    /**
     * Looks up the negated id, since created articles are stored with negative ids; any row found
     * means the id is taken.
     */
    private static Boolean checkArticleIdinDB(Long articleId) {
        Article article = DataManager.getInstance().getSqlUtils().getArticle(articleId);
        if (article != null)
            return true;
        return false;
    }


    @Override
    public String toString() {
        return "Article - " + name + "/" + id + " - orderInCategory=" + orderInCategory + " - categoryId=" + categoryId + " - orderInShelf=" + orderInShelf
                + " - topSelection : " + topSelection + " - searchLibelle : " + searchName + " - keyWords : " + keyWords + ")";
    }

    /**
     * Two articles are equal only when both name and id match; the other fields are not compared.
     * name must be non-null on this side.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Article) {
            Article article = (Article) obj;
            return (name.equals(article.getName()) && id == article.getId());
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here needs a matching read at the same position in Article(Parcel).
     * topSelection is written as the string "true" or "false" and is parsed back by comparing
     * text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(categoryId);
        dest.writeString(keyWords);
        dest.writeString(topSelection ? "true" : "false");
        dest.writeInt(level);
        dest.writeString(levelName);
        dest.writeString(img);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(searchName);
        dest.writeLong(shelfId);
        dest.writeInt(orderInCategory);
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {

        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

}
