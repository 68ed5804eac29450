/*
 * Sorts catalogs newest first: a later validity start date compares as smaller and equal dates
 * give 0, so a sorted list begins with the most recent catalog.
 */
package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.CatalogDetails;

import java.util.Comparator;

public class CatalogComparator implements Comparator<CatalogDetails> {

    public int compare(CatalogDetails catalog1, CatalogDetails catalog2) {

        int returnedResult;

        if (catalog1.getValidityStartDateParsed().equals(catalog2.getValidityStartDateParsed())) {
            returnedResult = 0;
        } else if (catalog1.getValidityStartDateParsed().after(catalog2.getValidityStartDateParsed())) {
            returnedResult = -1;
        } else {
            returnedResult = 1;
        }
        return returnedResult;
    }
}
