package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.data.repo.hubMutex
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FirmwarePingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.GetChecksumCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteBootFileChunkCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.GetScene
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.PingResponse
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent

class HubApiImpl(
    private val connection: WiredDeviceConnection
) : HubApi, KoinComponent, FirmwareUpdateApi {

    private var hardwareSetup: HardwareSetup? = null

    override suspend fun getBootMode(): Boolean {
        // Without boot mode info, no ping is sent and the result is false.
        val bootModeInfo = hardwareSetup?.firmwareInfo?.bootModeInfo ?: return false
        
        return FirmwarePingCommand().writeAndRead(connection).getOrNull()?.let {
            bootMode = isBootMode(bootModeInfo, it)
            bootMode
        } ?: false
    }

    override suspend fun writeBootFileChunk(chunk: ByteArray): Boolean {
        WriteBootFileChunkCommand(chunk).write(connection)
        return true
    }
    override suspend fun getChecksum(): Int = GetChecksumCommand().writeAndRead(connection).getOrNull()?.let { result ->
        if (result[0] == 0x35.toByte()) ((result[1].toInt() and 0xFF) shl 8) + (result[2].toInt() and 0xFF) else 0
    } ?: 0
    override suspend fun ping(pingType: PingType): PingResponse? = PingCommand().writeAndRead(connection, 1).getOrNull()?.let {
 PingResponse.parse(it, pingType) }

    /**
     * The hub mutex is held from the request through the last block, so other hub traffic cannot
     * interleave with this multi-block reply.
     */
    override suspend fun getScene(slot: Int): Result<HubScene> = hubMutex.withLock {
        GetScene(slot).write(connection)

        // Each block must be at least 38 bytes and start with 0xAC; 0x11 marks an error reply
        val response = connection.read().getOrNull() ?: return Result.Error(ErrorEntity.Unknown)
        if (response.size < 38) return Result.Error(ErrorEntity.Unknown)
        if (response[0] == 0x11.toByte()) return Result.Error(ErrorEntity.Unknown)
        if (response[0] != 0xAC.toByte()) return Result.Error(ErrorEntity.Unknown)

        var data = byteArrayOf()
        // Each block contributes the 32 bytes at indices 5 to 36, so 3 blocks give 96 bytes of
        // scene data.
        data += response.sliceArray(5..36)

        // Block count is big-endian in bytes 1 and 2 of the first block, e.g. 0x00, 0x03 gives 3
        // blocks.
        val numBlocks = (response[1].toInt() shl 8) + response[2]

        // The first block is already read, so a count of 0 or 1 reads nothing more. One bad block
        // fails the whole read.
        for (i in 1 until numBlocks) {
            val response = connection.read().getOrNull() ?: return Result.Error(ErrorEntity.Unknown)
            if (response.size < 38) return Result.Error(ErrorEntity.Unknown)
            if (response[0] == 0x11.toByte()) return Result.Error(ErrorEntity.Unknown)
            if (response[0] != 0xAC.toByte()) return Result.Error(ErrorEntity.Unknown)

            data += response.sliceArray(5..36)
        }

        val scene = parseHubSceneDataRaw(data, 0)
        return Result.Success(scene)
    }
}
