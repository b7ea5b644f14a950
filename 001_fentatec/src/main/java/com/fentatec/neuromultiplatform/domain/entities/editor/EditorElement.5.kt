package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.domain.entities.ParametersForSending
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.collections.immutable.ImmutableList

sealed class EditorElement<V : ControlValue> {

    abstract val id: String
    abstract val value: V
    abstract val parametersForSending: ParametersForSending?

    // ── Controls ─────────────────────────────────────────────────────────────

    sealed class Control<V : ControlValue> : EditorElement<V>() {

        // Returns a new control with the given id and value. The implementations shown never carry
        // parametersForSending over, so it is null on the copy.
        abstract fun copy(id: String, value: V): Control<V>

        data class DualChannelCompressor(
            override val id: String,
            val compressorA: Compressor,
            val compressorB: Compressor,
            val channelOneLevels: CompressorChannelLevels,
            val channelTwoLevels: CompressorChannelLevels,
            val mode: DualChannelCompressorMode,
            val levelRange: ClosedFloatingPointRange<Float>,
            val minThreshold: Db,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.VoidValue>() {
            override val value = ControlValue.VoidValue
            // The value argument is not used, since VoidValue is the only value this control
            // holds. The copy keeps the compressors, levels, mode and ranges, but
            // parametersForSending resets to null.
            override fun copy(id: String, value: ControlValue.VoidValue): Control<ControlValue.VoidValue> =
                DualChannelCompressor(
                    id,
                    compressorA,
                    compressorB,
                    channelOneLevels,
                    channelTwoLevels,
                    mode,
                    levelRange,
                    minThreshold
                )
        }

        data class SingleChannelCompressor(
            override val id: String,
            override val value: ControlValue.SingleChannelCompressorValue,
            val modes: ImmutableList<String>,
            val softKneeWidths: ImmutableList<Int>,
            override val parametersForSending: ParametersForSending? = null,
        ) : Control<ControlValue.SingleChannelCompressorValue>() {
            /**
             * modes and softKneeWidths are reused as they are. parametersForSending falls back to
             * its default of null.
             */
            override fun copy(
                id: String,
                value: ControlValue.SingleChannelCompressorValue
            ): Control<ControlValue.SingleChannelCompressorValue> =
                SingleChannelCompressor(id, value, modes, softKneeWidths)
        }

        // Warning is a plain class, so two warnings with equal id and text are not equal.
        class Warning(
            override val id: String,
            val text: String,
            override val parametersForSending: ParametersForSending? = null
        ) : Control<ControlValue.VoidValue>() {
            override val value = ControlValue.VoidValue
            override fun copy(id: String, value: ControlValue.VoidValue): Control<ControlValue.VoidValue> =
                Warning(id, text)
        }
    }

}
