/*
 * Decodes a segment switch control from JSON and turns it into an editor segment switch whose
 * value starts at 0 and whose items keep their JSON order.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a ControlDto is decoded polymorphically, the serial name "segmentSwitch" picks this
 * subclass.
 */
@Serializable
@SerialName("segmentSwitch")
data class SegmentSwitchDto(
    val title: String,
    val items: List<ItemDto>
) : ControlDto() {

    /**
     * A missing color decodes as null and is passed on unchanged.
     */
    @Serializable
    data class ItemDto(
        val text: String,
        val color: String? = null
    )

    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.SegmentSwitch {
        /**
         * The value's upper bound is the item count, so three items give a range of 0 to 3.
         */
        return NewEditorElement.Control.SegmentSwitch(
            id = id,
            value = EditorElementValue.Number.Int(
                value = 0,
                sendingInfoId = "",
                minValue = 0,
                maxValue = items.size
            ),
            title = title,
            items = items.map {
                NewEditorElement.Control.SegmentSwitch.Item(
                    title = it.text,
                    color = it.color
                )
            }.toPersistentList()
        )
    }
}
