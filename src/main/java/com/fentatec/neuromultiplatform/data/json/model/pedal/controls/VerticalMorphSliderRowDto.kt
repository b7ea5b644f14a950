/*
 * Decodes a vertical morph slider row control from JSON and turns it into an editor element. Every
 * ControlValueDto is resolved against infoMap by its sendingInfoId, and any missing entry aborts
 * the conversion with IllegalArgumentException. SliderDto and ItemDto hold the per-slider values
 * and the morph picker entries, which toControlEditorElement maps into the editor element's Slider
 * and Item types.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.editor.SliderType
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name tags this subclass when ControlDto JSON is decoded polymorphically.
 */
@Serializable
@SerialName("verticalMorphSliderRow")
internal data class VerticalMorphSliderRowDto(
    val sliderType: String,
    val morphEnabled: ControlValueDto.Boolean,
    val morphState: ControlValueDto.Boolean,
    val morphPickerTitle: String,
    val morphPickerItems: List<ItemDto>,
    val pageIndex: Int,
    val sliders: List<SliderDto>,
    val steps: Int? = null,
    val selectable: Boolean? = null,
    val absoluteTrackStart: Float? = null,
    val startColor: String,
    val endColor: String
) : ControlDto() {

    @Serializable
    internal data class SliderDto(
        val title: String,
        val startValue: ControlValueDto.Number.Float,
        val endValue: ControlValueDto.Number.Float,
        val selected: ControlValueDto.Boolean? = null
    )

    @Serializable
    internal data class ItemDto(val text: String, val color: String? = null)

    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control {

        /**
         * This reads the sliders property before the local sliders below shadows it. The id is
         * null when the row has no sliders, and then the pedal range falls back to 0 and 254.
         */
        val startValueInfoId = sliders.firstOrNull()?.startValue?.sendingInfoId
        val sliders = this.sliders.map {
            val startValue = infoMap[it.startValue.sendingInfoId]
                ?: throw IllegalArgumentException("sending info with ${it.startValue.sendingInfoId} id not found")
            val startEditorElementValue = it.startValue.toEditorElementValue(startValue)

            val endValue = infoMap[it.endValue.sendingInfoId]
                ?: throw IllegalArgumentException("sending info with ${it.endValue.sendingInfoId} id not found")
            val endEditorElementValue = it.endValue.toEditorElementValue(endValue)

            // selected is optional per slider. When it is absent, it stays null and no lookup is
            // made, so only selection values that are present need an entry in infoMap.
            val selected = it.selected?.let {
                val selectedInfo = infoMap[it.sendingInfoId]
                    ?: throw IllegalArgumentException("sending info with ${it.sendingInfoId} id not found")
                it.toEditorElementValue(selectedInfo)
            }

            // Start and end values are passed twice: as current and as initial values.
            NewEditorElement.Control.VerticalMorphSliderRow.Slider(
                it.title,
                startEditorElementValue,
                endEditorElementValue,
                startEditorElementValue,
                endEditorElementValue,
                selected
            )
        }.toPersistentList()

        /**
         * The value range comes from the first converted start value. With an empty slider list,
         * both bounds take their defaults, which gives 0f..1f.
         */
        val firstStartValue = sliders.firstOrNull()?.startValue
        val selectedMinValue = firstStartValue?.minValue ?: 0f
        val selectedMaxValue = firstStartValue?.maxValue ?: 1f

        val morphStateInfo = infoMap[morphState.sendingInfoId]
            ?: throw IllegalArgumentException("sending info with ${morphState.sendingInfoId} id not found")
        /**
         * The right-hand side still reads the morphState property, because the local of the same
         * name only exists once this declaration completes. The same holds for morphEnabled below.
         */
        val morphState = morphState.toEditorElementValue(morphStateInfo)

        val morphEnabledInfo = infoMap[morphEnabled.sendingInfoId]
            ?: throw IllegalArgumentException("sending info with ${morphEnabled.sendingInfoId} id not found")
        val morphEnabled = morphEnabled.toEditorElementValue(morphEnabledInfo)
        val morphPickerItems =
            morphPickerItems.map { NewEditorElement.Control.VerticalMorphSliderRow.Item(text = it.text, color = it.color) }

        /**
         * The converted sliders go both to value and, by position, to the next parameter. When the
         * JSON omits selectable or absoluteTrackStart, they default to false and 0f.
         */
        return NewEditorElement.Control.VerticalMorphSliderRow(
            id = id,
            start = morphState,
            value = sliders,
            pedalMinValue = infoMap[startValueInfoId]?.minValue?.toFloat() ?: 0f,
            pedalMaxValue = infoMap[startValueInfoId]?.maxValue?.toFloat() ?: 254f,
            sliders,
            morph = morphEnabled,
            morphPickerTitle = morphPickerTitle,
            morphPickerItems = morphPickerItems,
            pageIndex = pageIndex,
            sliderType = SliderType.PERCENTAGE,
            selectable = selectable ?: false,
            trackStart = absoluteTrackStart ?: 0f,
            valueRange = selectedMinValue..selectedMaxValue,
            startColor = startColor,
            endColor = endColor
        )
    }
}
