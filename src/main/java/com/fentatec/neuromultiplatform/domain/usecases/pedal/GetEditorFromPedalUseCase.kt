/*
 * Resolves a pedal id to its stored pedal, then asks the EditorRepo for that pedal's editor.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.interfaces.EditorRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo

import kotlinx.coroutines.flow.first

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetEditorFromPedalUseCase : KoinComponent {
    private val editorRepo: EditorRepo = get()
    private val pedalRepo: PedalRepo = get()
    suspend fun execute(pedalId: String): NewEditor? {
        // first() suspends until the pedal flow emits once and takes only that value.
        val pedal = pedalRepo.getPedal(pedalId).first()
        return if (pedal != null) {
            editorRepo.getEditorFromPedal(pedal)
        } else {
            // An unknown pedal id yields null without calling the editor repo.
            null
        }
    }
}
