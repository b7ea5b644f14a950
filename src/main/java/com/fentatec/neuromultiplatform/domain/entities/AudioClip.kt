/*
 * Holds one audio clip's metadata for kotlinx.serialization, with SerialName mapping the
 * snake_case keys to the Kotlin property names.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every key present.
 */
@Serializable
data class AudioClip(
    val id: Int,

    @SerialName(value = "file_name")
    val fileName: String,

    @SerialName(value = "display_name")
    val displayName: String,

    val type: String,

    @SerialName(value = "pedal_types")
    val pedalTypes: List<Int>
)
