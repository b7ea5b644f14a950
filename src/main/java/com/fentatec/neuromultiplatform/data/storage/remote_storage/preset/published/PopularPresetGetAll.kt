/*
 * Session-token callback that runs one getAll request against the Parse query API and decodes the
 * returned JSON. The body is read as a ParseMultipleResult of ParsePresetResponse, and its results
 * list is returned immutable. Nullable options pass through as null, and keys are joined with
 * commas.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseMultipleResult
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * fieldForSortName and sortByDescending together form the sort argument; include names a related
 * class whose objects are returned with each preset.
 */
internal class PopularPresetGetAll(
    private val fieldForSortName: String?,
    private val sortByDescending: Boolean,
    private val keys: ImmutableList<String>?,
    private val query: ParseQuery,
    private val parseClass: ParseClass,
    private val filteringFields: ParseFilterFields?,
    private val include: ParseClass? = null,
    private val pageSize: Int? = null,
    private val itemsCount: Int? = null,
) : suspend (String) -> ImmutableList<ParsePresetResponse> {

    /**
     * Example: sort "likes" with sortByDescending true becomes "-likes"; a null sort field stays
     * null whatever the direction.
     */
    override suspend fun invoke(sessionToken: String): ImmutableList<ParsePresetResponse> {
        // A leading "-" requests descending order for the sort field.
        val preparedFieldForSortName = fieldForSortName?.let {
            "${if (sortByDescending) "-" else ""}$it"
        }
        // Keys ["name", "likes"] are sent as "name,likes". A body that does not match
        // ParseMultipleResult makes decodeFromString throw, and that exception leaves this
        // function.
        return query.json.decodeFromString(
            deserializer = ParseMultipleResult.serializer(ParsePresetResponse.serializer()),
            string = query.queryApi.getAll(
                sessionToken,
                parseClass.className,
                filteringFields?.toString(),
                include?.className,
                preparedFieldForSortName,
                pageSize,
                itemsCount,
                keys?.joinToString(",")
            )
        ).results.toImmutableList()
    }
}
