/*
 * Converts between a knob's linear position and the parameter value it shows, with one curve for
 * each kind of knob. scaleValue takes a position within minValue..maxValue and returns the curved
 * value. descaleValue takes such a value back to a position. Most curves first map the position
 * onto n = 0..255, evaluate the curve there, then clamp the result. The objects have no fields, so
 * calls can come in any order. Equal bounds divide by zero, and non-positive log arguments give
 * NaN or infinities.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor.knob

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.sqrt

sealed interface KnobFormulaType {
    fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float
    fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float

    /**
     * Identity in both directions; the bounds are ignored and nothing is clamped.
     */
    object Linear : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return value
        }
    }

    object Frequency : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val octaves = log10(maxValue / minValue) / log10(2f)
            // octaves is log2(maxValue / minValue). With bounds 20 and 20000 (about 9.97 octaves),
            // position 10010 gives 20 * 2^4.98 ≈ 632, the geometric mean, while the ends map to
            // themselves. This needs minValue > 0.
            return minValue * 2f.pow((value - minValue) * octaves / (maxValue - minValue))
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val octaves = log10(maxValue / minValue) / log10(2f)
            // log2(value / minValue) counts octaves above minValue; dividing by the total octaves
            // gives the fraction of the position range.
            return (log2(value / minValue) / octaves) * (maxValue - minValue) + minValue
        }
    }

    /**
     * Mathematically the same curve as Frequency, written with log2 directly; neither direction
     * clamps.
     */
    object AttackRelease : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return minValue * 2f.pow(log2(maxValue / minValue) * ((value - minValue) / (maxValue - minValue)))
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return (maxValue - minValue) * log2(value / minValue) / log2(maxValue / minValue) + minValue
        }
    }

    // The knob position is mapped onto the 0..255 range before the dB curve is applied.
    object OutputMainControl : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val normalizedValue = 0f + (255f - 0f) * ((value - minValue) / (maxValue - minValue))

            if (normalizedValue == 0f) {
                return minValue
            }

            // Two dB curves meet at n = 127, which is 0 dB. Above it the value rises to about
            // +12.1 dB at n = 255; below it, it falls to about -42.1 dB at n = 1. The early return
            // for n = 0 avoids log10(0).
            val result = if (normalizedValue > 127) {
                20 * log10(1 + 3 * (normalizedValue - 127) / 127)
            } else {
                20 * log10(normalizedValue / 127)
            }

            return result.coerceIn(minValue, maxValue)
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Values below minValue map to the lowest position. 0 dB maps to n = 127, which is
            // position minValue + (maxValue - minValue) * 127 / 255.
            val reverseValue = when {
                value < minValue -> 0f
                value > 0 -> 127 + 127 * (10f.pow(value / 20) - 1) / 3
                else -> 127 * 10f.pow(value / 20)
            }

            val reverseNormalizedValue = (reverseValue - 0f) / (255f - 0f)

            return (minValue + (maxValue - minValue) * reverseNormalizedValue).coerceIn(minValue, maxValue)
        }
    }

    object TrimControl : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val normalizedValue = 0f + (255f - 0f) * ((value - minValue) / (maxValue - minValue))
            if (normalizedValue == 0f) return minValue

            // A single dB curve with 0 dB at n = 127; the top position, n = 255, gives about +6.06
            // dB.
            val scaledValue = 20f * log10(normalizedValue / 127f)
            return scaledValue.coerceIn(minValue, maxValue)
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            val reverseScaledValue = if (value < minValue) 0f else 127f * 10f.pow(value / 20f)
            val reverseNormalizedValue =
                (reverseScaledValue - 0f) / (255f - 0f)
            return (minValue + (maxValue - minValue) * reverseNormalizedValue).coerceIn(
                minValue,
                maxValue
            )
        }
    }

    object ZeroInTheMiddleLinear : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // scaleValue and descaleValue both pass the value through when maxValue <= 0.
            return if (maxValue <= 0f) {
                value
            } else {
                val scaled = 0f + (255f - 0f) * ((value - minValue) / (maxValue - minValue))

                // Bounds -12 and 12 give -12 at position -12. The midpoint (n = 127.5) takes the
                // upper branch and gives exactly 0. The lower branch ends near 0.0039 * minValue,
                // not at 0.
                val scaledValue = if (scaled <= 127f) {
                    (0.5f - scaled / 255f) * 2f * minValue
                } else {
                    (scaled / 255f - 0.5f) * 2f * maxValue
                }

                scaledValue.coerceIn(minValue, maxValue)
            }
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return if (maxValue <= 0f) {
                value
            } else {
                // Negative values are measured against minValue and the rest against maxValue, so
                // 0 maps back to n = 127.5, the midpoint.
                val reverseScaledValue = if (value < 0f) {
                    255f * (0.5f - value / (2 * minValue))
                } else {
                    255f * (0.5f + value / (2 * maxValue))
                }

                (minValue + (maxValue - minValue) * ((reverseScaledValue - 0f) / (255f - 0f))).coerceIn(
                    minValue,
                    maxValue
                )
            }
        }
    }

    object Delay : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Squares the position fraction. With bounds 0 and 1000, position 500 gives 250;
            // descaleValue takes the square root, so 250 returns to 500.
            return (((value - minValue) / (maxValue - minValue)).pow(2) * (maxValue - minValue) + minValue).coerceIn(
                minValue,
                maxValue
            )
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return (minValue + (maxValue - minValue) * ((sqrt((value - minValue) / (maxValue - minValue)) * 255f - 0f) / (255f - 0f))).coerceIn(
                minValue,
                maxValue
            )
        }
    }

    object FeedbackFilterLowCut : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Exponential over n: from 82.385 at n = 0 to about 1513 at n = 255, before clamping.
            // descaleValue takes the natural log relative to minValue.
            return (82.385f * Math.E.toFloat().pow(0.011413f * (0f + (255f - 0f) * ((value - minValue) / (maxValue - minValue))))).coerceIn(
                minValue, maxValue
            )
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return (minValue + (maxValue - minValue) * ((ln(value / minValue) / 0.011413f - 0f) / (255f - 0f))).coerceIn(
                minValue, maxValue
            )
        }
    }

    object FeedbackFilterHighCut : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // The exponent runs on 255 - n, so the value falls as the position rises, from about
            // 16140 at n = 0 to 790 at n = 255. coerceIn gets maxValue as its lower bound, so
            // maxValue must not exceed minValue or coerceIn throws IllegalArgumentException.
            return (790 * Math.E.toFloat().pow(0.011832f * (255 - (0f + (255f - 0f) * ((value - minValue) / (maxValue - minValue)))))).coerceIn(
                maxValue, minValue
            )
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // ln(value / maxValue) / 0.011832 gives the exponent measured from maxValue;
            // subtracting 255 and taking abs turns it back into n.
            return (minValue + (maxValue - minValue) * ((abs(ln(value / maxValue) / 0.011832f - 255f) - 0f) / (255f - 0f))).coerceIn(
                maxValue, minValue
            )
        }
    }

    object InputFilterHighCut : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Same falling shape as FeedbackFilterHighCut with other constants, from about 20430
            // at n = 0 to 1528 at n = 255, with the same reversed clamp bounds.
            return (1528f * Math.E.toFloat().pow(0.010168f * (255f - (0f + (255f - 0f) * ((value - minValue) / (maxValue - minValue)))))).coerceIn(
                maxValue, minValue
            )
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return (minValue + (maxValue - minValue) * ((abs(ln(value / maxValue) / 0.010168f - 255f) - 0f) / (255f - 0f))).coerceIn(
                maxValue, minValue
            )
        }
    }

    object SampleRateReduction : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Falls logarithmically from 48000 at the lowest position to 0 at the highest; the
            // middle fraction 0.5 gives 48000 * (1 - log10 5.5) ≈ 12463. The clamp again needs
            // maxValue <= minValue.
            return (48000 * (1 - log10(9f * ((value - minValue) / (maxValue - minValue)) + 1f))).coerceIn(maxValue, minValue)
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Solves 1 - log10(9t + 1) = value / 48000 for the fraction t, so 48000 returns
            // position minValue and 0 returns maxValue.
            return (minValue + (maxValue - minValue) * ((255f * (10f.pow(-(value / 48000f - 1)) - 1f) / 9f - 0f) / (255f - 0f))).coerceIn(maxValue, minValue)
        }
    }

    object SweepFilterFrequency : KnobFormulaType {
        override fun scaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            // Rises from 54.991 at n = 0 to about 4814 at n = 255. After clamping, toInt drops the
            // fraction, so descaleValue of a result can land slightly below the original position.
            return (54.991f * exp(0.017538f * (0f + (255f - 0f) * ((value - minValue) / (maxValue - minValue))))).coerceIn(minValue, maxValue).toInt().toFloat()
        }

        override fun descaleValue(value: Float, minValue: Float, maxValue: Float): Float {
            return (minValue + (maxValue - minValue) * ((ln(value / 54.991f) / 0.017538f - 0f) / (255f - 0f))).coerceIn(minValue, maxValue)
        }
    }
}
