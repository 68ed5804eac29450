/*
 * Sends screen views and events through the tracker held by the application object, which is
 * reached from the Activity passed in.
 */
package com.zalrofen.moninter.utils.analytics;

import android.app.Activity;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.zalrofen.moninter.MyApplication;

public class AnalyticsHelper {

    public static void sendScreen(Activity activity, String screenName) {
        // The cast throws ClassCastException unless the application is a MyApplication.
        Tracker t = ((MyApplication) activity.getApplication()).getTracker();

        // "&cd" is the screen name parameter
        t.set("&cd", screenName);
        t.send(MapBuilder.createAppView().build());
    }

    /**
     * Expects at least three entries, read as category, action and label; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void sendEvent(Activity activity, String[] event, Long value) {
        sendEvent(activity, event[0], event[1], event[2], value);
    }

    public static void sendEvent(Activity activity, String category, String action, String label, Long value) {
        Tracker t = ((MyApplication) activity.getApplication()).getTracker();

        t.send(MapBuilder.createEvent(category, action, label, value).build());
    }

}
