/*
 * Declares folder storage for presets. Folders are observed by id or by parent id, and create,
 * remove and rename each return a nullable Result that carries a String.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.PresetFolder
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface PresetsFolderRepo {
    fun getIsFirstSync(): Flow<Boolean>
    fun getFolder(folderId: String): Flow<PresetFolder?>
    fun getFoldersByParentId(parentId: String): Flow<ImmutableList<PresetFolder>>
    suspend fun createFolder(folder: PresetFolder): Result<String>?
    suspend fun removeFolder(folderId: String): Result<String>?
    suspend fun rename(folderId: String, newName: String): Result<String>?
}
