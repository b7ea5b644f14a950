/*
 * Serializable preset editor layout holding pages, blocks and string-keyed controls; segments
 * default to null when the JSON omits them.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.ControlDto
import kotlinx.serialization.Serializable

@Serializable
data class PresetEditorDto(
    val pages: List<PageDto>,
    val blocks: List<BlockDto>,
    val segments: Map<String, SegmentDto>? = null,
    val controls: Map<String, ControlDto>
)
