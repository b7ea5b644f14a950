/*
 * Builds the community feed query: packs matching the given pedal ids or created by followed
 * users, newest first, optionally limited to published packs. The filter gets an optional
 * published flag plus an OR of up to two $in conditions, runs through makeAuthorizedQuery, and the
 * decoded responses are mapped to domain Pack entities.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePackResponse
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

internal suspend fun CommunityRemoteStorageImpl.getFeedPacks(
        includeUnpublished: Boolean,
        userPedals: ImmutableList<Int>,
        followingUsers: ImmutableList<String>
): Result<ImmutableList<Pack>> {
    // With includeUnpublished true no published condition is added, so both published and
    // unpublished packs come back.
    val filters = ParseFilterFields().apply {
        if (!includeUnpublished) {
            addSingleField(ParseField.IS_PUBLISHED, true)
        }
    }
    // JSON objects, as the where clause is the text of its nodes.
    val orConditions = mutableListOf<JsonElement>()
    // Each list adds its condition only when non-empty, e.g. pedals [3, 7] and no followed users
    // give one pedals $in [3, 7] condition.
    if (userPedals.isNotEmpty()) {
        orConditions.add(Json.encodeToJsonElement(mapOf(ParseField.PEDALS.fieldName to mapOf("\$in" to userPedals.toList()))))
    }
    if (followingUsers.isNotEmpty()) {
        orConditions.add(Json.encodeToJsonElement(mapOf(ParseField.CREATORS.fieldName to mapOf("\$in" to followingUsers.toList()))))
    }
    // When both lists are empty no OR field is added, so packs are not narrowed by pedals or
    // creators at all.
    if (orConditions.isNotEmpty()) {
        filters.addSingleField(
            ParseField.OR,
            orConditions
        )
    }
    val result = queryApi.makeAuthorizedQuery { sessionToken ->
        // Newest packs first ("-" prefix sorts descending), page size 1000
        queryApi.json.decodeFromString(
            ParseMultipleResult.serializer(ParsePackResponse.serializer()),
            queryApi.queryApi.getAll(
                sessionToken,
                ParseClass.PACKS.className,
                filters.toString(),
                null,
                "-" + ParseField.CREATED_AT.fieldName,
                1000,
                null,
                null
            )
        ).results.toImmutableList()
    }
    // A success is mapped to Pack entities; an error is rebuilt with the same error to fit the
    // Pack list result type.
    return when (result) {
        is Result.Success -> Result.Success(
            result.value!!.map { response ->
                response.toEntity()
            }.toImmutableList()
        )
        is Result.Error -> Result.Error(result.error)
    }
}
