/*
 * Sends usage events and errors to the Android log under one tag, joining the parts with single
 * spaces; a null part prints as "null".
 */
package net.caltano.stats;

import android.util.Log;

/**
 * Usage events and errors. They go to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String category, String action, String type, String from) {
        Log.i(TAG, category + " " + action + " " + type + " " + from);
    }

    public static void logEvent(String action, String from) {
        Log.i(TAG, action + " " + from);
    }

    public static void reportError(Exception e) {
        Log.e(TAG, "error", e);
    }
}
