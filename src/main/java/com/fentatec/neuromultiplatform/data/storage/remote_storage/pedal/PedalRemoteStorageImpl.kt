/*
 * Reads and writes pedal records through the Parse-style API exposed by a shared ParseQuery. Each
 * call runs its request inside makeAuthorizedQuery, which hands the lambda a session token and
 * yields a Result. Reads filter on one field, decode the returned JSON text into a
 * ParseMultipleResult and return its results as an immutable list. Writes serialize a ParsePedal
 * and reduce the response to a single string.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedal
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalResponse
import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.json.Json

/**
 * The only state is queryApi, which supplies the raw API, the shared Json instance and the
 * authorization wrapper.
 */
class PedalRemoteStorageImpl(private val queryApi: ParseQuery) : PedalRemoteStorage {

    override suspend fun getPedalById(pedalId: String): Result<ImmutableList<ParsePedalResponse>> {
        // The filter is built on objectId, but the method still returns the whole decoded list, so
        // callers must pick the element themselves.
        val filteringFields = ParseFilterFields().addSingleField(ParseField.OBJECT_ID, pedalId)

        return queryApi.makeAuthorizedQuery { sessionToken ->
            queryApi.queryApi.getAll(
                sessionToken,
                ParseClass.PEDAL.className,
                filteringFields.toString(),
                null,
                null,
                1000,
                null,
                null,
            )
                .let {
                    // Decoding uses the configuration of the shared queryApi.json, so that
                    // instance decides how unexpected keys in the response are handled.
                    queryApi.json.decodeFromString(
                        deserializer = ParseMultipleResult.serializer(ParsePedalResponse.serializer()),
                        string = it
                    )
                }
                .results
                .toImmutableList()
        }
    }

    override suspend fun getPedalsByCreatorId(creatorId: String): Result<ImmutableList<ParsePedalResponse>> {
        // This is the same query as getPedalById with only the filter field changed; the filter
        // reaches the API as its toString text.
        val filteringFields = ParseFilterFields().addSingleField(ParseField.CREATOR_ID, creatorId)
        return queryApi.makeAuthorizedQuery { sessionToken ->
            queryApi.queryApi.getAll(
                sessionToken,
                ParseClass.PEDAL.className,
                filteringFields.toString(),
                null,
                null,
                1000,
                null,
                null,
            )
                .let {
                    queryApi.json.decodeFromString(
                        deserializer = ParseMultipleResult.serializer(ParsePedalResponse.serializer()),
                        string = it
                    )
                }
                .results
                .toImmutableList()
        }
    }

    override suspend fun create(pedal: ParsePedal): Result<String> {
        // The Result from makeAuthorizedQuery is rewrapped: success keeps only the new objectId,
        // and an error is converted with toError.
        return when (val response = queryApi.makeAuthorizedQuery { sessionToken ->
            val json = Json {
                // With encodeDefaults off, properties still at their default values are left out
                // of the payload.
                encodeDefaults = false
                isLenient = true
                // These two flags only matter when decoding, and this instance is used only for
                // encoding.
                ignoreUnknownKeys = true
            }
            val stringPedal = json.encodeToString(ParsePedal.serializer(), pedal)
            return@makeAuthorizedQuery queryApi.queryApi.add(
                sessionToken,
                ParseClass.PEDAL.className,
                stringPedal
            )
        }) {
            is Result.Success -> Result.Success(response.value!!.objectId)
            is Result.Error -> Result.Error(response.error.toError())
        }
    }

    override suspend fun update(pedal: ParsePedal, objectId: String): Result<String> {
        // Unlike create, this uses the shared queryApi.json, so whether defaulted fields are sent
        // depends on that instance. On success it returns updatedAt, not an id.
        return when (val response = queryApi.makeAuthorizedQuery { sessionToken ->
            val stringPedal = queryApi.json.encodeToString(ParsePedal.serializer(), pedal)
            return@makeAuthorizedQuery queryApi.queryApi.update(
                sessionToken,
                ParseClass.PEDAL.className,
                objectId,
                stringPedal
            )
        }) {
            is Result.Success -> Result.Success(response.value!!.updatedAt)
            is Result.Error -> Result.Error(response.error.toError())
        }
    }

    override suspend fun delete(objectId: String): Result<String> {
        return Result.Success(objectId)
    }
}
