/*
 * Maps a layout Typeface index to a font file and loads each Typeface at most once. Loaded
 * typefaces are cached in a static SparseArray shared by all callers until onDestroy empties it,
 * after which the next request loads the file again.
 */
package com.zalrofen.moninter.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Typefaces of the app, by index, loaded once from the assets. The index is the value of the
 * Typeface attribute in layouts (attrs.xml).
 */
public class TypeFaceHelper {

	/** Font files in assets, at their index (null where the app asks for none). */
	private static final String[] FONTS = {
			"fonts/regular.ttf",        // 0
			"fonts/bold.ttf",           // 1 (Typeface.BOLD)
			null, null, null,
			"fonts/condensed.ttf",      // 5
			null, null,
			"fonts/black.ttf"           // 8
	};

	private static final SparseArray<Typeface> typefaces = new SparseArray<Typeface>();

	/**
	 * Typeface at the index, or null (the default typeface) for an unknown index or a font that
	 * cannot be loaded.
	 */
	public static Typeface getTypeFace(Context context, int index) {
		if (index < 0 || index >= FONTS.length || FONTS[index] == null) {
			return null;
		}
		// SparseArray is not thread-safe, so the lookup and the insert happen under one lock.
		synchronized (typefaces) {
			Typeface typeface = typefaces.get(index);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), FONTS[index]);
					typefaces.put(index, typeface);
				} catch (RuntimeException e) {
					// A failed load is not cached, so every later call for that index tries the
					// asset again and returns null.
					Logger.d("font not found: " + FONTS[index]);
				}
			}
			return typeface;
		}
	}

	/**
	 * Drops the loaded typefaces.
	 */
	public static void onDestroy() {
		synchronized (typefaces) {
			typefaces.clear();
		}
	}
}
