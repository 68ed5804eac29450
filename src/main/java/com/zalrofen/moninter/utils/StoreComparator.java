/*
 * Orders Store objects by ascending distance, subtracting values, so the smallest distance sorts
 * first.
 */
package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.Store;

import java.util.Comparator;

public class StoreComparator implements Comparator<Store> {

    @Override
    public int compare(Store store1, Store store2) {
        return store1.getDistance() - store2.getDistance();
    }
}
