/*
 * Holds a name and value pair filled from the JSON keys "nom" and "valeur" via @Key, or set
 * together through setOptin.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class Optin implements Serializable {



    public void setValeurOptin(String valeurOptin) {
        this.valeurOptin = valeurOptin;
    }

    @Key("nom")
    private String nomOptin;

    public String getNomOptin() {
        return nomOptin;
    }

    public String getValeurOptin() {
        return valeurOptin;
    }

    @Key("valeur")
    private String valeurOptin;

    /**
     * Sets both fields at once, overwriting any parsed values.
     */
    public void setOptin(String nomOptin, String valeurOptin) {
        this.nomOptin = nomOptin;
        this.valeurOptin = valeurOptin;
    }


}
