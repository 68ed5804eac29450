/*
 * Parses pipe-separated rows into category and article models. getCategoryListFromCSV reads the
 * bundled category file line by line and skips the header. It turns each row into a Univers, Shelf
 * or Family according to its level column, using the row's position in the file as its
 * ponderation. It stores the whole list through SQLUtils before returning it. The article and
 * ponderation parsers take single lines from the caller and use the column indexes defined here.
 */
package com.zalrofen.moninter.utils;

import android.content.Context;

import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.Category;
import com.zalrofen.moninter.model.Family;
import com.zalrofen.moninter.model.Shelf;
import com.zalrofen.moninter.model.Univers;
import com.zalrofen.moninter.sql.SQLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This helper reads .CSV files to handle sources (Category, Article, ...)
 */

public class CSVHelper {
    /**
     * Used as the StringTokenizer delimiter set, so every '|' character splits fields.
     */
    protected static final String SEPARATOR = "|";

    /**
     * Column positions in an article row.
     */
    protected static final int ROW_ARTICLE_ID = 0;
    protected static final int ROW_ARTICLE_NAME = 1;
    protected static final int ROW_ARTICLE_LEVEL = 2;
    protected static final int ROW_ARTICLE_LEVEL_NAME = 3;
    protected static final int ROW_ARTICLE_CATEGORY_ID = 4;
    protected static final int ROW_ARTICLE_KEY_WORDS = 5;
    protected static final int ROW_ARTICLE_TOP_SELECTION = 6;

    /**
     * Column positions in a category row; the parent id is only read for levels above 0.
     */
    protected static final int ROW_CATEGORY_ID = 0;
    protected static final int ROW_CATEGORY_NAME = 1;
    protected static final int ROW_CATEGORY_LEVEL = 2;
    protected static final int ROW_CATEGORY_LEVEL_NAME = 3;
    protected static final int ROW_CATEGORY_PARENT_ID = 4;

    /**
     * Column positions in a ponderation row.
     */
    protected static final int ROW_PONDERATION_ID = 0;
    protected static final int ROW_PONDERATION_VALUE = 1;

    public static ArrayList<Category> getCategoryListFromCSV(Context context, SQLUtils sqlUtils) throws IOException {

        // An IOException from opening or reading the asset reaches the caller, and nothing is
        // inserted in that case.
        InputStream file = context.getAssets().open("m_categorie.csv");
        InputStreamReader FileReader = new InputStreamReader(file);
        BufferedReader r = new BufferedReader(FileReader);

        String line;
        int lineNb = 0; // first line is the header
        ArrayList<Category> categoryList = new ArrayList<>();

        while ((line = r.readLine()) != null) {
            if (lineNb > 0) {
                Category c = getCategoryFromCSV(line);
                c.setPonderation(lineNb);
                categoryList.add(c);
            }
            lineNb++;
        }
        // The insert happens once, after the whole file has been parsed.
        sqlUtils.insertCategoryList(categoryList);
        return categoryList;
    }

    public static Category getCategoryFromCSV(String line) throws IOException {
        Category category = null;
        ArrayList<String> dataRow = new ArrayList<>();

        // Without returned delimiters, consecutive pipes collapse, so an empty field would shift
        // later columns left; for example, "5|Fruits|1|Rayon|2" yields five values.
        StringTokenizer token = new StringTokenizer(line, SEPARATOR);
        while (token.hasMoreElements()) {
            String value = (String) token.nextElement();
            dataRow.add(value);
        }

        // Level 0 builds a Univers, 1 a Shelf and 2 a Family; top-level rows get
        // Category.UNDEFINED_PARENT instead of a parent id.
        int level = Integer.valueOf(dataRow.get(ROW_CATEGORY_LEVEL));

        switch (level) {
            case 0:
                category = new Univers();
                break;
            case 1:
                category = new Shelf();
                break;
            case 2:
                category = new Family();
                break;
        }

        category.setId(Integer.valueOf(dataRow.get(ROW_CATEGORY_ID)));
        category.setName(dataRow.get(ROW_CATEGORY_NAME));
        category.setLevel(level);
        category.setLevelName(dataRow.get(ROW_CATEGORY_LEVEL_NAME));

        if (category.getLevel() > 0) {
            category.setParentId(Integer.valueOf(dataRow.get(ROW_CATEGORY_PARENT_ID)));
        } else {
            category.setParentId(Category.UNDEFINED_PARENT);
        }

        return category;
    }

    public static Article getArticleFromCSV(String line) throws IOException {

        ArrayList<String> dataRow = new ArrayList<>();

        // Delimiters come back as tokens so that two pipes in a row become an empty field. For
        // example, "7|Pommes||Fam|3|kw|1" gives "7", "Pommes", "", "Fam", "3", "kw", "1", keeping
        // every column in place.
        StringTokenizer token = new StringTokenizer(line, SEPARATOR, true);
        String previousElement = null;
        while (token.hasMoreElements()) {
            String value = (String) token.nextElement();
            if (!value.equals(SEPARATOR)) {
                dataRow.add(value);
            } else if (previousElement.equals(SEPARATOR)) {
                dataRow.add("");
            }
            previousElement = value;
        }

        Article article = new Article();
        article.setId(Long.valueOf(dataRow.get(ROW_ARTICLE_ID)));
        article.setName(dataRow.get(ROW_ARTICLE_NAME));
        article.setLevel(Integer.valueOf(dataRow.get(ROW_ARTICLE_LEVEL)));
        article.setLevelName(dataRow.get(ROW_ARTICLE_LEVEL_NAME));
        article.setCategoryId(Long.valueOf(dataRow.get(ROW_ARTICLE_CATEGORY_ID)));
        // Keywords come from the name, not from the key-words column. NFD splits accented letters
        // into a base letter plus a combining mark, and the regex drops every non-ASCII character,
        // so "Pâté" becomes "Pate" before getSearchStrings.
        article.setKeyWords(StringUtils.getSearchStrings(Normalizer.normalize(article.getName(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")));
        article.setTopSelection(StringUtils.toBoolean(dataRow.get(ROW_ARTICLE_TOP_SELECTION)));

        return article;
    }

    public static long getPonderationFromCSV(String line) throws IOException {
        ArrayList<String> dataRow = new ArrayList<>();

        // With delimiters returned and kept, separators sit at odd indexes, so index 0 holds the
        // first field as long as the line does not start with a pipe.
        StringTokenizer token = new StringTokenizer(line, SEPARATOR, true);
        while (token.hasMoreElements()) {
            String value = (String) token.nextElement();
            dataRow.add(value);
        }

        // Returns the first column as a long; text that is not a number throws
        // NumberFormatException.
        return Long.valueOf(dataRow.get(ROW_PONDERATION_ID));
    }
}
