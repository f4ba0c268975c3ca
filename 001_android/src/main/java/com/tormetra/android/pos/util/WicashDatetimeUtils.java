/*
 * Gives calendar bounds as epoch milliseconds. Local bounds come from the start of a java.time
 * LocalDate in the device's zone, each end being the next period's start minus one. UTC day bounds
 * come from arithmetic on the count.
 */
package com.tormetra.android.pos.util;

import java.time.LocalDate;
import java.time.ZoneId;

import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;

/**
 * Time bounds of the POS in milliseconds since the epoch. "Today" and "the current year" are
 * those of the device's time zone; the methods named UTC work on UTC days.
 */
public class WicashDatetimeUtils {

    private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

    public static long currentTimeMillisUTC() {
        return System.currentTimeMillis();
    }

    public static long firstMsOfToday() {
        return startOf(LocalDate.now());
    }

    public static long lastMsOfToday() {
        // Taking the next day's start minus one stays right on a day of 23 or 25 hours.
        return startOf(LocalDate.now().plusDays(1)) - 1;
    }

    public static Long getFirstMsOfCurrentYear() {
        return startOf(LocalDate.now().withDayOfYear(1));
    }

    public static Long getLastMsOfCurrentYear() {
        return startOf(LocalDate.now().withDayOfYear(1).plusYears(1)) - 1;
    }

    /**
     * 00:00:00.000 UTC of the day the time falls on.
     */
    public static long getFirstMillisecondOfDayUTC(long timeMs) {
        // floorMod keeps the remainder non-negative, so times before the epoch fall to their own
        // day: -1 gives -86400000.
        return timeMs - Math.floorMod(timeMs, MS_PER_DAY);
    }

    /**
     * 23:59:59.999 UTC of the day the time falls on.
     */
    public static long getLastMillisecondOfDayUTC(long timeMs) {
        // For example 90000000, one hour into the second day, starts at 86400000 and ends at
        // 172799999.
        return getFirstMillisecondOfDayUTC(timeMs) + MS_PER_DAY - 1;
    }

    /**
     * The time in UTC; null for null.
     */
    public static OffsetDateTime toOffsetDateTime(Long timeMs) {
        return timeMs == null ? null : OffsetDateTime.ofInstant(Instant.ofEpochMilli(timeMs), ZoneOffset.UTC);
    }

    private static long startOf(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
