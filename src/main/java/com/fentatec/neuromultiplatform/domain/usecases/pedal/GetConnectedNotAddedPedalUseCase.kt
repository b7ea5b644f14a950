/*
 * Exposes the repository's Flow of a single pedal, or null, and marks execute so
 * KMP-NativeCoroutines can generate wrappers for native callers.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetConnectedNotAddedPedalUseCase: KoinComponent {

    /**
     * Resolved from Koin when the use case is constructed, so Koin must be started before this
     * class is created.
     */
    private val pedalConnectionRepository: PedalRepo = get()

    @NativeCoroutines
    fun execute(): Flow<Pedal?> {
        return pedalConnectionRepository.getConnectedNotAddedPedal()
    }

}
