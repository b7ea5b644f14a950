/*
 * Clears the onboarding state by delegating to the Koin-supplied AppSettingsRepo; execute
 * suspends, so it must run from a coroutine.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RemoveOnboardingUseCase : KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    suspend fun execute() = appSettingsRepo.removeOnboarding()
}
