/*
 * Describes an equalizer graph: its bands, a color string, the input high-pass frequency, gain and
 * q-scaling flag, and a numeric filter configuration that getFilterConfiguration turns into an
 * enum.
 */
package com.fentatec.neuromultiplatform.domain.entities.editor.equalizer

import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue

import kotlin.jvm.JvmName

import kotlinx.collections.immutable.ImmutableList

data class EqualizerGraph(
    val bands: ImmutableList<EqualizerBand>,
    val color: String,
    val inputHighPassFrequency: EditorElementValue.Number.Float,
    val scaleQWithGainEnabled: EditorElementValue.Boolean,
    val filterConfiguration: EditorElementValue.Number.Int,
    val gain: EditorElementValue.Number.Float
) {

    // Separate JVM name avoids clashing with the property getter of the same name
    @JvmName("getFilterConfigurationType")
    fun getFilterConfiguration(): FilterConfiguration {
        // Only 0 means PARALLEL; any other integer, such as 1 or -1, gives SERIES.
        return when (filterConfiguration.value.toInt()){
            0 -> FilterConfiguration.PARALLEL
            else -> FilterConfiguration.SERIES
        }
    }

}
