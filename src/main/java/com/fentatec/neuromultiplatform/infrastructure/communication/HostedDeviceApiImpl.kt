/*
 * Presents a pedal reached through a hub as a PedalApi, using the pedal's HubPedalIInfo to address
 * it. Control changes and flash or reset commands are written directly over the wired connection.
 * Full parameter reads are delegated to HubApi, using product id, MIDI channel and hub port. The
 * pedal id lives only in a field of this object, so setPedalId, getPedalId and erasePedalId work
 * together through that field rather than the device.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.domain.entities.HubPedalIInfo
import com.fentatec.neuromultiplatform.domain.entities.MidiMapStructure
import com.fentatec.neuromultiplatform.domain.entities.SendType
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseExtFlashBlockCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FactoryResetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetControlExtHub
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.PingResponse
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

import org.koin.core.component.KoinComponent

/**
 * pedalInfo is a var, so a later reassignment changes the product id, MIDI channel and hub port
 * used by every following command and read.
 */
class HostedDeviceApiImpl(
    private val connection : WiredDeviceConnection,
    var pedalInfo :HubPedalIInfo,
    val hubApi: HubApi): PedalApi, KoinComponent {

    /**
     * Each setter call replaces the previously stored callback, so only one listener is kept per
     * kind.
     */
    private var pingDataCallback: ((PingResponse) -> Unit)? = null
    private var presetInfoCallback: ((CurrentPresetInfoResponse) -> Unit)? = null

    /**
     * Starts at null; callers see it only as the read-only presetInfoFlow.
     */
    private val _presetInfoFlow = MutableStateFlow<CurrentPresetInfoResponse?>(null)
    override fun setProductId(productId: Int) {

    }

    override suspend fun isBootModeEnabled(id: Int?): Boolean {
        return false
    }

    override suspend fun getBootMode(): Boolean {
        return false
    }

    override suspend fun getMidiMap(midiMap: MidiMapStructure): ByteArray {
        return byteArrayOf()
    }

    override suspend fun setMidiMap(midiMap: MidiMapStructure, bytes: ByteArray) {

    }
    /**
     * Held in memory only: it is null until setPedalId is called and becomes null again after a
     * successful erasePedalId.
     */
    private var pedalId: ByteArray? = null

    /**
     * Always returns success, wrapping null when no id is held.
     */
    override suspend fun getPedalId(): kotlin.Result<ByteArray?> {
        return kotlin.Result.success(pedalId)
    }

    override fun getIsNemesisADT(): Boolean =
        false

    /**
     * Stores the id in the field without sending anything to the pedal, then reports success.
     */
    override suspend fun setPedalId(id: ByteArray): Result<Unit> {
        pedalId = id
        return Result.Success(Unit)
    }

    override suspend fun setControlValue(parameterDescription: PedalParameterDescription, value: Int) {
        println("setControlValue hub: $value")
        var newValue = value
        // TODO : Force clamp down to byte for SA270 - move to device specifics
        if(parameterDescription.parametricSend?.sendType == SendType.CONTROL_16BIT_SA270_EQ_LEVEL) {
            // Keeps only the low 8 bits as a signed byte, so 200 becomes -56 and 127 stays 127.
            newValue = value.toByte().toInt()
        }

        // A parameter without parametricSend is sent to index 0; the command is written without
        // waiting for a reply.
        val command = SetControlExtHub(pedalInfo.product_id, pedalInfo.midi_channel, parameterDescription.parametricSend?.index ?: 0, newValue)
        command.write(connection)
    }

    override suspend fun setData(data: Array<UByte>) {
        // Each UByte keeps its bit pattern when converted, so 255u becomes the byte -1.
        val _data = data.toList().map { it.toByte()}.toByteArray()
        sendFullPedalParams(_data)
    }

    override suspend fun setCombinedControlValue(sendInfo: ParametricSendInfo, value: Int) {
        TODO("Not yet implemented")
    }

    override fun setPingDataCallback(pingDataCallback: (PingResponse) -> Unit) {
        this.pingDataCallback = pingDataCallback
    }

    override suspend fun ping(pingType: PingType): PingResponse? {
        return null
    }

    override fun setPresetInfoCallback(presetInfoCallback: (CurrentPresetInfoResponse) -> Unit) {
        this.presetInfoCallback = presetInfoCallback
    }

    override suspend fun loadMemoryPreset(presetIndex: Int) {
        TODO("Not yet implemented")
    }

    override suspend fun burnPreset(presetIndex: Int, presetName: String?) {
        TODO("Not yet implemented")
    }

    override suspend fun movePreset(presetsStartAddress: Int, fromIndex: Int, toIndex: Int) {
        TODO("Not yet implemented")
    }

    override suspend fun erasePreset(presetsStartAddress: Int, index: Int) {
        TODO("Not yet implemented")
    }

    override suspend fun pastePreset(presetsStartAddress: Int, slotIndex: Int) {
        TODO("Not yet implemented")
    }

    override suspend fun swapPreset(presetsStartAddress: Int, fromIndex: Int, toIndex: Int) {
        TODO("Not yet implemented")
    }

    override suspend fun factoryReset() {
        // Unlike setControlValue, this waits for the device's reply after writing.
        FactoryResetCommand().writeAndRead(connection)
    }

    /**
     * Both readback methods route through setDisableReadBack with opposite flags.
     */
    override fun disableReadback() {
        setDisableReadBack(true)
    }

    override fun enableReadback() {
        setDisableReadBack(false)
    }

    override fun resetPingCheckSum() {

    }

    override suspend fun erasePedalId() {
        // Erases the external flash block at PEDAL_ID_BLOCK_INDEX on the device and waits for the
        // reply.
        val res = EraseExtFlashBlockCommand(PEDAL_ID_BLOCK_INDEX).writeAndRead(connection)
        if (res.isFailure) {
            // On failure the cached id is left as it was, so getPedalId still returns the old
            // value.
            return
        }
        pedalId = null
    }

    override suspend fun getPreset(address: Int, index: Int?): PresetInfo? {
        return null
    }

    override val presetInfoFlow: Flow<CurrentPresetInfoResponse?>
        get() = _presetInfoFlow

    override suspend fun sendFullPedalParams(data: ByteArray) {
        withContext(Dispatchers.IO) {
        }


    }

    override suspend fun getHardwareOptions(hardwareOptionsReadCommandType: HardwareOptionsReadCommandType): Result<ByteArray> {
        return Result.Error(ErrorEntity.Unknown)
    }

    override suspend fun updateFirmware(firmwareFile: String, forceProductType: Int?): FirmwareUpdateResponse {
        return FirmwareUpdateResponse(isSucceed = true, message = "")
    }

    override suspend fun getFullPedalParams(size: Int, pingType: PingType ): Result<ByteArray> {
        // The size and pingType arguments are not used; the hub is asked for the data of the pedal
        // identified by product id, MIDI channel and hub port.
        val decodeResult = hubApi.getFullPedalParams(pedalInfo.product_id, pedalInfo.midi_channel, pedalInfo.hubPort)
        when (decodeResult) {
            is Result.Success -> {
                val hubPedalData = decodeResult.value
                // The result is still a success, but with a null payload, when the hub returns no
                // pedal data or data is null.
                return Result.Success(hubPedalData?.data?.toByteArray())
            }

            is Result.Error -> {
                // Any error is reported as unknown
               val error = decodeResult.error
                // The specific hub error is dropped, so callers cannot tell which failure
                // occurred.
                return Result.Error(ErrorEntity.Unknown)
            }
        }
    }

    override fun isHostDevice() : Boolean {
        return false
    }

    override suspend fun getHostedPedals(): Result<ImmutableList<HubPedalIInfo>> {
        return Result.Error(ErrorEntity.Unknown)
    }

    override fun hostID(): String? {
        return ""
    }

    override suspend fun getBackup(backupStructure: BackupStructure): Result<String> {
        TODO("Not yet implemented")
    }

    override suspend fun loadBackup(
        data: String,
        backupStructure: BackupStructure
    ): Result<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun getFirmwareVersion(): String {
        TODO("Not yet implemented")
    }

}
