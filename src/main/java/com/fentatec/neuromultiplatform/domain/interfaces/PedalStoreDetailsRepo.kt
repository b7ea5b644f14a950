/*
 * Fetches pedal store details by id, wrapped in Result. It also keeps a nullable PedalStoreState
 * that can be saved and observed as a Flow.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails
import com.fentatec.neuromultiplatform.domain.entities.PedalStoreState
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.Flow

interface PedalStoreDetailsRepo {
    suspend fun getPedalStoreDetailsById(detailsId: String): Result<PedalStoreDetails>
    fun savePedalStoreState(pedalStoreState: PedalStoreState?)
    fun getSavedPedalStoreState(): Flow<PedalStoreState?>
}
