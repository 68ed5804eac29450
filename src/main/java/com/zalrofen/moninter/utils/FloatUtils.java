package com.zalrofen.moninter.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FloatUtils {

    /** 2 décimales; arrondi au centième le plus proche */
    public static float getRoundedTwoDecimalsFloat(float f) {
        // Math.round on a float returns an int, which is then divided back: 2.346 gives 234.6,
        // rounded to 235, so 2.35.
        float tempFloat = (float) (Math.round(100 * f));
        return tempFloat / 100;
    }
    /** 2 décimales; arrondi supérieur au centième */
    public static float getRoundedSuperiorTwoDecimalsFloat(float f) {
        // Adding 0.49 before rounding pushes any leftover of 0.01 cent or more up: 1.231 gives
        // 123.59, so 1.24, while an exact 1.23 gives 123.49 and stays 1.23.
        float tempFloat = (float) (Math.round(100 * f + 0.49));
        return tempFloat / 100;
    }
    /** Une décimale au plus, avec la virgule comme séparateur */
    public static String getRoundedOneDecimalFloat(float d) {
        // "#.#" drops a zero decimal: 2.0 gives "2", 2.46 gives "2,5".
        DecimalFormat format = new DecimalFormat("#.#");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.FRANCE);
        symbols.setDecimalSeparator(',');
        format.setGroupingUsed(false);
        format.setDecimalFormatSymbols(symbols);
        return format.format(d);
    }



    /**
     * Sans décimales si la valeur est entière, sinon 2 décimales avec la virgule comme séparateur
     * */
    public static String getRoundedDoubleDecimalFloat(float d) {
        String ret;
        if(isInteger(d)) {
            ret = String.valueOf((int) d);
        } else {
            // "0.00" always shows two decimals: 2.5 gives "2,50".
            DecimalFormat format = new DecimalFormat("0.00");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.FRANCE);
            symbols.setDecimalSeparator(',');
            format.setGroupingUsed(false);
            format.setDecimalFormatSymbols(symbols);
            ret = format.format(d);
        }
        return ret;
    }
    public static float getRoundedFloat(float d) {
        return Math.round(d);
    }

    public static boolean isInteger(float d){
        // Infinity equals its own floor, hence the explicit check; NaN fails the equality and is
        // never an integer.
        return d == Math.floor(d) && !Float.isInfinite(d);
    }
}
