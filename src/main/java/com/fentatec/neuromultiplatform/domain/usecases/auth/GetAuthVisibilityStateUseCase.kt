/*
 * Passes along the repository's auth visibility state as a Flow of Boolean for coroutine callers,
 * and as callbacks collected into a Cancellable for other callers.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAuthVisibilityStateUseCase: KoinComponent {
    private val authRepo: AuthRepo = get()

    /**
     * The repository builds the flow through getAuthVisibilityState on each call, not by reading a
     * property.
     */
    @NativeCoroutines
    fun execute(): Flow<Boolean> = authRepo.getAuthVisibilityState()

    fun execute(
        onEach: (Boolean) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable = execute().collect(onEach, onCompletion)
}
