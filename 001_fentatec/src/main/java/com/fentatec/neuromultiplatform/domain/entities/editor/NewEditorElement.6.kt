package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription

sealed class NewEditorElement : DrawableEditorElement {
    abstract val id: String

    sealed class Control : NewEditorElement() {

        /**
         * Holds two compressor channels (A and B) plus one shared mode; its values are rebuilt
         * from raw pedal parameter values.
         */
        data class DualChannelCompressor(
            override val id: String,
            val compressorA: EditorElementValue.CompressorValues,
            val compressorB: EditorElementValue.CompressorValues,
            val channelOneLevels: CompressorChannelLevels,
            val channelTwoLevels: CompressorChannelLevels,
            val mode: EditorElementValue.Number.Int,
            val levelRangeA: ClosedFloatingPointRange<Float>,
            val levelRangeB: ClosedFloatingPointRange<Float>,
            val levelRangeO: ClosedFloatingPointRange<Float>,
            val minThreshold: Db
        ) : Control() {


            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // A parameter missing from valueMap is read as raw 0 and still goes through the
                // conversion, so the UI shows whatever the formula gives for 0 rather than keeping
                // the old value.
                val thresholdA = compressorA.threshold.conversionFormula.toUiValue(
                    compressorA.threshold.minValue,
                    compressorA.threshold.maxValue,
                    valueMap[compressorA.threshold.sendingInfoId] ?: 0L
                )
                val thresholdB = compressorB.threshold.conversionFormula.toUiValue(
                    compressorB.threshold.minValue,
                    compressorB.threshold.maxValue,
                    valueMap[compressorB.threshold.sendingInfoId] ?: 0L
                )
                // Soft knee width has integer bounds, widened to Float for the formula; toInt()
                // then truncates toward zero, so a converted 3.9 is stored as 3.
                val softKneeWidthA = compressorA.softKneeWidth.conversionFormula.toUiValue(
                    compressorA.softKneeWidth.minValue.toFloat(),
                    compressorA.softKneeWidth.maxValue.toFloat(),
                    valueMap[compressorA.softKneeWidth.sendingInfoId] ?: 0L
                ).toInt()
                val softKneeWidthB = compressorB.softKneeWidth.conversionFormula.toUiValue(
                    compressorB.softKneeWidth.minValue.toFloat(),
                    compressorB.softKneeWidth.maxValue.toFloat(),
                    valueMap[compressorB.softKneeWidth.sendingInfoId] ?: 0L
                ).toInt()
                val ratioA = compressorA.ratio.conversionFormula.toUiValue(
                    compressorA.ratio.minValue,
                    compressorA.ratio.maxValue,
                    valueMap[compressorA.ratio.sendingInfoId] ?: 0L
                )
                val ratioB = compressorB.ratio.conversionFormula.toUiValue(
                    compressorB.ratio.minValue,
                    compressorB.ratio.maxValue,
                    valueMap[compressorB.ratio.sendingInfoId] ?: 0L
                )
                val modeA = compressorA.mode.conversionFormula.toUiValue(
                    compressorA.mode.minValue.toFloat(),
                    compressorA.mode.maxValue.toFloat(),
                    valueMap[compressorA.mode.sendingInfoId] ?: 0L
                ).toInt()
                val modeB = compressorB.mode.conversionFormula.toUiValue(
                    compressorB.mode.minValue.toFloat(),
                    compressorB.mode.maxValue.toFloat(),
                    valueMap[compressorB.mode.sendingInfoId] ?: 0L
                ).toInt()
                // This is the element-wide mode, separate from the per-compressor modes above, and
                // is truncated to Int the same way.
                val modeO = mode.conversionFormula.toUiValue(
                    mode.minValue.toFloat(),
                    mode.maxValue.toFloat(),
                    valueMap[mode.sendingInfoId] ?: 0L
                ).toInt()
                // Builds a new element and leaves this one unchanged. Only threshold, ratio, soft
                // knee width and the modes are refreshed; channel levels, level ranges and
                // minThreshold are carried over as they are.
                return this.copy(
                    compressorA = this.compressorA.copy(
                        threshold = this.compressorA.threshold.copy(value = thresholdA),
                        ratio = this.compressorA.ratio.copy(value = ratioA),
                        softKneeWidth = this.compressorA.softKneeWidth.copy(value = softKneeWidthA),
                        mode = this.compressorA.mode.copy(value = modeA)
                    ),
                    compressorB = this.compressorB.copy(
                        threshold = this.compressorB.threshold.copy(value = thresholdB),
                        ratio = this.compressorB.ratio.copy(value = ratioB),
                        softKneeWidth = this.compressorB.softKneeWidth.copy(value = softKneeWidthB),
                        mode = this.compressorB.mode.copy(value = modeB)
                    ),
                    mode = this.mode.copy(value = modeO)
                )
            }

            /**
             * Maps the raw mode number to a routing mode. Anything outside 0..5, such as -1 or 6,
             * falls back to SINGLE, the same as 0.
             */
            fun toDualChannelMode(value: Int): DualChannelCompressorMode {
                return when(value) {
                    0 -> DualChannelCompressorMode.SINGLE
                    1 -> DualChannelCompressorMode.SERIES
                    2 -> DualChannelCompressorMode.PARALLEL
                    3 -> DualChannelCompressorMode.BAND_SPLIT
                    4 -> DualChannelCompressorMode.DUAL
                    5 -> DualChannelCompressorMode.SINGLE_SIDE_CHAIN
                    else -> DualChannelCompressorMode.SINGLE
                }
            }
        }
    }
}
