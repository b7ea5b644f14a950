/*
 * Forwards a pedal id to the repository and returns its flow of the connected PedalApi, including
 * any null emissions, without changing it.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalApiUseCase : KoinComponent {

    /**
     * Resolved from Koin when the use case is constructed, so a PedalRepo binding must already
     * exist.
     */
    private val pedalConnectionRepository: PedalRepo = get()

    @NativeCoroutines
    fun execute(
        pedalId: String,
    ): Flow<PedalApi?> = pedalConnectionRepository.getConnectedPedalApi(pedalId)
}
