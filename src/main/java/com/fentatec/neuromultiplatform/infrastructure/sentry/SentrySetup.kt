/*
 * Configures Sentry reporting. init reads the DSN from backendSetting and installs a beforeSend
 * hook. The hook tags each event with platform, app version and build version, plus architecture
 * on MAC_OS. It then drops every event that is not a fatal event with exceptions, and also drops
 * those that containsOnlyKnownNoise flags.
 */
package com.fentatec.neuromultiplatform.infrastructure.sentry

import com.fentatec.neuromultiplatform.data.parse.backendSetting
import io.sentry.kotlin.multiplatform.Sentry
import io.sentry.kotlin.multiplatform.SentryLevel

object SentrySetup {
    fun init(
        platform: String,
        architecture: String,
    ) {
        Sentry.init { options ->
            options.dsn = backendSetting("NEURO_SENTRY_DSN", "")
            options.sendDefaultPii = true

            options.beforeSend = { event ->
                event.setTag(PLATFORM_TAG_KEY, platform)
                event.setTag(APP_VERSION_KEY, "3.0.33")
                event.setTag(BUILD_VERSION_TAG_KEY, "729")

                if (platform == "MAC_OS") {
                    event.setTag(ARCHITECTURE_TAG_KEY, architecture)
                }

                // Only fatal crashes that are not known noise are sent
                val exceptions = event.exceptions
                val isNonCrashEvent = exceptions.isEmpty() || event.level != SentryLevel.FATAL
                if (isNonCrashEvent || containsOnlyKnownNoise(exceptions)) {
                    // Returning null from beforeSend discards the event; returning the event lets
                    // Sentry send it.
                    null
                } else {
                    println("Sent event to Sentry, id: ${event.eventId}, exceptions: ${event.exceptions}")
                    event
                }
            }
        }
    }
}
