/*
 * Reads records of a Parse class as presets: the options fixed at construction become getAll
 * arguments, with null for any unset, and the JSON reply's results list is decoded into an
 * immutable list.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

internal class PresetsGetAllRequest(
    private val fieldForSortName: String?,
    private val sortByDescending: Boolean,
    private val keys: ImmutableList<String>?,
    private val parseQuery: ParseQuery,
    private val parseClass: ParseClass,
    private val filteringFields: ParseFilterFields?,
    private val include: ParseClass?,
    private val pageSize: Int?,
    private val itemsCount: Int?
) {

    suspend operator fun invoke(sessionToken: String): ImmutableList<ParsePresetResponse> {
        // A leading '-' on the sort field requests descending order
        val preparedFieldForSortName = fieldForSortName?.let { fieldForSort ->
            val linePrefix = if (sortByDescending) {
                "-"
            } else {
                ""
            }
            // For example "name" with sortByDescending true gives "-name"; a null field sends no
            // sort and ignores the flag.
            linePrefix + fieldForSort
        }
        // Keys go as one comma-separated string, so [a, b] becomes "a,b"; a null list sends null.
        val parseKeys = keys?.joinToString(",")
        val initial = parseQuery.queryApi.getAll(
            sessionToken,
            parseClass.className,
            filteringFields?.toString(),
            include?.className,
            preparedFieldForSortName,
            pageSize,
            itemsCount,
            parseKeys
        )
        // The reply must be an object holding a results array that decodes as ParsePresetResponse
        // items.
        return parseQuery.json.decodeFromString(
            ParseMultipleResult.serializer(ParsePresetResponse.serializer()),
            initial
        ).results.toImmutableList()
    }

}
