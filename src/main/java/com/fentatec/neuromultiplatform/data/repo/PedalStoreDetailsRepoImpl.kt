/*
 * Fetches pedal store details from remote storage and keeps one pedal store state in memory. The
 * state starts as null, is replaced by each save and is lost with the instance; readers get a
 * read-only StateFlow of it.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalStoreDetails.PedalStoreDetailsRemoteStorage
import com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails
import com.fentatec.neuromultiplatform.domain.entities.PedalStoreState
import com.fentatec.neuromultiplatform.domain.interfaces.PedalStoreDetailsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class PedalStoreDetailsRepoImpl(
    private val remoteStorage: PedalStoreDetailsRemoteStorage
) : PedalStoreDetailsRepo {

    /**
     * Null until savePedalStoreState is called; saving a value equal to the current one does not
     * emit again.
     */
    private val _pedalStoreState = MutableStateFlow<PedalStoreState?>(null)


    override suspend fun getPedalStoreDetailsById(
        detailsId: String
    ): Result<PedalStoreDetails> = remoteStorage.getPedalStoreDetailsById(detailsId)


    override fun savePedalStoreState(
        pedalStoreState: PedalStoreState?,
    ) {
        _pedalStoreState.value = pedalStoreState
    }


    override fun getSavedPedalStoreState(): Flow<PedalStoreState?> =
        _pedalStoreState.asStateFlow()

}
