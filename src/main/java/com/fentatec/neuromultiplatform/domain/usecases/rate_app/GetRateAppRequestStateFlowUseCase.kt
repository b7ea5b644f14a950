/*
 * Exposes the rate-app request state from the injected repository in three ways. Callers can take
 * the raw Flow, subscribe through callbacks with a Cancellable, or read the current value once.
 */
package com.fentatec.neuromultiplatform.domain.usecases.rate_app

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppRequestState
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetRateAppRequestStateFlowUseCase : KoinComponent {
    private val rateAppRequestRepo: RateAppRequestRepo = get()

    @NativeCoroutines
    fun execute(): Flow<RateAppRequestState> =
        rateAppRequestRepo.rateAppRequestStateFlow

    /**
     * Adapts the Flow overload to callbacks through the shared collect helper and returns its
     * Cancellable, so callers can stop the subscription.
     */
    fun execute(
        onEach: (RateAppRequestState) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable =
        execute().collect(onEach, onCompletion)

    /**
     * Reads the repository's current state once and passes it to the callback synchronously. Later
     * changes are not delivered.
     */
    fun execute(getRateAppRequestState: (RateAppRequestState) -> Unit) {
        getRateAppRequestState(rateAppRequestRepo.rateAppRequestState)
    }
}
