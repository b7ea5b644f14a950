/*
 * Tag keys written by SentrySetup's beforeSend hook, and the noise filter that hook uses to drop
 * events.
 */
package com.fentatec.neuromultiplatform.infrastructure.sentry

import io.sentry.kotlin.multiplatform.protocol.SentryException

internal const val PLATFORM_TAG_KEY = "platform"
internal const val APP_VERSION_KEY = "app_version"
internal const val BUILD_VERSION_TAG_KEY = "build_version"
internal const val ARCHITECTURE_TAG_KEY = "architecture"

/**
 * True as soon as at least one exception matches a known pattern, not only when all do; an empty
 * list gives false.
 */
internal fun containsOnlyKnownNoise(exceptions: List<SentryException>): Boolean =
    exceptions.any(::isKnownNonCrashException)

private fun isKnownNonCrashException(exception: SentryException): Boolean =
    exception.matches("IllegalComponentStateException", "The frame is decorated") ||
        exception.matches("RuntimeException", "Failed to save AES key to Keychain") ||
        exception.matches("UnsatisfiedLinkError", "Can't load library")

/**
 * Both substrings must be present; a null type or value never matches.
 */
private fun SentryException.matches(
    typeContains: String,
    valueContains: String,
): Boolean = type?.contains(typeContains) == true && value?.contains(valueContains) == true
