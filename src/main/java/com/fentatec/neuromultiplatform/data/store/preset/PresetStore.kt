/*
 * Keeps the preset library in sync between a remote store and a local database by building six
 * pieces (a fetcher, a source of truth, an updater, a converter and a validator) and handing them
 * to SynchronizedStorageImpl, exposed as `store`. Remote reads come back as
 * ParseUserPedalResponse, the converter turns them into CommonPreset and then LibraryPresetDBTO
 * for PresetLocalStorage, and the updater pushes CommonPreset edits back out. Every piece reads
 * the current user from the profile flow at call time, and most of them fail through `require`
 * when no user is present. Local writes stamp the user's presetTimestamp with the current time,
 * and successful remote writes send the user's presetTimestamp to the profile remote. The
 * validator decides the direction of sync by comparing update timestamps in epoch seconds.
 */
package com.fentatec.neuromultiplatform.data.store.preset

import com.fentatec.neuromultiplatform.data.db.models.LibraryPresetDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserPedal
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserPedalResponse
import com.fentatec.neuromultiplatform.data.parse.entity.toPedalInfo
import com.fentatec.neuromultiplatform.data.storage.local_storage.preset.PresetLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.profile.ProfileLocalStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.library.LibraryPresetRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorage
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Converter
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Fetcher
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.FetcherResult
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SourceOfTruth
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedStorageImpl
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Updater
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Validator
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.ValidatorKey
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.datetime.Clock
import kotlinx.datetime.toInstant
import org.koin.core.component.KoinComponent

/**
 * The class gets its storage and repository dependencies through the constructor. Its only public
 * members are `store` and `markPresetAsDeleted`.
 */
