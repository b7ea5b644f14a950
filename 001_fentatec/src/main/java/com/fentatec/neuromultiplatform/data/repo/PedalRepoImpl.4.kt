package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalResponse
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal.PedalRemoteStorage
import com.fentatec.neuromultiplatform.data.store.pedal.PedalKey
import com.fentatec.neuromultiplatform.data.store.pedal.PedalStore
import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentUserIdUseCase
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.transformLatest

class PedalRepoImpl(
    private val storage: PedalStore,
    private val profileRepo: ProfileRepo,
    private val pedalRemoteStorage: PedalRemoteStorage,
    private val currentUserIdUseCase: GetCurrentUserIdUseCase
) : PedalRepo {

    private val connectedPedalDevices: MutableStateFlow<List<PedalConnection>> =
        MutableStateFlow(emptyList())

    override val connectedPedalApis: StateFlow<PersistentMap<String, PedalApi>>

    val connectedHubApis: StateFlow<PersistentMap<String, HubApi>>

    override val connectedPedals: Flow<PersistentList<Pedal>>

    /**
     * True until the store reports it has synchronized.
     */
    override val isFirstSync: Flow<Boolean> get() = storage.store.synchronizedState.map { !it }

    override fun getPedalsByUserID(userId: String): Flow<ImmutableList<Pedal>> =
        storage.store.readList(PedalKey.Read.ByCreatorId(userId), false).filterNotNull()
            .map { it.toImmutableList() }.combineWithConnectionObserveList()

    override val hubs: Flow<ImmutableList<Hub>>
        get() = connectedHubs.filterNotNull()
            .distinctUntilChanged()
            .transformLatest { list ->
                // Hubs whose preset slots have not been synced yet are refreshed from the API once
                val result = list.map { connection ->
                    if (syncedHubPresetSlots.contains(connection.hubId)) {
                        return@map connection
                    }
                    // If the API sync yields nothing, the cached hub is kept. The id is still
                    // marked below, so that hub is not fetched again.
                    val syncedHub = syncPresetSlotsFromApi(connection)
                    syncedHubPresetSlots.add(connection.hubId)
                    connection.copy(hub = syncedHub ?: connection.hub)
                }

                emit(result.map(HubConnection::hub).toImmutableList())
            }

    override val pedals: Flow<ImmutableList<Pedal>>
        get() =
            profileRepo.currentUserFlow
                .transformLatest { getPedalsByUserID(it.id).collect(::emit) }
                .combineWithConnectionObserveList()

    override suspend fun getAllPedals(creatorId: String): ImmutableList<ParsePedalResponse> {
        return when (val result = pedalRemoteStorage.getPedalsByCreatorId(creatorId)) {
            is Result.Success -> {
                result.value
            }

            is Result.Error -> {
                // Any failure becomes an empty list, so callers cannot tell an error from a user
                // with no pedals.
                result.error
                persistentListOf()
            }
        }
    }

    /**
     * Uses the first connected device with that product id. Null if none is connected or no
     * hardware setup is present.
     */
    override fun getAdditionalProductId(productId: Int): Int? =
        connectedPedalDevices.value
            .firstOrNull { it.pedalType.productId == productId }
            ?.pedalType?.pedalHardwareSetup?.additionalProductId

    private val connectedHubs: MutableStateFlow<List<HubConnection>> =
        MutableStateFlow(emptyList())

    /**
     * Holds hub ids for the lifetime of this repo, so each hub's preset slots are fetched from the
     * API at most once per instance.
     */
    private val syncedHubPresetSlots: MutableSet<String> = mutableSetOf()

    override fun getPedal(condition: (Pedal) -> Boolean): Flow<Pedal?> = currentUserIdUseCase
        .execute()
        .transformLatest {
            val userId = it
            if (userId == null) {
                // With no current user, null is emitted once instead of waiting for a login.
                emit(null)
                return@transformLatest
            }

            emitAll(
                storage.store.readList(PedalKey.Read.ByCreatorId(userId), false)
                    .map { pedals -> pedals.orEmpty() }
                    .map { pedals -> pedals.firstOrNull(condition) }
                    .combineWithConnectionObserve("")
            )
        }

    override fun getPedal(id: String): Flow<Pedal?> =
        storage.store.read(PedalKey.Read.ByLocalPedalId(id), false)
            .map { it }
            .onEmpty { emit(null) }
            .combineWithConnectionObserve(id)
}
