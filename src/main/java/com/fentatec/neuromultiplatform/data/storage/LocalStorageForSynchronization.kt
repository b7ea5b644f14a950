/*
 * Generic Realm-backed store for one family of RealmObject types, exposing queries as Flows and
 * running writes inside single Realm transactions. Reified inline members let the subtype chosen
 * at the call site pick the Realm class, while results stay typed as Local. Most writes turn
 * exceptions into Result.Error through toError, but updateObjectId and deleteAllObjects let them
 * propagate.
 */
package com.fentatec.neuromultiplatform.data.storage

import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.query
import io.realm.kotlin.types.RealmObject
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

open class LocalStorageForSynchronization<Local : RealmObject>(
    private val realmConfiguration: RealmConfiguration
) {
    /**
     * Opened on first access. Later calls reuse this Realm, and lazy's default locking stops
     * concurrent first calls from opening it twice.
     */
    val realm by lazy { getLocalStorageForSynchronizationRealm() }

    // The synchronization realm is always started from scratch.
    private fun getLocalStorageForSynchronizationRealm(): Realm {
        Realm.deleteRealm(realmConfiguration)
        return Realm.open(realmConfiguration)
    }

    /**
     * Re-emits the matching object on each change, so the same object can arrive many times. No
     * match emits null.
     */
    inline fun <reified InnerLocal : Local> getObjectByID(objectId: String): Flow<Local?> {
        return realm
            .query<InnerLocal>("id = $0", objectId)
            .asFlow()
            .map { change -> change.list.firstOrNull() }
    }

    /**
     * parameter is a whole query string with a $0 placeholder, e.g. "name = $0", with
     * parameterValue bound to it.
     */
    inline fun <reified InnerLocal : Local> getObjectByParameter(
        parameter: String,
        parameterValue: String
    ): Flow<ImmutableList<Local>> {
        return realm
            .query<InnerLocal>(parameter, parameterValue)
            .asFlow()
            .map { change -> change.list.toImmutableList() }
    }

    suspend fun <InnerLocal : Local> addObject(item: InnerLocal): Result<Unit> {
        return try {
            // No UpdatePolicy means a duplicate primary key throws, and that becomes Result.Error.
            realm.write { copyToRealm(item) }
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e.toError())
        }
    }

    suspend inline fun <reified InnerLocal : Local> updateObjects(objects: ImmutableList<InnerLocal>): Result<String> {
        return try {
            realm.write {
                // Upserts every object inside one transaction, so one failure rolls all of them
                // back.
                objects.forEach { copyToRealm(it, UpdatePolicy.ALL) }
            }
            Result.Success("Success")
        } catch (e: Exception) {
            Result.Error(e.toError())
        }
    }

    suspend inline fun <reified InnerLocal : Local> updateObjectId(oldId: String, newObject: InnerLocal) {
        realm.write {
            // Delete and insert share a transaction, so the old id is gone only if the new object
            // is stored.
            query<InnerLocal>("id = $0", oldId).first().find()?.let { delete(it) }
            copyToRealm(newObject, UpdatePolicy.ALL)
        }
    }

    suspend inline fun <reified InnerLocal : Local> deleteObjectById(objectId: String): Result<String> {
        return try {
            // An id with no match deletes nothing and still returns Success(objectId).
            realm.write { delete(query<InnerLocal>("id = $0", objectId).find()) }
            Result.Success(objectId)
        } catch (e: Exception) {
            Result.Error(e.toError())
        }
    }

    suspend inline fun <reified InnerLocal : Local> deleteAllObjects() {
        realm.write {
            delete(query<InnerLocal>().find())
        }
    }
}
