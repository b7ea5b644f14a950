package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.infrastructure.communication.command.BurnPresetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.LoadPresetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.PingResponse
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.datetime.Clock
import org.koin.core.component.KoinComponent

class PedalApiImpl(private val connection: WiredDeviceConnection) : PedalApi, KoinComponent, FirmwareUpdateApi {

    override suspend fun setControlValue(parameterDescription: PedalParameterDescription, value: Int) {
        // This returns before the last-sent state is recorded, so a "tap_tempo_b" change never
        // shows up in lastCtrlChanged or lastSentValue.
        if (parameterDescription.id == "tap_tempo_b") return
        lastCtrlChanged = parameterDescription.id
        lastSentValue = value


        println("${Clock.System.now()}: SET VALUE. ${parameterDescription.id}: $value")
        // A parameter without parametricSend is still recorded as last changed, but nothing is
        // sent.
        parameterDescription.parametricSend?.let {
            write(it.getParametricSendCommand(value), connection)
        }
    }

    override suspend fun setData(data: Array<UByte>) {
        write(getSetDataCommand(data), connection)
    }

    override suspend fun setCombinedControlValue(sendInfo: ParametricSendInfo, value: Int) {
        write(sendInfo.getParametricSendCommand(value), connection)
    }

    override suspend fun ping(pingType: PingType): PingResponse? =
        writeAndRead(PingCommand(), connection, 1)
            .getOrNull()
            ?.let { PingResponse.parse(it, pingType) }

    override suspend fun loadMemoryPreset(presetIndex: Int) {
        // toByte keeps only the low 8 bits, so index 200 is sent as -56.
        write(LoadPresetCommand(presetIndex.toByte()), connection)
    }

    override suspend fun burnPreset(presetIndex: Int, presetName: String?) {
        writeAndRead(BurnPresetCommand(presetIndex.toByte(), presetName), connection)
    }

    override suspend fun movePreset(presetsStartAddress: Int, fromIndex: Int, toIndex: Int) {
        val presetSize = 512
        // Each preset slot occupies a 4096-byte block in external flash
        val fromPresetBytes = readPresetMemoryArea(presetsStartAddress, fromIndex, presetSize)
        // The destination is written before the source is erased, so if the write throws, the
        // source slot is never erased.
        writeExtFlash(presetsStartAddress + 4096 * toIndex, fromPresetBytes)
        // The whole 4096-byte source block is erased, though only its first 512 bytes were copied.
        eraseBlocks(presetsStartAddress + 4096 * fromIndex, 4096)
    }

    override suspend fun erasePreset(presetsStartAddress: Int, index: Int) {
        val externalFlashPresetSize = 4096
        // For example, index 3 erases the block starting 12288 bytes past presetsStartAddress.
        eraseBlocks(presetsStartAddress + externalFlashPresetSize * index, externalFlashPresetSize)
    }

    override suspend fun pastePreset(presetsStartAddress: Int, slotIndex: Int) {
        val presetSize = 512
        // Each preset slot occupies a 4096-byte block in external flash
        val presetBytes = readPresetMemoryArea(presetsStartAddress, slotIndex, presetSize)
        writeExtFlash(presetsStartAddress + 4096 * slotIndex, presetBytes)
    }

    /**
     * These values are shared by every instance.
     */
    companion object {
        var lastSentValue = 0
        var lastCtrlChanged: String = ""
    }
}
