/*
 * Builds one pedal store details record and streams it as it fills in, emitting a Result after
 * each stage instead of once at the end. The base record is emitted first. Copies then follow that
 * add the suggested packs, then the matching artists with their pedals, then the full popular
 * presets. The secondary stages read from four repository calls started together in one coroutine
 * scope. A failed secondary fetch gives an empty list rather than an error, and all the work runs
 * on Dispatchers.IO.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedalStoreDetails

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.repo.StorePedalRepoImpl
import com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalStoreDetailsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.domain.interfaces.StoreArtistRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * All five repositories are resolved from Koin when the use case is constructed, so each must be
 * registered before it is created.
 */
class GetPedalStoreDetailsByIdUseCase : KoinComponent {
    private val repo: PedalStoreDetailsRepo = get()
    private val artistRepo: StoreArtistRepo = get()
    private val pedalsRepo: StorePedalRepoImpl = get()
    private val packRepo: PacksRepo = get()
    private val publishedPresetRepo: PublishedPresetRepo = get()

    @NativeCoroutines
    fun execute(
        detailsId: String,
        productId: Int? = null
    ): Flow<Result<PedalStoreDetails>> = flow {
        // A given productId takes precedence over detailsId. If its lookup yields null, detailsId
        // is used instead.
        val detailsIdFromProductId =
            productId?.let { pedalsRepo.getStoreIdByProductId(it) }

        val result =
            repo.getPedalStoreDetailsById(detailsIdFromProductId ?: detailsId)

        // All remaining fetches start at once; suggested packs are awaited and emitted
        // first, then the artists (with their pedals), then the popular presets.
        when (result) {
            is Result.Error -> emit(result)
            is Result.Success -> {
                val details = result.value!!
                // The base record reaches collectors before any secondary fetch has finished.
                emit(Result.Success(details))
                // coroutineScope waits for all four async calls, and an exception thrown in one
                // cancels the others and leaves the flow.
                coroutineScope {
                    val deferredPacks =
                        async { packRepo.getSuggestedStorePacks(details.productId) }
                    val deferredAllArtists = async { artistRepo.getAllStoreArtists() }
                    val deferredAllPedals = async { pedalsRepo.getAllStorePedals() }
                    val deferredPresets = async {
                        publishedPresetRepo.getPublishedPresetsByIds(details.popularPresets.toImmutableList())
                    }

                    // Only the first state the packs flow emits is used. Error, Loading or an
                    // empty flow all give no packs, so a Loading followed by a Success still
                    // leaves the list empty.
                    val suggestedPacks = deferredPacks.await().firstOrNull()?.let { state ->
                        when (state) {
                            is DataState.Success -> state.value
                            is DataState.Error -> persistentListOf<Pack>()
                            is DataState.Loading -> persistentListOf<Pack>()
                        }
                    } ?: persistentListOf<Pack>()
                    val withPacks = details.copy(suggestedPacks = suggestedPacks)
                    emit(Result.Success(withPacks))

                    // Artists need both StoreArtist and StorePedal lists, so gather both first.
                    val artistsResult = deferredAllArtists.await()
                    val pedalsResult = deferredAllPedals.await()
                    val presetsResult = deferredPresets.await()

                    val allArtists =
                        (artistsResult as? Result.Success)?.value ?: emptyList()
                    // Only artists whose pedalProductIds contain this pedal's productId are kept.
                    // An artists error leaves none.
                    val artistsForPedal =
                        allArtists.filter { details.productId in it.pedalProductIds }
                    val allStorePedals =
                        (pedalsResult as? Result.Success)?.value ?: emptyList()
                    // Each artist's pedals follow the order of its pedalProductIds, and ids with
                    // no store pedal are dropped. For example, ids [3, 7] with only 7 in the store
                    // give one pedal. If productIds are duplicated, the last pedal wins.
                    val pedalsById = allStorePedals.associateBy { pedal -> pedal.productId }
                    val artists = artistsForPedal.map { artist ->
                        artist.copy(pedals = artist.pedalProductIds.mapNotNull { productId ->
                            pedalsById[productId]
                        })
                    }
                    val withArtists = withPacks.copy(artists = artists)
                    emit(Result.Success(withArtists))

                    val publishedPresets =
                        (presetsResult as? Result.Success)?.value ?: emptyList()
                    // The final emission carries every stage, and a presets error gives an empty
                    // popularPresetsFull.
                    emit(Result.Success(withArtists.copy(popularPresetsFull = publishedPresets)))
                }
            }
        }
    }.flowOn(Dispatchers.IO)
}
