/*
 * Creates the analytics Tracker on first request and keeps it for the life of the Application.
 */
package com.zalrofen.moninter;

import android.app.Application;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Application class named by the manifest; holds the Google Analytics tracker the screens report to.
 */
public class MyApplication extends Application {

    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private Tracker tracker;

    /**
     * Synchronized so that two threads asking at once cannot both see null and build two trackers;
     * later calls return the cached one.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).getTracker(GA_TRACKING_ID);
        }
        return tracker;
    }
}
