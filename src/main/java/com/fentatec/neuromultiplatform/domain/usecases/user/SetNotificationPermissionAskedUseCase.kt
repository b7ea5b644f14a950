/*
 * Records in app settings whether the notification permission prompt has been shown, passing the
 * flag through unchanged; @NativeCoroutines exposes the suspend call to native callers.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetNotificationPermissionAskedUseCase: KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    suspend fun execute(isAsked: Boolean) {
        appSettingsRepo.setNotificationPermissionAsked(isAsked)
    }
}
