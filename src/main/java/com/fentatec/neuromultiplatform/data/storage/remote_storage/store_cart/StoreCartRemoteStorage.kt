/*
 * Declares a suspending remote call that creates a store cart for one variant, quantity defaulting
 * to one.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.store_cart

import com.fentatec.neuromultiplatform.infrastructure.result.Result

interface StoreCartRemoteStorage {
    suspend fun createCart(variantId: String, quantity: Int = 1): Result<String>
}
