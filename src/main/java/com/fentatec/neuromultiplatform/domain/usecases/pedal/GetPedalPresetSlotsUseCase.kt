/*
 * Streams the preset slot names of a given pedal from PedalRepo, either as a Flow or through
 * callbacks that return a Cancellable.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalPresetSlotsUseCase : KoinComponent {
    private val pedalRepo = get<PedalRepo>()

    /**
     * Unlike the editor use cases, nothing is filtered here. Both a null list and null entries
     * inside it reach the caller, so consumers must handle each.
     */
    @NativeCoroutines
    fun execute(
        pedal: Pedal,
    ): Flow<ImmutableList<String?>?> =
        pedalRepo.getPresetSlots(
            pedal = pedal,
        )

    fun execute(
        pedal: Pedal,
        onEach: (ImmutableList<String?>?) -> Unit,
        onCompletion: (Throwable?) -> Unit,
    ): Cancellable =
        execute(pedal).collect(onEach, onCompletion)
}
