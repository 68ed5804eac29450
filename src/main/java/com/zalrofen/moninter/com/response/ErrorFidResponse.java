package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.model.FidError;

/**
 * Classe <b>ErrorFidResponse</b><br/>
 * Resultat http renvoyé par Google Api Fid to parse
 *
 */
@SuppressWarnings("serial")
public class ErrorFidResponse extends BaseResponse {

    // Le tableau d'erreurs renvoyées par google
    @Key("fidErrors")
    private FidError[] fidError;

    /**
     * No-arg constructor lets the JSON parser create the object before filling fidError from
     * "fidErrors".
     */
    public ErrorFidResponse(){}

    public FidError[] getFidError() {
        return fidError;
    }

    public void setFidError(FidError[] fidError) {
        this.fidError = fidError;
    }
}
