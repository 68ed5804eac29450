/*
 * Answers screen-size and API-level questions from the context's resources and Build.VERSION.
 */
package com.zalrofen.moninter.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Screen size and platform version checks.
 */
public class UIUtils {

	public static boolean isLargeScreen(Context context) {
		// The mask isolates the size bits of screenLayout. Each size is a distinct value, so an
		// xlarge screen gives false here.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isXLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * True when the platform is strictly newer than the given API level.
	 */
	public static boolean isAfterVersion(int version) {
		// isAfterVersion(16) is false on API 16 and true from 17 on.
		return Build.VERSION.SDK_INT > version;
	}

	public static boolean isHoneyCombOrAfter() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isJellyBean() {
		// True on Jelly Bean and on every later level, not only on Jelly Bean.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
