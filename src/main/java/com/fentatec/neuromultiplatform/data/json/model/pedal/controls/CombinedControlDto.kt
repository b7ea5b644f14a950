/*
 * Reads a control tagged "combinedControl" from JSON and maps it to a combined-control editor
 * element that refers to its member controls by id, with no inner editor element attached and
 * marked for redraw.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("combinedControl")
data class CombinedControlDto(
    val name: String,
    val controlIds: List<String>,
    val dependencyElementValue: ControlValueDto.Number.Int,
    val sendingInfoId: String
) : ControlDto() {
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.CombinedControl {
        return NewEditorElement.Control.CombinedControl(
            id = id,
            controlIds = controlIds,
            dependencyElementValue = dependencyElementValue.toEditorElementValue(
                infoMap[dependencyElementValue.sendingInfoId]!!),
            name = name,
            sendingInfoId = sendingInfoId,
            editorElement = null,
            isRedraw = true
        )
    }
}
