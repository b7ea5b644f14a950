/*
 * Exposes a single hub from PedalRepo, either as a Flow or through callbacks that return a
 * Cancellable handle.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import kotlinx.coroutines.flow.filterNotNull
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetHubByIdUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    /**
     * Null emissions from the repository are skipped, so collectors only ever receive Hub values.
     */
    fun execute(
        pedalId: String,
    ): Flow<Hub> = pedalRepo.getHub(pedalId).filterNotNull()

    /**
     * Collects the filtered flow through the shared collect helper, passing each hub to onEach and
     * the ending throwable, or null, to onCompletion.
     */
    fun execute(
        pedalId: String,
        onEach: (hub: Hub) -> Unit,
        onCompletion: (throwable: Throwable?) -> Unit,
    ): Cancellable = execute(pedalId).collect(
        onEach = onEach,
        onCompletion = onCompletion,
    )
}
