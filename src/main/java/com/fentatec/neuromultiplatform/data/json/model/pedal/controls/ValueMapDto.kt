/*
 * Pairs a serializable UI-side value of type T with its numeric pedal value.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import kotlinx.serialization.Serializable

@Serializable
data class ValueMapDto<T>(
    val uiValue: T,
    val pedalValue: Long
)
