/*
 * Contract for device firmware: listing all of it, filtering by product id, and downloading a
 * file.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.device_firmware

import com.fentatec.neuromultiplatform.domain.entities.DeviceFirmware
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

interface DeviceFirmwareRemoteStorage {
    suspend fun getDevicesFirmware(): Result<ImmutableList<DeviceFirmware>>
    suspend fun getFirmwareByProductId(productId: Int): Result<ImmutableList<DeviceFirmware>>
    /**
     * The whole file comes back as one byte array.
     */
    suspend fun getFirmwareFileByUrl(url: String): Result<ByteArray>
}
