package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import java.util.Locale
import org.koin.core.component.KoinComponent

class PedalApiImpl :
    PedalApi, KoinComponent, FirmwareUpdateApi {
    override suspend fun getPreset(address: Int, index: Int?): PresetInfo? {
        val presetHeaderResult = readExtFlash(address)
        return presetHeaderResult.fold(
            onSuccess = { header ->
                val presetData = ArrayList<Byte>()
                val presetName = ArrayList<Byte>()

                if (
                    header[0] != (-18).toByte() ||
                    header[1] != 55.toByte()
                ) {
                    return@fold null
                }

                // Preset size is stored little-endian in header bytes 2 and 3
                val presetByteSize = (header[3].toUByte().toInt() shl 8) +
                    header[2].toUByte().toInt()

                val partitions = presetByteSize / 32
                val extra = presetByteSize - (partitions * 32)

                var successfulPresetRead = true
                for (i in 1..partitions) {
                    // The data chunks follow the 32-byte header, so chunk i is read at address +
                    // i*32. For a size of 70 there are 2 full chunks (at +32 and +64) and 6 extra
                    // bytes at +96.
                    val presetRead = readExtFlash(address + (i * 32))
                    val success = presetRead.fold(
                        onSuccess = { data ->
                            for (b in data.slice(0..31)) {
                                presetData.add(b)
                            }
                            true
                        }, onFailure = { _ ->
                            false
                        }
                    )
                    // If any chunk read fails, the whole preset is dropped and the method returns
                    // null.
                    if (!success) {
                        successfulPresetRead = false
                        break
                    }
                }

                if (successfulPresetRead && extra > 0) {
                    val presetRead = readExtFlash(address + ((partitions + 1) * 32))
                    val success = presetRead.fold(
                        onSuccess = { data ->
                            for (b in data.slice(0..<extra)) {
                                presetData.add(b)
                            }
                            true
                        }, onFailure = { _ ->
                            false
                        }
                    )
                    if (!success) {
                        successfulPresetRead = false
                    }
                }

                if (!successfulPresetRead) {
                    return@fold null
                }

                val hasName = header[6] == 1.toByte()
                var presetNameString: String? = null

                if (hasName) {
                    // The name block starts right after the data and is not 32-aligned. For a size
                    // of 70 it is read at address + 102.
                    val presetRead = readExtFlash(address + 32 + presetByteSize)
                    val success = presetRead.fold(
                        onSuccess = { data ->
                            presetName.addAll(data.slice(0..31))
                            true
                        }, onFailure = { _ ->
                            false
                        }
                    )
                    if (!success) {
                        return@fold null
                    }

                    presetNameString = presetName.joinToString("", transform = { it.toInt().toChar().toString() })
                        .replace("[^\\x20-\\x7E].*".toRegex(), "")
                        .trim()
                        .replace("\\s{4,}.*".toRegex(), "")
                }

                val presetDefaultName = index?.let { "User Preset #${it + 1}" }.orEmpty()
                PresetInfo(
                    name = if (presetNameString.isNullOrEmpty()) presetDefaultName else presetNameString,
                    nameData = presetName.toByteArray(),
                    data = presetData.toByteArray(),
                    presetVersion = 0xFF and header[7].toInt()
                )
            }, onFailure = { _ ->
                null
            }
        )
    }

    private fun ByteArray.toHexString(size: Int): String {
        // The size argument counts hex chars (two per byte), so size*2 keeps every byte.
        // Locale.ROOT keeps the case mapping independent of the device locale.
        return joinToString("", transform = { "%02x".format(it) })
            .slice(0 until size)
            .uppercase(Locale.ROOT)
    }

    private suspend inline fun StringBuilder.appendBackupUserPresets(
        structure: BackupStructure,
        reportProgress: () -> Unit
    ): StringBuilder {
        val presetNamesList = ArrayList<String>()
        val dataBuilder = this

        for (index in 0 until structure.userPresetCount) {
            // User preset slots are 4096 bytes apart. Index 2 starts at start + 8192.
            val address = structure.userPresetStartAddress + (index * 4096)
            val preset = getPreset(address, null)
            // The slot number is 1-based and zero-padded, so index 4 gives "005". LOCATION stays
            // 0-based.
            val presetSlotNumber = (index + 1).toString().padStart(3, '0')
            if (preset != null) {
                reportProgress()

                val presetByteSize = preset.data.size

                dataBuilder.append("START_DATA")
                dataBuilder.appendLine()
                dataBuilder.append("USER_PRESET;")
                dataBuilder.appendLine()
                dataBuilder.append("LOCATION=$index;")
                dataBuilder.appendLine()
                dataBuilder.append("SIZE=$presetByteSize;")
                dataBuilder.appendLine()

                if (preset.name.isNullOrBlank()) {
                    dataBuilder.append("NAME=NONAME;")
                    dataBuilder.appendLine()
                } else {
                    // The name comes from a 32-byte block, so the NUL padding count is never
                    // negative.
                    val presetName = "${preset.name}${("\u0000".repeat(32 - preset.name!!.length))};"
                    dataBuilder.append("NAME=$presetName")
                    dataBuilder.appendLine()
                }

                // VERSION is written only for these product ids.
                if (
                    structure.productId == 270 ||
                    structure.productId == 280 ||
                    structure.productId == 281
                ) {
                    dataBuilder.append("VERSION=${preset.presetVersion};")
                    dataBuilder.appendLine()
                }

                val content = StringBuilder().apply {
                    append(preset.data.toHexString(preset.data.size * 2))
                    // Name hex is appended only when a name is shown, and SIZE counts the data
                    // bytes alone.
                    if (!preset.name.isNullOrBlank()) {
                        append(preset.nameData.toHexString(preset.nameData.size * 2))
                    }
                }

                dataBuilder.append("$content;")
                dataBuilder.appendLine()
                dataBuilder.append("END_DATA")
                dataBuilder.appendLine()

                presetNamesList.add("Preset $presetSlotNumber - ${preset.name?.trim()}")
            } else {
                presetNamesList.add("Preset $presetSlotNumber - empty")
            }
        }

        // Selector presets are read only when a start address exists, and they are left out of the
        // name list.
        structure.selectorPositionStartAddress?.let {
            for (p in structure.selectorPositions.indices) {
                val address =
                    it + (p * 4096)
                val preset = getPreset(address, null)

                if (preset != null) {
                    reportProgress()

                    val presetByteSize = preset.data.size

                    dataBuilder.append("START_DATA")
                    dataBuilder.appendLine()
                    dataBuilder.append("USER_PRESET_SELECTOR;")
                    dataBuilder.appendLine()
                    dataBuilder.append("LOCATION=$p;")
                    dataBuilder.appendLine()
                    dataBuilder.append("SIZE=$presetByteSize;")
                    dataBuilder.appendLine()

                    if (preset.name.isNullOrBlank()) {
                        dataBuilder.append("NAME=NONAME;")
                        dataBuilder.appendLine()
                    } else {
                        // Unlike user presets, selector names are trimmed and not NUL-padded.
                        dataBuilder.append("NAME=${preset.name?.trim()};")
                        dataBuilder.appendLine()
                    }

                    val content = StringBuilder().apply {
                        append(preset.data.toHexString(preset.data.size * 2))
                        if (!preset.name.isNullOrBlank()) {
                            append(preset.nameData.toHexString(preset.nameData.size * 2))
                        }
                    }

                    dataBuilder.append("$content;")
                    dataBuilder.appendLine()
                    dataBuilder.append("END_DATA")
                    dataBuilder.appendLine()
                }
            }
        }

        if (presetNamesList.isNotEmpty()) {
            dataBuilder.append("\r\nPreset Name List").appendLine()
        }

        for (n in presetNamesList) {
            dataBuilder.append(n).appendLine()
        }

        return dataBuilder
    }
}
