package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

/**
 * Data Transfer Object: A page with its elements.
 */
@Serializable
data class PageDto(
    val id: String,
    val title: String,
    val elements: List<ElementDto>,
    val enabled: Boolean = true,
    val color: String? = null
)
