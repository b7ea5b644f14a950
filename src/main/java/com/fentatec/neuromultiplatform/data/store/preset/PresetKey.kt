/*
 * Sealed keys split preset lookups into reads, by preset, parent or owner id, and writes, by
 * preset id only.
 */
package com.fentatec.neuromultiplatform.data.store.preset

sealed class PresetKey {
    sealed class Read: PresetKey() {
        data class ByPresetId(val presetId: String): Read()
        data class ByParentId(val parentId: String): Read()
        data class ByOwnerId(val ownerId: String): Read()
    }

    sealed class Write: PresetKey() {
        data class ById(val presetId: String): Write()
    }
}
