/*
 * Adapts preset-folder operations to a generic Parse query API, with every request aimed at the
 * PRESETS_FOLDER class. Lookups filter on a single field and return every matching record as a
 * list. Create and update send the folder object, reshape the API's success payload into the
 * return type, and convert failures with toError.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset_folder

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFolder
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFolderResponse
import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList

class PresetsFolderRemoteStorageImpl(
    private val queryApi: ParseQuery,
) : PresetsFolderRemoteStorage {

    /**
     * Filters on LOCAL_ID, not the server object id, so the result is a list that is empty when
     * nothing matches and can hold several entries if records share the id.
     */
    override suspend fun getFolderByLocalId(folderId: String): Result<ImmutableList<ParseFolderResponse>> {
        return queryApi.getAll(
            parseClass = ParseClass.PRESETS_FOLDER,
            filteringFields = ParseFilterFields().addSingleField(ParseField.LOCAL_ID, folderId),
        )
    }

    /**
     * Returns only direct children whose PARENT_ID equals the given id, not deeper descendants.
     */
    override suspend fun getFoldersByParentId(parentId: String): Result<ImmutableList<ParseFolderResponse>> {
        return queryApi.getAll(
            parseClass = ParseClass.PRESETS_FOLDER,
            filteringFields = ParseFilterFields().addSingleField(ParseField.PARENT_ID, parentId),
        )
    }

    override suspend fun create(folder: ParseFolder): Result<ParseFolderResponse> {
        val result = queryApi.add(
            parseClass = ParseClass.PRESETS_FOLDER,
            newObject = folder,
        )
        // The response combines the caller's folder fields with just objectId and createdAt from
        // the server, and the final boolean argument is always false.
        return when (result) {
            is Result.Success -> Result.Success(
                ParseFolderResponse(
                    result.value!!.objectId,
                    folder.localId,
                    folder.name,
                    folder.parentID,
                    result.value!!.createdAt,
                    folder.updatedTimestamp,
                    folder.moveTimestamp,
                    false
                )
            )
            is Result.Error -> Result.Error(result.error.toError())
        }
    }

    override suspend fun update(folder: ParseFolder, objectId: String): Result<String> {
        val result = queryApi.update(
            parseClass = ParseClass.PRESETS_FOLDER,
            objectId = objectId,
            parseObject = folder,
        )
        // On success only the server's updatedAt string is passed back, so callers must keep their
        // own copy of the folder data.
        return when (result) {
            is Result.Success -> Result.Success(result.value!!.updatedAt)
            is Result.Error -> Result.Error(result.error.toError())
        }
    }

    // No remote request is made; the given id is reported back as deleted.
    override suspend fun delete(objectId: String): Result<String> {
        return Result.Success(objectId)
    }
}
