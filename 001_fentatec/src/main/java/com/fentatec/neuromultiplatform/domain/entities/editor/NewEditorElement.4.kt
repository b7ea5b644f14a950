package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.updateValue
import kotlin.math.roundToLong
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.collections.immutable.ImmutableList

sealed class NewEditorElement : DrawableEditorElement {

    sealed class Control : NewEditorElement() {


        data class MinMaxKnob(
            override val id: String,
            val value: Value,
            val minValue: Value,
            val maxValue: Value,

            val defaultElementValue: Value,
            val defaultValue: Float,
            val defaultMinValue: Float,
            val defaultMaxValue: Float,

            val name: String,
            val valueType: KnobValueType,

            val valueRange: ClosedFloatingPointRange<Float>,

            val isLinkAvailable: Boolean,
            val linked: EditorElementValue.Boolean?,
            val linkedValue: EditorElementValue.Number.Float?,

            val sideTexts: ImmutableList<String>?,
            val steps: Int?,
            val marks: Int,
            val minValueText: String,
            val maxValueText: String,
            val minValueTitle: String?,
            val maxValueTitle: String?,
            val showPositivePlus: Boolean,
            val digitsAfterPoint: Int,

            val absoluteStartValue: Float,

            val formulaType: ConversionFormula,

            val information: String?,
            override val color: String?
        ) : Control(), OverridableColor {
            /**
             * Each of value, minValue and maxValue carries its own linked flag next to the number.
             */
            data class Value(val editorElementValue: EditorElementValue.Number.Float, val linked: Boolean)
        }

        data class TapTempo(
            override val id: String,
            val value: EditorElementValue.Number.Long,
            val name: String,
            val formulaType: ConversionFormula
        ) : Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // The property is read once so the lookup and the copy below use the same value.
                val value = value
                val realValue = valueMap[value.sendingInfoId]
                // Unlike Switch, a tempo with no reported value keeps its current state instead of
                // falling back to zero.
                if (realValue == null) return this

                // When updateValue yields no number, the element is also returned unchanged.
                val valueNumber = value.updateValue(realValue) ?: return this

                // The number is rounded to the nearest whole value with ties going up, so 119.5
                // becomes 120 and 119.4 becomes 119. A NaN would make roundToLong throw.
                return copy(
                    value = value.copy(
                        valueLong = valueNumber.toDouble().roundToLong()
                    )
                )
            }
        }

        data class Switch(
            override val id: String,
            val value: EditorElementValue.Boolean,
            val name: String,
            val icon: ButtonListIcon? = null,
            val title: String? = null
        ) : Control() {
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                val value = value
                // A missing parameter value counts as 0
                val realValue = valueMap[value.sendingInfoId] ?: 0L

                val valueBool = value.toUiValue(realValue)

                // Switch always returns a new copy, so a missing parameter sets the switch to
                // whatever 0 maps to.
                return copy(
                    value = value.copy(
                        valueBoolean = valueBool
                    )
                )
            }
        }
    }
}
