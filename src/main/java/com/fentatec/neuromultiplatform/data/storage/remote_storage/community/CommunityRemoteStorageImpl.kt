/*
 * Reads community data from the Parse backend through ParseQuery: artists, a feed of published
 * presets from followed creators, and their packs; it also sends follow batches. Each read builds
 * ParseFilterFields, calls queryApi, then maps Result.Success values to domain entities and passes
 * Result.Error through unchanged. Artist lists go through getArtists, which first resolves users
 * via getUsersByUserInfo. It then fetches the creators' published presets at the same time as
 * their deletion records, drops deleted accounts and adds preset counts and pedal image URLs. The
 * feed is paged in memory: all matching presets are fetched newest first, then sliced by
 * startIndex and count.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.extensions.addPedalTypeFilter
import com.fentatec.neuromultiplatform.data.parse.batch.ParseBatch
import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCompareField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCreatorsPresetResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePackResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePresetResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserDeletionRecord
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserInfoObjectResponse
import com.fentatec.neuromultiplatform.data.parse.entity.ParseUserResponse
import com.fentatec.neuromultiplatform.data.parse.entity.pointer.UserInfoObjectPointer
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.data.parse.entity.toParse
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.community.Artist
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityEvent
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityImage
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.infrastructure.analytics.logAnalyticsEvent
import com.fentatec.neuromultiplatform.infrastructure.events.AnalyticsEvent
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus

/**
 * Every read here switches to ioDispatcher; followToUser does not, so it runs in the caller's
 * context.
 */
