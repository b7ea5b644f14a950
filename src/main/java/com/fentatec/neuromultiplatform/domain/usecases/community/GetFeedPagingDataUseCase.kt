/*
 * Exposes the community feed as a paged event flow, passing the search and filter parameters
 * unchanged to a community repository that Koin resolves when the use case is built.
 */
package com.fentatec.neuromultiplatform.domain.usecases.community

import androidx.paging.PagingData
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.entities.community.CommunityEvent
import com.fentatec.neuromultiplatform.domain.interfaces.CommunityRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetFeedPagingDataUseCase : KoinComponent {
    /**
     * Search may be left null, but filters has no default and must always be given.
     */
    data class Params(val search: String? = null, val filters: PresetFilter)
    private val communityRepo: CommunityRepo = get()
    fun execute(filterParams: Params): Flow<PagingData<CommunityEvent>> {
        return communityRepo.getFeedPagingData(filterParams = filterParams)
    }
}
