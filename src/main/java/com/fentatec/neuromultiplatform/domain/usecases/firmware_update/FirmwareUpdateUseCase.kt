/*
 * Starts a firmware update on one pedal by passing its id, the firmware file and an optional
 * forced product type to the PedalRepo that Koin supplies.
 */
package com.fentatec.neuromultiplatform.domain.usecases.firmware_update

import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class FirmwareUpdateUseCase : KoinComponent {
    /**
     * get() resolves the repository when the object is built, so Koin must already be started
     * before this use case is created.
     */
    private val pedalRepo: PedalRepo = get()

    suspend fun execute(
        pedalId: String,
        firmwareFile: String,
        forcedProductType: Int? = null
    ): Result<FirmwareUpdateResponse?> {
        // The repository takes the product type before the file, the reverse of execute's
        // parameter order. Its nullable response is always wrapped as a success, so any exception
        // it throws reaches the caller uncaught.
        return Result.success(
            pedalRepo.updateFirmware(pedalId, forcedProductType, firmwareFile)
        )
    }
}
