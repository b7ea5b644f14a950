/*
 * Bumps the rate-app trigger for a published preset. It first reads whether the user is a guest
 * from app settings, then passes that flag to the rate-app repository.
 */
package com.fentatec.neuromultiplatform.domain.usecases.rate_app

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.RateAppRequestRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class IncreasePresetPublishedTriggerUseCase : KoinComponent {
    private val rateAppRequestRepo: RateAppRequestRepo = get()
    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    suspend fun execute(): Result<Unit> {
        // Waits at most 5 seconds for the first guest value. On timeout, withTimeoutOrNull gives
        // null and the method returns Unknown without touching the repository.
        val isGuestUser = withTimeoutOrNull(5.seconds) {
            appSettingsRepo.isGuest.first()
        } ?: return Result.Error(ErrorEntity.Unknown)

        // Returns the repository's Result unchanged.
        return rateAppRequestRepo.increasePresetPublish(isGuestUser)
    }
}
