/*
 * Builds a synchronized pedal-type store that joins remote catalog lookups with a local database
 * and converts between the remote, local and output forms of a pedal type, CommonPedalType. The
 * fetcher asks remote storage by id, by name or for the whole catalog, and drops entries that
 * carry none of the three json structures. The source of truth reads and writes local storage. The
 * validator compares local and remote lists to decide which rows to refresh, create or clear.
 * These parts go to SynchronizedStorageImpl, exposed as store, while pedal visibility configs are
 * read from local storage as a flow and refreshed from remote on request.
 */
package com.fentatec.neuromultiplatform.data.store.pedal_type

import com.fentatec.neuromultiplatform.data.db.models.PedalTypeDBTO
import com.fentatec.neuromultiplatform.data.editor.EmptyEditor
import com.fentatec.neuromultiplatform.data.parse.entity.ParseImageUrl
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalType
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalVisibilityConfig
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal_type.PedalTypeLocalStorage
import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal_type.PedalTypeRemoteStorage
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Converter
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Fetcher
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.FetcherResult
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SourceOfTruth
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedStorage
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedStorageImpl
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Updater
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.Validator
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.ValidatorKey
import com.fentatec.neuromultiplatform.domain.entities.PedalVisibilityConfig
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * As a data class, equality and hashCode come only from the two storages and the dispatcher, and
 * each instance builds its own json parser, fetcher, validator and converter.
 */
