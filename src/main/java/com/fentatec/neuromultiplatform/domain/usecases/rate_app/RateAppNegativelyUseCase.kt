/*
 * Use case that records a negative app rating by handing the call to the rate-app request
 * repository and returning its Result unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.rate_app

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RateAppNegativelyUseCase: KoinComponent {

    /**
     * Koin resolves this when the use case is constructed, not on each execute call.
     */
    private val rateAppRequestRepo: RateAppRequestRepo = get()

    @NativeCoroutines
    suspend fun execute(): Result<Unit> {
        return rateAppRequestRepo.rateAppNegatively()
    }
}
