/*
 * Closes the shared global editor through the Koin-provided repository, forwarding the optional
 * pedal and preset ids, which both default to null.
 */
package com.fentatec.neuromultiplatform.domain.usecases.editor

import com.fentatec.neuromultiplatform.domain.interfaces.GlobalEditorRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CloseGlobalEditorUseCase: KoinComponent {

    private val globalEditorRepo: GlobalEditorRepo = get()

    suspend fun execute(pedalId: String? = null, presetId: String? = null){
        globalEditorRepo.closeEditor(pedalId = pedalId, presetId = presetId)
    }
}
