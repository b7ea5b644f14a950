/*
 * Serializable generic pair of start and end values describing a range.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import kotlinx.serialization.Serializable

@Serializable
data class RangeDto<T>(
    val start: T,
    val end: T
)
