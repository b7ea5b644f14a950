/*
 * Realm write block that maps each visibility config to its database form and upserts it with
 * UpdatePolicy.ALL, overwriting any stored row with the same key. Every config is written, with no
 * check against what is already stored.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.pedal_type

import com.fentatec.neuromultiplatform.domain.entities.PedalVisibilityConfig
import com.fentatec.neuromultiplatform.domain.entities.toDBTO

import io.realm.kotlin.MutableRealm
import io.realm.kotlin.UpdatePolicy

import kotlinx.collections.immutable.ImmutableList

internal class PedalVisibilityConfigsWriteBlock(
    private val configs: ImmutableList<PedalVisibilityConfig>
) : (MutableRealm) -> Unit {
    override fun invoke(writeBlocking: MutableRealm) {
        for (config in configs) {
            writeBlocking.copyToRealm(config.toDBTO(), UpdatePolicy.ALL)
        }
    }
}
