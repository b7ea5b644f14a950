package com.fentatec.neuromultiplatform.infrastructure.communication

import com.ditchoom.buffer.ByteOrder
import com.ditchoom.buffer.PlatformBuffer
import com.ditchoom.buffer.allocate
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseExtFlashBlockCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.log.logger
import com.fentatec.neuromultiplatform.infrastructure.platformbuffer.toByteArray
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent

class PedalApiImpl(
    private val connection: WiredDeviceConnection,
    private val _presetInfoFlow: MutableStateFlow<CurrentPresetInfoResponse?>,
    private val mutex: Mutex,
) : PedalApi, KoinComponent, FirmwareUpdateApi {
    override val presetInfoFlow: Flow<CurrentPresetInfoResponse?>
        get() = _presetInfoFlow
    private fun getNamedInt(source: String?, fieldName: String): Int? {
        source?.let { string ->
            val str = string.replace("=", "")
            val str2 = str.replace(fieldName, "")
            str2.toIntOrNull()?.let { value ->
                return value
            }
        }
        return null
    }

    /**
     * Reads two hex digits per byte, so input needs at least 2*length characters. For example,
     * "0A1F" with length 2 gives 0x0A, 0x1F.
     */
    private fun parseStringToBytes(input: String?, length: Int?): ByteArray? {
        if (input == null || length == null) return null

        val dataClone =
            PlatformBuffer.allocate(
                size = length,
                byteOrder = ByteOrder.BIG_ENDIAN
            )
        for (i in 0 until length) {
            dataClone.writeByte(input.substring(i * 2, i * 2 + 2).toInt(16).toByte())
        }
        return dataClone.toByteArray()
    }

    override suspend fun writeExtFlashBlock(
        productId: Int,
        data: ByteArray,
        address: Int,
        length: Int,
        header: Int,
        blockErase: Boolean,
        params: List<FirmwareUpdateApi.ParamBase>,
        hasName: Boolean
    ) {
        // Erase count covers the data plus the 32-byte info block, rounded up to whole 4096-byte
        // blocks: length 8160 needs 2 blocks, length 8161 needs 3. The start block truncates, so
        // an unaligned address erases from its containing block.
        var count = (length + 32) / 4096
        val startBlock = address / 4096
        if ((length + 32) % 4096 != 0) {
            count++
        }

        // With hasName the trailing 32 bytes of data are left out of the checksum and the recorded
        // size.
        val checksum = if(hasName) calculateChecksum(data, data.size - 32)  else calculateChecksum(data)

        for (i in 0 until count) {
            if(blockErase) {
                val eraseCommand = EraseExtFlashBlockCommand(startBlock + i)

                val data = eraseCommand.writeAndRead(connection).getOrNull()
                if (data is ByteArray) {
                    // A failed erase is only logged and the loop goes on. A null result is not
                    // logged at all.
                    if (data.size <= 1 || data[0] != 0x37.toByte()) {
                        logger.d { "Erase failed" }
                    }
                }
            }
        }

        var bytesWritten = 0
        var currentAddress = address

        val numFullChunks = length / 32
        val finalTransmissionSize = length - (numFullChunks * 32)

        val info = ByteArray(32)
        var paramStart = 6
        val totalDataSize = if(hasName) data.size - 32 else length

        // Header goes high byte first, while size and checksum go low byte first and are cut to 16
        // bits: size 0x1234 gives info[2]=0x34, info[3]=0x12.
        info[0] = (header shr 8).toByte()
        info[1] = header.toByte()
        info[2] = ((totalDataSize and 255)).toByte()
        info[3] = (((totalDataSize shr 8) and 255)).toByte()
        info[4] = (checksum and 255).toByte()
        info[5] = (((checksum shr 8) and 255)).toByte()


        // Byte 6 becomes a flag only when hasName or for product 270, which shifts params to start
        // at 7. Params past byte 31 throw, since info is fixed at 32 bytes.
        if(hasName) {
           info[6] = 1.toByte()
           paramStart++
        }

        // a header value of 0xFFFF means no info block is written
        val isIdxFact =
            header != 0xFFFF

        if(!hasName) {
            if(productId == 270) {
                info[6] = 0.toByte()
                paramStart++
            }
        }

        params.forEach {
            when(it) {
                is FirmwareUpdateApi.ParamBase.ParamByte -> {
                    info[paramStart] = it.value
                    paramStart++
                }
                is FirmwareUpdateApi.ParamBase.ParamFloat -> {
                    // The float is truncated to Int before packing, so any fraction is lost.
                    info[paramStart] = it.value.toInt().toByte()
                    info[paramStart+1] = (it.value.toInt() shr 8).toByte()
                    info[paramStart+2] = (it.value.toInt() shr 16).toByte()
                    info[paramStart+3] = (it.value.toInt() shr 24).toByte()
                    paramStart += 4
                }
                is FirmwareUpdateApi.ParamBase.ParamInt -> {
                    val sourceInt = it.value
                    info[paramStart] = (sourceInt and 0xFF).toByte()
                    info[paramStart+1] = (sourceInt shr 8 and 0xFF).toByte()
                    info[paramStart+2] = (sourceInt shr 16 and 0xFF).toByte()
                    info[paramStart+3] = (sourceInt shr 24 and 0xFF).toByte()
                    paramStart += 4
                }
                is FirmwareUpdateApi.ParamBase.ParamUShort -> {
                    val value = it.value
                    info[paramStart] = value.toByte()
                    info[paramStart+1] = (value.toInt() and 0xFFFF shr 8 and 0xFF).toByte()
                    paramStart += 2
                }
            }
        }

            // The lock is held across the header and every chunk so no other locked command can
            // interleave. Erasing happens before and outside it.
            mutex.withLock {
                if(isIdxFact) {
                    val writeHeaderCommand = WriteExtFlashCommand(currentAddress, info)
                    writeHeaderCommand.write(connection)

                    // When the header is written, data lands 32 bytes after address.
                    currentAddress += 32
                }

                for (j in 0 until numFullChunks) {
                    // This only logs. copyOfRange still throws on the short array.
                    if (bytesWritten + 32 > data.size) {
                        logger.d { "out of bounds" }
                    }
                    val writeCommand = WriteExtFlashCommand(
                        currentAddress,
                        data.copyOfRange(bytesWritten, bytesWritten + 32)
                    )
                    writeCommand.write(connection)

                    bytesWritten += 32
                    currentAddress += 32
                }

                // A partial tail is sent alone: length 100 gives 3 full chunks and a final 4
                // bytes.
                if (finalTransmissionSize > 0) {
                    val writeCommandFinal =
                        WriteExtFlashCommand(
                            currentAddress,
                            data.copyOfRange(bytesWritten, bytesWritten + finalTransmissionSize)
                        )
                    writeCommandFinal.write(connection)
                }
            }
    }
}
