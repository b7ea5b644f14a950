/*
 * Converts a LocalDateTime to and from a Duration since the Unix epoch, reading the local time in
 * the given zone with UTC as the default, and turns elapsed time into short English text.
 */
package com.fentatec.neuromultiplatform.common

import kotlin.time.Duration
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

fun LocalDateTime.toDurationSinceEpoch(timeZone: TimeZone = TimeZone.UTC): Duration {
    return this.toInstant(timeZone) - Instant.fromEpochSeconds(0)
}

fun Duration.toLocalDateTime(timeZone: TimeZone = TimeZone.UTC): LocalDateTime {
    // inWholeSeconds drops any sub-second part of the duration.
    return Instant.fromEpochSeconds(this.inWholeSeconds).toLocalDateTime(timeZone)
}

// "5 minutes ago" style text for an epoch time in milliseconds
fun timeAgo(epochMillis: Long): String {
    val seconds = (kotlinx.datetime.Clock.System.now().toEpochMilliseconds() - epochMillis) / 1000
    // Takes the first unit that fits, which is the largest one, counting a month as 30 days and a
    // year as 365; for example, 7200 seconds gives "2 hours ago", while anything under 60 seconds,
    // a future time included, gives "just now".
    val (amount, unit) = listOf(31536000L to "year", 2592000L to "month", 604800L to "week", 86400L to "day", 3600L to "hour", 60L to "minute")
        .firstOrNull { seconds >= it.first }?.let { seconds / it.first to it.second } ?: return "just now"
    return "$amount $unit${if (amount > 1) "s" else ""} ago"
}
