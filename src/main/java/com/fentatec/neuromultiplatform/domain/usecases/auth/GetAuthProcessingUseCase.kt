/*
 * Passes along the repository's authProcessing flow of Boolean values in two forms: as a Flow for
 * coroutine callers, and through callbacks whose collection returns a Cancellable handle.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAuthProcessingUseCase: KoinComponent {
    private val authRepo: AuthRepo = get()

    @NativeCoroutines
    fun execute(): Flow<Boolean> = authRepo.authProcessing

    /**
     * Callback form of the flow above for callers that do not use coroutines; the shared collect
     * helper does the collecting.
     */
    fun execute(
        onEach: (Boolean) -> Unit,
        onCompletion: (Throwable?) -> Unit
    ): Cancellable = execute().collect(onEach, onCompletion)
}