internal data class PedalTypeStore(
    private val pedalTypeRemoteStorage: PedalTypeRemoteStorage,
    private val pedalTypeLocalStorage: PedalTypeLocalStorage,
    private val ioDispatcher: CoroutineDispatcher
) {
    /**
     * ignoreUnknownKeys lets ParseImageUrl be decoded from a json body that holds more fields than
     * the serializer declares.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * fetch and fetchAll send the same remote call for each key and differ only in how many
     * results they keep: fetch keeps the first, fetchAll keeps every usable entry.
     */
    private val fetcher = Fetcher.build<PedalTypeKey, ParsePedalType>(
        fetch = { key ->
            require(key is PedalTypeKey.Read)
            val result = when (key) {
                is PedalTypeKey.Read.ById -> {
                    pedalTypeRemoteStorage.getPedalTypeById(key.pedalId)
                }
                is PedalTypeKey.Read.Name -> {
                    pedalTypeRemoteStorage.getPedalTypeByName(key.name)
                }
                // GetAll is an object, so it is matched by equality without is, and the remote
                // catalog call answers it.
                PedalTypeKey.Read.GetAll -> {
                    pedalTypeRemoteStorage.getPedalCatalog()
                }
            }
            when (result) {
                is Result.Success -> {
                    // Only the first remote item is considered; if it has no json structure at
                    // all, the result is Success(null) rather than an error, and an empty remote
                    // list also gives Success(null).
                    val pedalType = result.value!!.firstOrNull()?.let { pedalType ->
                        if (pedalType.jsonStructure3 == null && pedalType.jsonStructure4 == null && pedalType.jsonStructure5 == null) {
                            null
                        } else {
                            pedalType
                        }
                    }
                    FetcherResult.Success(pedalType)
                }
                is Result.Error -> {
                    // A remote error with a null message becomes an empty error string.
                    FetcherResult.Error(result.error.message ?: "")
                }
            }
        },
        fetchAll = { key ->
            require(key is PedalTypeKey.Read)
            val result = when (key) {
                is PedalTypeKey.Read.ById -> {
                    pedalTypeRemoteStorage.getPedalTypeById(key.pedalId)
                }
                is PedalTypeKey.Read.Name -> {
                    pedalTypeRemoteStorage.getPedalTypeByName(key.name)
                }
                PedalTypeKey.Read.GetAll -> {
                    pedalTypeRemoteStorage.getPedalCatalog()
                }
            }
            when (result) {
                is Result.Success -> {
                    // An item survives when at least one of jsonStructure3, 4 or 5 is set; for
                    // example, a catalog of three where one has all three null yields two items.
                    val pedalType = result.value!!.filter { pedalType ->
                        !(pedalType.jsonStructure3 == null && pedalType.jsonStructure4 == null && pedalType.jsonStructure5 == null)
                    }.toImmutableList()
                    FetcherResult.Success(pedalType)
                }
                is Result.Error -> {
                    FetcherResult.Error(result.error.message ?: "")
                }
            }
        }
    )

    private val sourceOfTruth = SourceOfTruth.build<PedalTypeKey, PedalTypeDBTO, CommonPedalType, Result<String>>(
        reader = { key ->
            when (key) {
                is PedalTypeKey.Read.ById -> {
                    pedalTypeLocalStorage.getPedalTypeById(key.pedalId)
                }
                is PedalTypeKey.Read.Name -> {
                    pedalTypeLocalStorage.getPedalTypeByName(key.name)
                }
                // GetAll is served by readerList, so the single-item reader throws for it.
                PedalTypeKey.Read.GetAll -> error("")
            }
        },
        readerList = { key ->
            require(key is PedalTypeKey.Read.GetAll)
            pedalTypeLocalStorage.getPedalCatalog()
        },
        update = { value, timeStamp ->
            pedalTypeLocalStorage.update(value.toDBTO())
        },
        updateMany = { list ->
            pedalTypeLocalStorage.update(list.map { (value, _) -> value.toDBTO() }.toImmutableList())
        },
        delete = { value ->
            pedalTypeLocalStorage.delete(pedalTypeId = value.id)
        },
        deleteAll = {
            pedalTypeLocalStorage.deleteAll()
        }
    )

    private val updater = Updater.build<CommonPedalType, Result<String>>(
        update = {
            error("")
        },
        create = {
            error("")
        },
        delete = {
            error("")
        }
    )

    // Ids that stay in the local storage even when they are missing remotely
    private val onlyLocalIdList = listOf("ukKyCMQSxU")

    private val validator = Validator.build<PedalTypeDBTO, ParsePedalType, ValidatorKey<PedalTypeDBTO, ParsePedalType>>(
        validate = { local, remote ->
                    val localId = local.id
                    val remoteId = remote.objectId
                    if (localId == remoteId) {
                        // The remote version is the first non-null structure in the order 3, 4, 5;
                        // with 3 null and 4 equal to "X", "X" is compared with local.json.
                        val remoteVersion = remote.jsonStructure3
                            ?: remote.jsonStructure4
                            ?: remote.jsonStructure5
                        val localVersion = local.json

                        when {
                            // Any difference, including a null local json against a present remote
                            // one, marks the remote item as valid with no timestamp.
                            remoteVersion != localVersion -> {
                                ValidatorKey.Validate.RemoteIsValid(
                                    remote = remote,
                                    timestamp = null
                                )
                            }
                            else -> {
                                ValidatorKey.Validate.Equal()
                            }
                        }
                    } else {
                        // When the ids differ the pair is reported Equal, so no update follows
                        // from this comparison.
                        ValidatorKey.Validate.Equal()
                    }

        },
        validateAll = validateAll@{ localList, remoteList ->
            val result = mutableListOf<ValidatorKey<PedalTypeDBTO, ParsePedalType>>()
            val localListId = localList.map { it.id }
            val remoteListId = remoteList.map { it.objectId }
            // intersect keeps the order of localListId, so refresh entries follow local order.
            val intersection = localListId.intersect(remoteListId.toSet())

            // Entries present on both sides are refreshed from remote unless every json structure matches the local one
            intersection.forEach { id ->
                val remote = remoteList.first { it.objectId == id }
                // first cannot throw here because every id in the intersection occurs in both
                // lists.
                val local = localList.first { it.id == id }
                if (!(remote.jsonStructure3 == local.json
                        && remote.jsonStructure4 == local.json
                        && remote.jsonStructure5 == local.json)
                ) {
                    result.add(ValidatorKey.Validate.RemoteIsValid(remote, null))
                }
            }

            // An empty remote list returns before the clear step, so local rows are never removed
            // just because remote returned nothing; with remote empty and local [a, b], the result
            // is empty.
            if (remoteList.isEmpty()) {
                return@validateAll result.toImmutableList()
            }

            // List minus drops every occurrence of the ids in the other list; with local [a, b]
            // and remote [b, c], localDifference is [a] and remoteDifference is [c].
            val localDifference = localListId - remoteListId
            val remoteDifference = remoteListId - localListId

            localDifference.forEach { id ->
                if (!onlyLocalIdList.contains(id)) {
                    val local = localList.first { it.id == id }
                    // Local ids missing remotely are cleared unless they appear in
                    // onlyLocalIdList, so in the example above a is cleared.
                    result.add(ValidatorKey.Clear.ClearInLocal(local))
                }
            }

            remoteDifference.forEach { id ->
                val remote = remoteList.first { it.objectId == id }
                // Remote-only ids are created locally with no timestamp, so c from the example is
                // created.
                result.add(ValidatorKey.Create.CreateInLocal(remote, null))
            }
            result.toImmutableList()
        }
    )

    private val converter = Converter.build<ParsePedalType, CommonPedalType, PedalTypeDBTO>(
        networkToOutput = { pedalType ->
            val jsonStructure = pedalType.jsonStructure3 ?: pedalType.jsonStructure4 ?: pedalType.jsonStructure5
            val images = pedalType.run {
                val bigImage = bigImage
                val smallImage = smallImage
                // Image urls come from the dedicated image fields only when both are present; if
                // either is missing, both urls are read from the json structure instead.
                if (smallImage != null && bigImage != null) {
                    ParseImageUrl(
                        imageUrl = bigImage.url,
                        imageSmallUrl = smallImage.url
                    )
                } else {
                    // This branch needs at least one json structure to be non-null; the fetcher
                    // drops items that have none.
                    val jsonElement = json.parseToJsonElement(jsonStructure!!)
                    // The first top-level value of the json object is taken as the image body; an
                    // empty object makes first throw.
                    val imageBodyElement = jsonElement.jsonObject.values.first()
                    json.decodeFromJsonElement(ParseImageUrl.serializer(),imageBodyElement)
                }
            }
            CommonPedalType(
                id = pedalType.objectId,
                name = pedalType.productName,
                shortName = pedalType.shortName,
                effectName = pedalType.effectEngineList.firstOrNull().orEmpty(),
                sortOrder = pedalType.sortOrder,
                isNewPedal = pedalType.isNewPedal,
                imageUrl = images.imageUrl,
                smallImageUrl = images.imageSmallUrl,
                color = pedalType.color,
                editor = EmptyEditor,
                availableConnectionTypes = persistentListOf(),
                productId = pedalType.productID,
                presetSlotsAmount = null,
                defaultPresetSlotsName = pedalType.defaultPedalPresetSlotsName.toImmutableList(),
                burnPresetAddressMap = null,
                json = jsonStructure,
            )
        },
        outputToLocal = { pedalType ->
            error("")
        },
        localToOutput = { pedalType ->
            CommonPedalType(
                id = pedalType.id,
                name = pedalType.name,
                productId = pedalType.productId,
                sortOrder = pedalType.sortOrder,
                color = pedalType.color,
                imageUrl = pedalType.imageUrl,
                smallImageUrl = pedalType.smallImageUrl,
                effectName = pedalType.effectName,
                isNewPedal = pedalType.isNewPedal,
                defaultPresetSlotsName = pedalType.defaultPresetSlotsName.toImmutableList(),
                shortName = pedalType.shortName,
                presetSlotsAmount = null,
                editor = EmptyEditor,
                availableConnectionTypes = persistentListOf(),
                burnPresetAddressMap = null,
                json = pedalType.json
            )
        },
    )

    /**
     * The five type arguments are the key, remote item, output, local row and updater result, in
     * that order.
     */
    val store: SynchronizedStorage<PedalTypeKey, ParsePedalType, CommonPedalType, PedalTypeDBTO, Result<String>> =
        SynchronizedStorageImpl(
            fetcher = fetcher,
            sourceOfTruth = sourceOfTruth,
            validator = validator,
            converter = converter,
            updater = updater,
            ioDispatcher = ioDispatcher
        )

    /**
     * Visibility configs are read only from local storage, so this flow shows the remote data only
     * after updatePedalVisibilityConfigs has stored it.
     */
    fun getPedalVisibilityConfigs(): Flow<ImmutableList<PedalVisibilityConfig>> {
        return pedalTypeLocalStorage.getPedalVisibilityConfigs()
    }

    suspend fun updatePedalVisibilityConfigs(): Result<Unit> {
        val result = pedalTypeRemoteStorage.getPedalVisibilityConfigs()

        // A remote failure returns its error at once and leaves local storage untouched.
        val pedalConfigs = when (result) {
            is Result.Success -> result.value
            is Result.Error -> return Result.Error(result.error)
        }

        // Each remote config is mapped to a domain entity before it is stored.
        val configs = pedalConfigs!!.map(ParsePedalVisibilityConfig::toEntity).toImmutableList()
        // Success(Unit) is returned whatever value the local update produces, once that call
        // returns.
        return pedalTypeLocalStorage.updatePedalVisibilityConfigs(configs).let { Result.Success(Unit) }
    }
}
