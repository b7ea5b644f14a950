/*
 * Serializable pairing of a uiValue with a RangeDto of the same type.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import kotlinx.serialization.Serializable

@Serializable
data class RangeValueMapDto<T>(
    val uiValue: T,
    val range: RangeDto<T>
)
