/*
 * Wraps a network or HTTP failure with an integer code and maps HTTP status codes to an Android
 * string resource id for display. It can also keep the HttpResponse so a JSON error body can be
 * read later. Both constructors run setMessage, so messageResId is always set. getMessage ignores
 * the stored text and always returns a fixed French service-unavailable sentence.
 */
package com.zalrofen.moninter.exception;

import com.google.api.client.http.HttpResponse;
import com.zalrofen.moninter.R;

public class NetworkException extends Exception {

    private static final long serialVersionUID = 5973769841673431856L;
    public static int SC_DATA_NULL = -1;
    /**
     * Internal codes start at 1000 and count up by one, from SOCKET_TIMEOUT at 1001 to
     * DATABASE_QUERY at 1010, so setMessage sends them all to the default resource.
     */
    public static final int IO_GENERIC_EXCEPTION = 1000;
    public static final int SOCKET_TIMEOUT = IO_GENERIC_EXCEPTION + 1;
    public static final int SOCKET_EXCEPTION = SOCKET_TIMEOUT + 1;
    public static final int NO_CONNECTION_AVAILABLE = SOCKET_EXCEPTION + 1;
    public static final int AUTH_TOKEN_INVALID = NO_CONNECTION_AVAILABLE + 1;
    public static final int DATA_INVALID = AUTH_TOKEN_INVALID + 1;
    public static final int PARSING_ERROR = DATA_INVALID + 1;
    public static final int DATABASE_INSERT = PARSING_ERROR + 1;
    public static final int DATABASE_UPDATE = DATABASE_INSERT + 1;
    public static final int DATABASE_DELETE = DATABASE_UPDATE + 1;
    public static final int DATABASE_QUERY = DATABASE_DELETE + 1;


    private String errorMessage; // Message d'erreur
    private int errorCode; // Code d'erreur
    private int messageResId;
    private HttpResponse response;

    public NetworkException(String message, int errorCode) {
        super(message);

        this.errorMessage = message;
        this.errorCode = errorCode;
        setMessage();
    }

    public NetworkException(HttpResponse response) {
        // The HTTP status becomes errorCode, so a 504 response maps messageResId to the timeout
        // string.
        this(response.getStatusMessage(), response.getStatusCode());
        this.response = response;
    }

    public int getMessageResId() {
        return messageResId;
    }

    @Override
    public String toString() {
        return errorMessage + " (n° " + errorCode + " )";
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return "Service temporairement indisponible.\nVeuillez réessayer plus tard.";
    }

    private void setMessage() {
        // Status 408, 413 and 504 share the timeout text; any other value, including the
        // 1000-range internal codes, gets the default message.
        switch (errorCode) {
            case 404:
                messageResId = R.string.error_message_not_found;
                break;
            case 408:
            case 413:
            case 504:
                messageResId = R.string.error_message_timeout;
                break;
            case 500:
                messageResId = R.string.error_message_server_error;
                break;
            case 503:
                messageResId = R.string.error_message_service_unavailable;
                break;
            default:
                messageResId = R.string.error_message_default_message;
                break;
        }
    }


    /**
     * Si il y a une réponse json, alors renvoyer la réponse brut json, sinon, renvoyer null
     */
    public String getJsonError() {
        String retour = null;
        // A null response (message-and-code constructor without setResponse), a null content type
        // or a failed read all land in the catch and yield null.
        try {
            if (response.getContentType().contains("application/json")) {
                retour = response.parseAsString();
            }
        } catch (Exception e) {

        }
        return retour;
    }

    public void setResponse(HttpResponse response) {
        this.response = response;
    }
}
