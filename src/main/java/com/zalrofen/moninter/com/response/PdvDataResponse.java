/*
 * Holds a PDV data reply: the payload under "data" kept as a string, plus "statut" and "version",
 * also as strings.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;

/**
 * Classe <b>PdvDataResponse</b><br/>
 * Resultat http renvoyé par Google Api PDV Data
 *
 */
@SuppressWarnings("serial")
public class PdvDataResponse extends BaseResponse {

    @Key("data")
    private String dataList;

    @Key("statut")
    private String statut;

    /**
     * Version is read as a String here, while PdvValuesResponse maps the same key to a double.
     */
    @Key("version")
    private String version;

    public PdvDataResponse() {
    }

    public String getDataList() {
        return dataList;
    }

    public String getStatut() {
        return statut;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setStatut(String statut) {
        this.statut = statut;
    }

    public void setDataList(String dataList) {
        this.dataList = dataList;
    }
}
