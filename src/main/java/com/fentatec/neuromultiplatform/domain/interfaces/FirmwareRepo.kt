/*
 * Fetches firmware records, either the full list across devices or the latest one for a numeric
 * product id, both wrapped in Result.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.DeviceFirmware
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

interface FirmwareRepo {
    suspend fun getDevicesFirmware(): Result<ImmutableList<DeviceFirmware>>
    suspend fun getLatestFirmwareByProductId(productId: Int): Result<DeviceFirmware>
}
