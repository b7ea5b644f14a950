/*
 * Keeps an in-memory list of packs loaded from remote storage in a state flow and derives filtered
 * views from it. updateAllPacks replaces the list (Loading, then Success sorted newest first, or
 * Error). Each mutation calls remote storage first and, only when that succeeds, patches the
 * cached list, and only while it is in Success. getAllPacks and getPacksWithFilter combine the
 * list with the visible product ids and community filters, so filtering is redone whenever any of
 * those sources emits. A catalog collector started in init fills a product-id-to-compatible-pedals
 * map, which the filter view reads synchronously.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.parse.entity.ParsePack
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pack.PacksRemoteStorage
import com.fentatec.neuromultiplatform.domain.entities.aboutPedal
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.domain.interfaces.FilterRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.result.fold
import com.fentatec.neuromultiplatform.infrastructure.result.onSuccess
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class PacksRepoImpl(
    private val remoteStorage: PacksRemoteStorage,
    private val pedalTypeRepo: PedalTypeRepo,
    filterRepo: FilterRepo,
    defaultDispatcher: CoroutineDispatcher,
) : PacksRepo {

    /**
     * Starts as Loading, so collectors see Loading until the first updateAllPacks finishes. While
     * it is Loading or Error, the mutation methods leave it untouched.
     */
    private val _packsState = MutableStateFlow<DataState<ImmutableList<Pack>>>(DataState.Loading)

    private val _communityFilters = filterRepo.communityPresetFilter

    //Saves stack of pack screens for browse packs
    private val _packState = MutableStateFlow<ImmutableList<PackDetailState>?>(persistentListOf())

    /**
     * Maps a product id to its compatible pedal ids. It stays empty until the catalog collector
     * emits, so filtering before then adds no compatible ids.
     */
    private var _compatiblePedals = MutableStateFlow<Map<Int, ImmutableList<Int>>>(
        emptyMap()
    )

    private val scope = CoroutineScope(defaultDispatcher)

    init {
        // Starts the catalog collector on the repo's own scope. It is called from init, so the map
        // is populated independently of any caller.
        getCompatiblePedals()
    }

    /**
     * A pack passes if it has no pedals or at least one pedal among the visible ids. Null visible
     * ids act as empty, leaving only pedal-less packs. Example: pedals [3,7] with visible {7} is
     * kept, with null it is dropped.
     */
    override fun getAllPacks(): Flow<DataState<ImmutableList<Pack>>> =
        combine(_packsState, pedalTypeRepo.getVisibleProductIds()) { state, visibleProductIds ->
            when (state) {
                is DataState.Error -> state
                is DataState.Loading -> state
                is DataState.Success -> DataState.Success(
                    state.value
                        .filter { it.pedals.isEmpty() || it.pedals.any { id -> id in visibleProductIds.orEmpty() } }
                        .toImmutableList()
                )
            }
        }

    override fun getPacksWithFilter(): Flow<DataState<ImmutableList<Pack>>> =
        combine(
            _packsState, _communityFilters, pedalTypeRepo.getVisibleProductIds()
        ) { state, filters, visibleProductIds ->
            when (state) {
                is DataState.Error -> state
                is DataState.Loading -> state
                is DataState.Success -> {
                    val packs = state.value

                    // An empty pedal-type filter falls back to every visible product id. A
                    // non-empty filter is used as is, without being intersected with the visible
                    // ids.
                    val showPacks = filters.pedalTypes.ifEmpty { visibleProductIds.orEmpty().toImmutableList() }

                    // With showCompatiblePedals on, the set is widened by each chosen pedal's
                    // compatible pedals, for example [1] plus map 1→[4] gives [1,4].
                    val productIds = getCompatiblePedalIds(
                        filters.showCompatiblePedals,
                        showPacks
                    )
                    // Uses the same rule as getAllPacks, but against the widened productIds. Packs
                    // without pedals always pass.
                    val updatedPacks =
                        packs.filter { it.pedals.isEmpty() || it.pedals.any { it in productIds } }
                            .toImmutableList()
                    DataState.Success(updatedPacks)
                }
            }
        }


    override fun savePackStack(packStack: ImmutableList<PackDetailState>?) {
        // Stores the stack exactly as given, including null, replacing any earlier stack.
        _packState.value = packStack
    }

    /**
     * Read-only view, so callers can only change the stack through savePackStack.
     */
    override fun getSavedPackStack() = _packState.asStateFlow()

    override suspend fun updateAllPacks(includeUnpublished: Boolean): Result<Unit> {
        // Observers see Loading during the fetch, even when a previous Success list existed.
        _packsState.update { DataState.Loading }

        return remoteStorage.getAllPacks(includeUnpublished).fold(
            onSuccess = { packs ->
                _packsState.update {
                    // Sorted newest first by createdAt. Every pack is kept: visibility is applied,
                    // as it changes, by the combine in getAllPacks and getPacksWithFilter.
                    DataState.Success(
                        packs.sortPacks()
                            .toImmutableList()
                    )
                }
                Result.Success(Unit)
            },
            onFail = { error ->
                _packsState.update { DataState.Error(error) }
                Result.Error(error)
            }
        )
    }

    /**
     * Suggestions exclude the pack itself and must share at least one pedal with the pack's pedals
     * as passed in, not the cached copy. A pack with no pedals gets an empty list.
     */
    override fun getSuggestedPacks(pack: Pack): Flow<DataState<ImmutableList<Pack>>> =
        _packsState.map { state ->
            when (state) {
                is DataState.Error -> state
                is DataState.Loading -> state
                is DataState.Success -> DataState.Success(
                    state.value
                        .filter { it.id != pack.id && it.pedals.any { id -> id in pack.pedals } }
                        .toImmutableList()
                )
            }
        }

    override fun getSuggestedStorePacks(pedalProductId: Int): Flow<DataState<ImmutableList<Pack>>> =
        _packsState.map { state ->
            when (state) {
                is DataState.Error -> state
                is DataState.Loading -> state
                is DataState.Success -> DataState.Success(
                    state.value
                        .filter { pedalProductId in it.pedals }
                        .toImmutableList()
                )
            }
        }

    /**
     * An id missing from a Success list yields Loading rather than Error. A deleted or unknown
     * pack therefore looks like it is still loading.
     */
    override fun getPackById(packId: String): Flow<DataState<Pack>> =
        _packsState.map { state ->
            when (state) {
                is DataState.Error -> state
                is DataState.Loading -> state
                is DataState.Success -> state.value.firstOrNull { it.id == packId }
                    ?.let { DataState.Success(it) }
                    ?: DataState.Loading
            }
        }

    override suspend fun addPresetToPack(
        pack: Pack,
        presetId: String,
        creatorId: String,
        productId: Int
    ): Result<Unit> {
        // The duplicate check uses the passed pack's presets, not the cached copy, and skips the
        // remote call entirely.
        if (pack.presets.contains(presetId))
            return Result.Success(Unit)

        return remoteStorage.addPresetToPack(
            pack,
            presetId,
            creatorId,
            productId
        ).onSuccess {
            // The cache is patched only after the remote add succeeds. On failure, the result is
            // returned unchanged and the cache is left alone.
            _packsState.update {
                if (it is DataState.Success) {
                    DataState.Success(
                        it.value.map { p ->
                            if (p.id == pack.id) {
                                // presets, pedals and creators keep duplicates, one entry per
                                // added preset. uniquePedals and uniqueCreators are
                                // rebuilt from those lists and deduplicated.
                                p.copy(
                                    presets = (p.presets + presetId).toImmutableList(),
                                    pedals = (p.pedals + productId).toImmutableList(),
                                    creators = (p.creators + creatorId).toImmutableList(),
                                    uniquePedals = (p.pedals + productId).distinct().toImmutableList(),
                                    uniqueCreators = (p.creators + creatorId).distinct().toImmutableList()
                                )
                            } else p
                        }.toImmutableList()
                    )
                } else it
            }
        }
    }

    override suspend fun removePresetFromPack(
        pack: Pack,
        presetId: String,
        creatorId: String,
        productId: Int
    ): Result<Unit> {

        // No presence check is done here, so the remote call is made even if the preset is not in
        // the pack.
        return remoteStorage.removePresetFromPack(
            pack,
            presetId,
            creatorId,
            productId
        ).onSuccess {
            _packsState.update {
                if (it is DataState.Success) {
                    DataState.Success(
                        it.value.map { p ->
                            if (p.id == pack.id) {
                                // List minus element removes only the first occurrence, so one
                                // duplicate entry is dropped per removed preset. Example: pedals
                                // [5,5,9] minus 5 gives [5,9] and uniquePedals [5,9]; pedal 5
                                // stays because another preset still uses it.
                                p.copy(
                                    presets = (p.presets - presetId).toImmutableList(),
                                    pedals = (p.pedals - productId).toImmutableList(),
                                    creators = (p.creators - creatorId).toImmutableList(),
                                    uniquePedals = (p.pedals - productId).distinct().toImmutableList(),
                                    uniqueCreators = (p.creators - creatorId).distinct().toImmutableList()
                                )
                            } else p
                        }.toImmutableList()
                    )
                } else it
            }
        }
    }

    override suspend fun createPack(
        name: String,
        description: String
    ): Result<String> {
        // New packs are always created unpublished. publishPack changes that later.
        val pack = ParsePack(
            name = name,
            description = description,
            isPublished = false
        )

        return remoteStorage.createPack(pack).fold(
            onSuccess = { createdPack ->
                _packsState.update {
                    // The created pack goes first, which matches the newest-first order from
                    // sortPacks. If the list is not Success, it is not inserted.
                    if (it is DataState.Success) {
                        DataState.Success(
                            (listOf(createdPack) + it.value).toImmutableList()
                        )
                    } else {
                        it
                    }
                }
                Result.Success(createdPack.id)
            },
            onFail = {
                Result.Error(it.toError())
            }
        )
    }

    override suspend fun deletePack(id: String): Result<Unit> {
        return remoteStorage.deletePack(id).onSuccess {
            _packsState.update {
                // Removes every cached pack with that id, but only after the remote delete
                // succeeded.
                if (it is DataState.Success) {
                    DataState.Success(
                        it.value.filter { pack ->
                            pack.id != id
                        }.toImmutableList()
                    )
                } else it
            }
        }
    }

    override suspend fun publishPack(
        id: String,
        publish: Boolean
    ): Result<Unit> {
        return remoteStorage.publishPack(id, publish)
            .onSuccess {
                _packsState.update {
                    if (it is DataState.Success) {
                        DataState.Success(
                            it.value.map {
                                if (it.id == id) {
                                    // Only isPublished changes; all other fields of the cached
                                    // pack are kept.
                                    it.copy(
                                        isPublished = publish
                                    )
                                } else it
                            }.toImmutableList()
                        )
                    } else it
                }
            }
    }

    override suspend fun updatePack(pack: Pack): Result<Unit> {
        return remoteStorage.updatePack(pack).onSuccess {
            _packsState.update {
                if (it is DataState.Success) {
                    DataState.Success(
                        it.value.map {
                            if (it.id == pack.id) {
                                // The cached entry is replaced by the caller's whole pack object.
                                // Derived fields such as uniquePedals are not recomputed here.
                                pack
                            } else it
                        }.toImmutableList()
                    )
                } else it
            }
        }
    }

    private fun getCompatiblePedals() {
        // Null catalogs are skipped and equal catalogs are not reprocessed. A pedal type without
        // aboutPedal maps to an empty list, and with duplicate productIds, associate keeps the
        // last one.
        pedalTypeRepo.getPedalCatalog().filterNotNull().distinctUntilChanged().onEach { catalog ->
            _compatiblePedals.value = catalog.pedalTypes.associate {
                it.productId to (it.aboutPedal?.compatiblePedals ?: persistentListOf())
            }
        }.launchIn(scope)
    }

    /**
     * Returns the ids unchanged when the flag is off. Otherwise it returns the ids plus their
     * compatible ids, deduplicated in first-seen order. Example: [1,2] with 1→[2,4] gives [1,2,4].
     */
    private fun getCompatiblePedalIds(
        isCompatiblePedalsShowed: Boolean,
        productIds: ImmutableList<Int>,
    ): ImmutableList<Int> {
        if (!isCompatiblePedalsShowed) {
            return productIds
        }
        val compatibleIds = productIds.flatMap { id ->
            _compatiblePedals.value[id].orEmpty()
        }

        return (productIds + compatibleIds).distinct().toImmutableList()
    }

    /**
     * The sort is stable, so packs with equal createdAt keep their remote order.
     */
    private fun ImmutableList<Pack>.sortPacks() = sortedByDescending { it.createdAt }.toImmutableList()
}
