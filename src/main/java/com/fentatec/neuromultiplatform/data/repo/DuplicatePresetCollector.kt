/*
 * Turns each stored preset emitted upstream into a copy for the given user and passes it
 * downstream, one output per input; a null input, or a conversion that yields null, is forwarded
 * as null rather than skipped.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.LibraryPresetDBTO
import com.fentatec.neuromultiplatform.data.db.models.toEntity
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.community.User
import com.fentatec.neuromultiplatform.infrastructure.analytics.generateUniqueID
import kotlinx.coroutines.flow.FlowCollector

class DuplicatePresetCollector(private val downstream: FlowCollector<Preset?>,
        private val user: User) : FlowCollector<LibraryPresetDBTO?> {
    /**
     * A preset named "Mix" becomes "Mix (Copy)", and clearing synchronized marks the copy as not
     * yet synced.
     */
    override suspend fun emit(value: LibraryPresetDBTO?) {
        val selectPreset: LibraryPresetDBTO? = value
        // Copy of the stored preset under a fresh id, keeping its parent
        val duplicate: Preset? = selectPreset?.toEntity(user)?.copy(
            id = generateUniqueID(),
            name = selectPreset.name + " (Copy)",
            parentId = selectPreset.parentId,
            synchronized = false
        )
        downstream.emit(value = duplicate)
    }
}
