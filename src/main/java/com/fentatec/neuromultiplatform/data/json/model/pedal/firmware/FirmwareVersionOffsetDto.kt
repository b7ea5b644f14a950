/*
 * Serializable pair of two required integers, read from the JSON fields first and second.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.firmware

import kotlinx.serialization.Serializable

@Serializable
data class FirmwareVersionOffsetDto(
    val first: Int,
    val second: Int,
)
