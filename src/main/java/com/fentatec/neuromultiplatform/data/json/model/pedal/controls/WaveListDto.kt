/*
 * Deserializes a JSON control tagged "waveList", made of an integer value and a list of wave-form
 * names, and converts it into an editor wave-list element. The value is resolved against the
 * parameter description looked up by its sending id. Each item name maps through the nested enum
 * to a domain wave form.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.editor.WaveForm
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("waveList")
internal data class WaveListDto(
    val value: ControlValueDto.Number.Int,
    val items: List<Item>,
) : ControlDto() {

    /**
     * infoMap must hold an entry for value.sendingInfoId, or the non-null assertion throws a
     * NullPointerException. Items keep their JSON order in the persistent list.
     */
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>,
    ): NewEditorElement.Control.WaveList =
        NewEditorElement.Control.WaveList(
            id = id,
            value = value.toEditorElementValue(infoMap[value.sendingInfoId]!!),
            items = items
                .map(Item::toItem)
                .toPersistentList(),
        )

    @Serializable
    internal enum class Item {
        // Each SerialName is the exact string matched in JSON, so "flutter" decodes to
        // WOW_AND_FLUTTER and "randomClipped" decodes to RANDOM_CLIPPED.
        @SerialName("sine") SINE,
        @SerialName("saw") SAW,
        @SerialName("square") SQUARE,
        @SerialName("down") DOWN,
        @SerialName("opto") OPTO,
        @SerialName("random") RANDOM,
        @SerialName("randomClipped") RANDOM_CLIPPED,
        @SerialName("flutter") WOW_AND_FLUTTER,
        @SerialName("warp") WARP,
        UNKNOWN,
        ;

        fun toItem(): WaveForm =
            when (this) {
                SINE -> WaveForm.SINE
                SAW -> WaveForm.SAW
                SQUARE -> WaveForm.SQUARE
                DOWN -> WaveForm.DOWN
                OPTO -> WaveForm.OPTO
                RANDOM -> WaveForm.RANDOM
                RANDOM_CLIPPED -> WaveForm.RANDOM_CLIPPED
                WOW_AND_FLUTTER -> WaveForm.WOW_AND_FLUTTER
                WARP -> WaveForm.WARP
                // Unrecognised wave forms fall back to a sine wave
                UNKNOWN -> WaveForm.SINE
            }
    }
}
