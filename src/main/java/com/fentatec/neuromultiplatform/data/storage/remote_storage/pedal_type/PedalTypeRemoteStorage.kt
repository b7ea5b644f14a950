/*
 * Contract for the pedal type catalog on the server and its visibility configs.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal_type

import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalType
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalVisibilityConfig
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

interface PedalTypeRemoteStorage {
    suspend fun getPedalCatalog(): Result<ImmutableList<ParsePedalType>>
    suspend fun getPedalVisibilityConfigs(): Result<ImmutableList<ParsePedalVisibilityConfig>>
    /**
     * Every lookup, whether by product id, by id or by name, returns a list of ParsePedalType.
     */
    suspend fun getPedalTypeByProductId(productId: Int): Result<ImmutableList<ParsePedalType>>
    suspend fun getPedalTypeById(pedalTypeId: String): Result<ImmutableList<ParsePedalType>>
    suspend fun getPedalTypeByName(pedalName: String): Result<ImmutableList<ParsePedalType>>
}
