/*
 * Sorts Load2CardVoucher objects in ascending order of getOrderForLoaded(), using Integer.compare,
 * so large values cannot overflow the way subtraction could.
 */
package com.zalrofen.moninter.utils;

import android.annotation.SuppressLint;

import com.zalrofen.moninter.model.Load2CardVoucher;

import java.util.Comparator;

public class LoadedVoucherComparator implements Comparator<Load2CardVoucher> {

    @SuppressLint("NewApi")
    @Override
    public int compare(Load2CardVoucher r1, Load2CardVoucher r2) {
        return Integer.compare(r1.getOrderForLoaded(), r2.getOrderForLoaded());
    }
}
