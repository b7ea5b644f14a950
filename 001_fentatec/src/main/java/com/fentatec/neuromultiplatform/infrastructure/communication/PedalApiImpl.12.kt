package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateRepo
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FirmwarePingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.GetChecksumCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.communication.command.display.DisplayBootCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.display.DisplayEraseCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.display.DisplayWriteCommand
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlin.math.max

import org.koin.core.component.KoinComponent

class PedalApiImpl(
    private val connection: WiredDeviceConnection
) : PedalApi, KoinComponent, FirmwareUpdateApi {

    private var hardwareSetup: HardwareSetup? = null

    override suspend fun displayWrite(subData: ByteArray, displayId: Int) {
        // Inputs shorter than 64 bytes send nothing. Only the first 64 bytes are sent, as two
        // 32-byte writes at offsets 0x00 and 0x20, and any extra bytes are dropped.
        if (subData.size < 64) return
        val chunked = subData.chunked(32)
        DisplayWriteCommand(chunked[0], 0x00, displayId).write(connection)
        DisplayWriteCommand(chunked[1], 0x20, displayId).write(connection)
    }

    override suspend fun displayBoot(): Boolean {
        val result = DisplayBootCommand().writeAndRead(connection)
        // Booting counts as successful only when the reply has more than one byte and starts with
        // 0xD8.
        return when (val data = result.getOrNull()) {
            null -> false
            else -> data.size > 1 && data[0] == 0xD8.toByte()
        }
    }

    override suspend fun displayErase(): Boolean {
        DisplayEraseCommand().write(connection)
        // No reply is read, so this returns true whenever the write returns.
        return true
    }

    override suspend fun getChecksum(): Int {
        val result = GetChecksumCommand().writeAndRead(connection)
        val data = result.getOrNull() ?: return 0

        return when {
            data[0] == 0x35.toByte() -> {
                // Masking undoes sign extension, so the bytes 0x12 and 0xAB give 0x12AB, which is
                // 4779.
                val msb = data[1].toInt() and 0xFF
                val lsb = data[2].toInt() and 0xFF
                (msb shl 8) + lsb
            }
            else -> 0
        }
    }

    override suspend fun updateFirmware(firmwareFile: String, forceProductType: Int?): FirmwareUpdateResponse {
        // With no hardware setup, no update is attempted.
        if (this.hardwareSetup == null) return FirmwareUpdateResponse(false, "Device undefined")
        return FirmwareUpdateRepo(this.hardwareSetup!!, this, forceProductType).run {
            runUpdate(firmwareFile, getBootMode())
        }
    }

    override fun getIsNemesisADT(): Boolean =
        (this.hardwareSetup?.productID == 0x0104 && this.hardwareSetup?.usbPID == 0x0203)

    override suspend fun getFirmwareVersion(): String {
        val firmwareVersionOffset = this.hardwareSetup
            ?.firmwareInfo
            ?.firmwareVersionOffset ?: return "0.0"
        val data = FirmwarePingCommand().writeAndRead(connection).getOrNull() ?: return "0.0"
        val offset = getFirmwareVersionOffset(firmwareVersionOffset)
        // Both offsets must lie inside the reply, otherwise "0.0" is returned. Bytes 3 and 7 give
        // "3.07".
        if (data.size <= max(offset.first, offset.second)) return "0.0"
        return "${data[offset.first]}.${data[offset.second].toString().padStart(2, '0')}"
    }

    // Splits the array into consecutive pieces of at most `size` bytes.
    private fun ByteArray.chunked(size: Int): List<ByteArray> {
        // With 70 bytes and a size of 32, this gives pieces of 32, 32 and 6 bytes.
        return this.indices.step(size).map {
            val start = it
            val end = minOf(start + size, this.size)
            this.copyOfRange(start, end)
        }
    }
}
