/*
 * Builds a GlobalEditor from the screen arguments, the editor instance and an optional preset,
 * then stores it as the repository's current editor. GetCurrentGlobalEditorUseCase reads that
 * editor back.
 */
package com.fentatec.neuromultiplatform.domain.usecases.editor

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.editor.GlobalEditor
import com.fentatec.neuromultiplatform.domain.interfaces.GlobalEditorRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class InitializeGlobalEditorUseCase: KoinComponent {

    private val globalEditorRepo: GlobalEditorRepo = get()

    suspend fun execute(editorArgs: EditorScreenArgs, editor: NewEditor, preset: Preset? = null){
        // pedalId is set only for PedalEditing. presetId comes from PresetEditing, otherwise from
        // preset?.id, so HubEditing without a preset leaves both null.
        val globalEditor = GlobalEditor(
            editorArgs = editorArgs,
            editor = editor,
            preset = preset,
            pedalId = if(editorArgs is EditorScreenArgs.PedalEditing) editorArgs.pedalId else null,
            presetId = if(editorArgs is EditorScreenArgs.PresetEditing) editorArgs.presetId else preset?.id
        )
        // Hands the finished editor to the repository as the current one, after both ids have been
        // worked out.
        globalEditorRepo.setCurrentEditor(globalEditor)
    }
}
