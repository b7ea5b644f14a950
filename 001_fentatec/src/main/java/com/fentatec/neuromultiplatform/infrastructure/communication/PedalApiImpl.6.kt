package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteEepromCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import org.koin.core.component.KoinComponent

class PedalApiImpl(
    private val connection: WiredDeviceConnection
) : PedalApi, KoinComponent, FirmwareUpdateApi {

    // Parses a backup string into its blocks and writes each known block to the pedal.
    override suspend fun loadBackup(backupString: String, backupStructure: BackupStructure): Result<Unit> {
        if (!PRODUCT_ID_WITH_BACKUP_CAPABILITY.contains(backupStructure.productId)) {
            return Result.Error(ErrorEntity.Unknown)
        }

        val begin = "START_DATA"
        val end = "END_DATA"
        val delimeter = "@"
        var data = backupString.replace(begin, delimeter)
        data = data.replace(end, "")
        data = data.replace("\r\n", "")
        data = data.replace("\n", "")
        val tokens = data.split(delimeter)

        for (block in tokens) {
            val info = block.split(";")
            val structInfo = info.getOrNull(0)

            if (structInfo?.endsWith("BACKUP_INFO") == true) {
                val productId = getNamedInt(info.getOrNull(1), "PRODUCT_ID")
                if (productId == null || productId != backupStructure.productId) {
                    return Result.Error(ErrorEntity.Unknown)
                }
            }

            if (structInfo?.endsWith("USER_MIDI_CC_MAP") == true) {
                val size = getNamedInt(info.getOrNull(1), "SIZE")
                val data = parseStringToBytes(info.getOrNull(2), size)
                val startAddress = backupStructure.userMapAddressHex
                if (startAddress == null || data == null || size == null || size < 0) {
                    return Result.Error(ErrorEntity.Unknown)
                }
                writeExtFlashBlock(backupStructure.productId, data, startAddress, size, 0xCF92, true, listOf(), false)
            }

            if (structInfo?.endsWith("USER_GLOBALS") == true) {
                val size = getNamedInt(info.getOrNull(1), "SIZE")
                val data = parseStringToBytes(info.getOrNull(2), size)
                val startAddress = backupStructure.userGlobalAddress
                if (startAddress == null || data == null || size == null || size < 0) {
                    return Result.Error(ErrorEntity.Unknown)
                }
                writeExtFlashBlock(backupStructure.productId, data, startAddress, size, 0xAA87, true, listOf(), false)
            }

            if (structInfo?.endsWith("USER_EEPROM") == true) {
                val size = getNamedInt(info.getOrNull(1), "SIZE")
                val data = parseStringToBytes(info.getOrNull(2), size)
                val eepromLength = backupStructure.userEepromLength
                if (eepromLength == null || data == null || data.size < (eepromLength + 31) / 32 * 32) {
                    return Result.Error(ErrorEntity.Unknown)
                }
                for (i in 0..< eepromLength step 32) {
                    val partialData = data.sliceArray(i..< i + 32)
                    val command: PedalCommand = WriteEepromCommand(i.toByte(), 32, partialData)
                    command.write(connection)
                }
            }

            if (structInfo?.endsWith("USER_PRESET") == true) {
                val presetValidator = if (backupStructure.productId == 0x00A3) {
                    0xBB76
                } else {
                    0xEE37
                }
                val presetLocation = getNamedInt(info.getOrNull(1), "LOCATION")
                var size = getNamedInt(info.getOrNull(2), "SIZE")
                var name = info.getOrNull(3)?.replace("NAME=", "")
                val includesName = name != null && name != "" && name != "NONAME"
                var version: Int? = 0
                if (includesName) {
                    size = size?.plus(32)
                }
                val data =
                    if (backupStructure.productId == 0x010E || backupStructure.productId == 0x0118 || backupStructure.productId == 0x0119) {
                        version = getNamedInt(info.getOrNull(4), "VERSION")
                        parseStringToBytes(info.getOrNull(5), size)
                    } else {
                        parseStringToBytes(info.getOrNull(4), size)
                    }
                if (presetLocation == null || size == null || version == null || data == null ||
                    presetLocation < 0 || size < 0
                ) {
                    return Result.Error(ErrorEntity.Unknown)
                }
                val startAddress = backupStructure.userPresetStartAddress + presetLocation * 4096
                val param = FirmwareUpdateApi.ParamBase.ParamByte(version.toByte())
                writeExtFlashBlock(backupStructure.productId, data, startAddress, size, presetValidator, true, listOf(param), includesName)
            }

            if (structInfo?.endsWith("USER_PRESET_SELECTOR") == true) {
                val presetLocation = getNamedInt(info.getOrNull(1), "LOCATION")
                var size = getNamedInt(info.getOrNull(2), "SIZE")
                val name = info.getOrNull(3)?.replace("NAME=", "")
                val includesName = name != null && name != "" && name != "NONAME"
                if (includesName) {
                    size = size?.plus(32)
                }
                val data = parseStringToBytes(info.getOrNull(4), size)
                val startAddress = backupStructure.selectorPositionStartAddress
                if (presetLocation == null || size == null || startAddress == null || data == null ||
                    presetLocation < 0 || size < 0
                ) {
                    return Result.Error(ErrorEntity.Unknown)
                }
                val address = startAddress + presetLocation * 4096
                writeExtFlashBlock(backupStructure.productId, data, address, size, 0xEE37, true, listOf(), includesName)
            }
        }
        return Result.Success(Unit)
    }

    private fun calculateChecksum(toCalculate: ByteArray, length: Int = -1): Int {
        val bytesToCalculate = if (length == -1) toCalculate.size else length
        var retval: Short = 0
        for (i in 0 until bytesToCalculate) {
            retval = (retval + (toCalculate[i].toInt() and 255)).toShort()
        }
        return retval.toInt() and 65535
    }

}
