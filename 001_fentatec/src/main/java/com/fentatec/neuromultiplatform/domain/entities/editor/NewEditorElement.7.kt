package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.updateValue
import kotlinx.collections.immutable.ImmutableList

sealed class NewEditorElement : DrawableEditorElement {
    sealed class Control : NewEditorElement() {

        data class SingleChannelCompressor(
            override val id: String,
            val compressor: EditorElementValue.CompressorValues,
            val modes: DropDownList,
            val softKneeWidths: DropDownList,
        ) : Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // A parameter missing from valueMap is converted as raw 0, not skipped, so the UI
                // shows whatever the formula gives for 0 rather than the previous value.
                val thresholdValue = with(compressor.threshold) {
                    conversionFormula.toUiValue(
                        min = minValue,
                        max = maxValue,
                        ubValue = valueMap[sendingInfoId] ?: 0L
                    )
                }
                // Bounds are cut to whole numbers before conversion and the result is truncated
                // with toInt, so a soft knee width is always an integer. Threshold and ratio keep
                // fractional bounds.
                val softKneeValue = with(compressor.softKneeWidth) {
                    conversionFormula.toUiValue(
                        min = minValue.toInt().toFloat(),
                        max = maxValue.toInt().toFloat(),
                        ubValue = valueMap[sendingInfoId] ?: 0L
                    ).toInt()
                }
                val ratioValue = with(compressor.ratio) {
                    conversionFormula.toUiValue(
                        min = minValue,
                        max = maxValue,
                        ubValue = valueMap[sendingInfoId] ?: 0L
                    )
                }
                // Mode is converted as an integer like soft knee width. Any fractional part of the
                // bounds or result is dropped, so it can be used as an index.
                val modeValue = with(compressor.mode) {
                    conversionFormula.toUiValue(
                        min = minValue.toInt().toFloat(),
                        max = maxValue.toInt().toFloat(),
                        ubValue = valueMap[sendingInfoId] ?: 0L
                    ).toInt()
                }
                return copy(
                    compressor = compressor.copy(
                        threshold = compressor.threshold.copy(thresholdValue),
                        ratio = compressor.ratio.copy(ratioValue),
                        softKneeWidth = compressor.softKneeWidth.copy(softKneeValue),
                        mode = compressor.mode.copy(modeValue)

                    )
                )
            }
        }


        class Warning(
            override val id: String,
            val text: String,
        ) : Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // Static text, so pedal values never change it.
                return this
            }
        }

        data class ButtonList(
            override val id: String,
            val value: EditorElementValue.Number.Int,
            val name: String,
            val items: ImmutableList<ButtonListItem>,
        ) : Control() {

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // Unlike the compressor, a missing raw value here keeps the current element
                // unchanged. It is not reset.
                val newValue = valueMap[value.sendingInfoId]?.let {
                    value.updateValue(it)
                }
                // Falls back to this when the key is absent or updateValue yields null.
                return newValue?.let { value ->
                    copy(
                        value = this.value.copy(value.toInt())
                    )
                } ?: this

            }
        }

        data class CombinedButtonColumn(
            override val id: String,
            val items: ImmutableList<Item>,
        ) : Control() {
            data class Item(val text: String, val value: EditorElementValue.Boolean)

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                /**
                 * Returns itself unchanged and ignores valueMap, so item states are not refreshed
                 * here.
                 */
                return this
            }
        }
    }
}
