/*
 * Hands a duration to the injected auth repository's setAuthProcessing and uses thirty seconds
 * unless the caller passes one.
 */
package com.fentatec.neuromultiplatform.domain.usecases.auth

import com.fentatec.neuromultiplatform.domain.interfaces.AuthRepo
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetAuthProcessingUseCase : KoinComponent {
    private val authRepo: AuthRepo = get()

    /**
     * This call does not suspend and returns nothing, so it can be made outside a coroutine.
     */
    fun execute(authProcessingDelay: Duration = 30.toDuration(DurationUnit.SECONDS)) {
        authRepo.setAuthProcessing(authProcessingDelay)
    }
}
