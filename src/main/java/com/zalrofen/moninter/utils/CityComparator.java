/*
 * Orders city names by String.compareTo, which compares them case-sensitively by character code.
 */
package com.zalrofen.moninter.utils;

import java.util.Comparator;

public class CityComparator implements Comparator<String> {
     
	@Override
    public int compare(String string1, String string2) {
		
        return string1.compareTo(string2);
    }
}
