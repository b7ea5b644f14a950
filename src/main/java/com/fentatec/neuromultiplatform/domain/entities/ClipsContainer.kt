/*
 * Serializable wrapper that holds a list of AudioClip values as one object.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.serialization.Serializable

@Serializable
data class ClipsContainer(
    val clips: List<AudioClip>
)
