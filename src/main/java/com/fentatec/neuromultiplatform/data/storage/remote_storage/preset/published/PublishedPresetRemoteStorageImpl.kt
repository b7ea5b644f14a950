/*
 * Reads and writes published presets on a Parse backend through a ParseQuery and returns them as
 * domain Preset lists. Every read switches to the injected I/O dispatcher, fetches
 * ParsePresetResponse objects from the PRESET_PUBLISHED class, and passes them through the
 * top-level getPresetWithPresetType. That function matches each object to a caller-supplied pedal
 * type and maps it to a Preset. Writes (create, update, delete, likes) call the query API on the
 * caller's own context and either return its result directly or remap the error. Three reads hand
 * this whole instance to helper objects, which can reach its internal mutable fields.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.preset.published

import com.fentatec.neuromultiplatform.data.extensions.addPedalTypeFilter
import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCompareField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePreset
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessAddingResponse
import com.fentatec.neuromultiplatform.data.parse.entity.file.ParseFile
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import com.fentatec.neuromultiplatform.data.parse.entity.SuccessUpdatingResponse
import com.fentatec.neuromultiplatform.data.parse.entity.toParse
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.coroutineScope

/**
 * Page size for the creator query. getPublishedPresetsByIds passes the same 1000 as a literal, so
 * changing this constant does not change that call.
 */
private const val LIMIT_FACTORY_PRESETS = 1000

