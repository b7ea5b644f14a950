/*
 * Sealed key hierarchy that splits read lookups (by id pair, local id, creator, or all by creator)
 * from writes addressed by one pedal id.
 */
package com.fentatec.neuromultiplatform.data.store.pedal

sealed class PedalKey {
    sealed class Read : PedalKey() {
        data class ByPedalId(val localId: String, val remoteId: String) : Read()
        data class ByLocalPedalId(val localId: String) : Read()
        data class ByCreatorId(val creatorId: String) : Read()
        /**
         * Same field as ByCreatorId, yet a different class, so the two keys never compare equal.
         */
        data class ReadAll(val creatorId: String) : Read()
    }

    sealed class Write : PedalKey() {
        data class ById(val pedalId: String) : Write()
    }
}
