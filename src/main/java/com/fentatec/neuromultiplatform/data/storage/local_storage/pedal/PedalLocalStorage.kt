/*
 * Declares the local store for pedal records: lookups by id or creator return Flows, while every
 * write is a suspend function, some reporting their outcome as a Result.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.pedal

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.data.db.models.PedalTypeDBTO
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface PedalLocalStorage {

    /**
     * Emits null while no stored pedal has this id.
     */
    fun getPedalById(pedalId: String): Flow<PedalDBTO?>

    fun getPedalsByCreatorId(creatorId: String): Flow<ImmutableList<PedalDBTO>>

    suspend fun addPedal(pedal: PedalDBTO): Result<Unit>
    /**
     * Batch write that takes the whole list at once; its Result carries a String, unlike the
     * Result of Unit from addPedal.
     */
    suspend fun update(pedals: ImmutableList<PedalDBTO>): Result<String>
    suspend fun updatePedalTypes(pedalTypeList: ImmutableList<PedalTypeDBTO>)
    suspend fun updateId(pedal: PedalDBTO, newId: String)

    suspend fun markPedalAsDeleted(pedal: PedalDBTO)

    suspend fun deleteById(pedalId: String): Result<String>

    suspend fun deleteAll()

    suspend fun clear()

}
