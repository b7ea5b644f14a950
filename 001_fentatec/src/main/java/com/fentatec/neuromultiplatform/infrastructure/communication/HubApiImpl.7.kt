package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.infrastructure.communication.command.GetExtFlashChecksumCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.HubSceneOptions
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetSceneEnd
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetSceneNextChunk
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetSceneStart
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import org.koin.core.component.KoinComponent

class HubApiImpl(
    private val connection: WiredDeviceConnection,
) : HubApi, KoinComponent, FirmwareUpdateApi {

    // #region Backup

    override suspend fun getBackup(backupStructure: BackupStructure): Result<String> {
        // Only product IDs in PRODUCT_ID_WITH_BACKUP_CAPABILITY are supported; any other ID
        // returns an error before anything is sent over the connection.
        if (!PRODUCT_ID_WITH_BACKUP_CAPABILITY.contains(backupStructure.productId)) {
            return Result.Error(ErrorEntity.Unknown)
        }

        val backup = StringBuilder()
        var isStringBuilt = false

        backup.append("START_DATA")
        backup.append('\n')
        backup.append("BACKUP_INFO;")
        backup.append('\n')
        backup.append("PRODUCT_ID=${backupStructure.productId};")
        backup.append('\n')
        backup.append("END_DATA")
        backup.append('\n')

        // Either append step can set isStringBuilt, so an error is returned only when neither the
        // globals nor the user scenes were appended.
        appendBackupHubGlobals(backup) {
            isStringBuilt = true
        }.also {
            appendBackupHubUserScenes(it, backupStructure) {
                isStringBuilt = true
            }
        }

        return if (isStringBuilt) {
            // Line breaks are built as "\n" and converted to "\r\n" only here, so the final text
            // uses CRLF throughout.
            Result.Success(backup.toString().replace("\n", "\r\n"))
        } else {
            Result.Error(ErrorEntity.Unknown)
        }
    }

    override suspend fun loadBackup(backupString: String, backupStructure: BackupStructure): Result<Unit> {
        if (!PRODUCT_ID_WITH_BACKUP_CAPABILITY.contains(backupStructure.productId)) {
            return Result.Error(ErrorEntity.Unknown)
        }

        // Each data section starts with "@"; its entries are separated by ";"
        val backup = backupString
            .replace("START_DATA", "@")
            .replace("END_DATA", "")
            .replace("\r\n", "")
            .replace("\n", "")
            .split("@")

        // Only sections whose header ends with "USER_SCENE" are applied; BACKUP_INFO and all other
        // sections are skipped.
        backup.forEach {
            val sectionData = it.split(";")

            when {
                sectionData.getOrNull(0)?.endsWith("USER_SCENE") == true -> {
                    val sceneLocation = getNamedInt(sectionData.getOrNull(1), "LOCATION")
                    val sceneSize = getNamedInt(sectionData.getOrNull(2), "SIZE")
                    // The name is optional and falls back to an empty string, unlike location,
                    // size and data.
                    val sceneName = sectionData.getOrNull(3)?.replace("NAME=", "")?.trim() ?: ""
                    val loadData = parseStringToBytes(sectionData.getOrNull(4), sceneSize)

                    // A bad scene stops the whole load, but scenes from earlier sections have
                    // already been written by then.
                    if (sceneLocation == null || sceneSize == null || loadData == null) {
                        return Result.Error(ErrorEntity.Unknown)
                    }

                    val scene = parseHubSceneDataFromBackup(
                        data = loadData,
                        offset = 0,
                        name = sceneName,
                        location = sceneLocation,
                    )

                    setScene(
                        slot = sceneLocation,
                        scene = scene,
                        options = HubSceneOptions.SAVE_ONLY,
                    )
                }
            }
        }

        return Result.Success(Unit)
    }

    // #endregion

    // #region Firmware Update

    override fun disableReadBack() {
        disableReadBack = true
    }

    override fun enableReadBack() {
        disableReadBack = false
    }

    override suspend fun getExternalFlashChecksum(address: Int, size: Int): Int {
        val checksum = GetExtFlashChecksumCommand(address, size)
        return writeAndRead(checksum, connection).getOrNull().let { resp ->
            if (resp == null) {
                return 0
            }

            // Only a response whose first byte is 0x39 carries a checksum; any other response, or
            // none at all, gives 0.
            if (resp[0] == 0x39.toByte()) {
                // resp[1] is the high byte, shifted left by 8 and added to resp[2].
                val checksumResp = (resp[1].toInt() shl 8) + resp[2]
                return checksumResp
            } else {
                return 0
            }
        }
    }

    override suspend fun displayChecksum(): Int = TODO("Not yet implemented")

    override suspend fun displayBootExit() = TODO("Not yet implemented")

    override suspend fun displayErase(): Boolean = TODO("Not yet implemented")

    override suspend fun displayWrite(subData: ByteArray, i: Int) = TODO("Not yet implemented")

    override suspend fun displayBoot(): Boolean = TODO("Not yet implemented")

    // #endregion

    // #region Write Scene

    override suspend fun setScene(slot: Int, scene: HubScene, options: HubSceneOptions): Result<Boolean> {
        // Read-back stays off from the first chunk through SetSceneEnd.
        disableReadBack = true

        val data = sceneToByteArray(slot, scene)

        // Scene data is sent in 32 byte blocks
        var totalPacketCount = data.size / 32
        // Rounds up so a partial last block gets its own packet, e.g. 70 bytes gives 2 full blocks
        // plus 1, so 3 packets.
        if (data.size % 32 != 0) {
            totalPacketCount++
        }

        // The start, numbered chunks and end must go out in this order; every chunk carries its
        // index and the total count.
        write(SetSceneStart(), connection)
        val byteChunks = splitByteArrayIntoChunks(data, 32)
        (0 until totalPacketCount).forEach {
            write(SetSceneNextChunk(slot, totalPacketCount, it, byteChunks[it]), connection)
        }
        write(SetSceneEnd(slot, options), connection)

        disableReadBack = false
        return Result.Success(true)
    }

    // #endregion
}
