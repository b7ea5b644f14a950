package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending

/**
 * Sealed, so a `when` over EditorElement subclasses can be exhaustive without an else branch.
 */
sealed class EditorElement<V: ControlValue> {
    
    sealed class Control<V: ControlValue>: EditorElement<V>() {

        /**
         * trackStart defaults to 0.5, the midpoint of the default 0..1 valueRange; passing a
         * different valueRange leaves trackStart at 0.5 unless it is passed too.
         */
        data class VerticalSliderRow constructor(
            override val id: String,
            override val value: ControlValue.SlidersValue,
            override val parametersForSending: ParametersForSending? = null,
            val steps: Int = 99,
            val sliderType: SliderType = SliderType.PERCENTAGE,
            val selectable: Boolean = false,
            val trackStart: Float = 0.5f,
            val valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
        ): Control<ControlValue.SlidersValue>() {

            // Replaces id and value; every other property is kept from this row.
            override fun copy(id: String, value: ControlValue.SlidersValue): Control<ControlValue.SlidersValue> =
                copy(id = id, value = value, steps = steps, valueRange = valueRange)

            data class SliderValue(
                val title: String,
                val value: Float,
                val selected: Boolean,
            )
        }

    }
}
