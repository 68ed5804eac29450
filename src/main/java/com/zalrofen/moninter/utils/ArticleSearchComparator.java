package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.Article;

import java.util.Comparator;

/**
 * Comparator for article search results
 */
public class ArticleSearchComparator implements Comparator<Article> {

    private String search;

    public ArticleSearchComparator(final String search) {
        this.search = search;
    }

    @Override
    public int compare(final Article article1, final Article article2) {
        // Use search name index to compare
        final int index1 = article1.getSearchName().indexOf(search);
        final int index2 = article2.getSearchName().indexOf(search);

        int result = 1;

        // Equal indexes compare equal. This includes two articles that both lack the search.
        if (index1 == index2) {
            // Equals indexes
            result = 0;
        } else if (index1 == -1) {
            // article1 does not contains search : article1 > article2
            result = 1;
        } else if (index2 == -1) {
            // article2 does not contains search : article1 < article2
            result = -1;
        } else if (index1 > index2) {
            // search firstly found in article2 : article1 > article2
            result = 1;
        } else {
            // search firstly found in article1 : article1 < article2
            result = -1;
        }

        return result;
    }

}
