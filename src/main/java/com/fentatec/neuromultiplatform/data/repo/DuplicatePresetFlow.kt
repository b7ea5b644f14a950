/*
 * Wraps a flow of stored presets so that collecting it yields their duplicates; nothing runs until
 * collect is called, and each collect call subscribes to the upstream again.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.LibraryPresetDBTO
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.community.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DuplicatePresetFlow(private val upstream: Flow<LibraryPresetDBTO?>,
        private val user: User) : Flow<Preset?> {
    override suspend fun collect(collector: FlowCollector<Preset?>) {
        upstream.collect(DuplicatePresetCollector(collector, user))
    }
}
