package com.fentatec.neuromultiplatform.infrastructure.communication

import com.ditchoom.buffer.ByteOrder
import com.ditchoom.buffer.PlatformBuffer
import com.ditchoom.buffer.allocate
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.platformbuffer.toByteArray
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.collections.immutable.toImmutableList
import org.koin.core.component.KoinComponent
import java.util.Locale

class HubApiImpl(
    private val connection : WiredDeviceConnection
) : HubApi, KoinComponent, FirmwareUpdateApi {

    private fun sceneToByteArray(sceneNumber: Int, scene: HubScene): ByteArray {
        val byteArray = arrayListOf<Byte>()
        val pedalData = hubPedalDataToArray(scene)
        byteArray.addAll(pedalData.toList())

        // Name is padded with spaces or cut to 32 bytes
        var nameBytes = scene.name.toByteArray()
        // Length is counted in encoded bytes, not characters.
        if(nameBytes.size < 32) {
            val padding = ByteArray(32 - nameBytes.size) { 0x20 }
            nameBytes += padding
        } else {
            nameBytes = nameBytes.copyOfRange(0, 32)
        }
        byteArray.addAll(nameBytes.toList())

        val autoEnabled = 0x00.toByte()
        byteArray.add(autoEnabled)
        // Only the low 8 bits of the scene number are kept, e.g. 300 is written as 44.
        byteArray.add(sceneNumber.toByte())

        byteArray.add(0x00.toByte())
        return byteArray.toByteArray()
    }

    private fun getNamedInt(source: String?, name: String): Int? {
        // Removes every "=" and every occurrence of name, e.g. "SIZE=776" with "SIZE" gives 776;
        // anything left that is not an integer gives null.
        return source?.replace("=", "")?.replace(name, "")?.toIntOrNull()
    }

    /**
     * Reads size bytes from 2 * size hex characters, e.g. "0A1F" with size 2 gives 0x0A, 0x1F; a
     * shorter source or a non-hex pair throws.
     */
    private fun parseStringToBytes(source: String?, size: Int?): ByteArray? {
        if(size != null && source != null) {
            val buffer = PlatformBuffer.allocate(size, byteOrder = ByteOrder.BIG_ENDIAN)
            for (i in 0 until size) {
                val subLine = source.substring(i * 2, i * 2 + 2)
                buffer.writeByte(subLine.toInt(16).toByte())
            }
            return buffer.toByteArray()
        } else {
            return null
        }
    }

    private suspend fun appendBackupHubGlobals(
        sb: StringBuilder,
        onSuccess: () -> Unit
    ): StringBuilder {
        val command: PedalCommand = PingCommand()
        val pingResult = command.writeAndRead(connection)
        val pingResponse = pingResult.getOrNull()
        if (pingResponse != null) {
            sb.append("START_DATA").append('\n')
            sb.append("HUB_GLOBALS;").append('\n')
            sb.append("MIDI_CHANNEL=${pingResponse[1]};").append('\n')
            sb.append("MIDI_OMNI=${pingResponse[4]};").append('\n')
            sb.append("MIDI_OUT_MODE=${pingResponse[5]};").append('\n')
            sb.append("MIDI_CC_X=${pingResponse[6]};").append('\n')
            sb.append("MIDI_CC_Y=${pingResponse[7]};").append('\n')
            sb.append("MIDI_CC_EXP=${pingResponse[8]};").append('\n')
            sb.append("AUTO_SAVE_MODE=${pingResponse[9]};").append('\n')
            sb.append("END_DATA").append('\n')
        }
        // Runs even when the ping fails, in which case no globals block is appended.
        onSuccess()
        return sb
    }

    private suspend fun appendBackupHubUserScenes(
        sb: StringBuilder,
        backupStructure: BackupStructure,
        onSuccess: () -> Unit
    ): StringBuilder {
        val numberOfUserPresets = backupStructure.userPresetCount
        // With no user presets this returns before onSuccess is called.
        if(numberOfUserPresets == 0) {
            return sb
        }

        for(i in 0 until numberOfUserPresets) {
            val hubSceneResult = getScene(i)
            // Scenes that fail to load are left out of the backup without a block.
            if(hubSceneResult is com.fentatec.neuromultiplatform.infrastructure.result.Result.Success) {
                val hubScene = hubSceneResult.value
                sb.append("START_DATA").append('\n')
                sb.append("USER_SCENE;").append('\n')
                sb.append("LOCATION=$i;").append('\n')
                sb.append("SIZE=776;").append('\n')
                sb.append("NAME=${hubScene.name};").append('\n')
                val sceneRawData = ByteArray(776)
                // Scene header: firmware version then size, each two bytes high byte first, e.g.
                // 0x0102 is written as 0x01, 0x02.
                sceneRawData[0] = ((hubScene.fwVersion shr 8) and 0xFF).toByte()
                sceneRawData[1] = (hubScene.fwVersion and 0xFF).toByte()
                sceneRawData[2] = ((hubScene.size shr 8) and 0xFF).toByte()
                sceneRawData[3] = (hubScene.size and 0xFF).toByte()
                // Five pedal slots of 136 bytes start at offset 4, placed by slotIndex rather than
                // by list position, so slotIndex must be 0..4.
                for (j in 0..4) {
                    val hubPedalData = hubScene.pedals.getOrNull(j)
                    if (hubPedalData != null) {
                        val pedalSlot = hubPedalData.slotIndex
                        // Product id is stored low byte first, unlike the header, e.g. 0x1234
                        // becomes 0x34, 0x12.
                        sceneRawData[4 + 136 * pedalSlot] = (hubPedalData.productId and 0xFF).toByte()
                        sceneRawData[4 + 136 * pedalSlot + 1] = ((hubPedalData.productId shr 8) and 0xFF).toByte()
                        sceneRawData[4 + 136 * pedalSlot + 2] = (hubPedalData.channel and 0xFF).toByte()
                        sceneRawData[4 + 136 * pedalSlot + 3] = 1.toByte()
                        sceneRawData[4 + 136 * pedalSlot + 4] = (hubPedalData.fwVersion and 0xFF).toByte()
                        sceneRawData[4 + 136 * pedalSlot + 5] = (hubPedalData.engaged and 0xFF).toByte()
                        sceneRawData[4 + 136 * pedalSlot + 6] = (hubPedalData.dataSize and 0xFF).toByte()
                        // Pedal data starts 7 bytes into its slot, so up to 129 bytes fit before
                        // the next slot.
                        hubPedalData.data.toByteArray().copyInto(
                            sceneRawData,
                            4 + 136 * pedalSlot + 7,
                            0,
                            hubPedalData.data.size
                        )
                    }
                }
                // Byte 729, past the last pedal slot, which ends at 684, holds the scene location.
                sceneRawData[4 + 725] = (i and 0xFF).toByte()

                val sceneRawDataInHex = sceneRawData.toHexString(1552)
                sb.append("$sceneRawDataInHex;").append('\n')
                sb.append("END_DATA").append('\n')
            }
        }
        onSuccess()
        return sb
    }

    /**
     * Each byte becomes two hex digits, so the 776-byte scene gives 1552 characters and the slice
     * keeps all of them.
     */
    private fun ByteArray.toHexString(n: Int): String =
        joinToString("") { "%02x".format(it) }
            .slice(0 until n)
            .uppercase(Locale.ROOT)

    private fun parseHubSceneDataFromBackup(
        data: ByteArray,
        offset: Int,
        name: String,
        location: Int
    ): HubScene {
        val fwVersion = ((data[offset].toInt() and 0xFF) shl 8) or (data[offset + 1].toInt() and 0xFF)
        val size = ((data[offset + 2].toInt() and 0xFF) shl 8) or (data[offset + 3].toInt() and 0xFF)
        val pedals = ArrayList<HubPedalData?>()
        for (i in 0 until 5) {
            // Same slot layout as the backup writer: product id low byte first, channel, the
            // constant 1, firmware, engaged, data size, then data.
            val baseIndex = offset + 4 + i * 136
            val productId = (data[baseIndex].toInt() and 0xFF) or ((data[baseIndex + 1].toInt() and 0xFF) shl 8)
            // A product id of 0 marks an empty slot; it stays in the list as null so later slots
            // keep their index.
            if (productId == 0) {
                pedals.add(null)
                continue
            }

            // Skip 0x01 byte constant
            val channel = data[baseIndex + 2].toInt() and 0xFF
            val fwVersionPedal = data[baseIndex + 4].toInt() and 0xFF
            val engaged = data[baseIndex + 5].toInt() and 0xFF
            val dataSize = data[baseIndex + 6].toInt() and 0xFF
            val pedalData = data.copyOfRange(baseIndex + 7, baseIndex + 7 + dataSize).toMutableList().toImmutableList()

            val engine = parseEngineName(
                productId,
                pedalData
            )
            val hubPedal = HubPedalData(
                productId = productId,
                channel = channel,
                slotIndex = i,
                fwVersion = fwVersionPedal,
                engaged = engaged,
                dataSize = dataSize,
                data = pedalData,
                engine = engine
            )
            pedals.add(hubPedal)
        }
        return HubScene(
            fwVersion,
            size,
            pedals.toImmutableList(),
            name,
            false,
            location,
            false,
            ""
        )
    }
}
