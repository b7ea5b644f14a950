/*
 * Keeps preset folders in sync between remote storage and a local database by combining a fetcher,
 * a local source of truth, a remote updater, shape converters and a validator into one
 * SynchronizedStorageImpl. Reads query remote storage by parent id or folder id. The validator
 * matches local rows to remote responses by localId and uses updatedTimestamp to decide what to
 * create, clear or overwrite on each side. Local writes copy a folder timestamp into the current
 * user's locally saved profile, and successful remote writes send that user's
 * presetsFolderTimestamp to the remote profile. Most write paths read the current user on each
 * call and fail through require when none is present.
 */
package com.fentatec.neuromultiplatform.data.store.preset_folder

import com.fentatec.neuromultiplatform.data.db.models.PresetsFolderDBTO
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFolder
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFolderResponse
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset_folder.PresetsFolderLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.profile.ProfileLocalStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset_folder.PresetsFolderRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorage
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Converter
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Fetcher
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.FetcherResult
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SourceOfTruth
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedStorageImpl
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Updater
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Validator
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.ValidatorKey
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

class PresetsFolderStore(
    private val folderRemoteStorage: PresetsFolderRemoteStorage,
    private val folderLocalStorage: PresetsFolderLocalStorage,
    private val profileLocalStorage: ProfileLocalStorage,
    private val profileRemoteStorage: ProfileRemoteStorage,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * Each use takes firstOrNull, so code sees the user value at call time, or null if the flow
     * has no user.
     */
    private val user: Flow<User?> = profileLocalStorage.currentUser

    /**
     * Both lambdas make the same remote call for a key. fetch keeps only the first folder, giving
     * null when the list is empty or null, while fetchAll passes the whole list on. Keys other
     * than Read variants fail require with IllegalArgumentException.
     */
    private val fetcher: Fetcher<PresetsFolderKey, ParseFolderResponse> = Fetcher.build(
        fetch = { key ->
            require(key is PresetsFolderKey.Read)
            when (val it = when (key) {
                is PresetsFolderKey.Read.ByParentId -> folderRemoteStorage.getFoldersByParentId(key.parentId)
                is PresetsFolderKey.Read.ByFolderId -> folderRemoteStorage.getFolderByLocalId(key.localId)
            }) {
                is Result.Success -> FetcherResult.Success(it.value?.firstOrNull())
                is Result.Error -> FetcherResult.Error(it.error.message.orEmpty())
            }
        },
        fetchAll = { key ->
            require(key is PresetsFolderKey.Read)
            when (val it = when (key) {
                is PresetsFolderKey.Read.ByParentId -> folderRemoteStorage.getFoldersByParentId(key.parentId)
                is PresetsFolderKey.Read.ByFolderId -> folderRemoteStorage.getFolderByLocalId(key.localId)
            }) {
                is Result.Success -> FetcherResult.Success(it.value)
                is Result.Error -> FetcherResult.Error(it.error.message.orEmpty())
            }
        }
    )

    /**
     * reader accepts only ByFolderId keys and readerList only ByParentId keys; any other key fails
     * require.
     */
    private val sourceOfTruth: SourceOfTruth<PresetsFolderKey, PresetsFolderDBTO, CommonPresetsFolder, Result<String>> =
        SourceOfTruth.build(
            reader = { key ->
                require(key is PresetsFolderKey.Read.ByFolderId)
                folderLocalStorage.getFolder(folderId = key.localId)
            },
            readerList = { key ->
                require(key is PresetsFolderKey.Read.ByParentId)
                folderLocalStorage.getFolderByParentId(key.parentId)
            },
            update = { item, _ ->
                updateLocalUserTimestamp(item.updatedTimestamp)
                folderLocalStorage.update(folders = persistentListOf(item.toDBTO()))
            },
            updateMany = { items ->
                if (items.isEmpty()) return@build Result.Success("Success")

                var latestTimestamp = items.first().first.updatedTimestamp
                for ((folder, _) in items) {
                    // Finds the largest updatedTimestamp in the batch, so items stamped 5, 9 and 7
                    // store 9 on the user. An empty batch returns early and leaves the user
                    // timestamp untouched.
                    if (latestTimestamp < folder.updatedTimestamp) {
                        latestTimestamp = folder.updatedTimestamp
                    }
                }
                updateLocalUserTimestamp(latestTimestamp)

                val filteredItems = items.map { it.first.toDBTO() }.toImmutableList()
                folderLocalStorage.update(folders = filteredItems)
            },
            delete = { folder ->
                when (val res = folderLocalStorage.deleteById(folder.localId)) {
                    is Result.Error -> Result.Error(res.error)
                    is Result.Success -> {
                        // This runs only after the local row was removed, so a failed delete
                        // changes neither the user timestamp nor the deleted flag.
                        updateLocalUserTimestamp(folder.updatedTimestamp)

                        // The result of this call is not checked, so the returned Success does not
                        // depend on the remote update inside it.
                        markFolderAsDeleted(output = folder)

                        Result.Success(res.value)
                    }
                }
            },
            deleteAll = {
                folderLocalStorage.deleteAll()
            }
        )
    /**
     * Pushes domain folders to remote storage. update and delete return NotFound without a network
     * call when the folder has no remoteId. In update, the user check comes first, so a missing
     * user throws even then.
     */
    private val updater: Updater<CommonPresetsFolder, Result<String>> = Updater.build(
        update = { data ->
            val currentUser = requireNotNull(user.firstOrNull()) { "User is null" }
            val parseFolder = ParseFolder(
                localId = data.localId,
                name = data.name,
                parentID = data.parentId,
                updatedTimestamp = data.updatedTimestamp,
                moveTimestamp = data.moveTimestamp,
                isDeleted = data.isDeleted,
            )
            val remoteId = data.remoteId ?: return@build Result.Error(ErrorEntity.Network.NotFound)
            when (val res = folderRemoteStorage.update(parseFolder, remoteId)) {
                is Result.Error -> {
                    // On failure the remote profile timestamp is left unchanged.
                    Result.Error(res.error)
                }
                is Result.Success -> {
                    // Sends the timestamp already held on the user, which local writes set through
                    // updateLocalUserTimestamp, not data.updatedTimestamp.
                    profileRemoteStorage.setPresetsFolderTimestamp(currentUser.id, currentUser.presetsFolderTimestamp)
                    Result.Success(data.localId)
                }
            }
        },
        create = { data ->
            val user = user.firstOrNull()
            require(user != null)
            val parseFolder = ParseFolder(
                localId = data.localId,
                name = data.name,
                parentID = data.parentId,
                moveTimestamp = data.moveTimestamp,
                updatedTimestamp = data.updatedTimestamp,
                isDeleted = false,
            )

            val res = folderRemoteStorage.create(parseFolder)
            when (res) {
                is Result.Success -> if (res.value != null) {
                    // The row takes its fields from the server response but keeps the caller's
                    // localId as id, so updateId can find the existing row while receiving the new
                    // objectId.
                    val dbto = PresetsFolderDBTO()
                    dbto.apply {
                        id = data.localId
                        name = res.value.name
                        parentId = res.value.parentID
                        updatedTimestamp = res.value.updatedTimestamp
                        createdAt = res.value.createdAt
                        moveTimestamp = res.value.moveTimestamp
                        isDeleted = false
                    }

                    // Runs only when the server returned a body. A Success with a null value skips
                    // both local and profile updates, and the method returns Success(null).
                    folderLocalStorage.updateId(dbto, newId = res.value.objectId)
                    profileRemoteStorage.setPresetsFolderTimestamp(user.id, user.presetsFolderTimestamp)
                }
                else -> Unit
            }
            when (res) {
                is Result.Success -> Result.Success(res.value?.objectId)
                is Result.Error -> Result.Error(res.error)
            }
        },
        delete = { data ->
            val user = this.user.firstOrNull()
            require(user != null)
            val remoteId = data.remoteId ?: return@build Result.Error(ErrorEntity.Network.NotFound)
            when (val res = folderRemoteStorage.delete(remoteId)) {
                is Result.Error -> Result.Error(res.error)
                is Result.Success -> {
                    // Returns the remote id, while update returns the localId.
                    profileRemoteStorage.setPresetsFolderTimestamp(user.id, user.presetsFolderTimestamp)
                    Result.Success(remoteId)
                }
            }
        },
    )
    /**
     * Maps between the network, domain and database shapes. Network data has no separate remote id
     * field, so remoteId is taken from objectId.
     */
    private val converter: Converter<ParseFolderResponse, CommonPresetsFolder, PresetsFolderDBTO> = Converter.build(
        networkToOutput = { core ->
            CommonPresetsFolder(
                localId = core.localId,
                remoteId = core.objectId,
                name = core.name,
                parentId = core.parentID,
                updatedTimestamp = core.updatedTimestamp,
                moveTimestamp = core.moveTimestamp,
                createdAt = core.createdAt,
                isDeleted = core.isDeleted,
            )
        },
        outputToLocal = { data ->
            PresetsFolderDBTO().apply {
                // The database id holds the localId, which is the key the validator uses to match
                // rows with remote responses.
                id = data.localId
                remoteId = data.remoteId
                name = data.name
                parentId = data.parentId
                updatedTimestamp = data.updatedTimestamp
                createdAt = data.createdAt
                moveTimestamp = data.moveTimestamp
                isDeleted = data.isDeleted
            }
        },
        localToOutput = { local ->
            CommonPresetsFolder(
                localId = local.id,
                remoteId = local.remoteId,
                name = local.name,
                parentId = local.parentId,
                updatedTimestamp = local.updatedTimestamp,
                moveTimestamp = local.moveTimestamp,
                createdAt = local.createdAt,
                isDeleted = local.isDeleted,
            )
        }
    )
    /**
     * Sorts folders into three groups by localId. Ids on both sides go through validate. Ids only
     * in the local rows become a remote create, or a local clear if they are marked deleted. Ids
     * only in the remote responses become a local create unless deleted. Example: local ids {a, b}
     * and remote ids {b, c} give validate(b), a handled as local-only, and c handled as
     * remote-only.
     */
    private val validator: Validator<PresetsFolderDBTO, ParseFolderResponse> = Validator.build(
        validate = ::validate,
        validateAll = { locals, cores ->
            val result = mutableListOf<ValidatorKey<PresetsFolderDBTO, ParseFolderResponse>>()
            val availableLocalIds = locals.map { it.id }
            val availableRemoteIds = cores.map { it.localId }

            val localAndRemoteIntersection = availableLocalIds.intersect(availableRemoteIds.toSet())
            localAndRemoteIntersection.forEach { id ->
                val local = locals.first { it.id == id }
                // The id comes from the intersection, so first always finds a match here. If ids
                // are duplicated, only the first match is compared.
                val remote = cores.first { it.localId == id }

                result.add(validate(local, remote))
            }

            val localAndRemoteSubtraction = availableLocalIds.minus(availableRemoteIds.toSet())
            val remoteAndLocalSubtraction = availableRemoteIds.minus(availableLocalIds.toSet())

            localAndRemoteSubtraction.forEach { id ->
                val local = locals.first { it.id == id }

                // A local folder that never reached remote storage is uploaded if it is live, and
                // removed locally if it was already marked deleted.
                if (!local.isDeleted) {
                    result.add(ValidatorKey.Create.CreateInRemote(local = local))
                } else {
                    result.add(ValidatorKey.Clear.ClearInLocal(local = local))
                }
            }
            remoteAndLocalSubtraction.forEach { id ->
                val remote = cores.first { it.localId == id }

                // Remote-only folders marked deleted produce no key, so they are neither copied
                // down nor cleared.
                if (!remote.isDeleted) {
                    result.add(ValidatorKey.Create.CreateInLocal(remote = remote, timestamp = null))
                }
            }
            result.toImmutableList()
        }
    )
    /**
     * The public entry point. The components above are declared before it, so they are already
     * initialised when it is constructed.
     */
    val store = SynchronizedStorageImpl(
        fetcher = fetcher,
        validator = validator,
        converter = converter,
        sourceOfTruth = sourceOfTruth,
        updater = updater,
        ioDispatcher = ioDispatcher,
    )

    /**
     * Marks the folder deleted in the local database first. It then sends isDeleted = true
     * remotely only when a remoteId exists, and discards the result of that remote call.
     */
    suspend fun markFolderAsDeleted(output: CommonPresetsFolder) {
        val parseFolder = ParseFolder(
            localId = output.localId,
            name = output.name,
            parentID = output.parentId,
            updatedTimestamp = output.updatedTimestamp,
            moveTimestamp = output.moveTimestamp,
            isDeleted = true,
        )
        // Local marking uses the folder's own fields. The isDeleted = true is set only on the
        // remote copy built above.
        val dbto = output.toDBTO()
        folderLocalStorage.markFolderAsDeleted(dbto)
        output.remoteId?.let { folderRemoteStorage.update(parseFolder, it) }
    }

    // The side with the newer updated timestamp wins.
    private fun validate(
        local: PresetsFolderDBTO,
        remote: ParseFolderResponse
    ): ValidatorKey<PresetsFolderDBTO, ParseFolderResponse> {
        // Example: a local timestamp of 100 against a remote one of 200 gives -1, so the remote
        // copy is chosen. Equal timestamps give Equal.
        val status = local.updatedTimestamp.compareTo(remote.updatedTimestamp)

        return when (status) {
            -1 -> ValidatorKey.Validate.RemoteIsValid(remote = remote, timestamp = null)
            1 -> ValidatorKey.Validate.LocalIsValid(local = local)
            else -> ValidatorKey.Validate.Equal()
        }
    }

    /**
     * Saves a copy of the current user with presetsFolderTimestamp replaced by the given value. A
     * missing user fails require.
     */
    private suspend fun updateLocalUserTimestamp(presetFolderUpdateTimestamp: Long) {
        val user = user.firstOrNull()
        require(user != null)
        val newUser = user.copy(
            presetsFolderTimestamp = presetFolderUpdateTimestamp
        )
        profileLocalStorage.saveUserData(newUser)
    }
}
