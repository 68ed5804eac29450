/*
 * Maps an error body that carries either a list of errors under "err" or a single top-level "code"
 * and "message". The message and field accessors read through to the first list entry when there
 * is one and it is not null. Otherwise they fall back to the top-level values, so callers get one
 * code and one message whichever shape arrived.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;

import java.util.ArrayList;

/**
 * Classe <b>ErrorRcResponse</b><br/>
 * Resultat http renvoyé par Google Api RC to parse
 *
 */
@SuppressWarnings("serial")
public class ErrorRcResponse extends BaseResponse {

    // Le tableau d'erreurs renvoyées par google
    @Key("err")
    private ArrayList<Error> errors;

    /**
     * Typed as Object because the top-level code is taken as whatever JSON value appears, while a
     * list entry's code is a String.
     */
    @Key("code")
    private Object errorCode;

    @Key("message")
    private String message;

    public ArrayList<Error> getErrors() {
        return errors;
    }

    public void setErrors(ArrayList<Error> fidError) {
        this.errors = fidError;
    }

    /**
     * When an "err" list is present, its first entry wins over the top-level "code". An empty list
     * falls back to the top-level "code".
     */
    public Object getErrorCode() {
        return errors != null && !errors.isEmpty() && errors.get(0) != null ? errors.get(0).getErrorCode() : errorCode;
    }

    public void setErrorCode(Object errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return errors != null && !errors.isEmpty() && errors.get(0) != null ? errors.get(0).getMessage() : message;
    }

    /**
     * Writes the message to both the first list entry and the top-level field, so getMessage
     * returns it whichever branch applies.
     */
    public void setMessage(String message) {
        if(errors != null && !errors.isEmpty() && errors.get(0) != null){
            errors.get(0).setMessage(message);
        }
        this.message = message;
    }

    /**
     * Returns the first error's "champs" list, or null when the list is null, empty or starts with
     * a null entry.
     */
    public ArrayList<String> getChamps() {
        if(errors != null && !errors.isEmpty() && errors.get(0) != null){
           return errors.get(0).getChamps();
        }
        return null;
    }

    public static class Error{

        @Key("champs")
        private ArrayList<String> champs;

        @Key("code")
        private String errorCode;

        @Key("message")
        private String message;

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public ArrayList<String> getChamps() {
            return champs;
        }

        public void setChamps(ArrayList<String> champs) {
            this.champs = champs;
        }
    }
}
