/*
 * Turns a link button read from JSON under the type name "linkButton" into an editor link button
 * control, whose enabled value is resolved against the pedal parameter description keyed by that
 * value's sendingInfoId.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dto of link button
 *
 * @param enabled [ControlValueDto.Boolean] controls contains enabled state of a button
 */
@Serializable
@SerialName("linkButton")
data class LinkButtonDto(
    val enabled: ControlValueDto.Boolean,
) : ControlDto() {

    /**
     * The id passes through unchanged. If infoMap has no entry for enabled.sendingInfoId,
     * conversion stops with an IllegalArgumentException instead of building a button.
     */
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>,
    ) = NewEditorElement.Control.LinkButton(
        id = id,
        enabled = enabled.toEditorElementValue(
            pedalParameterDescription =
                infoMap[enabled.sendingInfoId]
                    ?: throw IllegalArgumentException(
                        "parameter description with ${enabled.sendingInfoId} not found"
                    ),
        )
    )

}
