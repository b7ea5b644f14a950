/*
 * Exposes the repository's current global editor as a read-only StateFlow, so callers see the
 * latest value and later changes. The value may be null.
 */
package com.fentatec.neuromultiplatform.domain.usecases.editor

import com.fentatec.neuromultiplatform.domain.entities.editor.GlobalEditor
import com.fentatec.neuromultiplatform.domain.interfaces.GlobalEditorRepo
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetCurrentGlobalEditorUseCase: KoinComponent {

    private val globalEditorRepo: GlobalEditorRepo = get()

    fun execute(): StateFlow<GlobalEditor?> {
        return globalEditorRepo.currentEditor
    }
}
