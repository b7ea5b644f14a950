/*
 * Loads every store artist record from the remote Parse backend and turns them into domain
 * entities. getAllStoreArtists runs an authorized query through parseQuery, decodes the returned
 * JSON into ParseStoreArtist items, then maps a success to StoreArtist values. The whole request
 * runs through memoryCache, keyed by the store artist class name.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.storeArtist

import com.fentatec.neuromultiplatform.data.parse.MemoryRequestCache
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseStoreArtist
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.domain.entities.StoreArtist
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

internal class StoreArtistRemoteStorageImpl(private val parseQuery: ParseQuery) :
    StoreArtistRemoteStorage {

    /**
     * Held per instance, so separate StoreArtistRemoteStorageImpl objects do not share cached
     * requests.
     */
    private val memoryCache = MemoryRequestCache()

    override suspend fun getAllStoreArtists(): Result<ImmutableList<StoreArtist>> {
        return memoryCache.get(ParseClass.STORE_ARTIST.className) {
            val result = parseQuery.makeAuthorizedQuery { sessionToken ->
                // No filter, include, sort order, skip or keys; page size of 1000
                parseQuery.queryApi.getAll(
                    sessionToken,
                    ParseClass.STORE_ARTIST.className,
                    null,
                    null,
                    null,
                    1000,
                    null,
                    null,
                ).run {
                    // The raw response string is decoded into the multiple-result wrapper, and
                    // only its results list is kept.
                    parseQuery.json.decodeFromString(
                        ParseMultipleResult.serializer(ParseStoreArtist.serializer()),
                        this,
                    )
                        .results
                        .toImmutableList()
                }
            }
            // An error is rewrapped with the same error value because the success type changes
            // from a ParseStoreArtist list to a StoreArtist list.
            when (result) {
                is Result.Success -> Result.Success(
                    result.value!!.map(ParseStoreArtist::toEntity).toImmutableList()
                )
                is Result.Error -> Result.Error(result.error)
            }
        }
    }
}
