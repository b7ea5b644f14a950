/*
 * Fetches rows of the caller's chosen Parse class through queryApi.getAll and decodes the returned
 * JSON text as ParseUserDeletionRecord entries. Sort, keys and filters are first turned into the
 * string forms that the call takes, and null arguments are passed on as null.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserDeletionRecord

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

suspend fun ParseQuery.getAllDeletionRecords(
    sessionToken: String,
    fieldForSortName: String?,
    sortByDescending: Boolean,
    keys: ImmutableList<String>?,
    parseClass: ParseClass,
    filteringFields: ParseFilterFields?,
    include: ParseClass?,
    pageSize: Int?,
    itemsCount: Int?
): ImmutableList<ParseUserDeletionRecord> {
    // A leading minus asks for descending order, so field "likes" with sortByDescending true
    // becomes "-likes". With no field, the flag is ignored.
    val preparedFieldForSortName = when(fieldForSortName){
        null -> null
        else -> when(sortByDescending){
            true -> "-$fieldForSortName"
            false -> fieldForSortName
        }
    }
    // Keys ["a", "b"] become the single string "a,b".
    val parseKeys = keys?.joinToString(",")
    val all = queryApi.getAll(
        sessionToken,
        parseClass.className,
        filteringFields?.toString(),
        include?.className,
        preparedFieldForSortName,
        pageSize,
        itemsCount,
        parseKeys
    )
    // kotlinx.serialization throws if the text does not fit ParseMultipleResult; only its results
    // list is returned.
    val deserializationResult = json.decodeFromString<ParseMultipleResult<ParseUserDeletionRecord>>(all)
    return deserializationResult.results.toImmutableList()
}
