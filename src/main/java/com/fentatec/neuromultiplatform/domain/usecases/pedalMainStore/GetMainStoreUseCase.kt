/*
 * Builds the pedal main store by loading the store list and all store pedals at the same time from
 * two Koin-supplied repositories, then merging them. Pedals are ordered by sortOrder and grouped
 * by type, then wrapped with the store list in a PedalMainStore. Both loads must succeed.
 * Otherwise the store list's error is returned first, then the pedals' error.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedalMainStore

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.repo.PedalMainStoreRepoImpl
import com.fentatec.neuromultiplatform.data.repo.StorePedalRepoImpl
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalMainStore
import com.fentatec.neuromultiplatform.domain.entities.StorePedalGrouped
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetMainStoreUseCase : KoinComponent {

    /**
     * Both repositories are resolved from Koin when the use case is constructed, so they must
     * already be registered by then.
     */
    private val pedalMainStoreRepo: PedalMainStoreRepoImpl = get()
    private val storePedalRepo: StorePedalRepoImpl = get()

    @NativeCoroutines
    suspend fun execute(): Result<PedalMainStore> {
        return coroutineScope{
            // Load the store list and the pedals in parallel
            val mainStoreListResultAsync = async {
                pedalMainStoreRepo.getMainStoreList()
            }
            val getPedalsResultAsync = async {
                storePedalRepo.getAllStorePedals()
            }

            // Both asyncs are started before either await, so the two loads overlap. If one
            // throws, coroutineScope cancels the other and rethrows.
            val mainStoreListResult = mainStoreListResultAsync.await()
            val pedalsResult = getPedalsResultAsync.await()

            when {
                (mainStoreListResult is Result.Success) && (pedalsResult is Result.Success) -> {
                    val mainStore = mainStoreListResult.value!!
                    val pedals = pedalsResult.value!!
                    // sortedBy is stable and groupBy keeps first-seen key order, so each group
                    // stays sorted. Example: A(type X, 1), B(Y, 2), C(X, 3) gives X:[A, C], then
                    // Y:[B].
                    val groupedPedals = pedals
                        .sortedBy { it.sortOrder }
                        .groupBy { it.type }
                        .map { (type, pedalsList) ->
                            StorePedalGrouped(
                                storePedalInfo = type,
                                storePedals = pedalsList.toImmutableList()
                            )
                        }
                    val store = PedalMainStore(mainStore, groupedPedals)
                    Result.Success(store)
                }
                (mainStoreListResult is Result.Error) -> {
                    // A store list error takes precedence even when the pedal load also failed.
                    Result.Error(mainStoreListResult.error)
                }
                (pedalsResult is Result.Error) -> {
                    Result.Error(pedalsResult.error)
                }

                else -> {
                    // Covers results that match neither both-success nor either error branch
                    // above.
                    Result.Error(ErrorEntity.Network.Unknown)
                }
            }
        }
    }




}
