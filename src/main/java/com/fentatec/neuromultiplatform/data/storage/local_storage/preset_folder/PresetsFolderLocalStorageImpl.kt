/*
 * Keeps preset folders in a Realm database named "PresetsFolder", with no migration passed, by
 * handing each call to the generic helpers of LocalStorageForSynchronization. Those helpers and
 * the realm property both come from that base class.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.preset_folder

import com.fentatec.neuromultiplatform.data.db.models.PresetsFolderDBTO
import com.fentatec.neuromultiplatform.data.storage.LocalStorageForSynchronization
import com.fentatec.neuromultiplatform.infrastructure.realm.createRealmConfiguration
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.Flow

internal class PresetsFolderLocalStorageImpl : LocalStorageForSynchronization<PresetsFolderDBTO>(
    createRealmConfiguration(name = "PresetsFolder", schema = setOf(PresetsFolderDBTO::class))
), PresetsFolderLocalStorage {
    override fun getFolder(folderId: String): Flow<PresetsFolderDBTO?> = getObjectByID<PresetsFolderDBTO>(folderId)

    override fun getFolderByParentId(parentId: String): Flow<ImmutableList<PresetsFolderDBTO>> =
        getObjectByParameter<PresetsFolderDBTO>("parentId = $0", parentId)

    override suspend fun createFolder(folder: PresetsFolderDBTO): Result<Unit> = addObject(folder)

    override suspend fun update(folders: ImmutableList<PresetsFolderDBTO>): Result<String> = updateObjects(folders)

    // The row keeps its local id and takes the remote id.
    override suspend fun updateId(folder: PresetsFolderDBTO, newId: String) =
        updateObjectId(folder.id, folder.apply { remoteId = newId })

    override suspend fun markFolderAsDeleted(folder: PresetsFolderDBTO) {
        // The delete is soft: the flag is set on the caller's object, which is written back as a
        // one-item list, so the row remains.
        updateObjects(persistentListOf(folder.apply { isDeleted = true }))
    }

    override suspend fun deleteById(folderId: String): Result<String> = deleteObjectById<PresetsFolderDBTO>(folderId)

    override suspend fun deleteAll() = deleteAllObjects<PresetsFolderDBTO>()

    /**
     * Realm's own deleteAll runs here and clears every object in this realm, not just through the
     * base helper used by the other deleteAll.
     */
    override suspend fun clear() = realm.write { deleteAll() }
}
