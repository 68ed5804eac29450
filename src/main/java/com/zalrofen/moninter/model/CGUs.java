/*
 * Holds one terms-of-use acceptance record mapped from JSON by the Google API client: the terms
 * code, the version id and the acceptance date, all kept as strings and set through plain setters.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class CGUs implements Serializable {

    @Key("codeCgu")
    public String mCguCode;
    @Key("idVerCgu")
    public String mIdVerCgu;
    @Key("dateAcceptation")
    public String mAcceptationDate;

    public void setCguCode(String cguCode) {
        mCguCode = cguCode;
    }
    public void setIdVerCgu(String idVerCgu) {
        mIdVerCgu = idVerCgu;
    }
    public void setDateAcceptation(String dateAcceptation) {
        mAcceptationDate = dateAcceptation;
    }

}
