package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApiImpl
import com.fentatec.neuromultiplatform.infrastructure.communication.PingType
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

class PedalRepoImpl(
    private val pedalTypeRepo: PedalTypeRepo,
) : PedalRepo {

    private val connectedHubs = MutableStateFlow<List<HubConnection>>(emptyList())

    private val connectedPedals: Flow<PersistentList<Pedal>> =
        MutableStateFlow<PersistentList<Pedal>>(persistentListOf())

    /**
     * Hub-hosted pedals are always marked Connected. distinctBy keeps the first entry per id, so
     * an observed pedal wins over a hosted copy with the same id.
     */
    private fun Flow<ImmutableList<Pedal>>.combineWithConnectionObserveList(): Flow<ImmutableList<Pedal>> {
        return combine(this, getConnectedPedals()) { pedals, connectedPedals ->
            // Get pedals from connected hubs
            val hostedAndConnectedPedals = mutableListOf<Pedal>()
            // This reads a snapshot of the hubs, so a change to the hubs alone does not re-emit
            // the list.
            connectedHubs.value.forEach { connection ->
                hostedAndConnectedPedals.addAll(connection.connectedPedals.map { communicator ->
                    communicator.pedal.copy()
                })
            }

            // Process the observed pedals - update their connection state
            val stateAdjustedPedals = pedals.mapNotNull { pedal: Pedal? ->
                val isConnected = connectedPedals.any { hid ->
                    hid.id == pedal?.id
                }
                // A null entry yields null here, and mapNotNull drops it.
                pedal?.copy(
                    connectionState = if (isConnected)
                        Pedal.ConnectionState.Connected
                    else
                        Pedal.ConnectionState.Disconnected
                )
            }

            val hostedPedals = hostedAndConnectedPedals.map { hosted ->
                hosted.copy(connectionState = Pedal.ConnectionState.Connected)
            }

            // Combine both sources and remove duplicates by ID
            val allPedals = (stateAdjustedPedals + hostedPedals)
                .distinctBy { pedal -> pedal.id }
                .toImmutableList()

            allPedals
        }
    }

    private fun Flow<Pedal>.combineWithConnectionObserve(pedalId: String): Flow<Pedal> {
        // The state is matched on the pedalId argument, not on pedal.id.
        return this.combine(getConnectedPedals()) { pedal, connectedPedals ->
            val isConnected = connectedPedals.any { hid ->
                hid.id == pedalId
            }
            pedal.copy(
                connectionState = if (isConnected)
                    Pedal.ConnectionState.Connected
                else
                    Pedal.ConnectionState.Disconnected
            )
        }
    }

    private suspend fun determinePedalType(api: PedalApi, name: String, productId: Int?): PedalType? {
        // Without a product id the type is looked up by name, and hardware setup and boot-mode
        // detection are skipped.
        val pid = productId ?: return pedalTypeRepo.getPedalTypeByName(name).first()

        val is24xBootMode = api.isBootModeEnabled(pid)

        // Only product id 768 has a separate 24x product id (240 while in boot mode)
        val productId24x =
            if (pid == 768 && is24xBootMode) {
                240
            } else if (pid == 768) {
                // If the ping returns nothing, the lookup runs with no 24x id.
                api.ping(PingType.PRODUCT_ID)?.productId
            } else {
                null
            }

        val result = pedalTypeRepo.getPedalTypeByPid(pid, productId24x)
        return when (result) {
            is Result.Success -> {
                // A success with a null or empty list still yields null.
                val pedalType = result.value?.firstOrNull() ?: return null
                pedalType.pedalHardwareSetup?.let {
                    // The setup and product id are assigned to the api before getBootMode is
                    // called.
                    it.usbPID = pid
                    (api as? PedalApiImpl)?.hardwareSetup = it
                    api.productId = pedalType.productId

                    val isBootMode = api.getBootMode()

                    // A type without a hardware setup is returned unchanged.
                    pedalType.copy(isBootMode = isBootMode)
                } ?: pedalType
            }

            else -> {
                // Any non-success result maps to null instead of throwing.
                null
            }
        }
    }

    override fun getConnectedPedals(): Flow<PersistentList<Pedal>> {
        return connectedPedals
    }

    companion object {
        var lastReedBackMap: Map<String, Long> = emptyMap()
        var lastSendAll: Map<String, Long> = emptyMap()
    }
}
