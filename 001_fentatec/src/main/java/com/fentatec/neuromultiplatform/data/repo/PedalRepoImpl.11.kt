package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedal
import com.fentatec.neuromultiplatform.data.parse.entity.pointer.PedalTypePointer
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal.PedalRemoteStorage
import com.fentatec.neuromultiplatform.data.store.pedal.PedalKey
import com.fentatec.neuromultiplatform.data.store.pedal.PedalStore
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalTrsSettings
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.UpdateTrsSettingsUseCase
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.trs.Trs
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

class PedalRepoImpl (
    private val storage: PedalStore,
    private val pedalRemoteStorage: PedalRemoteStorage,
    private val trs: Trs,
    private val updateTrsSettingsUseCase: UpdateTrsSettingsUseCase
) : PedalRepo {
    override fun applyTrsSettings(trsSettings: PedalTrsSettings) {
        trs.setPhaseInversion(trsSettings.phaseInvert)
        trs.setChannelInversion(trsSettings.channelInvert)
        trs.setVolume(trsSettings.volume)
    }

    private suspend fun HubApi.getSceneNameFromSlot(slotIndex: Int): String {
        return when (val sceneResult = getScene(slotIndex)) {
            is Result.Success -> {
                sceneResult.value.let { scene ->
                    if (scene.pedals.any { it != null }) {
                        scene.name.ifEmpty { "New scene" }
                    } else ""
                }
            }

            is Result.Error -> {
                sceneResult.error
                // Fall back to the lighter existence query when the full scene can't be read
                sceneExists(slotIndex).let { info ->
                    if (info.exists) info.name else ""
                }
            }
        }
    }

    private suspend fun syncPresetSlotsFromApi(
        connection: HubConnection
    ): Hub {
        // Ends with exactly 128 entries in slot order, with "" for empty slots. Slots are queried
        // one at a time.
        val presetSlots = mutableListOf<String>()
        // Query the name of every one of the hub's 128 preset slots
        for (i in 0 until 128) {
            connection.hubApi.sceneExists(i).let { info ->
                if (info.exists) {
                    presetSlots.add(info.name)
                } else {
                    presetSlots.add("")
                }
            }

        }
        connection.hub.presetSlots = presetSlots.toImmutableList()
        return connection.hub.copy(presetSlots = presetSlots.toImmutableList())
    }

    private suspend fun restorePedalIfDeleted(localPedal: Pedal): Result<Unit> {
        if (!localPedal.connectionState.isConnected()) return Result.Error(ErrorEntity.Unknown)
        // Fails with Unknown when the pedal is disconnected or no remote pedal has a matching
        // localId.
        val remotePedal = getAllPedals(localPedal.creatorId).find {
            it.localId == localPedal.id
        } ?: return Result.Error(ErrorEntity.Unknown)
        remotePedal.let {
            // Rewrites the remote record as a virtual, undeleted pedal named "My Pedal". All other
            // fields are carried over from the remote copy.
            when (val updateResult = pedalRemoteStorage.update(
                ParsePedal(
                    localId = it.localId,
                    hardwareId = it.hardwareId,
                    name = "My Pedal",
                    creatorId = it.creatorId,
                    pedalType = PedalTypePointer(it.pedalType.objectId),
                    isVirtual = true,
                    presetSlots = it.presetSlots,
                    firmwareVersion = it.firmwareVersion,
                    serialNumber = it.serialNumber,
                    updateTimestamp = it.updatedTimestamp,
                    isDeleted = false
                ), it.objectId
            )) {
                is Result.Success -> Unit
                is Result.Error -> return Result.Error(updateResult.error)
            }
        }
        // Runs only after the update succeeded, so the re-read sees the restored record.
        forcePedalSynchronization(localPedal.creatorId)
        return Result.Success(Unit)
    }

    /**
     * Suspends the caller until a refreshed pedal list has arrived and no newer emission follows
     * within 3 seconds, so any burst of updates settles first. If the flow completes without
     * emitting, first() throws.
     */
    private suspend fun forcePedalSynchronization(creatorId: String) {
        storage
            .store
            .readList(PedalKey.Read.ReadAll(creatorId), true)
            .debounce(3.seconds)
            .take(1)
            .first()
    }

    private fun updateLocalTrsSettings(trsSettings: PedalTrsSettings) {
        // Fire-and-forget: this returns before the settings are saved, and the caller gets no
        // result.
        CoroutineScope(Dispatchers.IO).launch {
            updateTrsSettingsUseCase.execute(
                settings = PedalTrsSettings(
                    phaseInvert = trsSettings.phaseInvert,
                    channelInvert = trsSettings.channelInvert,
                    volume = trsSettings.volume
                )
            )
        }
    }
}
