/*
 * Rounding and formatting helpers for doubles, all static with no shared state. Two methods round
 * to two decimals and return a double. Two build text with a comma as the decimal separator and no
 * digit grouping, and isInteger decides when those print a bare whole number instead.
 */
package com.zalrofen.moninter.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DoubleUtils {

    public static double getRoundedTwoDecimalsDouble(double d){
        // Math.round rounds to the nearest long, so 1.236 becomes 123.6, then 124, then 1.24 after
        // the division.
        d = Math.round(100*d);
        return d /100;
    }
    public static double getRoundedSuperiorTwoDecimalsDouble(double d){
        // réplication de Math.ceil(100*d);
        d = Math.round(100*d+0.49);
        return d /100;
    }

    public static String getRoundedOneDecimalDouble(double d){
        // The optional digit drops a trailing zero, so 3.0 prints "3" and 3.14 prints "3,1".
        DecimalFormat df = new DecimalFormat("#.#");
        DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols(Locale.FRANCE);
        decimalSymbol.setDecimalSeparator(',');
        df.setGroupingUsed(false);
        df.setDecimalFormatSymbols(decimalSymbol);
        return df.format(d);
    }

    public static String getRoundedDoubleDecimalDouble(double d){
        String s;
        // Whole values skip the format, so 5.0 prints "5" rather than "5,00".
        if(isInteger(d)){
            s = String.valueOf((int) d);
        }else{
            // Two required decimals, so 5.5 prints "5,50".
            DecimalFormat df = new DecimalFormat("0.00");
            DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols(Locale.FRANCE);
            decimalSymbol.setDecimalSeparator(',');
            df.setGroupingUsed(false);
            df.setDecimalFormatSymbols(decimalSymbol);
            s = df.format(d);
        }
        return s;
    }
    public static String getDoubleDecimalDouble(double d){
        String s;
        if(isInteger(d)){
            s = String.valueOf((int) d);
        }else{
            DecimalFormat df = new DecimalFormat("0.00");
            DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols(Locale.FRANCE);
            decimalSymbol.setDecimalSeparator(',');
            df.setGroupingUsed(false);
            df.setDecimalFormatSymbols(decimalSymbol);
            s = df.format(d);
        }
        return s;
    }

    public static double getRoundedDouble(double d){
        return (double) Math.round(d);
    }

    public static boolean isInteger(double d) {
        // Infinities equal their own floor, hence the explicit exclusion; NaN never equals
        // anything, so it also returns false.
        if(d == Math.floor(d) && !Double.isInfinite(d)){
            return true;
        }
        return false;
    }
}
