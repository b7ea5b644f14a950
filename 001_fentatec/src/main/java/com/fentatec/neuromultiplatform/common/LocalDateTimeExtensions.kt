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
    // Truncates to whole seconds, so a round trip through toDurationSinceEpoch loses any fraction.
    // Example: 1.5 s gives 00:00:01.
    return Instant.fromEpochSeconds(this.inWholeSeconds).toLocalDateTime(timeZone)
}
