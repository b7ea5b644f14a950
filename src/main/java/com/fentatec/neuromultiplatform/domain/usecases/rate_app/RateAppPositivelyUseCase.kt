/*
 * Use case that records a positive app rating; execute forwards to the repository and returns its
 * Result with no mapping or extra handling.
 */
package com.fentatec.neuromultiplatform.domain.usecases.rate_app

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RateAppPositivelyUseCase: KoinComponent {

    private val rateAppRequestRepo: RateAppRequestRepo = get()

    /**
     * The annotation has native-coroutines tooling generate a wrapper so Swift callers can also
     * invoke this suspend function.
     */
    @NativeCoroutines
    suspend fun execute(): Result<Unit> {
        return rateAppRequestRepo.rateAppPositively()
    }
}
