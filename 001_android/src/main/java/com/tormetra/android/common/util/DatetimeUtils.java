package com.tormetra.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time for the app's records: epoch millis, and as text in the device's time zone.
 */
public final class DatetimeUtils {

    private DatetimeUtils() {
    }

    /**
     * Epoch millis, which count from 1970-01-01 UTC whatever the device's time zone.
     */
    public static long currentTimeMillisUTC() {
        return System.currentTimeMillis();
    }

    /**
     * Now in the device's time zone, in a SimpleDateFormat pattern such as "yyyy-MM-dd_HH:mm:ss".
     */
    public static String getNowFormatted(String pattern) {
        return new SimpleDateFormat(pattern, Locale.GERMANY).format(new Date(currentTimeMillisUTC()));
    }
}
