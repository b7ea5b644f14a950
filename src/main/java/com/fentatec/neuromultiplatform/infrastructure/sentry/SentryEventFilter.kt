/*
 * Tags each Sentry event with platform and build details, then decides whether to keep it. It
 * returns null to drop the event, or the same tagged event to let it through.
 */
package com.fentatec.neuromultiplatform.infrastructure.sentry

import io.sentry.kotlin.multiplatform.SentryEvent
import io.sentry.kotlin.multiplatform.SentryLevel

internal class SentryEventFilter(
    private val platform: String,
    private val architecture: String,
) : (SentryEvent) -> SentryEvent? {

    override fun invoke(event: SentryEvent): SentryEvent? {
        event.setTag("platform", platform)
        event.setTag("app_version", "3.0.33")
        event.setTag("build_version", "720")

        // Only the exact string "MAC_OS" adds an architecture tag.
        if (platform == "MAC_OS") {
            event.setTag("architecture", architecture)
        }

        val exceptions = event.exceptions
        // Only fatal crashes that carry exceptions are sent; everything else is dropped.
        val isNonCrashEvent = exceptions.isEmpty() || event.level != SentryLevel.FATAL
        // This is evaluated even for non-crash events, where its result does not change the
        // outcome.
        val isNoiseException = containsOnlyKnownNoise(exceptions)

        return if (
            isNonCrashEvent
            || isNoiseException
        ) {
            // Returning null discards the event.
            null
        } else {
            println("Sent event to Sentry, id: ${event.eventId}, exceptions: ${event.exceptions}")
            event
        }
    }
}
