/*
 * Supplies the list of store artists by handing the request straight to the remote storage, with
 * no caching or transformation in between.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.storage.remote_storage.storeArtist.StoreArtistRemoteStorage
import com.fentatec.neuromultiplatform.domain.entities.StoreArtist
import com.fentatec.neuromultiplatform.domain.interfaces.StoreArtistRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList

class StoreArtistRepoImpl(private val remoteStorage: StoreArtistRemoteStorage) : StoreArtistRepo {
    /**
     * The remote storage's Result is returned unchanged, so callers see its success or failure
     * exactly as produced.
     */
    override suspend fun getAllStoreArtists(): Result<ImmutableList<StoreArtist>> = remoteStorage.getAllStoreArtists()
}
