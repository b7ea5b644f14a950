package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import org.koin.core.component.KoinComponent

class PedalApiImpl() : PedalApi, KoinComponent, FirmwareUpdateApi {

    /**
     * Appends a USER_MIDI_CC_MAP section and returns the same builder for chaining; a null
     * address, a failed header read or a bad header leaves it unchanged.
     */
    private suspend fun StringBuilder.appendBackupUserMidi(userMapAddressHex: Int?, onSuccess: () -> Unit = {}): StringBuilder {
        if (userMapAddressHex != null) {
            var readLength = 0
            val midiMapReadBytes = readExtFlash(userMapAddressHex).getOrElse { return this }
            if (midiMapReadBytes.isMidiMapHeaderCorrect()) {
                onSuccess.invoke()
                // Header bytes 2 and 3 hold the size little-endian, e.g. 0x40 and 0x01 give 0x0140
                // = 320.
                val size = ((midiMapReadBytes[3].toInt() and 0xFF) shl 8) + (midiMapReadBytes[2].toInt() and 0xFF)
                appendLine("START_DATA")
                appendLine("USER_MIDI_CC_MAP;")
                appendLine("SIZE=$size;")
                // The map data follows the 32 byte header; failed reads are filled with zeros
                val chunk = StringBuilder()
                var address = userMapAddressHex + 32
                // Reads go in whole 32 byte steps, so a size of 40 reads 64 bytes.
                while (readLength < (size)) {
                    val midiRead = readExtFlash(address).getOrDefault(ByteArray(32))
                    chunk.append(midiRead.toHexString(64))
                    address+= 32
                    readLength += 32
                }
                appendLine("$chunk;")
                appendLine("END_DATA")
            }
        }
        return this
    }

    private suspend fun StringBuilder.appendBackupUserGlobal(userGlobalAddress: Int?, onSuccess: () -> Unit = {}): StringBuilder {
        if (userGlobalAddress != null) {
            var readLength = 0
            val midiMapReadBytes = readExtFlash(userGlobalAddress).getOrElse { return this }
            // Any non-empty header is accepted; its size is decoded the same way as the MIDI
            // map's.
            if (midiMapReadBytes.isNotEmpty()) {
                onSuccess.invoke()
                val size = ((midiMapReadBytes[3].toInt() and 0xFF) shl 8) + (midiMapReadBytes[2].toInt() and 0xFF)
                appendLine("START_DATA")
                appendLine("USER_GLOBALS;")
                appendLine("SIZE=$size;")
                // The global data follows the 32 byte header; failed reads are filled with zeros
                val chunk = StringBuilder()
                var address = userGlobalAddress + 32
                while (readLength < (size)) {
                    val midiRead = readExtFlash(address).getOrDefault(ByteArray(32))
                    chunk.append(midiRead.toHexString(64))
                    address+= 32
                    readLength += 32
                }
                appendLine("$chunk;")
                appendLine("END_DATA")
            }
        }
        return this
    }

    private suspend inline fun StringBuilder.appendBackupUserEeprom(
        userEepromLength: Int?,
        onSuccess: () -> Unit = {},
        onError: () -> Unit = {}
    ): StringBuilder {
        if (userEepromLength != null) {
            val blockSize = 32
            // Only whole blocks are read
            val blocks = userEepromLength / blockSize
            appendLine("START_DATA")
            appendLine("USER_EEPROM;")
            // SIZE reports the full length, e.g. 100, while only 3 blocks (96 bytes) are read.
            appendLine("SIZE=$userEepromLength;")
            val chunk = StringBuilder()
            var address = 0
            var block = 0
            while (block < blocks) {
                val eepromData = readExtEeprom(address.toByte(), blockSize)
                // An empty read still counts as a block: onError and then onSuccess both run and
                // the address advances.
                if (eepromData.isEmpty()) {
                    onError.invoke()
                }
                address+= blockSize
                onSuccess.invoke()
                chunk.append(eepromData.toHexString(64))
                block++
            }
            appendLine("$chunk;")
            appendLine("END_DATA")
        }
        return this
    }
}
