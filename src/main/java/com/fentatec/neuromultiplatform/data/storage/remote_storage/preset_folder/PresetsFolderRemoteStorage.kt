/*
 * Declares the suspend remote operations on preset folders: lookups return lists of
 * ParseFolderResponse, create takes a ParseFolder, and update and delete address a record by its
 * objectId.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset_folder

import com.fentatec.neuromultiplatform.data.parse.entity.ParseFolder
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFolderResponse
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

interface PresetsFolderRemoteStorage {
    /**
     * The lookup by one id still yields a list, so callers must handle an empty or multi-item
     * result.
     */
    suspend fun getFolderByLocalId(folderId: String): Result<ImmutableList<ParseFolderResponse>>
    suspend fun getFoldersByParentId(parentId: String): Result<ImmutableList<ParseFolderResponse>>
    suspend fun create(folder: ParseFolder): Result<ParseFolderResponse>
    suspend fun update(folder: ParseFolder, objectId: String): Result<String>
    suspend fun delete(objectId: String): Result<String>
}
