package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

/**
 * A value that is to be sent within a Send All or Updated All.
 */
@Serializable
data class SendAllDto(
    val bitIndex: Int,
    val bitSize: Int
)
