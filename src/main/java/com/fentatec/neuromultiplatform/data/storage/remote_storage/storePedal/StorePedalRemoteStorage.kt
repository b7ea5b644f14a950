/*
 * Remote reads of store pedals, either the whole list at once or a single pedal by its id, each
 * wrapped in Result.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.storePedal

import com.fentatec.neuromultiplatform.domain.entities.StorePedal
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

interface StorePedalRemoteStorage {
    suspend fun getAllStorePedals(): Result<ImmutableList<StorePedal>>
    suspend fun getStorePedalById(id: String): Result<StorePedal>
}
