/*
 * Builds a NewEditor for a preset by delegating to the Koin-provided editor repository, resolved
 * once at construction; execute does not suspend, though it is annotated for native coroutine
 * bridging.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.editor

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.EditorRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetEditorFromPresetUseCase: KoinComponent {

    private val editorRepo: EditorRepo = get()

    @NativeCoroutines
    fun execute(preset: Preset): NewEditor = editorRepo.getEditorFromPreset(preset)
}
