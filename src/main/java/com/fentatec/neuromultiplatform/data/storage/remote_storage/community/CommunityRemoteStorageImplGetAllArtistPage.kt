/*
 * Builds the filters and sort order for one page of artists, fetches that page with getArtists
 * inside the caller's coroutine scope and returns it as an immutable list. Any failed fetch comes
 * back as ErrorEntity.Unknown.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.community

import com.fentatec.neuromultiplatform.data.parse.entity.ParseField
import com.fentatec.neuromultiplatform.data.parse.entity.ParseFilterFields
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.community.Artist
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CommunityRemoteStorageImpl.getAllArtistPage(
    scope: CoroutineScope,
    searchValue: String?,
    pedalFilters: ImmutableList<Int>?,
    count: Int,
    startIndex: Int,
    pedalTypes: ImmutableList<PedalType>
): Result<ImmutableList<Artist>> {
    val filters: ParseFilterFields = ParseFilterFields().apply {
        when {
            // A null or blank search adds no username filter, so any username matches.
            searchValue.isNullOrBlank() -> Unit
            else -> addRegexSearchField(ParseField.USERNAME, searchValue)
        }
        // A null pedal list skips the product filter, while a non-null one keeps only artists
        // whose product id is in that list.
        pedalFilters?.let { pedals -> addFieldIn(ParseField.PRODUCT_ID, pedals) }
        addSingleField(ParseField.ARTIST, false)
    }
    // Sort by amount of likes (descending), then by objectId
    val sort = "-${ParseField.LIKES_COUNT_IN_STATISTIC.fieldName}, ${ParseField.OBJECT_ID.fieldName}"
    // The deferred is awaited straight away, so this function suspends until the single page
    // request finishes.
    val artistsDeferred = scope.async {
        getArtists(
            count,
            startIndex,
            sort,
            filters,
            pedalTypes
        )
    }
    // Only success keeps its data; the specific error from getArtists is replaced by Unknown.
    return when (val result = artistsDeferred.await()) {
        is Result.Success -> Result.Success(result.value!!.toImmutableList())
        is Result.Error -> Result.Error(ErrorEntity.Unknown)
    }
}
