package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.data.repo.hubMutex
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.GetHubPresetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.HubSetGlobals
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent

class HubApiImpl(
    private val connection: WiredDeviceConnection
) : HubApi, KoinComponent, FirmwareUpdateApi {

    /**
     * The whole write-and-read exchange runs under hubMutex, so another caller's traffic cannot
     * interleave with this multi-block response.
     */
    override suspend fun getFullPedalParams(productId: Int, channel: Int, hubPort: Int): Result<HubPedalData> =
        hubMutex.withLock  {

            // Returning from inside withLock still releases hubMutex.
            if (disableReadBack) {
                return Result.Error(ErrorEntity.Unknown)
            }

            val command = GetHubPresetCommand(productId, channel)
            command.write(connection)

            // Every block starts with 0xAC; the first one carries the block count in bytes 1-2
            val bytes = connection.read().getOrNull() ?: return Result.Error(ErrorEntity.Unknown)
            // Each block must hold at least 38 bytes, because its payload is taken from bytes 5 to
            // 36.
            if (bytes.size < 38) return Result.Error(ErrorEntity.Unknown)
            if (bytes[0] != 0xAC.toByte()) return Result.Error(ErrorEntity.Unknown)

            // Big-endian count built from signed bytes; for example 0x00, 0x05 gives 5 blocks. A
            // count of 0 or 1 skips the loop.
            val numberOfBlocks = bytes[1].toInt().shl(8) + bytes[2].toInt()

            var data = byteArrayOf()
            // Bytes 0 to 4 are the block header, so each block adds 32 payload bytes.
            data += bytes.sliceArray(5 until 37)

            for (i in 1 until numberOfBlocks) {
                val bytes2 = connection.read().getOrNull() ?: return Result.Error(ErrorEntity.Unknown)
                if (bytes2.size < 38) return Result.Error(ErrorEntity.Unknown)
                if (bytes2[0] != 0xAC.toByte()) return Result.Error(ErrorEntity.Unknown)
                data += bytes2.sliceArray(5 until 37)
            }

            val startIndex = 0

            // Five header bytes plus 128 preset bytes need 133 bytes, so at least five blocks of
            // 32.
            if (data.size < startIndex + 5 + 128) return Result.Error(ErrorEntity.Unknown)

            // Byte plus Int gives an Int; for example byte 5 becomes 205.
            val ppData = data[startIndex]+200
            val ppChannel = data[startIndex + 1].toInt()
            val fwVersion = data[startIndex + 2].toInt()
            val isEngaged = data[startIndex + 3].toInt()
            var size = data.getUByte(4)

            val presetData = data.copyOfRange(
                startIndex + 5,
                startIndex + 5 + 128
            )

            val pedalData = mutableListOf<Byte>()

            if (!hasPedalDataConversionForHubBackup(productId = productId)) {
                // This bound keeps size within 0 to 128 before slicing.
                if (size < 0 || size > presetData.size) return Result.Error(ErrorEntity.Unknown)
                pedalData.addAll(presetData.copyOfRange(0, size).toMutableList())
            } else {
                val newData = convertPedalDataFromRaw(presetData)
                pedalData.addAll(newData.toMutableList())
                // The converted data uses half the raw size, and that half is not checked against
                // the raw bound.
                size /= 2
            }

            val engineName = parseEngineName(
                ppData,
                pedalData
            )

            val preset = HubPedalData(
                productId = ppData,
                hubSlot = hubPort,
                channel = ppChannel,
                firmwareVersion = fwVersion,
                isEngaged = isEngaged,
                size = size,
                engineName = engineName,
                data = pedalData.toImmutableList()
            )

            return Result.Success(preset)
        }

    override suspend fun getHardwareOptions(hardwareOptionsReadCommandType: HardwareOptionsReadCommandType): Result<ByteArray> {
        val command = PingCommand()
        val response = command.writeAndRead(connection).getOrNull() ?: return Result.Error(ErrorEntity.Unknown)
        return Result.Success(response)
    }

    override suspend fun setHardwareOptions(data: Map<String, Long>) {
        val command = HubSetGlobals(data)
        command.write(connection)
    }

}
