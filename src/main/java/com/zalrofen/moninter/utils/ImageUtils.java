package com.zalrofen.moninter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap sizing helpers.
 */
public class ImageUtils {

	/**
	 * Scales the bitmap to newWidth x newHeight pixels.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	/**
	 * Side of the benefit detail image: half the screen width, in pixels.
	 */
	public static int getWidthResized(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels / 2;
	}
}
