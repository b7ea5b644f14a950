/*
 * Loads every record of the PEDAL_MAIN_STORE class through ParseQuery.getAll in pages of 1000 and
 * converts each to a PedalMainStoreInfo with toEntity. Any error passes through unchanged.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.pedalMainStore

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseClass
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalMainStore
import com.fentatec.neuromultiplatform.data.parse.entity.toEntity
import com.fentatec.neuromultiplatform.domain.entities.PedalMainStoreInfo
import com.fentatec.neuromultiplatform.infrastructure.result.Result

class PedalMainStoreRemoteStorageImpl(
    private val parseQuery: ParseQuery,
) : PedalMainStoreRemoteStorage {

    override suspend fun getMainStore(): Result<List<PedalMainStoreInfo>> {

        val result = parseQuery.getAll<ParsePedalMainStore>(
            parseClass = ParseClass.PEDAL_MAIN_STORE,
            pageSize = 1000
        )

        return when (result) {
            is Result.Success -> {
                // The mapped list keeps the order getAll returns, and an empty class yields an
                // empty list.
                val packs = result.value!!
                    .map { it.toEntity() }
                Result.Success(packs)
            }
            is Result.Error -> Result.Error(result.error)
        }
    }
}
