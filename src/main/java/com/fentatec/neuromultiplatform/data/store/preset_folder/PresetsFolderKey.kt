/*
 * Sealed keys split folder lookups into reads, by folder local id or parent id, and writes, by
 * local id only.
 */
package com.fentatec.neuromultiplatform.data.store.preset_folder

sealed class PresetsFolderKey {
    sealed class Read: PresetsFolderKey() {
        data class ByFolderId(val localId: String): Read()
        data class ByParentId(val parentId: String): Read()
    }

    sealed class Write: PresetsFolderKey() {
        data class ById(val localId: String): Write()
    }
}
