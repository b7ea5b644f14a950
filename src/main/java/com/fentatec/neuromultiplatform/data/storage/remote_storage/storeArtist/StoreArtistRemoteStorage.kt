/*
 * Loads every store artist from the remote side at once, wrapped in the shared Result type.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.storeArtist

import com.fentatec.neuromultiplatform.domain.entities.StoreArtist
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

interface StoreArtistRemoteStorage {
    suspend fun getAllStoreArtists(): Result<ImmutableList<StoreArtist>>
}
