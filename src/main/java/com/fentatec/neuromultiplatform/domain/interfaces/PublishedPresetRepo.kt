/*
 * Declares queries and writes for community presets. One-shot reads return a nullable Result,
 * while the current user's published and liked presets are streamed as DataState flows.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface PublishedPresetRepo {
    suspend fun getPublishedPresets(): Result<ImmutableList<Preset>>?
    fun getCurrentUserPublishedPresetsFlow(): Flow<DataState<ImmutableList<Preset>>>
    /**
     * Returns Unit, so the outcome of a sync can only be seen through
     * getCurrentUserPublishedPresetsFlow; syncCurrentUserLikedPresets pairs with the liked flow in
     * the same way.
     */
    suspend fun syncCurrentUserPublishedPresets()
    /**
     * startIndex and count select a range of results; searchValue may be null, while presetFilter
     * must be given.
     */
    suspend fun getPopularPreset(startIndex: Int, count: Int, searchValue: String?, presetFilter: PresetFilter): Result<ImmutableList<Preset>>?
    suspend fun getPublishedPresetById(presetId: String): Result<Preset?>?
    suspend fun getPublishedPresetsByIds(presetIds: ImmutableList<String>): Result<ImmutableList<Preset>>?
    suspend fun getPublishedPresetsByUserID(userId: String): Result<ImmutableList<Preset>>?
    suspend fun getLikedPresets(presetsId: ImmutableList<String>): Result<ImmutableList<Preset>>?
    fun getCurrentUserLikedPresetsFlow(): Flow<DataState<ImmutableList<Preset>>>
    suspend fun syncCurrentUserLikedPresets()
    suspend fun getFactoryPresets(): Result<ImmutableList<Preset>>?
    suspend fun createPublishedPresets(preset: Preset): Result<String>?
    suspend fun renamePreset(preset: Preset, newName: String): Result<Unit>?
    suspend fun updatePresetInfo(preset: Preset): Result<Unit>?
    suspend fun addLike(preset: Preset): Result<Unit>?
    suspend fun unpublishPreset(presetId: String): Result<Unit>?
    fun getExternalControlState(preset: Preset): Boolean
}
