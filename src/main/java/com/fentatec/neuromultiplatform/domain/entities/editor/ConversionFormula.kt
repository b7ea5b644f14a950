/*
 * Converts parameter values between the raw integer form exchanged with the pedal and the Float
 * form shown in the editor UI, with one ConversionFormula implementation per mapping. Each
 * implementation pairs toUiValue with toPedalValue, and scaleValue with descaleValue as its
 * inverse. Many share one path: toUiValue maps the pedal value linearly onto the UI range with
 * convertPedalToUiValue, bends it with scaleValue and clamps, while toPedalValue runs descaleValue
 * first, then convertUiToPedalValue, then clamps to the pedal range. The rest compute their result
 * directly and leave scaleValue and descaleValue as identity. All fields are immutable, so calls
 * can come in any order.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * The UI range arrives as arguments on every call while the pedal range is fixed per instance, so
 * one formula object can serve any UI range.
 */
interface ConversionFormula {

    /**
     * Lower bound of the raw pedal value; the clamping formulas coerce their toPedalValue result
     * into it, and the log and exponential formulas use it as the bottom of the pedal axis.
     * convertPedalToUiValue does not take it, so on that path pedal 0 always maps to the UI
     * minimum.
     */
    val pedalMinValue: Long

    /**
     * Upper bound of the raw pedal value, also the divisor in convertPedalToUiValue and the top of
     * the pedal axis in the curved formulas.
     */
    val pedalMaxValue: Long

    /**
     * This function returns the root value to use for the UI from the pedal value passed as
     * parameter.
     */
    fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float

    /**
     * This function returns the root value to send to the pedal from the UI value passed as
     * parameter.
     */
    fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long

    /**
     * This function scaled the root UI value according to the range of values (e.g. log, lin scale)
     */
    fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float

    /**
     * This function de-scaled the UI (already scaled) value according to the range of values (e.g.
     * log, lin scale). It is the inverse function of [scaleValue].
     */
    fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float

    /**
     * Passes values through unchanged apart from an upper cap and truncation.
     */
    class NoneConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            // Only the upper UI bound is enforced: with uiMaxValue 100, pedal 130 gives 100 while
            // pedal -5 is returned as -5.
            return if (pedalValue > uiMaxValue) {
                uiMaxValue
            } else {
                pedalValue.toFloat()
            }
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            // toLong truncates toward zero, so 12.9 becomes 12 and -12.9 becomes -12; nothing
            // clamps to the pedal range.
            return value.toLong()
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float = value

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    /**
     * Maps the fixed span 63..191 linearly onto the UI range; pedalMinValue and pedalMaxValue play
     * no part in either direction.
     */
    class ModulatorConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        /**
         * These two bounds replace the instance's pedal range in both conversions; their
         * difference, 128, is the divisor.
         */
        private val modulatorControlMinValue = 63
        private val modulatorControlMaxValue = 191

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            // With UI 0..100, pedal 127 is (127 - 63) / 128 = 0.5 of the span and shows 50; pedal
            // values outside 63..191 land outside the UI range, since nothing clamps.
            return uiMinValue + ((uiMaxValue - uiMinValue) * ((pedalValue.toFloat() - modulatorControlMinValue) / (modulatorControlMaxValue - modulatorControlMinValue).toFloat()))
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            // Inverse of toUiValue: UI 50 gives 0.5 * 128 + 63 = 127, truncated toward zero.
            return (((((value - uiMinValue) / (uiMaxValue - uiMinValue)) * (modulatorControlMaxValue - modulatorControlMinValue)) + modulatorControlMinValue).toLong())
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float = value

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    /**
     * Straight linear interpolation between the pedal range and the UI range, unclamped in both
     * directions.
     */
    class LerpConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {
        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            // With pedal 0..255 and UI 0..10, pedal 51 gives 51 / 255 * 10 = 2. Equal pedal bounds
            // make the divisor zero and the Float result infinite or NaN.
            return uiMinValue + ((uiMaxValue - uiMinValue) * ((pedalValue.toFloat() - pedalMinValue) / (pedalMaxValue.toFloat() - pedalMinValue)))
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            // UI 2 maps back to 0.2 * 255 + 0 = 51; the result is truncated, not rounded.
            return (((((value - uiMinValue) / (uiMaxValue - uiMinValue)) * (pedalMaxValue.toFloat() - pedalMinValue)) + pedalMinValue).toLong())
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float = value

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    /**
     * Octave-based logarithmic mapping, with a plain offset for one exact UI range.
     */
    class FrequencyConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            // The range 25..275 is matched exactly and handled as an offset: pedal 0 shows 25 and
            // pedal 250 shows 275, with no scaling or clamping.
            return if (uiMinValue == 25f &&
                uiMaxValue == 275f
            ) {
                pedalValue + 25f
            } else {
                // to handle situation where the uiMinValue is greater than uiMaxValue and
                // the max value comes before the min value on the screen
                val uiValueTmp = convertPedalToUiValue(
                    pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
                )
                // convertPedalToUiValue keeps the given order, so on a reversed range pedal 0 maps
                // to the larger bound; scaleValue and coerceIn need the smaller bound first, hence
                // the swap, since coerceIn throws IllegalArgumentException when its minimum
                // exceeds its maximum.
                val (min, max) = if (uiMinValue >= uiMaxValue) {
                    Pair(uiMaxValue, uiMinValue)
                } else {
                    Pair(uiMinValue, uiMaxValue)
                }
                val scaledValue = scaleValue(uiValueTmp, min, max)
                scaledValue.coerceIn(min, max)
            }
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            return if (uiMinValue == 25f &&
                uiMaxValue == 275f
            ) {
                (value - 25).toLong()
            } else {
                // Here the bounds are passed in the order given, without the swap done in
                // toUiValue.
                val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)
                val pedalValueTmp = convertUiToPedalValue(
                    pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
                )

                pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
            }
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Number of octaves spanned, log2(maxValue / minValue); 20..20000 spans about 9.97.
            // minValue must be non-zero and share the sign of maxValue for a finite result.
            val numberOfOctaves =
                (log10(maxValue / minValue) / log10(2f))
            // Spreads the linear position evenly over the octaves: on 20..20000 the linear
            // midpoint 10010 gives 20 * 2^4.98, about 632, the geometric mean of the bounds.
            return minValue * 2f.pow(
                numberOfOctaves * (value - minValue) / (maxValue - minValue)
            )
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val numberOfOctaves =
                (log10(maxValue / minValue) / log10(2f))
            // Inverse of scaleValue: 632 / 20 is about 2^4.98, half of the 9.97 octaves, so it
            // returns the linear midpoint, about 10010.
            return (minValue
                    + ((log2(value / minValue) / numberOfOctaves) * (maxValue - minValue)))
        }
    }

    /**
     * Maps pedal codes to whole values between 430 and 450; the UI range arguments are not used.
     */
    class TunerFrequencyFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {
        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            // Clamping first keeps every branch inside the instance's pedal range.
            val value = pedalValue.coerceIn(pedalMinValue, pedalMaxValue)

            // Three pieces: 0..99 climbs from 440 in tenths (50 gives 445), 100..155 falls from
            // 450 in steps of 20/56 (155 gives about 430.36), and above 155 falls in tenths from
            // 430 with 2 added back per whole 10 past 156, so 200 gives (4456 - 200 + 80) / 10 =
            // 433.6.
            val frequency = if (value <= 99) {
                440 + (value / 10f)
            } else if (value <= 155) {
                ((450 - ((value - 100) * 1f * 20 / 56)))
            } else {
                (4456 - value + 20 * ((value - 156) / 10)) / 10f
            }

            // floor leaves only whole numbers, so pedal 99, which computes 449.9, shows 449.
            return floor(frequency.coerceIn(430f, 450f))
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            // Uses only the linear form of the first piece, so 445 gives 50 and 435 gives -50; the
            // result is not coerced into the pedal range.
            val pedalValue = (value.coerceIn(430f, 450f) - 440f) * 10

            return pedalValue.toLong()
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float = value

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float = value
    }

    /**
     * Quadratic curve giving finer steps near the bottom of the UI range.
     */
    class DelayConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            val uiValueTmp = convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            )

            // The linear value from the 0..pedalMaxValue axis is squared by scaleValue before
            // clamping.
            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            return scaledValue.coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        /**
         * Squares the normalized position: on 0..1000 the linear midpoint 500 becomes 0.25 * 1000
         * = 250.
         */
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float =
            (((value - minValue) / (maxValue - minValue))
                .pow(2)
                    * (maxValue - minValue)
                    + minValue).coerceIn(minValue, maxValue)

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Square root of the normalized value, carried onto the pedal axis by multiplying with
            // pedalMaxValue.
            val originalNormalizedValue: Float =
                sqrt((value - minValue) / (maxValue - minValue)) * pedalMaxValue

            // Normalizes against the pedal range; with pedalMinValue 0 the two steps cancel, and
            // 250 on 0..1000 returns 500.
            val normalizedValue = (originalNormalizedValue - pedalMinValue) /
                    (pedalMaxValue.toFloat() - pedalMinValue.toFloat())

            return (minValue + (normalizedValue * (maxValue - minValue))).coerceIn(minValue, maxValue)
        }
    }

    /**
     * Exponential curve for a descending UI range, anchored so the top of the pedal axis shows
     * exactly uiMaxValue.
     */
    class InputFilterHighCutConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            // abs makes the linear intermediate non-negative before it is curved.
            val uiValueTmp = abs(convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            ))

            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            // The bounds are reversed here, so uiMaxValue must not exceed uiMinValue or coerceIn
            // throws IllegalArgumentException.
            return scaledValue.coerceIn(uiMaxValue, uiMinValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val y0 = pedalMinValue.toFloat()
            val y1 = pedalMaxValue.toFloat()
            // ny is the 0..1 position in the UI range and dataRed the matching point on the pedal
            // axis.
            val ny = (value - minValue) / (maxValue - minValue)
            val dataRed = y0 + (y1 - y0) * ny
            // At dataRed equal to pedalMaxValue the exponent is zero and the result is maxValue;
            // each step below multiplies by e^0.010168, so 100 steps below turn a maxValue of 1000
            // into about 2764.
            val datayexp = maxValue * Math.E.toFloat().pow(0.010168f * (pedalMaxValue - dataRed))
            return datayexp.coerceIn(maxValue, minValue)
        }

        override fun descaleValue(
            value: Float,
            minValue: Float,
            maxValue: Float
        ): Float {
            val TwTcbHpFilterConst = 0.010168f
            // Solves the exponential for the pedal-axis point: ln(2764 / 1000) / 0.010168 is about
            // 100, and the abs gives pedalMaxValue - 100 while the log term stays below
            // pedalMaxValue.
            val dataVal = abs(ln((value / maxValue)) / TwTcbHpFilterConst - pedalMaxValue)
            val x0 = pedalMinValue.toFloat()
            val x1 = pedalMaxValue.toFloat()
            // Normalizes that point against the pedal range before spreading it over the UI range,
            // where the reversed coerceIn again needs maxValue not above minValue.
            val nx = (dataVal - x0) / (x1 - x0)
            return (minValue + nx.toFloat() * (maxValue - minValue)).coerceIn(maxValue, minValue)
        }
    }

    /**
     * Exponential curve over an ascending UI range, starting at 82.385 when the pedal-axis point
     * is zero.
     */
    class FeedbackFilterLowCutConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            val uiValueTmp = convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            )

            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            return scaledValue.coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val y0 = pedalMinValue.toFloat()
            val y1 = pedalMaxValue.toFloat()
            val ny = (value - minValue) / (maxValue - minValue)
            val dataVal = y0 + (y1 - y0) * ny
            // Each pedal-axis step multiplies by e^0.011413: point 0 gives 82.385 and point 100
            // about 82.385 * 3.131 = 257.9, before clamping into the UI range.
            val dataValExp = 82.385f * Math.E.toFloat().pow(0.011413f * dataVal)
            return dataValExp.coerceIn(minValue, maxValue)
        }

        override fun descaleValue(
            value: Float,
            minValue: Float,
            maxValue: Float
        ): Float {
            val TwTcbLpFilterConst = 0.011413f
            // For a finite result, value must be positive.
            val dataVal = ln((value / 82.385f)) / TwTcbLpFilterConst
            val x0 = pedalMinValue.toFloat()
            val x1 = pedalMaxValue.toFloat()
            // Inverse of scaleValue: 257.9 gives back about 100 on the pedal axis, which is then
            // normalized and mapped onto the UI range.
            val nx = (dataVal - x0) / (x1 - x0)
            return (minValue + nx.toFloat() * (maxValue - minValue)).coerceIn(minValue, maxValue)
        }
    }

    /**
     * Same shape as InputFilterHighCutConversionFormula with the constant 0.011832, and the same
     * requirement that uiMaxValue not exceed uiMinValue.
     */
    class FeedbackFilterHighCutConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            val uiValueTmp = abs(convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            ))

            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            return scaledValue.coerceIn(uiMaxValue, uiMinValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val y0 = pedalMinValue.toFloat()
            val y1 = pedalMaxValue.toFloat()
            val ny = (value - minValue) / (maxValue - minValue)
            val dataVal = y0 + (y1 - y0) * ny
            // 100 pedal steps below pedalMaxValue give maxValue * e^1.1832, about 3.26 times
            // maxValue.
            val dataValExp = maxValue * Math.E.toFloat().pow(0.011832f * (pedalMaxValue - dataVal))
            return dataValExp.coerceIn(maxValue, minValue)
        }

        override fun descaleValue(
            value: Float,
            minValue: Float,
            maxValue: Float
        ): Float {
            val TwTcbLpFilterConst = 0.011832f
            // The point is pedalMaxValue minus ln(value / maxValue) / 0.011832 while that log term
            // stays below pedalMaxValue, which the abs reproduces.
            val dataVal = abs(ln((value / maxValue)) / TwTcbLpFilterConst - pedalMaxValue)
            val x0 = pedalMinValue.toFloat()
            val x1 = pedalMaxValue.toFloat()
            val nx = (dataVal - x0) / (x1 - x0)
            return (minValue + nx.toFloat() * (maxValue - minValue)).coerceIn(maxValue, minValue)
        }
    }

    /**
     * Logarithmic curve falling from uiMinValue toward zero, for a descending UI range.
     */
    class SampleRateReductionConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            val uiValueTmp = abs(convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            ))

            // scaleValue maps the linear position t to minValue * (1 - log10(9t + 1)): t 0 gives
            // minValue, t 0.5 about 0.26 * minValue, and t 1 gives 0; its reversed coerceIn needs
            // uiMaxValue not above uiMinValue.
            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            return scaledValue.coerceIn(uiMaxValue, uiMinValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        // Logarithmic mapping: minValue * (1 - log10(9 * t + 1)), t being the normalized value
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float =
            (minValue * (1f - log10(9 * ((value - minValue) / (maxValue - minValue)) + 1)))
                .coerceIn(maxValue, minValue)

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Built in either order, so the final coerceIn accepts ascending and descending ranges
            // alike.
            val range = if (minValue > maxValue) {
                maxValue..minValue
            } else {
                minValue..maxValue
            }

            // Inverts scaleValue: value / minValue = 1 - log10(9t + 1) gives t = (10^(1 - value /
            // minValue) - 1) / 9, scaled to the pedal axis; value 0 gives t 1, that is
            // pedalMaxValue, and value equal to minValue gives 0.
            val dataVal =
                (pedalMaxValue * (10f.pow(-(value / minValue - 1)) - 1) / 9).toFloat()
            val x0 = pedalMinValue.toFloat()
            val x1 = pedalMaxValue.toFloat()
            val nx = (dataVal - x0) / (x1 - x0)
            return (minValue + nx * (maxValue - minValue)).coerceIn(range)
        }

    }

    /**
     * Exponential curve whose result is truncated to whole numbers.
     */
    class SweepFilterFrequencyConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            val uiValueTmp = convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            )

            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            return scaledValue.coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        /**
         * Property initializers run at construction, so this value is set before any method can
         * use it, wherever it sits among them.
         */
        private val f0 = 54.991f

        // Exponential mapping: f0 * e^(0.017538 * pedal value), truncated to an integer
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val y0 = pedalMinValue.toFloat()
            val y1 = pedalMaxValue.toFloat()
            val ny = (value - minValue) / (maxValue - minValue)
            val dataRed = y0 + (y1 - y0) * ny
            // Pedal-axis point 0 gives 54.991 and point 100 about 54.991 * 5.777 = 317.65, before
            // clamping.
            val datayexp = (f0 * exp(0.017538f * dataRed)).coerceIn(minValue, maxValue)
            // toInt truncates toward zero, so 317.65 shows as 317 and 54.991 as 54.
            return datayexp.toInt().toFloat()
        }

        override fun descaleValue(
            value: Float,
            minValue: Float,
            maxValue: Float
        ): Float {
            // ln(317 / 54.991) / 0.017538 is about 99.9, so the truncation in scaleValue costs a
            // fraction of a step on the way back.
            val dataVal = (ln((value / f0)) / 0.017538f)
            val x0 = pedalMinValue.toFloat()
            val x1 = pedalMaxValue.toFloat()
            val nx = (dataVal - x0) / (x1 - x0)
            return (minValue + nx * (maxValue - minValue)).coerceIn(minValue, maxValue)
        }
    }

    /**
     * Reciprocal mapping with scaleValue and descaleValue left as identity.
     */
    class ReverseTapTempoConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(
            uiMinValue: Float,
            uiMaxValue: Float,
            pedalValue: Long
        ): Float {
            // Pedal 0 makes this Float division infinite, so fr becomes 0 and clamps to
            // uiMinValue.
            val expectedNominalValue = 49_152_000f / pedalValue

            // Net effect is pedalValue / 49152: pedal 49152 shows 1 and pedal 98304 shows 2.
            val fr = 1f / expectedNominalValue * 1_000f
            return fr.coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            // 1000 / value followed by 49_152_000 / fr is value * 49152, so UI 2 gives 98304
            // before clamping.
            val fr = 1f / (value / 1000f)
            val descaleValue = 49_152_000f / fr
            val pedalValueTmp =
                descaleValue.toLong()
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    /**
     * Rate formula with fixed constants; the UI value is 1000 divided by the rate fr.
     */
    class Default1024TapTempoConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {
        override fun toUiValue(
            uiMinValue: Float,
            uiMaxValue: Float,
            pedalValue: Long
        ): Float{
            // Simplifies to 8_388_608 * 1024 / (pedalValue * 48000), so pedal 178957 gives fr
            // about 1 and shows about 1000. Pedal 0 gives an infinite fr, clamped to uiMaxValue.
            val fr = 1f/((pedalValue.toFloat() / 8_388_608f)*(48000f/1024f))
            return (fr * 1000f).coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val fr = 1f/(value/1000f)
            // UI 1000 gives fr 1 and 8_388_608 * 1024 / 48000 = 178956.97, truncated to 178956.
            return (fr * (8_388_608f * (1024f/48000f))).toLong().coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    class Default512TapTempoConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {
        override fun toUiValue(
            uiMinValue: Float,
            uiMaxValue: Float,
            pedalValue: Long
        ): Float{
            // Equals 8_388_608 * 512 / (pedalValue * 48000): pedal 89478 shows about 1000.
            val fr = 1f/((pedalValue.toFloat() / 512f)*(48000f/8_388_608f))
            return (fr * 1000f).coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val fr = 1f/(value/1000f)
            // UI 1000 gives 89478.49, truncated to 89478.
            return (8_388_608f * fr * 512f / 48000f).toLong().coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    class DefaultTapTempoConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(
            uiMinValue: Float,
            uiMaxValue: Float,
            pedalValue: Long
        ): Float{
            // Equals 8_388_608 / (pedalValue * 48000), so the steps are coarse: pedal 174 shows
            // about 1004.4 and pedal 175 about 998.6.
            val fr = 1f/((pedalValue.toFloat() / 8_388_608f)*48000f)
            return (fr * 1000f).coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val fr = 1f/(value/1000f)
            // UI 1000 gives 174.76, truncated to 174, which shows back as about 1004.4.
            return (fr * (8_388_608f / 48_000f)).toLong().coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    /**
     * Same rate formula as Default1024TapTempoConversionFormula, with pedal values one tenth as
     * large.
     */
    class ArtifaktTapTempoConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {
        override fun toUiValue(
            uiMinValue: Float,
            uiMaxValue: Float,
            pedalValue: Long
        ): Float{
            val fr = 1f/((pedalValue.toFloat() / 8_388_608f)*(48000f/1024f))
            // Multiplying by 100 rather than 1000 pairs with the division by 10 in toPedalValue:
            // pedal 17895 shows about 1000.
            return (fr * 100f).coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val fr = 1f/(value/1000f)
            // UI 1000 gives 178956 from the shared expression, and Long division by 10 gives
            // 17895.
            return ((fr * (8_388_608f * (1024f/48000f))).toLong() / 10).coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    /**
     * Same mapping as ArtifaktTapTempoConversionFormula, plus a second reading of small pedal
     * values.
     */
    class PathwaysTapTempoConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(
            uiMinValue: Float,
            uiMaxValue: Float,
            pedalValue: Long
        ): Float{
            // Values under 3500 are taken as reciprocals and turned into the direct form first:
            // pedal 1000 becomes 17476.27 and shows about 1024. Pedal 0 becomes infinite, so fr is
            // 0 and the result clamps to uiMinValue.
            val pedalValueLocal = if (pedalValue < 3500) {
                (1f/pedalValue) * 1.7476266E7f
            } else pedalValue.toFloat()
            val fr = 1f/((pedalValueLocal.toFloat() / 8_388_608f)*(48000f/1024f))
            return (fr * 100f).coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val fr = 1f/(value/1000f)
            // This direction has no small-value branch and always produces the direct form read by
            // the upper branch of toUiValue.
            return ((fr * (8_388_608f * (1024f/48000f))).toLong() / 10).coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    /**
     * Two linear halves meeting at zero: the pedal midpoint shows 0, the lower half reaches
     * minValue and the upper half maxValue, even when the bounds differ in size.
     */
    class LinearZeroInTheMiddleConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            val uiValueTmp = convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            )

            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            return scaledValue.coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(
                value, uiMinValue, uiMaxValue
            )

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )

            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Half of pedalMaxValue is the point that shows 0.
            val middleValue = pedalMaxValue.toFloat() / 2

            // A range with no positive part skips the split and returns the linear value.
            return if (maxValue <= 0) {
                value
            } else {
                val y0 = pedalMinValue.toFloat()
                val y1 = pedalMaxValue.toFloat()
                val ny = (value - minValue) / (maxValue - minValue)
                val dataVal = y0 + (y1 - y0) * ny

                if (dataVal <= middleValue) {
                    // minValue is negative here, so point 0 gives minValue and the midpoint gives
                    // 0.
                    val db = (0.5f - dataVal / pedalMaxValue) * 2f * minValue
                    db.coerceIn(minValue, maxValue)
                } else {
                    // With UI -20..10 and pedal 0..100, point 75 gives (0.75 - 0.5) * 2 * 10 = 5,
                    // while point 25 gives (0.5 - 0.25) * 2 * -20 = -10.
                    val db = (dataVal / pedalMaxValue - 0.5f) * 2f * maxValue
                    db.coerceIn(minValue, maxValue)
                }
            }
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Only a maxValue of exactly zero skips the inverse, unlike the maxValue <= 0 test in
            // scaleValue.
            return if (maxValue == 0f) {
                value
            } else {
                // Negative values go to the lower half and the rest to the upper half: with UI
                // -20..10 and pedal 0..100, value 0 gives point 50, which normalizes to the linear
                // UI position -5.
                val dataVal = if (value < 0) {
                    pedalMaxValue * (0.5f - value / (2f * minValue))
                } else {
                    pedalMaxValue * (0.5f + value / (2f * maxValue))
                }

                val x0 = pedalMinValue.toFloat()
                val x1 = pedalMaxValue.toFloat()
                val nx = (dataVal - x0) / (x1 - x0)
                (minValue + nx * (maxValue - minValue)).coerceIn(minValue, maxValue)
            }
        }
    }

    /**
     * Exponential curve between two positive bounds.
     */
    class AttackReleaseConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            val uiValueTmp = convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            )

            // With UI 1..1000 the linear midpoint 500.5 becomes 2^(9.97 * 0.5), about 31.6.
            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            return scaledValue.coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        /*
            F(x) = minValue x 2^(tilt(x) * log2(maxValue / minValue))
            Reverse:
            tilt(x) = log2(x / minValue) / log2(maxValue / minValue)
        */
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float =
            minValue * 2f.pow(
                log2(maxValue / minValue) * ((value - minValue) / (maxValue - minValue))
            )

        /**
         * Maps back through log2: on 1..1000, 31.6 is half the log span and returns 500.5. Both
         * bounds must be positive for finite logs.
         */
        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float =
            minValue + (maxValue - minValue) * log2(value / minValue) / log2(maxValue / minValue)
    }

    /**
     * Same linear mapping as LerpConversionFormula, with no clamping.
     */
    class Normal6ConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {
        override fun toUiValue(
            uiMinValue: Float,
            uiMaxValue: Float,
            pedalValue: Long
        ): Float {
            return uiMinValue + (((uiMaxValue - uiMinValue) * ((pedalValue.toFloat() - pedalMinValue) / (pedalMaxValue.toFloat() - pedalMinValue))))
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            return (((((value - uiMinValue) / (uiMaxValue - uiMinValue)) * (pedalMaxValue.toFloat() - pedalMinValue)) + pedalMinValue).toLong())
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float = value

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    /**
     * Same linear mapping as LerpConversionFormula, with no clamping.
     */
    class Normal180ConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {
        override fun toUiValue(
            uiMinValue: Float,
            uiMaxValue: Float,
            pedalValue: Long
        ): Float {
            return uiMinValue + (((uiMaxValue - uiMinValue) * ((pedalValue.toFloat() - pedalMinValue) / (pedalMaxValue.toFloat() - pedalMinValue))))
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            return (((((value - uiMinValue) / (uiMaxValue - uiMinValue)) * (pedalMaxValue.toFloat() - pedalMinValue)) + pedalMinValue).toLong())
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float = value

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    /**
     * Decibel-style level curve: pedal-axis point 127 shows 0, with a log curve below it and a
     * gentler one above.
     */
    class OutputMainControlConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            val uiValueTmp = convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            )

            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            return scaledValue.coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val y0 = pedalMinValue.toFloat()
            val y1 = pedalMaxValue.toFloat()
            val ny = (value - minValue) / (maxValue - minValue)
            val dataRed = y0 + (y1 - y0) * ny

            // Point 0 would send log10 to negative infinity, so it maps straight to minValue.
            return if (dataRed == 0f) {
                minValue
            } else {
                // Above 127 the ratio grows by 3 per 127 points, so 254 gives 20 * log10(4) =
                // 12.04; below, 63.5 gives 20 * log10(0.5) = -6.02.
                val datayexp = if (dataRed > 127) {
                    20f * log10(1 + 3 * (dataRed - 127) / 127f)
                } else {
                    20 * log10(dataRed / 127)
                }
                datayexp.coerceIn(minValue, maxValue)
            }
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Inverse by cases: values under minValue become point 0, positive values undo the
            // upper curve (12.04 gives 254) and the rest undo the lower one (-6.02 gives 63.5);
            // both give 127 at 0.
            val dataValue = when {
                value < minValue -> {
                    0f
                }
                value > 0f -> {
                    127f + 127f * (10f.pow(value / 20).toFloat() - 1) / 3f
                }
                else -> {
                    127f * 10f.pow(value / 20).toFloat()
                }
            }

            val x0 = pedalMinValue.toFloat()
            val x1 = pedalMaxValue.toFloat()
            val nx = (dataValue - x0) / (x1 - x0)
            return (minValue + nx * (maxValue - minValue)).coerceIn(minValue, maxValue)
        }
    }

    /**
     * Single log curve with pedal-axis point 127 at 0 and point 254 at 20 * log10(2) = 6.02.
     */
    class TrimControlConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            val uiValueTmp = convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            )

            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            return scaledValue.coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val y0 = pedalMinValue.toFloat()
            val y1 = pedalMaxValue.toFloat()
            val ny = (value - minValue) / (maxValue - minValue)
            val dataRed = y0 + (y1 - y0) * ny

            // Point 0 maps straight to minValue to avoid log10(0).
            return if (dataRed == 0f) {
                minValue
            } else {
                val datayexp = 20 * log10(dataRed / 127)
                datayexp.coerceIn(minValue, maxValue)
            }
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Values under minValue become point 0; all others undo 20 * log10(point / 127), so
            // 6.02 gives 254.
            val dataValue = when {
                value < minValue -> {
                    0f
                }
                else -> {
                    127f * 10f.pow(value / 20).toFloat()
                }
            }

            val x0 = pedalMinValue.toFloat()
            val x1 = pedalMaxValue.toFloat()
            val nx = (dataValue - x0) / (x1 - x0)
            return (minValue + nx * (maxValue - minValue)).coerceIn(minValue, maxValue)
        }
    }

    /**
     * Signed byte level in steps of 1/5.
     */
    class EqLevelConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        // The pedal value is a signed byte in two's complement, in steps of 1/5
        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            // Values of 128 and up are negative: 250 becomes -6 and shows as -1.2.
            val signedValue = if (pedalValue < 128) {
                pedalValue
            } else {
                pedalValue - 256
            }
            return signedValue / 5f
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            // toLong truncates toward zero, so 0.59 becomes 2.95 and then 2; -1.2 gives -6, stored
            // as 250.
            val signedValue = (value * 5).toLong()
            return if (signedValue >= 0) signedValue else signedValue + 256
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float = value

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    // The pedal value is a signed 16-bit value, in steps of 1/5
    class EqLevelSigned16ConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            // toShort keeps the low 16 bits with their sign: 65535 becomes -1 and shows as -0.2.
            val signedValue = pedalValue.toShort().toInt()
            return signedValue / 5f
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val raw = (value * 5f).toInt().toShort()
            // Masking with 0xffff returns the two's-complement bit pattern as a non-negative
            // number: -0.2 gives -1, stored as 65535.
            return (raw.toLong() and 0xffffL)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float = value

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float = value
    }

    class GateThresholdConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        // The UI value is the pedal value shifted by -100
        override fun toUiValue(
            uiMinValue: Float,
            uiMaxValue: Float,
            pedalValue: Long
        ): Float {
            return pedalValue.toFloat() - 100
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            // Truncation toward zero: UI -40.5 gives 59.5 and then 59.
            return (value + 100).toLong()
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float = value

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    /**
     * Quadratic curve scaled by maxValue.
     */
    class QuadraticConversionFormula(
        override val pedalMinValue: Long,
        override val pedalMaxValue: Long
    ) : ConversionFormula {

        override fun toUiValue(uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
            val uiValueTmp = convertPedalToUiValue(
                pedalMaxValue, uiMinValue, uiMaxValue, pedalValue
            )

            val scaledValue = scaleValue(uiValueTmp, uiMinValue, uiMaxValue)
            return scaledValue.coerceIn(uiMinValue, uiMaxValue)
        }

        override fun toPedalValue(uiMinValue: Float, uiMaxValue: Float, value: Float): Long {
            val uiValueTmp = descaleValue(value, uiMinValue, uiMaxValue)

            val pedalValueTmp = convertUiToPedalValue(
                pedalMaxValue, uiMinValue, uiMaxValue, uiValueTmp
            )
            return pedalValueTmp.coerceIn(pedalMinValue, pedalMaxValue)
        }

        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val xx = (value - minValue) / (maxValue - minValue)
            // Scales the squared position by maxValue: on 0..100, 50 gives 25.
            val tMs = maxValue * (xx * xx)
            return tMs.coerceIn(minValue, maxValue)
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // sqrt(value / maxValue) undoes the square: 25 on 0..100 gives 0.5 and so 50.
            val nx = sqrt(value / maxValue)
            return (minValue + nx * (maxValue - minValue)).coerceIn(minValue, maxValue)
        }
    }

}

