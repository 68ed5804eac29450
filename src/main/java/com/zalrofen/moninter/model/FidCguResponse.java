/*
 * Pairs a status string with a Cgu object, both parsed by the Google HTTP client from the keys
 * statut and cgu.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class FidCguResponse implements Serializable
{

	@Key("statut")
	public String statut;
	@Key("cgu")
	public Cgu cgu;

	public String getStatut() {
		return statut;
	}

	public void setStatut(String statut) {
		this.statut = statut;
	}

	public Cgu getCgu() {
		return cgu;
	}

	public void setCgu(Cgu cgu) {
		this.cgu = cgu;
	}

}
