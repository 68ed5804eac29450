package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

/**
 * One entry of "fidErrors". The code arrives as a number (BigDecimal) or as a string.
 */
public class FidError {

	@Key("code")
	private Object mErrorCode;
	@Key("message")
	private String mErrorMsg;

	public FidError() {
		// constructeur vide
	}

	/**
	 * Callers must check the runtime type before using the value, since the same key may hold a
	 * number or a string.
	 */
	public Object getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}
}
