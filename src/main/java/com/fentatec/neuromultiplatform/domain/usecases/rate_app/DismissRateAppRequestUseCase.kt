/*
 * Dismisses the pending rate-app request by delegating to the injected repository and returning
 * its Result unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.rate_app

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class DismissRateAppRequestUseCase : KoinComponent {
    /**
     * Resolved through Koin while the use case is constructed, so a missing binding fails at
     * creation.
     */
    private val rateAppRequestRepo: RateAppRequestRepo = get()

    @NativeCoroutines
    suspend fun execute(): Result<Unit> =
        rateAppRequestRepo.dismissRateRequest()
}
