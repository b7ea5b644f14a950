package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent

class PedalApiImpl : PedalApi, KoinComponent, FirmwareUpdateApi {

    /**
     * Builds the text of a pedal backup: the header, the user MIDI map, the user global data,
     * the user EEPROM blocks, the user presets and the selector presets.
     */
    override suspend fun getBackup(backupStructure: BackupStructure): Result<String> {
        val backup = StringBuilder()

        if (backupStructure.productId !in PRODUCT_ID_WITH_BACKUP_CAPABILITY) return Result.Error(ErrorEntity.Unknown)
        backup.apply {
            appendLine("START_DATA")
            appendLine("BACKUP_INFO;")
            appendLine("PRODUCT_ID=${backupStructure.productId};")
            appendLine("END_DATA")

        }

        var backupInTime = false

        val builder = backup.appendBackupUserMidi(backupStructure.userMapAddressHex) { backupInTime = true }
            .appendBackupUserGlobal(backupStructure.userGlobalAddress) { backupInTime = true }

        backupStructure.userEepromLength?.let { length ->
            val blocks = length / 32
            builder.append("START_DATA").appendLine()
                .appendLine("USER_EEPROM;")
                .appendLine("SIZE=${length};")
            val contentBuilder = StringBuilder()
            var address = 0

            // Only whole 32-byte blocks are read. For example, a length of 100 gives 3 blocks (96
            // bytes), while SIZE still records 100.
            repeat(blocks) {
                val blockData = readExtEeprom(
                    address = address.toByte(),
                    length = 32
                )

                // An empty read of any block aborts the whole backup.
                if (blockData.isEmpty()) return Result.Error(ErrorEntity.Unknown)

                address += 32
                backupInTime = true
                // Each 32-byte block becomes 64 hex characters.
                contentBuilder.append(blockData.toHexString(64))
            }
            builder.appendLine("${contentBuilder};").append("END_DATA").appendLine()
        }

        val presetNames = mutableListOf<String>()

        for (i in 0 until backupStructure.userPresetCount) {
            // Preset slots are 4096 bytes apart, so slot 2 starts at the start address plus 8192.
            val userPreset = getPreset(
                backupStructure.userPresetStartAddress + i * 4096,
                index = null
            )
            // The list index is one-based and zero-padded (i = 4 gives "005"), while LOCATION
            // stays zero-based.
            val presetIndex = "${i + 1}".padStart(3, '0')

            userPreset?.let {
                backupInTime = true
                val bytesCount = it.data.size
                builder.appendLine("START_DATA")
                    .appendLine("USER_PRESET;")
                    .appendLine("LOCATION=${i};")
                    .appendLine("SIZE=${bytesCount};")

                if (!it.name.isNullOrBlank()) {
                    // The name must be at most 32 characters. It is padded with NUL to exactly 32.
                    val padding = "\u0000".repeat(32 - it.name.length)
                    builder.appendLine("NAME=${it.name}${padding};")
                } else {
                    builder.appendLine("NAME=NONAME;")
                }
                // VERSION is written only for product ids 270, 280 and 281.
                if (backupStructure.productId == 270 ||
                    backupStructure.productId == 280 ||
                    backupStructure.productId == 281
                ) {
                    builder.append("VERSION=${it.presetVersion};").appendLine()
                }
                val contentBuilder = StringBuilder()
                contentBuilder.append(it.data.toHexString(it.data.size * 2))
                // add name bytes
                if (!it.name.isNullOrBlank()) contentBuilder.append(it.nameData.toHexString(it.nameData.size * 2))
                builder.appendLine("$contentBuilder;").append("END_DATA").appendLine()
                presetNames.add("Preset $presetIndex - ${it.name?.trim()}")
            } ?: presetNames.add("Preset $presetIndex - empty")
        }

        backupStructure.selectorPositionStartAddress?.let {
            // Selector slots are also 4096 bytes apart. Empty ones are skipped and do not appear
            // in the name list.
            for (i in backupStructure.selectorPositions.indices) {
                val userPreset = getPreset(it + i * 4096, index = null)
                if (userPreset != null) {
                    backupInTime = true
                    val bytesCount = userPreset.data.size

                    builder.appendLine("START_DATA")
                        .appendLine("USER_PRESET_SELECTOR;")
                        .appendLine("LOCATION=${i};")
                        .appendLine("SIZE=${bytesCount};")

                    // Selector names are trimmed rather than padded to 32.
                    if (!userPreset.name.isNullOrBlank()) builder
                        .appendLine("NAME=${userPreset.name.trim()};")
                    else builder.appendLine("NAME=NONAME;")

                    val contentBuilder = StringBuilder()
                    contentBuilder.append(userPreset.data.toHexString(userPreset.data.size * 2))
                    // add name bytes
                    if (!userPreset.name.isNullOrBlank())
                        contentBuilder.append(
                            userPreset.nameData.toHexString(userPreset.nameData.size * 2)
                        )
                    builder.appendLine("$contentBuilder;").append("END_DATA").appendLine()
                }

            }
        }

        if (presetNames.isNotEmpty()) builder.appendLine("\r\nPreset Name List")
        presetNames.forEach { builder.appendLine(it) }
        // All "\n" line endings become "\r\n" here. A backup in which no section read any data is
        // reported as an error, even though the header was written.
        return if (backupInTime) Result.Success(backup.toString().replace("\n", "\r\n"))
        else Result.Error(ErrorEntity.Unknown)
    }

}
