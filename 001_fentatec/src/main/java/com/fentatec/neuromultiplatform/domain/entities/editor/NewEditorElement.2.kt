package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import kotlinx.collections.immutable.ImmutableList
import kotlin.ranges.ClosedFloatingPointRange

sealed class NewEditorElement : DrawableEditorElement {

    sealed class Control : NewEditorElement() {

        /**
         * Being a data class gives Knob the copy() used to rebuild it from pedal values, and
         * value-based equality.
         */
        data class Knob(
            private val id: String,
            private val value: EditorElementValue.Number.Float,
            private val defaultValue: Float,
            private val defaultName: String,
            private val name: String,
            private val valueType: KnobValueType,
            private val valueRange: ClosedFloatingPointRange<Float>,
            private val adjustableMaxValue: EditorElementValue.Number.Float?,
            private val linkedTitleValue: EditorElementValue.Number.Float?,
            private val sideTexts: ImmutableList<String>?,
            private val steps: Int?,
            private val marks: Int,
            private val minValueText: String,
            private val maxValueText: String,
            val minValueTitle: String?,
            val maxValueTitle: String?,
            val showPositivePlus: Boolean,
            val digitsAfterPoint: Int,
            val absoluteStartValue: Float,
            val formulaType: ConversionFormula,
            val information: String?,
            val hintType: HintType?,
            override val color: String?,
        ) : Control(), OverridableColor {

            /**
             * Returns a modified copy and leaves this instance unchanged. Any id missing from
             * valueMap is converted as pedal value 0.
             */
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // An adjustable max value, when present, caps the knob's range and max label
                val newAdjustableMaxValue =
                    adjustableMaxValue?.let { maxValue ->
                        maxValue.conversionFormula?.toUiValue(
                            minValue = maxValue.minValue,
                            maxValue = maxValue.maxValue,
                            pedalValue = valueMap[maxValue.sendingInfoId] ?: 0L
                        )
                    }
                // The linked value is truncated to Int and shown on a second line. For example,
                // "Freq" with 440.7 becomes "Freq\n440 Hz". It falls back to defaultName when
                // there is no linked value or it has no conversion formula.
                val newName =
                    linkedTitleValue?.let { linkedNumber ->
                        linkedNumber.conversionFormula?.toUiValue(
                            minValue = linkedNumber.minValue,
                            maxValue = linkedNumber.maxValue,
                            pedalValue = valueMap[linkedNumber.sendingInfoId] ?: 0L
                        )?.toInt()
                    }?.let { freq ->
                        "${defaultName}\n$freq Hz"
                    } ?: defaultName

                // The UI value is converted against the original min and max. Only afterwards are
                // the stored max, valueRange's upper end and maxValueText replaced by the adjusted
                // max. maxValueText truncates that max, so 7.9 shows as "7".
                return this.copy(
                    value = value.copy(
                        value = value.conversionFormula
                            .toUiValue(
                                minValue = value.minValue,
                                maxValue = value.maxValue,
                                pedalValue = valueMap[value.sendingInfoId] ?: 0L
                            ),
                        maxValue = newAdjustableMaxValue ?: value.maxValue
                    ),
                    name = newName,
                    valueRange = value.minValue..(newAdjustableMaxValue ?: value.maxValue),
                    maxValueText = newAdjustableMaxValue?.toInt()?.toString() ?: maxValueText
                )
            }

            enum class HintType {
                MIX_CLEAN_WET,
                MOD_SOURCE_SHAPES,
                SHAPE_KNOB_SHAPES
            }
        }

        /**
         * A plain class, so it has no generated copy() or equals(), and its instances compare by
         * reference.
         */
        class MinMaxKnob(
            private val id: String,
            private val value: Value,
            private val minValue: Value,
            private val maxValue: Value,
            private val defaultElementValue: Value,
            private val defaultValue: Float,
            private val defaultMinValue: Float,
            private val defaultMaxValue: Float,
            private val name: String,
            private val valueType: KnobValueType,
            private val valueRange: ClosedFloatingPointRange<Float>,
            private val isLinkAvailable: Boolean,
            private val linked: EditorElementValue.Boolean?,
            private val linkedValue: EditorElementValue.Number.Float?,
            private val sideTexts: ImmutableList<String>?,
            private val steps: Int?,
            private val marks: Int,
            private val minValueText: String,
            private val maxValueText: String,
            private val minValueTitle: String?,
            private val maxValueTitle: String?,
            private val showPositivePlus: Boolean,
            private val digitsAfterPoint: Int,
            private val absoluteStartValue: Float,
            private val formulaType: ConversionFormula,
            private val information: String?,
            private val color: String?,
        ) : Control(), OverridableColor

    }

}
