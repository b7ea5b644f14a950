/*
 * Declares the remote operations for library presets: lookups by id, by parent id or by creator,
 * plus create, update and delete. Every call suspends and wraps its outcome in a Result, and reads
 * return Parse response objects rather than domain entities.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.library

import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserPedal
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserPedalResponse
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList

interface LibraryPresetRemoteStorage {
	/**
	 * Even a lookup by a single id yields a list of responses.
	 */
	suspend fun getPresetById(presetId: String): Result<ImmutableList<ParseUserPedalResponse>>
	/**
	 * The parent and creator lookups are both narrowed by a list of pedal types.
	 */
	suspend fun getPresetsByParentId(
		parentId: String,
		pedalTypes: ImmutableList<PedalType>,
	): Result<ImmutableList<ParseUserPedalResponse>>

	suspend fun getPresetsByCreatorId(
		ownerId: String,
		pedalTypes: ImmutableList<PedalType>,
	): Result<ImmutableList<ParseUserPedalResponse>>

	suspend fun create(preset: ParseUserPedal): Result<ParseUserPedalResponse>
	suspend fun update(
		preset: ParseUserPedal,
		objectId: String,
	): Result<Long>

	suspend fun delete(objectId: String): Result<String>
}
