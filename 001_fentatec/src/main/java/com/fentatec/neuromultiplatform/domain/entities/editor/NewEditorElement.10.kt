package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

sealed class NewEditorElement : DrawableEditorElement {

    abstract val id: String

    sealed class Control : NewEditorElement() {

        data class VerticalMorphSliderRow(
            override val id: String,
            val start: EditorElementValue.Boolean,
            val value: ImmutableList<Slider>,
            val pedalMinValue: Float,
            val pedalMaxValue: Float,
            val sliderList: ImmutableList<Slider>,
            val morph: EditorElementValue.Boolean,
            val morphPickerTitle: String,
            val morphPickerItems: List<Item>,
            val pageIndex: Int,
            val steps: Int,
            val sliderType: SliderType,
            val selectable: Boolean,
            val trackStart: Float,
            val valueRange: ClosedFloatingPointRange<Float>,
            val startColor: String,
            val endColor: String
        ) : Control() {

            /**
             * selected is optional; null means this slider has no selection to read or update.
             */
            data class Slider(
                val title: String,
                val startValue: EditorElementValue.Number.Float,
                val endValue: EditorElementValue.Number.Float,
                val defaultStartValue: EditorElementValue.Number.Float,
                val defaultEndValue: EditorElementValue.Number.Float,
                val selected: EditorElementValue.Boolean?,
            )

            // Rebuilds the value list from sliderList using the raw pedal values; missing values default to 0.
            override fun updateFromPedalParameterValues(editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                val newStart = start.toUiValue(valueMap[start.sendingInfoId] ?: 0L)
                val newMorph = morph.toUiValue(valueMap[morph.sendingInfoId] ?: 0L)

                /**
                 * Each update starts from sliderList rather than value, so earlier results never
                 * feed into the next one, and value always has the same length and order as
                 * sliderList.
                 */
                val newValue = sliderList.map { slider ->
                    val newSliderStart = slider.startValue.conversionFormula.toUiValue(slider.startValue.minValue, slider.startValue.maxValue, valueMap[slider.startValue.sendingInfoId] ?: 0L)
                    val newSliderEnd = slider.endValue.conversionFormula.toUiValue(slider.endValue.minValue, slider.endValue.maxValue, valueMap[slider.endValue.sendingInfoId] ?: 0L)

                    // Unlike start and end, a missing selected value is not read as 0. The slider
                    // keeps its current selection, and a slider with no selected flag stays null.
                    val newSelected = slider.selected?.let { selected -> valueMap[selected.sendingInfoId]?.let { selected.toUiValue(it) } }

                    slider.copy(
                        startValue = slider.startValue.copy(newSliderStart),
                        endValue = slider.endValue.copy(newSliderEnd),
                        selected = slider.selected?.copy(newSelected ?: slider.selected.value)
                    )
                }.toImmutableList()
                /**
                 * sliderList is left unchanged, so it stays the template for later updates.
                 */
                return copy(
                    start = start.copy(newStart),
                    value = newValue,
                    morph = morph.copy(newMorph)
                )
            }

        }
    }
}
