/*
 * Creates a store cart for one store pedal by delegating to the cart remote storage.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.storage.remote_storage.store_cart.StoreCartRemoteStorage
import com.fentatec.neuromultiplatform.domain.interfaces.StoreCartRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result

class StoreCartRepoImpl(private val storeCartRemoteStorage: StoreCartRemoteStorage) : StoreCartRepo {
    /**
     * The Result<String> from remote storage, success or failure, is passed back unchanged.
     */
    override suspend fun createCart(storePedalId: String): Result<String> {
        return storeCartRemoteStorage.createCart(storePedalId)
    }
}
