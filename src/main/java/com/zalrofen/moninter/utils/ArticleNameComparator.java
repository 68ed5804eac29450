/*
 * Orders objects by name, reading it from either an Article or a CatalogArticle, so both kinds can
 * be sorted in one list.
 */
package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.Article;
import com.zalrofen.moninter.model.CatalogArticle;

import java.util.Comparator;

/**
 * Comparator of articles by name
 */
public class ArticleNameComparator implements Comparator<Object> {

    @Override
    public int compare(final Object article1, final Object article2) {

        String name1 = null;
        String name2 = null;

        if (article1 instanceof Article) {
            name1 = ((Article) article1).getName();
        }  else if (article1 instanceof CatalogArticle) {
            name1 = ((CatalogArticle) article1).getName();
        }

        if (article2 instanceof Article) {
            name2 = ((Article) article2).getName();
        }  else if (article2 instanceof CatalogArticle) {
            name2 = ((CatalogArticle) article2).getName();
        }

        // String.compareTo is case-sensitive and compares code points, so "Zeste" sorts before
        // "ail", since 'Z' (90) is below 'a' (97).
        return name1.compareTo(name2);

    }

}
