/*
 * Deserializes a button-grid control from JSON and converts it into an editor element, resolving
 * its value against a parameter description looked up by the value's sending info id.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("buttonGrid")
internal data class ButtonGridDto(
    val value: ControlValueDto.Number.Int,
    val items: List<Item>
) : ControlDto() {
    @Serializable
    data class Item(
        val text: String,
        val value: Int? = null
    )

    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.ButtonGrid {
        /**
         * The description must exist: a missing key makes the !! throw a NullPointerException and
         * aborts the conversion.
         */
        val infoElement = infoMap[value.sendingInfoId]!!

        return NewEditorElement.Control.ButtonGrid(
            id,
            value.toEditorElementValue(infoElement),
            items.map { NewEditorElement.Control.ButtonGrid.Item(it.text, it.value) }.toPersistentList()
        )
    }
}
