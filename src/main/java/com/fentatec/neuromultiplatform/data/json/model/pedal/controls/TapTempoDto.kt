/*
 * Deserializes a pedal control tagged "tapTempo" and maps it to a tap-tempo editor element,
 * looking up the value's parameter description by its sendingInfoId to build both the element
 * value and a conversion formula bounded by that description's min and max.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tapTempo")
data class TapTempoDto(
    val name: String,
    val value: ControlValueDto.Number.Long
) : ControlDto() {
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.TapTempo =
        NewEditorElement.Control.TapTempo(
            id,
            value.toEditorElementValue(infoMap[value.sendingInfoId]!!),
            name,
            // Fallback bounds when no parameter description is available
            value.conversionFormulaType.toConversionFormula(
                infoMap[value.sendingInfoId]?.minValue ?: 2915200L,
                infoMap[value.sendingInfoId]?.maxValue ?: 2915200L
            )
        )
}
