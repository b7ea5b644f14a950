package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.data.repo.hubMutex
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.CheckForScene
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SceneLoad
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetHubPresetEnd
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetHubPresetNextChunkSet
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetHubPresetStart
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.SceneExistenceResponse
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent

class HubApiImpl(private val connection: WiredDeviceConnection) : HubApi, KoinComponent, FirmwareUpdateApi {

    private companion object {
        private const val HEADER_LENGTH = 5
        private const val SCENE_NAME_LENGTH = 31
    }

    // region Scene Management
    override suspend fun sceneExists(presetIndex: Int): SceneExistenceResponse {
        if (disableReadBack) {
            return SceneExistenceResponse(false, "")
        }
        // A failed read is reported as no scene with an empty name.
        val response = CheckForScene(presetIndex).writeAndRead(connection).getOrNull()
            ?: return SceneExistenceResponse(false, "")
        // The scene name is a fixed-width field after the header, padded with spaces or NULs
        val name = String(response, HEADER_LENGTH, SCENE_NAME_LENGTH, Charsets.UTF_8)
            .trim(' ').replace("\u0000", "")
        // A name made only of padding ends up empty and is reported as no scene.
        return SceneExistenceResponse(name.isNotEmpty(), name)
    }

    override suspend fun loadScene(slot: Int) {
        hubMutex.withLock {
            SceneLoad(slot).write(connection)
        }
    }

    override suspend fun setFullPedalParams(productId: Int, channel: Int, data: HubPedalData) {
        // Holding the lock keeps the start, chunk and end writes together so no other hub command
        // falls between them.
        hubMutex.withLock {
            val payload = mutableListOf<Byte>(
                (data.productId - 200).toByte(),
                data.channel.toByte(),
                (data.fwVersion and 0xff).toByte(),
                data.engaged.toByte()
            )
            if (!hasPedalDataConversionForHubBackup(productId)) {
                payload.add(data.dataSize.toByte())
                payload.addAll(data.data.toMutableList())
                // Pads the data area up to 128 bytes; for dataSize 100 that adds 28 zero bytes.
                val padding = 128 - data.dataSize
                if (padding > 0) payload.addAll(ByteArray(padding).toMutableList())
            } else {
                val adjustedSize = (data.dataSize * 2).toByte()
                val converted = convertPedalDataToRaw(data.data.toByteArray())
                // Keeps only the first adjustedSize bytes of the converted data; for dataSize 40
                // that is 80 bytes.
                val truncated = converted.dropLast(converted.size - adjustedSize).toByteArray()
                payload.add(adjustedSize)
                payload.addAll(truncated.toMutableList())
                val padding = 128 - adjustedSize
                if (padding > 0) payload.addAll(ByteArray(padding).toMutableList())
            }
            val byteData = payload.toByteArray()

            // With data exactly dataSize long, the payload is 5 bytes plus 128 of data and
            // padding, 133 bytes, which splits into four 32-byte chunks and a fifth of 5 bytes.
            val chunkCount = 5
            SetHubPresetStart(productId, channel).write(connection)
            val chunks = splitByteArrayIntoChunks(byteData, 32)
            for (index in 0 until chunkCount) {
                SetHubPresetNextChunkSet(chunkCount, index, chunks[index]).write(connection)
            }
            SetHubPresetEnd().write(connection)
        }
    }
    // endregion
}
