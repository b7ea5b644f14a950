/*
 * Asks the Koin-provided FirmwareRepo for the latest firmware of one product id and hands its
 * Result straight back to the caller.
 */
package com.fentatec.neuromultiplatform.domain.usecases.firmware_update

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.DeviceFirmware
import com.fentatec.neuromultiplatform.domain.interfaces.FirmwareRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetLatestFirmwareByProductIdUseCase : KoinComponent {
    private val firmwareRepo: FirmwareRepo = get()

    @NativeCoroutines
    suspend fun execute(productId: Int): Result<DeviceFirmware?> {
        return firmwareRepo.getLatestFirmwareByProductId(productId)
    }
}
