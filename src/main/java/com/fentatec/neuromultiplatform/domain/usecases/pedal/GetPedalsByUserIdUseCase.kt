/*
 * Streams a user's pedals from the repository through two overloads. One returns the flow itself
 * for coroutine and native callers. The other starts collection through the shared collect helper
 * with callbacks and returns a Cancellable.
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

class GetPedalsByUserIdUseCase: KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    fun execute(userId: String): Flow<ImmutableList<Pedal>> = pedalRepo.getPedalsByUserID(userId)

    /**
     * Each call re-runs the flow overload and starts its own collection, so the returned
     * Cancellable only controls that one subscription.
     */
    fun execute(
        userId: String,
        onEach: (ImmutableList<Pedal>) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable = execute(userId)
        .collect(onEach, onCompletion)
}
