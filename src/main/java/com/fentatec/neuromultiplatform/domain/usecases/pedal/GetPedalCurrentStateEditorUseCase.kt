/*
 * Streams the current-state NewEditor for one pedal from the repository with nulls kept, and
 * offers a callback overload that collects the same flow into a Cancellable.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalCurrentStateEditorUseCase : KoinComponent {

    private val pedalRepo: PedalRepo = get()

    /**
     * Unlike GetPedalByIdUseCase, nulls pass through here, so collectors must handle a missing
     * editor.
     */
    @NativeCoroutines
    fun execute(
        pedalId: String,
    ): Flow<NewEditor?> = pedalRepo.getCurrentStateEditor(pedalId)

    /**
     * So onEach takes NewEditor? and may receive null.
     */
    fun execute(
        pedalId: String,
        onEach: (NewEditor?) -> Unit,
        onCompletion: (Throwable?) -> Unit,
    ): Cancellable = execute(pedalId).collect(onEach, onCompletion)
}
