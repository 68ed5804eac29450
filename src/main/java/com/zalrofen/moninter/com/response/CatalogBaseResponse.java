/*
 * Adds the catalog server's status code and text to BaseResponse. google-http-client sets both
 * from the keys named in the @Key annotations, and the setters allow later changes.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;

/**
 * Base of the catalog server's answers, which carry a "response" status and a "message".
 */
@SuppressWarnings("serial")
public class CatalogBaseResponse extends BaseResponse {

    /**
     * Primitive int, so it reads 0 when never set.
     */
    @Key("response")
    private int response;

    @Key("message")
    private String message;

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
