package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePreset
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessUpdatingResponse
import com.fentatec.neuromultiplatform.data.parse.entity.toParse
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

private const val LIMIT_FACTORY_PRESETS = 1000

public class PublishedPresetRemoteStorageImpl(
    private val queryApi: ParseQuery,
) : PublishedPresetRemoteStorage {

    override suspend fun getPublishedPresetsByUserID(
        userId: String,
        pedalTypes: ImmutableList<PedalType>,
    ): Result<ImmutableList<Preset>> = coroutineScope {
        val presetsDeferred =
            async {
                // Fetches only presets whose creator ID equals userId, with the user info object
                // included, in pages of LIMIT_FACTORY_PRESETS.
                queryApi.getAll<ParsePresetResponse>(
                    parseClass = ParseClass.PRESET_PUBLISHED,
                    filteringFields =
                        ParseFilterFields()
                            .addSingleField(
                                ParseField.CREATOR_ID,
                                userId
                            ),
                    include = ParseClass.USER_INFO_OBJECT,
                    pageSize = LIMIT_FACTORY_PRESETS,
                )
            }
        // A failed query passes its error through unchanged and skips the pedal-type matching.
        when (val result = presetsDeferred.await()) {
            is Result.Success -> getPresetWithPresetType(
                parsePresetList = result.data,
                pedalTypes = pedalTypes
            )
            is Result.Failure -> Result.Failure(result.error)
        }
    }

    override suspend fun update(
        parseObjectId: String,
        preset: ParsePreset
    ): Result<SuccessUpdatingResponse> =
        this.queryApi.update(
            parseClass = ParseClass.PRESET_PUBLISHED,
            objectId = parseObjectId,
            parseObject = preset,
        )
}

// Pairs every preset with the pedal type whose product ID matches it; presets without an entity are dropped.
public fun getPresetWithPresetType(
    parsePresetList: ImmutableList<ParsePresetResponse>,
    pedalTypes: ImmutableList<PedalType>,
): Result<ImmutableList<Preset>> {
    // Holds one converted pedal type per preset that has a match, so a type shared by several
    // presets appears several times. Presets whose product ID matches no pedal type add nothing
    // here.
    val resultPedalTypes =
        parsePresetList.mapNotNull { parsePreset ->
            pedalTypes.firstOrNull { it.productId == parsePreset.productID }?.toParse()
        }.toImmutableList()
    val list =
        parsePresetList.mapNotNull { parsePreset ->
            val parsePedalType = resultPedalTypes.firstOrNull { it.productID == parsePreset.productID }
            parsePreset.toEntity(parsePedalType)
        }.toImmutableList()
    // This is always a success, and an empty preset list yields an empty list.
    return Result.Success(list)
}
