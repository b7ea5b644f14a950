package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

sealed class NewEditorElement : DrawableEditorElement {
    sealed class Control : NewEditorElement() {
        /**
         * value holds the visible sliders, taken as a leading part of sliderList.
         */
        data class VerticalSliderRow(
            override val id: String,
            val value: ImmutableList<Slider>,
            val sliderList: ImmutableList<Slider>,
            val slidersCount: EditorElementValue.Number.Int? = null,
            val sliderType: SliderType = SliderType.PERCENTAGE,
            val trackStart: Float = 0.5f,
            val valueRange: ClosedFloatingPointRange<Float>,
            val pedalMinValue: Float,
            val pedalMaxValue: Float,
        ) : Control() {
            data class Slider(
                val title: String,
                val value: EditorElementValue.Number.Float,
                val defaultValue: EditorElementValue.Number.Float,
                val selected: EditorElementValue.Boolean?,
                val steps: Int?,
            )

            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
            ): NewEditorElement {
                val minSlidersCount = 2

                // The pedal stores the number of visible sliders offset by the minimum count
                val slidersCount = slidersCount?.let {
                    // Min and max are cut to whole numbers before conversion, and a missing pedal
                    // value reads as raw 0.
                    val slidersCount = it.conversionFormula.toUiValue(it.minValue.toInt().toFloat(), it.maxValue.toInt().toFloat(), valueMap[it.sendingInfoId] ?: 0)
                    // For example, a converted value of 1 gives 3 visible sliders, and a missing
                    // value gives 2.
                    slidersCount.toInt() + minSlidersCount
                }

                /**
                 * Every slider in sliderList is refreshed, not just the visible ones, so sliders
                 * that become visible later already hold current values.
                 */
                val sliders = sliderList.map { slider ->
                    val newValue = slider.value.conversionFormula.toUiValue(slider.value.minValue, slider.value.maxValue, valueMap[slider.value.sendingInfoId] ?: 0)
                    val selectedValue = slider.selected?.let { selected ->
                        selected.toUiValue(valueMap[slider.selected.sendingInfoId] ?: 0)
                    }

                    // A slider without a selected flag keeps null, and a missing selected value
                    // becomes false.
                    slider.copy(
                        value = slider.value.copy(value = newValue),
                        selected = slider.selected?.copy(value = selectedValue ?: false),
                    )
                }.toImmutableList()

                /**
                 * With no count parameter, the previous visible count is kept; the count is
                 * clamped so subList cannot go out of range.
                 */
                val newValues = sliders.subList(0, (slidersCount ?: value.size).coerceIn(0, sliders.size))

                return copy(value = newValues)
            }
        }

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
            val steps: Int = 99,
            val sliderType: SliderType = SliderType.PERCENTAGE,
            val selectable: Boolean = false,
            val trackStart: Float = 0.5f,
            val valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
            val startColor: String,
            val endColor: String,
        ) : Control()
    }
}
