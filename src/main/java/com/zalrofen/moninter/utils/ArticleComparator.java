/*
 * Orders articles ascending by order in category, returning the difference of the two values so
 * the smaller value sorts first.
 */
package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.GenericArticle;

import java.util.Comparator;

/**
 * Comparator of articles by order in category
 */
public class ArticleComparator implements Comparator<GenericArticle> {

    @Override
    public int compare(final GenericArticle object1, final GenericArticle object2) {
        return object1.getOrderInCategory() - object2.getOrderInCategory();
    }

}
