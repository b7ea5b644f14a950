/*
 * Serves preset folders from a synchronized folder store and joins each folder with the presets
 * stored under it in a second store. Reads return Flows: a folder list is filtered, ordered and
 * combined with one preset flow per folder, so any preset change re-emits the whole list. Writes
 * are suspend calls returning Result, and a null from a store call becomes a FirstSynchronization
 * error. The init block starts a collection on the IO dispatcher that reads the current user's
 * folder list each time the user id changes.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.PresetsFolderDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.data.store.preset.PresetKey
import com.fentatec.neuromultiplatform.data.store.preset.PresetStore
import com.fentatec.neuromultiplatform.data.store.preset.toCommon
import com.fentatec.neuromultiplatform.data.store.preset_folder.PresetsFolderKey
import com.fentatec.neuromultiplatform.data.store.preset_folder.PresetsFolderStore
import com.fentatec.neuromultiplatform.data.store.preset_folder.toCommon
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedState
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.PresetFolder
import com.fentatec.neuromultiplatform.domain.interfaces.AppSettingsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PresetsFolderRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.infrastructure.analytics.logAnalyticsEvent
import com.fentatec.neuromultiplatform.infrastructure.events.AnalyticsEvent
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.datetime.Clock

/**
 * profileRepo supplies both the user that triggers the init reload and the user needed to convert
 * each preset DTO; appSettingsRepo is only consulted for guest mode on creation.
 */
