/*
 * Clears the sound check onboarding state via the Koin-provided AppSettingsRepo; execute suspends
 * and returns whatever the repository call returns.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RemoveSoundCheckOnboardingUseCase : KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()
    suspend fun execute() = appSettingsRepo.removeSoundCheckOnboarding()
}
