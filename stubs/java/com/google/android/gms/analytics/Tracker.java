// Stand-in for the Google Analytics SDK (com.google.android.gms.analytics, not served): a tracker
// that keeps its own parameters (tracking id, screen name, anything set) and logs each hit it is
// sent, with those parameters, as a Measurement Protocol line. Only what
// cordova-plugin-google-analytics calls.
package com.google.android.gms.analytics;

import android.net.Uri;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    static final String TAG = "GAv4";

    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new LinkedHashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setAnonymizeIp(boolean anonymize) {
        set("&aip", anonymize ? "1" : "0");
    }

    /** The advertising id comes from Google Play services, which this machine lacks: hits carry none. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Uncaught exceptions are sent as fatal exception hits, then handed to the previous handler. */
    public void enableExceptionReporting(boolean enable) {
        final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (enable && !(current instanceof ExceptionReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(current));
        } else if (!enable && current instanceof ExceptionReporter) {
            Thread.setDefaultUncaughtExceptionHandler(((ExceptionReporter) current).previous);
        }
    }

    public void send(Map<String, String> hit) {
        if (analytics.isAppOptOut()) {
            return;
        }
        Map<String, String> all = new LinkedHashMap<>(params);
        all.putAll(hit);
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (entry.getValue() != null) {
                line.append(line.length() > 0 ? "&" : "").append(entry.getKey().replace("&", ""))
                        .append('=').append(Uri.encode(entry.getValue()));
            }
        }
        Log.i(TAG, "Hit: " + line);
    }

    private final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
        final Thread.UncaughtExceptionHandler previous;

        ExceptionReporter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            send(new HitBuilders.ExceptionBuilder().setDescription(thread.getName() + ": " + e).setFatal(true).build());
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
