/*
 * Holds the current state of an editor control as one of a closed set of cases, so callers can
 * match exhaustively with when and get the payload type of the matching case. Each case narrows
 * value to its own payload type, from plain numbers and flags up to editor control value types, a
 * compressor and an LFO waveform.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.editor.lfo.LfoWaveForm
import kotlinx.collections.immutable.ImmutableList

sealed class ControlValue {
    /**
     * Declared as Any? so each case can narrow it; code holding only the base type has to match or
     * cast before using the payload.
     */
    abstract val value: Any?

    data class FloatValue(
        override val value: Float,
    ) : ControlValue()

    /**
     * Unlike the float, long and boolean cases, this one accepts a null payload.
     */
    data class IntValue(
        override val value: Int?,
    ) : ControlValue()

    data class LongValue(
        override val value: Long,
    ) : ControlValue()

    data class BooleanValue(
        override val value: Boolean,
    ) : ControlValue()

    data class MinMaxValue(
        override val value: EditorElement.Control.KnobMinMax.Values,
    ) : ControlValue()

    data class VoiceLevels(
        override val value: ImmutableList<VoiceLevel>,
    ) : ControlValue()

    data class IntsValue(
        override val value: ImmutableList<Int>,
    ) : ControlValue()

    /**
     * start is true unless the caller passes false along with the slider values.
     */
    data class MorphSlidersValue(
        override val value: ImmutableList<EditorElement.Control.VerticalMorphSliderRow.Value>,
        val start: Boolean = true,
    ) : ControlValue()

    data class SlidersValue(
        override val value: ImmutableList<EditorElement.Control.VerticalSliderRow.SliderValue>,
    ) : ControlValue()

    data class EqualizerValue(
        override val value: EditorElement.Control.Equalizer.Values,
    ) : ControlValue()

    data class SegmentValue(
        override val value: EditorElement.Control.Segments.Values,
    ) : ControlValue()

    data class SingleChannelCompressorValue(
        override val value: Compressor,
    ) : ControlValue()

    data class DropDownListValue(
        override val value: EditorElement.Control.DropDownList.Values,
    ) : ControlValue()

    data class ProcessorEffectsValue(
        override val value: EditorElement.Control.ProcessorEffects.Values,
    ) : ControlValue()

    data class LfoValue(
        override val value: LfoWaveForm,
    ) : ControlValue()

    /**
     * A single shared instance for controls with no payload; its value is always Unit.
     */
    object VoidValue : ControlValue() {
        override val value: Unit = Unit
    }
}
