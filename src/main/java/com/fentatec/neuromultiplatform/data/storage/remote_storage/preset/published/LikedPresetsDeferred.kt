/*
 * Fetches the published presets whose object ids appear in presetsId, in one authorized query that
 * also includes each preset's user info object. The ids become an "in" filter on OBJECT_ID, no
 * sort field is set, and all other query options are left at their defaults.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.CoroutineScope

internal class LikedPresetsDeferred(
    private val storage: PublishedPresetRemoteStorageImpl,
    private val presetsId: ImmutableList<String>,
) {
    /**
     * makeAuthorizedQuery receives the PopularPresetGetAll as its session-token callback; pageSize
     * 1000 limits the single page requested, and no offset is passed, so only that first page
     * comes back.
     */
    suspend operator fun invoke(scope: CoroutineScope): Result<ImmutableList<ParsePresetResponse>> =
        storage.queryApi.makeAuthorizedQuery(
            PopularPresetGetAll(
                fieldForSortName = null,
                sortByDescending = false,
                keys = null,
                query = storage.queryApi,
                parseClass = ParseClass.PRESET_PUBLISHED,
                filteringFields = ParseFilterFields().addFieldIn(
                    ParseField.OBJECT_ID,
                    presetsId
                ),
                include = ParseClass.USER_INFO_OBJECT,
                pageSize = 1000
            )
        )
}
