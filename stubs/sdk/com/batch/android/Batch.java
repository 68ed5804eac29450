/*
 * Stand-in for the Batch push SDK (com.batch.android), which no registry serves. It keeps the
 * configuration, the lifecycle calls and the user's identifier, attributes and events in memory,
 * and sends nothing.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Batch {

    static Config config;
    static Activity startedActivity;

    private Batch() {
    }

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    public static void onStart(Activity activity) {
        startedActivity = activity;
    }

    public static void onStop(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
    }

    public static void onDestroy(Activity activity) {
        onStop(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        activity.setIntent(intent);
    }

    public static final class Push {
        static String gcmSenderId;

        private Push() {
        }

        public static void setGCMSenderId(String senderId) {
            gcmSenderId = senderId;
        }
    }

    public static final class User {
        static String identifier;
        static final Map<String, Object> attributes = new HashMap<>();
        static final List<String> events = new ArrayList<>();

        private User() {
        }

        public static Editor editor() {
            return new Editor();
        }

        public static void trackEvent(String event) {
            trackEvent(event, null);
        }

        /**
         * Joins the event and label into one "event:label" string in memory, where the real Batch
         * SDK keeps the label as its own field of the event.
         */
        public static synchronized void trackEvent(String event, String label) {
            events.add(label == null ? event : event + ":" + label);
        }
    }

    /** Collects the changes and applies them to the user on save(). */
    public static final class Editor {
        private String identifier;
        private boolean identifierSet;
        private final Map<String, Object> attributes = new HashMap<>();

        public Editor setIdentifier(String identifier) {
            this.identifier = identifier;
            this.identifierSet = true;
            return this;
        }

        public Editor setAttribute(String key, String value) {
            attributes.put(key, value);
            return this;
        }

        public Editor setAttribute(String key, boolean value) {
            attributes.put(key, value);
            return this;
        }

        public void save() {
            synchronized (User.class) {
                if (identifierSet) {
                    User.identifier = identifier;
                }
                User.attributes.putAll(attributes);
            }
        }
    }
}
