/*
 * Stores and edits the signed-in user's presets through a PresetStore, converting between store
 * records and domain Preset entities with the current user from ProfileRepo. At construction it
 * starts a background collection that reloads the owner's list from remote whenever the user id
 * changes. Reads build flows from store reads without refresh. Writes go through the store's
 * create, write or clear, and a null sync result from the store becomes a FirstSynchronization
 * error. Every path that adds a preset ends in createPreset: duplicatePreset, savePresetAs,
 * saveEditor and saveImportedPreset each build a Preset and hand it over.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.community.Comment
import com.fentatec.neuromultiplatform.data.store.synchronized_storage.SynchronizedState
import com.fentatec.neuromultiplatform.common.toXmlString
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.data.db.models.toDBTO
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.parse.entity.toPedalInfo
import com.fentatec.neuromultiplatform.data.store.preset.PresetKey
import com.fentatec.neuromultiplatform.data.store.preset.PresetStore
import com.fentatec.neuromultiplatform.data.store.preset.toCommon
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.XmlPresetData
import com.fentatec.neuromultiplatform.domain.entities.community.PresetStatistic
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalTypeByProductIdUseCase
import com.fentatec.neuromultiplatform.infrastructure.analytics.generateUniqueID
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Clock

import kotlin.random.Random

/**
 * ioDispatcher is used only to build the scope that runs the user-change collection in init, and
 * no field keeps it.
 */
