/*
 * Declares the community data contract, with paged Flows of presets, artists and feed events for
 * list screens plus two one-shot suspend calls that return Result. Filters for the preset and feed
 * pages come as the Params types of the matching use cases, so those classes define the filter
 * shape.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import androidx.paging.PagingData
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.community.Artist
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityEvent
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.domain.usecases.community.GetFeedPagingDataUseCase
import com.fentatec.neuromultiplatform.domain.usecases.community.GetPopularPresetsPagingDataUseCase
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface CommunityRepo {
    fun getPopularPresetsPagingData(filterParams: GetPopularPresetsPagingDataUseCase.Params): Flow<PagingData<Preset>>
    fun getFeaturedArtistPagingData(): Flow<PagingData<Artist>>
    /**
     * searchValue is nullable, so a call without a search term is allowed.
     */
    fun getTopUsersPagingData(searchValue: String?): Flow<PagingData<Artist>>
    fun getFeedPagingData(filterParams: GetFeedPagingDataUseCase.Params): Flow<PagingData<CommunityEvent>>
    /**
     * Unlike the paged artist stream, this loads one immutable list at once and takes an optional
     * search value.
     */
    suspend fun getFeaturedArtist(searchValue: String?): Result<ImmutableList<Artist>>
    /**
     * Result<Unit> carries only success or failure, with no payload.
     */
    suspend fun followToUser(targetUser: User): Result<Unit>
}
