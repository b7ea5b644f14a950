package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.infrastructure.communication.command.BootExitCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.BootResetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EnterBootModeCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseExtFlashBlockCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FirmwarePingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteBootFileStartCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.delay
import org.koin.core.component.KoinComponent

class HubApiImpl : HubApi, KoinComponent, FirmwareUpdateApi {
    private val connection: WiredDeviceConnection
    private var hardwareSetup: HardwareSetup? = null

    override suspend fun writeExtFlash(address: Int, data: ByteArray) {
        // Always erase before write
        eraseBlocks(address, data.size)

        // Write in 32-byte chunks
        val chunkSize = 32
        // For example, 70 bytes give 2 full blocks at address and address + 32, then 6 remaining
        // bytes padded with 26 zeros at address + 64.
        val numFullBlocks = data.size / chunkSize
        val remainingBytes = data.size % chunkSize
        // Write full 32-byte blocks
        for (i in 0 until numFullBlocks) {
            val chunk = data.slice(i * chunkSize until (i + 1) * chunkSize).toByteArray()
            val command = WriteExtFlashCommand(address = address + i * chunkSize, data = chunk)
            command.write(connection)
        }

        // Handle any remaining bytes by padding to 32 bytes
        if (remainingBytes > 0) {
            val remainingData = data.slice(
                numFullBlocks * chunkSize until
                        numFullBlocks * chunkSize + remainingBytes
            ).toByteArray()
            // Pad with zeros to make it 32 bytes
            val paddedData = remainingData + ByteArray(chunkSize - remainingBytes)
            val command = WriteExtFlashCommand(
                address = address + numFullBlocks * chunkSize,
                data = paddedData
            )
            command.write(connection)
        }
    }

    override suspend fun getFirmwareVersion(): String {
        // With no hardware setup or firmware info, this returns "0.0" without sending a ping.
        val firmwareVersionOffset =
            hardwareSetup?.firmwareInfo?.firmwareVersionOffset ?: return "0.0"

        val pingCommand = FirmwarePingCommand()
        val response = pingCommand.writeAndRead(connection)

        // A failed ping also reports "0.0".
        val data = response.getOrNull() ?: return "0.0"
        val fvOffset = getFirmwareVersionOffset(firmwareVersionOffset)
        val requiredMinimumSize = maxOf(
            fvOffset.first,
            fvOffset.second
        )

        // Both offsets must index into data, so its size must exceed the larger one. For example,
        // offsets 5 and 6 need at least 7 bytes.
        if (data.size <= requiredMinimumSize) {
            println("HubApi.getFirmwareVersion: short ping response size=${data.size}, requiredIndex=$requiredMinimumSize")
            return "0.0"
        }

        val v1 = data[fvOffset.first].toInt()
        val v2 = data[fvOffset.second].toInt()
        // The minor part is zero-padded to two digits, so bytes 1 and 5 give "1.05".
        return "$v1.${v2.toString().padStart(2, '0')}"
    }

    override suspend fun eraseExtFlashBlock(address: Int) {
        val command = EraseExtFlashBlockCommand(address)
        command.writeAndRead(connection)
    }

    override suspend fun enterBootMode(): Boolean {
        val bootModeCommand = EnterBootModeCommand()
        val response = bootModeCommand.writeAndRead(connection)
        val data = response.getOrNull() ?: return false

        if (data.isEmpty()) return false

        val firmwareMode = data[0].toInt()
        // The result is kept in bootMode as well as returned. Byte 51 is the only value that
        // counts as boot mode.
        bootMode = firmwareMode == 51
        return bootMode
    }

    override suspend fun bootReset() {
        val bootModeCommand = BootResetCommand()
        bootModeCommand.write(connection)
    }

    override suspend fun refreshDevices() {
    }

    override suspend fun bootExit() {
        val bootExitCommand = BootExitCommand()
        bootExitCommand.write(connection)

        // The exit command is sent without reading a reply, so this waits 100 ms before querying
        // the mode again.
        delay(100)

        getBootMode()
    }

    override suspend fun writeBootFileStart() {
        val writeBootFileStartCommand = WriteBootFileStartCommand()
        writeBootFileStartCommand.write(connection)
    }

    override suspend fun eraseFlash(): Boolean {
        val eraseCommand = EraseFlashCommand()
        val response = eraseCommand.writeAndRead(connection).getOrNull() ?: return false

        if (response.isEmpty()) return false
        // Only 0x37 as the first byte counts as success. A failed or empty response returns false.
        return response[0].toInt() == 0x37
    }
}
