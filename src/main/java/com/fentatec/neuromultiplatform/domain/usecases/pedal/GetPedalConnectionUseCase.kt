/*
 * Forwards a pedal id to the repository and returns its flow of PedalConnection values, including
 * null emissions, without transforming them.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.repo.PedalConnection
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalConnectionUseCase : KoinComponent {

    /**
     * Resolved from Koin when the use case is constructed.
     */
    private val pedalConnectionRepository: PedalRepo = get()

    @NativeCoroutines
    fun execute(
        pedalId: String,
    ): Flow<PedalConnection?> = pedalConnectionRepository.getPedalConnection(pedalId)
}
