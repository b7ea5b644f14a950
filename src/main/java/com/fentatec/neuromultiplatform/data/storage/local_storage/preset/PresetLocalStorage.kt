/*
 * Contract for local preset storage. Reads are exposed as Flows of database models, and writes are
 * suspend functions, several of which report their outcome through Result. It also holds the
 * selected preset id as a Flow with a setter.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.preset

import com.fentatec.neuromultiplatform.data.db.models.LibraryPresetDBTO
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface PresetLocalStorage {
    val selectedPresetId: Flow<String>
    /**
     * This setter is not a suspend function, unlike the writes below; collectors see the change
     * through selectedPresetId.
     */
    fun setSelectedPresetId(presetId: String)

    /**
     * The Flow's element type is nullable, so collectors must handle a preset that is absent.
     */
    fun getPreset(presetId: String): Flow<LibraryPresetDBTO?>
    fun getPresetsByParentId(parentId: String): Flow<ImmutableList<LibraryPresetDBTO>>
    fun getPresetsByOwnerId(ownerId: String): Flow<ImmutableList<LibraryPresetDBTO>>

    suspend fun createPreset(preset: LibraryPresetDBTO): Result<Unit>
    suspend fun update(presets: ImmutableList<LibraryPresetDBTO>): Result<String>
    suspend fun updateId(preset: LibraryPresetDBTO, newId: String)

    suspend fun markPresetAsDeleted(preset: LibraryPresetDBTO)

    suspend fun deleteById(presetId: String): Result<String>

    suspend fun deleteAll()

    suspend fun clear()
}