internal class PresetsFolderRepoImpl(
    private val storage: PresetsFolderStore,
    private val presetsStorage: PresetStore,
    private val appSettingsRepo: AppSettingsRepo,
    private val profileRepo: ProfileRepo,
    ioDispatcher: CoroutineDispatcher
) : PresetsFolderRepo {

    init {
        // Reload the user's folders whenever the current user changes.
        profileRepo.currentUserFlow.filterNotNull().distinctUntilChanged { old, new ->
            old.id == new.id
        }
            .flatMapLatest {
                // The comparison is by id only, so profile updates for the same user do not
                // restart the read, while a new id cancels the previous user's read through
                // flatMapLatest; the list is read with the flag set to true, unlike every other
                // read here.
                storage.store.readList(PresetsFolderKey.Read.ByParentId(it.id), true)
            }.launchIn(CoroutineScope(ioDispatcher))
    }


    /**
     * Only FIRST_SYNCHRONIZATION maps to true; every other state maps to false.
     */
    override fun getIsFirstSync(): Flow<Boolean> = storage.store.synchronizedState
            .map { it == SynchronizedState.FIRST_SYNCHRONIZATION }

    override fun getFolder(folderId: String): Flow<PresetFolder?> {
        // A folder marked deleted emits null, exactly like a folder that is not found.
        return storage.store.read(PresetsFolderKey.Read.ByFolderId(folderId), false).map { folderDTO ->
            folderDTO?.takeIf { !it.isDeleted }?.toEntity()
        }
    }

    override fun getFoldersByParentId(parentId: String): Flow<ImmutableList<PresetFolder>> {

        // Deleted folders are dropped after sorting, so folders with moveTimestamp 3, 1, 2 emit in
        // the order 1, 2, 3; a new folder list cancels the previous combine through
        // transformLatest.
        return storage.store.readList(PresetsFolderKey.Read.ByParentId(parentId), false)
            .filterNotNull().transformLatest { listFolderDBTO ->
                val folders = listFolderDBTO.filterNotNull().sortedBy { it.moveTimestamp }
                    .filter { folder -> !folder.isDeleted }

                val folderFlows = folders.map { folderDTO ->
                    getFolderWithPresets(folderDTO, folderDTO.id)
                }
                // combine emits nothing until every folder flow has emitted once, and with no
                // flows it would never emit, so an empty folder list emits an empty list instead.
                emitAll(
                    if (folderFlows.isEmpty()) flowOf(persistentListOf()) else
                        combine(folderFlows) { folderArray -> folderArray.toList().toImmutableList() }
                )


            }
    }

    // Combines the folder with its non-deleted presets.
    private fun getFolderWithPresets(
        folderDTO: PresetsFolderDBTO,
        parentId: String
    ): Flow<PresetFolder> {
        val folder = folderDTO.toEntity()
        // The folder's own id is passed as parentId, so presets are found by their parent folder.
        return presetsStorage.store.readList(PresetKey.Read.ByParentId(parentId), false).filterNotNull()
            .map { listPresetDTO ->
                val presets = listPresetDTO.filterNotNull()
                    .filter {
                        !it.isDeleted
                    }.map {
                        // With no current user the preset maps to null and is dropped, which can
                        // leave a folder emitting with no presets.
                        it.toEntity(profileRepo.getCurrentUser() ?: return@map null)
                    }
                    .filterNotNull()
                    .toImmutableList()
                folder.copy(presets = presets)
            }
    }

    override suspend fun createFolder(folder: PresetFolder): Result<String> {
        // Guests get an error before any store call is made.
        if (appSettingsRepo.appSettingsValue?.isGuest == true)
            return Result.Error(ErrorEntity.InGuestModeError)
        // createdAt is set to the current epoch seconds as a string and isDeleted is forced to
        // false, whatever the passed folder holds.
        return storage.store.create(
            folder.toCommon()
                .copy(
                    createdAt = Clock.System.now().epochSeconds.toString(),
                    isDeleted = false
                )
        )?.also { result ->
            when (result) {
                is Result.Success -> if (result.value != null) {
                    // The event is logged only for a success carrying a non-null value.
                    logAnalyticsEvent(AnalyticsEvent.FOLDER_CREATED)
                }

                else -> Unit
            }
        } ?: Result.Error(ErrorEntity.Network.FirstSynchronization)
    }

    override suspend fun rename(folderId: String, newName: String): Result<String> {
        // firstOrNull takes just the current stored value; a missing folder, including a null
        // emission, returns NotFound.
        val folderDTO = storage.store.read(PresetsFolderKey.Read.ByFolderId(folderId), false).firstOrNull()
            ?: return Result.Error(ErrorEntity.Network.NotFound)
        return storage.store.write(
            PresetsFolderKey.Write.ById(localId = folderDTO.id),
            folderDTO.toCommon().copy(
                name = newName,
                updatedTimestamp = Clock.System.now().epochSeconds
            )
        ) ?: Result.Error(ErrorEntity.Network.FirstSynchronization)
    }

    /**
     * Marks the folder deleted, clears its presets one by one, then clears the folder itself; a
     * missing folder skips the mark but its presets are still cleared before Unknown is returned.
     */
    override suspend fun removeFolder(folderId: String): Result<String> {
        val folder = storage.store.read(PresetsFolderKey.Read.ByFolderId(folderId), false).firstOrNull()
        folder?.toEntity()?.toCommon()?.let {
            storage.markFolderAsDeleted(it)
        }
        val presets: ImmutableList<Preset> =
            presetsStorage.store.readList(PresetKey.Read.ByParentId(parentId = folderId), false)
                .filterNotNull()
                .map { listPresetDTO ->
                    listPresetDTO.filterNotNull().map {
                        // Unlike the read path, deleted presets are kept here so they are cleared
                        // too; presets are dropped only when there is no current user, and those
                        // are then not cleared.
                        it.toEntity(profileRepo.getCurrentUser() ?: return@map null)
                    }
                        .filterNotNull()
                        .toImmutableList()
                }
                .first()
        presets.forEach { preset ->
            presetsStorage.store.clear(preset.toCommon())
        }
        return storage.store.clear(folder?.toEntity()?.toCommon() ?: return Result.Error(ErrorEntity.Unknown))
            ?: Result.Error(ErrorEntity.Network.FirstSynchronization)
    }
}
