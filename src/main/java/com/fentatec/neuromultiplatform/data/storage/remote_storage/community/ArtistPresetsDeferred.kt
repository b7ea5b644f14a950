/*
 * Fetches published presets made by any of the given creators, asking only for their creator and
 * product ids. An authorized query passes its session token to a raw getAll call, decodes the JSON
 * text it returns, and the wrapped Result is then reduced to a plain list or null.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCreatorsPresetResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

internal suspend fun CommunityRemoteStorageImpl.artistPresetsDeferred(
    creatorsId: List<String>,
): ImmutableList<ParseCreatorsPresetResponse>? {
    // The filter matches presets whose creator id is one of the values in creatorsId.
    val fields = ParseFilterFields().addFieldIn(
        field = ParseField.CREATOR_ID,
        value = creatorsId
    )
    // Only these two fields are requested; they are joined with commas and sent as the last getAll
    // argument.
    val keys = persistentListOf(
        ParseField.CREATOR_ID, ParseField.PRODUCT_ID
    )
    // Only one page of up to 3200 rows is requested, with no offset, so matches beyond that page
    // are not returned.
    val pageSize: Int? = 3200
    return queryApi.makeAuthorizedQuery { sessionToken ->
        val parseKeys = keys.joinToString(",")
        val result = queryApi.queryApi.getAll(
            sessionToken,
            ParseClass.PRESET_PUBLISHED.className,
            fields.toString(),
            null,
            null,
            pageSize,
            null,
            parseKeys
        )
        queryApi.json.decodeFromString(
            ParseMultipleResult.serializer(ParseCreatorsPresetResponse.serializer()),
            result
        ).results.toImmutableList()
    }.let {

        // On success the decoded list is returned; on any error the result is null, so callers see
        // no reason for the failure.
        when (it) {
            is Result.Success -> it.value!!
            is Result.Error -> null
        }
    }
}
