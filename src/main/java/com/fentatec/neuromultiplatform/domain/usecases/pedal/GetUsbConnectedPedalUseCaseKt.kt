@file:JvmName("GetUsbConnectedPedalUseCaseKt")

package com.fentatec.neuromultiplatform.domain.usecases.pedal

import kotlin.time.DurationUnit
import kotlin.time.toDuration

// How long to wait for a connected pedal before giving up
internal val getUsbConnectedPedalTimeout = 0.5.toDuration(DurationUnit.SECONDS)
