/*
 * Reads, creates and updates user pedal presets in the Parse USER_PEDAL class through the injected
 * ParseQuery. Reads filter by object id, parent id or creator id. The parent and creator reads
 * also attach a pedal type matched by product id and drop presets that have no match. Writes first
 * upload the preset data as a file, then add or update the object with that file attached. Upload
 * failures become FileSaveError, and other write errors go through toError.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.library

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFileResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserPedal
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserPedalResponse
import com.fentatec.neuromultiplatform.data.parse.entity.file.ParseFile
import com.fentatec.neuromultiplatform.data.parse.entity.toParse
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.datetime.toInstant

/**
 * Keeps no state between calls except the query API and the dispatcher used by the list reads.
 */
class LibraryPresetRemoteStorageImpl(
    private val queryApi: ParseQuery,
    private val ioDispatcher: CoroutineDispatcher,
) : LibraryPresetRemoteStorage {

    /**
     * Returns the query result as it is, with no dispatcher switch and no pedal type lookup. The
     * list holds whatever objects match the id.
     */
    override suspend fun getPresetById(presetId: String): Result<ImmutableList<ParseUserPedalResponse>> {
        return queryApi.getAll<ParseUserPedalResponse>(
            parseClass = ParseClass.USER_PEDAL,
            filteringFields = ParseFilterFields().addSingleField(ParseField.OBJECT_ID, presetId)
        )
    }

    /**
     * Returns only the presets under parentId whose productID matches one of the given pedal
     * types. Each returned preset carries that pedal type in Parse form.
     */
    override suspend fun getPresetsByParentId(
        parentId: String,
        pedalTypes: ImmutableList<PedalType>,
    ): Result<ImmutableList<ParseUserPedalResponse>> = withContext(ioDispatcher) {
        // The query is started and awaited at once on ioDispatcher, so it finishes before the
        // result is inspected.
        val userPedalDeferred = async {
            queryApi.getAll<ParseUserPedalResponse>(
                parseClass = ParseClass.USER_PEDAL,
                filteringFields = ParseFilterFields().addSingleField(ParseField.PARENT_ID, parentId),
            )
        }.await()

        // An Error is rewrapped with the same error value; unlike create and update, it is not
        // passed through toError.
        when (userPedalDeferred) {
            is Result.Success -> {
                // Each preset takes the first pedal type whose productId equals its productID; a
                // preset with no match maps to null and is filtered out. For example, pedal types
                // A and B and presets with productIDs A, C and B give two presets, in the original
                // order.
                val presets = userPedalDeferred.value!!
                    .map { preset -> preset.copy(
                        pedalType = pedalTypes.firstOrNull { pedalModel -> pedalModel.productId == preset.productID }?.toParse() ?: return@map null,
                    ) }
                    .filterNotNull()
                    .toImmutableList()
                Result.Success(presets)
            }
            is Result.Error -> Result.Error(userPedalDeferred.error)
        }
    }

    /**
     * Works like getPresetsByParentId but filters on CREATOR_ID with ownerId.
     */
    override suspend fun getPresetsByCreatorId(
        ownerId: String,
        pedalTypes: ImmutableList<PedalType>
    ): Result<ImmutableList<ParseUserPedalResponse>> = withContext(ioDispatcher) {
        val userPedalDeferred = async {
            queryApi.getAll<ParseUserPedalResponse>(
                parseClass = ParseClass.USER_PEDAL,
                filteringFields = ParseFilterFields().addSingleField(ParseField.CREATOR_ID, ownerId),
            )
        }.await()

        when (userPedalDeferred) {
            is Result.Success -> {
                // Uses the same matching rule: presets whose productID has no matching pedal type
                // are dropped.
                val presets = userPedalDeferred.value!!
                    .map { preset -> preset.copy(
                        pedalType = pedalTypes.firstOrNull { pedalModel -> pedalModel.productId == preset.productID }?.toParse() ?: return@map null
                    ) }
                    .filterNotNull()
                    .toImmutableList()
                Result.Success(presets)
            }
            is Result.Error -> Result.Error(userPedalDeferred.error)
        }
    }

    /**
     * Returns a response built locally from the input preset plus the objectId and createdAt from
     * the add result.
     */
    override suspend fun create(preset: ParseUserPedal): Result<ParseUserPedalResponse> {
        // Reuses an existing presetFile; otherwise it uploads the preset as
        // "preset_<username>.pre". If the upload fails, the return inside the inline let exits
        // create at once with FileSaveError, and the original error is not kept.
        val presetFile = preset.presetFile ?: queryApi
            .uploadPreset("preset_${preset.username}.pre", preset.preset)
            .let { result ->
                when (result) {
                    is Result.Success -> ParseFile(result.value!!.name, result.value!!.url)
                    is Result.Error -> return Result.Error(ErrorEntity.FileUpload.FileSaveError)
                }
            }

        // encodeDefault = false sends only fields that differ from their defaults. The uploaded or
        // reused file goes into both the stored object and the returned presetFile.
        return queryApi.add<ParseUserPedal>(
            parseClass = ParseClass.USER_PEDAL,
            newObject = preset.copy(presetFile = presetFile),
            encodeDefault = false
        ).let { result ->
            when (result) {
                is Result.Success -> Result.Success(ParseUserPedalResponse(
                    objectId = result.value!!.objectId,
                    createdAt = result.value!!.createdAt,
                    creatorName = preset.creatorName,
                    description = preset.description,
                    username = preset.username,
                    name = preset.name,
                    nickname = "",
                    effectId = preset.effectId,
                    preset = preset.preset,
                    productID = preset.productID,
                    creatorID = preset.creatorID,
                    effectName = preset.effectName,
                    presetFile = ParseFileResponse(
                        url = presetFile.url,
                        name = presetFile.name,
                    ),
                    neuroVersion = preset.neuroVersion,
                    instrumentId = preset.instrumentId,
                    parentID = preset.parentID,
                    updatedAt = result.value!!.createdAt
                ))
                is Result.Error -> Result.Error(result.error.toError())
            }
        }
    }

    /**
     * Returns the server's updatedAt as whole epoch seconds.
     */
    override suspend fun update(preset: ParseUserPedal, objectId: String): Result<Long> {
        // Unlike create, update always uploads a fresh file, even when preset.presetFile is
        // already set. An upload failure returns FileSaveError before any update is sent.
        val presetFile = queryApi
            .uploadPreset("preset_${preset.username}.pre", preset.preset)
            .let { result ->
                when (result) {
                    is Result.Success -> ParseFile(result.value!!.name, result.value!!.url)
                    is Result.Error -> return Result.Error(ErrorEntity.FileUpload.FileSaveError)
                }
            }

        // updatedAt is parsed as an ISO-8601 string by kotlinx.datetime; a parse failure throws
        // instead of producing an Error result.
        return queryApi.update<ParseUserPedal>(
            parseClass = ParseClass.USER_PEDAL,
            objectId = objectId,
            parseObject = preset.copy(presetFile = presetFile)
        ).let { result ->
            when (result) {
                is Result.Success -> Result.Success(result.value!!.updatedAt.toInstant().epochSeconds)
                is Result.Error -> Result.Error(result.error.toError())
            }
        }
    }

    override suspend fun delete(objectId: String): Result<String> {
        return Result.Success(objectId)
    }
}
