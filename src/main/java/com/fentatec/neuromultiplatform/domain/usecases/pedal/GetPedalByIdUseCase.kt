/*
 * Streams one pedal from the repository with null emissions dropped; the callback overload
 * collects that same flow and hands back a Cancellable.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import kotlinx.coroutines.flow.filterNotNull
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalByIdUseCase : KoinComponent {

    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    fun execute(pedalId: String): Flow<Pedal> = pedalRepo.getPedal(pedalId).filterNotNull()

    /**
     * Builds on the flow overload, so onEach sees the same stream with nulls removed.
     */
    fun execute(
        pedalId: String,
        onEach: (Pedal) -> Unit,
        onCompletion: (Throwable?) -> Unit,
    ): Cancellable = execute(pedalId).collect(onEach, onCompletion)
}
