/*
 * Stores whether the publish screen should be shown, passing the Boolean unchanged to the
 * Koin-resolved AppSettingsRepo.
 */
package com.fentatec.neuromultiplatform.domain.usecases.appsettings

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetShowPublishScreenUseCase : KoinComponent {
    private val appSettingsRepo : AppSettingsRepo = get()


    @NativeCoroutines
    fun execute(show: Boolean) {
        // Synchronous call; nothing is returned to the caller.
        appSettingsRepo.setShowPublishScreenState(show)
    }
}
