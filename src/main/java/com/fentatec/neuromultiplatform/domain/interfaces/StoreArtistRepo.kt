/*
 * Fetches every store artist as an immutable list, wrapped in Result.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.StoreArtist
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

interface StoreArtistRepo {
    suspend fun getAllStoreArtists(): Result<ImmutableList<StoreArtist>>
}
