/*
 * Keeps pedal records in sync between the remote pedal service and the local pedal database by
 * plugging pedal-specific lambdas into a SynchronizedStorageImpl, exposed as `store`. The fetcher
 * reads remote pedals, sourceOfTruth reads and writes local rows, updater pushes CommonPedal
 * changes to the remote side, converter maps between network, domain and database shapes, and
 * validator compares timestamps to decide which side wins. These parts share the current user from
 * profileLocalStorage: local writes stamp the user's pedalTimestamp locally, and remote writes
 * then send that stored stamp to the remote profile. The private properties are built in
 * declaration order, so they all exist before the init block hands them to the store.
 */
package com.fentatec.neuromultiplatform.data.store.pedal

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedal
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalResponse
import com.fentatec.neuromultiplatform.data.parse.entity.pointer.PedalTypePointer
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal.PedalLocalStorage
import com.fentatec.neuromultiplatform.data.storage.local_storage.profile.ProfileLocalStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal.PedalRemoteStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.profile.ProfileRemoteStorage
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Converter
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Fetcher
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.FetcherResult
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SourceOfTruth
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedStorage
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedStorageImpl
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Updater
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Validator
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.ValidatorKey
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The dispatcher is not kept as a field and is only handed to the synchronized store;
 * pedalTypeRepo is used by the converter to resolve pedal types.
 */
