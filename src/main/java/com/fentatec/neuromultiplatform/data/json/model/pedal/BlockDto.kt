/*
 * Serializable block record holding an id, a nullable title, a separation flag and its element
 * list.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class BlockDto (
    val id: String,
    val title: TitleDto?,
    val separated: Boolean,
    val elements: List<ElementDto>
)
