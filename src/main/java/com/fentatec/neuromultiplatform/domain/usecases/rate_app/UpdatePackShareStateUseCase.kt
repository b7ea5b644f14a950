/*
 * Use case that asks the rate-app repository to increase its pack-share count, passing whether the
 * user is a guest as read from app settings.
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

class UpdatePackShareStateUseCase: KoinComponent {
    private val rateAppRequestRepo: RateAppRequestRepo = get()
    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    suspend fun execute(): Result<Unit>{
        // Guest state is unknown if it doesn't arrive in time; that case is reported as an error
        val isGuestUser = withTimeoutOrNull(5.seconds) {
            // first() suspends until the settings flow emits once, then stops collecting, so only
            // the current value is used.
            appSettingsRepo.isGuest.first()
        }
        // Example: an emission of false after two seconds calls increasePackShare(false), and the
        // repository's Result is returned as is.
        return isGuestUser?.let {
            rateAppRequestRepo.increasePackShare(isGuestUser)
        } ?: Result.Error(ErrorEntity.Unknown)
    }
}
