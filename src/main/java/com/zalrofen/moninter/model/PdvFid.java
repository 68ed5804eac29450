/*
 * Holds a single numPdv string, filled from the JSON key of the same name via @Key or through its
 * setter.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class PdvFid implements Serializable {

    @Key("numPdv")
    private String numPdv;

    public String getNumPdv() {
        return numPdv;
    }

    public void setNumPdv(String numPdv) {
        this.numPdv = numPdv;
    }
}
