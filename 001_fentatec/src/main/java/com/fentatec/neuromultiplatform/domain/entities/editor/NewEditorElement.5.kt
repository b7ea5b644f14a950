package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.ControlPresetSelectorDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.updateValue
import kotlinx.collections.immutable.ImmutableList

sealed class NewEditorElement : DrawableEditorElement {

    sealed class Control : NewEditorElement() {
        /**
         * isLinkAvailable is fixed when the element is built, so copy() keeps it even if
         * linkedValue is later replaced.
         */
        data class DropDownList(
            override val id: String,
            val value: EditorElementValue.Number.Int,
            val linkedValue: EditorElementValue.Boolean?,
            val items: ImmutableList<DropDownItem>,
            val title: String,
            val noSelectedItem: DropDownItem? = null,
            val isLinkAvailable: Boolean = linkedValue != null,
            override val color: String? = null,
        ) : Control(), OverridableColor {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
            ): NewEditorElement {
                // Only the main value is taken from the pedal; without a value for it the element stays as it is
                val pedalValue = valueMap[value.sendingInfoId] ?: return this
                // Keeps the element unchanged when updateValue gives null for the pedal value,
                // which happens before any narrowing to Int.
                val newValue = updateValue(value, pedalValue, value.rangeValueMap) ?: return this
                return copy(value = value.copy(newValue.toInt()))
            }
        }

        /**
         * Order of presetMap matters: when several presets match, the earliest one wins.
         */
        data class ControlPresetSelector(
            override val id: String,
            val value: EditorElementValue.Number.Int,
            val items: ImmutableList<DropDownItem>,
            val title: String,
            val presetMap: List<ControlPresetSelectorDto.PresetMapPair>,
            val sendPresetType: ControlPresetSelectorDto.SendPresetType = ControlPresetSelectorDto.SendPresetType.UNKNOWN,
            val parseReceivedPresetType: ControlPresetSelectorDto.ParseReceivedPresetType = ControlPresetSelectorDto.ParseReceivedPresetType.UNKNOWN,
            override val color: String? = null,
        ) : Control(), OverridableColor {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
            ): NewEditorElement {
                // First preset whose control values all match the pedal; index 0 when none does
                val receivedPresetIndex = presetMap.firstOrNull {
                    // A preset whose value list is empty matches any pedal state, because all() on
                    // an empty list is true. The search then stops at that preset.
                    it.controlPresetValueList.all { presetValue ->
                        valueMap[presetValue.controlId] == presetValue.controlPedalValue
                    }
                }?.itemIndex ?: 0
                // Returns a new copy even when the index hasn't changed; only the selected index
                // is updated.
                return copy(value = value.copy(receivedPresetIndex))
            }
        }
    }

}
