/*
 * Holds typed editor control values and turns them into the Long values sent to the pedal. The
 * Number subclasses hand the conversion to the imported getPedalValue extension. Boolean maps true
 * and false to configurable pedal values, can pass them through a BiMap, and can also convert
 * back. Every value is an immutable data class, so changeSendingInfoId returns a copy rather than
 * mutating. CompressorValues gathers several of these values and builds a Compressor, turning
 * index settings into dB and enum values.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.RangeValueMapDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.getPedalValue
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.getUiValue
import com.fentatec.neuromultiplatform.infrastructure.bimap.BiMap

sealed class EditorElementValue<T> {
    abstract val value: T
    abstract val sendingInfoId: String
    /**
     * Nullable so subclasses can report that no pedal value exists; Boolean narrows this to a
     * non-null Long.
     */
    abstract fun toPedalValue(): Long?
    abstract fun changeSendingInfoId(sendingInfoId: String): EditorElementValue<T>

    //region Number derived classes
    // Inside Number the nested Int/Long/Float shadow the Kotlin types, hence the kotlin.* qualifiers.
    sealed class Number<T : kotlin.Number> : EditorElementValue<T>() {
        abstract override val value: T
        abstract val minValue: T
        abstract val maxValue: T
        // Keyed by UI value with the pedal Long on the other side; every subclass defaults it to
        // null.
        abstract val uiToPedalValueMap: BiMap<T, kotlin.Long>?
        abstract val conversionFormula: ConversionFormula

        //region Int
        data class Int(
            override val value: kotlin.Int,
            override val uiToPedalValueMap: BiMap<kotlin.Int, kotlin.Long>? = null,
            override val sendingInfoId: String,
            override val conversionFormula: ConversionFormula = ConversionFormula.LerpConversionFormula(0,20),
            override val minValue: kotlin.Int,
            override val maxValue: kotlin.Int,
            val rangeValueMap: List<RangeValueMapDto<kotlin.Int>>? = null
        ) : Number<kotlin.Int>() {
            /**
             * Delegates to the imported getPedalValue extension; Int is the only subclass that
             * also carries rangeValueMap.
             */
            override fun toPedalValue(): kotlin.Long? = getPedalValue()
            /**
             * copy keeps every other field, including the value and the conversion settings, and
             * swaps only the id.
             */
            override fun changeSendingInfoId(sendingInfoId: String): EditorElementValue<kotlin.Int> = this.copy(sendingInfoId = sendingInfoId)
        }
        //endregion Int

        //region Long
        data class Long(
            override val value: kotlin.Long,
            override val uiToPedalValueMap: BiMap<kotlin.Long, kotlin.Long>? = null,
            override val sendingInfoId: String,
            override val conversionFormula: ConversionFormula = ConversionFormula.LerpConversionFormula(0,20),
            override val minValue: kotlin.Long,
            override val maxValue: kotlin.Long
        ) : Number<kotlin.Long>() {
            override fun toPedalValue(): kotlin.Long? = getPedalValue()
            override fun changeSendingInfoId(sendingInfoId: String): EditorElementValue<kotlin.Long> = this.copy(sendingInfoId = sendingInfoId)
        }
        //endregion Long

        //region Float
        data class Float(
            override val value: kotlin.Float,
            override val uiToPedalValueMap: BiMap<kotlin.Float, kotlin.Long>? = null,
            override val sendingInfoId: String,
            override val conversionFormula: ConversionFormula = ConversionFormula.LerpConversionFormula(0,20),
            override val minValue: kotlin.Float,
            override val maxValue: kotlin.Float
        ) : Number<kotlin.Float>() {
            override fun toPedalValue(): kotlin.Long? = getPedalValue()
            override fun changeSendingInfoId(sendingInfoId: String): EditorElementValue<kotlin.Float> = this.copy(sendingInfoId = sendingInfoId)
        }
        //endregion Float
    }
    //endregion Number

    //region Boolean
    data class Boolean(
        override val value: kotlin.Boolean,
        val falseToPedalValue: Long = 0L,
        val trueToPedalValue: Long = 1L,
        val uiToPedalValueMap: BiMap<kotlin.Int, Long>? = null,
        override val sendingInfoId: String
    ) : EditorElementValue<kotlin.Boolean>() {

        /**
         * First picks trueToPedalValue or falseToPedalValue, then looks that number up in the map
         * after narrowing it to Int. With value = true and the defaults, this gives 1. It also
         * gives 1 if there is no map or the lookup returns null.
         */
        override fun toPedalValue(): Long = (if (value) trueToPedalValue else falseToPedalValue)
            .let { pedalValue -> uiToPedalValueMap?.getPedalValue(pedalValue.toInt()) ?: pedalValue }

        override fun changeSendingInfoId(sendingInfoId: String): EditorElementValue<kotlin.Boolean> = this.copy(sendingInfoId = sendingInfoId)

        /**
         * Reverses toPedalValue. When the map resolves the pedal value to a UI Int, the result is
         * true only if that Int equals trueToPedalValue. Otherwise the raw pedal value is compared
         * with trueToPedalValue. For example, if getUiValue(127) yields 1 and trueToPedalValue is
         * 1, the result is true.
         */
        fun toUiValue(pedalValue: Long): kotlin.Boolean =
            uiToPedalValueMap?.getUiValue(pedalValue)
                ?.let { uiValue -> uiValue == trueToPedalValue.toInt() }
                ?: (pedalValue == trueToPedalValue)
    }
    //endregion Boolean

    data class CompressorValues(
        val isSingleCompressor: kotlin.Boolean,
        val color: String,
        val threshold: Number.Float,
        val ratio: Number.Float,
        val softKneeWidth: Number.Int,
        val mode: Number.Int,
        val inputLevel: Db
    ) {
        /**
         * The same softKneeWidth index converts differently for single and dual compressors, while
         * threshold and inputLevel become Db directly.
         */
        fun toCompressor() = Compressor(
            color = color,
            threshold = Db(threshold.value),
            ratio = ratio.value,
            softKneeWidth = if (isSingleCompressor) Db(getSingleSoftKneeValue(softKneeWidth.value)) else Db(getDualSoftKneeValue(softKneeWidth.value)),
            mode = getMode(mode.value),
            inputLevel = inputLevel
        )

        /**
         * Only 0 selects COMPRESSOR; every other value, negatives included, selects EXPANDER.
         */
        private fun getMode(value: Int): Compressor.Mode = if (value == 0) Compressor.Mode.COMPRESSOR else Compressor.Mode.EXPANDER

        /**
         * Each index step adds 3 dB up to index 10, so 4 gives 12f and 10 gives 30f; values
         * outside 0..10 fall back to 0f.
         */
        private fun getDualSoftKneeValue(value: Int) = when (value) {
            0 -> 0f
            1 -> 3f
            2 -> 6f
            3 -> 9f
            4 -> 12f
            5 -> 15f
            6 -> 18f
            7 -> 21f
            8 -> 24f
            9 -> 27f
            10 -> 30f
            else -> 0f
        }

        /**
         * Uses the same 3 dB steps but stops at index 5 (15f), so 6 gives 0f here, not 18f.
         */
        private fun getSingleSoftKneeValue(value: Int) = when (value) {
            0 -> 0f
            1 -> 3f
            2 -> 6f
            3 -> 9f
            4 -> 12f
            5 -> 15f
            else -> 0f
        }
    }
}
