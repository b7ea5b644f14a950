package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateRepo
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.domain.entities.HubPedalIInfo
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.GetHubConnectedPedalsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetChannelCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import org.koin.core.component.KoinComponent

class HubApiImpl(private val connection: WiredDeviceConnection): KoinComponent, HubApi,
    FirmwareUpdateApi {


    private val mutex = Mutex()

    private var hubID: ByteArray? = null

    override suspend fun setPedalId(id: ByteArray): Result<Unit>{
        this.hubID = id

        return Result.Success(Unit)
    }

    override suspend fun getPedalId(): kotlin.Result<ByteArray?> {
        return kotlin.Result.success(this.hubID)
    }

    override var bootMode: Boolean = false

    /**
     * This returns the cache from the last successful update and does not query the hub.
     */
    override suspend fun getConnectedPedals(): ImmutableList<HubPedalIInfo> {
        return this.connectedDevices
    }

    private var hardwareSetup: HardwareSetup? = null

    private var connectedDevices: ImmutableList<HubPedalIInfo> = persistentListOf()

    override suspend fun updateConnectedPedals(): Result<ImmutableList<HubPedalIInfo>> {
        if (disableReadBack) return Result.Error(ErrorEntity.Unknown)

        // Taken once before the reads. With an empty cache, the first parsed list is always
        // accepted.
        val previousSize = this.connectedDevices.size

        // Retry if we get fewer pedals than before
        val maxRetries = 4
        var lastParsedList: ImmutableList<HubPedalIInfo>? = null

        // A shorter list than the cached one is re-read, up to 4 reads in all. Only the first
        // retry waits 400 ms, and null or short replies are retried at once.
        for (retryAttempt in 0 until maxRetries) {
            val response = writeAndRead(GetHubConnectedPedalsCommand(), connection, 1)
            val data = response.getOrNull()

            if (data != null) {
                if (data.size >= 22) {

                    val tempConnectedDevices : MutableList<HubPedalIInfo> = mutableListOf()
                    // Each of the five slots takes 4 bytes from offset 1 (id, port, config,
                    // channel), so byte 0 is skipped; slot 2, for example, reads bytes 9 to 12.
                    for (i in 0 .. 4){

                        val pedal = HubPedalIInfo(
                            product_id = (data[1+i*4].toInt() + 200),
                            port = data[1+i*4+1],
                            config = data[1+i*4+2],
                            channel = data[1+i*4+3],
                            index = i
                        )

                        // The raw id byte is signed, so only values 1 to 127 pass; a raw 0 gives
                        // 200 and the slot counts as empty.
                        if (pedal.product_id > 200) {
                            tempConnectedDevices.add(pedal)
                        }
                    }

                    // Sorting is by product id, so list order can differ from slot order; index
                    // still records the slot.
                    val sortedDevices = tempConnectedDevices
                        .sortedBy { it.product_id }
                        .toPersistentList()

                    lastParsedList = sortedDevices

                    // If we got fewer devices than before, retry
                    if (sortedDevices.size < previousSize && previousSize != 0) {
                        // Wait before the second attempt only
                        if (retryAttempt == 0) {
                            delay(400)
                        }
                        continue
                    }

                    this.connectedDevices = sortedDevices
                    return Result.Success(sortedDevices)
                }
            }
        }

        // All retries exhausted, use the last parsed result if available
        lastParsedList?.let {
            // After every read came back shorter, the last shorter list is still stored, so pedals
            // that really were removed leave the cache.
            this.connectedDevices = it
            return Result.Success(it)
        }

        return Result.Error(ErrorEntity.Unknown)
    }

    override suspend fun setChannel(productId: Int, port: Int, channel: Int) {
        // SetChannelCommand takes port before productId.
        write(SetChannelCommand(port, productId, channel), connection)
    }

    override suspend fun updateFirmware(firmwareFile: String): FirmwareUpdateResponse {
        if(this.hardwareSetup == null) return FirmwareUpdateResponse(false, "Device undefined")
        val fwRepo = FirmwareUpdateRepo(this.hardwareSetup!!, this, null)
        return fwRepo.runUpdate(firmwareFile, false)
    }

}
