/*
 * Turns a deserialized single-channel compressor control into one editor element. Threshold, ratio
 * and the selected values of both drop-downs are each matched to a parameter description in
 * infoMap by their sendingInfoId and converted to editor values. Those values are grouped into a
 * compressor value set. Each drop-down is also converted into its own drop-down editor element,
 * and all of it is returned under one id.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.Db
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is the type tag kotlinx.serialization uses to pick this subclass when decoding a
 * polymorphic ControlDto.
 */
@Serializable
@SerialName("singleChannelCompressor")
data class SingleChannelCompressorDto(
    val color: String,
    val threshold: ControlValueDto.Number.Float,
    val ratio: ControlValueDto.Number.Float,
    val softKneeDropDown: DropDownListDto,
    val modeDropDown: DropDownListDto,
    val inputLevel: ControlValueDto.Number.Float
) : ControlDto() {
    /**
     * Lookups run in the order threshold, ratio, soft knee, mode, and the first missing
     * description throws IllegalArgumentException from requireNotNull, so no partial element is
     * built.
     */
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control {

        val pointColor = color
        val pointThreshold = threshold.let {
            it.toEditorElementValue(
                requireNotNull(infoMap[it.sendingInfoId]) {
                    "parameter description with ${it.sendingInfoId} not found"
                }
            )
        }
        val pointRatio = ratio.let {
            it.toEditorElementValue(
                requireNotNull(infoMap[it.sendingInfoId]) {
                    "parameter description with ${it.sendingInfoId} not found"
                }
            )
        }
        // For a drop-down, the description is looked up by the sendingInfoId of its selected
        // value, not of the list itself.
        val pointSoftKnee = softKneeDropDown.let {
            it.value.toEditorElementValue(
                requireNotNull(infoMap[it.value.sendingInfoId]) {
                    "parameter description with ${it.value.sendingInfoId} not found"
                }
            )
        }
        val pointMode = modeDropDown.let {
            it.value.toEditorElementValue(
        requireNotNull(infoMap[it.value.sendingInfoId]) {
            "parameter description with ${it.value.sendingInfoId} not found"
        }
            )
        }

        // Arguments are positional, and threshold and ratio come from the same conversion, so
        // swapping them would still compile.
        val compressorValues = EditorElementValue.CompressorValues(
            true,
            pointColor,
            pointThreshold,
            pointRatio,
            pointSoftKnee,
            pointMode,
            Db(-80f)
        )

        // Fall back to an empty drop-down when the control isn't a drop-down list
        val modeSelector = modeDropDown.toControlEditorElement(
            id, infoMap
        ) as? NewEditorElement.Control.DropDownList ?: NewEditorElement.Control.DropDownList(
            id,
            EditorElementValue.Number.Int(0, sendingInfoId = "", minValue = 0, maxValue = 100),
            null,
            emptyList<Nothing>().toImmutableList(),
            modeDropDown.name
        )

        // This uses the same fallback as the mode selector, and both selectors reuse the parent
        // id.
        val softKneeSelector = softKneeDropDown.toControlEditorElement(
            id, infoMap
        ) as? NewEditorElement.Control.DropDownList ?: NewEditorElement.Control.DropDownList(
            id,
            EditorElementValue.Number.Int(0, sendingInfoId = "", minValue = 0, maxValue = 100),
            null,
            emptyList<Nothing>().toImmutableList(),
            softKneeDropDown.name
        )

        // The mode selector is passed before the soft-knee selector, the reverse of their order in
        // compressorValues.
        return NewEditorElement.Control.SingleChannelCompressor(
            id,
            compressorValues,
            modeSelector,
            softKneeSelector
        )

    }
}
