/*
 * Turns a serialized min/max knob control into the editor's MinMaxKnob element. The knob carries
 * three float values: the main value, its lower bound and its upper bound. Each one is checked
 * against `infoMap` by its `sendingInfoId` and converted to an editor value. The converted values
 * also become the element's defaults. Only the main value's description feeds the link fields and
 * the conversion formula.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.persistentListOf
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Stored under the "minMaxKnob" type name. Properties with defaults, such as `marks` = 9, take
 * those values when absent from the JSON.
 */
@Serializable
@SerialName("minMaxKnob")
data class MinMaxKnobDto(
    val name: String,
    val valueType: KnobValueTypeDto = KnobValueTypeDto.UNKNOWN,
    val value: ControlValueDto.Number.Float,
    val minValue: ControlValueDto.Number.Float,
    val maxValue: ControlValueDto.Number.Float,
    val isLinkAvailable: Boolean = false,
    val linked: ControlValueDto.Boolean? = null,
    val linkedValue: ControlValueDto.Number.Float? = null,
    val startSideText: String? = null,
    val endSideText: String? = null,
    val steps: Int? = null,
    val marks: Int = 9,
    val minValueText: String = "0",
    val maxValueText: String = "100",
    val minValueTitle: String? = null,
    val maxValueTitle: String? = null,
    val showPositivePlus: Boolean = false,
    val digitsAfterPoint: Int = 0,
    val absoluteStartValue: Float = .0f,
    val knobFormulaType: String? = null,
    val description: String? = null,
    val groupName: String? = null,
) : ControlDto() {

    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.MinMaxKnob {
        // Uses `checkNotNull`, so a missing description for the main value throws
        // IllegalStateException.
        fun ControlValueDto.Number.Float.toParamDescription() =
            checkNotNull(infoMap[sendingInfoId]) { "parameter description with $sendingInfoId not found" }
        // Uses `requireNotNull`, so a missing description for `minValue` or `maxValue` throws
        // IllegalArgumentException instead.
        fun ControlValueDto.Number.Float.errorNotFound() =
            requireNotNull(infoMap[sendingInfoId]) { "parameter description with $sendingInfoId not found" }

        // This description is reused for `linked`, `linkedValue` and the formula bounds, not only
        // for `value`.
        val paramDescription = value.toParamDescription()
        // All three values start unlinked, whatever `linked` holds.
        val elementValue = NewEditorElement.Control.MinMaxKnob.Value(
            editorElementValue = this.value.toEditorElementValue(paramDescription),
            linked = false,
        )
        val minElementValue = NewEditorElement.Control.MinMaxKnob.Value(
            editorElementValue = this.minValue.toEditorElementValue(this.minValue.errorNotFound()),
            linked = false,
        )
        val maxElementValue = NewEditorElement.Control.MinMaxKnob.Value(
            editorElementValue = this.maxValue.toEditorElementValue(this.maxValue.errorNotFound()),
            linked = false,
        )
        // Defaults reuse the values just built, so a fresh element's current values equal its
        // defaults. `valueRange` reads the range stored on `value` itself, not the
        // `minValue`/`maxValue` properties.
        return NewEditorElement.Control.MinMaxKnob(
            id = id,
            value = elementValue,
            minValue = minElementValue,
            maxValue = maxElementValue,
            defaultElementValue = elementValue,
            defaultValue = elementValue.editorElementValue.value,
            defaultMinValue = minElementValue.editorElementValue.value,
            defaultMaxValue = maxElementValue.editorElementValue.value,
            name = name,
            valueType = valueType.toKnobValueType(),
            valueRange = value.minValue..value.maxValue,
            isLinkAvailable = isLinkAvailable,
            linked = linked?.toEditorElementValue(paramDescription),
            linkedValue = linkedValue?.toEditorElementValue(paramDescription),
            sideTexts = if (startSideText != null && endSideText != null) {
                // Side texts are kept only as a pair. If either is null, the element gets no side
                // texts.
                persistentListOf(startSideText, endSideText)
            } else {
                null
            },
            steps = this.steps,
            marks = this.marks,
            minValueText = this.minValueText,
            maxValueText = this.maxValueText,
            minValueTitle = this.minValueTitle,
            maxValueTitle = this.maxValueTitle,
            showPositivePlus = showPositivePlus,
            digitsAfterPoint = this.digitsAfterPoint,
            absoluteStartValue = this.absoluteStartValue,
            formulaType = value.conversionFormulaType.toConversionFormula(
                pedalMinValue = paramDescription.minValue,
                pedalMaxValue = paramDescription.maxValue
            ),
            information = this.description,
        )
    }
}
