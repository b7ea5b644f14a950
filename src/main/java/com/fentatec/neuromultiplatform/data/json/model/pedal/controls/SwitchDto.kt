/*
 * Decodes a pedal switch control from JSON, tagged "switch", and turns it into an editor switch
 * element. The icon enum maps its serialized names onto editor icons, and toControlEditorElement
 * looks up the value's parameter description by sendingInfoId before building the element.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.ButtonListIcon
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("switch")
data class SwitchDto(
    val name: String,
    val icon: IconDto? = null,
    val value: ControlValueDto.Boolean,
) : ControlDto() {
    @Serializable
    enum class IconDto {
        @SerialName("peak")
        PEAK,

        @SerialName("highShelf")
        HIGH_SHELF,

        @SerialName("lowShelf")
        LOW_SHELF,

        @SerialName("lowPass")
        LOW_PASS,

        /**
         * With no SerialName, UNKNOWN is read and written under its own constant name.
         */
        UNKNOWN;

        fun toIcon(): ButtonListIcon {
            return when (this) {
                PEAK -> ButtonListIcon.PEAK
                HIGH_SHELF -> ButtonListIcon.HIGH_SHELF
                LOW_SHELF -> ButtonListIcon.LOW_SHELF
                LOW_PASS -> ButtonListIcon.LOW_PASS
                // UNKNOWN shows the peak icon, so every IconDto yields an icon.
                UNKNOWN -> ButtonListIcon.PEAK
            }
        }
    }

    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>,
    ): NewEditorElement.Control.Switch {
        // The !! throws when infoMap lacks value.sendingInfoId, so callers must supply a
        // description for that id; name fills both name and title.
        return NewEditorElement.Control.Switch(
            id = id,
            value = value.toEditorElementValue(infoMap[value.sendingInfoId]!!),
            name = name,
            icon = icon?.toIcon(),
            title = name,
        )
    }
}
