/*
 * Keeps pedals and their pedal types in a local Realm database named "Pedal", built on the shared
 * synchronization storage base. Reads return Flows, and most writes return a Result. Pedal types
 * are written through updatePedalTypes before addPedal links a pedal to its stored type.
 * markPedalAsDeleted only flags a row and saves it, while deleteById, deleteAll and clear remove
 * rows.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.pedal

import com.fentatec.neuromultiplatform.data.db.models.PedalDBTO
import com.fentatec.neuromultiplatform.data.db.models.PedalTypeDBTO
import com.fentatec.neuromultiplatform.data.storage.LocalStorageForSynchronization
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal_type.PedalTypeUpdateWriteBlock
import com.fentatec.neuromultiplatform.infrastructure.realm.createRealmConfiguration
import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import io.realm.kotlin.UpdatePolicy
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.Flow

/**
 * The schema holds both classes because a pedal refers to its pedal type inside the same realm.
 */
internal class PedalLocalStorageImpl : LocalStorageForSynchronization<PedalDBTO>(
    createRealmConfiguration(name = "Pedal", schema = setOf(PedalDBTO::class, PedalTypeDBTO::class))
), PedalLocalStorage {
    override fun getPedalById(pedalId: String): Flow<PedalDBTO?> = getObjectByID<PedalDBTO>(pedalId)

    /**
     * The creator id is bound as the $0 query argument rather than pasted into the query text.
     */
    override fun getPedalsByCreatorId(creatorId: String): Flow<ImmutableList<PedalDBTO>> =
        getObjectByParameter<PedalDBTO>("creatorId = $0", creatorId)

    // The pedal's type is stored already (updatePedalTypes): it is updated in place, in the same
    // write that adds the pedal, where a second copy of its key would make the write fail.
    override suspend fun addPedal(pedal: PedalDBTO): Result<Unit> = try {
        // apply changes the caller's own object, so afterwards its pedalType is the copy now held
        // by the realm.
        realm.write { copyToRealm(pedal.apply { pedalType = pedalType?.let { copyToRealm(it, UpdatePolicy.ALL) } }) }
        Result.Success(Unit)
    } catch (e: Exception) {
        // Any exception thrown in the write, including a duplicate key, is caught here and
        // returned as an error.
        Result.Error(e.toError())
    }

    override suspend fun update(pedals: ImmutableList<PedalDBTO>): Result<String> = updateObjects(pedals)

    override suspend fun updatePedalTypes(pedalTypeList: ImmutableList<PedalTypeDBTO>) {
        realm.write(PedalTypeUpdateWriteBlock(pedalTypeList))
    }

    // The row keeps its local id and takes the remote id.
    override suspend fun updateId(pedal: PedalDBTO, newId: String) =
        updateObjectId(pedal.id, pedal.apply { remoteId = newId })

    override suspend fun markPedalAsDeleted(pedal: PedalDBTO) {
        // The caller's object is flagged in place and then saved through the normal update path.
        updateObjects(persistentListOf(pedal.apply { isDeleted = true }))
    }

    override suspend fun deleteById(pedalId: String): Result<String> = deleteObjectById<PedalDBTO>(pedalId)

    override suspend fun deleteAll() = deleteAllObjects<PedalDBTO>()

    /**
     * Inside the write block, deleteAll() is the one on the mutable realm, so it removes pedal
     * types as well as pedals.
     */
    override suspend fun clear() = realm.write { deleteAll() }
}
