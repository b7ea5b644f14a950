package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.setDisableReadBack
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PedalRepoImpl(
    private val trs: Trs,
    private val connectedPedalDevices: MutableStateFlow<List<PedalConnection>>,
    private val connectedHubs: MutableStateFlow<List<HubConnection>>,
    private val pedalEditorMap: MutableStateFlow<Map<String, NewEditor>>
) : PedalRepo {
    private var stopReadbackTimerJob: Job? = null

    override fun getHardwareOptionsEditorPage(pedalId: String, productId: Int): Flow<NewEditor?> {
        return flow {
            // A plugged-in TRS link takes precedence over a pedal or hub connection with the same
            // id.
            if (getTrsConnectionInfo().firstOrNull() == true) {
                emitAll(getTrsHardwareOptionsEditorPage(productId))
            } else if (getPedal(pedalId).firstOrNull() != null) {
                connectedPedalDevices.mapNotNull { connections ->
                    connections.firstOrNull { it.pedalId == pedalId }?.editor
                }.collect { pedalEditor ->
                    val productIdString = pedalEditor?.productId?.toString(16)?.padStart(4, '0')
                    checkNotNull(productIdString) { "Product id string cannot be null" }
                    // updateAndGet returns the new map, so this emits the editor just stored under
                    // that key.
                    emit(this@PedalRepoImpl.pedalEditorMap.updateAndGet {
                        it.toMutableMap().also { editorMap ->
                            editorMap[productIdString] = pedalEditor
                        }
                    }[productIdString])
                }
            } else {
                // The result is discarded, so this only waits for the hub flow's first value.
                getHub(pedalId).firstOrNull()

                connectedHubs.mapNotNull { hubs ->
                    hubs.firstOrNull { it.hubId == pedalId }?.editor
                }.collect { hubEditor ->
                    val productIdString = hubEditor.productId.toString(16).padStart(4, '0')
                    emit(this@PedalRepoImpl.pedalEditorMap.updateAndGet { currentMap ->
                        currentMap.toMutableMap().also { mutableMap ->
                            mutableMap[productIdString] = hubEditor
                        }
                    }[productIdString])
                }
            }
        }
    }

    private fun getTrsHardwareOptionsEditorPage(productId: Int): Flow<NewEditor?> {
        return flow {
            emitAll(trsHardwareOptionsEditorPageFlow(productId))
        }
    }

    override suspend fun <T> updateEditorElementValue(
        pedal: Pedal,
        elementId: String,
        updatedEditorElement: NewEditorElement,
        updatedValue: EditorElementValue<T>
    ) {
        pedalEditorMap.update {
            val newMap = it.toMutableMap()

            // update is inline, so this return leaves the whole function without writing, and the
            // map stays as it was when no editor is stored under pedal.id.
            newMap[pedal.id] = newMap[pedal.id]?.updateEditorElementValue(
                elementId,
                updatedEditorElement,
                updatedValue
            ) ?: return

            newMap
        }
    }

    override fun pauseReadback(duration: Long) {
        setDisableReadBack(true)

        // Cancelling the earlier timer means only the latest pause re-enables readback, so a
        // later, shorter pause cuts an earlier, longer one short.
        stopReadbackTimerJob?.cancel()

        stopReadbackTimerJob = CoroutineScope(Dispatchers.IO).launch {
            delay(duration)

            setDisableReadBack(false)
        }
    }

    override suspend fun setControlValue(
        pedalId: String,
        parameterDescription: PedalParameterDescription,
        value: Long
    ) {
        withContext(Dispatchers.Default) {
            val sendValue = when (parameterDescription.readBack) {
                is PedalParameterReadbackMethod.Discrete -> {
                    val discreteDescription = parameterDescription.readBack.description

                    // Maps the offset chosen in the UI to its raw value; with no matching offset,
                    // the value goes out unchanged.
                    if (discreteDescription is DiscreteValueChooser) {
                        val selectedValueDescription =
                            discreteDescription.values.firstOrNull { it.offset.toLong() == value }

                        if (selectedValueDescription != null) {
                            // Sends the first raw value of the chosen entry; toUByte keeps the low
                            // 8 bits, so 300 becomes 44.
                            selectedValueDescription.values.first().toUByte().toLong()
                        } else {
                            value
                        }
                    } else {
                        value
                    }
                }

                else -> value
            }.toUInt()

            val controlValue = when (parameterDescription.readback.readMethod) {
                is ParameterReadMethod.Bit -> {
                    // A non-zero value ORs the shifted bit into controlByteOffset, e.g. sendValue
                    // 1, bitOffset 3, controlByteOffset 0x05 gives 0x0D; zero ANDs with the
                    // inverted shifted value instead.
                    if (value != 0L) {
                        ((sendValue.toUInt() shl parameterDescription.readback.readMethod.bitOffset.toInt()) or parameterDescription.controlByteOffset.toUInt()).toUShort()
                    } else {
                        (parameterDescription.controlByteOffset.toUInt() and (sendValue.toUInt() shl parameterDescription.readback.readMethod.bitOffset.toInt()).inv()).toUShort()
                    }
                }

                else -> (sendValue.toUInt() shl (parameterDescription.byteOffset * 8))
                    .toUShort()
            }

            val description = SetPedalParameterDescription(
                value,
                controlValue,
                parameterDescription.byteOffset,
                parameterDescription.controlByteOffset
            )

            // A connected pedal API is preferred; TRS is used only when plugged, otherwise nothing
            // is sent.
            getConnectedPedalApi(pedalId).first()?.setControlValue(description)
                ?: if (trs.isPlugged.value) {
                    val api = TrsPedalApi(trs, pedalId)

                    api.setControlValue(description)
                }
        }
    }

    override suspend fun setControlValue(
        hubId: String,
        productId: Int,
        parameterDescription: PedalParameterDescription,
        value: Long
    ) {
        // Returns without sending when the hub or a pedal with that product id is not connected.
        val connectedPedal =
            connectedHubs.value.firstOrNull { it.hubId == hubId }?.connectedPedals?.firstOrNull { it.pedalType.productId == productId }
                ?: return

        setControlValue(connectedPedal.pedalId, parameterDescription, value)
    }

    override suspend fun setData(pedalId: String, data: Array<UByte>) {
        withContext(Dispatchers.Default) {
            val pedalApi = getConnectedPedalApi(pedalId).first()

            if (pedalApi == null) {
                // Without a connected pedal api nothing is sent, whether or not TRS is plugged
                if (!trs.isPlugged.value) {
                    return@withContext
                }
                return@withContext
            }

            pedalApi.setData(data)
        }
    }

    override suspend fun setCombinedControlValue(
        pedalId: String,
        parametricSendInfo: ParametricSendInfo,
        value: Int
    ) {
        TODO("Not yet implemented")
    }
}
