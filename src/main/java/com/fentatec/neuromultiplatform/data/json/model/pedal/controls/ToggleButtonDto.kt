/*
 * Deserializes a control tagged "toggleButton", holding a label and a boolean value, and maps it
 * to a toggle-button editor element under the caller's id.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("toggleButton")
data class ToggleButtonDto(
    val text: String,
    val value: ControlValueDto.Boolean
) : ControlDto() {
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.ToggleButton =
        NewEditorElement.Control.ToggleButton(
            id,
            value.toEditorElementValue(infoMap[value.sendingInfoId]!!),
            text
        )
}
