/*
 * Passes PedalRepo's TRS connection flow through unchanged as a Boolean Flow, which the
 * NativeCoroutines annotation also makes collectable from native code.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetIsConnectedByTrsUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    fun execute(): Flow<Boolean> = pedalRepo.getTrsConnectionInfo()
}
