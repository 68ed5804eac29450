/*
 * Turns raw strings into display text (truncated names, French-format prices, grouped card
 * numbers), search keys, slugs and MD5 hex keys, and converts lists to and from joined strings.
 * getSearchStrings and toSlug both start from removeAccents. Every list reader goes through
 * getStringListFromString, so they all share its splitting and its empty-item rule. A reader must
 * be given the separator its writer used.
 */
package com.zalrofen.moninter.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: display formats, search keys, and the lists the database and the preferences
 * store as joined strings.
 */
public class StringUtils {

	/** Separator of the lists stored in the database (ShoppingList.getDataBase*List). */
	public static final String DEFAULT_SEPARATOR = ",";

	/** Separator of the recent shopping lists in the preferences (MySettings). */
	public static final String SETTINGS_SEPARATOR = ";";

	/**
	 * Default cut for article names: a 30-character name becomes its first 25 characters plus the
	 * ellipsis, 28 in all.
	 */
	private static final int DEFAULT_TRUNCATE_LENGTH = 25;

	private static final String ELLIPSIS = "...";

	private static final int BAR_CODE_GROUP_LENGTH = 4;

	/**
	 * Truncates article names to the default length.
	 */
	public static String toTruncate(String text) {
		return toTruncate(text, DEFAULT_TRUNCATE_LENGTH);
	}

	/**
	 * Keeps the first max characters and adds an ellipsis when the text is longer. Null stays
	 * null.
	 */
	public static String toTruncate(String text, int max) {
		// max must not be negative, or a longer text reaches substring with a negative end and
		// throws.
		if (text == null || text.length() <= max) {
			return text;
		}
		return text.substring(0, max) + ELLIPSIS;
	}

	/**
	 * "12.5" gives "12,50". A value that is not a number is returned unchanged.
	 */
	public static String toStringFormatedPrice(String amount) {
		if (TextUtils.isEmpty(amount)) {
			return amount;
		}
		try {
			// Accepts both decimal marks: "3,2" becomes "3.2" for parseDouble, and Locale.FRANCE
			// prints it back as "3,20".
			double value = Double.parseDouble(amount.trim().replace(",", "."));
			return String.format(Locale.FRANCE, "%.2f", value);
		} catch (NumberFormatException e) {
			return amount;
		}
	}

	/**
	 * Groups the card number by four for display: "1234 5678 9012 3456 789".
	 */
	public static String formatBarCode(String barCode) {
		if (barCode == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < barCode.length(); i++) {
			// A space goes before every index that is a multiple of the group length, never before
			// the first: "123456789" gives "1234 5678 9".
			if (i > 0 && i % BAR_CODE_GROUP_LENGTH == 0) {
				result.append(' ');
			}
			result.append(barCode.charAt(i));
		}
		return result.toString();
	}

	/**
	 * Upper-cases only the first character and leaves the rest as it is: "pain au lait" gives
	 * "Pain au lait".
	 */
	public static String formatFirstCharHigherCase(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		return text.substring(0, 1).toUpperCase(Locale.FRANCE) + text.substring(1);
	}

	/**
	 * Search key of an article name or of a typed search: lower case, no accents, punctuation
	 * turned into single spaces. Applying it twice gives the same key.
	 */
	public static String getSearchStrings(String text) {
		if (text == null) {
			return null;
		}
		// Trace: "Crème-brûlée!" loses its marks to "Creme-brulee!" and is lowered. Each run of
		// non-letters and non-digits becomes one space, giving "creme brulee ", and trim drops the
		// edge space.
		return removeAccents(text).toLowerCase(Locale.FRANCE).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
	}

	/**
	 * Tracking label: lower case, no accents, every run of other characters turned into "_".
	 */
	public static String toSlug(String text) {
		if (text == null) {
			return null;
		}
		// Only ASCII letters and digits survive here, so a letter NFD does not split, such as "œ",
		// also becomes "_". "Crème 30%" gives "creme_30_", and the second replace strips the edge
		// underscores to "creme_30".
		return removeAccents(text).toLowerCase(Locale.FRANCE).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
	}

	/**
	 * Hex MD5 of the key: the same key always gives the same file-name-safe string.
	 */
	public static String toHex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder result = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 turns each digest byte into exactly two hex digits, so the key
				// is always 32 characters.
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallbacks return the decimal hashCode instead, which is shorter and may start
			// with a minus sign.
			return String.valueOf(text.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(text.hashCode());
		}
	}

	/**
	 * "true" (any case) or "1" give true; anything else, null or empty included, gives false.
	 */
	public static boolean toBoolean(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		// Trimmed first, so " TRUE " counts; "yes" or "2" give false.
		return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
	}

	/**
	 * Reads a default-separator list: "12,null,7" gives [12, null, 7].
	 */
	public static ArrayList<Long> getLongListFromString(String text) {
		ArrayList<Long> result = new ArrayList<Long>();
		for (String item : getStringListFromString(text)) {
			// An absent id is stored as "null"; it stays a null entry so positions keep matching
			// the other lists of the row.
			try {
				result.add(Long.valueOf(item.trim()));
			} catch (NumberFormatException e) {
				result.add(null);
			}
		}
		return result;
	}

	public static ArrayList<Integer> getIntegerListFromString(String text) {
		return getIntegerListFromString(text, DEFAULT_SEPARATOR);
	}

	/**
	 * Needs the separator the text was written with. "3;5" from getStringFromIntegerList, read
	 * through the one-argument overload, stays a single item that fails to parse, giving [null].
	 */
	public static ArrayList<Integer> getIntegerListFromString(String text, String separator) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (String item : getStringListFromString(text, separator)) {
			try {
				result.add(Integer.valueOf(item.trim()));
			} catch (NumberFormatException e) {
				result.add(null);
			}
		}
		return result;
	}

	public static ArrayList<Boolean> getBooleanListFromString(String text) {
		ArrayList<Boolean> result = new ArrayList<Boolean>();
		for (String item : getStringListFromString(text)) {
			result.add(toBoolean(item));
		}
		return result;
	}

	public static ArrayList<String> getStringListFromString(String text) {
		return getStringListFromString(text, DEFAULT_SEPARATOR);
	}

	/**
	 * Splits on the separator, dropping empty items. Null or empty text gives an empty list.
	 */
	public static ArrayList<String> getStringListFromString(String text, String separator) {
		ArrayList<String> result = new ArrayList<String>();
		if (!TextUtils.isEmpty(text)) {
			// split takes a regex, so quoting keeps a separator such as "." or "|" literal.
			// "a,,b," splits into "a", "", "b" (split drops the trailing empty item), and the
			// filter leaves [a, b].
			for (String item : text.split(Pattern.quote(separator))) {
				if (!TextUtils.isEmpty(item)) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Joined with the default separator, so getStringListFromString(String) reads it back.
	 */
	public static String getStringFromStringList(ArrayList<String> list) {
		return TextUtils.join(DEFAULT_SEPARATOR, list);
	}

	/**
	 * Joined with ";", the separator MySettings reads the recent shopping lists back with.
	 */
	public static String getStringFromIntegerList(ArrayList<Integer> list) {
		return TextUtils.join(SETTINGS_SEPARATOR, list);
	}

	/**
	 * NFD splits a letter such as "é" into "e" plus a combining accent, which the regex then
	 * removes.
	 */
	private static String removeAccents(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
