package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Keeps the wired pedals and hubs currently connected, each list held in its own state flow.
 */
class PedalRepoImpl(
    private val scope: CoroutineScope,
): PedalRepo {

    private val connectedPedalDevices = MutableStateFlow(listOf<PedalConnection>())

    private val connectedHubs = MutableStateFlow(listOf<HubConnection>())

    private var lastDisconnectedHubId: String? = null

    private var resetLastDisconnectedHubIdJob: Job? = null

    private suspend fun removeDisconnectedPedals(
        newDeviceList: List<WiredDevice>
    ) {
        // Remove pedals that aren't there anymore.
        val disconnectedPedals = connectedPedalDevices.value.filter {
            // A pedal stays only if its wired device is still in the new list, compared by
            // equality.
            !newDeviceList.contains(it.wiredDevice)
        }
        connectedPedalDevices.update { prevValue ->
            val list = prevValue.toMutableList()
            disconnectedPedals.forEach { disconnectedPedal ->
                disconnectedPedal.wiredDeviceConnection.close()
                // SHOULD WE DO SOMETHING HERE, LIKE CANCEL SOME COROUTINE?
                list.remove(disconnectedPedal)
                // Only update the pedal if it isn't a hosted device.
                if (!disconnectedPedal.pedal.isHostedDevice) {
                    // Hosted devices are dropped from the list but keep their stored status.
                    updatePedal(disconnectedPedal.pedalId) {
                        status = PedalStatus.DISCONNECTED
                    }
                }
            }
            list
        }
        val disconnectedHubs = connectedHubs.value.filter {
            !newDeviceList.contains(it.wiredDevice)
        }
        connectedHubs.update { prevValue ->
            val list = prevValue.toMutableList()
            disconnectedHubs.forEach { disconnectedHub ->
                disconnectedHub.wiredDeviceConnection.close()
                // SHOULD WE DO SOMETHING HERE, LIKE CANCEL SOME COROUTINE?
                // TODO: I think it may be best to do this from server-side?
                lastDisconnectedHubId = disconnectedHub.hubId
                // Cancelling the earlier job means only the most recent hub disconnect runs its
                // reset.
                resetLastDisconnectedHubIdJob?.cancel()
                resetLastDisconnectedHubIdJob = scope.launch {
                    resetLastDisconnectedHub()
                }
                list.remove(disconnectedHub)
            }
            list
        }
    }

    private suspend fun connectAndAddPedals(
        wiredDevices: List<WiredDevice>,
    ) {
        // Each device is tried on its own, so one failing connection does not stop the rest.
        wiredDevices.forEach { device ->
            try {
                connectAndAddPedal(device)
            } catch(e: Exception) {
                // move on for now
                // TODO: Handle connection failures
                connectedPedalDevices.update { pedals ->
                    val list = pedals.toMutableList()
                    // Drops any entry already added for the failed device; if none exists, the
                    // list is unchanged.
                    val existingPedal = list.indexOfFirst {
                        it.wiredDeviceId == device.id
                    }
                    if (existingPedal != -1) {
                        list.removeAt(existingPedal)
                    }
                    list
                }
            }
        }
    }

}
