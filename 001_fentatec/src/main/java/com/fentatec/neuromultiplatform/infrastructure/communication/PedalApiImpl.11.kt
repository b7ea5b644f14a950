package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FirmwarePingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.GetExtFlashChecksumCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteBootFileChunkCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteBootFileStartCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.display.DisplayBootExitCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.display.DisplayGetCheckSumCommand
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import org.koin.core.component.KoinComponent

class PedalApiImpl(
    private val connection: WiredDeviceConnection
) : PedalApi, KoinComponent, FirmwareUpdateApi {

    private var hardwareSetup: HardwareSetup? = null
    private var pedalProductId: Int? = null

    override suspend fun getBootMode(): Boolean {
        // A failed read reports not in boot mode.
        val data = writeAndRead(FirmwarePingCommand(), connection).getOrNull() ?: return false

        // An empty answer to the ping is retried once
        val data1 = if (data.isEmpty()) {
            writeAndRead(FirmwarePingCommand(), connection).getOrNull() ?: return false
        } else data

        val firmwareInfo = hardwareSetup?.firmwareInfo ?: return false
        val bootModeInfo = firmwareInfo.bootModeInfo ?: return false
        // Only reached when a setup with boot mode info is present. Otherwise false is returned
        // and bootMode keeps its previous value.
        bootMode = bootModeInfo.isBootMode(data1)

        return bootMode
    }

    override suspend fun isBootModeEnabled(id: Int?): Boolean {
        val data = writeAndRead(FirmwarePingCommand(), connection).getOrNull() ?: return false

        // An empty answer to the ping is retried once
        val extractedData = if (data.isEmpty()) {
            writeAndRead(FirmwarePingCommand(), connection).getOrNull() ?: return false
        } else data

        // The id argument takes precedence over the stored product id. For unlisted ids the
        // fallback checks only the stored id, with null counting as 0 and so giving false.
        return when (id ?: pedalProductId) {
            515, 512, 513, 528, 514 -> extractedData[0] == 0x32.toByte() && extractedData[1] == 0x04.toByte()

            // Bytes compare signed here, so a second byte from 0x80 up fails the >= test.
            768 -> extractedData[0] == 0x32.toByte() && extractedData[1] >= 3

            769, 770, 771, 772, 773 -> extractedData[0] == 0x42.toByte() && extractedData[1] >= 3

            774, 1024, 776 -> extractedData[0] == 0x42.toByte() && extractedData[1] >= 2

            else -> {
                (pedalProductId ?: 0) > 1000
            }
        }
    }

    override suspend fun writeBootFileStart() {
        write(WriteBootFileStartCommand(), connection)
    }

    override suspend fun writeBootFileChunk(chunk: ByteArray): Boolean {
        write(WriteBootFileChunkCommand(chunk), connection)
        return true
    }

    override suspend fun getExternalFlashChecksum(address: Int, size: Int): Int {
        // 0 stands for both a failed read and an answer whose first byte does not match.
        val data = writeAndRead(GetExtFlashChecksumCommand(address, size), connection).getOrNull() ?: return 0
        var output = 0
        if (data[0].toInt() == 57) {
            // Big-endian 16-bit value. Masking stops sign extension, e.g. 0x12, 0xF4 gives
            // 0x12*256 + 0xF4 = 4852 rather than a negative sum.
            output += (data[1].toInt() and 0xFF) * 256
            output += (data[2].toInt() and 0xFF)
        }
        return output
    }


    override suspend fun displayChecksum(): Int {
        val data = writeAndRead(DisplayGetCheckSumCommand(), connection).getOrNull() ?: return 0
        var output = 0
        // Requires at least three bytes and the 0xD3 marker; anything else yields 0.
        if (data.size > 2 && data[0] == 0xD3.toByte()) {
            output += (data[1].toInt() and 0xFF) * 256
            output += (data[2].toInt() and 0xFF)
        }
        return output
    }

    override suspend fun displayBootExit() {
        write(DisplayBootExitCommand(), connection)
    }
}
