/*
 * Converts a decoded voice level row control into the editor's VoiceLevelRow element, resolving
 * each level's value and enabled flag against parameter descriptions looked up by sending id.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name identifies this ControlDto subtype when controls are decoded polymorphically.
 */
@Serializable
@SerialName("voiceLevelRow")
data class VoiceLevelRowDto(
    val reversed: Boolean,
    val levels: List<LevelDto>,
) : ControlDto() {
    /**
     * One level pairs a numeric value with a boolean enable switch, each bound to its own pedal
     * parameter.
     */
    @Serializable
    data class LevelDto(
        val title: String,
        val value: ControlValueDto.Number.Float,
        val enabledValue: ControlValueDto.Boolean,
    )

    /**
     * Levels keep their list order, and any missing sending id aborts the whole conversion with
     * IllegalArgumentException.
     */
    @Suppress("DuplicatedCode")
    override fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>,
    ) = NewEditorElement.Control.VoiceLevelRow(
        id = id,
        reversed = reversed,
        value = levels.map {
            NewEditorElement.Control.VoiceLevelRow.Level(
                title = it.title,
                value = it.value.toEditorElementValue(
                    // A reversed row mirrors the default value against the parameter's maximum
                    pedalParameterDescription = infoMap[it.value.sendingInfoId]
                        ?.copy(
                            defaultValue = if (reversed) {
                                // For example, max 100 and default 30 give a reversed default of
                                // 70.
                                infoMap[it.value.sendingInfoId]!!.maxValue.toInt() - infoMap[it.value.sendingInfoId]!!.defaultValue
                            } else {
                                // The description is still copied here, but its default stays
                                // unchanged.
                                infoMap[it.value.sendingInfoId]!!.defaultValue
                            },
                        )
                        ?: throw IllegalArgumentException("pedal parameter with ${it.value.sendingInfoId} id not found"),
                ),
                enabledValue = it.enabledValue.toEditorElementValue(
                    infoMap[it.enabledValue.sendingInfoId]
                        ?: throw IllegalArgumentException("pedal parameter with ${it.enabledValue.sendingInfoId} id not found"),
                ),
            )
        }.toPersistentList(),
    )
}
