package com.fentatec.neuromultiplatform.data.store.synchronized_storage

import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Ten seconds, compared with the one-second delay set after a validation error.
 */
internal val pedalSynchronizationDelay = 10.toDuration(DurationUnit.SECONDS)
