/*
 * Fetches the firmware list for every device from the Koin-provided FirmwareRepo. It returns the
 * repository's Result unchanged, using the project's own infrastructure Result type rather than
 * Kotlin's.
 */
package com.fentatec.neuromultiplatform.domain.usecases.firmware_update

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.DeviceFirmware
import com.fentatec.neuromultiplatform.domain.interfaces.FirmwareRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetDevicesFirmwareUseCase : KoinComponent {
    private val firmwareRepo: FirmwareRepo = get()

    /**
     * The NativeCoroutines annotation lets the KMP-NativeCoroutines library expose this suspend
     * function to native callers such as Swift.
     */
    @NativeCoroutines
    suspend fun execute(): Result<ImmutableList<DeviceFirmware>> {
        return firmwareRepo.getDevicesFirmware()
    }
}
