/*
 * Holds a card's balance, reset balance, dates and point-of-sale code, parsed from JSON by the
 * Google HTTP client and passed between Android components as a Parcel. The two amounts are kept
 * as Object because the JSON may yield either a number or text. The getters and writeToParcel
 * convert them through getDoubleFromObject, so a missing or non-numeric amount becomes -1. Dates
 * stay as strings and are turned into Date objects through DateHelper only when asked.
 */
package com.zalrofen.moninter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.utils.DateHelper;

import java.util.Date;

public class FidCard implements Parcelable {

	@Key("num")
	private String num;
	
	@Key("solde")
	private Object solde;
	
	@Key("dateSolde")
	private String date;
	
	@Key("soldeRaz")
	private Object soldeRaz;
	
	@Key("dateRaz")
	private String dateRaz;
	
	@Key("dateFinRaz")
	private String dateFinRaz;
	
	@Key("pdv")
	private String pdv;
	
	public final static Parcelable.Creator<FidCard> CREATOR = new Parcelable.Creator<FidCard>() {
		
		@Override
		public FidCard createFromParcel(Parcel source) {
			return new FidCard(source);
		}
		
		@Override
		public FidCard[] newArray(int size) {
			return new FidCard[size];
		}
	};
	
	public FidCard() {}
	
	/**
	 * Reads in the order writeToParcel writes. The amounts come back as Double, so after a round
	 * trip an unparseable amount is the number -1 rather than its original text.
	 */
	public FidCard(Parcel p) {
		num = p.readString();
		solde = p.readDouble();
		date = p.readString();
		soldeRaz = p.readDouble();
		dateRaz = p.readString();
		dateFinRaz = p.readString();
		pdv = p.readString();
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public double getSolde() {
		return getDoubleFromObject(solde);
	}

	public void setSolde(Object solde) {
		this.solde = solde;
	}

	public String getDate() {
		return date;
	}
	
	public Date getParsedDate() {
		return DateHelper.parseDataBaseFormat(date);
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	/**
	 * Stores the Date as text formatted by DateHelper, so getParsedDate reads it back in the same
	 * database format.
	 */
	public void setDate(Date aDate) {
		this.date = DateHelper.getDataBaseFormat(aDate);
	}

	public double getSoldeRaz() {
		return getDoubleFromObject(soldeRaz);
	}

	public void setSoldeRaz(Object soldeRaz) {
		this.soldeRaz = soldeRaz;
	}

	public String getDateRaz() {
		return dateRaz;
	}
	
	public Date getParsedDateRaz() {
		return DateHelper.parseDataBaseFormat(dateRaz);
	}

	public void setDateRaz(String dateRaz) {
		this.dateRaz = dateRaz;
	}

	public String getDateFinRaz() {
		return dateFinRaz;
	}

	public void setDateFinRaz(String dateFinRaz) {
		this.dateFinRaz = dateFinRaz;
	}

	public String getPdv() {
		return pdv;
	}

	public void setPdv(String pdv) {
		this.pdv = pdv;
	}

	@Override
	public String toString() {
		return "FidCard - " +
				"num : " + num + " / " +
				"solde : " + solde + " / " +
				"date : " + date + " / " +
				"pdv : " + pdv;
	}
	
	/**
	 * Parses the value's text form; for example, the string 12.5 and a Double 12.5 both give 12.5.
	 * Null, or text that is not a number, gives -1.
	 */
	private double getDoubleFromObject(Object obj) {
		double d = -1;
		if(obj != null) {
			try {
				d = Double.valueOf(obj.toString());
			} catch(NumberFormatException ex){}
		}
		return d;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(num);
		p.writeDouble(getDoubleFromObject(solde));
		p.writeString(date);
		p.writeDouble(getDoubleFromObject(soldeRaz));
		p.writeString(dateRaz);
		p.writeString(dateFinRaz);
		p.writeString(pdv);
	}
}
