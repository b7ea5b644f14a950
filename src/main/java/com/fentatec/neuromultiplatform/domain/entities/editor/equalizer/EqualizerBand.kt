/*
 * Holds one equalizer band: level, frequency and q as float editor values, plus optional integer
 * flags that toType reads to classify the band.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor.equalizer

import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue

data class EqualizerBand(
    val level: EditorElementValue.Number.Float,
    val frequency: EditorElementValue.Number.Float,
    val q: EditorElementValue.Number.Float,
    val lowShelf: EditorElementValue.Number.Int?,
    val highShelf: EditorElementValue.Number.Int?,
    val lowPass: EditorElementValue.Number.Int?
) {

    enum class Type {
        Peak,
        LowShelf,
        HighShelf,
        LowPass;

        /**
         * Peak maps to 0 and every other type maps to 1.
         */
        fun toIntType(): Int {
            return when (this){
                Peak -> 0
                LowShelf -> 1
                HighShelf -> 1
                LowPass -> 1
            }
        }
    }

    fun toType(): Type {
        // Checked first, so a lowShelf of 1 wins even when highShelf or lowPass is also 1.
        if (lowShelf?.value?.toInt() == 1) return Type.LowShelf
        // High shelf and low pass are only told apart when both flags are present
        if (highShelf != null && lowPass != null) {
            if (highShelf.value.toInt() == 1 &&
                lowPass.value.toInt() == 0) return Type.HighShelf
            // A lowPass of 1 gives LowPass whatever highShelf holds.
            if (lowPass.value.toInt() == 1) return Type.LowPass
        }
        // Any other case, including all flags null, falls back to Peak.
        return Type.Peak
    }

}
