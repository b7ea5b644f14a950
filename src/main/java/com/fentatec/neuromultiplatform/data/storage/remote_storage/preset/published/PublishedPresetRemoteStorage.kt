/*
 * Declares the remote operations for published presets: reads by user, by one or several ids,
 * liked, factory and paged popular lists, plus create, update, like and delete. Reads take the
 * pedal types to narrow results and return domain Preset values, while writes take Parse DTOs or a
 * ParseBatch, so any mapping between the two happens in implementations of this interface.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePreset
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessAddingResponse
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList

interface PublishedPresetRemoteStorage {
	suspend fun getPublishedPresetsByUserID(
		userId: String,
		pedalTypes: ImmutableList<PedalType>,
	): Result<ImmutableList<Preset>>

	suspend fun getPublishedPresetById(
		presetId: String,
		pedalTypes: ImmutableList<PedalType>,
	): Result<Preset>

	suspend fun getPublishedPresetsByIds(
		presetIds: ImmutableList<String>,
		pedalTypes: ImmutableList<PedalType>,
	): Result<ImmutableList<Preset>>

	suspend fun getLikedPresets(
		presetsId: ImmutableList<String>,
		pedalTypes: ImmutableList<PedalType>,
	): Result<ImmutableList<Preset>>

	suspend fun getFactoryPresets(
		pedalTypes: ImmutableList<PedalType>,
	): Result<ImmutableList<Preset>>

	/**
	 * startIndex and count select a page, searchValue is nullable, and presetFilters is passed
	 * alongside the pedal types.
	 */
	suspend fun getPopularPreset(
		pedalTypes: ImmutableList<PedalType>,
		startIndex: Int,
		count: Int,
		searchValue: String?,
		presetFilters: PresetFilter,
	): Result<ImmutableList<Preset>>

	suspend fun createPublishedPresets(preset: ParsePreset): Result<SuccessAddingResponse>
	suspend fun update(preset: ParsePreset, objectId: String): Result<String>
	/**
	 * A like is sent as a ParseBatch rather than as a single object.
	 */
	suspend fun addLike(parseBath: ParseBatch): Result<Unit>
	suspend fun delete(objectId: String): Result<Unit>
}
