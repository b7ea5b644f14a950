/*
 * Forwards a backup string for the given pedal id to the repository and returns its Result
 * unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Wrapper for loading a backup to the pedal
 */
class LoadPedalBackupUseCase : KoinComponent {
    private val pedalConnectionRepository: PedalRepo = get()

    @NativeCoroutines
    suspend fun execute(pedalId: String, backup: String): Result<Unit> {
        // The !! assertion throws NullPointerException if the repository yields null, so callers
        // never receive a null result.
        return pedalConnectionRepository.loadPedalBackup(pedalId, backup)!!
    }
}
