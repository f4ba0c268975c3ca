package com.tormetra.android.pos

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Conversions of the app's millisecond timestamps into kotlinx-datetime values, as the wicloud
 * client models take them.
 */
object WicashDatetimeUtilsKt {

    /**
     * Milliseconds since the epoch as the date-time in UTC, e.g. 1000 gives 1970-01-01T00:00:01.
     */
    fun formatTimestampToKotlinxUTCDateTime(timestamp: Long): LocalDateTime =
        Instant.fromEpochMilliseconds(timestamp).toLocalDateTime(TimeZone.UTC)
}
