/*
 * Holds one home image entry: an id, start and end dates as raw strings, and four image URLs keyed
 * by density. They are filled by the JSON parser through @Key or by the setters. Only the end date
 * has a parsed form; the start date stays text. Ad inherits all of this unchanged.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.utils.DateHelper;

import java.util.Date;

/**
 * Home slider image: its validity dates ("dd/MM/yyyy") and one URL per screen density. The JSON
 * keys are the column names of the HomeImage table.
 */
public class HomeImage {

	/**
	 * -1 means unset.
	 */
	@Key("id")
	private int mId = -1;
	@Key("start_date")
	private String mStartDate;
	@Key("end_date")
	private String mEndDate;
	@Key("medium")
	private String mMediumUrl;
	@Key("high")
	private String mHighUrl;
	@Key("xhigh")
	private String mXhighUrl;
	@Key("xxhigh")
	private String mXxhighUrl;

	public HomeImage() {
		// constructeur vide
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getStartDate() {
		return mStartDate;
	}

	public void setStartDate(String startDate) {
		mStartDate = startDate;
	}

	public String getEndDate() {
		return mEndDate;
	}

	public void setEndDate(String endDate) {
		mEndDate = endDate;
	}

	/**
	 * @return the end date, or null when it is missing or does not parse
	 */
	public Date getEndDateParsed() {
		// Parses again through DateHelper on every call, with no caching, so a changed end date
		// takes effect at once.
		return DateHelper.parseHomeImageFormat(mEndDate);
	}

	public String getMediumUrl() {
		return mMediumUrl;
	}

	public void setMediumUrl(String mediumUrl) {
		mMediumUrl = mediumUrl;
	}

	public String getHighUrl() {
		return mHighUrl;
	}

	public void setHighUrl(String highUrl) {
		mHighUrl = highUrl;
	}

	public String getXhighUrl() {
		return mXhighUrl;
	}

	public void setXhighUrl(String xhighUrl) {
		mXhighUrl = xhighUrl;
	}

	public String getXxhighUrl() {
		return mXxhighUrl;
	}

	public void setXxhighUrl(String xxhighUrl) {
		mXxhighUrl = xxhighUrl;
	}
}
