package com.zalrofen.moninter.model.uniqueaccount.error;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One coded error; the CODE_ constants are known values for mCode.
 */
public class RCErrorMess implements Serializable
{
	/**
	 * RC technical error.
	 */
	public static final String CODE_TECHNIQUAL_ERROR = "erreur.interne.technique";
	/**
	 * RC format email error.
	 */
	public static final String CODE_EMAIL_FORMAT = "erreur.email.format";
	/**
	 * RC format password error.
	 */
	public static final String CODE_PASSWORD_FORMAT = "erreur.password.format";
	/**
	 * RC format SIREN error
	 */
	public static final String CODE_ERREUR_SIREN = "erreur.siren.format";
	/**
	 * RC validate minor status error.
	 */
	public static final String CODE_ERREUR_MINOR = "erreur.age.mineur.valide";
	/**
	 * RC Fid Synch error on an active account
	 */
	public static final String CODE_FID_SYNCH = "erreur.synchro.compte.actif.impossible";
	/**
	 * RC Fid Synch error on an inactive account
	 */
	public static final String CODE_FID_SOON_SYNCH = "erreur.synchro.compte.inactif.impossible";
	/**
	 * RC email already used error.
	 */
	public static final String CODE_EMAIL_UNIQUE = "erreur.email.unique";
	/**
	 * RC unknown login and password error.
	 */
	public static final String CODE_BAD_LOGIN = "erreur.id.mdp.inconnu";
	/**
	 * RC deactivated account error.
	 */
	public static final String CODE_INACTIVE_ACCOUNT = "erreur.compte.inactif";
	/**
	 * RC invalid date in ORDA error.
	 */
	public static final String CODE_DATE_ORDA_ERROR = "erreur.date.valide.passee";
	/**
	 * RC field error.
	 */
	public static final String CODE_FID_FIELD_ERROR = "erreur.tuple.champ.obligatoire";
	/**
	 * RC FID not valid
	 */
	public static final String CODE_FID_UNVALID = "erreur.carteFid.validite";
	/**
	 * RC address error.
	 */
	public static final String CODE_NOT_FOUND_ADDRESS = "erreur.adresse.introuvable";
	/**
	 * RC invalid address error.
	 */
	public static final String CODE_INVALID_ADDRESS = "erreur.adresse.invalide";
	/**
	 * May hold a code outside this list; compare with equals, not ==.
	 */
	@Key("code")
	public String mCode;
	/**
	 * Null when the champs key is missing from the response.
	 */
	@Key("champs")
	public String[] mFields;
	@Key("message")
	public String mMessage;
}
