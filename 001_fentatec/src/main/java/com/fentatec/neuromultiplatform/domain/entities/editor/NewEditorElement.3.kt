package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.updateValue
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.collections.immutable.ImmutableList

sealed class NewEditorElement : DrawableEditorElement {

    sealed class Control : NewEditorElement() {

        /**
         * Ручка со значением, минимумом и максимумом
         *
         * Если линк включён, то значение берётся из linkedValue, иначе из значения параметра педали
         */
        data class MinMaxKnob(
            override val id: String,
            val value: Value<EditorElementValue.Number.Float>,
            val minValue: Value<EditorElementValue.Number.Float>,
            val maxValue: Value<EditorElementValue.Number.Float>,
            val defaultElementValue: Value<EditorElementValue.Number.Float>,
            val defaultValue: Float,
            val defaultMinValue: Float,
            val defaultMaxValue: Float,
            val name: String,
            val valueType: KnobValueType,
            val valueRange: ClosedFloatingPointRange<Float>,
            val isLinkAvailable: Boolean,
            val linked: EditorElementValue.Boolean? = null,
            val linkedValue: EditorElementValue.Number.Float? = null,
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
            val formulaType: ConversionFormula,
            val information: String? = null,
            override val color: String? = null
        ): Control(), OverridableColor {
            /**
             * Returns this unchanged unless value, minimum and maximum all have an entry in
             * valueMap and each updateValue call gives a result. The link fields alone never cause
             * an update.
             */
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // A missing link entry is read as raw 0L instead of skipping the update.
                val newLinkValue = linked?.let {
                    val editorElementValue = valueMap[it.sendingInfoId] ?: 0L
                    it.toUiValue(editorElementValue)
                }
                val newLinkedValue = linkedValue?.let {
                    val conversionFormula = it.conversionFormula
                    // Without a conversion formula the linked value is null here, and it is stored
                    // as 0f below.
                    if(conversionFormula == null) {
                        null
                    } else {
                        val minValue = it.minValue
                        val maxValue = it.maxValue
                        val editorElementValue = valueMap[it.sendingInfoId] ?: 0L
                        conversionFormula.toUiValue(minValue, maxValue, editorElementValue)
                    }

                }
                val newValue = (value.editorElementValue as EditorElementValue.Number).let {
                    // Any early return leaves the whole knob untouched, so value, minimum and
                    // maximum are always updated together.
                    val editorElementValue = valueMap[value.editorElementValue.sendingInfoId] ?: return this
                    it.updateValue(editorElementValue) ?: return this
                }
                val newMinValue = (minValue.editorElementValue as EditorElementValue.Number).let {
                    val editorElementValue = valueMap[minValue.editorElementValue.sendingInfoId] ?: return this
                    it.updateValue(editorElementValue) ?: return this
                }
                val newMaxValue = (maxValue.editorElementValue as EditorElementValue.Number).let {
                    val editorElementValue = valueMap[maxValue.editorElementValue.sendingInfoId] ?: return this
                    it.updateValue(editorElementValue) ?: return this
                }
                // With the link on, the knob shows the linked value (0f if it could not be
                // converted) and falls back to its own value element only when linkedValue is
                // absent. With the link off, the element is built from defaultElementValue, not
                // from value, and carries the newly read number.
                val newValueElementValue =
                    if(newLinkValue == true) linkedValue?.copy(newLinkedValue ?: 0f)
                        ?: value.editorElementValue.copy(newValue.toFloat())
                    else defaultElementValue.editorElementValue.copy(newValue.toFloat())
                // linked stays null when absent; otherwise a null link result is stored as false.
                return copy(
                    value = value.copy(editorElementValue = newValueElementValue),
                    minValue = minValue.copy(editorElementValue = minValue.editorElementValue.copy(newMinValue.toFloat())),
                    maxValue =  maxValue.copy(editorElementValue = maxValue.editorElementValue.copy(newMaxValue.toFloat())),
                    linkedValue = linkedValue?.copy(newLinkedValue ?: 0f),
                    linked = linked?.copy(newLinkValue ?: false)
                )
            }
        }
    }
}
