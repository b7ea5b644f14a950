/*
 * Deserializes a JSON control tagged "warning" that holds a single text string, and turns it into
 * an editor warning element carrying a given id and that text.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("warning")
internal data class WarningDto(
    val text: String,
) : ControlDto() {

    /**
     * Builds the warning only from the caller-supplied id and the parsed text.
     */
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>,
    ): NewEditorElement.Control.Warning =
        NewEditorElement.Control.Warning(
            id = id,
            text = text,
        )
}
