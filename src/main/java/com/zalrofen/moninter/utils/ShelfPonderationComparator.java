/*
 * Orders Shelf objects by ascending ponderation, so a sorted list starts with the smallest value.
 */
package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.Shelf;

import java.util.Comparator;

public class ShelfPonderationComparator implements Comparator<Shelf> {

    @Override
    public int compare(Shelf shelf1, Shelf shelf2) {
        return shelf1.getPonderation() - shelf2.getPonderation();
    }
}
