package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PresetInfo
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch

class PedalRepoImpl : PedalRepo {

    private val connectedPedalDevices = MutableStateFlow<List<PedalConnection>>(emptyList())
    private val connectedHubApis: StateFlow<PersistentMap<String, HubApi>> =
        MutableStateFlow(persistentMapOf())
    private var presetsStartAddress = 0

    override fun getPresetParamsAsByteArray(
        parameters: Map<String, PedalParameterDescription>,
        valueMap: Map<String, Long>,
        isHubParamsExcluded: Boolean
    ): ByteArray {
        if (isHubParamsExcluded) {
            // Hub parameters are recognised by the "_hub" part of their key
            val parametersWithoutHub = parameters.filterNot { it.key.contains("_hub") }
            val valueMapWithoutHub = valueMap.filterNot { it.key.contains("_hub") }
            return paramsToByteArray(parametersWithoutHub, valueMapWithoutHub)
        }
        return paramsToByteArray(parameters, valueMap)
    }

    override fun getConnectedPedalApi(pedalId: String): Flow<PedalApi?> =
        connectedPedalApis.map { it[pedalId] }

    /**
     * Emits nothing, rather than null, while no connection has this id.
     */
    override fun getPedalConnection(pedalId: String): Flow<PedalConnection> =
        connectedPedalDevices.transform { connections ->
            connections.firstOrNull { it.pedal.id == pedalId }?.let { emit(it) }
        }

    override fun getConnectedHubApi(pedalId: String): Flow<HubApi?> =
        connectedHubApis.map { it[pedalId] }

    /**
     * Gives null when no pedal is connected or all connected pedals are added, and is recomputed
     * when either flow emits.
     */
    override fun getConnectedNotAddedPedal(): Flow<Pedal?> {
        val addedPedals = pedals
        return combine(connectedPedals, addedPedals) { connected, added ->
            connected.firstOrNull { pedal -> added.none { it.id == pedal.id } }
        }
    }

    //PEDALS
    override fun updatePedalPresets(
        pedalId: String,
        pedalApi: PedalApi,
        pedalType: PedalType
    ) {
        // Cancels any earlier refresh so only the latest call writes presetSlots.
        pedalPresetsUpdateJob?.cancel()
        pedalPresetsUpdateJob = CoroutineScope(Dispatchers.IO).launch {
            _pedalPresetsUpdateInProgress.value = true
            val hardwareSetup = pedalType.pedalHardwareSetup
            val is24X = hardwareSetup?.is24X() ?: false

            val presetsInfoList = mutableListOf<String?>()

            if (is24X) {
                // Группа из 3 слотов, начиная с 0x3F000
                val groupStart = 0x3F000
                // Reads 0x3F000, 0x40000 and 0x41000; slot IDs 0 to 2 are used again for the
                // second group, giving six entries in total.
                val preset0 = pedalApi.getPreset(groupStart + 0 * 0x1000, slotID = 0)
                val preset1 = pedalApi.getPreset(groupStart + 1 * 0x1000, slotID = 1)
                val preset2 = pedalApi.getPreset(groupStart + 2 * 0x1000, slotID = 2)

                presetsInfoList += preset0?.name
                presetsInfoList += preset1?.name
                presetsInfoList += preset2?.name

                // Следующие 3 пресета, начиная с 0x3C000
                val basePresetDataStart = 0x3C000
                for (i in 0 until 3) {
                    val presetInfo = pedalApi.getPreset(
                        basePresetDataStart + i * 0x1000,
                        slotID = i
                    )
                    presetsInfoList += presetInfo?.name
                }
            } else {
                // Пользовательские пресеты + фабричные
                val presetsStartAddress = hardwareSetup?.userPresetStartAddress ?: 0
                // With no slot count 128 slots are read; with no hardware setup the start address
                // is 0.
                val presetSlotsAmount = pedalType.presetSlotsAmount ?: 128

                for (i in 0 until presetSlotsAmount) {
                    // Each slot takes 0x1000 bytes, so slot 3 is read at start + 0x3000.
                    val presetAddress = presetsStartAddress + i * 0x1000
                    var presetInfo: PresetInfo? = pedalApi.getPreset(presetAddress = presetAddress, slotID = i)
                    // Factory fallback applies only to slots 0 to 5, and only when the user slot
                    // returned no preset.
                    if (hardwareSetup?.isHaveFactoryPresets == true && presetInfo == null && i < 6) {
                        // Для первых 6 слотов без пользовательского пресета пробуем получить фабричный
                        val factoryPresetAdres =
                            hardwareSetup.factoryPresetsStartAddress + i * 0x1000
                        presetInfo = pedalApi.getPreset(factoryPresetAdres, slotID = i)
                    }
                    // A null name is still added, so the list index stays equal to the slot index.
                    presetsInfoList.add(presetInfo?.name)
                }
                // Selector presets info
                val selectorPresetsInfo = getSelectorPresetsInfo(pedalApi, pedalType)
                // Selector entries come after all regular slots, at indices from presetSlotsAmount
                // on.
                presetsInfoList.addAll(selectorPresetsInfo)
            }

            // The stored pedal and the connected-device copy get the same list.
            updatePedal(pedalId, update = { it.copy(presetSlots = presetsInfoList.toPersistentList()) })
            updatePresetSlots(pedalId, presetsInfoList)
            _pedalPresetsUpdateInProgress.value = false
        }
        pedalPresetsUpdateJob?.invokeOnCompletion { _pedalPresetsUpdateInProgress.value = false }
    }

    /** Обновляет список имён слотов у подключённой педали с указанным id */
    private fun updatePresetSlots(pedalId: String, newPresetSlots: List<String?>) {
        val list = connectedPedalDevices.value.map { e ->
            if (e.pedal.id == pedalId) {
                val plist = e.pedal.copy(presetSlots = newPresetSlots.toPersistentList())
                e.copy(pedal = plist)
            } else {
                e
            }
        }
        // Connections with other ids are kept as they are.
        connectedPedalDevices.value = list
    }

    override val pedalPresetsUpdateInProgress: Flow<Boolean>
        get() = _pedalPresetsUpdateInProgress

    private val _pedalPresetsUpdateInProgress = MutableStateFlow(false)
    private var pedalPresetsUpdateJob: Job? = null

}
