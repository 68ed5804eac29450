/*
 * Carries a numeric fidelity-card error code and swaps the caller's message for a fixed French
 * user-facing text chosen by that code. As a result, getErrorMessage and toString show the mapped
 * text, while getMessage still returns the text given to the constructor.
 */
package com.zalrofen.moninter.exception;

public class FidException extends Exception {

	public static int SC_DATA_NULL = -1;
	public static final int FID_WRONG_ALGORITHM = 1;
	public static final int FID_WRONG_COUNTRY_OR_PDV = 2;
	public static final int FID_TERMINATED = 3;
	public static final int FID_WRONG_USER = 4;
	public static final int FID_CARD_DO_NOT_EXIST = 5;
	public static final int FID_MISSING_PARAMETER = 6;
	private static final long serialVersionUID = 5973769841673431856L;

	private String errorMessage; // Message d'erreur
	private int errorCode; // Code d'erreur

	/*
	 * Constructeur
	 */
	public FidException(String message, int errorCode) {
		super(message);

		this.errorMessage = message;
		this.errorCode = errorCode;
		// Runs last so that the code is already stored. Every branch overwrites errorMessage, so
		// the message argument survives only in the superclass message.
		setMessage();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return errorMessage + " (n° " + errorCode + " )";
	}

	private void setMessage() {
		// Codes 1, 2, 4, 5 and 6 and any unknown code share one text; only FID_TERMINATED (3) gets
		// the terminated-card text.
		switch (errorCode) {

		case FID_CARD_DO_NOT_EXIST:
		case FID_MISSING_PARAMETER:
		case FID_WRONG_USER:
		case FID_WRONG_COUNTRY_OR_PDV:
		case FID_WRONG_ALGORITHM:
			errorMessage = "Seul le titulaire de la carte de\nfidélité peut utiliser ce N° pour créer un compte. Si vous êtes bien le titulaire, veuillez corriger les informations renseignées ou contacter le service client.";
			break;
			
		case FID_TERMINATED:
			errorMessage = "Votre N° de carte de\nfidélité est résilié. Veuillez vous adresser à l'accueil de votre magasin.";
			break;

		default:
			errorMessage = "Seul le titulaire de la carte de\nfidélité peut utiliser ce N° pour créer un compte. Si vous êtes bien le titulaire, veuillez corriger les informations renseignées ou contacter le service client.";
			break;
		}
	}
}
