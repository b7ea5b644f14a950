/*
 * Contract for loading one pedal store details record by its id as a domain PedalStoreDetails.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalStoreDetails

import com.fentatec.neuromultiplatform.domain.entities.PedalStoreDetails
import com.fentatec.neuromultiplatform.infrastructure.result.Result

interface PedalStoreDetailsRemoteStorage {
    suspend fun getPedalStoreDetailsById(detailsId: String): Result<PedalStoreDetails>
}
