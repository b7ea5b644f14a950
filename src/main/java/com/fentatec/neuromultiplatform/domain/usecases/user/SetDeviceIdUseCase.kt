/*
 * Asks the app settings repository to set the device ID; the repository chooses the value, since
 * none is passed in.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetDeviceIdUseCase: KoinComponent {
    private val appSettingsRepo: AppSettingsRepo = get()

    @NativeCoroutines
    suspend fun execute() {
        appSettingsRepo.setDeviceId()
    }
}
