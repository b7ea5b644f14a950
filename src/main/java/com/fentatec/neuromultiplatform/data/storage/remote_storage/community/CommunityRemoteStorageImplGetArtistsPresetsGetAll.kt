/*
 * Queries a Parse class through queryApi.getAll and decodes the response text into
 * ParseCreatorsPresetResponse entries. It prepares the request in the same way as the deletion
 * record query, and only the item type used for decoding differs.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCreatorsPresetResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

suspend fun ParseQuery.getAllPresetResponses(
    sessionToken: String,
    fieldForSortName: String?,
    sortByDescending: Boolean,
    keys: ImmutableList<String>?,
    parseClass: ParseClass,
    filteringFields: ParseFilterFields?,
    include: ParseClass?,
    pageSize: Int?,
    itemsCount: Int?
): ImmutableList<ParseCreatorsPresetResponse> {
    // Descending order is marked with a minus prefix, for example "createdAt" becoming
    // "-createdAt". A null field means no sort, whatever sortByDescending says.
    val preparedFieldForSortName = when(fieldForSortName){
        null -> null
        else -> when(sortByDescending){
            true -> "-$fieldForSortName"
            false -> fieldForSortName
        }
    }
    // Requested keys are sent as one comma-separated string, or null to leave the selection to the
    // server.
    val parseKeys = keys?.joinToString(",")
    val allPresetsResult = queryApi.getAll(
        sessionToken,
        parseClass.className,
        filteringFields?.toString(),
        include?.className,
        preparedFieldForSortName,
        pageSize,
        itemsCount,
        parseKeys
    )
    // Throws on malformed or mismatched JSON, and returns the decoded results list as an immutable
    // copy.
    val deserializationResult = json.decodeFromString<ParseMultipleResult<ParseCreatorsPresetResponse>>(allPresetsResult)
    return deserializationResult.results.toImmutableList()
}
