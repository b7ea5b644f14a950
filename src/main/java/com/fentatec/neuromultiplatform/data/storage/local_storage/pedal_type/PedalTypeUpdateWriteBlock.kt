/*
 * Realm write block that upserts pedal types and skips any whose stored copy already matches. One
 * query loads every stored row whose id appears in the incoming list, and the rows are indexed by
 * id. Only new or changed entries are then copied with UpdatePolicy.ALL.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.pedal_type

import com.fentatec.neuromultiplatform.data.db.models.PedalTypeDBTO

import io.realm.kotlin.MutableRealm
import io.realm.kotlin.UpdatePolicy

import kotlinx.collections.immutable.ImmutableList

internal class PedalTypeUpdateWriteBlock(
    private val pedalTypeList: ImmutableList<PedalTypeDBTO>,
) : (MutableRealm) -> Unit {

    override fun invoke(realm: MutableRealm) {
        val newPedalTypeId = pedalTypeList.map { it.id }
        // One positional placeholder ($0, $1, ...) per id; the ids are passed as query arguments
        val oldPedalTypes = realm.query(
            PedalTypeDBTO::class,
            "id IN { ${newPedalTypeId.indices.joinToString(", ") { "\$$it" }} }",
            *newPedalTypeId.toTypedArray()
        )
            .find()
            .associateBy { it.id }

        for (pedalType in pedalTypeList) {
            val oldPedalType = oldPedalTypes[pedalType.id]
            if (oldPedalType != null) {
                // Matching rows are skipped so they are not rewritten; a match is decided by
                // isEquals, not by ==.
                if (pedalType.isEquals(oldPedalType)) continue
            }
            realm.copyToRealm(pedalType, UpdatePolicy.ALL)
        }
    }
}
