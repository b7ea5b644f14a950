package com.fentatec.neuromultiplatform.infrastructure.communication

import com.ditchoom.buffer.ByteOrder
import com.ditchoom.buffer.PlatformBuffer
import com.ditchoom.buffer.allocate
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.MidiMapStructure
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadEepromCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.platformbuffer.toByteArray
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import org.koin.core.component.KoinComponent

// Helpers that read the user or factory MIDI map from the pedal's EEPROM or external flash
// and assemble it into bytes.
class PedalApiImpl(private val connection: WiredDeviceConnection) : PedalApi, KoinComponent, FirmwareUpdateApi {

    companion object {
        var lastCtrlChanged = ""
        var lastSentValue = 0
    }

    /**
     * Never returns null. The result is always 128 bytes, with any unread page left as zeros.
     */
    private suspend fun getEepromMidiMap(midiMap: MidiMapStructure): ByteArray {
        val pages = 4
        var buffer = PlatformBuffer.allocate(128, byteOrder = ByteOrder.BIG_ENDIAN)
        repeat(pages) {
            val offset = it * 32
            // toByte keeps only the low 8 bits, so addresses past 255 wrap around. For example,
            // base 0xF0 plus offset 32 gives 0x10.
            val eepromAddress = (midiMap.userMapAddressHex + offset).toByte()
            val command = ReadEepromCommand(eepromAddress, 32)
            val result = command.writeAndRead(connection, 1)
            if (result.isSuccess) {
                val bytes = result.getOrThrow()
                // Only the first 32 bytes of each reply are copied, so a reply must hold at least
                // 32 bytes.
                buffer.writeBytes(bytes, 0, 32)
            }
            // Pages that could not be read are filled with zeros
            if (result.isFailure) {
                buffer.writeBytes(ByteArray(32) { 0 }, 0, 32)
            }
        }
        return buffer.toByteArray()
    }

    private suspend fun getFlashMidiMap(midiMap: MidiMapStructure): ByteArray? {
        val read: Result<ByteArray>
        val baseAddress: Int
        // A failed header read returns null right away. Only an invalid header leads to the
        // factory map.
        read = readExtFlash(midiMap.userMapAddressHex)
        if (read.isFailure) return null
        val isUserMapCorrect = isMidiMapHeaderCorrect(read.getOrThrow())
        if (isUserMapCorrect) {
            baseAddress = midiMap.userMapAddressHex
        } else {
            // Fall back to the factory map when the user map header is invalid
            if (midiMap.factoryMapAddressHex == null) {
                return null
            }
            val factoryRead = readExtFlash(midiMap.factoryMapAddressHex)
            if (factoryRead.isFailure) return null
            val isFactoryMapCorrect = isMidiMapHeaderCorrect(factoryRead.getOrThrow())
            if (!isFactoryMapCorrect) {
                return null
            }
            baseAddress = midiMap.factoryMapAddressHex
        }

        val pages = 4
        // 4 pages of 32 bytes fill the 128-byte buffer exactly.
        var buffer = PlatformBuffer.allocate(128, byteOrder = ByteOrder.BIG_ENDIAN)
        repeat(pages) {
            val offset = it * 32
            // The map data starts right after the 32-byte header
            val command = ReadExtFlashCommand(baseAddress + 32 + offset)
            val result = command.writeAndRead(connection, 1)
            if (result.isSuccess) {
                val bytes = result.getOrThrow()
                buffer.writeBytes(bytes, 0, 32)
            }
            if (result.isFailure) {
                buffer.writeBytes(ByteArray(32) { 0 }, 0, 32)
            }
        }
        return buffer.toByteArray()
    }
}
