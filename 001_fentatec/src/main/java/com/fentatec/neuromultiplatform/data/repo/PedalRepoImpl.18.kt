package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.HubPedalIInfo
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentUserIdUseCase
import com.fentatec.neuromultiplatform.infrastructure.communication.HostedDeviceApiImpl
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApiImpl
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

class PedalRepoImpl(
    private var pedalDevices: StateFlow<List<WiredDevice>>, // Scanned wired devices
    private val pedalTypeRepo: PedalTypeRepo, // Available pedal types
    private val getCurrentUserIdUseCase: GetCurrentUserIdUseCase,
) : PedalRepo {

    // Two fundamental caches. A HubConnection owns any PedalConnections.
    private val connectedPedalDevices = MutableStateFlow<List<PedalConnection>>(listOf())
    private val connectedHubs = MutableStateFlow<List<HubConnection>>(listOf())

    // Options to set from the outside:
    private var isScannPaused = false


    private suspend fun watchDevices() {
        // collectLatest cancels the handling of a device list that is still running as soon as a
        // newer list arrives, so only the latest scan is fully processed.
        pedalDevices.collectLatest { devices ->
            if (isScannPaused) return@collectLatest
            // Removal runs before connecting, so the connect step sees the list without the pedals
            // that dropped out.
            removeDisconnectedPedals(devices)
            connectAndAddPedals(devices)
        }
    }

    // TODO: WIP: Check what gets called by whom along lifecycle:
    private suspend fun watchHub() {
        // TODO: Improve with State Flow...


        val updatedHubConnectionList = mutableListOf<HubConnection>()
        var hasChanged = false

        // Hubs that are not connected, or whose API is not a HubApiImpl, are carried over as
        // copies without being queried.
        connectedHubs.value.forEach { hubDevice ->
            if (hubDevice.hub.connectionState != Pedal.ConnectionState.Connected) {
                updatedHubConnectionList.add(hubDevice.copy())
                return@forEach
            }
            val hubApi = hubDevice.hubApi as? HubApiImpl

            if (hubApi == null) {
                updatedHubConnectionList.add(hubDevice.copy())
                return@forEach
            }

            // Fetch
            hubApi.updateConnectedPedals()

            // Fetch the new list of currently connected & ready pedals & compare states
            val newConnectedPedals = hubApi.getConnectedPedals()
            // If two old pedals share a port, only the last one is kept for matching.
            val oldConnectedPedalsByPort = hubDevice.connectedPedals.associateBy { it.hubPort }
            val updatedPedalConnections = mutableListOf<PedalConnection>()
            // A different count marks a change even when every new pedal matches an old one, which
            // covers pedals that were unplugged.
            var pedalsChanged = hubDevice.connectedPedals.size != newConnectedPedals.size

            newConnectedPedals.forEach { newPedalInfo ->
                val existing = oldConnectedPedalsByPort[newPedalInfo.hubPort]
                // The existing connection is reused only if both the port and the product id
                // match. Otherwise a new connection is built.
                if (existing != null && existing.pedalType.productId == newPedalInfo.product_id) {
                    updatedPedalConnections.add(existing)
                    return@forEach
                }
                pedalsChanged = true
                // New or updated
                val newPedalConnection = createPedalConnection(hubDevice, hubApi, newPedalInfo)
                // If the pedal type can't be resolved, the pedal is skipped, but the hub is still
                // flagged as changed.
                if (newPedalConnection != null) {
                    updatedPedalConnections.add(newPedalConnection)
                    // Add to domain-list of pedals
                    connectedPedalDevices.update { pedals ->
                        val updated = pedals.toMutableList()
                        updated.add(newPedalConnection)
                        updated
                    }
                }
            }


            if (pedalsChanged) {
                hasChanged = true
                val newHubConnection = hubDevice.copy()
                newHubConnection.connectedPedals = updatedPedalConnections
                // The hub's scene pedals are rebuilt from the updated connections, each marked
                // Connected.
                newHubConnection.hub.scenePedals = updatedPedalConnections.map { it.pedal.copy(connectionState = Pedal.ConnectionState.Connected) }.toPersistentList()
                updatedHubConnectionList.add(newHubConnection)
            } else {
                updatedHubConnectionList.add(hubDevice.copy())
            }
        }

        // connectedHubs is only rewritten when some hub changed, so collectors see no emission on
        // a quiet poll.
        if (hasChanged) {
            // with changed devices list
            connectedHubs.update { updatedHubConnectionList }
        }
    }

    private suspend fun createPedalConnection(hubDevice: HubConnection, hubApi: HubApiImpl, newPedalInfo: HubPedalIInfo): PedalConnection? {
        // Returns null when the lookup fails or no returned type has a matching product id.
        val pedalType = pedalTypeRepo.getPedalTypeByProductId(newPedalInfo.product_id).let {
            when (it) {
                is Result.Success -> {
                    it.value.firstOrNull { it.productId == newPedalInfo.product_id }
                }

                is Result.Error -> {
                    null
                }
            }
        } ?: return null

        // TODO: also time-stamp creation, used when struck first time in a scene (MVP)
        // Id built from the hub id (without its last 4 characters), the product id and the MIDI channel
        val hostedPedalId = hubDevice.hubId.dropLast(4) + newPedalInfo.product_id + newPedalInfo.midi_channel

        val pedal = Pedal(
            pedalId = hostedPedalId,
            null,
            pedalId_Local = hostedPedalId,
            "My Pedal",
            ownerId = requireNotNull(getCurrentUserIdUseCase.execute().first()),
            pedalType = pedalType,
            connectionState = Pedal.ConnectionState.Connected,
            hubMidiChannel = newPedalInfo.midi_channel,
            isInstantiated = true
        )

        return PedalConnection(
            id = hostedPedalId,
            hubId = hubDevice.hubId,
            pedal = pedal, // The pedal
            pedalTypeId = pedalType.id,
            pedalType = pedalType,
            wiredDeviceId = hubDevice.wiredDevice.id,
            wiredDevice = hubDevice.wiredDevice,
            wiredDeviceConnection = hubDevice.wiredDeviceConnection,
            pedalApi = HostedDeviceApiImpl(hubDevice.wiredDeviceConnection, newPedalInfo, hubApi),
            hubPort = newPedalInfo.hubPort
        )
    }
}
