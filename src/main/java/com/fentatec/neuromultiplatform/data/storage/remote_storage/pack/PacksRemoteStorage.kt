/*
 * Contract for reading and changing packs on the server, from listing and publishing them to
 * adding or removing a preset.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.pack

import com.fentatec.neuromultiplatform.data.parse.entity.ParsePack
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

interface PacksRemoteStorage {
    suspend fun getAllPacks(includeUnpublished: Boolean): Result<ImmutableList<Pack>>
    suspend fun getPackById(packId: String): Result<Pack>
    suspend fun addPresetToPack(pack: Pack, presetId: String, creatorId: String, productId: Int): Result<Unit>
    suspend fun removePresetFromPack(pack: Pack, presetId: String, creatorId: String, productId: Int): Result<Unit>
    /**
     * Takes the server-side ParsePack but returns the domain Pack. PacksRemoteStorageImpl reads
     * the pack back after setting its default covers.
     */
    suspend fun createPack(pack: ParsePack): Result<Pack>
    suspend fun deletePack(id: String): Result<Unit>
    suspend fun publishPack(id: String, publish: Boolean): Result<Unit>
    suspend fun updatePack(pack: Pack): Result<Unit>
}
