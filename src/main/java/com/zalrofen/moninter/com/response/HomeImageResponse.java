package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.model.HomeImage;

import java.util.ArrayList;

/**
 * Classe <b>HomeImageResponse</b><br/>
 * Resultat http renvoyé par Google Api
 *
 */
@SuppressWarnings("serial")
public class HomeImageResponse extends BaseResponse {

    // Les images du slider d'accueil
    @Key("homeAndroid")
    private ArrayList<HomeImage> homImages;

    /**
     * Null rather than empty when the payload has no "homeAndroid" key, so callers must check
     * before iterating.
     */
    public ArrayList<HomeImage> getHomImages() {
        return homImages;
    }

    public void setHomImages(ArrayList<HomeImage> homImages) {
        this.homImages = homImages;
    }
}
