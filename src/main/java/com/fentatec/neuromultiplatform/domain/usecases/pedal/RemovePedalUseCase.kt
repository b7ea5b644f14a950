/*
 * Removes a pedal by handing its id straight to PedalRepo, with no checks or state of its own.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RemovePedalUseCase : KoinComponent {
    /**
     * Koin resolves this when the object is built, so a missing PedalRepo definition fails at
     * construction rather than inside execute.
     */
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(id: String) {
        pedalRepo.removePedal(id)
    }
}
