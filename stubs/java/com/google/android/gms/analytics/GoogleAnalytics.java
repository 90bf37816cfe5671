// Stand-in for the Google Analytics SDK (com.google.android.gms.analytics, not served): one
// instance per process that makes trackers and holds the app-wide opt-out, only what
// cordova-plugin-google-analytics calls. Hits are not queued: a tracker logs each hit when it is
// sent, so there is nothing left for a dispatch.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger() {
        private int level = LogLevel.WARNING;

        @Override
        public void setLogLevel(int level) {
            this.level = level;
        }
    };

    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** Hits are logged as they are sent: none waits for a dispatch period. */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    /** Every hit was logged when it was sent: none waits here. */
    public void dispatchLocalHits() {
    }

    public Logger getLogger() {
        return logger;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    boolean isAppOptOut() {
        return appOptOut;
    }
}
