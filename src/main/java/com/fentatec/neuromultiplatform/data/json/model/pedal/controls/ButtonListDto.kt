/*
 * Decodes a JSON control tagged "buttonList" and turns it into an editor button-list element. The
 * integer value is resolved against a parameter-description map keyed by its sendingInfoId. Each
 * item keeps its text and, when present, maps its icon enum one-to-one onto the domain icon.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.ButtonListIcon
import com.fentatec.neuromultiplatform.domain.entities.editor.ButtonListItem
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("buttonList")
data class ButtonListDto(
    val name: String,
    val value: ControlValueDto.Number.Int,
    val items: List<ItemDto>
) : ControlDto() {
    /**
     * The precondition is that infoMap holds an entry for value.sendingInfoId, otherwise the
     * non-null assertion throws. Items keep their order, and an item without an icon gets a null
     * icon.
     */
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control.ButtonList =
        NewEditorElement.Control.ButtonList(
            id, value.toEditorElementValue(infoMap[value.sendingInfoId]!!), name, items.map { ButtonListItem(it.text, it.icon?.toIcon()) }
                .toPersistentList()
        )

    @Serializable
    data class ItemDto(val text: String, val icon: IconDto? = null) {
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
             * Without a SerialName this constant is read and written under its own name, UNKNOWN.
             */
            UNKNOWN;

            fun toIcon(): ButtonListIcon = when (this) {
                PEAK -> ButtonListIcon.PEAK
                HIGH_SHELF -> ButtonListIcon.HIGH_SHELF
                LOW_SHELF -> ButtonListIcon.LOW_SHELF
                LOW_PASS -> ButtonListIcon.LOW_PASS
                UNKNOWN -> ButtonListIcon.UNKNOWN
            }
        }
    }
}
