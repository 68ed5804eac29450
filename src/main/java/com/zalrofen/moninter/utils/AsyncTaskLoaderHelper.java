/*
 * Returns the current epoch time in milliseconds cast to int, so only its low 32 bits remain.
 */
package com.zalrofen.moninter.utils;

import java.util.Calendar;

/**
 * Asynctaskloader helper
 */
public class AsyncTaskLoaderHelper {

    public static int getId() {
        return (int) Calendar.getInstance().getTimeInMillis();
    }

}
