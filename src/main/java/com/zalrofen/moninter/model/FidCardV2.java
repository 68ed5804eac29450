/*
 * Holds another form of loyalty card data in which every value, amounts, counts, rates and dates
 * included, is kept as the raw string the Google HTTP client maps from each JSON key. Nothing is
 * parsed or checked, so callers must convert counts, rates and dates themselves. The Parcel
 * constructor and writeToParcel move all seventeen fields as strings in one fixed order. That
 * order must match between the two, or values land in the wrong fields.
 */
package com.zalrofen.moninter.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

public class FidCardV2 implements Parcelable {
	
	/**
	 * Kept as text, unlike FidCard, which converts its balance to a double. A missing balance
	 * therefore stays null here instead of becoming -1.
	 */
	@Key("solde")
	private String solde;
	
	@Key("dateFinRaz")
	private String dateFinRaz;
	
	@Key("statut")
	private String statut;
	
	@Key("nbVisitesPourBonus")
	private String nbVisitesPourBonus;
	
	@Key("nbVisitesEnCours")
	private String nbVisitesEnCours;
	
	/**
	 * The JSON key is flagRAZ in capitals and the Java name differs in case. The annotation's key
	 * is what the mapping matches.
	 */
	@Key("flagRAZ")
	private String flagRaz;
	
	@Key("nbVisitesPrecedent")
	private String nbVisitesPrecedent;
	
	/**
	 * Mapped from the key numPdv, while the field, getter and setter use the shorter name pdv.
	 */
	@Key("numPdv")
	private String pdv;
	
	@Key("num")
	private String num;
	
	@Key("bonusObtenuPrecedent")
	private String bonusObtenuPrecedent;
	
	@Key("soldeRaz")
	private String soldeRaz;
	
	@Key("tauxBonusPrecedent")
	private String tauxBonusPrecedent;
	
	@Key("tauxBonusEnCours")
	private String tauxBonusEnCours;
	
	@Key("bonusEnCours")
	private String bonusEnCours;
	
	@Key("dateDebutRaz")
	private String dateDebutRaz;
	
	@Key("dateHeure")
	private String dateHeure;
	
	@Key("dateSoldeRaz")
	private String dateSoldeRaz;
	
	/**
	 * The JSON parser needs a no-argument constructor to create the object before it fills the
	 * annotated fields; every field starts as null.
	 */
	public FidCardV2() {
		
	}
	
	public String getSolde() {
		return solde;
	}

	public void setSolde(String solde) {
		this.solde = solde;
	}

	public String getDateFinRaz() {
		return dateFinRaz;
	}

	public void setDateFinRaz(String dateFinRaz) {
		this.dateFinRaz = dateFinRaz;
	}

	public String getStatut() {
		return statut;
	}

	public void setStatut(String statut) {
		this.statut = statut;
	}

	public String getNbVisitesPourBonus() {
		return nbVisitesPourBonus;
	}

	public void setNbVisitesPourBonus(String nbVisitesPourBonus) {
		this.nbVisitesPourBonus = nbVisitesPourBonus;
	}

	public String getNbVisitesEnCours() {
		return nbVisitesEnCours;
	}

	public void setNbVisitesEnCours(String nbVisitesEnCours) {
		this.nbVisitesEnCours = nbVisitesEnCours;
	}

	public String getFlagRaz() {
		return flagRaz;
	}

	public void setFlagRaz(String flagRaz) {
		this.flagRaz = flagRaz;
	}

	public String getNbVisitesPrecedent() {
		return nbVisitesPrecedent;
	}

	public void setNbVisitesPrecedent(String nbVisitesPrecedent) {
		this.nbVisitesPrecedent = nbVisitesPrecedent;
	}

	public String getPdv() {
		return pdv;
	}

	public void setPdv(String pdv) {
		this.pdv = pdv;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getBonusObtenuPrecedent() {
		return bonusObtenuPrecedent;
	}

	public void setBonusObtenuPrecedent(String bonusObtenuPrecedent) {
		this.bonusObtenuPrecedent = bonusObtenuPrecedent;
	}

	public String getSoldeRaz() {
		return soldeRaz;
	}

	public void setSoldeRaz(String soldeRaz) {
		this.soldeRaz = soldeRaz;
	}

	public String getTauxBonusPrecedent() {
		return tauxBonusPrecedent;
	}

	public void setTauxBonusPrecedent(String tauxBonusPrecedent) {
		this.tauxBonusPrecedent = tauxBonusPrecedent;
	}

	public String getTauxBonusEnCours() {
		return tauxBonusEnCours;
	}

	public void setTauxBonusEnCours(String tauxBonusEnCours) {
		this.tauxBonusEnCours = tauxBonusEnCours;
	}

	public String getBonusEnCours() {
		return bonusEnCours;
	}

	public void setBonusEnCours(String bonusEnCours) {
		this.bonusEnCours = bonusEnCours;
	}

	public String getDateDebutRaz() {
		return dateDebutRaz;
	}

	public void setDateDebutRaz(String dateDebutRaz) {
		this.dateDebutRaz = dateDebutRaz;
	}

	public String getDateHeure() {
		return dateHeure;
	}

	public void setDateHeure(String dateHeure) {
		this.dateHeure = dateHeure;
	}

	public String getDateSoldeRaz() {
		return dateSoldeRaz;
	}

	public void setDateSoldeRaz(String dateSoldeRaz) {
		this.dateSoldeRaz = dateSoldeRaz;
	}

	/**
	 * Reads the seventeen strings in the same order writeToParcel writes them. A new field must be
	 * added at the same position in both methods.
	 */
	public FidCardV2(Parcel p) {
		solde = p.readString();
		dateFinRaz = p.readString();
		statut = p.readString();
		nbVisitesPourBonus = p.readString();
		nbVisitesEnCours = p.readString();
		flagRaz = p.readString();
		nbVisitesPrecedent = p.readString();
		pdv = p.readString();
		num = p.readString();
		bonusObtenuPrecedent = p.readString();
		soldeRaz = p.readString();
		tauxBonusPrecedent = p.readString();
		tauxBonusEnCours = p.readString();
		bonusEnCours = p.readString();
		dateDebutRaz = p.readString();
		dateHeure = p.readString();
		dateSoldeRaz = p.readString();
	}

	@Override
	public String toString() {
		// The text starts with FidCard, like the older card class, and shows only the number,
		// balance and point of sale.
		return "FidCard - " +
				"num : " + num + " / " +
				"solde : " + solde + " / " +
				"pdv : " + pdv;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Null fields are written as null strings, and Parcel.readString returns them as null, so
	 * absent values survive the round trip.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(solde);
		p.writeString(dateFinRaz);
		p.writeString(statut);
		p.writeString(nbVisitesPourBonus);
		p.writeString(nbVisitesEnCours);
		p.writeString(flagRaz);
		p.writeString(nbVisitesPrecedent);
		p.writeString(pdv);
		p.writeString(num);
		p.writeString(bonusObtenuPrecedent);
		p.writeString(soldeRaz);
		p.writeString(tauxBonusPrecedent);
		p.writeString(tauxBonusEnCours);
		p.writeString(bonusEnCours);
		p.writeString(dateDebutRaz);
		p.writeString(dateHeure);
		p.writeString(dateSoldeRaz);
	}
}