class CommunityRemoteStorageImpl(
    internal val queryApi: ParseQuery, private val ioDispatcher: CoroutineDispatcher,
) : CommunityRemoteStorage {

    internal val mutex = Mutex()

    internal var lastSearchValue: String? = null
    internal var lastCallTimestamp = 0L
    internal val debounceTimeMillis = 300L
    internal val minSearchLength = 2
    internal var lastPresetFilters: PresetFilter = PresetFilter()
    internal val cache = mutableMapOf<String, Pair<Long, List<ParsePresetResponse>>>()
    internal val cacheLifetimeMillis = 300_000L

    override suspend fun getFeaturedArtists(
        pedalTypes: ImmutableList<PedalType>,
        startIndex: Int,
        count: Int?,
        searchValue: String?,
        pedalFilters: ImmutableList<Int>?,
    ): Result<ImmutableList<Artist>> = withContext(ioDispatcher) {
        val filters = ParseFilterFields()
        // The search text is used as a regex on the username; a null or blank value adds no search
        // filter at all.
        if (!searchValue.isNullOrBlank()) filters.addRegexSearchField(ParseField.USERNAME, searchValue)
        // A null pedalFilters means no product restriction; a non-null list keeps only users whose
        // PRODUCT_ID is in it.
        pedalFilters?.let { filters.addFieldIn(ParseField.PRODUCT_ID, it) }
        // This ARTIST flag is the only difference from getAllArtist, which lists every matching
        // user.
        filters.addSingleField(field = ParseField.ARTIST, value = true)

        // The leading minus sorts likes descending, and objectId breaks ties so equal like counts
        // come back in a fixed order from one page to the next.
        val sort = "-${ParseField.LIKES_COUNT_IN_STATISTIC.fieldName}, ${ParseField.OBJECT_ID.fieldName}"
        getArtists(count, startIndex, sort, filters, pedalTypes)
    }

    /**
     * count is non-null here, unlike getFeaturedArtists, so getUsersByUserInfo always receives a
     * page size from this path.
     */
    override suspend fun getAllArtist(
        pedalTypes: ImmutableList<PedalType>,
        startIndex: Int,
        count: Int,
        searchValue: String?,
        pedalFilters: ImmutableList<Int>?,
    ): Result<ImmutableList<Artist>> = withContext(ioDispatcher) {
        val filters = ParseFilterFields()
        if (!searchValue.isNullOrBlank()) filters.addRegexSearchField(ParseField.USERNAME, searchValue)
        pedalFilters?.let { filters.addFieldIn(ParseField.PRODUCT_ID, it) }

        val sort = "-${ParseField.LIKES_COUNT_IN_STATISTIC.fieldName}, ${ParseField.OBJECT_ID.fieldName}"
        getArtists(count, startIndex, sort, filters, pedalTypes)
    }

    override suspend fun getFeed(
        pedalTypes: ImmutableList<PedalType>,
        startIndex: Int,
        count: Int,
        followingUserId: ImmutableList<String>,
        searchValue: String?,
        presetFilters: PresetFilter,
    ): Result<ImmutableList<CommunityEvent>> = withContext(ioDispatcher) {
        val filters = getParseFilterForFeed(searchValue, presetFilters, followingUserId, pedalTypes)
        // No page size or offset is passed, so the server returns every matching preset and paging
        // happens below.
        val presetsResult: Result<ImmutableList<ParsePresetResponse>> = queryApi.getAll(
            parseClass = ParseClass.PRESET_PUBLISHED,
            filteringFields = filters,
            fieldForSortName = ParseField.CREATED_AT.fieldName,
            sortByDescending = true,
        )
        // With startIndex 20 and count 10, items 20 to 29 of the newest-first list are kept.
        // Presets that toCommunityEvent turns into null are dropped after slicing, so a page can
        // hold fewer than count events.
        when (presetsResult) {
            is Result.Success -> Result.Success(
                presetsResult.value!!
                    .drop(startIndex)
                    .take(count)
                    .mapNotNull { it.toCommunityEvent(pedalTypes) }
                    .toImmutableList()
            )

            is Result.Error -> Result.Error(presetsResult.error)
        }
    }

    override suspend fun getFeedPacks(
        userPedals: ImmutableList<Int>,
        followingUsers: ImmutableList<String>,
        includeUnpublished: Boolean,
    ): Result<ImmutableList<Pack>> = withContext(ioDispatcher) {
        // Both filters must match: the pack's creator is followed and its product is one of the
        // user's pedals.
        val filters = ParseFilterFields()
            .addFieldIn(ParseField.CREATOR_ID, followingUsers)
            .addFieldIn(ParseField.PRODUCT_ID, userPedals)
        // With includeUnpublished false, only packs whose IS_PUBLISHED is true are returned.
        if (!includeUnpublished) filters.addSingleField(field = ParseField.IS_PUBLISHED, value = true)

        val packsResult: Result<ImmutableList<ParsePackResponse>> = queryApi.getAll(
            parseClass = ParseClass.PACKS,
            filteringFields = filters,
        )
        when (packsResult) {
            is Result.Success -> Result.Success(packsResult.value!!.map { it.toEntity() }.toImmutableList())
            is Result.Error -> Result.Error(packsResult.error)
        }
    }

    /**
     * Builds the feed query. Each filter is added only when its input asks for one, except the
     * followed-creators filter, which is always added.
     */
    internal fun getParseFilterForFeed(
        searchValue: String?,
        presetFilters: PresetFilter,
        followingUserId: ImmutableList<String>,
        pedalTypes: ImmutableList<PedalType>,
    ): ParseFilterFields {
        return ParseFilterFields().apply {
            searchValue?.takeIf { it.isNotBlank() }?.let { query ->
                addRegexSearchField(ParseField.NAME, query)
            }
            // addPedalTypeFilter gets both the full pedal type list and the user's selection;
            // showCompatiblePedals decides how they are combined.
            addPedalTypeFilter(
                showCompatiblePedals = presetFilters.showCompatiblePedals,
                pedalTypes = pedalTypes,
                selectedPedalTypes = presetFilters.pedalTypes
            )
            // The lower bound is computed from the current instant in the system time zone. Run at
            // instant T, LAST_WEEK gives T minus one week as an ISO-8601 string. ANY_TIME gives
            // null, so no date filter is added.
            val updateTimeModel: String? = when (presetFilters.updateTime) {
                PresetFilter.UpdateTime.LAST_WEEK -> Clock.System.now()
                    .minus(DateTimeUnit.WEEK, TimeZone.currentSystemDefault()).toString()

                PresetFilter.UpdateTime.LAST_MONTH -> Clock.System.now()
                    .minus(DateTimeUnit.MONTH, TimeZone.currentSystemDefault()).toString()

                PresetFilter.UpdateTime.LAST_YEAR -> Clock.System.now()
                    .minus(DateTimeUnit.YEAR, TimeZone.currentSystemDefault()).toString()

                PresetFilter.UpdateTime.ANY_TIME -> null
            }
            // GTE on CREATED_AT keeps presets created at or after the bound.
            updateTimeModel?.let { time ->
                addDateField(
                    field = ParseField.CREATED_AT, compareField = ParseCompareField.GTE, date = time
                )
            }
            // An empty followingUserId list still adds this filter, so the feed never widens to
            // all creators.
            addFieldIn(ParseField.CREATOR_ID, followingUserId)
        }
    }

    /**
     * Sends the prepared follow batch as is and returns queryApi's result unchanged, since apply
     * returns its receiver.
     */
    override suspend fun followToUser(parseBatch: ParseBatch): Result<Unit> {
        return queryApi.sendBatch(parseBatch).apply {
            if (this is Result.Success && value != null) {
                // The analytics event is logged only for a Success that carries a non-null value;
                // errors are returned without logging.
                logAnalyticsEvent(AnalyticsEvent.CREATOR_FOLLOWED)
            }
        }
    }

    /**
     * Adds preset data to the users from getUsersByUserInfo. A failure to load users ends the call
     * with that error; failed preset or deletion-record queries only reduce the detail.
     */
    internal suspend fun getArtists(
        count: Int?,
        startIndex: Int,
        sort: String,
        filters: ParseFilterFields,
        pedalTypes: ImmutableList<PedalType>,
    ): Result<ImmutableList<Artist>> = coroutineScope {
        val result = getUsersByUserInfo(count, startIndex, sort, filters)
        val featuredUsers = when (result) {
            is Result.Success -> result.value!!
            is Result.Error -> return@coroutineScope Result.Error(result.error)
        }
        // The server sort order is replaced by likeCount descending, and the returned artists keep
        // this order.
        val featuredUsersList = featuredUsers
            .sortedByDescending { it.analyticsOverview.likeCount }
        val creatorsId = featuredUsersList.map { it.id }
        // Started with async so the preset query runs while the deletion records below are
        // fetched. On error it yields null, which leaves every artist with zero presets and no
        // images instead of failing the call.
        val creatorsPresetsDeferred = async {
            val presetsResult: Result<ImmutableList<ParseCreatorsPresetResponse>> = queryApi.getAll(
                parseClass = ParseClass.PRESET_PUBLISHED,
                filteringFields = ParseFilterFields().addFieldIn(ParseField.CREATOR_ID, creatorsId),
            )
            when (presetsResult) {
                is Result.Success -> presetsResult.value!!
                is Result.Error -> null
            }
        }
        val filteringFields = ParseFilterFields().addFieldIn(ParseField.USER_ID, creatorsId)

        // If this query fails, the list of deleted ids is empty, so no creator is filtered out.
        val deletionRecordsResult: Result<ImmutableList<ParseUserDeletionRecord>> = queryApi.getAll(
            parseClass = ParseClass.USER_DELETION_RECORD,
            filteringFields = filteringFields,
            pageSize = 1000,
        )
        // Creators with a deletion record are left out of the result
        val deletedAccountIds = when (deletionRecordsResult) {
            is Result.Success -> deletionRecordsResult.value!!.map { it.userId }
            is Result.Error -> emptyList()
        }
        // Awaited only after the deletion records arrive, so both queries overlap.
        val creatorsPresets = creatorsPresetsDeferred.await()
        val artists = featuredUsersList
            .filterNot { deletedAccountIds.contains(it.id) }
            .map { user ->
                val userPresets = creatorsPresets?.filter { it.creatorID == user.id }
                val userPresetCount = userPresets?.size ?: 0
                val userPresetsList = userPresets?.toImmutableList() ?: persistentListOf()
                // distinct keeps one URL per pedal type: a creator with three presets on the same
                // product gets one image.
                val pedalTypesImagesUrl =
                    getPresetTypesImageUrl(userPresetsList, pedalTypes).distinct().toImmutableList()
                Artist(user, userPresetCount, pedalTypesImagesUrl)
            }
            .toImmutableList()

        Result.Success(artists)
    }

    /**
     * Maps each preset to the first pedal type with the same productId. Presets whose product is
     * not in pedalTypes add no URL.
     */
    private fun getPresetTypesImageUrl(
        parsePresetList: ImmutableList<ParseCreatorsPresetResponse>, pedalTypes: ImmutableList<PedalType>,
    ): ImmutableList<String> {
        return parsePresetList.mapNotNull { parsePreset ->
            pedalTypes.find { it.productId == parsePreset.productID }
        }.map { it.smallImageUrl }.toImmutableList()
    }

    /**
     * Works in two steps. A paged query on user info objects comes first, using pageSize as count
     * and itemsCount as startIndex. Then one user query matches those objects by pointer.
     */
    private suspend fun getUsersByUserInfo(
        count: Int?,
        startIndex: Int,
        sort: String,
        filters: ParseFilterFields,
    ): Result<ImmutableList<User>> = coroutineScope {
        // The deferred is awaited right away, so nothing runs in parallel at this step.
        val featuredUsersInfoDeferred = async {
            queryApi.getAll<ParseUserInfoObjectResponse>(
                parseClass = ParseClass.USER_INFO_OBJECT,
                filteringFields = filters,
                fieldForSortName = sort,
                pageSize = count,
                itemsCount = startIndex,
            )
        }

        val userInfoResult = featuredUsersInfoDeferred.await()
        val userInfoList = when (userInfoResult) {
            is Result.Success -> userInfoResult.value!!
            is Result.Error -> return@coroutineScope Result.Error(userInfoResult.error)
        }
        // Each info object id becomes a Parse pointer, because the user query filters
        // USER_INFO_OBJECT by pointer, not by plain id.
        val userInfoObjectPointers = userInfoList.map { UserInfoObjectPointer(it.objectId).toParse() }
        val filteringFields = ParseFilterFields().addFieldIn(ParseField.USER_INFO_OBJECT, userInfoObjectPointers)
        val usersResult: Result<ImmutableList<ParseUserResponse>> = queryApi.getAllUser(
            filteringFields = filteringFields,
        )
        // A failed user query is returned as an error.
        val users = when (usersResult) {
            is Result.Success -> usersResult.value!!
            is Result.Error -> return@coroutineScope Result.Error(usersResult.error)
        }
        val userList = users.map { user ->
            val userInfo = userInfoList.first { it.objectId == user.userInfoObject.objectId }
            user.toEntity(userInfo, CommunityImage.UrlAvatar(userInfo.photo?.url))
        }.toImmutableList()

        Result.Success(userList)
    }
}

/** A published preset as a feed event; null where toEntity drops it (unknown pedal type, no user). */
private fun ParsePresetResponse.toCommunityEvent(pedalTypes: List<PedalType>): CommunityEvent? =
    toEntity(pedalTypes.firstOrNull { it.productId == productID }?.toParse())?.let { CommunityEvent.PresetAdded(objectId, it) }
