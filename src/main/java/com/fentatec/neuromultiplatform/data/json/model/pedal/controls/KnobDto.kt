/*
 * Defines the serialized form of a knob control, tagged "knob" in JSON, and turns it into an
 * editor knob element. Conversion looks up the parameter description for the knob's value by its
 * sendingInfoId in the supplied map and converts the value, the optional adjustable maximum and
 * the linked title value through it. An adjustable maximum, when present, overrides the upper end
 * of the value range and the maximum text. Hint type strings are mapped to a fixed set of hint
 * types.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.persistentListOf
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields omitted from the JSON fall back to these defaults, for example 9 marks and range texts
 * "0" and "100".
 */
@Serializable
@SerialName("knob")
data class KnobDto(
    val name: String,
    val valueType: KnobValueTypeDto = KnobValueTypeDto.UNKNOWN,
    val value: ControlValueDto.Number.Float,
    val adjustableMaxValue: ControlValueDto.Number.Float? = null,
    val linkedTitleValue: ControlValueDto.Number.Float? = null,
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
    val absoluteStartValue: Float = 0F,
    val description: String? = null,
    val groupName: String? = null,
    val hintType: String? = null,
) : ControlDto() {

    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>,
    ): NewEditorElement.Control.Knob {
        // The adjustable maximum is converted with the description of the main value's
        // sendingInfoId, and the !! throws when the map has no entry for that id.
        val adjustableMaxEditorElementValue =
            adjustableMaxValue?.toEditorElementValue(infoMap[value.sendingInfoId]!!)
        val titleEditorElementValue =
            linkedTitleValue?.toEditorElementValue(infoMap[linkedTitleValue.sendingInfoId]!!)
        // The adjustable maximum, when present, replaces the value's own maximum
        val editorElementValue =
            value.copy(maxValue = adjustableMaxEditorElementValue?.value?.toFloat() ?: value.maxValue.toFloat())
                .toEditorElementValue(infoMap[value.sendingInfoId]!!)
        // The default comes from the unmodified value, so it ignores any adjustable-maximum
        // override applied above.
        val floatValue = value.toEditorElementValue(infoMap[value.sendingInfoId]!!)
        val valueNeedleFixed = floatValue.value

        return NewEditorElement.Control.Knob(
            id = id,
            value = editorElementValue,
            defaultValue = valueNeedleFixed,
            defaultName = name,
            name,
            valueType = valueType.toKnobValueType(),
            valueRange = adjustableMaxEditorElementValue?.let {
                // With min 0, max 100 and an adjustable maximum of 60.7, the range becomes 0..60.7
                // and the max text becomes "60", since toInt truncates.
                value.minValue.toFloat()..adjustableMaxEditorElementValue.value.toFloat()
            } ?: value.minValue.toFloat()..value.maxValue.toFloat(),
            adjustableMaxValue = adjustableMaxEditorElementValue,
            linkedTitleValue = titleEditorElementValue,
            sideTexts = if (startSideText != null && endSideText != null) {
                // Side texts are set only when both the start and end texts are present; otherwise
                // the field is null.
                persistentListOf(startSideText, endSideText)
            } else {
                null
            },
            steps = steps,
            marks = marks,
            minValueText = minValueText,
            maxValueText = adjustableMaxEditorElementValue?.value?.toInt()?.toString() ?: maxValueText,
            minValueTitle = minValueTitle,
            maxValueTitle = maxValueTitle,
            showPositivePlus = showPositivePlus,
            digitsAfterPoint = digitsAfterPoint,
            absoluteStartValue = absoluteStartValue,
            formulaType = value.conversionFormulaType.toConversionFormula(
                infoMap[value.sendingInfoId]?.minValue ?: 0L,
                infoMap[value.sendingInfoId]?.maxValue ?: 255L
            ),
            information = description,
            hintType = hintType?.toHintType()
        )
    }

    /**
     * Any unrecognized string yields null, which leaves the knob without a hint type.
     */
    private fun String.toHintType() = when (this) {
        "modSourceShapes" -> {
            NewEditorElement.Control.Knob.HintType.MOD_SOURCE_SHAPES
        }

        "shapeKnobShapes" -> {
            NewEditorElement.Control.Knob.HintType.SHAPE_KNOB_SHAPES
        }

        "mixCleanWet" -> {
            NewEditorElement.Control.Knob.HintType.MIX_CLEAN_WET
        }

        else -> null
    }
}
