package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;

/**
 * Classe <b>FidValidityResponse</b><br/>
 * Resultat http renvoyé par Google Api
 *
 */
@SuppressWarnings("serial")
public class FidValidityResponse extends BaseResponse {

    // Le pdv attribue à la fidélité
    @Key("numPdv")
    private String fidPdv;

    /**
     * Default constructor needed so the parser can create the object before filling numPdv.
     */
    public FidValidityResponse(){}

    public String getFidPdv() {
        return fidPdv;
    }

    public void setFidPdv(String fidPdv) {
        this.fidPdv = fidPdv;
    }
}
