/*
 * Stores library presets and their pedal info in a Realm database named "LibraryPreset" and
 * exposes them as Flows that emit again whenever matching rows change. Every write runs inside
 * realm.write, so each method's changes commit together or not at all. The selected preset id is
 * kept only in memory and never reaches the database.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.preset

import com.fentatec.neuromultiplatform.data.db.models.LibraryPresetDBTO
import com.fentatec.neuromultiplatform.data.db.models.PedalInfoDBTO
import com.fentatec.neuromultiplatform.domain.entities.toError
import com.fentatec.neuromultiplatform.infrastructure.realm.createRealmConfiguration
import com.fentatec.neuromultiplatform.infrastructure.realm.openRealmSafely
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.migration.AutomaticSchemaMigration
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

internal class PresetLocalStorageImpl(migration: AutomaticSchemaMigration) : PresetLocalStorage {
    private val realm = openRealmSafely(
        createRealmConfiguration(
            name = "LibraryPreset",
            schema = setOf(LibraryPresetDBTO::class, PedalInfoDBTO::class),
            migration = migration,
        )
    )

    override val selectedPresetId = MutableStateFlow("")

    override fun setSelectedPresetId(presetId: String) {
        selectedPresetId.value = presetId
    }

    /**
     * Emits null while no row has this id, and emits again when a matching row is added, changed
     * or removed.
     */
    override fun getPreset(presetId: String): Flow<LibraryPresetDBTO?> =
        realm.query(LibraryPresetDBTO::class, "id = \$0", presetId).asFlow().map { it.list.firstOrNull() }

    override fun getPresetsByParentId(parentId: String): Flow<ImmutableList<LibraryPresetDBTO>> =
        realm.query(LibraryPresetDBTO::class, "parentId = \$0", parentId).asFlow().map { it.list.toImmutableList() }

    override fun getPresetsByOwnerId(ownerId: String): Flow<ImmutableList<LibraryPresetDBTO>> =
        realm.query(LibraryPresetDBTO::class, "creatorId = \$0", ownerId).asFlow().map { it.list.toImmutableList() }

    override suspend fun createPreset(preset: LibraryPresetDBTO): Result<Unit> =
        try {
            realm.write { copyToRealm(preset) }
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e.toError())
        }

    override suspend fun update(presets: ImmutableList<LibraryPresetDBTO>): Result<String> =
        try {
            // All presets are upserted in one transaction, so if one copy throws, none of the
            // batch is kept.
            realm.write { presets.forEach { copyToRealm(it, UpdatePolicy.ALL) } }
            Result.Success("Success")
        } catch (e: Exception) {
            Result.Error(e.toError())
        }

    // The row takes the server's object id as its id.
    override suspend fun updateId(preset: LibraryPresetDBTO, newId: String) {
        realm.write {
            // The old row is removed first so that one row remains after the id changes, and both
            // steps share one transaction. A missing old row just means a plain insert. The
            // caller's preset object is given the new id as well.
            query(LibraryPresetDBTO::class, "id = \$0", preset.id).first().find()?.let { delete(it) }
            copyToRealm(preset.apply { id = newId }, UpdatePolicy.ALL)
        }
    }

    override suspend fun markPresetAsDeleted(preset: LibraryPresetDBTO) {
        realm.write { copyToRealm(preset.apply { isDeleted = true }, UpdatePolicy.ALL) }
    }

    override suspend fun deleteById(presetId: String): Result<String> =
        try {
            // Zero matches is not an error: nothing is deleted and the id is still returned as
            // success.
            realm.write { delete(query(LibraryPresetDBTO::class, "id = \$0", presetId)) }
            Result.Success(presetId)
        } catch (e: Exception) {
            Result.Error(e.toError())
        }

    override suspend fun deleteAll() = realm.write { delete(LibraryPresetDBTO::class) }

    /**
     * Inside write, deleteAll resolves to Realm's own method, which empties every class in this
     * realm, PedalInfoDBTO included, while the deleteAll above drops presets only.
     */
    override suspend fun clear() = realm.write { deleteAll() }
}