class LibraryPresetsRepoImpl(
    private val storage: PresetStore,
    private val profileRepo: ProfileRepo,
    ioDispatcher: CoroutineDispatcher,
) : LibraryPresetsRepo {

    /**
     * Comparing by id alone means profile updates for the same user do not start another remote
     * load. Each new id cancels the previous user's remote readList and starts its own.
     */
    init {

        // Whenever the signed-in user changes, start loading that user's presets from remote.
        profileRepo.currentUserFlow
            .filterNotNull().distinctUntilChanged { old, new -> old.id == new.id }
            .flatMapLatest { user ->
                storage.store.readList(
                    PresetKey.Read.ByOwnerId(user.id),
                    refresh = true
                )
            }
            .launchIn(CoroutineScope(ioDispatcher))

    }

    /**
     * Emits true while the store's synchronized state equals FIRST_SYNCHRONIZATION and false for
     * any other state, once per state the store emits.
     */
    override fun getIsFirstSync(): Flow<Boolean> = storage.store.synchronizedState.map { it == SynchronizedState.FIRST_SYNCHRONIZATION }

    /**
     * This is a single-shot flow. With no current user it completes without emitting; otherwise it
     * emits exactly one value.
     */
    override fun getPreset(presetId: String): Flow<Preset?> = flow {
        val user = profileRepo.getCurrentUser() ?: return@flow
        // firstOrNull takes only the first emission of the cached read (refresh false), so later
        // store updates are not followed.
        val res = storage.store.read(
            PresetKey.Read.ByPresetId(presetId),
            refresh = false,
        ).firstOrNull()
        // A missing record and a soft-deleted one both come out as null, so callers cannot tell
        // them apart.
        if (res != null && !res.isDeleted) {
            emit(res.toEntity(user))
        } else {
            emit(null)
        }
    }

    /**
     * With no current user this flow is empty. Null lists from the store are dropped rather than
     * emitted as empty; soft-deleted records are left out, as in getPreset.
     */
    override fun getPresetByParentId(parentId: String): Flow<ImmutableList<Preset>> = flow {
        val user = profileRepo.getCurrentUser() ?: return@flow
        // emitAll keeps following the store's list, unlike getPreset, which takes a single value.
        emitAll(
            storage.store.readList(
                PresetKey.Read.ByParentId(parentId),
                refresh = false
            ).filterNotNull().map { presets -> presets.mapNotNull { it?.takeIf { !it.isDeleted }?.toEntity(user) }.toImmutableList() }
        )
    }

    /**
     * On success this returns the preset's name, not the id it generated.
     */
    override suspend fun createPreset(preset: Preset): Result<String> {
        // No signed-in user yields Unknown here, while saveEditor and saveImportedPreset report
        // the same case as Network.NotFound.
        val user = profileRepo.getCurrentUser() ?: return Result.Error(ErrorEntity.Unknown)
        // The id is always replaced by a random Long here, so any id set by the caller
        // (savePresetAs, saveEditor, saveImportedPreset) is discarded. Timestamps, creator, owner
        // and the deleted flag are also reset. updatedAt is in milliseconds and createdAt is in
        // seconds.
        storage.store
            .create(
                preset.copy(
                    id = Random.nextLong().toString(),
                    owner = user,
                    updatedAt = Clock.System.now().toEpochMilliseconds(),
                    creatorId = user.id,
                    createdAt = Clock.System.now().epochSeconds,
                    isDeleted = false,
                )
                    .toCommon()
            )
            ?.let { syncState ->
                if (syncState is Result.Success) {
                    // The name comes from the argument. The random id assigned above is not
                    // returned, so callers cannot learn it from this result.
                    return Result.Success(preset.name)
                } else {
                    // Result has only Success and Error, as the exhaustive when in savePresetAs
                    // shows, so this branch always holds an Error.
                    return Result.Error((syncState as Result.Error).error)
                }
            }
            ?: return Result.Error(ErrorEntity.Network.FirstSynchronization)
    }

    /**
     * Removal has two steps: the record is first marked deleted through markPresetAsDeleted, then
     * cleared from the store. The outcome of clear is what is returned.
     */
    override suspend fun removePreset(presetId: String): Result<String> {

        val preset = storage.store.read(
            PresetKey.Read.ByPresetId(presetId),
            refresh = false
        ).firstOrNull()
        // The user is fetched after the read, so a missing user is reported as NotFound even when
        // the preset exists.
        val user = profileRepo.getCurrentUser()
            ?: return Result.Error(ErrorEntity.Network.NotFound)
        // When the read found nothing, this is skipped silently, and the Unknown error comes from
        // the next statement.
        preset?.toEntity(user)?.toCommon()?.let { storage.markPresetAsDeleted(it, presetId) }
        // The elvis return inside the argument exits with Unknown before clear runs when the
        // preset was not found. A null from clear becomes FirstSynchronization.
        val syncState = storage.store.clear(
            preset?.toEntity(user)?.toCommon()
                ?: return Result.Error(ErrorEntity.Unknown)
        )
        return syncState ?: Result.Error(ErrorEntity.Network.FirstSynchronization)
    }

    /**
     * Reads the cached record, converts it with the current user as owner, and writes it back
     * under its own id with only the name changed.
     */
    override suspend fun renamePreset(presetId: String, newName: String): Result<String> {
        val preset = storage.store.read(
            key = PresetKey.Read.ByPresetId(presetId),
            refresh = false
        ).firstOrNull()
        val user = profileRepo.getCurrentUser()
            ?: return Result.Error(ErrorEntity.Network.NotFound)

        // The "0" key is built only when preset is null. The output argument is evaluated next,
        // and its elvis returns NotFound, so write never runs with that key.
        val syncState = storage.store.write(
            key = PresetKey.Write.ById(preset?.id ?: "0"),
            output = preset
                ?.toCommon(user.toDBTO())
                ?.copy(
                    name = newName
                )
                ?: return Result.Error(ErrorEntity.Network.NotFound)
        )
        // Unlike movePreset, updatedAt keeps its stored value.
        return syncState ?: Result.Error(ErrorEntity.Network.FirstSynchronization)
    }

    /**
     * Writes the given entity unchanged under its id. There is no user lookup and no timestamp
     * update, so the caller must supply current values.
     */
    override suspend fun updatePresetInfo(preset: Preset): Result<Unit> {
        val syncState = storage.store.write(
            key = PresetKey.Write.ById(preset.id),
            output = preset.toCommon()
        )
        // Any payload of the store's Success is dropped and replaced by Success(Unit).
        syncState?.let {
            if (syncState is Result.Success) {
                return Result.Success(Unit)
            } else {
                return Result.Error((syncState as Result.Error).error)
            }
        } ?: return Result.Error(ErrorEntity.Network.FirstSynchronization)
    }

    /**
     * A soft-deleted record is not filtered out here, so it can be duplicated; createPreset then
     * resets isDeleted to false for the copy. Name, parent and data are carried over.
     */
    override suspend fun duplicatePreset(presetId: String): Result<String> {
        val user = profileRepo.getCurrentUser() ?: return Result.Error(ErrorEntity.Unknown)
        val preset = storage.store.read(
            key = PresetKey.Read.ByPresetId(presetId),
            refresh = false
        )
            .map { it?.toEntity(user) }
            .firstOrNull()
            ?: return Result.Error(ErrorEntity.Network.NotFound)
        // On success this returns the source preset's name, not an id for the copy.
        return createPreset(preset)
    }

    /**
     * Follows the same read, convert and write path as renamePreset, changing parentId instead of
     * the name.
     */
    override suspend fun movePreset(presetId: String, newParentId: String): Result<String> {
        val preset = storage.store.read(
            key = PresetKey.Read.ByPresetId(presetId),
            refresh = false
        ).firstOrNull()
        val user = profileRepo.getCurrentUser()
            ?: return Result.Error(ErrorEntity.Network.NotFound)
        // updatedAt is set in seconds here, while createPreset stores it in milliseconds, so the
        // same instant gives a value 1000 times smaller after a move.
        val syncState = storage.store.write(
            key = PresetKey.Write.ById(preset?.id ?: "0"),
            output = preset
                ?.toCommon(user.toDBTO())
                ?.copy(
                    parentId = newParentId,
                    updatedAt = Clock.System.now().epochSeconds
                )
                ?: return Result.Error(ErrorEntity.Network.NotFound)
        )
        return syncState ?: Result.Error(ErrorEntity.Network.FirstSynchronization)
    }

    /**
     * Delegates directly, so both methods write the entity unchanged.
     */
    override suspend fun updatePreset(preset: Preset): Result<Unit> {
        return updatePresetInfo(preset)
    }

    /**
     * The copy gets a new id and the current user as owner.
     */
    override suspend fun savePresetAs(preset: Preset): Result<Unit> {
        // With no user this returns Unknown before any copy is built.
        val user = profileRepo.getCurrentUser() ?: return Result.Error(ErrorEntity.Unknown)
        val newPreset = preset.copy(id = generateUniqueID(), owner = user)
        val result = createPreset(newPreset)
        // The name returned by createPreset is dropped, and only success or the error is kept.
        return when (result) {
            is Result.Success -> {
                Result.Success(Unit)
            }
            is Result.Error -> {
                Result.Error(result.error)
            }
        }
    }

    /**
     * Builds a new Preset from the editor and pedal type. Its statistics are zeroed and its
     * comment list is empty. Its data string is the editor serialised to XML with the same name,
     * description and owner as the preset's own fields. sampleUrl fills two consecutive positions.
     */
    override suspend fun saveEditor(
        editor: NewEditor,
        pedalType: PedalType,
        newPresetName: String,
        description: String,
        sampleUrl: String?,
        defaultClipId: Int?,
        isCabSimEnabled: Boolean?,
        inputLevel: Float?
    ): Result<Unit> {
        // No user gives Network.NotFound here, not the Unknown that createPreset would return.
        val user = profileRepo.getCurrentUser() ?: return Result.Error(ErrorEntity.Network.NotFound)
        // Arguments are positional, so reordering Preset's parameters of matching types would
        // change what is stored here without a compile error.
        val result = createPreset(
            preset = Preset(
                generateUniqueID(),
                newPresetName,
                description,
                pedalType.toPedalInfo(),
                user,
                user.id,
                user.id,
                false,
                0,
                "",
                0,
                PresetStatistic(0, 0, 0, 0, 0),
                false,
                sampleUrl,
                sampleUrl,
                mutableListOf<Comment>().toImmutableList(),
                Clock.System.now().toEpochMilliseconds(),
                Clock.System.now().epochSeconds,
                user.id,
                Clock.System.now().toEpochMilliseconds(),
                null,
                editor.toXmlString(
                    productId = pedalType.productId,
                    pedalTypeName = pedalType.name,
                    effectName = pedalType.effectName,
                    description = description,
                    presetName = newPresetName,
                    ownerId = user.id,
                    originalCreatorId = user.id
                ),
                false,
                false,
                defaultClipId,
                isCabSimEnabled,
                inputLevel,
            )
        )
        return when (result) {
            is Result.Success -> {
                Result.Success(Unit)
            }
            is Result.Error -> {
                Result.Error(result.error)
            }
        }
    }

    /**
     * Three early exits: null data gives Unknown, no current user gives NotFound, and an
     * unrecognised productId gives NotFound.
     */
    override suspend fun saveImportedPreset(xmlPresetData: XmlPresetData?): Result<Unit> {
        xmlPresetData ?: return Result.Error(ErrorEntity.Unknown)
        val user = profileRepo.getCurrentUser() ?: return Result.Error(ErrorEntity.Network.NotFound)
        // The pedal type is looked up from the imported product id. Its name and effectName feed
        // both the preset fields and the regenerated XML.
        val pedalType =
            GetPedalTypeByProductIdUseCase().execute(xmlPresetData.productId)
                ?: return Result.Error(ErrorEntity.Network.NotFound)
        // A missing name falls back to "Imported preset" in both the name field and the XML,
        // keeping them equal. The description stays null in the field but becomes "" in the XML.
        // originalCreatorId is kept from the import and otherwise set to the current user.
        val result = createPreset(
            preset = Preset(
                generateUniqueID(),
                xmlPresetData.presetName ?: "Imported preset",
                xmlPresetData.description,
                pedalType.toPedalInfo(),
                user,
                user.id,
                xmlPresetData.originalCreatorId ?: user.id,
                false,
                0,
                pedalType.effectName,
                0,
                PresetStatistic(0, 0, 0, 0, 0),
                false,
                null,
                null,
                mutableListOf<Comment>().toImmutableList(),
                Clock.System.now().toEpochMilliseconds(),
                Clock.System.now().epochSeconds,
                user.id,
                Clock.System.now().toEpochMilliseconds(),
                null,
                xmlPresetData.valueMap.toXmlString(
                    productId = xmlPresetData.productId,
                    pedalTypeName = pedalType.name,
                    effectName = pedalType.effectName,
                    description = xmlPresetData.description ?: "",
                    presetName = xmlPresetData.presetName ?: "Imported preset",
                    ownerId = user.id,
                    originalCreatorId = xmlPresetData.originalCreatorId ?: user.id
                ),
                false,
                false,
                null,
                null,
                null,
            )
        )
        // Only success or the error is kept; the preset name from createPreset is discarded.
        return when (result) {
            is Result.Success -> {
                Result.Success(Unit)
            }
            is Result.Error -> {
                Result.Error(result.error)
            }
        }
    }

}
