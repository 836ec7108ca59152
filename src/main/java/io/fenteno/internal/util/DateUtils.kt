/*
 * Formats a Date as an ISO-8601 timestamp in UTC.
 */
package io.fenteno.internal.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Builds a new formatter on each call because SimpleDateFormat holds mutable state and must not be
 * shared between threads.
 */
object DateUtils {
    /** ISO-8601 in UTC with milliseconds, e.g. 2024-05-01T10:00:00.000Z. */
    fun toISO8601(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
}
