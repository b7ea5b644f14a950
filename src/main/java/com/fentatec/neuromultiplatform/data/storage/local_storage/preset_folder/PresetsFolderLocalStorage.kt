/*
 * Contract for local storage of preset folders, shaped like the preset storage. Lookups by id or
 * parent id are Flows of database models. Creating, updating, changing ids, marking as deleted and
 * deleting are suspend functions.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.preset_folder

import com.fentatec.neuromultiplatform.data.db.models.PresetsFolderDBTO
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface PresetsFolderLocalStorage {
    /**
     * The element type is nullable, so collectors must handle a folder that is absent.
     */
    fun getFolder(folderId: String): Flow<PresetsFolderDBTO?>
    fun getFolderByParentId(parentId: String): Flow<ImmutableList<PresetsFolderDBTO>>

    suspend fun createFolder(folder: PresetsFolderDBTO): Result<Unit>
    suspend fun update(folders: ImmutableList<PresetsFolderDBTO>): Result<String>
    suspend fun updateId(folder: PresetsFolderDBTO, newId: String)
    suspend fun markFolderAsDeleted(folder: PresetsFolderDBTO)
    suspend fun deleteById(folderId: String): Result<String>

    suspend fun deleteAll()

    suspend fun clear()
}
