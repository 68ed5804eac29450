/*
 * Login payload bound by google-http-client through @Key. It has no setters, so its two strings
 * keep the values parsed from the response, or null where a key is absent.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;

/**
 * Classe <b>LoginResponse</b><br/>
 * Resultat http du login RC
 *
 */
@SuppressWarnings("serial")
public class LoginResponse extends BaseResponse {

    // Jeton de session, renvoye ensuite dans Msq-Jeton-Util
    @Key("jeton")
    private String token;

    // Identifiant du client, utilise dans les URL suivantes
    @Key("id")
    private String id;

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }
}
