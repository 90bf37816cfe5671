// Stand-in for the Google Analytics SDK (com.google.android.gms.analytics, not served): the SDK's
// logger with its levels, only what cordova-plugin-google-analytics calls.
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    class LogLevel {
        public static final int VERBOSE = 0;
        public static final int WARNING = 2;
    }
}
