/*
 * Converts a serialized LFO graph control into an editor LFO element. Each of the five numeric
 * values is converted using the parameter description that `infoMap` holds under its
 * `sendingInfoId`. The converted sine value picks the wave form, and all five converted values are
 * also passed on.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.editor.lfo.LfoWaveForm
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * `SerialName` makes "lfoGraph" the name kotlinx.serialization uses for this `ControlDto` subtype.
 */
@Serializable
@SerialName("lfoGraph")
data class LfoDto(
    val sineValue: ControlValueDto.Number.Int,
    val attackValue: ControlValueDto.Number.Float,
    val releaseValue: ControlValueDto.Number.Float,
    val shapeValue: ControlValueDto.Number.Float,
    val onTimeValue: ControlValueDto.Number.Float
) : ControlDto() {

    /**
     * Every one of the five values needs a description in `infoMap`, or the conversion throws.
     */
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.Lfo {
        // A sine value of 0 selects the sine wave form, anything else the attack/release form
        val value = if (sineValue.toEditorElementValue(infoMap[sineValue.sendingInfoId]!!).value == 0) {
            // The sine form carries no parameters, so the attack, release, shape and on-time
            // values are not read into it.
            LfoWaveForm.Sine
        } else {
            // Reached for any nonzero sine value; a sine value of 1, for example, gives this form
            // built from the four converted float values.
            LfoWaveForm.AttackRelease(
                attackValue = attackValue.toEditorElementValue(infoMap[attackValue.sendingInfoId]!!).value,
                releaseValue = releaseValue.toEditorElementValue(infoMap[releaseValue.sendingInfoId]!!).value,
                shapeValue = shapeValue.toEditorElementValue(infoMap[shapeValue.sendingInfoId]!!).value,
                onTimeValue = onTimeValue.toEditorElementValue(infoMap[onTimeValue.sendingInfoId]!!).value,
            )
        }
        // All five values are converted again and passed regardless of which wave form was chosen
        // above.
        return NewEditorElement.Control.Lfo(
            id = id,
            value = value,
            sineValue = sineValue.toEditorElementValue(
                requireNotNull(infoMap[sineValue.sendingInfoId]) { "parameter description with ${sineValue.sendingInfoId} not found" }
            ),
            attackValue = attackValue.toEditorElementValue(
                requireNotNull(infoMap[attackValue.sendingInfoId]) { "parameter description with ${attackValue.sendingInfoId} not found" }
            ),
            releaseValue = releaseValue.toEditorElementValue(
                requireNotNull(infoMap[releaseValue.sendingInfoId]) { "parameter description with ${releaseValue.sendingInfoId} not found" }
            ),
            shapeValue = shapeValue.toEditorElementValue(
                requireNotNull(infoMap[shapeValue.sendingInfoId]) { "parameter description with ${shapeValue.sendingInfoId} not found" }
            ),
            onTimeValue = onTimeValue.toEditorElementValue(
                requireNotNull(infoMap[onTimeValue.sendingInfoId]) { "parameter description with ${onTimeValue.sendingInfoId} not found" }
            )
        )
    }
}
