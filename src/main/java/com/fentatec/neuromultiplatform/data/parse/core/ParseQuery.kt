/*
 * Turns typed calls for classes, users, files, cloud functions and batches into calls on a
 * QueryApi and turns the JSON text it returns into the caller's types, each wrapped in Result.
 * Most methods run inside makeAuthorizedQuery, which hands the lambda a session token to pass on;
 * getUser, resetPassword and sendBatch use makeQuery and send no token. All decoding and encoding
 * goes through the one json instance. The generic methods are inline with reified types, so the
 * serializer for T is resolved at each call site.
 */
package com.fentatec.neuromultiplatform.data.parse.core

import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.endpoint.QueryApi
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCloudFunction
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFileResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseResetPasswordCredentials
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserResponse
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessAddingResponse
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessUpdatingResponse
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * queryApi and json are public because public inline functions may only touch public members of
 * their class.
 */
class ParseQuery(
    val queryApi: QueryApi,
    parseSessionTokenStorage: ParseSessionTokenStorage
) : ParseApiWrapper(parseSessionTokenStorage) {
    /**
     * Ignoring unknown keys lets a response carry fields the target class lacks without failing
     * the decode; add copies this configuration.
     */
    val json = Json { ignoreUnknownKeys = true }

    @Suppress("LongParameterList")
    suspend inline fun <reified T> getAll(
        parseClass: ParseClass,
        fieldForSortName: String? = null,
        sortByDescending: Boolean = false,
        filteringFields: ParseFilterFields? = null,
        pageSize: Int? = 1000,
        itemsCount: Int? = null,
        include: ParseClass? = null,
        keys: ImmutableList<ParseField>? = null
    ): Result<ImmutableList<T>> {
        // The order string puts a minus before the field for descending sorts, so "createdAt" with
        // sortByDescending true becomes "-createdAt"; with no sort field, no order is sent and
        // sortByDescending is ignored. skip takes itemsCount, so pageSize 1000 with itemsCount
        // 2000 asks for the third page. keys becomes a comma-joined list such as "name,score".
        return makeAuthorizedQuery { sessionToken ->
            val response = queryApi.getAll(
                sessionToken = sessionToken,
                className = parseClass.className,
                where = filteringFields?.toString(),
                limit = pageSize,
                skip = itemsCount,
                order = fieldForSortName?.let { (if (sortByDescending) "-" else "") + it },
                include = include?.className,
                keys = keys?.joinToString(",") { it.fieldName }
            )
            // The list arrives wrapped in ParseMultipleResult, and only its results are returned.
            json.decodeFromString<ParseMultipleResult<T>>(response).results.toImmutableList()
        }
    }

    /**
     * The body is decoded straight into T, with no ParseMultipleResult wrapper as in getAll.
     */
    suspend inline fun <reified T> get(parseClass: ParseClass, objectId: String): Result<T> {
        return makeAuthorizedQuery { sessionToken ->
            queryApi.get(sessionToken, parseClass.className, objectId)
                .let { json.decodeFromString<T>(it) }
        }
    }

    suspend fun getUser(objectId: String): Result<ParseUserResponse> {
        // makeQuery passes no session token, so this lookup is made without one.
        return makeQuery {
            val response = queryApi.getUser(objectId)
            json.decodeFromString<ParseUserResponse>(response)
        }
    }

    @Suppress("LongParameterList")
    suspend inline fun <reified T> getAllUser(
        fieldForSortName: String? = null,
        sortByDescending: Boolean = false,
        filteringFields: ParseFilterFields? = null,
        pageSize: Int? = null,
        itemsCount: Int? = null,
        include: ParseClass? = null,
    ): Result<ImmutableList<T>> {
        // Unlike getAll, pageSize defaults to null here rather than 1000, and there is no keys
        // parameter.
        return makeAuthorizedQuery { sessionToken ->
            val response = queryApi.getAllUsers(
                where = filteringFields?.toString(),
                limit = pageSize,
                skip = itemsCount,
                order = fieldForSortName?.let { (if (sortByDescending) "-" else "") + it },
                include = include?.className,
            )
            // Decoded the same way as in getAll: only the results list of the wrapper is kept.
            json.decodeFromString<ParseMultipleResult<T>>(response).results.toImmutableList()
        }
    }

    suspend fun getFile(url: String): Result<ByteArray> {
        // The bytes come back as-is, with no JSON decoding.
        return makeAuthorizedQuery { sessionToken ->
            queryApi.getFile(url, sessionToken)
        }
    }

    suspend fun getCurrentUser(): Result<ParseUserResponse> {
        // The session token alone selects the user here, since no id is passed.
        return makeAuthorizedQuery { sessionToken ->
            queryApi.getCurrentUser(sessionToken)
                .let { json.decodeFromString<ParseUserResponse>(it) }
        }
    }

    suspend inline fun <reified T> add(
        encodeDefault: Boolean = false,
        parseClass: ParseClass,
        newObject: T
    ): Result<SuccessAddingResponse> {
        return makeAuthorizedQuery { sessionToken ->
            // Default values are only written to the body when encodeDefault is set
            val format = Json(json) { encodeDefaults = encodeDefault }
            queryApi.add(
                sessionToken,
                parseClass.className,
                format.encodeToString(newObject)
            )
        }
    }

    /**
     * The body is the text form of filterFields, the same form getAll sends as its where filter.
     */
    suspend fun update(
        parseClass: ParseClass,
        objectId: String,
        filterFields: ParseFilterFields
    ): Result<SuccessUpdatingResponse> {
        return makeAuthorizedQuery { sessionToken ->
            queryApi.update(
                sessionToken = sessionToken,
                className = parseClass.className,
                objectId = objectId,
                updatingFields = filterFields.toString()
            )
        }
    }

    suspend inline fun <reified T> update(
        parseClass: ParseClass,
        objectId: String,
        parseObject: T
    ): Result<SuccessUpdatingResponse> {
        // The shared json leaves encodeDefaults off, so properties still equal to their default
        // values are left out of the update body.
        return makeAuthorizedQuery { sessionToken ->
            queryApi.update(
                sessionToken,
                parseClass.className,
                objectId,
                json.encodeToString(parseObject)
            )
        }
    }

    suspend fun updateUser(
        userId: String,
        filterFields: ParseFilterFields
    ): Result<SuccessUpdatingResponse> {
        // Same as the class update above, but aimed at a user by its objectId.
        return makeAuthorizedQuery { sessionToken ->
            queryApi.updateUser(
                sessionToken = sessionToken,
                objectId = userId,
                updatingFields = filterFields.toString()
            )
        }
    }

    /**
     * The returned Result carries no data, only success or failure.
     */
    suspend fun delete(parseClass: ParseClass, objectId: String): Result<Unit> {
        return makeAuthorizedQuery { sessionToken ->
            queryApi.delete(sessionToken, parseClass.className, objectId)
        }
    }

    /**
     * Sends raw image bytes; the response describes the stored file.
     */
    suspend fun uploadImage(fileName: String, image: ByteArray): Result<ParseFileResponse> {
        return makeAuthorizedQuery { sessionToken ->
            queryApi.uploadImage(sessionToken, fileName, image)
        }
    }

    /**
     * Sends the preset as text under the given file name, returning the same file response as
     * uploadImage.
     */
    suspend fun uploadPreset(fileName: String, preset: String): Result<ParseFileResponse> {
        return makeAuthorizedQuery { sessionToken ->
            queryApi.uploadPreset(sessionToken, fileName, preset)
        }
    }

    suspend fun resetPassword(email: String): Result<Unit> {
        // Runs without a session token; the email is wrapped in a credentials object to form the
        // request.
        return makeQuery {
            val credentials = ParseResetPasswordCredentials(email)
            queryApi.resetPassword(credentials)
        }
    }

    suspend inline fun <reified T> cloudCode(parseCloudFunction: ParseCloudFunction): Result<T> {
        return makeAuthorizedQuery { sessionToken ->
            val result = queryApi.cloudCode(sessionToken, parseCloudFunction.functionName)
            // The response wraps the function's value in ParseResult; only its result field is
            // returned.
            json.decodeFromString<ParseResult<T>>(result).result
        }
    }

    /**
     * P is the type encoded as the request body and T the type decoded from the result, so callers
     * name both.
     */
    suspend inline fun <reified T, reified P> cloudCodeWithParams(
        parseCloudFunction: ParseCloudFunction,
        params: P,
    ): Result<T> {
        return makeAuthorizedQuery { sessionToken ->
            val result = queryApi.cloudCodeWithParams(
                sessionToken, parseCloudFunction.functionName,
                json.encodeToString(params),
            )
            json.decodeFromString<ParseResult<T>>(result).result
        }
    }

    suspend fun sendBatch(parseBatch: ParseBatch): Result<Unit> {
        // Runs without a session token; toParse() builds the request body from the batch.
        return makeQuery {
            val body = parseBatch.toParse()
            queryApi.sendBatch(body)
        }
    }

}
