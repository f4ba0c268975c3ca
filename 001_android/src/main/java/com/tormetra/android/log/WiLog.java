package com.tormetra.android.log;

import android.util.Log;

import io.sentry.Sentry;

/**
 * The app's log: writes to the Android log. Errors marked as reportable also go to Sentry, which
 * drops them while no DSN is configured.
 */
public final class WiLog {

    private static final String TAG = "wipos";

    private WiLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        e(tag, msg, throwable, false);
    }

    public static void e(String tag, String msg, Throwable throwable, boolean report) {
        Log.e(tag, String.valueOf(msg), throwable);
        if (report && throwable != null) {
            Sentry.captureException(throwable);
        }
    }

    public static void e(Throwable throwable) {
        e(throwable, false);
    }

    public static void e(Throwable throwable, boolean report) {
        e(TAG, throwable != null ? throwable.getMessage() : null, throwable, report);
    }
}
