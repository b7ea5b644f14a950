/*
 * Adapts a flow of stored preset lists into a flow of domain preset lists for one user; each
 * collect call subscribes to the upstream and converts every list through
 * PresetsByParentCollector.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.LibraryPresetDBTO
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.community.User
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PresetsByParentFlow(private val upstream: Flow<ImmutableList<LibraryPresetDBTO>>,
        private val user: User) : Flow<ImmutableList<Preset>> {
    override suspend fun collect(collector: FlowCollector<ImmutableList<Preset>>) {
        upstream.collect(PresetsByParentCollector(collector, user))
    }
}
