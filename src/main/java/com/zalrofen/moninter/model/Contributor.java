/*
 * Holds a contributor as read from JSON by the Google HTTP client, plus two flags without @Key
 * that are set only in code. The state, suppressed and local flags are kept as 0 or 1. Their int
 * setters ignore any other value and keep the previous one, which is 0 by default. The Boolean
 * setter maps true to 1 and false to 0.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Classe décrivant un contributeur.
 */
public class Contributor implements Serializable {
	
	@Key("id")
	private Long idContributor;
	
	@Key("prenom")
	private String firstNameContributor;
	
	@Key("email")
	private String emailContributor;

	@Key("actif")
	private int stateValue;
	
	@Key("idsListe")
	private Integer[] sharedListIds;
	
	private int isLocal;
	
	private int suppressed;
	
	public Contributor() {
		
	}
	
	public Long getId() {
		return idContributor;
	}

	public void setId(Long idContributor) {
		this.idContributor = idContributor;
	}
	
	public void setEmail(String emailContributor) {
		this.emailContributor = emailContributor;
	}

	public String getEmail() {
		return emailContributor;
	}

	public String getFirstName() {
		return firstNameContributor;
	}

	public void setFirstName(String firstNameContributor) {
		this.firstNameContributor = firstNameContributor;
	}


	public Integer getStateValue() {
		return stateValue;
	}
	
	/**
	 * True only when the state is exactly 1.
	 */
	public Boolean getStateValueBool() {
		return (stateValue == 1 ? true : false);
	}

	public void setStateValue(int stateValue) {
		if (stateValue == 1 || stateValue == 0) {
			this.stateValue = stateValue;
		}
	}
	
	public void setStateValueBool(Boolean stateValue) {
		if (stateValue) {
			this.stateValue = 1;
		} else {
			this.stateValue = 0;
		}
}

	/**
	 * Stores the given array itself, not a copy.
	 */
	public void setSharedListIds(Integer[] sharedListIds) {
		this.sharedListIds = sharedListIds;
	}

	public Integer[] getSharedListIds() {
		return sharedListIds;
	}

	public Integer getSuppressed() {
		return suppressed;
	}

	public void setSuppressed(int suppressed) {
		if (suppressed == 1 || suppressed == 0) {
			this.suppressed = suppressed;
		}
	}

	public Integer getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(int isLocal) {
		if (isLocal == 1 || isLocal == 0) {
			this.isLocal = isLocal;
		}
	}

}
