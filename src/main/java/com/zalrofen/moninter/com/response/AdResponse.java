/*
 * Payload of the ads call. google-http-client fills the list from the JSON key named in the @Key
 * annotation, and the class exposes it only through a getter.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.model.Ad;

import java.util.ArrayList;

/**
 * Classe <b>AdResponse</b><br/>
 * Resultat http des publicites (interstitiel)
 *
 */
@SuppressWarnings("serial")
public class AdResponse extends BaseResponse {

    // Les publicites, sous la meme forme que homeAndroid pour le slider d'accueil
    @Key("pubAndroid")
    private ArrayList<Ad> adList;

    /**
     * Null rather than empty when the payload has no "pubAndroid" key.
     */
    public ArrayList<Ad> getAdList() {
        return adList;
    }
}
