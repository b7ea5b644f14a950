/*
 * Fetches featured artists with a single suspend call for an optional search value. It returns the
 * repository's Result, which wraps an immutable list, without changing it.
 */
package com.fentatec.neuromultiplatform.domain.usecases.community

import com.fentatec.neuromultiplatform.domain.entities.community.Artist
import com.fentatec.neuromultiplatform.domain.interfaces.CommunityRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetFeaturedArtistsUseCase : KoinComponent {

    /**
     * Injected through Koin when the use case is created.
     */
    private val communityRepo: CommunityRepo = get()
    suspend fun execute(searchValue: String?): Result<ImmutableList<Artist>> =
        communityRepo.getFeaturedArtist(searchValue)


}
