/*
 * Forwards a pedal id and a NewEditor to PedalRepo.sendAll, which does the actual work; this class
 * only resolves the repo through Koin and keeps no state.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SendAllUseCase: KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(
        pedalId: String,
        editor: NewEditor
    ) {
        pedalRepo.sendAll(pedalId, editor)
    }
}
