/*
 * Holds a list of catalog details read from the JSON key "catalogs", together with a response code
 * and a message.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.model.CatalogDetails;

import java.util.ArrayList;

public class CatalogListResponse extends CatalogBaseResponse {

    @Key("catalogs")
    private ArrayList<CatalogDetails> catalogs;

    @Key("response")
    private int response;

    @Key("message")
    private String message;

    @Override
    public int getResponse() {
        return response;
    }

    @Override
    public void setResponse(int response) {
        this.response = response;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<CatalogDetails> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(ArrayList<CatalogDetails> catalogs) {
        this.catalogs = catalogs;
    }
}
