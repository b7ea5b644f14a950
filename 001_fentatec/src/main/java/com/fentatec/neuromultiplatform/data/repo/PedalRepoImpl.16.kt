package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class PedalRepoImpl : PedalRepo {

    private val connectedHubs = MutableStateFlow<List<HubConnection>>(emptyList())

    override suspend fun erasePedalMemoryPreset(
        pedalType: PedalType,
        pedalId: String,
        presetIndex: Int,
    ) {
        val pedalApi = getConnectedPedalApi(pedalId).first()
        if (pedalType.pedalHardwareSetup?.is24X() == true) {
            // 24X hardware stores the preset halves swapped
            val idx = if (presetIndex < 3) presetIndex + 3 else presetIndex - 3
            // Swaps indices across the two halves, so 0 becomes 3 and 4 becomes 1. The address is
            // fixed here rather than read from the hardware setup.
            pedalApi?.erasePreset(245760, idx)
        } else {
            // Without a hardware setup the erase starts at address 0.
            pedalApi?.erasePreset(pedalType.pedalHardwareSetup?.presetStartAddress ?: 0, presetIndex)
        }
        // Stored presets are filtered by the caller's presetIndex, not the swapped device index.
        updatePedal(pedalId) { pedal ->
            pedal.copy(presets = pedal.presets.filterNot { it.index == presetIndex })
        }
    }

    /**
     * Reads a backup from the connected pedal, or from the connected hub when the
     * pedal has no backup structure or no connection.
     */
    override suspend fun getPedalBackup(pedalId: String): Result<String> {
        val pedal = getPedal(pedalId).first()
        val pedalApi = getConnectedPedalApi(pedalId).first()
        // The pedal is tried first. It only returns when both a backup structure and a live
        // connection exist; otherwise it falls through to the hub.
        pedal?.type?.backupStructure?.let { str ->
            if (pedalApi != null) return pedalApi.getBackup(str)
        }

        val hub = getHub(pedalId).first()
        val hubApi = getConnectedHubApi(pedalId).first()
        hub?.type?.backupStructure?.let { str ->
            if (hubApi != null) return hubApi.getBackup(str)
        }
        return Result.Error(ErrorEntity.Unknown)
    }

    /**
     * Loads a backup onto the connected pedal, or onto the connected hub, and then
     * updates the stored presets from the device.
     */
    override suspend fun loadPedalBackup(pedalId: String, backup: String): Result<Unit> {
        val pedal = getPedal(pedalId).first()
        val pedalApi = getConnectedPedalApi(pedalId).first()
        pedal?.type?.backupStructure?.let { str ->
            if (pedalApi != null) {
                return pedalApi.loadBackup(backup, str).also {
                    // Presets are refreshed only on success with a non-null value.
                    if (it is Result.Success && it.value != null) {
                        updatePedalPresets(pedalId, pedalApi, pedal.type)
                    }
                }
            }
        }

        val hub = getHub(pedalId).first()
        // The connection is matched by hub id, not pedal id.
        val hubConn = connectedHubs.value.firstOrNull { h -> hub?.id == h.hub.id }
        hub?.type?.backupStructure?.let { str ->
            if (hubConn != null) {
                when (hubConn.hubApi.loadBackup(backup, str)) {
                    is Result.Success<Unit> -> {
                        // The backup is already on the hub here, yet a failed slot sync still
                        // reports an error.
                        val h = syncPresetSlotsFromApi(hubConn) ?: return Result.Error(ErrorEntity.Unknown)
                        updateHub(h)
                        return Result.Success(Unit)
                    }

                    else -> {}
                }
            }
        }
        return Result.Error(ErrorEntity.Unknown)
    }
}
