/*
 * Decodes an "equalizer" control from JSON with kotlinx.serialization and turns it into the
 * editor's Equalizer element. Each value DTO carries a sendingInfoId, which is looked up in
 * infoMap to find the parameter description its conversion needs. If any lookup misses,
 * IllegalArgumentException is thrown and nothing is built. The graph's input high-pass setting is
 * the one field handled differently: it arrives as an integer step, the private helper turns it
 * into a frequency, and it is wrapped in a Float value with a fixed 0–250 range. Nested lists
 * become immutable lists.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.editor.equalizer.EqualizerBand
import com.fentatec.neuromultiplatform.domain.entities.editor.equalizer.EqualizerGraph
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Root DTO for one equalizer control. The SerialName gives the type name under which this subclass
 * of ControlDto is encoded and decoded. The selected indices and gainShowed are plain values with
 * no parameter description behind them, so no lookup is done for them.
 */
@Serializable
@SerialName("equalizer")
data class EqualizerDto(
    val subtitle: String? = null,
    val graphs: List<EqualizerGraphDto>,
    val selectedGraphIndex: Int,
    val selectedBandIndex: Int,
    val channelSplit: ControlValueDto.Boolean,
    val gainShowed: Boolean,
) : ControlDto() {
    /**
     * One curve of the equalizer. Every ControlValueDto field here needs a matching entry in
     * infoMap at conversion time. The color string is passed on untouched. inputHighPassFrequency
     * holds an integer step, not a frequency.
     */
    @Serializable
    data class EqualizerGraphDto(
        val bands: List<EqualizerBandDto>,
        val color: String,
        val inputHighPassFrequency: ControlValueDto.Number.Int,
        val scaleQWithGainEnabled: ControlValueDto.Boolean,
        val filterConfiguration: ControlValueDto.Number.Int,
        val gain: ControlValueDto.Number.Float,
    )

    /**
     * One band of a graph. level, frequency and q must be present. The three filter-type fields
     * default to null, so the JSON may leave them out. When one is null, its description lookup is
     * skipped entirely and the resulting EqualizerBand gets null for it.
     */
    @Serializable
    data class EqualizerBandDto(
        val level: ControlValueDto.Number.Float,
        val frequency: ControlValueDto.Number.Float,
        val q: ControlValueDto.Number.Float,
        val lowShelf: ControlValueDto.Number.Int? = null,
        val highShelf: ControlValueDto.Number.Int? = null,
        val lowPass: ControlValueDto.Number.Int? = null,
    )

    /**
     * Builds the domain element in nested order: graphs, then each graph's bands, then graph-level
     * fields, then channelSplit. The first missing description aborts the whole call with
     * IllegalArgumentException. An empty graphs list yields an Equalizer with no graphs.
     * selectedGraphIndex and selectedBandIndex are passed through as they are.
     */
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control = NewEditorElement.Control.Equalizer(
        id = id,
        value = NewEditorElement.Control.Equalizer.Values(
            graphs = graphs.map { graphElement ->
                EqualizerGraph(
                    bands = graphElement.bands.map { band ->
                        EqualizerBand(
                            level = band.level.toEditorElementValue(
                                infoMap[band.level.sendingInfoId]
                                    ?: throw IllegalArgumentException("parameter description with ${band.level.sendingInfoId} not found")
                            ),
                            frequency = band.frequency.toEditorElementValue(
                                infoMap[band.frequency.sendingInfoId]
                                    ?: throw IllegalArgumentException("parameter description with ${band.frequency.sendingInfoId} not found")
                            ),
                            q = band.q.toEditorElementValue(
                                infoMap[band.q.sendingInfoId]
                                    ?: throw IllegalArgumentException("parameter description with ${band.q.sendingInfoId} not found")
                            ),
                            lowShelf = band.lowShelf?.toEditorElementValue(
                                infoMap[band.lowShelf.sendingInfoId]
                                    ?: throw IllegalArgumentException("parameter description with ${band.lowShelf.sendingInfoId} not found")
                            ),
                            highShelf = band.highShelf?.toEditorElementValue(
                                infoMap[band.highShelf.sendingInfoId]
                                    ?: throw IllegalArgumentException("parameter description with ${band.highShelf.sendingInfoId} not found")
                            ),
                            lowPass = band.lowPass?.toEditorElementValue(
                                infoMap[band.lowPass.sendingInfoId]
                                    ?: throw IllegalArgumentException("parameter description with ${band.lowPass.sendingInfoId} not found")
                            ),
                        )
                    }.toImmutableList(),
                    color = graphElement.color,
                    inputHighPassFrequency =

                    EditorElementValue.Number.Float(
                        value = getInputHighPassFrequency(
                            graphElement.inputHighPassFrequency,
                            infoMap
                        ),
                        null,
                        sendingInfoId = graphElement.inputHighPassFrequency.sendingInfoId,
                        minValue = 0F,
                        maxValue = 250F,
                    ),
                    scaleQWithGainEnabled = graphElement.scaleQWithGainEnabled.toEditorElementValue(
                        infoMap[graphElement.scaleQWithGainEnabled.sendingInfoId]
                            ?: throw IllegalArgumentException("parameter description with ${graphElement.scaleQWithGainEnabled.sendingInfoId} not found")
                    ),
                    filterConfiguration = graphElement.filterConfiguration.toEditorElementValue(
                        infoMap[graphElement.filterConfiguration.sendingInfoId]
                            ?: throw IllegalArgumentException("parameter description with ${graphElement.filterConfiguration.sendingInfoId} not found")
                    ),
                    gain = graphElement.gain.toEditorElementValue(
                        infoMap[graphElement.gain.sendingInfoId]
                            ?: throw IllegalArgumentException("parameter description with ${graphElement.gain.sendingInfoId} not found")
                    ),
                )
            }.toImmutableList(),
            selectedGraphIndex = selectedGraphIndex,
            selectedBandIndex = selectedBandIndex,
            channelSplit = channelSplit.toEditorElementValue(
                infoMap[channelSplit.sendingInfoId]
                    ?: throw IllegalArgumentException("parameter description with ${channelSplit.sendingInfoId} not found")
            ),
            gainShowed = gainShowed,
        ),
        subtitle = subtitle,
    )

    // Maps the parameter's step index to its cutoff frequency; unknown steps fall back to 10.
    private fun getInputHighPassFrequency(
        inputHighPassFrequency: ControlValueDto.Number.Int,
        infoMap: Map<String, PedalParameterDescription>
    ): Float {
        // The step is read only after toEditorElementValue runs, so it reflects whatever that
        // conversion does with the description. A missing description throws here in the same way
        // as for the other fields.
        val parameterValue = inputHighPassFrequency.toEditorElementValue(
            infoMap[inputHighPassFrequency.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${inputHighPassFrequency.sendingInfoId} not found")
        ).value
        // Steps 0 to 36 rise by 2.5 each, so step n gives 10 + 2.5n. For example, step 4 gives
        // 20.0 and step 36 gives 100.0.
        return when (parameterValue) {
            0 -> 10F
            1 -> 12.5F
            2 -> 15.0F
            3 -> 17.5F
            4 -> 20.0F
            5 -> 22.5F
            6 -> 25.0F
            7 -> 27.5F
            8 -> 30.0F
            9 -> 32.5F
            10 -> 35.0F
            11 -> 37.5F
            12 -> 40.0F
            13 -> 42.5F
            14 -> 45.0F
            15 -> 47.5F
            16 -> 50.0F
            17 -> 52.5F
            18 -> 55.0F
            19 -> 57.5F
            20 -> 60.0F
            21 -> 62.5F
            22 -> 65.0F
            23 -> 67.5F
            24 -> 70.0F
            25 -> 72.5F
            26 -> 75.0F
            27 -> 77.5F
            28 -> 80.0F
            29 -> 82.5F
            30 -> 85.0F
            31 -> 87.5F
            32 -> 90.0F
            33 -> 92.5F
            34 -> 95.0F
            35 -> 97.5F
            36 -> 100.0F
            // From step 37 the spacing widens to 10 per step, so step 42 reaches 160.0.
            37 -> 110.0F
            38 -> 120.0F
            39 -> 130.0F
            40 -> 140.0F
            41 -> 150.0F
            42 -> 160.0F
            // Steps 43 to 45 rise by 20 each, from 180.0 up to 220.0.
            43 -> 180.0F
            44 -> 200.0F
            45 -> 220.0F
            // Step 46 is the highest listed and gives 250.0, which equals the maxValue set on the
            // element. Any negative step or step above 46 falls to else and reads as 10, the same
            // as step 0.
            46 -> 250.0F
            else -> 10F
        }
    }
}
