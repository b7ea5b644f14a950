package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.toEditor
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.HostedDeviceApiImpl
import com.fentatec.neuromultiplatform.infrastructure.communication.disableReadBack
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformLatest
import kotlinx.serialization.decodeFromString

class PedalRepoImpl(
    private val connectedPedalDevices: MutableStateFlow<List<PedalConnection>>,
    private val connectedHubs: MutableStateFlow<List<HubConnection>>
): PedalRepo {
    companion object {
        var lastReedBackMap: Map<String, Long> = mutableMapOf()
        var lastSendAll: Map<String, Long> = mutableMapOf()
    }

    /**
     * Only directly connected pedals are searched; a pedal reached through a hub gives false.
     */
    override suspend fun getIsNemesisADT(pedalId: String): Boolean {
        return connectedPedalDevices.first().find {
            it.pedalId == pedalId
        }?.pedalApi?.isNemesisADT ?: false
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getCurrentStateEditor(pedalId: String): Flow<NewEditor?> {
        // Directly connected pedals come before hub-attached ones, so if the same pedalId appears
        // in both, the direct connection wins.
        return connectedPedalDevices
            .combine(connectedHubs) { pedals, hubs ->
                pedals + hubs.flatMap { it.connectedPedals.orEmpty() }
            }
            .map { pedals ->
                pedals.find { it.pedalId == pedalId }
            }
            .transformLatest<PedalConnection?, NewEditor?> { p ->
                val pedalJson = p?.pedalType?.json
                // A pedal that disconnects or has no description JSON turns into a single null
                // emission.
                if (p == null || pedalJson == null) {
                    emit(null)
                } else {
                    val pedalDescriptionJson = neuroDefaultJson.decodeFromString<PedalDto>(pedalJson)
                    val pedalEditor = pedalDescriptionJson.toEditor()
                    // Highest bit end over all parameters gives the read-back size
                    val dataSize =
                        (pedalEditor.parameters
                            .values
                            .maxOfOrNull { param ->
                                val sendAll = param.sendAll
                                (sendAll?.bitIndex ?: 0) + (sendAll?.bitSize ?: 0)
                            } ?: 0) / 8

                    // With no ping type this returns without emitting anything, so collectors keep
                    // the previous editor value.
                    val pingType = p.pedalType?.pedalHardwareSetup?.pingType ?: return@transformLatest
                    // Because of transformLatest, any change to the connection lists cancels this
                    // read-back and starts a new one.
                    emitAll(pedalReadback(p.pedalApi, dataSize, pingType).mapNotNull {
                        val params = byteArrayToParams(pedalEditor.parameters, it)
                        pedalEditor.updateValueMap(params)
                    })
                }
            }
            .flowOn(Dispatchers.IO)
    }

    @OptIn(ExperimentalStdlibApi::class)
    override suspend fun singleReadBack(
        pedalId: String,
        pedalJson: String,
        selectedSlot: Int
    ): Pair<NewEditor, HubPedalData?>? {
        if (disableReadBack) {
            return null
        }
        // This reads the current hub list once and takes the hub that hosts pedalId; a pedal with
        // no hosting hub gives null.
        val pedalHubConnection = connectedHubs.map { hubs ->
            hubs.find { hub -> hub.connectedPedals.orEmpty().any { it.pedalId == pedalId } }
        }.firstOrNull()
        val connectedPedals = pedalHubConnection?.connectedPedals ?: return null
        val pedalDescriptionJson = neuroDefaultJson.decodeFromString<PedalDto>(pedalJson)
        val pedalEditor = pedalDescriptionJson.toEditor()
        // For example, a parameter that ends at bit 48 gives 6 bytes, while one ending at bit 44
        // gives 5, because the division truncates. No parameters gives 0.
        val dataSize =
            (pedalEditor.parameters
                .values
                .maxOfOrNull { param ->
                    val sendAll = param.sendAll
                    (sendAll?.bitIndex ?: 0) + (sendAll?.bitSize ?: 0)
                } ?: 0) / 8
        var result: Pair<NewEditor, HubPedalData?>? = null
        // The pedal is matched by its type JSON, not by pedalId, and the first match on that hub
        // is used.
        val pedalApi = connectedPedals.find {
            it.pedal.type.json == pedalJson
        }?.pedalApi
        if (pedalApi !is HostedDeviceApiImpl) {
            return result
        }
        pedalApi.resetPingCheckSum()
        val deferredData = pedalApi.hubApi.getFullPedalParams(pedalApi.pedalInfo.product_id, pedalApi.pedalInfo.midi_channel, selectedSlot)
        when (deferredData) {
            is Result.Success -> {
                val hubPedalData = deferredData.value
                // The flag is read again because it may have changed while the fetch was
                // suspended.
                if (!disableReadBack) {
                    val params = byteArrayToParams(pedalEditor.parameters, hubPedalData.data.toByteArray())
                    result = pedalEditor.updateValueMap(params) to hubPedalData
                }
            }
            is Result.Error -> {
                result = null
            }
        }
        return result
    }
}
