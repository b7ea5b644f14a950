/*
 * Creates a cart for a store pedal id, returning a String in Result.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.infrastructure.result.Result

interface StoreCartRepo {
    suspend fun createCart(storePedalId: String): Result<String>
}
