/*
 * Holds seven customer detail values read by the Google HTTP client from the JSON keys numfid,
 * nom, prenom, dateN, cpays, cens and strict. Every value, including the one from dateN, is kept
 * as the raw string received. Nothing is parsed, converted or validated, so callers handle format
 * and null checks themselves.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

/**
 * Classe référente aux détails du client V2
 */
public class CustomerDetailsFidV2 {

	@Key("numfid")
	private String custNumFid;

	@Key("nom")
	private String custName;

	@Key("prenom")
	private String custFirstName;

	/**
	 * Kept as text, and unlike the catalog dates, no parsed getter is offered for it.
	 */
	@Key("dateN")
	private String custDOB;

	@Key("cpays")
	private String custCountry;

	@Key("cens")
	private String custBrand;

	@Key("strict")
	private String custControlType;
	
	public String getCustNumFid() {
		return custNumFid;
	}

	public void setCustNumFid(String custNumFid) {
		this.custNumFid = custNumFid;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getCustFirstName() {
		return custFirstName;
	}

	public void setCustFirstName(String custFirstName) {
		this.custFirstName = custFirstName;
	}

	public String getCustDOB() {
		return custDOB;
	}

	public void setCustDOB(String custDOB) {
		this.custDOB = custDOB;
	}

	public String getCustCountry() {
		return custCountry;
	}

	public void setCustCountry(String custCountry) {
		this.custCountry = custCountry;
	}

	public String getCustBrand() {
		return custBrand;
	}

	public void setCustBrand(String custBrand) {
		this.custBrand = custBrand;
	}

	public String getCustControlType() {
		return custControlType;
	}

	public void setCustControlType(String custControlType) {
		this.custControlType = custControlType;
	}
}
