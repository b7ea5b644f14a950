/*
 * Models a dual-channel compressor control read from JSON and turns it into an editor element.
 * toControlEditorElement looks up a parameter description in infoMap for each numeric setting,
 * using its sendingInfoId as the key. It converts each setting into an editor value with that
 * description, then builds two per-channel compressor value sets plus a shared mode. The output
 * also gets fixed level, range and threshold defaults. Every lookup runs before the result is
 * constructed, so a missing description throws before any element exists.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.CompressorChannelLevels
import com.fentatec.neuromultiplatform.domain.entities.editor.Db
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When ControlDto is decoded polymorphically, a JSON object whose type discriminator reads
 * dualChannelCompressor is decoded into this class.
 */
@Serializable
@SerialName("dualChannelCompressor")
data class DualChannelCompressorDto(
    val colorA: String,
    val thresholdA: ControlValueDto.Number.Float,
    val ratioA: ControlValueDto.Number.Float,
    val softKneeWidthA: ControlValueDto.Number.Int,
    val modeA: ControlValueDto.Number.Int,
    val inputLevelA: ControlValueDto.Number.Float,
    val colorB: String,
    val thresholdB: ControlValueDto.Number.Float,
    val ratioB: ControlValueDto.Number.Float,
    val softKneeWidthB: ControlValueDto.Number.Int,
    val modeB: ControlValueDto.Number.Int,
    val inputLevelB: ControlValueDto.Number.Float,
    val mode: ControlValueDto.Number.Int,
    val minThreshold: ControlValueDto.Number.Float
) : ControlDto() {
    /**
     * The id is passed through unchanged. An empty or incomplete infoMap makes this throw
     * IllegalArgumentException rather than return a partial element; with an empty map,
     * thresholdA's key is the one named in the message.
     */
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control {
        // Parameter descriptions are resolved in this order; the first missing one is reported.
        val thresholdAValue = thresholdA.toEditorElementValue(
            infoMap[thresholdA.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${thresholdA.sendingInfoId} not found")
        )
        // Channel B resolves its own description by its own sendingInfoId; if A and B share an id,
        // both channels use the same description.
        val thresholdBValue = thresholdB.toEditorElementValue(
            infoMap[thresholdB.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${thresholdB.sendingInfoId} not found")
        )
        // Soft knee width is an Int-typed control value but resolves the same way as the
        // Float-typed ones.
        val softKneeWidthAValue = softKneeWidthA.toEditorElementValue(
            infoMap[softKneeWidthA.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${softKneeWidthA.sendingInfoId} not found")
        )
        val softKneeWidthBValue = softKneeWidthB.toEditorElementValue(
            infoMap[softKneeWidthB.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${softKneeWidthB.sendingInfoId} not found")
        )
        // Ratio is resolved per channel, so each channel can carry a different description and
        // range.
        val ratioAValue = ratioA.toEditorElementValue(
            infoMap[ratioA.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${ratioA.sendingInfoId} not found")
        )
        val ratioBValue = ratioB.toEditorElementValue(
            infoMap[ratioB.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${ratioB.sendingInfoId} not found")
        )
        // Per-channel mode is separate from the top-level mode resolved below.
        val modeAValue = modeA.toEditorElementValue(
            infoMap[modeA.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${modeA.sendingInfoId} not found")
        )
        val modeBValue = modeB.toEditorElementValue(
            infoMap[modeB.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${modeB.sendingInfoId} not found")
        )
        // The top-level mode needs its own entry in infoMap, apart from modeA and modeB, and it is
        // stored on the element itself rather than inside either channel.
        val modeValue = mode.toEditorElementValue(
            infoMap[mode.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${mode.sendingInfoId} not found")
        )
        // Both channels are marked as not single compressors, and each channel's input level is
        // fixed at -80 dB here. Every a/b/o level on both channel-level sets starts at 0 dB; for
        // example, 0 lies inside the A and B range 0..30 and inside the O range -80..10. The
        // minimum threshold is fixed at -60 dB.
        return NewEditorElement.Control.DualChannelCompressor(
            id = id,
            compressorA = EditorElementValue.CompressorValues(
                isSingleCompressor = false,
                color = colorA,
                threshold = thresholdAValue,
                ratio = ratioAValue,
                softKneeWidth = softKneeWidthAValue,
                mode = modeAValue,
                inputLevel = Db(-80f)
            ),
            compressorB = EditorElementValue.CompressorValues(
                isSingleCompressor = false,
                color = colorB,
                threshold = thresholdBValue,
                ratio = ratioBValue,
                softKneeWidth = softKneeWidthBValue,
                mode = modeBValue,
                inputLevel = Db(-80f)
            ),
            channelOneLevels = CompressorChannelLevels(
                a = Db(value = 0f),
                b = Db(value = 0f),
                o = Db(value = 0f)
            ),
            channelTwoLevels = CompressorChannelLevels(
                a = Db(value = 0f),
                b = Db(value = 0f),
                o = Db(value = 0f)
            ),
            mode = modeValue,
            levelRangeA = 0f..30f,
            levelRangeB = 0f..30f,
            levelRangeO = -80f..10f,
            minThreshold = Db(-60f)
        )
    }
}
