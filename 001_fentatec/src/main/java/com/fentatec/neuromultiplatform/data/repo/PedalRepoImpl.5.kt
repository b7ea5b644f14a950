package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal.PedalLocalStorage
import com.fentatec.neuromultiplatform.data.store.pedal.PedalKey
import com.fentatec.neuromultiplatform.data.store.pedal.PedalStore
import com.fentatec.neuromultiplatform.data.store.pedal.toCommon
import com.fentatec.neuromultiplatform.data.store.pedal.toDBTO
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.Pedal.ConnectionState
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update

class PedalRepoImpl(
    private val storage: PedalStore,
    private val profileRepo: ProfileRepo,
    private val pedalLocalStorage: PedalLocalStorage,
) : PedalRepo {

    private val connectedHubs = MutableStateFlow<List<HubConnection>>(emptyList())

    /**
     * Hub ids are added once their preset slots are synced and are never removed in this class.
     */
    private val syncedHubPresetSlots = mutableSetOf<String>()

    // Preset slots are pulled from the API only once per hub; later emissions use the cached connection.
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun getHub(id: String): Flow<Hub?> =
        connectedHubs.transformLatest { connectionList ->
            val connection = connectionList.find { it.hubId == id }
            if (connection != null) {
                if (!syncedHubPresetSlots.contains(id)) {
                    val updatedHub = syncPresetSlotsFromApi(connection)
                    // On a failed sync the id is not marked as synced, so the next emission for
                    // this hub retries the API call.
                    if (updatedHub != null) {
                        // Writing to connectedHubs makes this flow emit again. Because the id is
                        // added to syncedHubPresetSlots right after, the rerun takes the cached
                        // branch and does not sync a second time.
                        connectedHubs.update { list ->
                            list.map { if (it.hubId == id) it.copy(hub = updatedHub) else it }
                        }
                        syncedHubPresetSlots.add(id)
                        val finalConnection = connectedHubs.value.find { it.hubId == id }
                        emit(finalConnection?.hub?.copy(connectionState = ConnectionState.Connected))
                    } else {
                        emit(connection.hub.copy(connectionState = ConnectionState.Connected))
                    }
                } else {
                    emit(connection.hub.copy(connectionState = ConnectionState.Connected))
                }
            } else {
                emit(null)
            }
        }

    override suspend fun updatePedal(
        pedalId: String,
        productId: Int?,
        update: (Pedal) -> Pedal
    ) {
        // Fallback match by product id; a null productId disables it. The first pedal with that
        // product id wins.
        val trsPedal = getPedals().first().find { productId != null && it.type.productId == productId }

        // Does nothing when neither the id nor the product id matches a pedal.
        val pedal = getPedal(pedalId).first() ?: trsPedal ?: return
        storage.store.write(
            PedalKey.Write.ById(pedalId),
            update(pedal).toCommon()
        )
    }

    override suspend fun addNewPedal(pedal: Pedal): Result<String> {
        profileRepo.fetchCurrentUser()
        (profileRepo.getCurrentUser()?.id)?.let { userId ->
            val pedal = pedal.copy(userId = userId)
            return if (pedal.connectionState.isConnected()) {
                val currentPedal = restorePedalIfDeleted(pedal)
                if (currentPedal is Result.Success && currentPedal.value != null) {
                    Result.Success(pedal.id)
                } else {
                    // A pedal is created only when the restore attempt returned an error. A
                    // success with a null value, or a null from create, gives
                    // FirstSynchronization.
                    if ((currentPedal as? Result.Error)?.error != null)
                        storage.store.create(pedal.toCommon().copy(deleted = false))
                            ?: Result.Error(ErrorEntity.Network.FirstSynchronization)
                    else Result.Error(ErrorEntity.Network.FirstSynchronization)
                }
            } else {
                // A pedal that is not connected is saved only to local storage.
                val localPedal = pedal.toCommon().copy(deleted = false).toDBTO()
                when (val result = pedalLocalStorage.addPedal(localPedal)) {
                    is Result.Success -> Result.Success(pedal.id)
                    is Result.Error -> Result.Error(result.error)
                }
            }
        }
        // Reached only when no current user id is available.
        return Result.Error(ErrorEntity.Network.FirstSynchronization)
    }

}
