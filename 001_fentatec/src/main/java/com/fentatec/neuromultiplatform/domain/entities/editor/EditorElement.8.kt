package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.collections.immutable.ImmutableList

sealed class EditorElement<out V: ControlValue>{

    abstract val id: String

    sealed class Control<out V : ControlValue> : EditorElement<V>() {

        abstract val value: V

        abstract val parametersForSending: ParametersForSending?

        abstract fun copy(
            id: String,
            value: @UnsafeVariance V
        ): Control<V>

        /**
         * Naming steps and valueRange makes the copy override resolve to the generated data-class
         * copy; with only id and value, the override would match first and call itself.
         */
        data class VerticalMorphSliderRow(
            override val id: String,
            override val value: ControlValue.MorphSlidersValue,
            override val parametersForSending: ParametersForSending? = null,
            val morph: Boolean = false,
            val steps: Int = 99,
            val sliderType: SliderType = SliderType.PERCENTAGE,
            val selectable: Boolean = false,
            val trackStart: Float = 0.5f,
            val valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
            val startColor: String = "#4EADEA",
            val endColor: String = "#E0A91D"
        ) : Control<ControlValue.MorphSlidersValue>() {
            // Only id, value, steps and valueRange are carried over; the rest fall back to defaults.
            override fun copy(
                id: String,
                value: ControlValue.MorphSlidersValue
            ): Control<ControlValue.MorphSlidersValue> = copy(
                id = id,
                value = value,
                steps = steps,
                valueRange = valueRange
            )

            data class Value(
                val title: String,
                val startValue: Float,
                val endValue: Float,
                val selected: Boolean = false,
            )
        }

        /**
         * Passing items by name makes the copy override resolve to the generated data-class copy
         * instead of recursing into itself.
         */
        data class SegmentSwitch(
            override val id: String,
            override val value: ControlValue.IntValue,
            val title: String,
            val items: ImmutableList<Item>,
            override val parametersForSending: ParametersForSending? =null
        ) : Control<ControlValue.IntValue>() {

            // Only id, value and items are carried over; title and parametersForSending fall back to defaults.
            override fun copy(id: String, value: ControlValue.IntValue): Control<ControlValue.IntValue> = copy(
                id = id,
                value = value,
                items = items
            )

            data class Item(
                val title: String,
                val color: String? =null
            )
        }
    }

}
