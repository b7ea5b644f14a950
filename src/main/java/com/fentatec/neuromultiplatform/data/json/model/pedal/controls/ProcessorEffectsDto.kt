/*
 * Converts a "processorEffects" control read from JSON into an editor element. Each value carries
 * a sendingInfoId that is looked up in infoMap to get its parameter description, and that
 * description is passed to the value's own toEditorElementValue. When reversed is set, the level
 * uses a copy of its description whose default value is mirrored. Any id missing from infoMap
 * stops the conversion with IllegalArgumentException.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName supplies the type name kotlinx.serialization uses to pick this ControlDto subclass
 * when decoding polymorphically.
 */
@Serializable
@SerialName("processorEffects")
data class ProcessorEffectsDto(
    val name: String,
    val reversed: Boolean,

    val destinationValue: ControlValueDto.Number.Int,
    val levelValue: ControlValueDto.Number.Float,
    val distortionEnabled: ControlValueDto.Boolean,
    val filteringEnabled: ControlValueDto.Boolean,
    val mixEnabled: ControlValueDto.Boolean,
) : ControlDto() {
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.ProcessorEffects {

        // The level description is resolved first because its mirrored copy is built before the
        // element is assembled.
        val levelParams = infoMap[this.levelValue.sendingInfoId]
            ?: throw IllegalArgumentException("pedal parameter with ${this.levelValue.sendingInfoId} id not found")

        // A reversed control mirrors the level's default value against its maximum
        val levelParamsInverted = levelParams.copy(
            defaultValue = if (reversed) {
                // Worked example with maxValue 100 and defaultValue 30: the default becomes 70;
                // maxValue is converted with toInt before subtracting.
                levelParams.maxValue.toInt() - levelParams.defaultValue
            } else {
                levelParams.defaultValue
            }
        )

        // The destination description is passed on unchanged and is not affected by reversed.
        val destinationParams = infoMap[this.destinationValue.sendingInfoId]
            ?: throw IllegalArgumentException("pedal parameter with ${this.destinationValue.sendingInfoId} id not found")

        // Only level receives the mirrored copy. The three boolean lookups run in argument order,
        // so the first missing id among them is the one reported.
        return NewEditorElement.Control.ProcessorEffects(
            id = id,
            reversed = reversed,

            destinationValue = this.destinationValue.toEditorElementValue(destinationParams),
            level = this.levelValue.toEditorElementValue(levelParamsInverted),

            name = name,

            isDistortionEnabled = this.distortionEnabled.toEditorElementValue(
                infoMap[this.distortionEnabled.sendingInfoId]
                    ?: throw IllegalArgumentException("pedal parameter with ${this.distortionEnabled.sendingInfoId} id not found")
            ),
            isFilteringEnabled = this.filteringEnabled.toEditorElementValue(
                infoMap[this.filteringEnabled.sendingInfoId]
                    ?: throw IllegalArgumentException("pedal parameter with ${this.filteringEnabled.sendingInfoId} id not found")
            ),
            isMixEnabled = this.mixEnabled.toEditorElementValue(
                infoMap[this.mixEnabled.sendingInfoId]
                    ?: throw IllegalArgumentException("pedal parameter with ${this.mixEnabled.sendingInfoId} id not found")
            ),
        )
    }
}
