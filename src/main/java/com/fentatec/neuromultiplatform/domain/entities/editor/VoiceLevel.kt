/*
 * Pairs a title with a Float value; enabled defaults to true.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

data class VoiceLevel(
    val title: String,
    val value: Float,
    val enabled: Boolean = true
)
