/*
 * Reads device firmware records from a Parse backend and downloads firmware files. The two list
 * methods ask ParseQuery for ParseDeviceFirmware rows, optionally filtered by product id, and turn
 * each row into a domain DeviceFirmware inside an immutable list. Errors from the query are passed
 * on unchanged. File downloads go straight to FileDownloadRepo.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.device_firmware

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseDeviceFirmware
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.domain.entities.DeviceFirmware
import com.fentatec.neuromultiplatform.domain.entities.toEntity
import com.fentatec.neuromultiplatform.domain.interfaces.FileDownloadRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

class DeviceFirmwareRemoteStorageImpl(
    private val parseQuery: ParseQuery,
    private val fileDownloadRepo: FileDownloadRepo
) : DeviceFirmwareRemoteStorage {

    override suspend fun getDevicesFirmware(): Result<ImmutableList<DeviceFirmware>> {
        // The when rewraps both branches because the query's Result holds Parse entities. On
        // Success each row is mapped with toEntity, and on Error the same error is returned as a
        // Result typed for the domain list.
        return when (val result = parseQuery.getAll<ParseDeviceFirmware>(
            parseClass = ParseClass.DEVICE_FIRMWARE
        )) {
            is Result.Success -> Result.Success(result.value!!.map { it.toEntity() }.toImmutableList())
            is Result.Error -> Result.Error(result.error)
        }
    }

    /**
     * The productId is given as the value for the DEVICE_ID field, so rows are selected by that
     * field. The mapping after the query matches getDevicesFirmware.
     */
    override suspend fun getFirmwareByProductId(productId: Int): Result<ImmutableList<DeviceFirmware>> {
        return when (val result = parseQuery.getAll<ParseDeviceFirmware>(
            parseClass = ParseClass.DEVICE_FIRMWARE,
            filteringFields = ParseFilterFields().addSingleField(
                field = ParseField.DEVICE_ID,
                value = productId
            )
        )) {
            is Result.Success -> Result.Success(result.value!!.map { it.toEntity() }.toImmutableList())
            is Result.Error -> Result.Error(result.error)
        }
    }

    /**
     * The Result from the download repo is returned as it is, with no mapping.
     */
    override suspend fun getFirmwareFileByUrl(url: String): Result<ByteArray> {
        return fileDownloadRepo.downloadFile(url = url)
    }
}
