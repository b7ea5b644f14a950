/*
 * Loads store pedal records from the Parse backend through an authorized query, decodes the JSON
 * response into Parse entities and maps them to domain StorePedal values. Both lookups run inside
 * a per-instance in-memory request cache, keyed by class name for the full list and by class name
 * plus id for single records. Query errors are passed on in a new Result.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.storePedal

import com.fentatec.neuromultiplatform.data.parse.MemoryRequestCache
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseStorePedal
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.domain.entities.StorePedal
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

internal class StorePedalRemoteStorageImpl(
    private val parseQuery: ParseQuery
) : StorePedalRemoteStorage {

    /**
     * Each instance creates its own cache, so separate instances do not share cached entries.
     */
    private val memoryRequestCache = MemoryRequestCache()

    override suspend fun getAllStorePedals(): Result<ImmutableList<StorePedal>> {
        // This key is the bare class name. The single-record key adds "/id", so the two lookups
        // never share a key.
        return memoryRequestCache.get(ParseClass.STORE_PEDAL.className) {
            val result = parseQuery.makeAuthorizedQuery { sessionToken ->
                // No filter, include or sort order; one page of up to 1000 items, all keys
                val data = parseQuery.queryApi.getAll(
                    sessionToken,
                    ParseClass.STORE_PEDAL.className,
                    null,
                    null,
                    null,
                    1000,
                    null,
                    null
                )
                val parseMultipleResult = parseQuery.json.decodeFromString<ParseMultipleResult<ParseStorePedal>>(data)
                parseMultipleResult.results.toImmutableList()
            }

            // A new Result.Error is built because the success type changes from a ParseStorePedal
            // list to a StorePedal list. The error value itself is passed through unchanged.
            when (result) {
                is Result.Error -> Result.Error(result.error)
                is Result.Success -> Result.Success(result.value!!.map { it.toEntity() }.toImmutableList())
            }
        }
    }

    override suspend fun getStorePedalById(id: String): Result<StorePedal> {
        return memoryRequestCache.get("${ParseClass.STORE_PEDAL.className}/$id") {
            val result = parseQuery.makeAuthorizedQuery { sessionToken ->
                val data = parseQuery.queryApi.get(
                    sessionToken,
                    ParseClass.STORE_PEDAL.className,
                    id
                )
                // A single-object fetch returns the record itself rather than a results wrapper,
                // so it is decoded directly as ParseStorePedal.
                parseQuery.json.decodeFromString<ParseStorePedal>(data)
            }

            // On success the one record is converted with toEntity. An error is rewrapped the same
            // way as for the full list.
            when (result) {
                is Result.Error -> Result.Error(result.error)
                is Result.Success -> Result.Success(result.value!!.toEntity())
            }
        }
    }
}
