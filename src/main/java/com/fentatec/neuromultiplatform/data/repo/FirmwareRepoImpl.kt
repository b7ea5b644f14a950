/*
 * Keeps a cache of the newest firmware per device and answers lookups from it, falling back to the
 * remote storage on a miss. The constructor and every cache miss start a background refresh that
 * fetches all firmware, keeps the highest version per deviceId and swaps in a new map. Lookups
 * never wait for that refresh.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.storage.remote_storage.device_firmware.DeviceFirmwareRemoteStorage
import com.fentatec.neuromultiplatform.domain.compareVersionStrings
import com.fentatec.neuromultiplatform.domain.entities.DeviceFirmware
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.interfaces.FirmwareRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.concurrent.Volatile

class FirmwareRepoImpl(
    private val remoteStorage: DeviceFirmwareRemoteStorage
) : FirmwareRepo {

    /**
     * Marked volatile so a map written by the IO coroutine is seen by callers on other threads; it
     * is only ever replaced whole, starting empty.
     */
    @Volatile
    private var localLatestFirmware: Map<Int, DeviceFirmware> = persistentMapOf()

    init {
        // This is fire-and-forget, so the cache may still be empty when the first lookups arrive.
        getAllLatestFirmware()
    }

    override suspend fun getDevicesFirmware(): Result<ImmutableList<DeviceFirmware>> {
        return remoteStorage.getDevicesFirmware()
    }

    override suspend fun getLatestFirmwareByProductId(productId: Int): Result<DeviceFirmware> {
        // The cache is keyed by each firmware's deviceId and looked up here with productId.
        val firmware = localLatestFirmware[productId]
        if(firmware != null) return Result.Success(firmware)

        // This starts a full background refresh for later calls; this call does not wait for it
        // and queries the remote directly below.
        getAllLatestFirmware()

        return when(val firmwareRemote = remoteStorage.getFirmwareByProductId(productId)) {
            is Result.Success -> {
                // A null or empty list gives null here and becomes Result.Error(Unknown).
                val latestFirmware = firmwareRemote.value?.maxWithOrNull { o1, o2 ->
                    compareVersionStrings(o1.version, o2.version)
                }

                if (latestFirmware != null)
                    Result.Success(latestFirmware)
                else
                    Result.Error(ErrorEntity.Unknown)
            }
            is Result.Error -> Result.Error(firmwareRemote.error)
        }
    }

    private fun getAllLatestFirmware() {
        // Each call makes a new scope tied to no lifecycle, so nothing cancels it.
        CoroutineScope(Dispatchers.IO).launch {
            when (val devicesFirmwareRes = getDevicesFirmware()) {
                is Result.Success -> {
                    // A null list yields an empty map. For a deviceId with two entries, only the
                    // one compareVersionStrings ranks higher is kept.
                    val latestFirmwareVersions : List<DeviceFirmware> = devicesFirmwareRes.value.orEmpty()
                        .groupBy { it.deviceId }
                        .mapNotNull { (_, firmwares) ->
                            firmwares.maxWithOrNull { o1, o2 ->
                                compareVersionStrings(o1.version, o2.version)
                            }
                        }
                    // On Result.Error the previous map stays in place.
                    localLatestFirmware = latestFirmwareVersions.associateBy { it.deviceId }
                }
                is Result.Error -> {}
            }
        }
    }
}
