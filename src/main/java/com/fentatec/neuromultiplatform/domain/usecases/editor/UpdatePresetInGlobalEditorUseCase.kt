/*
 * Swaps the preset inside the repository's current editor and stamps lastModified in epoch
 * seconds, then stores the copy under the given preset id or as the current editor.
 */
package com.fentatec.neuromultiplatform.domain.usecases.editor

import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.GlobalEditorRepo
import kotlinx.datetime.Clock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdatePresetInGlobalEditorUseCase : KoinComponent {
    private val globalEditorRepo: GlobalEditorRepo = get()

    suspend fun execute(
        preset: Preset,
        presetId: String? = null
    ) {
        // If no current editor exists, the call returns early and the given preset is discarded.
        val currentEditor = globalEditorRepo.currentEditor.value ?: return
        val updatedEditor = currentEditor.copy(
            preset = preset,
            lastModified = Clock.System.now().epochSeconds,
        )
        when {
            presetId != null -> globalEditorRepo.updateEditorByPresetId(presetId, updatedEditor)
            else -> globalEditorRepo.setCurrentEditor(updatedEditor)
        }
    }
}
