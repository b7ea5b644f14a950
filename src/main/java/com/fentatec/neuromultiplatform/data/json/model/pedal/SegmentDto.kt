/*
 * Serializable segment with its own pages plus an optional link button, null when absent.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.Serializable

@Serializable
data class SegmentDto(
    val linkButton: ElementDto? = null,
    val pages: List<PageDto>
)
