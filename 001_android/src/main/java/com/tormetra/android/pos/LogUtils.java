package com.tormetra.android.pos;

/**
 * Helpers for log lines.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * The name of the thread the caller runs on, e.g. to see in the log whether work left the main
     * thread.
     */
    public static String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }
}
