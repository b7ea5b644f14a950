package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.HubEngineNames
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseExtFlashBlockCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FactoryResetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import org.koin.core.component.KoinComponent

class HubApiImpl(private val connection: WiredDeviceConnection) : KoinComponent,
    HubApi, FirmwareUpdateApi {

    /**
     * Product-specific bytes select engine names. Each byte is masked with 255 so it is read
     * unsigned, and an index past the name table gives "".
     */
    override fun parseEngineName(productId: Int, data: List<Byte>): String {
        // Empty data returns "" even for products that have a fixed name, such as 249.
        if (data.isEmpty()) return ""
        when (productId) {
            240, 241, 242 -> {
                if (data.size < 9) return ""
                val effect = data[8].toInt() and 255
                return if (effect < HubEngineNames.modulationEffects.size) HubEngineNames.modulationEffects[effect] else ""
            }

            243 -> {
                if (data.size < 8) return ""
                val effect = data[7].toInt() and 255
                return if (effect < HubEngineNames.tremoloEffects.size) HubEngineNames.tremoloEffects[effect] else ""
            }

            244, 245, 246 -> {
                if (data.size < 18) return ""
                var lEffect = data[4].toInt() and 255
                var rEffect = data[17].toInt() and 255
                // Values above 49 are clamped to index 49 before the table lookup.
                if (lEffect > 49) lEffect = 49
                if (rEffect > 49) rEffect = 49
                val lName =
                    if (lEffect < HubEngineNames.distortionEngines.size) HubEngineNames.distortionEngines[lEffect] else ""
                val rName =
                    if (rEffect < HubEngineNames.distortionEngines.size) HubEngineNames.distortionEngines[rEffect] else ""
                return "$lName / $rName"
            }

            247 -> {
                val engine = data[0].toInt() and 255
                return if (engine < HubEngineNames.trueSpringEffects.size) HubEngineNames.trueSpringEffects[engine] else ""
            }

            248 -> {
                if (data.size < 42) return ""
                val filterOptions1 = data[41].toInt() and 255
                // Only the low 5 bits of byte 41 hold the filter type, giving a range of 0 to 31.
                val filterType = filterOptions1 and 31
                return if (filterType < HubEngineNames.c4FilterTypes.size) HubEngineNames.c4FilterTypes[filterType] else ""
            }

            249 -> {
                return "Synth"
            }

            250, 251 -> {
                // Multiband Processor
                return "Multiband Processor"
            }

            252 -> {
                if (data.size < 64) return ""
                val config = data[63].toInt() and 255
                return when (config) {
                    0 -> "Single Compressor"
                    1 -> "Series A/B Compressors"
                    2 -> "Parallel A/B Compressors"
                    3 -> "2-Band A/B Compressors"
                    4 -> "Dual Mono Compressors"
                    5 -> "Single - Ext. Sidechain"
                    else -> ""
                }
            }

            260 -> {
                // Nemesis
                val effect = data[0].toInt() and 255
                return if (effect < HubEngineNames.nemesisEngines.size) HubEngineNames.nemesisEngines[effect] else ""
            }

            262 -> {
                // Ventris
                if (data.size < 23) return ""
                val engineA = data[0].toInt() and 255
                val engineB = data[22].toInt() and 255
                val engineAName =
                    if (engineA < HubEngineNames.ventrisEngines.size) HubEngineNames.ventrisEngines[engineA] else ""
                val engineBName =
                    if (engineB < HubEngineNames.ventrisEngines.size) HubEngineNames.ventrisEngines[engineB] else ""
                return "$engineAName / $engineBName"
            }

            263 -> {
                // Collider
                if (data.size < 19) return ""
                val engineA = data[0].toInt() and 255
                val engineB = data[18].toInt() and 255
                val engineAName =
                    if (engineA < HubEngineNames.colliderEngines.size) HubEngineNames.colliderEngines[engineA] else ""
                val engineBName =
                    if (engineB < HubEngineNames.colliderEngines.size) HubEngineNames.colliderEngines[engineB] else ""
                return "$engineAName / $engineBName"
            }

            264 -> {
                // Encounter
                if (data.size < 23) return ""
                val engineA = data[0].toInt() and 255
                val engineB = data[22].toInt() and 255
                val engineAName =
                    if (engineA < HubEngineNames.encounterEngines.size) HubEngineNames.encounterEngines[engineA] else ""
                val engineBName =
                    if (engineB < HubEngineNames.encounterEngines.size) HubEngineNames.encounterEngines[engineB] else ""
                return "$engineAName / $engineBName"
            }

            270 -> {
                if (data.size < 83) return ""
                val options = data[80].toInt() and 255
                val options2 = data[82].toInt() and 255
                // Bit 4 of byte 80 is the left configuration, bit 5 is the right configuration,
                // and bit 0 of byte 82 selects split mode. In stereo mode only the left
                // configuration is used.
                val configL = options shr 4 and 1
                val configR = options shr 5 and 1
                val split = options2 and 1
                if (split == 0) {
                    return if (configL == 0) "Stereo Parallel Filters" else "Stereo Series Filters"
                } else {
                    if (configL == 0 && configR == 0) return "2 Channel Parallel/Parallel"
                    if (configL == 0 && configR == 1) return "2 Channel Parallel/Series"
                    if (configL == 1 && configR == 0) return "2 Channel Series/Parallel"
                    if (configL == 1 && configR == 1) return "2 Channel Series/Series"
                }
                return ""
            }

            280 -> {
                // Lo-Fi
                return "Lo-Fi"
            }

            281 -> {
                // Pathways
                val engine = data[0].toInt() and 255
                val type = data[13].toInt() and 255
                val reverbEngine =
                    if (engine < HubEngineNames.pathwaysReverbEngines.size) HubEngineNames.pathwaysReverbEngines[engine] else ""
                val tremType =
                    if (type < HubEngineNames.pathwaysTremoloTypes.size) HubEngineNames.pathwaysTremoloTypes[type] else ""
                return "$reverbEngine / $tremType"
            }
        }
        return ""
    }

    override suspend fun factoryReset() {
        val command: PedalCommand = FactoryResetCommand()
        command.writeAndRead(connection)
    }

    /**
     * Decodes one 133-byte pedal slot: product, channel, firmware, engaged and data-size bytes,
     * then 128 data bytes. Any product not listed below yields an all-zero record whose productId
     * of 0 marks the slot as empty.
     */
    private fun parseHubPedalData(bytes: ByteArray, start: Int): HubPedalData {
        // The product byte is stored as an offset from 200, so a stored 40 means product 240.
        // hubPedalDataToArray subtracts the same 200.
        val productId = getUByte(bytes, start) + 200
        val supportedProduct = when (productId) {
            220, 221, 222, 223, 224, 225, 226, 227, 228 -> true
            240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252 -> true
            260, 262, 263, 264 -> true
            270 -> true
            280, 281 -> true
            else -> false
        }
        if (supportedProduct) {
            val channel: Int = getUByte(bytes, start + 1)
            val fwVersion: Int = getUByte(bytes, start + 2)
            val engaged: Int = getUByte(bytes, start + 3)
            var dataSize: Int = getUByte(bytes, start + 4)

            // The full 128-byte data area is always copied, so `bytes` must hold at least start +
            // 133 bytes or this throws.
            val data: ByteArray = bytes.copyOfRange(start + 5, start + 5 + 128)

            val decodedData: MutableList<Byte> = mutableListOf()

            if (!hasPedalDataConversionForHubBackup(productId)) {
                decodedData.addAll(data.copyOfRange(0, dataSize).toMutableList())
            } else {
                // Converted products get 64 decoded bytes from the 128 raw ones whatever dataSize
                // says, and dataSize is halved to count decoded bytes.
                val newData: ByteArray = convertPedalDataFromRaw(data)
                decodedData.addAll(newData.toMutableList())
                dataSize /= 2
            }

            val engine = parseEngineName(productId, decodedData)

            // Only the low firmware byte is stored, so bit 8 is set here. A stored 0x05 becomes
            // 0x105, and writing keeps just the low byte again.
            return HubPedalData(
                productId,
                0,
                channel,
                fwVersion or 0x100,
                engaged,
                dataSize,
                engine,
                decodedData.toPersistentList()
            )
        }
        return HubPedalData(0, 0, 0, 0, 0, 0, "", ByteArray(0).toList().toImmutableList())
    }

    /**
     * Erases whole 4096-byte blocks and rounds the length up. Start address 5000 with length 4097
     * gives start block 1 and two blocks.
     */
    private suspend fun eraseBlocks(startAddress: Int, length: Int) {
        var eraseBlockCount: Int = length / 4096
        val startBlock: Int = startAddress / 4096
        if (length % 4096 != 0) eraseBlockCount++
        for (i in 0..<eraseBlockCount) {
            val command: PedalCommand = EraseExtFlashBlockCommand(startBlock + i)
            command.writeAndRead(connection)
        }
    }

    /**
     * The scene layout is a 2-byte big-endian firmware version, a 2-byte big-endian size, five
     * pedal slots, a 32-byte name, an empty flag and a location byte. For example, 0x01 0x02 gives
     * 258.
     */
    private fun parseHubSceneDataRaw(bytes: ByteArray, start: Int): HubScene {
        val fwVersionHi = getUByte(bytes, start)
        val fwVersionLo = getUByte(bytes, start + 1)

        val fwVersion = fwVersionHi shl 8 or fwVersionLo

        val sizeHi = getUByte(bytes, start + 2)
        val sizeLo = getUByte(bytes, start + 3)
        val size = sizeHi shl 8 or sizeLo

        val pedals = mutableListOf<HubPedalData>()
        var offset = start + 4
        for (i in 0..<5) {
            val pedal: HubPedalData = parseHubPedalData(bytes, offset)
            // The offset advances by a full slot even when the slot is skipped, so later fields
            // stay aligned.
            offset += 128 + 5
            if (pedal.productId != 0) {
                // The slot position is assigned here because parseHubPedalData leaves it at 0.
                pedal.slotIndex = i
                pedals.add(pedal)
            }
        }

        val name =
            getString(bytes, offset, offset + 32).trim(' ')
        val empty: Boolean = getBoolean(bytes, offset + 32)
        val location = getUByte(bytes, offset + 33)
        return HubScene(
            fwVersion, size, pedals.toPersistentList(), name, empty, location, false, ""
        )
    }

    /**
     * Builds five 133-byte slots (665 bytes) in slot order. A slot with no pedal is all zeros,
     * which reads back as product 0.
     */
    private fun hubPedalDataToArray(scene: HubScene): ByteArray {
        val pedalsDataArray = mutableListOf<Byte>()
        for (i in 0 until 5) {
            var pedalData: HubPedalData? = null
            for (pedal in scene.pedals) {
                // No break, so if two pedals share a slotIndex the later one in the list is
                // written.
                if (i == pedal?.slotIndex) pedalData = pedal
            }

            if (pedalData != null) {
                val pedalArray = mutableListOf<Byte>(
                    (pedalData!!.productId - 200).toByte(),
                    pedalData.channel.toByte(),
                    (pedalData.fwVersion and 255).toByte(),
                    pedalData.engaged.toByte()
                )
                if (!hasPedalDataConversionForHubBackup(pedalData.productId)) {
                    pedalArray.add(pedalData.dataSize.toByte())
                    pedalArray.addAll(pedalData.data.toMutableList())
                    // The padding assumes data.size equals dataSize, so the slot stays exactly 128
                    // data bytes long.
                    pedalArray.addAll(ByteArray(128 - pedalData.dataSize).toMutableList()) //fill -> no data
                } else {
                    val newDataSize: Byte = (pedalData.dataSize * 2).toByte()
                    var newData: ByteArray = convertPedalDataToRaw(pedalData.data.toByteArray())
                    // The raw form is cut to twice dataSize before it is padded to the 128-byte
                    // area.
                    newData = newData.dropLast(newData.size - newDataSize).toByteArray()

                    pedalArray.add(newDataSize)
                    pedalArray.addAll(newData.toMutableList())
                    pedalArray.addAll(ByteArray(128 - newDataSize).toMutableList()) //fill -> no data
                }
                pedalsDataArray.addAll(pedalArray)
            } else {
                pedalsDataArray.addAll(ByteArray(128 + 5).toMutableList()) //empty pedal slot
            }
        }
        return pedalsDataArray.toByteArray()
    }

    /**
     * Each source byte pair is (flag, low 7 bits), and a flag of 1 restores the high bit. [1,
     * 0x05] gives 0x85 and [0, 0x05] gives 0x05. The source length must be even, and 128 raw bytes
     * give 64.
     */
    private fun convertPedalDataFromRaw(source: ByteArray): ByteArray {
        val rawSize: Int = source.size
        val newSize = rawSize / 2
        val dest = ByteArray(newSize)
        var i = 0
        while (i < rawSize) {
            dest[i / 2] = if (source[i].toInt() == 1) {
                (source[i + 1].toInt() or 128).toByte()
            } else {
                source[i + 1]
            }

            i += 2
        }
        return dest
    }

    /**
     * This is the inverse of convertPedalDataFromRaw. 0x85 becomes [1, 0x05] and 0x05 becomes [0,
     * 0x05], so the output is twice the input length.
     */
    private fun convertPedalDataToRaw(source: ByteArray): ByteArray {
        val rawSize: Int = source.size * 2
        val dest = ByteArray(rawSize)

        var i = 0
        while (i < rawSize) {
            if ((source[i / 2].toInt() and 255) > 127) {
                dest[i] = 1
                dest[i + 1] = (source[i / 2].toInt() and 127).toByte()
            } else {
                dest[i] = 0
                dest[i + 1] = source[i / 2]
            }
            i += 2
        }
        return dest
    }
}
