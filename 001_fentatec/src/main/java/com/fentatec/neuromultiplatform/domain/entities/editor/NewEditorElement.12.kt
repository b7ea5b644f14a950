package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.controls.updateValue
import com.fentatec.neuromultiplatform.domain.entities.editor.equalizer.EqualizerGraph
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

sealed class NewEditorElement : DrawableEditorElement {

    abstract val id: String

    /**
     * An editor control whose value is updated from the pedal parameter values.
     */
    sealed class Control : NewEditorElement() {

        /** Equalizer control holding its graphs, their bands and the channel split setting. */
        data class Equalizer(
            override val id: String,
            val value: Values,
            val subtitle: String? = null,
        ) : Control() {

            /**
             * Builds a new element from raw pedal values and never changes this one. Any raw value
             * missing from valueMap is read as 0 before conversion, except the filter
             * configuration.
             */
            override fun updateFromPedalParameterValues(
                editorElements: Map<String, NewEditorElement>?,
                valueMap: Map<String, Long>,
                pedalParameterDescriptionMap: Map<String, PedalParameterDescription>
            ): NewEditorElement {
                // The `return this` for a missing filter configuration exits the whole function,
                // not just this lambda, so one graph without that value leaves every graph and the
                // channel split unchanged.
                val updatedGraphs = value.graphs.map { graph ->
                    val updatedBands = graph.bands.map { band ->
                        val levelUi = band.level.conversionFormula.toUiValue(
                            band.level.minValue,
                            band.level.maxValue,
                            valueMap[band.level.sendingInfoId] ?: 0
                        )
                        val frequencyUi = band.frequency.conversionFormula.toUiValue(band.frequency.minValue, band.frequency.maxValue, valueMap[band.frequency.sendingInfoId] ?: 0)

                        val qUi = band.q.conversionFormula.toUiValue(band.q.minValue, band.q.maxValue, valueMap[band.q.sendingInfoId] ?: 0)
                        // Shelf and low-pass bounds are cut to whole numbers before conversion,
                        // and the result is cut again with toInt(), which rounds toward zero (3.7
                        // becomes 3, -3.7 becomes -3).
                        val lowShelfUi = band.lowShelf?.conversionFormula?.toUiValue(
                            band.lowShelf.minValue.toInt().toFloat(),
                            band.lowShelf.maxValue.toInt().toFloat(),
                            valueMap[band.lowShelf.sendingInfoId] ?: 0
                        )?.toInt()
                        val highShelfUi = band.highShelf?.conversionFormula?.toUiValue(
                            band.highShelf.minValue.toInt().toFloat(),
                            band.highShelf.maxValue.toInt().toFloat(),
                            valueMap[band.highShelf.sendingInfoId] ?: 0
                        )?.toInt()
                        val lowPassUi = band.lowPass?.conversionFormula?.toUiValue(
                            band.lowPass.minValue.toInt().toFloat(),
                            band.lowPass.maxValue.toInt().toFloat(),
                            valueMap[band.lowPass.sendingInfoId] ?: 0
                        )?.toInt()
                        band.copy(
                            // level/frequency/q are floats; shelves and lowPass are ints.
                            level = band.level.copy(value = levelUi),
                            frequency = band.frequency.copy(value = frequencyUi),
                            q = band.q.copy(value = qUi),
                            lowShelf = band.lowShelf?.copy(value = lowShelfUi ?: 0),
                            highShelf = band.highShelf?.copy(value = highShelfUi ?: 0),
                            lowPass = band.lowPass?.copy(value = lowPassUi ?: 0),
                        )
                    }.toImmutableList()
                    // Without a filter configuration value the element is left unchanged.
                    val filterConfigurationUi = graph.filterConfiguration.updateValue(valueMap[graph.filterConfiguration.sendingInfoId] ?: return this)
                        ?.toInt() ?: return this
                    val gainUi = graph.gain.conversionFormula.toUiValue(graph.gain.minValue, graph.gain.maxValue, valueMap[graph.gain.sendingInfoId] ?: 0)

                    // Maps the pedal's input high-pass index to its frequency value.
                    val inputHighPassUi = when(valueMap[graph.inputHighPassFrequency.sendingInfoId]?.toInt()
                        ?: 0) {
                        // Indices 0 to 36 follow 10 + 2.5 × index (index 8 gives 30.0). After that
                        // the steps grow to 10 up to 160.0, then 180.0, 200.0, 220.0 and 250.0.
                        // Missing or out-of-range indices fall back to 10.0, the same as index 0.
                        0 -> 10.0f
                        1 -> 12.5f
                        2 -> 15.0f
                        3 -> 17.5f
                        4 -> 20.0f
                        5 -> 22.5f
                        6 -> 25.0f
                        7 -> 27.5f
                        8 -> 30.0f
                        9 -> 32.5f
                        10 -> 35.0f
                        11 -> 37.5f
                        12 -> 40.0f
                        13 -> 42.5f
                        14 -> 45.0f
                        15 -> 47.5f
                        16 -> 50.0f
                        17 -> 52.5f
                        18 -> 55.0f
                        19 -> 57.5f
                        20 -> 60.0f
                        21 -> 62.5f
                        22 -> 65.0f
                        23 -> 67.5f
                        24 -> 70.0f
                        25 -> 72.5f
                        26 -> 75.0f
                        27 -> 77.5f
                        28 -> 80.0f
                        29 -> 82.5f
                        30 -> 85.0f
                        31 -> 87.5f
                        32 -> 90.0f
                        33 -> 92.5f
                        34 -> 95.0f
                        35 -> 97.5f
                        36 -> 100.0f
                        37 -> 110.0f
                        38 -> 120.0f
                        39 -> 130.0f
                        40 -> 140.0f
                        41 -> 150.0f
                        42 -> 160.0f
                        43 -> 180.0f
                        44 -> 200.0f
                        45 -> 220.0f
                        46 -> 250.0f
                        else -> 10.0f
                    }
                    // Only a raw value of exactly 1 turns this on. A missing value or any other
                    // number, such as 2, turns it off.
                    val isScaleQWithGainEnabledUi = (valueMap[graph.scaleQWithGainEnabled.sendingInfoId]?.toInt() ?: 0) == 1

                    graph.copy(
                        bands = updatedBands,
                        filterConfiguration = graph.filterConfiguration.copy(value = filterConfigurationUi),
                        gain = graph.gain.copy(value = gainUi),
                        inputHighPassFrequency = graph.inputHighPassFrequency.copy(value = inputHighPassUi),
                        scaleQWithGainEnabled = graph.scaleQWithGainEnabled.copy(value = isScaleQWithGainEnabledUi)
                    )
                }.toImmutableList()
                // The channel split is updated only after all graphs have their filter
                // configuration, because an earlier `return this` skips this step too.
                return copy(
                    value = value.copy(
                        graphs = updatedGraphs, channelSplit = value.channelSplit.copy(
                            value = value.channelSplit.toUiValue(
                                valueMap[value.channelSplit.sendingInfoId] ?: 0
                            )
                        )
                    )
                )
            }

            /**
             * The update copies only graphs and channelSplit. The selected graph and band indices
             * and gainShowed pass through unchanged.
             */
            data class Values(
                val graphs: ImmutableList<EqualizerGraph>,
                val selectedGraphIndex: Int,
                val selectedBandIndex: Int,
                val channelSplit: EditorElementValue.Boolean,
                val gainShowed: Boolean,
            )
        }
    }
}
