/*
 * Serializable pair of a dependencySendingInfoId string and a visibilityValues list of Long; both
 * fields are required.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class NewFilterDto(
    val dependencySendingInfoId: String,
    val visibilityValues: List<Long>
)
