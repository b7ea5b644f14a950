package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.HostedDeviceApiImpl
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.BurnPresetTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.SendFullPedalParamsTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.log.getLogger
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import kotlinx.coroutines.flow.first
import kotlinx.datetime.Clock

class PedalRepoImpl(private val trs: Trs) : PedalRepo {
    companion object {
        var lastReedBackMap = mapOf<String, Long>()
        var lastSendAll = mapOf<String, Long>()
    }

    override suspend fun sendAll(
        pedalId: String,
        editor: NewEditor,
        productId: Int?,
    ) {
        val paramsByteArray = getPresetParamsAsByteArray(editor.parameters, editor.valueMap, true)
        lastSendAll = editor.valueMap
        println("${Clock.System.now()}: SEND ALL: ${lastSendAll}")

        // Round-trip validation
        val testValues = byteArrayToParams(editor.parameters, paramsByteArray)
        // Only parameters with sendAll are encoded, so only those keys are compared.
        val filteredValueMap = editor.valueMap.filterKeys { key ->
            val param = editor.parameters[key]
            param?.sendAll != null
        }
        // A round-trip mismatch is only logged, and the bytes are still sent.
        if (testValues != filteredValueMap) {
            getLogger().e { "result of paramsToByteArray or byteArrayToParams has error" }
            testValues.forEach { (key, value) ->
                val originalValue = filteredValueMap[key]
                if (originalValue == null || value != originalValue) {
                    getLogger().e { "Difference found - Key: $key, editor.valueMap: $originalValue, testValues: $value" }
                }
            }
            filteredValueMap.forEach { (key, value) ->
                if (key !in testValues) {
                    getLogger().e { "Key missing in testValues - Key: $key, editor.valueMap: $value" }
                }
            }
        }
        val pedal = getPedal(pedalId).first() ?: return
        val pedalApi = getConnectedPedalApi(pedal.id).first()
        // With no connected API, the command goes over TRS only if a cable is plugged; otherwise
        // nothing is sent.
        if (pedalApi == null) {
            if (trs.isPlugged.value) {
                val command = SendFullPedalParamsTrsCommand(pedal.type.productId, paramsByteArray)
                sendPedalCommandUsingTrs(command, pedal.type.productId)
            }
        } else {
            // Hosted devices get one value per parameter with parametricSend instead of the byte
            // array.
            if (pedalApi is HostedDeviceApiImpl) {
                filteredValueMap.forEach { (key, value) ->
                    val parameter = editor.parameters[key]
                    if (parameter != null && parameter.parametricSend != null) {
                        setControlValue(pedal.id, parameter, value)
                    }
                }
            } else {
                pedalApi.sendFullPedalParams(paramsByteArray)
            }
        }
    }

    override suspend fun burn(
        pedalId: String,
        slotIndex: Int,
        slotName: String?,
        productId: Int?
    ) {
        val trsPedal = getPedals().first().find { it.type.productId == productId }
        // If pedalId is unknown, the first pedal with a matching productId is used.
        val pedal = getPedal(pedalId).first() ?: trsPedal ?: return
        // The stored pedal is updated before the burn command, even if it is never delivered.
        updatePedal(pedalId = pedal.id, productId = pedal.type.productId) { p ->
            burnPedalUpdate(slotName, slotIndex)
        }

        // On 24X hardware the slot halves are swapped: slots 0–2 burn to addresses 3–5 and slots 3
        // and up burn to slotIndex - 3, so slot 1 goes to 4 and slot 4 goes to 1.
        val presetAddress = if (pedal.type.pedalHardwareSetup?.is24X() == true) {
            if (slotIndex < 3) {
                slotIndex + 3
            } else {
                slotIndex - 3
            }
        } else {
            // Other pedals use the type's address map, keeping slotIndex when there is no map or
            // no entry for that slot.
            pedal.type.burnPresetAddressMap?.let { slotMap ->
                slotMap[slotIndex] ?: slotIndex
            } ?: slotIndex
        }
        val pedalApi = getConnectedPedalApi(pedal.id).first()
        if (pedalApi == null) {
            if (trs.isPlugged.value) {
                val command = BurnPresetTrsCommand(
                    pedal.type.productId,
                    presetAddress.toByte()
                )
                sendPedalCommandUsingTrs(command, pedal.type.productId)
            }
        } else {
            pedalApi.burnPreset(presetAddress, slotName)
        }
    }

}
