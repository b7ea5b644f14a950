/*
 * Declares the suspend operations for a hub that hosts several pedals: pedal identity, ping, scene
 * storage, per-pedal parameter transfer, hardware options, backups, channel assignment, firmware
 * and factory reset. Most calls that can fail return the project's own Result type, while
 * getPedalId returns kotlin.Result and some calls return plain values or nothing. Connected pedals
 * are reported as HubPedalIInfo entries, which HubPedalPortComparator can order by hubPort. The
 * readback toggles and parseEngineName do not suspend.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.entities.HubPedalIInfo
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.HubSceneOptions
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.PingResponse
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.SceneExistenceResponse

import kotlin.Result

import kotlinx.collections.immutable.ImmutableList

interface HubApi {
    /**
     * Uses kotlin.Result, unlike the other fallible calls here, and a success may still carry a
     * null id.
     */
    suspend fun getPedalId(): Result<ByteArray?>
    suspend fun setPedalId(id: ByteArray): com.fentatec.neuromultiplatform.infrastructure.result.Result<Unit>
    suspend fun ping(pingType: PingType): PingResponse?

    suspend fun getScene(slot: Int): com.fentatec.neuromultiplatform.infrastructure.result.Result<HubScene>
    /**
     * Without an explicit options argument the scene is both set and saved (SET_AND_SAVE).
     */
    suspend fun setScene(slot: Int, scene: HubScene, options: HubSceneOptions = HubSceneOptions.SET_AND_SAVE): com.fentatec.neuromultiplatform.infrastructure.result.Result<Boolean>

    suspend fun sceneExists(presetIndex: Int): SceneExistenceResponse
    suspend fun loadScene(slot: Int)

    suspend fun setFullPedalParams(productId: Int, channel: Int, data: HubPedalData)
    /**
     * Reading needs hubPort in addition to productId and channel, while setFullPedalParams
     * addresses the pedal by productId and channel only.
     */
    suspend fun getFullPedalParams(
        productId: Int,
        channel: Int,
        hubPort: Int
    ): com.fentatec.neuromultiplatform.infrastructure.result.Result<HubPedalData>

    suspend fun getHardwareOptions(
        hardwareOptionsReadCommandType: HardwareOptionsReadCommandType
    ): com.fentatec.neuromultiplatform.infrastructure.result.Result<ByteArray>

    suspend fun setHardwareOptions(data: Map<String, Long>)

    suspend fun getBackup(backupStructure: BackupStructure): com.fentatec.neuromultiplatform.infrastructure.result.Result<String>
    suspend fun loadBackup(`data`: String, backupStructure: BackupStructure): com.fentatec.neuromultiplatform.infrastructure.result.Result<Unit>
    /**
     * Reports failure through Result, whereas getConnectedPedals returns a list with no error
     * channel.
     */
    suspend fun updateConnectedPedals(): com.fentatec.neuromultiplatform.infrastructure.result.Result<ImmutableList<HubPedalIInfo>>
    suspend fun getConnectedPedals(): ImmutableList<HubPedalIInfo>

    suspend fun setChannel(productId: Int, port: Int, channel: Int)

    suspend fun updateFirmware(firmwareFile: String): FirmwareUpdateResponse
    suspend fun getFirmwareVersion(): String

    /**
     * Plain, non-suspending functions, so they can be called outside a coroutine.
     */
    fun disableReadBack()
    fun enableReadBack()

    fun parseEngineName(productId: Int, data: List<Byte>): String

    // Export/Import
    suspend fun exportSceneToString(slotIndex: Int): com.fentatec.neuromultiplatform.infrastructure.result.Result<String>
    /**
     * The slot index and scene name are passed separately from sceneData.
     */
    suspend fun parseSceneFromExportString(sceneData: String, slotIndex: Int, sceneName: String): com.fentatec.neuromultiplatform.infrastructure.result.Result<HubScene>

    // Factory Reset
    suspend fun factoryReset()
}
