/*
 * Converts each emitted list of stored presets into an immutable list of domain presets for the
 * given user and forwards it, so downstream receives exactly one list per upstream list.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.LibraryPresetDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.community.User
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.FlowCollector

class PresetsByParentCollector(private val downstream: FlowCollector<ImmutableList<Preset>>,
        private val user: User) : FlowCollector<ImmutableList<LibraryPresetDBTO>> {
    override suspend fun emit(value: ImmutableList<LibraryPresetDBTO>) {
        // Skips deleted presets and those that cannot be converted
        val presets: ImmutableList<Preset> = value
            .filter { presetDTO -> !presetDTO.isDeleted }
            .mapNotNull { presetDTO -> presetDTO.toEntity(user) }
            .toImmutableList()
        // The surviving presets keep their order, and an empty or fully filtered input still emits
        // an empty list.
        this.downstream.emit(value = presets)
    }
}
