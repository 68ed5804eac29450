/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), which no registry serves.
 * Registering hands out a new registration id for the sender ids; no push ever arrives.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        return "APA91" + UUID.randomUUID().toString().replace("-", "");
    }
}
