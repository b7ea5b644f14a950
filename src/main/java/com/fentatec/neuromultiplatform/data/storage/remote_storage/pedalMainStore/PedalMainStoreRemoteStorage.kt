/*
 * Contract for loading the main pedal store entries; unlike most storages here, it returns a plain
 * List.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalMainStore

import com.fentatec.neuromultiplatform.domain.entities.PedalMainStoreInfo
import com.fentatec.neuromultiplatform.infrastructure.result.Result

interface PedalMainStoreRemoteStorage {
    suspend fun getMainStore(): Result<List<PedalMainStoreInfo>>
}
