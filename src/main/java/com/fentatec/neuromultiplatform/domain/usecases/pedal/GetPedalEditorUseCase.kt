/*
 * Streams the editor for one pedal id from PedalRepo as non-null NewEditor values, with a Flow for
 * coroutine callers and a callback variant that returns a Cancellable.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalEditorUseCase : KoinComponent {
    private val pedalRepo = get<PedalRepo>()

    @NativeCoroutines
    fun execute(
        pedalId: String,
    ): Flow<NewEditor> = pedalRepo.getEditor(
        pedalId = pedalId,
    ).filterNotNull()

    /**
     * Delegates to the Flow overload, so callbacks only ever see non-null editors. If the
     * repository emits nothing but null, onEach is never called.
     */
    fun execute(
        pedalId: String,
        onEach: (NewEditor) -> Unit,
        onCompletion: (Throwable?) -> Unit,
    ): Cancellable =
        execute(pedalId).collect(onEach, onCompletion)
}