class PresetStore(
    private val presetRemoteStorage: LibraryPresetRemoteStorage,
    private val presetLocalStorage: PresetLocalStorage,
    private val profileLocalStorage: ProfileLocalStorage,
    private val profileRemoteStorage: ProfileRemoteStorage,
    private val pedalTypeRepo: PedalTypeRepo,
    private val ioDispatcher: CoroutineDispatcher
) : KoinComponent {

    /**
     * This is read with firstOrNull inside each lambda rather than cached, so every operation sees
     * the user as it is at that moment, and a missing user turns into a null check failure.
     */
    private val user = profileLocalStorage.currentUser

    /**
     * The first lambda serves single-item reads and accepts only ByPresetId. The remote call
     * yields a nullable list and only its first element is kept, so an empty or null list becomes
     * a successful null.
     */
    private val fetcher = Fetcher.build<PresetKey, ParseUserPedalResponse>({ key ->
        require(key is PresetKey.Read.ByPresetId)
        presetRemoteStorage.getPresetById(key.presetId)
            .let {
                when (it) {
                    is Result.Success ->
                        FetcherResult.Success(it.value?.firstOrNull())
                    is Result.Error ->
                        FetcherResult.Error(it.error.message.orEmpty())
                }
            }
    },
    { key ->
        require(key is PresetKey.Read)
        // Parent and owner queries suspend until the pedal catalog emits a non-null value, then
        // pass its pedalTypes to the remote query. A catalog that never arrives blocks the fetch.
        when (key) {
            is PresetKey.Read.ByParentId ->
                presetRemoteStorage.getPresetsByParentId(
                    key.parentId,
                    pedalTypeRepo.getPedalCatalog().filterNotNull().first().pedalTypes
                )
            is PresetKey.Read.ByPresetId ->
                presetRemoteStorage.getPresetById(key.presetId)
            is PresetKey.Read.ByOwnerId ->
                presetRemoteStorage.getPresetsByCreatorId(
                    key.ownerId,
                    pedalTypeRepo.getPedalCatalog().filterNotNull().first().pedalTypes
                )

        }.let {
            // A Result error with a null message becomes an empty error string.
            when (it) {
                is Result.Success ->
                    FetcherResult.Success(it.value)
                is Result.Error ->
                    FetcherResult.Error(it.error.message.orEmpty())
            }
        }
    })

    /**
     * The lambdas are, in order, the single reader, the list reader, the single writer, the list
     * writer, the single delete and delete-all. The single reader accepts only ByPresetId.
     */
    private val sourceOfTruth = SourceOfTruth.build<PresetKey, LibraryPresetDBTO, CommonPreset, Result<String>>(reader = { key ->
        require(key is PresetKey.Read.ByPresetId)
        presetLocalStorage.getPreset(key.presetId)
    },
        { key ->
            require(key is PresetKey.Read)
            // The list reader supports only owner and parent keys, so a ByPresetId key reaches the
            // else branch and throws.
            when (key) {
                is PresetKey.Read.ByOwnerId ->
                    presetLocalStorage.getPresetsByOwnerId(key.ownerId)
                is PresetKey.Read.ByParentId ->
                    presetLocalStorage.getPresetsByParentId(key.parentId)
                else -> throw IllegalArgumentException("Inaccessible key")
            }
        },
        { output, updaterResult ->
            updateLocalUserTimestamp()

            // The user's local presetTimestamp is bumped before the write, even if the write then
            // fails. The preset is stored as a one-element list.
            val result = presetLocalStorage.update(
                persistentListOf(output.copy().toDBTO())
            )

            result
        },
        { output ->
            updateLocalUserTimestamp()

            // Each incoming pair contributes only its first component to the batch write.
            val result = presetLocalStorage.update(
                output.map { it.first.copy().toDBTO() }
                    .toImmutableList()
            )
            result
        },
        { output ->

            presetLocalStorage.deleteById(output.id)
                .let {
                    // The remote side is touched only after the local delete succeeds. On success,
                    // the timestamp is bumped and the preset is flagged as deleted both locally
                    // and remotely through markPresetAsDeleted. Errors pass through unchanged.
                    when(it) {
                        is Result.Success -> {
                            updateLocalUserTimestamp()
                            markPresetAsDeleted(
                                output,
                                output.id
                            )
                            Result.Success(
                                it.value
                            )
                        }

                        is Result.Error -> {
                            Result.Error(
                                it.error
                            )
                        }
                    }
                }
        },
        {
            // Clears local storage only; nothing is sent to the remote side.
            presetLocalStorage.deleteAll()
        })

    /**
     * The three lambdas handle update, create and delete. Each returns the affected preset id on
     * success, or the remote error.
     */
    private val updater = Updater.build<CommonPreset, Result<String>>({ output ->
        val currentUser = user.firstOrNull()
        require(currentUser != null)
        // Both creatorName and username come from the owner's userName. creatorID keeps the
        // preset's own creatorID, and isDeleted is carried over from the preset.
        val parseUser = ParseUserPedal(
            creatorName = output.owner.userName,
            description = output.description.orEmpty(),
            username = output.owner.userName,
            name = output.name,
            effectId = output.effectId,
            preset = output.preset,
            productID = output.pedalInfo.productId,
            creatorID = output.creatorID,
            parentID = output.parentId,
            effectName = output.effectName,
            presetFile = null,
            neuroVersion = "",
            instrumentId = output.instrumentId,
            moveTimestamp = output.moveTimestamp,
            originalCreatorId = output.originalCreatorId,
            sampleUrl = output.sampleUrl,
            isDeleted = output.isDeleted,
            defaultClipId = output.defaultClipId,
            isCabSimEnabled = output.isCabSimEnabled,
            inputLevel = output.inputLevel,
        )

        val response = presetRemoteStorage.update(
            parseUser,
            output.id
        )

        // The success value must be non-null and parse with toLong, otherwise this throws. It
        // becomes the local row's updatedAt. The user's presetTimestamp is then sent to the
        // profile remote, using the value read at the start of this lambda.
        if (response is Result.Success) {
            val localPresetWithNewTimestamp = output.copy(updatedAt = response.value!!.toLong()).toDBTO()
            presetLocalStorage.update(
                persistentListOf(localPresetWithNewTimestamp)
            )

            profileRemoteStorage.setPresetTimestamp(currentUser.id, currentUser.presetTimestamp)
        }

        // The preset id is returned only when the remote update succeeded.
        when (response) {
            is Result.Success ->
                Result.Success(
                    output.id
                )
            is Result.Error ->
                Result.Error(
                    response.error
                )
        }
    },
        { output ->
            val currentUser = user.firstOrNull()
            require(currentUser != null)
            // Unlike update, creatorID here is the owner's id, neuroVersion is "2" and isDeleted
            // is always false.
            val parseUser = ParseUserPedal(
                creatorName = output.owner.userName,
                description = output.description.orEmpty(),
                username = output.owner.userName,
                name = output.name,
                effectId = output.effectId,
                preset = output.preset,
                productID = output.pedalInfo.productId,
                creatorID = output.owner.id,
                parentID = output.parentId,
                effectName = output.effectName,
                presetFile = null,
                neuroVersion = "2",
                instrumentId = output.instrumentId,
                moveTimestamp = output.moveTimestamp,
                originalCreatorId = output.originalCreatorId,
                sampleUrl = output.sampleUrl,
                isDeleted = false,
                defaultClipId = output.defaultClipId,
                isCabSimEnabled = output.isCabSimEnabled,
                inputLevel = output.inputLevel,
            )

            val response = presetRemoteStorage.create(parseUser)

            if (response is Result.Success) {
                // The server's createdAt is truncated to whole epoch seconds, which is the unit
                // validate compares. A creation at 5.9 seconds therefore stores 5. The row is also
                // marked synchronized.
                val timestampMillis = response.value!!.createdAt.toInstant().epochSeconds
                val localPresetWithNewTimestamp =
                    output.copy(updatedAt = timestampMillis, synchronized = true).toDBTO()

                // The row is rewritten together with the server-assigned objectId, which is also
                // what this create returns.
                presetLocalStorage.updateId(
                    localPresetWithNewTimestamp,
                    response.value!!.objectId
                )

                profileRemoteStorage.setPresetTimestamp(currentUser.id, currentUser.presetTimestamp)
            }
            response.let {
                when (it) {
                    is Result.Success ->
                        Result.Success(
                            it.value!!.objectId
                        )
                    is Result.Error ->
                        Result.Error(
                            it.error
                        )
                }
            }
        },
        { output ->
            val currentUser = user.firstOrNull()
            // Unlike the source-of-truth delete, this lambda makes no local change. Only the
            // remote delete and the profile timestamp push happen here.
            require(currentUser != null)

            presetRemoteStorage.delete(
                output.id
            ).let {
                when (it) {
                    is Result.Success -> {
                        profileRemoteStorage.setPresetTimestamp(currentUser.id, currentUser.presetTimestamp)
                        Result.Success(
                            output.id
                        )
                    }
                    is Result.Error ->
                        Result.Error(
                            it.error
                        )
                }
            }
        })

    /**
     * The lambdas convert network to common, common to local (via toDBTO) and local to common.
     * Both conversions into CommonPreset throw when the user or the pedal type is missing.
     */
    private val converter = Converter.build<ParseUserPedalResponse, CommonPreset, LibraryPresetDBTO>({ network ->
        val currentUser = user.firstOrNull() ?: throw IllegalArgumentException("Preset.User from network is null")
        // Owner is always the current user, whatever the network creator fields say. A blank
        // parentID falls back to the user's id.
        val parentId = network.parentID.ifBlank { currentUser.id }
        // createdAt is kept in epoch milliseconds but updatedAt in epoch seconds. An instant 1.5 s
        // after the epoch gives createdAt 1500 and updatedAt 1.
        val createdAt = network.createdAt.toInstant().toEpochMilliseconds()
        val pedalType = network.pedalType?.toPedalInfo()
            ?: throw IllegalArgumentException("Preset.PedalType from network is null")

        CommonPreset(
            id = network.objectId,
            name = network.name,
            description = network.description,
            pedalInfo = pedalType,
            preset = network.preset,
            owner = currentUser,
            parentId = parentId,
            effectId = network.effectId,
            effectName = network.effectName,
            instrumentId = network.instrumentId,
            sampleUrl = network.sampleUrl,
            createdAt = createdAt,
            updatedAt = network.updatedAt.toInstant().epochSeconds,
            isDeleted = network.isDeleted,
            moveTimestamp = network.moveTimestamp,
            creatorID = network.creatorID,
            originalCreatorId = network.originalCreatorId,
            synchronized = true,
            defaultClipId = network.defaultClipId,
            isCabSimEnabled = network.isCabSimEnabled,
            inputLevel = network.inputLevel
        )
    }, { it.toDBTO() },
        { local ->
            CommonPreset(
                id = local.id,
                name = local.name,
                description = local.description,
                pedalInfo = local.pedalInfo?.toEntity()
                    ?: throw IllegalArgumentException("Preset.PedalType from local is null"),
                preset = local.preset,
                owner = user.firstOrNull() ?: throw IllegalArgumentException("Preset.User from local is null"),
                parentId = local.parentId,
                effectId = local.effectId,
                effectName = local.effectName,
                instrumentId = local.instrumentId,
                sampleUrl = local.sampleUrl,
                createdAt = local.createdAt,
                updatedAt = local.updatedAt,
                isDeleted = local.isDeleted,
                moveTimestamp = local.moveTimestamp,
                creatorID = local.creatorId,
                originalCreatorId = local.originalCreatorId,
                synchronized = local.synchronized,
                defaultClipId = local.defaultClipId,
                isCabSimEnabled = local.isCabSimEnabled,
                inputLevel = local.inputLevel
            )
        })

    /**
     * The single form defers to validate. The list form diffs two lists by id and emits one sync
     * action per id.
     */
    private val validator = Validator.build<
            LibraryPresetDBTO,
            ParseUserPedalResponse,
            ValidatorKey<LibraryPresetDBTO, ParseUserPedalResponse>>(
        { local, remote ->
            validate(local, remote)
        }, { localList, remoteList ->
            val visibleProductIds = pedalTypeRepo.getVisibleProductIds().filterNotNull().first()

            // Presets whose product id is not currently visible are dropped from both sides, so
            // they get no create, clear or validate action at all.
            val filteredLocalList = localList.filter { local ->
                visibleProductIds.contains(local.pedalInfo?.productId)
            }
            val filteredRemoteList = remoteList.filter { remote ->
                visibleProductIds.contains(remote.productID)
            }

            val localListId = filteredLocalList.map { it.id }
            val remoteListId = filteredRemoteList.map { it.objectId }

            val result =
                mutableListOf<ValidatorKey<LibraryPresetDBTO, ParseUserPedalResponse>>()

            // intersect yields a set, so an id present on both sides is validated once, using the
            // first matching entry from each list.
            val intersection = localListId.intersect(remoteListId.toSet())
            intersection.forEach { id ->
                val local = filteredLocalList.first { it.id == id }
                val remote = filteredRemoteList.first { it.objectId == id }
                result.add(
                    validate(local, remote)
                )
            }

            // List minus keeps duplicates, so an id repeated in the local list yields one action
            // per occurrence.
            val localDifference = localListId.minus(remoteListId.toSet())
            val remoteDifference = remoteListId.minus(localListId.toSet())

            localDifference.forEach { id ->
                val local = filteredLocalList.first { it.id == id }

                // A local-only preset that is not deleted is pushed to the remote. One already
                // flagged deleted is cleared locally instead, since the remote no longer has it.
                if (!local.isDeleted) {
                    result.add(
                        ValidatorKey.Create.CreateInRemote(local)
                    )
                } else {
                    result.add(
                        ValidatorKey.Clear.ClearInLocal(local)
                    )
                }
            }

            remoteDifference.forEach { id ->
                val remote = filteredRemoteList.first { it.objectId == id }

                // Remote-only presets flagged deleted are ignored rather than copied down.
                if (!remote.isDeleted) {
                    result.add(
                        ValidatorKey.Create.CreateInLocal(remote, null)
                    )
                }
            }

            result.toImmutableList()
        })

    /**
     * This is the public entry point that the rest of the app reads and writes through. All the
     * builders above are wired into it here along with the IO dispatcher.
     */
    val store = SynchronizedStorageImpl<PresetKey,
            ParseUserPedalResponse,
            CommonPreset,
            LibraryPresetDBTO,
            Result<String>>(
        updater,
        sourceOfTruth,
        validator,
        converter,
        fetcher,
        ioDispatcher
    )

    /**
     * Called by the source-of-truth delete after the local row is removed, with the preset's own
     * id as objectId. It builds the same remote body as update but with isDeleted forced to true.
     * The remote update's result is not returned.
     */
    suspend fun markPresetAsDeleted(
        output: CommonPreset,
        objectId: String
    ) {
        val parseUser = ParseUserPedal(
            creatorName = output.owner.userName,
            description = output.description.orEmpty(),
            username = output.owner.userName,
            name = output.name,
            effectId = output.effectId,
            preset = output.preset,
            productID = output.pedalInfo.productId,
            creatorID = output.creatorID,
            parentID = output.parentId,
            effectName = output.effectName,
            presetFile = null,
            neuroVersion = "",
            instrumentId = output.instrumentId,
            moveTimestamp = output.moveTimestamp,
            originalCreatorId = output.originalCreatorId,
            sampleUrl = output.sampleUrl,
            isDeleted = true,
            defaultClipId = output.defaultClipId,
            isCabSimEnabled = output.isCabSimEnabled,
            inputLevel = output.inputLevel,
        )
        // The local mark runs before the remote update, so the local change stays in place even if
        // the remote call fails.
        presetLocalStorage.markPresetAsDeleted(output.toDBTO())
        presetRemoteStorage.update(
            parseUser,
            objectId
        )
    }

    // The side with the newer update timestamp wins.
    private fun validate(
        local: LibraryPresetDBTO,
        remote: ParseUserPedalResponse
    ): ValidatorKey<LibraryPresetDBTO, ParseUserPedalResponse> {
        val localUpdatedAt = local.updatedAt
        // Local updatedAt is compared as stored, against the remote instant in epoch seconds. For
        // example, local 100 and remote 120 gives -1, so RemoteIsValid carries 120. Local 130
        // gives 1, so LocalIsValid. Equal seconds give Equal.
        val remoteUpdatedAt = remote.updatedAt.toInstant().epochSeconds
        return when (localUpdatedAt.compareTo(remoteUpdatedAt)) {
            -1 ->
                ValidatorKey.Validate.RemoteIsValid(remote, remoteUpdatedAt)
            1 ->
                ValidatorKey.Validate.LocalIsValid(local)
            else ->
                ValidatorKey.Validate.Equal()
        }
    }

    /**
     * Saves a copy of the current user whose presetTimestamp is now in epoch seconds. It throws if
     * no user is present.
     */
    private suspend fun updateLocalUserTimestamp() {
        val currentUser = user.firstOrNull()
        require(currentUser != null)
        profileLocalStorage.saveUserData(
            currentUser.copy(
                presetTimestamp = Clock.System.now().epochSeconds
            )
        )
    }
}
