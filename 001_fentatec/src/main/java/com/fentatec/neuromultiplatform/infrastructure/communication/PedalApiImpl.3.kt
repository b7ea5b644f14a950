package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseExtFlashBlockCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FactoryResetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import org.koin.core.component.KoinComponent

class PedalApiImpl(
    private val connection: WiredDeviceConnection,
) : PedalApi, KoinComponent, FirmwareUpdateApi {
    override suspend fun swapPreset(
        presetsStartAddress: Int,
        fromIndex: Int,
        toIndex: Int,
    ) {
        // Both presets are read before either write, because each write first erases the target's
        // 4096-byte block. Only the first 512 bytes of each slot move.
        val fromPresetBytes = readPresetMemoryArea(presetsStartAddress, fromIndex, 512)
        val toPresetBytes = readPresetMemoryArea(presetsStartAddress, toIndex, 512)

        writeExtFlash(presetsStartAddress + 4096 * toIndex, fromPresetBytes)
        writeExtFlash(presetsStartAddress + 4096 * fromIndex, toPresetBytes)
    }

    private suspend fun readPresetMemoryArea(
        presetsStartAddress: Int,
        fromIndex: Int,
        length: Int,
    ): ByteArray {
        // Each preset slot is 4096 bytes. For example, index 2 starts at presetsStartAddress +
        // 8192, and 512 bytes take 16 reads of 32 bytes.
        val presetAddress = presetsStartAddress + 4096 * fromIndex
        val chunkCount = length / 32
        var presetData = ByteArray(0)
        for (i in 0 until chunkCount) {
            val command = ReadExtFlashCommand(presetAddress + 32 * i)
            val response = command.writeAndRead(connection, 1)
            // A failed read contributes a zero-filled chunk
            val chunk = response.getOrElse { ByteArray(32) }
            // Only the first 32 bytes of each response are kept, and a shorter response throws.
            presetData += chunk.sliceArray(0 until 32)
        }
        return presetData
    }

    override suspend fun writeExtFlash(
        address: Int,
        data: ByteArray,
    ) {
        eraseBlocks(address, data.size)

        // For example, 70 bytes become 2 full chunks plus 6 bytes, padded with 26 zeros and
        // written at address + 64.
        val chunkCount = data.size / 32
        val remain = data.size % 32

        var chunkData: ByteArray
        for (i in 0 until chunkCount) {
            chunkData = data.sliceArray(i * 32 until ((i + 1) * 32))
            val command = WriteExtFlashCommand(address + 32 * i, chunkData)
            command.write(connection)
        }

        if (remain > 0) {
            chunkData = data.sliceArray(chunkCount * 32 until (chunkCount * 32 + remain))
            // Pad the last partial chunk with zeros to a full chunk
            chunkData += ByteArray(32 - remain)

            val command = WriteExtFlashCommand(address + 32 * chunkCount, chunkData)
            command.write(connection)
        }
    }

    private suspend fun eraseBlocks(
        startAddress: Int,
        length: Int,
    ) {
        // Rounds up to whole blocks, counted from startAddress / 4096. Length 5000 erases 2
        // blocks, and length 0 erases none.
        var eraseBlockCount = length / 4096
        val startBlock = startAddress / 4096
        if (length % 4096 != 0) eraseBlockCount++
        for (i in 0 until eraseBlockCount) {
            val command = EraseExtFlashBlockCommand(startBlock + i)
            command.writeAndRead(connection)
        }
    }

    override suspend fun factoryReset() {
        val command = FactoryResetCommand()
        command.writeAndRead(connection)
    }

    override suspend fun erasePedalId() {
        val command = EraseExtFlashBlockCommand(7)
        // A failed erase of block 7 is ignored.
        command.writeAndRead(connection).onFailure {
        }
    }
}
