/*
 * Exposes the device identifier stream from the Koin-provided AppSettingsRepo with no
 * transformation.
 */
package com.fentatec.neuromultiplatform.domain.usecases.user

import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetDeviceIdUseCase: KoinComponent {
    /**
     * Koin resolves this when the use case is constructed, so a missing binding fails
     * construction.
     */
    private val appSettingsRepo: AppSettingsRepo = get()

    fun execute(): Flow<String> = appSettingsRepo.deviceId
}