class PedalStore(
    private val pedalRemoteStorage: PedalRemoteStorage,
    private val pedalLocalStorage: PedalLocalStorage,
    private val profileLocalStorage: ProfileLocalStorage,
    private val profileRemoteStorage: ProfileRemoteStorage,
    internal val pedalTypeRepo: PedalTypeRepo,
    ioDispatcher: CoroutineDispatcher
) {
    /**
     * Each helper takes the flow's first value at call time, so a null user there makes require
     * throw IllegalArgumentException.
     */
    private val user: Flow<User?> = profileLocalStorage.currentUser

    /**
     * Only Read keys are accepted. fetch keeps just the first pedal of a remote list, while
     * fetchAll returns the whole list. A ByLocalPedalId key throws IllegalStateException, because
     * it holds no remote id to query.
     */
    private val fetcher: Fetcher<PedalKey, ParsePedalResponse> = Fetcher.build(
        fetch = { key ->
            require(key is PedalKey.Read)
            when (key) {
                is PedalKey.Read.ByPedalId -> {
                    // The remote lookup returns a list: a null or empty list becomes
                    // Success(null), and an error with no message becomes an empty message string.
                    when (val result = pedalRemoteStorage.getPedalById(key.remoteId)) {
                        is Result.Success -> FetcherResult.Success(result.value?.firstOrNull())
                        is Result.Error -> FetcherResult.Error(result.error.message ?: "")
                    }
                }

                is PedalKey.Read.ByLocalPedalId -> error("can't get remote pedal using local pedal id")
                is PedalKey.Read.ByCreatorId -> {
                    // Both ByCreatorId and ReadAll query by creator id, so both get the same
                    // remote result.
                    when (val result = pedalRemoteStorage.getPedalsByCreatorId(key.creatorId)) {
                        is Result.Success -> {
                            FetcherResult.Success(result.value?.firstOrNull())
                        }

                        is Result.Error -> FetcherResult.Error(result.error.message ?: "")
                    }
                }

                is PedalKey.Read.ReadAll -> {
                    when (val result = pedalRemoteStorage.getPedalsByCreatorId(key.creatorId)) {
                        is Result.Success -> {
                            FetcherResult.Success(result.value?.firstOrNull())
                        }

                        is Result.Error -> FetcherResult.Error(result.error.message ?: "")
                    }
                }
            }

        },
        fetchAll = { key ->
            require(key is PedalKey.Read)
            when (key) {
                is PedalKey.Read.ByPedalId -> {
                    // For an id lookup, fetchAll passes the remote list through unchanged, whether
                    // it is null, empty or holds several pedals.
                    when (val result = pedalRemoteStorage.getPedalById(key.remoteId)) {
                        is Result.Success -> FetcherResult.Success(result.value)
                        is Result.Error -> FetcherResult.Error(result.error.message ?: "")
                    }
                }

                is PedalKey.Read.ByLocalPedalId -> error("can't get remote pedal using local pedal id")
                is PedalKey.Read.ByCreatorId -> {
                    when (val result = pedalRemoteStorage.getPedalsByCreatorId(key.creatorId)) {
                        is Result.Success -> {
                            FetcherResult.Success(result.value)
                        }

                        is Result.Error -> FetcherResult.Error(result.error.message ?: "")
                    }
                }

                is PedalKey.Read.ReadAll -> {
                    when (val result = pedalRemoteStorage.getPedalsByCreatorId(key.creatorId)) {
                        is Result.Success -> {
                            FetcherResult.Success(result.value)
                        }

                        is Result.Error -> FetcherResult.Error(result.error.message ?: "")
                    }
                }
            }
        }
    )

    /**
     * Single reads work only by local id, and ByPedalId keys also use their localId here. List
     * reads accept only the creator-based keys, and every other key type throws.
     */
    private val sourceOfTruth: SourceOfTruth<PedalKey, PedalDBTO, CommonPedal, Result<String>> =
        SourceOfTruth.build(
            reader = { key ->
                require(key is PedalKey.Read)
                when (key) {
                    is PedalKey.Read.ByLocalPedalId -> pedalLocalStorage.getPedalById(key.localId)
                    is PedalKey.Read.ByPedalId -> pedalLocalStorage.getPedalById(key.localId)
                    is PedalKey.Read.ByCreatorId -> error("can't read by creator id")
                    is PedalKey.Read.ReadAll -> error("can't read by creator id")
                }
            },
            readerList = { key ->
                when (key) {
                    is PedalKey.Read.ByCreatorId -> {
                        // ByCreatorId and ReadAll both read the same local list for the creator.
                        pedalLocalStorage.getPedalsByCreatorId(key.creatorId)
                    }

                    is PedalKey.Read.ReadAll -> {
                        pedalLocalStorage.getPedalsByCreatorId(key.creatorId)
                    }

                    else -> throw IllegalArgumentException("Unsupported PedalKey type")
                }
            },
            update = { output, _ ->
                updateLocalUserTimestamp(output.updatedTimestamp)
                pedalLocalStorage.update(persistentListOf((output.toDBTO())))
            },
            updateMany = { pedalWithTimestampList ->
                if (pedalWithTimestampList.isEmpty()) {
                    // The empty case returns early: maxOf would throw NoSuchElementException on an
                    // empty list, and neither the user stamp nor storage is touched.
                    Result.Success("Success")
                } else {
                    // Only the newest pedal sets the user's stamp; for example, pedals stamped
                    // 100, 250 and 180 store 250.
                    val maxPedalUpdateTimestamp = pedalWithTimestampList.maxOf { it.first.updatedTimestamp }
                    // The user stamp is saved before the pedal rows are written, matching the
                    // order in the single-item update above.
                    updateLocalUserTimestamp(maxPedalUpdateTimestamp)
                    pedalLocalStorage.update(
                        pedalWithTimestampList.map { it.first.toDBTO() }.toImmutableList()
                    )
                }
            },
            delete = { output ->
                when (val o = pedalLocalStorage.deleteById(output.id)) {
                    is Result.Success -> {
                        // The user stamp moves only after the local delete succeeds, and on
                        // failure the storage error is passed on unchanged.
                        updateLocalUserTimestamp(output.updatedTimestamp)
                        Result.Success(o.value)
                    }

                    is Result.Error -> Result.Error(o.error)
                }
            },
            deleteAll = {
                pedalLocalStorage.deleteAll()
            }
        )

    /**
     * Every remote write needs a user: update and delete work only for pedals that already have a
     * remote id, and create obtains that id.
     */
    private val updater: Updater<CommonPedal, Result<String>> = Updater.build(
        update = { output ->
            if (output.remoteId == null) {
                // A pedal never sent to the remote side has no object to address, so it is
                // reported as an unknown error without a network call.
                return@build Result.Error(ErrorEntity.Unknown)
            } else {
                // ParsePedal is built by position from the CommonPedal fields, the same way as in
                // create and markPedalAsDeleted, so the argument order must follow its
                // constructor.
                val response = pedalRemoteStorage.update(
                    ParsePedal(
                        output.id,
                        output.hardwareId,
                        output.name,
                        output.creatorId,
                        PedalTypePointer(output.pedalType.id),
                        output.connected,
                        output.presetSlots,
                        output.firmwareVersion,
                        output.serialNumber,
                        output.updatedTimestamp,
                        output.isDeleted
                    ),
                    output.remoteId
                )
                // The remote profile stamp is pushed only after a successful remote write; it
                // sends the stamp last saved locally, not this pedal's stamp.
                if (response is Result.Success) {
                    updateRemoteUserTimestamp()
                }
                // On success the local id is returned, not the remote id.
                if (response is Result.Error) Result.Error(response.error) else Result.Success(output.id)
            }
        },
        create = { output ->
            val currentUser = user.firstOrNull()
            require(currentUser != null)

            val parsePedal = ParsePedal(
                output.id,
                output.hardwareId,
                output.name,
                output.creatorId,
                PedalTypePointer(output.pedalType.id),
                output.connected,
                output.presetSlots,
                output.firmwareVersion,
                output.serialNumber,
                output.updatedTimestamp,
                output.isDeleted
            )
            val response = pedalRemoteStorage.create(parsePedal)

            if (response is Result.Success) {
                // The success value is taken as the new remote id and written onto the local row
                // so later updates and deletes can address it; a null value makes the !! throw
                // NullPointerException.
                pedalLocalStorage.updateId(output.toDBTO(),response.value!!)
                updateRemoteUserTimestamp()
            }

            return@build response
        },
        delete = { output ->
            if (output.remoteId == null) {
                // As with update, a pedal without a remote id cannot be deleted remotely and gets
                // an unknown error.
                return@build Result.Error(ErrorEntity.Unknown)
            } else {
                // Only the remote record is removed here; the local side is handled by the source
                // of truth's delete.
                when (val response = pedalRemoteStorage.delete(output.remoteId)) {
                    is Result.Success -> {
                        updateRemoteUserTimestamp()
                        Result.Success(output.id)
                    }

                    is Result.Error -> Result.Error(response.error)
                }
            }
        }
    )

    /**
     * networkToOutput may suspend for up to 1.5 seconds while it resolves the pedal type, while
     * the local conversions run without suspending. localToOutput requires each stored row to
     * carry a pedal type, and a null one makes !! throw.
     */
    private val converter: Converter<ParsePedalResponse, CommonPedal, PedalDBTO> =
        Converter.build(
            networkToOutput = {
                val pedalTypeId = it.pedalType.objectId
                // Falls back to a placeholder pedal type when it can't be loaded in time
                val pedalType = withTimeoutOrNull(1500) {
                    // Both a timeout and a repo flow that ends with no value give null here, and
                    // either one leads to the placeholder below.
                    pedalTypeRepo.getPedalTypeById(pedalTypeId).firstOrNull()
                } ?: PedalType(
                    pedalTypeId,
                    pedalTypeId,
                    pedalTypeId,
                    0,
                    false,
                    "",
                    "",
                    "",
                    "",
                    0,
                    availableConnectionTypes = persistentListOf(),
                    presetSlotsAmount = null,
                    defaultPresetSlotsName = persistentListOf(),
                    json = null
                )
                CommonPedal(
                    id = it.localId,
                    remoteId = it.objectId,
                    hardwareId = it.hardwareId,
                    name = it.name,
                    creatorId = it.creatorId,
                    pedalType = pedalType,
                    connected = it.connected,
                    presetSlots = it.presetSlots.toImmutableList(),
                    firmwareVersion = it.firmwareVersion,
                    serialNumber = it.serialNumber,
                    updatedTimestamp = it.updatedTimestamp,
                    isDeleted = it.isDeleted
                )
            },
            outputToLocal = { it.toDBTO() },
            localToOutput = {
                CommonPedal(
                    id = it.id,
                    remoteId = it.remoteId,
                    hardwareId = it.hardwareId,
                    name = it.name,
                    creatorId = it.creatorId,
                    pedalType = it.pedalType!!.toEntity(),
                    connected = it.connected,
                    presetSlots = it.presetSlots.toImmutableList(),
                    firmwareVersion = it.firmwareVersion,
                    serialNumber = it.serialNumber,
                    updatedTimestamp = it.updatedTimestamp,
                    isDeleted = it.isDeleted
                )
            }
        )

    /**
     * Local rows and remote pedals are paired by local id: a DBTO's id against a response's
     * localId. Pairs go through timestamp validation, and unpaired items become create or clear
     * actions.
     */
    private val validator: Validator<PedalDBTO, ParsePedalResponse> = Validator.build(
        validate = { local, remote -> validate(local, remote) },
        validateAll = { local, remote ->
            val result = mutableListOf<ValidatorKey<PedalDBTO, ParsePedalResponse>>()
            val localListId = local.map { it.id }
            val remoteListId = remote.map { it.localId }
            val intersection = localListId.intersect(remoteListId.toSet())

            intersection.forEach { localId ->
                val localItem = local.first { it.id == localId }
                // If ids repeat, first picks the first match on each side, and the intersection
                // holds each shared id only once.
                val remoteItem = remote.first { it.localId == localId }
                // For example, with local ids a, b, c and remote localIds b, c, d, only b and c
                // are compared here.
                result.add(validate(localItem, remoteItem))
            }

            val localDifference = localListId.minus(remoteListId.toSet())
            val remoteDifference = remoteListId.minus(localListId.toSet())

            localDifference.forEach { localId ->
                val localItem = local.first { it.id == localId }
                // In that example, a exists only locally: it is created remotely unless it is
                // marked deleted, in which case it is cleared locally.
                if (localItem.isDeleted.not())
                    result.add(ValidatorKey.Create.CreateInRemote(localItem))
                else result.add(ValidatorKey.Clear.ClearInLocal(localItem))
            }

            remoteDifference.forEach { localId ->
                val remoteItem = remote.first { it.localId == localId }
                // d exists only remotely and is created locally unless deleted; deleted
                // remote-only pedals give no action at all.
                if (remoteItem.isDeleted.not())
                    result.add(ValidatorKey.Create.CreateInLocal(remoteItem, null))
            }

            result.toImmutableList()
        }
    )

    /**
     * The newer updatedTimestamp wins.
     */
    private fun validate(
        local: PedalDBTO,
        remote: ParsePedalResponse
    ): ValidatorKey<PedalDBTO, ParsePedalResponse> {
        // Long.compareTo returns exactly -1, 0 or 1 here, so the three branches cover every case.
        return when (local.updatedTimestamp.compareTo(remote.updatedTimestamp)) {
            -1 -> {
                // For example, local 100 against remote 200 compares as -1, so the remote copy is
                // taken.
                ValidatorKey.Validate.RemoteIsValid(remote, null)
            }

            1 -> {
                // Local 300 against remote 200 compares as 1, so the local row is kept; equal
                // stamps need no action.
                ValidatorKey.Validate.LocalIsValid(local)
            }

            else -> ValidatorKey.Validate.Equal()
        }
    }

    val store: SynchronizedStorage<
            PedalKey,
            ParsePedalResponse,
            CommonPedal,
            PedalDBTO,
            Result<String>>

    /**
     * This runs after every property initializer above, so none of the components passed in is
     * still null.
     */
    init {
        store = SynchronizedStorageImpl(
            updater = updater,
            sourceOfTruth = sourceOfTruth,
            validator = validator,
            converter = converter,
            fetcher = fetcher,
            ioDispatcher = ioDispatcher
        )
    }

    /**
     * Only pedalTimestamp changes on a copy of the current user, and that copy is saved over the
     * stored profile.
     */
    private suspend fun updateLocalUserTimestamp(pedalUpdateTimestamp: Long) {
        val currentUser = user.firstOrNull()
        require(currentUser != null)
        profileLocalStorage.saveUserData(
            currentUser.copy(
                pedalTimestamp = pedalUpdateTimestamp
            )
        )
    }

    /**
     * Takes no argument: it sends the user's stored pedalTimestamp, so it shows the last value
     * written by updateLocalUserTimestamp.
     */
    private suspend fun updateRemoteUserTimestamp() {
        val currentUser = user.firstOrNull()
        require(currentUser != null)
        profileRemoteStorage.setPedalTimestamp(
            userId = currentUser.id,
            timestamp = currentUser.pedalTimestamp
        )
    }

    /**
     * A soft delete: a pedal that has a remote id is flagged deleted both locally and remotely
     * instead of being removed, and one without a remote id is left untouched. Neither user
     * timestamp is changed here.
     */
    suspend fun markPedalAsDeleted(output: CommonPedal) {
        if (output.remoteId == null) {
            return
        } else {
            val parsePedal = ParsePedal(
                output.id,
                output.hardwareId,
                output.name,
                output.creatorId,
                PedalTypePointer(output.pedalType.id),
                output.connected,
                output.presetSlots,
                output.firmwareVersion,
                output.serialNumber,
                output.updatedTimestamp,
                true
            )
            // The local row is marked first; the result of the remote update that follows is not
            // checked.
            pedalLocalStorage.markPedalAsDeleted(output.toDBTO())
            pedalRemoteStorage.update(
                parsePedal,
                output.remoteId.toString()
            )
        }
    }
}
