/*
 * Holds a single point-of-sale number mapped from the JSON key numPdv.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

public class FidStoreV2 {
	
	@Key("numPdv")
	private String numPdv;

	public String getNumPdv() {
		return numPdv;
	}

	public void setNumPdv(String numPdv) {
		this.numPdv = numPdv;
	}
}
