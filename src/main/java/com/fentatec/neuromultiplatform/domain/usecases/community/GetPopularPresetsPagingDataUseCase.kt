/*
 * Returns popular presets as a paged flow by forwarding the search and filter parameters unchanged
 * to a community repository resolved from Koin at construction.
 */
package com.fentatec.neuromultiplatform.domain.usecases.community

import androidx.paging.PagingData
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.interfaces.CommunityRepo
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPopularPresetsPagingDataUseCase : KoinComponent {
    /**
     * Unlike the feed parameters, search is non-null with no default, so callers must supply a
     * string.
     */
    data class Params(val search: String, val filters: PresetFilter)
    private val communityRepo: CommunityRepo = get()
    fun execute(filterParams: Params): Flow<PagingData<Preset>> {
        return communityRepo.getPopularPresetsPagingData(filterParams = filterParams)
    }
}
