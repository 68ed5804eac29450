/*
 * Holds one recorded change as three strings, the field name, its source and its date, mapped from
 * the keys "champ", "source" and "date" through @Key, and is Serializable.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class UserModification implements Serializable {

    @Key("champ")
    private String nomChamp;

    @Key("source")
    private String source;

    @Key("date")
    private String date;

    public String getNomChamp() {
        return nomChamp;
    }

    public String getSource() {
        return source;
    }

    public String getDate() {
        return date;
    }

    public void setNomChamp(String nomChamp) {
        this.nomChamp = nomChamp;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDate(String date) {
        this.date = date;
    }


}
