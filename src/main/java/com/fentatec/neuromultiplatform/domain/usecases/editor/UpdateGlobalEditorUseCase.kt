/*
 * Applies a new editor value to the repository's current editor, stamps the time, and stores the
 * resulting copy by pedal id, by preset id, or as the current editor.
 */
package com.fentatec.neuromultiplatform.domain.usecases.editor

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.GlobalEditorRepo
import kotlinx.datetime.Clock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdateGlobalEditorUseCase : KoinComponent {
    private val globalEditorRepo: GlobalEditorRepo = get()

    suspend fun execute(
        editor: NewEditor,
        preset: Preset? = null,
        pedalId: String? = null,
        presetId: String? = null
    ) {
        // With no current editor the call returns at once and nothing is stored.
        val currentEditor = globalEditorRepo.currentEditor.value ?: return
        // A null preset keeps the current one, and lastModified is stamped in epoch seconds.
        val updatedEditor = currentEditor.copy(
            editor = editor,
            preset = preset ?: currentEditor.preset,
            lastModified = Clock.System.now().epochSeconds,
        )
        // If both ids are given, the pedal id wins. The preset id is used only when the pedal id
        // is null, and with neither the copy replaces the current editor.
        when {
            pedalId != null -> globalEditorRepo.updateEditorByPedalId(pedalId, updatedEditor)
            presetId != null -> globalEditorRepo.updateEditorByPresetId(presetId, updatedEditor)
            else -> globalEditorRepo.setCurrentEditor(updatedEditor)
        }
    }
}
