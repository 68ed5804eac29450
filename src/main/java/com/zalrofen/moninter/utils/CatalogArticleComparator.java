/*
 * Orders catalog articles by ascending position in their shelf, taking the difference of the two
 * order values.
 */
package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.CatalogArticle;

import java.util.Comparator;

public class CatalogArticleComparator implements Comparator<CatalogArticle> {

    public int compare(CatalogArticle article1, CatalogArticle article2) {

        return article1.getOrderInShelf() - article2.getOrderInShelf();
    }
}
