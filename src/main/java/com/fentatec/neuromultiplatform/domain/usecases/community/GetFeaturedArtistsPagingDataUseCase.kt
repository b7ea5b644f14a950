/*
 * Returns the community repository's featured-artist paging flow, with no filtering or mapping of
 * its own.
 */
package com.fentatec.neuromultiplatform.domain.usecases.community

import androidx.paging.PagingData
import com.fentatec.neuromultiplatform.domain.entities.community.Artist
import com.fentatec.neuromultiplatform.domain.interfaces.CommunityRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetFeaturedArtistsPagingDataUseCase : KoinComponent {

    /**
     * Resolved from Koin at construction, so a missing binding fails when the use case is created.
     */
    private val communityRepo: CommunityRepo = get()

    fun execute(): Flow<PagingData<Artist>> {
        return communityRepo.getFeaturedArtistPagingData()
    }

}
