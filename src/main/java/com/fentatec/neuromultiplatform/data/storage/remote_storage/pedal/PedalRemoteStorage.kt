/*
 * Contract for pedals on the server: lookup by id or by creator, plus create, update and delete by
 * object id.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.pedal

import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedal
import com.fentatec.neuromultiplatform.data.parse.entity.ParsePedalResponse
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList

interface PedalRemoteStorage {
    /**
     * A lookup by id also returns a list of responses, not a single one.
     */
    suspend fun getPedalById(pedalId: String): Result<ImmutableList<ParsePedalResponse>>
    suspend fun getPedalsByCreatorId(creatorId: String): Result<ImmutableList<ParsePedalResponse>>
    suspend fun create(pedal: ParsePedal): Result<String>
    suspend fun update(pedal: ParsePedal, objectId: String): Result<String>
    suspend fun delete(objectId: String): Result<String>
}
