/*
 * Clears the short onboarding state through the AppSettingsRepo resolved by Koin; execute
 * suspends, so call it from a coroutine.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RemoveShortOnboardingUseCase : KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    suspend fun execute() = appSettingsRepo.removeShortOnboarding()
}
