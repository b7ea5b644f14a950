/*
 * Suspends while the Koin-supplied repository fetches one pedal's backup as a Result<String>, then
 * returns it unchanged, including null.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalBackupUseCase : KoinComponent {

    /**
     * Looked up from Koin when the use case is constructed.
     */
    private val pedalConnectionRepository: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(
        pedalId: String,
    ): Result<String>? = pedalConnectionRepository.getPedalBackup(pedalId)
}
