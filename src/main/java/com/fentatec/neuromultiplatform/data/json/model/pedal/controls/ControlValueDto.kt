/*
 * Describes editor controls decoded from JSON and turns each one into an EditorElementValue for a
 * given pedal parameter. The three Number variants share one path: convert the optional value map
 * once, then pick a ConversionFormula from the formula type using the pedal's own min and max.
 * Next they pass the pedal default, the UI bounds as Doubles and that map and formula to
 * pedalToUiValue, and finally require a non-null result. Boolean skips formulas and bounds
 * entirely and decides on or off by comparing the pedal default with trueToPedalValue. No state is
 * shared between instances; every call reads only the DTO and the PedalParameterDescription it is
 * given.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.ConversionFormula
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class ControlValueDto<T> {
    /**
     * Each subclass defaults this to its own serial name, for example "int" for Number.Int and
     * "boolean" for Boolean.
     */
    abstract val type: String
    /**
     * Each subclass copies this id unchanged into the EditorElementValue it builds, and the Number
     * variants also hand it to pedalToUiValue.
     */
    abstract val sendingInfoId: String
    /**
     * The pedal description supplies the device-side range and default value. The Number variants
     * throw IllegalArgumentException when the default cannot be converted, while Boolean has no
     * such check and always returns a value.
     */
    abstract fun toEditorElementValue(
        pedalParameterDescription: PedalParameterDescription,
    ): EditorElementValue<T>

    /**
     * Holds what the three numeric controls have in common: an optional map between UI and pedal
     * values, UI bounds of the same numeric type as T, and the formula that links the UI range to
     * the pedal range.
     */
    @Serializable
    sealed class Number<T : kotlin.Number> : ControlValueDto<T>() {
        // Null is allowed and is passed on as a null map, both to pedalToUiValue and into the
        // resulting EditorElementValue.
        abstract val valueMap: List<ValueMapDto<T>>?
        abstract val minValue: T
        abstract val maxValue: T
        // The JSON key equals the property name, so this annotation keeps the key fixed if the
        // property is ever renamed.
        @SerialName("conversionFormulaType")
        abstract val conversionFormulaType: ConversionFormulaTypeDto

        // toConversionFormula uses a when expression with no else branch, so adding a constant
        // here fails to compile until it also gets a branch there.
        @Serializable
        enum class ConversionFormulaTypeDto {
            /**
             * LERP is also the value that Int, Long and Float fall back to when the JSON leaves
             * out conversionFormulaType.
             */
            @SerialName("lerp")
            LERP,

            @SerialName("frequency")
            FREQUENCY,

            @SerialName("tunerFrequency")
            TUNER_FREQUENCY,

            @SerialName("delay")
            DELAY,

            /**
             * Serial names must match the JSON text exactly, including their mixed casing.
             * Renaming one stops existing documents from decoding to that constant.
             */
            @SerialName("InputFilterHighCut")
            INPUT_FILTER_HIGH_CUT,

            @SerialName("FeedbackFilterLowCut")
            FEEDBACK_FILTER_LOW_CUT,

            @SerialName("FeedbackFilterHighCut")
            FEEDBACK_FILTER_HIGH_CUT,

            @SerialName("SampleRateReduction")
            SAMPLE_RATE_REDUCTION,

            @SerialName("SweepFilterFrequency")
            SWEEP_FILTER_FREQUENCY,

            /**
             * Each tap-tempo constant maps to its own formula class; they share a prefix but are
             * not interchangeable.
             */
            @SerialName("tapTempoReverse")
            TAP_TEMPO_REVERSE,

            @SerialName("tapTempoDefault1024")
            TAP_TEMPO_DEFAULT_1024,

            @SerialName("tapTempoDefault512")
            TAP_TEMPO_DEFAULT_512,

            @SerialName("tapTempoDefault")
            TAP_TEMPO_DEFAULT,

            @SerialName("tapTempoArtifakt")
            TAP_TEMPO_ARTIFAKT,

            @SerialName("tapTempoPathways")
            TAP_TEMPO_PATHWAYS,

            @SerialName("ZeroInTheMiddleLinear")
            ZERO_IN_THE_MIDDLE_LINEAR,

            @SerialName("AttackRelease")
            ATTACK_RELEASE,

            /**
             * These two serial names are identical to their constant names; the annotation still
             * fixes the JSON text if a constant is renamed.
             */
            @SerialName("NORMAL_6")
            NORMAL_6,

            @SerialName("NORMAL_180")
            NORMAL_180,

            @SerialName("OutputMainControl")
            OUTPUT_MAIN_CONTROL,

            @SerialName("TrimControl")
            TRIM_CONTROL,

            @SerialName("EqLevel")
            EQ_LEVEL,

            @SerialName("EqLevelSigned16")
            EQ_LEVEL_SIGNED16,

            @SerialName("GateThreshold")
            GATE_THRESHOLD,

            @SerialName("Modulator")
            MODULATOR,

            @SerialName("Quadratic")
            QUADRATIC,

            /**
             * UNKNOWN has no SerialName, so it is encoded and decoded by its constant name.
             */
            UNKNOWN;

            /**
             * The formula is always built from the pedal's own range, not from the DTO's minValue
             * and maxValue. Those UI bounds go separately to pedalToUiValue and are stored beside
             * the formula.
             */
            fun toConversionFormula(pedalMinValue: kotlin.Long, pedalMaxValue: kotlin.Long): ConversionFormula = when (this) {
                // Every branch passes the two bounds in the same order, pedalMinValue first and
                // pedalMaxValue second. For a pedal range of 0 to 127, LERP gives
                // LerpConversionFormula(0, 127).
                LERP -> ConversionFormula.LerpConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                FREQUENCY -> ConversionFormula.FrequencyConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                TUNER_FREQUENCY -> ConversionFormula.TunerFrequencyFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                DELAY -> ConversionFormula.DelayConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                INPUT_FILTER_HIGH_CUT -> ConversionFormula.InputFilterHighCutConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                FEEDBACK_FILTER_LOW_CUT -> ConversionFormula.FeedbackFilterLowCutConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                FEEDBACK_FILTER_HIGH_CUT -> ConversionFormula.FeedbackFilterHighCutConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                SAMPLE_RATE_REDUCTION -> ConversionFormula.SampleRateReductionConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                SWEEP_FILTER_FREQUENCY -> ConversionFormula.SweepFilterFrequencyConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                TAP_TEMPO_REVERSE -> ConversionFormula.ReverseTapTempoConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                TAP_TEMPO_DEFAULT_1024 -> ConversionFormula.Default1024TapTempoConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                TAP_TEMPO_DEFAULT_512 -> ConversionFormula.Default512TapTempoConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                TAP_TEMPO_DEFAULT -> ConversionFormula.DefaultTapTempoConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                TAP_TEMPO_ARTIFAKT -> ConversionFormula.ArtifaktTapTempoConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                TAP_TEMPO_PATHWAYS -> ConversionFormula.PathwaysTapTempoConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                ZERO_IN_THE_MIDDLE_LINEAR -> ConversionFormula.LinearZeroInTheMiddleConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                ATTACK_RELEASE -> ConversionFormula.AttackReleaseConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                NORMAL_6 -> ConversionFormula.Normal6ConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                NORMAL_180 -> ConversionFormula.Normal180ConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                OUTPUT_MAIN_CONTROL -> ConversionFormula.OutputMainControlConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                TRIM_CONTROL -> ConversionFormula.TrimControlConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                // EQ_LEVEL follows the same pattern as the other branches, written on one line.
                EQ_LEVEL -> ConversionFormula.EqLevelConversionFormula(pedalMinValue, pedalMaxValue)

                EQ_LEVEL_SIGNED16 -> ConversionFormula.EqLevelSigned16ConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                GATE_THRESHOLD -> ConversionFormula.GateThresholdConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                MODULATOR -> ConversionFormula.ModulatorConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                QUADRATIC -> ConversionFormula.QuadraticConversionFormula(
                    pedalMinValue,
                    pedalMaxValue
                )

                // UNKNOWN falls back to the same linear conversion as LERP, so an unrecognised
                // formula type still yields a formula here instead of failing.
                UNKNOWN -> ConversionFormula.LerpConversionFormula(pedalMinValue, pedalMaxValue)
            }
        }

        // Only this variant carries rangeValueMap, which is passed both to the conversion and into
        // the result unchanged; the JSON may omit it, giving null.
        @SerialName("int")
        @Serializable
        data class Int(
            override val valueMap: List<ValueMapDto<kotlin.Int>>? = null,
            override val sendingInfoId: String,
            override val minValue: kotlin.Int,
            override val maxValue: kotlin.Int,
            override val conversionFormulaType: ConversionFormulaTypeDto = ConversionFormulaTypeDto.LERP,
            override val type: String = "int",
            val rangeValueMap: List<RangeValueMapDto<kotlin.Int>>? = null,
        ) : Number<kotlin.Int>() {

            /**
             * The pedal range and default are passed through as they are, since
             * toConversionFormula already takes Longs. For example, with a pedal range of 0 to
             * 127, default 64 and UI bounds 0 to 100 under LERP, this builds
             * LerpConversionFormula(0, 127) and calls pedalToUiValue with pedalValue 64,
             * uiMinValue 0.0 and uiMaxValue 100.0.
             */
            override fun toEditorElementValue(
                pedalParameterDescription: PedalParameterDescription,
            ): EditorElementValue.Number.Int {
                // The map is converted once, and the same instance is used for the conversion and
                // kept in the result, so both see the same entries.
                val valueMap = this.valueMap?.toValueMap()
                // The formula describes the pedal range, which can differ from this DTO's minValue
                // and maxValue; mixing the two ranges up would shift every converted value.
                val conversionFormula = conversionFormulaType.toConversionFormula(
                    pedalParameterDescription.minValue,
                    pedalParameterDescription.maxValue
                )
                // Only the Int variant passes rangeValueMap. Long and Float convert with the value
                // map and formula alone.
                val value = pedalToUiValue(
                    uiToPedalValueMap = valueMap,
                    rangeValueMap = rangeValueMap,
                    conversionFormula = conversionFormula,
                    pedalValue = pedalParameterDescription.defaultValue,
                    uiMinValue = minValue.toDouble(),
                    uiMaxValue = maxValue.toDouble(),
                    sendingInfoId = sendingInfoId
                )
                // A null from pedalToUiValue means the pedal default could not be turned into a UI
                // value. require then throws IllegalArgumentException naming the parameter id, so
                // one bad control stops this element from being built.
                require(value != null) { "couldn't convert value of pedal parameter with ${pedalParameterDescription.id} id" }

                // If the converted value has a fraction, toInt drops it rather than rounding, so
                // 49.6 becomes 49.
                return EditorElementValue.Number.Int(
                    value = value.toInt(),
                    uiToPedalValueMap = valueMap,
                    sendingInfoId = sendingInfoId,
                    conversionFormula = conversionFormula,
                    minValue = minValue,
                    maxValue = maxValue,
                    rangeValueMap = rangeValueMap,
                )
            }

        }

        // Follows the same path as Int but has no rangeValueMap, and its UI bounds and stored
        // value are Longs.
        @SerialName("long")
        @Serializable
        data class Long(
            override val valueMap: List<ValueMapDto<kotlin.Long>>? = null,
            override val sendingInfoId: String,
            override val minValue: kotlin.Long,
            override val maxValue: kotlin.Long,
            override val conversionFormulaType: ConversionFormulaTypeDto = ConversionFormulaTypeDto.LERP,
            override val type: String = "long",
        ) : Number<kotlin.Long>() {

            /**
             * Builds the formula twice from identical inputs: once for the conversion and once for
             * the returned value.
             */
            override fun toEditorElementValue(
                pedalParameterDescription: PedalParameterDescription,
            ): EditorElementValue.Number.Long {
                val valueMap = this.valueMap?.toValueMap()
                val conversionFormula = conversionFormulaType.toConversionFormula(
                    pedalParameterDescription.minValue.toLong(),
                    pedalParameterDescription.maxValue.toLong(),
                )
                // pedalToUiValue is called without rangeValueMap here, so only the value map and
                // formula decide the result.
                val value = pedalToUiValue(
                    uiToPedalValueMap = valueMap,
                    conversionFormula = conversionFormula,
                    pedalValue = pedalParameterDescription.defaultValue.toLong(),
                    uiMinValue = minValue.toDouble(),
                    uiMaxValue = maxValue.toDouble(),
                    sendingInfoId = sendingInfoId
                )
                // Uses the same failure as the Int variant: a null conversion throws
                // IllegalArgumentException whose message carries the pedal parameter id.
                require(value != null) { "couldn't convert value of pedal parameter with ${pedalParameterDescription.id} id" }

                // The stored formula is rebuilt from the same pedal range and formula type as
                // conversionFormula above, so it applies the conversion that produced value.
                return EditorElementValue.Number.Long(
                    value = value.toLong(),
                    uiToPedalValueMap = valueMap,
                    sendingInfoId = sendingInfoId,
                    conversionFormula = conversionFormulaType.toConversionFormula(
                        pedalParameterDescription.minValue.toLong(),
                        pedalParameterDescription.maxValue.toLong(),
                    ),
                    minValue = minValue,
                    maxValue = maxValue,
                )
            }
        }

        // Float bounds are widened to Double for the conversion, and the converted result is
        // narrowed back with toFloat, which can lose precision compared with the Double.
        @SerialName("float")
        @Serializable
        data class Float(
            override val valueMap: List<ValueMapDto<kotlin.Float>>? = null,
            override val sendingInfoId: String,
            override val minValue: kotlin.Float,
            override val maxValue: kotlin.Float,
            override val conversionFormulaType: ConversionFormulaTypeDto = ConversionFormulaTypeDto.LERP,
            override val type: String = "float",
        ) : Number<kotlin.Float>() {

            override fun toEditorElementValue(
                pedalParameterDescription: PedalParameterDescription,
            ): EditorElementValue.Number.Float {
                val valueMap = this.valueMap?.toValueMap()
                val conversionFormula = conversionFormulaType.toConversionFormula(
                    pedalParameterDescription.minValue,
                    pedalParameterDescription.maxValue
                )
                // Like Long, this passes no rangeValueMap, so a Float control cannot use range
                // mapping in this conversion.
                val value = pedalToUiValue(
                    uiToPedalValueMap = valueMap,
                    conversionFormula = conversionFormula,
                    pedalValue = pedalParameterDescription.defaultValue,
                    uiMinValue = minValue.toDouble(),
                    uiMaxValue = maxValue.toDouble(),
                    sendingInfoId = sendingInfoId
                )
                require(value != null) { "couldn't convert value of pedal parameter with ${pedalParameterDescription.id} id" }

                // The stored formula is rebuilt from the same pedal range and formula type as
                // conversionFormula above, so it applies the conversion that produced value.
                return EditorElementValue.Number.Float(
                    value = value.toFloat(),
                    uiToPedalValueMap = valueMap,
                    sendingInfoId = sendingInfoId,
                    conversionFormula = conversionFormulaType.toConversionFormula(
                        pedalParameterDescription.minValue,
                        pedalParameterDescription.maxValue
                    ),
                    minValue = minValue,
                    maxValue = maxValue
                )
            }
        }
    }

    /**
     * Describes an on/off control. It has no formula or UI bounds, only the two pedal values
     * standing for off and on, which default to 0 and 1 when the JSON leaves them out.
     */
    @SerialName("boolean")
    @Serializable
    data class Boolean(
        val falseToPedalValue: kotlin.Int = 0,
        val trueToPedalValue: kotlin.Int = 1,
        val valueMap: List<ValueMapDto<kotlin.Int>>? = null,
        override val sendingInfoId: String,
        override val type: String = "boolean",
    ) : ControlValueDto<kotlin.Boolean>() {

        /**
         * Unlike the Number variants this has no require, so it returns a value for any pedal
         * default, including one that matches neither falseToPedalValue nor trueToPedalValue.
         */
        override fun toEditorElementValue(
            pedalParameterDescription: PedalParameterDescription,
        ): EditorElementValue.Boolean {
            // Converted once and then used for both the lookup and the result, so the lookup and
            // the stored map share one instance.
            val valueMap = this.valueMap?.toValueMap()
            // The pedal default is first looked up in the value map and the result compared with
            // trueToPedalValue. With no map, or no entry for that default, the raw default is
            // compared instead. Any value other than trueToPedalValue reads as false, so with the
            // defaults 0 and 1 a pedal default of 5 shows as off.
            val value = valueMap
                ?.getUiValue(pedalParameterDescription.defaultValue)
                ?.let { it == trueToPedalValue }
                ?: (pedalParameterDescription.defaultValue == trueToPedalValue.toLong())
            // falseToPedalValue plays no part in reading the default. It is only carried into the
            // result, widened to Long together with trueToPedalValue.
            return EditorElementValue.Boolean(
                value = value,
                falseToPedalValue = falseToPedalValue.toLong(),
                trueToPedalValue = trueToPedalValue.toLong(),
                uiToPedalValueMap = valueMap,
                sendingInfoId = sendingInfoId
            )
        }
    }
}
