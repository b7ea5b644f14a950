/*
 * Always passes true to the repository's pedal newsletter-subscription setter, so this use case
 * can only set that flag, never clear it.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdatePedalSubscriptionStateAppSettingsUseCase : KoinComponent {

    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    suspend fun execute() = appSettingsRepo.setNewsLetterSubscriptionInfoOnPedal(true)

}