/**
 * 1 shl 23 as a Float, the same value as the 8_388_608 literals in the tap-tempo formulas.
 */
private const val TWO_TO_23: Float = (1 shl 23).toFloat()

// common method for converting values between different min/max value ranges
fun convertValueToNewRange(oldMin: Float, oldMax: Float, newMin: Float, newMax: Float, oldValue: Float): Float {
    // Example: 5 on 0..10 becomes 150 on 100..200. A zero-width old range divides by zero and
    // yields an infinite or NaN Float.
    return newMin + (oldValue - oldMin) * (newMax - newMin) / (oldMax - oldMin)
}

// convert from pedal to ui value
fun convertPedalToUiValue(pedalMaxValue: Long, uiMinValue: Float, uiMaxValue: Float, pedalValue: Long): Float {
    // Treats the pedal range as starting at 0: with pedalMaxValue 255 and UI 0..100, pedal 51
    // gives 20. A reversed UI range works too, with pedal 0 giving the first bound.
    val firstTerm = pedalValue * (uiMaxValue - uiMinValue)
    // A pedalMaxValue of 0 divides a Float by zero, giving an infinite or NaN result rather than
    // an exception.
    return (firstTerm / pedalMaxValue) + uiMinValue
}

// convert from ui to pedal value
fun convertUiToPedalValue(pedalMaxValue: Long, uiMinValue: Float, uiMaxValue: Float, uiValue: Float): Long {
    // Inverse of convertPedalToUiValue: UI 20 on 0..100 with pedalMaxValue 255 gives 51.
    val firstTerm = (uiValue - uiMinValue) * pedalMaxValue
    val dividend = uiMaxValue - uiMinValue
    // toLong truncates toward zero; an infinite quotient becomes Long.MAX_VALUE or Long.MIN_VALUE,
    // and NaN becomes 0.
    return (firstTerm / dividend).toLong()
}
