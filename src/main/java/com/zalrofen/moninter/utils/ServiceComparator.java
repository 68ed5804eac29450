/*
 * Orders Service objects by ascending ponderation, so a sorted list starts with the smallest
 * value.
 */
package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.Service;

import java.util.Comparator;

public class ServiceComparator implements Comparator<Service> {

    @Override
    public int compare(Service article1, Service article2) {
       return article1.getPonderation() - article2.getPonderation();
    }
}
