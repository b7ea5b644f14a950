package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.SceneRepo
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PedalRepoImpl : PedalRepo {

    //Connected devices
    private val connectedPedalDevices: MutableStateFlow<List<PedalConnection>> = MutableStateFlow(listOf())
    // Map hubId to a group of connected pedals that use this hub Api
    private val connectedHubs: MutableStateFlow<List<HubConnection>> = MutableStateFlow(listOf())

    private var sceneRepo: SceneRepo? = null
    private val syncedHubPresetSlots: MutableSet<String> = mutableSetOf()

    private var activeEditor: Flow<NewEditor>? = null


    /**
     * Store the provided hub state in the matching hub connection, reading all preset slots
     * from the hub unless both the stored and the provided state already carry slot names.
     */
    override suspend fun updateHub(hub: Hub) {
        // With no connected hub API, nothing is stored.
        val hubApi = getConnectedHubApi(hub.id).firstOrNull() ?: return

        val currentHubState = this.connectedHubs.value.firstOrNull { it.hubId == hub.id }?.hub

        // Keep the incoming slot names only when both the stored and the incoming state already
        // hold at least one non-empty name; otherwise all slots are read from the hub.
        val shouldPreserveInMemorySlots =
            currentHubState?.presetSlots?.any { !it.isNullOrEmpty() } == true &&
                    hub.presetSlots.any { !it.isNullOrEmpty() }

        val hubToStore = if (shouldPreserveInMemorySlots) {
            syncedHubPresetSlots += hub.id
            hub
        } else {
            val syncedPresetSlots = mutableListOf<String>()
            // Reads the 128 preset slots, 0 to 127. A missing scene gives an empty string, so the
            // list always has 128 entries.
            for (index in 0 until 128) {
                val scene = hubApi.sceneExists(index)
                syncedPresetSlots += if (scene.exists) scene.name else ""
            }
            syncedHubPresetSlots += hub.id
            hub.copy(presetSlots = syncedPresetSlots.toImmutableList())
        }

        // Only the connection with the same hub id is replaced; if none matches, the new state is
        // dropped.
        this.connectedHubs.value = this.connectedHubs.value.map { hubConnection ->
            if (hubConnection.hubId == hubToStore.id) {
                hubConnection.copy(
                    hub = hubToStore,
                    connectedPedals = ArrayList(hubConnection.connectedPedals)
                )
            } else {
                hubConnection
            }
        }
    }

    override fun setHubHardwareOptions(hubId: String, data: Map<String, Long>) {
        //Set the hardware options of the hub

        CoroutineScope(Dispatchers.IO).launch {
            val hubApi = getConnectedHubApi(hubId).first()
            hubApi?.setHardwareOptions(data)
        }

    }

    override suspend fun setHubPedalChannel(hubId: String, pedalId: String, channel: Int) {
        val hubConnection = this.connectedHubs.value.firstOrNull { it.hubId == hubId } ?: return
        val pedalConnection =
            hubConnection.connectedPedals.firstOrNull { it.pedalId == pedalId } ?: return
        val pedalSlotIndex = hubConnection.connectedPedals.indexOfFirst { it.pedalId == pedalId }

        if (pedalSlotIndex == -1) {
            return
        }

        // The hub is told first, so if this call throws, the stored state keeps the old channel.
        hubConnection.hubApi.setChannel(pedalConnection.pedal.type.productId, pedalConnection.hubPort, channel)

        val updatedPedal = pedalConnection.pedal.copy(channel = channel)
        val updatedConnections = hubConnection.connectedPedals.toMutableList().apply {
            this[pedalSlotIndex] = pedalConnection.copy(pedal = updatedPedal)
        }
        val updatedHub = hubConnection.hub.copy(
            scenePedals = hubConnection.hub.scenePedals.toMutableList().apply {
                // scenePedals is indexed by the same slot position as connectedPedals.
                this[pedalSlotIndex] = updatedPedal
            }.toImmutableList()
        )
        val updatedHubConnection = hubConnection.copy(
            hub = updatedHub,
            connectedPedals = updatedConnections
        )

        // Reads the current list again, so a hub removed in the meantime is not added back.
        val updatedHubList = this.connectedHubs.value.toMutableList().apply {
            val hubIndex = indexOfFirst { existingHub -> existingHub.hubId == hubId }
            if (hubIndex != -1) {
                this[hubIndex] = updatedHubConnection
            }
        }.toPersistentList()

        this.connectedHubs.update { updatedHubList }
    }


    override fun setSceneRepo(sceneRepo: SceneRepo) {

        this.sceneRepo = sceneRepo

    }

    override suspend fun getHostId(pedalId: String): String? {

        // Returns null when no connected pedal has this id.
        return connectedPedalDevices.value.firstOrNull { it.pedalId == pedalId }?.hostId

    }


    override suspend fun applyDataToActiveEditor(data: ByteArray) {
        val editor = activeEditor ?: return

    }

}
