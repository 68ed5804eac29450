/*
 * Stand-in for the Critizr feedback SDK (com.CritizrSDK), a hosted feedback service that no
 * registry serves. Opening the feedback form records the store and the parameters it was opened
 * with; no form is shown and nothing is sent, so the listener is not called back.
 */
package com.CritizrSDK;

import android.content.Context;

import org.json.JSONObject;

public class CritizrSDK {
    private static CritizrSDK instance;

    private final String apiKey;
    String lastPlaceId;
    JSONObject lastParams;

    private CritizrSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized CritizrSDK getInstance(String apiKey) {
        if (instance == null || !instance.apiKey.equals(apiKey)) {
            instance = new CritizrSDK(apiKey);
        }
        return instance;
    }

    public void openFeedbackActivity(Context context, CritizrListener listener, String placeId, JSONObject params) {
        lastPlaceId = placeId;
        lastParams = params;
    }
}
