/*
 * Declares the operations on a single pedal, or on a host device that can report hosted pedals:
 * preset memory editing, control and raw data writes, MIDI maps, identity, backups, hardware
 * options and firmware. Current preset information is delivered in two ways, as presetInfoFlow and
 * through the callback registered with setPresetInfoCallback. Ping data arrives through
 * setPingDataCallback. setProductId, the callback setters, the readback toggles and
 * resetPingCheckSum are plain functions, while calls that exchange data with the device suspend.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.domain.entities.HubPedalIInfo
import com.fentatec.neuromultiplatform.domain.entities.MidiMapStructure
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.PingResponse

import kotlin.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface PedalApi {
    /**
     * The element type is nullable, so collectors must handle a null emission.
     */
    val presetInfoFlow: Flow<CurrentPresetInfoResponse?>

    fun setProductId(productId: Int)
    suspend fun isBootModeEnabled(id: Int?): Boolean
    suspend fun getBootMode(): Boolean
    suspend fun getMidiMap(midiMap: MidiMapStructure): ByteArray?
    suspend fun setMidiMap(
        midiMap: MidiMapStructure,
        bytes: ByteArray
    )

    /**
     * Returns kotlin.Result here, while setPedalId returns the project's Result type.
     */
    suspend fun getPedalId(): Result<ByteArray?>
    suspend fun setPedalId(id: ByteArray): com.fentatec.neuromultiplatform.infrastructure.result.Result<Unit>
    suspend fun setControlValue(parameterDescription: PedalParameterDescription, value: Int)
    suspend fun setData(data: Array<UByte>)
    suspend fun setCombinedControlValue(sendInfo: ParametricSendInfo, value: Int)
    suspend fun ping(pingType: PingType): PingResponse?

    suspend fun loadMemoryPreset(presetIndex: Int)

    suspend fun burnPreset(presetIndex: Int, presetName: String?)
    /**
     * Move, erase, paste and swap all take presetsStartAddress explicitly, so the caller supplies
     * where the preset area begins.
     */
    suspend fun movePreset(
        presetsStartAddress: Int,
        fromIndex: Int,
        toIndex: Int
    )
    suspend fun erasePreset(presetsStartAddress: Int, index: Int)
    suspend fun pastePreset(
        presetsStartAddress: Int,
        slotIndex: Int
    )
    suspend fun swapPreset(
        presetsStartAddress: Int,
        fromIndex: Int,
        toIndex: Int
    )

    suspend fun factoryReset()
    suspend fun erasePedalId()

    /**
     * Both the index and the result are nullable, so callers must handle a missing preset.
     */
    suspend fun getPreset(address: Int, index: Int?): PresetInfo?
    suspend fun sendFullPedalParams(data: ByteArray)
    /**
     * The caller states how many bytes to read and which PingType to use.
     */
    suspend fun getFullPedalParams(
        size: Int,
        pingType: PingType
    ): com.fentatec.neuromultiplatform.infrastructure.result.Result<ByteArray>
    suspend fun getHardwareOptions(
        hardwareOptionsReadCommandType: HardwareOptionsReadCommandType
    ): com.fentatec.neuromultiplatform.infrastructure.result.Result<ByteArray>

    fun setPingDataCallback(pingDataCallback: (PingResponse) -> Unit)
    fun setPresetInfoCallback(presetInfoCallback: (CurrentPresetInfoResponse) -> Unit)

    fun disableReadback()
    fun enableReadback()

    fun resetPingCheckSum()

    fun isHostDevice(): Boolean
    /**
     * Returns HubPedalIInfo entries, the same type that HubApi uses for connected pedals.
     */
    suspend fun getHostedPedals(): com.fentatec.neuromultiplatform.infrastructure.result.Result<ImmutableList<HubPedalIInfo>>
    fun hostID(): String?
    suspend fun getBackup(backupStructure: BackupStructure): com.fentatec.neuromultiplatform.infrastructure.result.Result<String>
    suspend fun loadBackup(`data`: String, backupStructure: BackupStructure): com.fentatec.neuromultiplatform.infrastructure.result.Result<Unit>

    /**
     * forceProductType defaults to null, so callers may leave it out.
     */
    suspend fun updateFirmware(
        firmwareFile: String,
        forceProductType: Int? = null
    ): FirmwareUpdateResponse
    suspend fun getFirmwareVersion(): String
    fun getIsNemesisADT(): Boolean
}
