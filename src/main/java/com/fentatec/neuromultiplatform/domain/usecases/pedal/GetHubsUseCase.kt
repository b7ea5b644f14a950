/*
 * Publishes PedalRepo's list of hubs without changing it, either as a Flow or through callbacks.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetHubsUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    /**
     * The NativeCoroutines annotation from KMP-NativeCoroutines makes this flow collectable from
     * native code.
     */
    @NativeCoroutines
    fun execute(): Flow<ImmutableList<Hub>> = pedalRepo.getHubs()

    /**
     * Callback variant of the same flow; the returned Cancellable is the handle for stopping
     * collection, and onCompletion receives the throwable that ended it, if any.
     */
    fun execute(
        onEach: (hubs: ImmutableList<Hub>) -> Unit,
        onCompletion: (throwable: Throwable?) -> Unit,
    ): Cancellable = execute().collect(
        onEach = onEach,
        onCompletion = onCompletion,
    )
}
