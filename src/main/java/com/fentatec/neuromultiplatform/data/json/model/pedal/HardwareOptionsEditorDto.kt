/*
 * Decodes an editor layout from JSON; page, blocks and the string-keyed controls map are all
 * required, with no defaults.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.ControlDto
import kotlinx.serialization.Serializable

@Serializable
data class HardwareOptionsEditorDto(
    val page: List<ElementDto>,
    val blocks: List<BlockDto>,
    val controls: Map<String, ControlDto>
)
