/*
 * Holds a customer's id, first name, last name and email as strings read from the JSON keys id,
 * prenom, nom and email by the Google HTTP client. The accessors only store and return them, with
 * no checks. The last name is reached through getlastName and setlastName.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Classe décrivant un contribuable.
 */
public class Customer implements Serializable {
	
	@Key("id")
	private String idContribuable;
	
	@Key("prenom")
	private String firstNameContribuable;
	
	@Key("nom")
	private String LastNameContribuable;
	
	
	@Key("email")
	private String emailContribuable;

	
	public Customer() {
		
	}
	
	public String getId() {
		return idContribuable;
	}

	public void setId(String idContribuable) {
		this.idContribuable = idContribuable;
	}
	
	public void setEmail(String emailContribuable) {
		this.emailContribuable = emailContribuable;
	}

	public String getEmail() {
		return emailContribuable;
	}

	public String getFirstName() {
		return firstNameContribuable;
	}

	public void setFirstName(String firstNameContribuable) {
		this.firstNameContribuable = firstNameContribuable;
	}
	
	public String getlastName() {
		return LastNameContribuable;
	}

	public void setlastName(String LastNameContribuable) {
		this.LastNameContribuable = LastNameContribuable;
	}

}
