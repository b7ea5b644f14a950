/*
 * Reports from PedalRepo whether the pedal synchronization is the first one, either as a Boolean
 * Flow or through callbacks.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetIsFirstPedalSynchronizationUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    fun execute(): Flow<Boolean> = pedalRepo.getIsFirstSync()

    /**
     * Collects the flow from the no-argument execute, forwarding each flag to onEach; the returned
     * Cancellable stops collection, and onCompletion gets the ending throwable or null.
     */
    fun execute(
        onEach: (isFirstPedalSynchronization: Boolean) -> Unit,
        onCompletion: (throwable: Throwable?) -> Unit,
    ): Cancellable = execute().collect(
        onEach = onEach,
        onCompletion = onCompletion,
    )
}
