/*
 * Fetches published presets whose FACTORY field is true by building one PresetsGetAllRequest and
 * running it through the query's makeAuthorizedQuery, which supplies the session token, and
 * returns the Result it yields.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.CoroutineScope

/**
 * Sent as the pageSize of the single getAll request, so one call asks for at most this many
 * factory presets.
 */
private const val PAGE_SIZE = 1000

internal class FactoryPresetsFetcher(private val presetRemoteStorage: PublishedPresetRemoteStorageImpl) {
    suspend operator fun invoke(scope: CoroutineScope): Result<ImmutableList<ParsePresetResponse>> {
        val parseQuery: ParseQuery = presetRemoteStorage.queryApi
        // No sort, key list or item count is set; the filter keeps records with FACTORY equal to
        // true, and include passes the USER_INFO_OBJECT class name.
        val getAllRequest = PresetsGetAllRequest(
            fieldForSortName = null,
            sortByDescending = false,
            keys = null,
            parseQuery = parseQuery,
            parseClass = ParseClass.PRESET_PUBLISHED,
            filteringFields = ParseFilterFields().addSingleField(ParseField.FACTORY, true),
            include = ParseClass.USER_INFO_OBJECT,
            pageSize = PAGE_SIZE,
            itemsCount = null
        )
        // The request needs a session token, so it runs inside makeAuthorizedQuery, whose Result
        // is returned unchanged.
        return parseQuery.makeAuthorizedQuery { sessionToken ->
            getAllRequest(sessionToken)
        }
    }
}
