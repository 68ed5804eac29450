/*
 * Static checks for user-entered form fields. Each method tests a string with String.matches
 * against one regex constant, or compares its length with a constant. Because matches must cover
 * the whole string, "75001 " fails the postal check. A null argument throws NullPointerException.
 */
package com.zalrofen.moninter.utils;

public class FieldUtils {

	// les formats possible emails
	protected static final String EMAIL_REGEX =
			"^[a-zA-Z0-9._+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$";

	protected static final String EMAIL_REGEX_v2 =
			"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
			"(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

	/**
	 * Ten digits starting with 0, or 33 or +33 followed by nine digits: "0612345678",
	 * "+33612345678" and "33612345678" all pass.
	 */
	protected static final String PHONE_NUMBER_REGEX =
			"^((0\\d)|\\+33\\d|33\\d)[0-9]{8}$";
	protected static final String CELL_HOME_NUMBER_REGEX =
			"^((06)|(07))[0-9]{8}$";
	protected static final String LAND_HOME_NUMBER_REGEX =
			"^((01)|(02)|(03)|(04)|(05))[0-9]{8}$";

	/**
	 * The first two characters are 01 to 98, 2A or 2B, followed by three digits: "2A004" passes,
	 * while "99000" and "00100" fail.
	 */
	protected static final String POSTAL_REGEX =
			"^((0[1-9])|([1-8][0-9])|(9[0-8])|(2A)|(2B))[0-9]{3}$";

    /**
     * Letters, digits, the listed accented letters, space and hyphen, from 1 to 32 characters; the
     * first-name rule allows the same set up to 16.
     */
    protected static final String NAME_REGEX =
		"^[a-zA-Z0-9àâéèêôùûçÀÂÉÈÔÙÛÇ -]{1,32}$";

    protected static final String FIRST_NAME_REGEX =
        "^[a-zA-Z0-9àâéèêôùûçÀÂÉÈÔÙÛÇ -]{1,16}$";

    /**
     * Adds the apostrophe and tilde to the name set, up to 38 characters.
     */
    protected static final String ADRESS_REGEX =
            "^[a-zA-Z0-9àâéèêôùûçÀÂÉÈÔÙÛÇ '~-]{1,38}$";

	/**
	 * Only length is counted, so "12345678" passes.
	 */
	private static final int PASSWORD_MIN_LENGTH = 8;
	private static final int PASSWORD_MIN_LENGTH_REQ = 6;

	/**
	 * The length is compared exactly, without checking which characters are used.
	 */
	private static final int FID_NUMBER_LENGTH = 19;

	public static boolean isEmail(String text) {
		return text.matches(EMAIL_REGEX);
	}

	public static boolean isEmailV2(String text) {
		return text.matches(EMAIL_REGEX_v2);
	}

	public static boolean isPhoneNumber(String text) {
		return text.matches(PHONE_NUMBER_REGEX);
	}
	public static boolean isCellPhoneNumber(String text) {
		return text.matches(CELL_HOME_NUMBER_REGEX);
	}	
	public static boolean isLandLineNumber(String text) {
		return text.matches(LAND_HOME_NUMBER_REGEX);
	}

	public static boolean isPasswordValid(String string) {
		return (string.length() >= PASSWORD_MIN_LENGTH);
	}

	public static boolean isPasswordValidRequalif(String string) {
		return (string.length() >= PASSWORD_MIN_LENGTH_REQ);
	}

	public static boolean isPostalCode(String text) {
		return text.matches(POSTAL_REGEX);
	}

	public static boolean isFidNumberValid(String text) {
		return (text.length() == FID_NUMBER_LENGTH);
	}

    public static boolean isNameValid(String text){
        return text.matches(NAME_REGEX);
    }

    public static boolean isFirstNameValid(String text) {
        return text.matches(FIRST_NAME_REGEX);
    }

    public static boolean isAdressValid(String text) {
        return text.matches(ADRESS_REGEX);
    }
}
