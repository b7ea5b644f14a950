/*
 * Describes a preset-selector control read from JSON and turns it into an editor element. The
 * class holds a display name, an integer value, the dropdown item texts and a preset map listing
 * control values per item. It also holds two mode enums that fall back to UNKNOWN when the JSON
 * omits them. toControlEditorElement needs an infoMap that contains the value's sendingInfoId. It
 * builds the editor value from that entry, maps the items to DropDownItem, and passes the preset
 * map and modes through unchanged.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.ConversionFormula
import com.fentatec.neuromultiplatform.domain.entities.editor.DropDownItem
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("controlPresetSelector")
data class ControlPresetSelectorDto(
    val name: String,
    val value: ControlValueDto.Number.Int,
    val items: List<ItemDto>,
    val presetMap: List<PresetMapPair>,
    val sendPresetType: SendPresetType = SendPresetType.UNKNOWN,
    val parseReceivedPresetType: ParseReceivedPresetType = ParseReceivedPresetType.UNKNOWN
) : ControlDto() {
    @Serializable
    data class PresetMapPair(
        val itemIndex: Int,
        val controlPresetValueList: List<ControlPresetValue>
    )

    @Serializable
    data class ControlPresetValue(
        val controlId: String,
        val controlPedalValue: Long
    )

    @Serializable
    enum class SendPresetType {
        @SerialName("MULTIPLE_SEND")
        MULTIPLE_SEND,
        UNKNOWN
    }

    @Serializable
    enum class ParseReceivedPresetType {
        @SerialName("SIMPLE_VALUE_COMPARE")
        SIMPLE_VALUE_COMPARE,
        UNKNOWN
    }

    @Serializable
    data class ItemDto(
        val text: String
    ) {
        fun toItem(): DropDownItem {
            return DropDownItem(text)
        }
    }

    override fun toControlEditorElement(
        id: String, 
        infoMap: Map<String, PedalParameterDescription>,
    ): NewEditorElement.Control.ControlPresetSelector {
        // A missing entry stops the conversion with IllegalArgumentException, naming the id that
        // was not found.
        val info = infoMap[value.sendingInfoId]
            ?: throw IllegalArgumentException(
                "pedal parameter with ${value.sendingInfoId} id not found"
            )
        // The formula from toEditorElementValue is replaced, so the value stays a raw number
        // bounded by minValue and maxValue, both widened to Long.
        val controlValue = value
            .toEditorElementValue(info)
            .copy(
                conversionFormula = ConversionFormula.NoneConversionFormula(
                    value.minValue.toLong(),
                    value.maxValue.toLong()
                )
            )
        val controlItems = items
            .map { it.toItem() }
            .toPersistentList()
        // The preset map is handed over as the DTO list itself, without conversion.
        return NewEditorElement.Control.ControlPresetSelector(
            id,
            controlValue,
            controlItems,
            name,
            presetMap,
            sendPresetType,
            parseReceivedPresetType
        )
    }

}
