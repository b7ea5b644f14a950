/*
 * Fetches the copied preset's name from the repository and passes the nullable result straight
 * through, so callers must handle null.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.pedal_memory

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetCopiedPresetNameUseCase : KoinComponent {
    /**
     * Injected through Koin at construction.
     */
    private val pedalRepo: PedalRepo = get()
    @NativeCoroutines
    suspend fun execute(): String?{
        return pedalRepo.getCopiedPresetName()
    }
}
