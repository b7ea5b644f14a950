/*
 * Builds an editor control element from a serialized column of labelled boolean buttons, looking
 * up each button's parameter description by its sending-info id.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the type name "combinedButtonColumn" as a ControlDto subtype.
 */
@Serializable
@SerialName("combinedButtonColumn")
data class CombinedButtonColumnDto(
    val name: String,
    val items: List<Value>
) : ControlDto() {

    /**
     * One button: its label and its boolean value.
     */
    @Serializable
    data class Value(
        val buttonText: String,
        val value: ControlValueDto.Boolean
    )

    /**
     * Items keep their list order; if an item's sendingInfoId has no key in infoMap, the !! throws
     * NullPointerException.
     */
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.CombinedButtonColumn {
        return NewEditorElement.Control.CombinedButtonColumn(
            id,
            items.map { value ->
                NewEditorElement.Control.CombinedButtonColumn.Item(
                    value.buttonText,
                    value.value.toEditorElementValue(
                        infoMap[value.value.sendingInfoId]!!
                    )
                )
            }.toPersistentList()
        )
    }
}
