package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Classe décrivant un contributeur, par rapport à une liste spécifique. Ici,
 * pour la mise à jour partagée uniquement
 */
public class ContributorForListUpdate implements Serializable {
	
	@Key("idContributeur")
	private Long idContributor;

	@Key("statut")
	private int stateValue;
	
	public ContributorForListUpdate() {
		
	}
	
	public void setSharedListId(int idList) {
		sharedListId = idList;
	}

	public int getSharedListId() {
		return sharedListId;
	}

	/**
	 * This field is declared after the accessors but is still mapped to "idListe".
	 */
	@Key("idListe")
	private int sharedListId;

	public Long getId() {
		return idContributor;
	}

	public void setId(Long idContributor) {
		this.idContributor = idContributor;
	}


	public Integer getStateValue() {
		return stateValue;
	}

	public void setStateValue(int stateValue) {
		// Values other than 0 or 1 are dropped, and the previous value is kept.
		if (stateValue == 1 || stateValue == 0) {
			this.stateValue = stateValue;
		}
	}

}
