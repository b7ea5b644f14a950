/*
 * Reads pedal type records and pedal visibility configs through the ParseQuery wrapper and returns
 * them as immutable lists inside Result. Each call hands a lambda to makeAuthorizedQuery, which
 * supplies a session token and gives back the lambda's value as a Result. The lambda calls the
 * REST layer's getAll or get with a class name, and sometimes a filter string and PAGE_SIZE. The
 * raw string response is then decoded with queryApi.json.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal_type

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalType
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalVisibilityConfig
import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/**
 * Keeps no state besides the injected ParseQuery, so its methods can be called in any order.
 */
class PedalTypeRemoteStorageImpl(
    private val queryApi: ParseQuery
) : PedalTypeRemoteStorage {
    /**
     * Sends one unfiltered request for PRODUCT_INFO rows, with only the page size set, so at most
     * PAGE_SIZE records come back.
     */
    override suspend fun getPedalCatalog(): Result<ImmutableList<ParsePedalType>> {
        return queryApi.makeAuthorizedQuery { sessionToken ->
            // Arguments: filter, include, sort field, page size, items count, keys
            val result = queryApi.queryApi.getAll(
                sessionToken,
                ParseClass.PRODUCT_INFO.className,
                null,
                null,
                null,
                PAGE_SIZE,
                null,
                null
            )
            // Decodes the response as a ParseMultipleResult wrapper and copies its results list
            // into an immutable list.
            queryApi.json.decodeFromString(
                ParseMultipleResult.serializer(ParsePedalType.serializer()),
                result
            ).results.toImmutableList()
        }
    }

    /**
     * Works like getPedalCatalog but reads the PEDAL_AVAILABILITY class and decodes the rows as
     * ParsePedalVisibilityConfig.
     */
    override suspend fun getPedalVisibilityConfigs(): Result<ImmutableList<ParsePedalVisibilityConfig>> {
        return queryApi.makeAuthorizedQuery { sessionToken ->
            val result = queryApi.queryApi.getAll(
                sessionToken,
                ParseClass.PEDAL_AVAILABILITY.className,
                null,
                null,
                null,
                PAGE_SIZE,
                null,
                null
            )
            queryApi.json.decodeFromString(
                ParseMultipleResult.serializer(ParsePedalVisibilityConfig.serializer()),
                result
            ).results.toImmutableList()
        }
    }

    /**
     * Builds a one-field filter on PRODUCT_ID and passes its string form as the filter argument,
     * so the list may hold zero, one or several matches.
     */
    override suspend fun getPedalTypeByProductId(productId: Int): Result<ImmutableList<ParsePedalType>> {
        return queryApi.makeAuthorizedQuery { sessionToken ->
            val result = queryApi.queryApi.getAll(
                sessionToken,
                ParseClass.PRODUCT_INFO.className,
                ParseFilterFields().addSingleField(
                    ParseField.PRODUCT_ID,
                    productId
                ).toString(),
                null,
                null,
                PAGE_SIZE,
                null,
                null
            )
            queryApi.json.decodeFromString(
                ParseMultipleResult.serializer(ParsePedalType.serializer()),
                result
            ).results.toImmutableList()
        }
    }

    /**
     * Fetches one PRODUCT_INFO object by id with get rather than getAll, then wraps it in a
     * one-element list so it matches the other lookups' return type.
     */
    override suspend fun getPedalTypeById(pedalTypeId: String): Result<ImmutableList<ParsePedalType>> {
        val response = queryApi.makeAuthorizedQuery { sessionToken ->
            val result = queryApi.queryApi.get(
                sessionToken,
                ParseClass.PRODUCT_INFO.className,
                pedalTypeId
            )
            queryApi.json.decodeFromString(ParsePedalType.serializer(), result)
        }

        return when (response) {
            is Result.Success -> {
                // The non-null assertion throws NullPointerException if the Success holds null.
                Result.Success(persistentListOf(response.value!!))
            }

            is Result.Error -> {
                // The error is rebuilt because response is typed for a single ParsePedalType, not
                // for a list.
                Result.Error(response.error.toError())
            }
        }
    }

    /**
     * Same flow as getPedalTypeByProductId, but the single-field filter is on NAME with the given
     * string.
     */
    override suspend fun getPedalTypeByName(pedalName: String): Result<ImmutableList<ParsePedalType>> {
        return queryApi.makeAuthorizedQuery { sessionToken ->
            val result = queryApi.queryApi.getAll(
                sessionToken,
                ParseClass.PRODUCT_INFO.className,
                ParseFilterFields().addSingleField(
                    ParseField.NAME,
                    pedalName
                ).toString(),
                null,
                null,
                PAGE_SIZE,
                null,
                null
            )
            queryApi.json.decodeFromString(
                ParseMultipleResult.serializer(ParsePedalType.serializer()),
                result
            ).results.toImmutableList()
        }
    }

    companion object {
        /**
         * Passed as the page-size argument of every getAll call in this class.
         */
        private const val PAGE_SIZE = 1000
    }
}
