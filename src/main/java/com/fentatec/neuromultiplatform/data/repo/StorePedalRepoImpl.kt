/*
 * Fetches store pedals from remote storage, keeps only those whose product id the pedal type
 * repository reports as visible, and caches a product-to-details-id map. Construction starts a
 * background fetch to fill that map. Lookups by product id read the map first and fetch again on a
 * miss.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.storage.remote_storage.storePedal.StorePedalRemoteStorage
import com.fentatec.neuromultiplatform.domain.entities.StorePedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class StorePedalRepoImpl(
    private val remoteStorage: StorePedalRemoteStorage,
    private val pedalTypeRepo: PedalTypeRepo,
) {
    /**
     * Product id to details id from the latest successful fetch; empty until one completes.
     */
    private var localStoreIds: Map<Int, String> = emptyMap()

    init {
        // Fetching at construction lets the map fill before the first lookup.
        CoroutineScope(Dispatchers.IO).launch {
            getAllStorePedals()
        }
    }

    suspend fun getAllStorePedals(): Result<ImmutableList<StorePedal>> {
        // Only the first value of the visible-ids flow is read, so each call filters against one
        // snapshot.
        val visibleProductIds = pedalTypeRepo.getVisibleProductIds().first()

        val storePedalsResult = remoteStorage.getAllStorePedals()

        val updatedStorePedalsResult = when (storePedalsResult) {
            is Result.Success -> {
                // With visible ids {1, 2} and pedals for products 1 and 3, only the pedal for
                // product 1 remains.
                val updatedStorePedals = storePedalsResult.value!!
                    .filter { visibleProductIds!!.contains(it.productId) }
                    .toImmutableList()
                Result.Success(updatedStorePedals)
            }

            is Result.Error -> Result.Error(storePedalsResult.error)
        }

        (updatedStorePedalsResult as? Result.Success)?.value?.let { storeList ->
            updateLocalStoreIds(storeList)
        }

        // An error result leaves localStoreIds unchanged.
        return updatedStorePedalsResult
    }

    suspend fun getStoreIdByProductId(productId: Int): String? {
        // A cache hit returns without a remote call.
        localStoreIds[productId]?.let { return it }

        val result = getAllStorePedals()

        return when (result) {
            is Result.Success -> {
                // Null when the product is missing or hidden, even after the refetch.
                result.value!!.firstOrNull { it.productId == productId }?.detailsId
            }

            is Result.Error -> null
        }
    }

    private fun updateLocalStoreIds(storeList: ImmutableList<StorePedal>) {
        // The whole map is replaced; if two pedals share a product id, associate keeps the later
        // one.
        localStoreIds = storeList.associate { it.productId to it.detailsId }
    }
}
