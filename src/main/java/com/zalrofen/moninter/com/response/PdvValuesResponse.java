/*
 * Holds a PDV values reply with the same three keys as PdvDataResponse, with "data" and "statut"
 * read as strings.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;

/**
 * Classe <b>PdvValuesResponse</b><br/>
 * Resultat http renvoyé par Google Api PDV Data
 *
 */
@SuppressWarnings("serial")
public class PdvValuesResponse extends BaseResponse {

    @Key("data")
    private String dataList;

    @Key("statut")
    private String statut;

    /**
     * Version is a primitive double here, unlike the String in PdvDataResponse, and it stays 0.0
     * when the key is absent from the reply.
     */
    @Key("version")
    private double version;

    public PdvValuesResponse() {
    }

    public String getDataList() {
        return dataList;
    }

    public String getStatut() {
        return statut;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public void setStatut(String statut) {
        this.statut = statut;
    }

    public void setDataList(String dataList) {
        this.dataList = dataList;
    }
}
