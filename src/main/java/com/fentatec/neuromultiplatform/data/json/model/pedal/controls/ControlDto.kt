/*
 * Roots a sealed set of serializable control DTOs, so that each subtype converts itself into an
 * editor control given an id and a map of parameter descriptions.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import kotlinx.serialization.Serializable

@Serializable
sealed class ControlDto {
    abstract fun toControlEditorElement(
        id: String,
        infoMap: Map<String, PedalParameterDescription>
    ): NewEditorElement.Control
}
