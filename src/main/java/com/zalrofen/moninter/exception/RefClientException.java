/*
 * Carries a string error key such as "erreur.compte.inactif" and, for recognised keys, replaces
 * the caller's message with a fixed French user-facing text, which getErrorMessage and toString
 * expose. Unknown keys keep the constructor message. getMessage always returns the constructor
 * message, because only the local field is rewritten.
 */
package com.zalrofen.moninter.exception;

import android.text.TextUtils;

public class RefClientException extends Exception {

	/**
	 * Keys are compared with equals against these constants, so a match needs the exact string,
	 * case included.
	 */
	public static final String RC_NETWORK_ERROR_FID_SYNCH = "erreur.synchro.compte.actif.impossible" + "";
	public static final String RC_NETWORK_ERROR_FID_SOON_SYNCH  = "erreur.synchro.compte.inactif.impossible";
	public static final String RC_NETWORK_ERROR_FID_FIELD_ERROR = "erreur.tuple.champ.obligatoire";
	public static final String RC_NETWORK_ERROR_FID_UNVALID = "erreur.carteFid.validite";

	public static final String ACCOUNT_EMAIL_UNIQUE = "erreur.email.unique";
	public static final String ACCOUNT_PROSPECT_EMAIL_UNIQUE = "erreur.email.prospect.unique";
	public static final String ACCOUNT_WRONG_ID_OR_PASSWORD = "erreur.id.mdp.inconnu";
	public static final String ACCOUNT_NOT_ENABLED = "erreur.compte.inactif";
	public static final String ACCOUNT_PROSPECT_NOT_ENABLED = "erreur.compte.prospect.inactif";
	public static final String ACCOUNT_JSON_ERROR = "erreur.json.propriete.inconnue";
	public static final String ACCOUNT_PRO = "erreur.compte.professionel";

	private static final long serialVersionUID = -7837280967866539225L;

	private String errorMessage; // Message d'erreur
	private String errorCode; // Code d'erreur

	public RefClientException(String message, String errorCode) {
		super(message);

		this.errorMessage = message;
		this.errorCode = errorCode;
		// Called after both fields are set, because it reads errorCode and may overwrite
		// errorMessage.
		setMessage();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return errorMessage + " (n° " + errorCode + " )";
	}

	private void setMessage() {
		// TextUtils.isEmpty is true for both null and "", so a missing key leaves the constructor
		// message untouched instead of throwing on equals.
		if (!TextUtils.isEmpty(errorCode)) {

			// The first matching key wins. For example, "erreur.compte.inactif" selects the
			// activation text, while an unlisted key such as ACCOUNT_PRO matches no branch and
			// keeps the original message.
			if (errorCode.equals(ACCOUNT_WRONG_ID_OR_PASSWORD)) {
				errorMessage = "Votre adresse email et/ou votre\nmot de passe ne sont pas valides.";
			} else if (errorCode.equals(ACCOUNT_NOT_ENABLED)) {
				errorMessage = "Votre compte n'a pas encore été\nactivé, cliquez ici pour recevoir un\nnouveau lien d'activation et finaliser la\ncréation de votre compte.";
			} else if (errorCode.equals(ACCOUNT_EMAIL_UNIQUE)) {
				errorMessage = "Cette adresse e-mail est\ndéjà associée à un compte.\n\nVeuillez saisir une autre adresse ou\nvous connecter directement à votre\ncompte. Si vous avez perdu votre mot\nde passe, cliquez ici.";
			} else if (errorCode.equals(ACCOUNT_JSON_ERROR)) {
				errorMessage = "Le service est indisponible pour le moment, veuillez réessayer ultérieurement.";
			} else if (errorCode.equals(RC_NETWORK_ERROR_FID_SYNCH)||errorCode.equals(RC_NETWORK_ERROR_FID_SOON_SYNCH)) {
				errorMessage = "Cette carte est déjà associée à un compte. Veuillez saisir un autre N° de carte ou vous connecter directement à votre compte. Si vous avez perdu votre mot de passe, veuillez vous déconnecter puis cliquer sur \"Mot de passe oublié\".";
			} else if (errorCode.equals(RC_NETWORK_ERROR_FID_FIELD_ERROR)||errorCode.equals(RC_NETWORK_ERROR_FID_UNVALID)) {
				errorMessage = "Le numéro de Carte Intermarché que vous avez saisie est inconnu. Merci de contrôler les données saisies. Le cas échéant, rapprochez-vous du magasin vous l\\'ayant délivré.";
			} else if (errorCode.equals(ACCOUNT_PROSPECT_NOT_ENABLED)){
				errorMessage = "Ce compte est en attente d’activation.";
			}else if (errorCode.equals(ACCOUNT_PROSPECT_EMAIL_UNIQUE)){
				errorMessage = "Cette adresse email est déjà abonnée à la newsletter Intermarché.";
			}
		}
	}
}
