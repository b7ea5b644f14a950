/*
 * Declares the packs contract, in which reads are Flows of DataState-wrapped lists or single packs
 * and changes are suspend calls returning Result. A separate pair of calls saves and observes a
 * stack of PackDetailState values. All read Flows except getSuggestedStorePacks and
 * getSavedPackStack carry a nullable DataState.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.data.repo.PackDetailState
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface PacksRepo {
    /**
     * The outer null is separate from any DataState, so collectors must handle both.
     */
    fun getAllPacks(): Flow<DataState<ImmutableList<Pack>>?>

    /**
     * Not suspend, and null is accepted. The stored stack is observed through getSavedPackStack.
     */
    fun savePackStack(packStack: ImmutableList<PackDetailState>?)
    fun getSavedPackStack(): Flow<ImmutableList<PackDetailState>?>
    fun getPacksWithFilter(): Flow<DataState<ImmutableList<Pack>>?>

    /**
     * Suspends and returns Result, while the pack Flows only observe.
     */
    suspend fun updateAllPacks(includeUnpublished: Boolean): Result<Unit>
    fun getSuggestedPacks(pack: Pack): Flow<DataState<ImmutableList<Pack>>?>
    /**
     * Keyed by a pedal product id rather than a Pack, and its Flow item is never null.
     */
    fun getSuggestedStorePacks(pedalProductId: Int): Flow<DataState<ImmutableList<Pack>>>
    /**
     * Has two null levels, one for the Flow item and one for the Pack inside the DataState.
     */
    fun getPackById(packId: String): Flow<DataState<Pack?>?>

    /**
     * Takes the whole Pack plus creator and product ids alongside the preset id.
     */
    suspend fun addPresetToPack(pack: Pack, presetId: String, creatorId: String, productId: Int): Result<Unit>
    suspend fun removePresetFromPack(pack: Pack, presetId: String, creatorId: String, productId: Int): Result<Unit>
    suspend fun createPack(name: String, description: String): Result<String>
    suspend fun deletePack(id: String): Result<Unit>
    /**
     * One call handles both publishing and unpublishing, selected by publish.
     */
    suspend fun publishPack(id: String, publish: Boolean): Result<Unit>
    suspend fun updatePack(pack: Pack): Result<Unit>
}
