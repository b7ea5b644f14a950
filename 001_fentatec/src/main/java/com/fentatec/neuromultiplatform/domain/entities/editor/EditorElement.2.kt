package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending
import com.fentatec.neuromultiplatform.domain.entities.editor.knob.KnobFormulaType
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.collections.immutable.ImmutableList

/**
 * V is covariant, so an element of any ControlValue subtype can stand where
 * EditorElement<ControlValue> is expected.
 */
sealed class EditorElement<out V : ControlValue> {

    /**
     * Sealed, so a when over Control subtypes needs no else branch.
     */
    sealed class Control<out V : ControlValue> : EditorElement<V>() {

        /**
         * Knob for a min/max pair. The min and max send parameters are separate from
         * parametersForSending, and the default texts "0" and "100" do not follow valueRange.
         */
        data class KnobMinMax(
            override val id: String,
            override val value: ControlValue.MinMaxValue,
            val name: String,
            val valueType: KnobValueType,
            val valueRange: ClosedFloatingPointRange<Float>,
            val isLinkAvailable: Boolean,
            override val parametersForSending: ParametersForSending? = null,

            val minValueParametersForSending: ParametersForSending? = null,
            val maxValueParametersForSending: ParametersForSending? = null,

            val sideTexts: ImmutableList<String>? = null,
            val steps: Int? = null,
            val marks: Int = 9,

            val minValueText: String = "0",
            val maxValueText: String = "100",
            val minValueTitle: String? = null,
            val maxValueTitle: String? = null,
            val showPositivePlus: Boolean = false,
            val digitsAfterPoint: Int = 0,
            val absoluteStartValue: Float = 0f,
            val formulaType: KnobFormulaType = KnobFormulaType.Linear,
            val information: String? = null,
            override val color: String? = null,
        ) : Control<ControlValue.MinMaxValue>(), OverridableColor {

            // Replaces only id and value; every other property is kept from this knob.
            override fun copy(id: String, value: ControlValue.MinMaxValue): KnobMinMax =
                copy(id = id, value = value, name = name, valueType = valueType, valueRange = valueRange)

            /**
             * Holds current, minimum and maximum values plus the link flag.
             */
            data class Values(
                val currentValue: Float,
                val minValue: Float,
                val maxValue: Float,
                val linked: Boolean,
            )
        }
    }
}
