/*
 * Serializable JSON-mapped address with an id, a label, four address lines, a postal code, a city
 * and a country, all held as strings, so a postal code such as 01000 keeps its leading zero.
 */
package com.zalrofen.moninter.model.uniqueaccount.error;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class AddressRC implements Serializable
{
    @Key("id")
    public String mId;
    @Key("libelle")
    public String mTag;
    @Key("adresse1")
    public String mAddress1;
    @Key("adresse2")
    public String mAddress2;
    @Key("adresse3")
    public String mAddress3;
    @Key("adresse4")
    public String mAddress4;
    @Key("codePostal")
    public String mZipCode;
    @Key("ville")
    public String mCity;
    @Key("pays")
    public String mCountry;
}
