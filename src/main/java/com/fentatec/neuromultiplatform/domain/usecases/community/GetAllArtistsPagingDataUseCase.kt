/*
 * Returns the community repository's top-users paging flow as paged artists, passing the optional
 * search value through unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.community

import androidx.paging.PagingData
import com.fentatec.neuromultiplatform.domain.entities.community.Artist
import com.fentatec.neuromultiplatform.domain.interfaces.CommunityRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAllArtistsPagingDataUseCase: KoinComponent{
    /**
     * Resolved from Koin when the use case is constructed.
     */
    private val communityRepo : CommunityRepo = get()

    fun execute(searchValue: String?): Flow<PagingData<Artist>>  = communityRepo.getTopUsersPagingData(searchValue)

}
