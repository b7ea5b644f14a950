/*
 * Declares the local store for the pedal type catalog and pedal visibility configs; most reads
 * return Flows, and every write is a suspend function.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.pedal_type

import com.fentatec.neuromultiplatform.data.db.models.PedalTypeDBTO
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.PedalVisibilityConfig
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface PedalTypeLocalStorage {
    fun getPedalCatalog(): Flow<ImmutableList<PedalTypeDBTO>>

    /**
     * Unlike getPedalCatalog, yields domain PedalType values in a map keyed by an Int rather than
     * the stored DBTO list.
     */
    fun getLocalPedalCatalog(): Flow<Map<Int, PedalType>>

    fun getPedalTypeById(pedalTypeId: String): Flow<PedalTypeDBTO?>

    fun getPedalTypeByName(pedalName: String): Flow<PedalTypeDBTO?>

    fun getPedalVisibilityConfigs(): Flow<ImmutableList<PedalVisibilityConfig>>

    suspend fun updatePedalVisibilityConfigs(configs: ImmutableList<PedalVisibilityConfig>)

    /**
     * Neither suspend nor a Flow, so it answers once on the calling thread; null means no result
     * for that productId.
     */
    fun getPedalJsonByProductId(productId: Int): String?

    fun getLocalPedalTypeByProductId(productId: Int): PedalType?

    suspend fun update(pedalType: PedalTypeDBTO): Result<String>

    suspend fun update(pedalTypeList: ImmutableList<PedalTypeDBTO>): Result<String>

    suspend fun delete(pedalTypeId: String): Result<String>

    suspend fun deleteAll()

    suspend fun clear()

}
