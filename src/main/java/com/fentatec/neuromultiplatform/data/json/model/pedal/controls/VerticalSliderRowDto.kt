/*
 * Converts a deserialized slider row, tagged "verticalSliderRow" in JSON, into an editor control.
 * Each slider's value and optional selected flag are looked up in the parameter description map by
 * their sending-info id. A missing description stops the whole conversion with
 * IllegalArgumentException. The optional slider count is resolved the same way. The row's value
 * range and pedal limits come from the first slider only, and the row-wide steps are copied onto
 * every slider.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.editor.SliderType
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("verticalSliderRow")
data class VerticalSliderRowDto(
    val sliderType: String,
    val sliders: List<SliderDto>,
    val steps: Int? = null,
    val slidersCount: ControlValueDto.Number.Int? = null,
    val selectable: Boolean? = null,
    val absoluteTrackStart: Float? = null,
) : ControlDto() {
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.VerticalSliderRow {
        // Null when the JSON has no slidersCount; otherwise its id must be present in infoMap.
        val count = slidersCount?.let {
            val description = infoMap[it.sendingInfoId]
                ?: throw IllegalArgumentException("parameter description with ${it.sendingInfoId} not found")
            it.toEditorElementValue(description)
        }

        // Read from the DTO list before the name is reused below. An empty list gives null here,
        // so both pedal limits fall back to 0 and 254 at the end.
        val paramId = sliders.firstOrNull()?.value?.sendingInfoId

        val sliders = sliders.map { slider ->
            val value = slider.value

            val description = infoMap[slider.value.sendingInfoId]
                ?: throw IllegalArgumentException("sending info with ${slider.value.sendingInfoId} id not found")
            val editorElementValue = value.toEditorElementValue(description)

            // A slider without a selected entry keeps null rather than a false value.
            val selected = slider.selected?.let {
                val desc = infoMap[slider.selected.sendingInfoId]
                    ?: throw IllegalArgumentException("sending info with ${slider.selected.sendingInfoId} id not found")
                slider.selected.toEditorElementValue(desc)
            }

            // The resolved value serves as both the current and the default value, so the initial
            // state equals the JSON value.
            NewEditorElement.Control.VerticalSliderRow.Slider(
                title = slider.title,
                value = editorElementValue,
                defaultValue = editorElementValue,
                selected = selected,
                steps = this.steps
            )
        }.toPersistentList()
        return NewEditorElement.Control.VerticalSliderRow(
            id = id,
            value = sliders,
            sliderList = sliders,
            slidersCount = count,
            sliderType = getSliderType(sliderType),
            trackStart = absoluteTrackStart ?: 0f,
            // Falls back to 0..1 when there are no sliders
            valueRange = (sliders.firstOrNull()?.value?.minValue ?: 0f)..(sliders
                .firstOrNull()?.value?.maxValue ?: 1f),
            pedalMinValue = infoMap[paramId]?.minValue?.toFloat() ?: 0f,
            pedalMaxValue = infoMap[paramId]?.maxValue?.toFloat() ?: 254f,
        )
    }

    /**
     * Matching is case-sensitive: any other string, such as "Value", maps to PERCENTAGE.
     */
    private fun getSliderType(type: String): SliderType =
        when (type) {
            "value" -> SliderType.VALUE
            "db" -> SliderType.DB
            else -> SliderType.PERCENTAGE
        }

    @Serializable
    data class SliderDto(
        val title: String,
        val value: ControlValueDto.Number.Float,
        val selected: ControlValueDto.Boolean? = null,
    )
}
