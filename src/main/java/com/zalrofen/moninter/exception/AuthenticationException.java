/*
 * Checked exception that carries a server error code beside the usual message. Callers read the
 * code with getErrorCode and the text with getMessage.
 */
package com.zalrofen.moninter.exception;

/**
 * Refused or unreadable answer from a server. The code comes first, unlike RefClientException.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 3318475902761153420L;

	private String errorCode; // Code d'erreur

	/**
	 * Thrown on a 403 whose body is not read. The status stands for the code, as in
	 * processErrorRCResponse, so subscribers that take a null code for success do not; the
	 * message stays null.
	 */
	public AuthenticationException() {
		super();
		this.errorCode = "403";
	}

	/**
	 * Neither argument is checked, so either may be null.
	 */
	public AuthenticationException(String errorCode, String message) {
		super(message);

		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
