/*
 * Delegates to the preset's toDBTO extension from a suspend function, returning a
 * LibraryPresetDBTO.
 */
package com.fentatec.neuromultiplatform.data.store.preset

import com.fentatec.neuromultiplatform.data.db.models.LibraryPresetDBTO

internal suspend fun presetToDbto(output: CommonPreset): LibraryPresetDBTO {

    return output.toDBTO()
}
