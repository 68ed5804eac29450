/*
 * Holds the terms text, code and version parsed from JSON. Each @Key names its JSON field, and the
 * empty constructor lets the parser create the object before filling it.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Loyalty terms of use: the HTML text, and the code and version sent back on acceptance.
 */
public class Cgu implements Serializable {

	@Key("texte")
	private String mText;
	@Key("code")
	private String mCode;
	@Key("version")
	private String mVersion;

	public Cgu() {
		// constructeur vide
	}

	public String getText() {
		return mText;
	}

	public String getCode() {
		return mCode;
	}

	public String getVersion() {
		return mVersion;
	}
}