internal class PublishedPresetRemoteStorageImpl(
    internal val queryApi: ParseQuery,
    private val ioDispatcher: CoroutineDispatcher
) : PublishedPresetRemoteStorage {

    internal val mutex = Mutex()

    internal var lastSearchValue: String? = null
    internal var lastCallTimestamp: Long = 0
    internal val debounceTimeMillis: Long = 300
    internal val minSearchLength = 2
    internal var lastPresetFilters: PresetFilter = PresetFilter()

    internal val cache: MutableMap<String, Pair<Long, List<ParsePresetResponse>>> = mutableMapOf()
    internal val cacheLifetimeMillis: Long = 5 * 60 * 1000 // Время жизни кэша (5 минут)

 override suspend fun getPublishedPresetsByUserID (userId : String , pedalTypes : ImmutableList<PedalType>) : Result <ImmutableList <Preset >> =
            withContext (ioDispatcher){
                // Calling async and then awaiting it at once gives no parallelism. The fetch runs
                // as a child of the withContext scope, so a failure or cancellation inside it
                // propagates to the caller.
                val presetsDeferred = async {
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
                when (val result = presetsDeferred.await()) {
                      is Result.Success -> {
                // The success value is asserted non-null with !!, so a null list throws
                // NullPointerException instead of becoming a Result.Error.
                getPresetWithPresetType( result.value!! ,pedalTypes)
                          }
                           is Result.Error -> {
                              // The backend error is passed on as is, unlike update and delete,
                              // which convert theirs with toError.
                              return@withContext Result.Error(result.error)
                          }
                  }
            }



    // поиск по id
    override suspend fun getPublishedPresetById(
        presetId: String,
        pedalTypes: ImmutableList<PedalType>
    ): Result<Preset> = withContext(ioDispatcher) {
        val result = queryApi.get<ParsePresetResponse>(
            ParseClass.PRESET_PUBLISHED,
            presetId
        )

        val presetsResult = when (result) {
            is Result.Success -> {
                val preset = result.value!!
                // The single object is wrapped in a one-element list only so the shared list
                // mapper can be reused. The first element is unwrapped again below.
                persistentListOf(preset)
            }

            is Result.Error -> {
                return@withContext Result.Error(result.error)
            }
        }

        when (val presetWithType = getPresetWithPresetType(presetsResult, pedalTypes)) {
            is Result.Success -> {
                // The list passed in holds exactly the one fetched preset. It comes back empty
                // when the preset can't be mapped (its pedal type isn't shown, or user data is
                // missing), which is reported as not found.
                return@withContext presetWithType.value!!.firstOrNull()?.let { Result.Success(it) }
                    ?: Result.Error(ErrorEntity.Network.NotFound)
            }
            is Result.Error -> {
                return@withContext Result.Error(presetWithType.error)
            }
        }
    }

     override suspend fun getPublishedPresetsByIds(
         presetIds: ImmutableList<String>,
         pedalTypes: ImmutableList<PedalType>
     ): Result<ImmutableList<Preset>> = withContext(ioDispatcher) {
         // Restricts OBJECT_ID to the given ids with an in-list filter and pulls in the related
         // user info object with each preset.
         val presetsResult = queryApi.getAll<ParsePresetResponse>(
             ParseClass.PRESET_PUBLISHED,
             filteringFields = ParseFilterFields()
                 .addFieldIn(
                     field = ParseField.OBJECT_ID,
                     value = presetIds,
                 ),
             include = ParseClass.USER_INFO_OBJECT,
             pageSize = 1000
         )

         return@withContext when (presetsResult) {
             is Result.Success -> {
                 val presets = presetsResult.value
                 when (val presetWithType = getPresetWithPresetType(presets!!, pedalTypes)) {
                     is Result.Success -> {
                         Result.Success(presetWithType.value)
                     }

                     is Result.Error -> {
                         Result.Error(presetWithType.error)
                     }
                 }
             }

             is Result.Error -> {
                 Result.Error(presetsResult.error)
             }
         }
     }


    override suspend fun getLikedPresets(presetsId: ImmutableList<String>, pedalTypes : ImmutableList<PedalType>) : Result <ImmutableList<Preset>> =
    withContext(ioDispatcher) {
        // The helper is constructed with this storage and the ids, then invoked as a function with
        // the async block's CoroutineScope. Awaiting at once makes the call sequential, as in the
        // creator query.
        val presetsDeferred = async { LikedPresetsDeferred(this@PublishedPresetRemoteStorageImpl, presetsId)(this) }
        when (val result = presetsDeferred.await()) {
            is Result.Success -> {
                getPresetWithPresetType( result.value!! ,pedalTypes)
            }
            is Result.Error -> {
                Result.Error(result.error)
            }
        }
    }


    override suspend fun getFactoryPresets(pedalTypes: ImmutableList<PedalType>): Result<ImmutableList<Preset>> =
        withContext(ioDispatcher){
            // Same pattern as the liked presets: the fetcher gets this storage and is invoked with
            // the current scope.
            val presetsDeferred = async { FactoryPresetsFetcher(this@PublishedPresetRemoteStorageImpl)(this) }
            when (val result = presetsDeferred.await()) {
                is Result.Success -> {
                    getPresetWithPresetType( result.value!! ,pedalTypes)
                }
                is Result.Error -> {
                    Result.Error(result.error)
                }
            }
    }




    /**
     * Kotlin evaluates named arguments in the order written, so getPopularPresetBlock runs first,
     * on the caller's dispatcher. Only the suspend block it returns runs on ioDispatcher.
     */
    override suspend fun getPopularPreset(
        pedalTypes: ImmutableList<PedalType>,
        startIndex: Int,
        count: Int,
        searchValue: String?,
        presetFilters: PresetFilter
    ): Result<ImmutableList<Preset>> = withContext(
        block = getPopularPresetBlock(
            searchValue = searchValue,
            publishedPresetRemoteStorageImpl = this@PublishedPresetRemoteStorageImpl,
            presetFilters = presetFilters,
            startIndex = startIndex,
            count = count,
            pedalTypes = pedalTypes
        ),
        context = ioDispatcher
    )

    internal fun getParseFilterForPreset(
        searchValue: String?,
        presetFilters: PresetFilter,
        pedalTypes: ImmutableList<PedalType>
    ): ParseFilterFields {
        return ParseFilterFields().apply {
            // Null or blank search text adds no name constraint, so whitespace alone is filtered
            // only by pedal type and date.
            if (!searchValue.isNullOrBlank()) {
                addRegexSearchField(
                    field = ParseField.NAME,
                    value = searchValue
                )
            }

            // Pedal-type narrowing is delegated to the addPedalTypeFilter extension, which
            // receives both the pedal types passed in and the user's selected types.
            addPedalTypeFilter(
                showCompatiblePedals = presetFilters.showCompatiblePedals,
                pedalTypes = pedalTypes,
                selectedPedalTypes = presetFilters.pedalTypes
            )

            // The when is exhaustive over UpdateTime, so adding a constant breaks compilation
            // until it gets a branch here. Subtraction is calendar-based in the device time zone,
            // so LAST_MONTH steps back one calendar month rather than a fixed number of days.
            // Instant.toString yields an ISO-8601 UTC string.
            val gteDate = when (presetFilters.updateTime) {
                PresetFilter.UpdateTime.LAST_WEEK -> {
                    Clock.System.now()
                        .minus(DateTimeUnit.WEEK, TimeZone.currentSystemDefault()).toString()
                }
                PresetFilter.UpdateTime.LAST_MONTH -> {
                    Clock.System.now()
                        .minus(DateTimeUnit.MONTH, TimeZone.currentSystemDefault()).toString()
                }
                PresetFilter.UpdateTime.LAST_YEAR -> {
                    Clock.System.now()
                        .minus(DateTimeUnit.YEAR, TimeZone.currentSystemDefault())
                        .toString()
                }
                PresetFilter.UpdateTime.ANY_TIME -> {
                    null
                }
            }
            // The cutoff is compared with CREATED_AT. ANY_TIME yields null and adds no date
            // constraint.
            if (gteDate != null) {
                addDateField(
                    field = ParseField.CREATED_AT,
                    compareField = ParseCompareField.GTE,
                    date = gteDate
                )
            }

        }
    }


    /**
     * Runs on the caller's context, not ioDispatcher, as do the other writes below.
     */
    override suspend fun createPublishedPresets(preset: ParsePreset): Result<SuccessAddingResponse> {

        val parseFile = when (preset.presetFile) {
            null -> {
                // A preset with no file attached is first uploaded under the name
                // preset_<username>.pre. An upload failure returns FileSaveError, drops the
                // backend's own error, and the object is never added.
                when (val parseFileResult = queryApi.uploadPreset(
                    fileName = "preset_${preset.username}.pre",
                    preset = preset.preset,
                )) {
                    is Result.Success -> {
                        ParseFile(
                            name = parseFileResult.value!!.name,
                            url = parseFileResult.value!!.url
                        )
                    }

                    is Result.Error -> return Result.Error(ErrorEntity.FileUpload.FileSaveError)
                }
            }

            else -> {
                preset.presetFile
            }
        }

        // copy keeps every other field as passed in. Only the file reference is replaced, by the
        // uploaded file or the existing one.
        val newPreset = preset.copy(
            presetFile = parseFile
        )

        // The add result, including any error, is returned unchanged.
        return queryApi.add(
            parseClass = ParseClass.PRESET_PUBLISHED,
            newObject = newPreset
        )
    }

    override suspend fun update(
        preset: ParsePreset,
        objectId: String,
    ): Result<String> {
        val result = queryApi.update(
            ParseClass.PRESET_PUBLISHED,
            objectId,
            preset
        )

        return when (result) {
            is Result.Success -> {
                // Only the updatedAt string of the response reaches the caller. Errors are
                // converted with toError.
                Result.Success(result.value!!.updatedAt)
            }

            is Result.Error -> {
                Result.Error(result.error.toError())
            }
        }
    }

    override suspend fun addLike(
        parseBath: ParseBatch
    ): Result<Unit> {
        // Sends the batch exactly as the caller built it. What it changes depends wholly on the
        // operations put into it.
        return queryApi.sendBatch(parseBatch = parseBath)
    }

    override suspend fun delete(objectId: String): Result<Unit> {
        // The success value of delete is discarded, so callers learn only that the call succeeded.
        return when (val result =
            queryApi.delete(parseClass = ParseClass.PRESET_PUBLISHED, objectId = objectId)) {
            is Result.Success -> {
                Result.Success(Unit)
            }

            is Result.Error -> {
                Result.Error(result.error.toError())
            }
        }
    }

    /**
     * This overload is not part of the interface. It makes the same update call but returns the
     * full SuccessUpdatingResponse and the unconverted error. The two overloads differ only by
     * parameter order, (ParsePreset, String) against (String, ParsePreset), so positional calls
     * are resolved by argument types.
     */
    suspend fun update(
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
    // First pass: for each preset, take the first pedal type whose productId equals the preset's
    // productID and convert it to its Parse form. Presets with no match add nothing. Example:
    // productIDs A, B, A with only A in pedalTypes give two copies of A's Parse form.
    val resultPedalTypes =
        parsePresetList.mapNotNull { parsePreset ->
            pedalTypes.firstOrNull { it.productId == parsePreset.productID }?.toParse()
        }.toImmutableList()
    val list =
        parsePresetList.mapNotNull { parsePreset ->
            val parsePedalType = resultPedalTypes.firstOrNull { it.productID == parsePreset.productID }
            // Second pass: each preset is looked up again in that list, so preset B in the example
            // gets null here. A null returned by toEntity drops the preset through mapNotNull.
            parsePreset.toEntity(parsePedalType)
        }.toImmutableList()
    // Always Success. Presets that can't be mapped shrink the list instead of producing an error.
    return Result.Success(list)
}
