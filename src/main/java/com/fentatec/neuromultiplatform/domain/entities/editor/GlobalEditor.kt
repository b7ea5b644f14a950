package com.fentatec.neuromultiplatform.domain.entities.editor

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.usecases.editor.EditorScreenArgs
import kotlinx.datetime.Clock

/**
 * lastModified is set in epoch seconds at construction, and copy() keeps the old value unless it
 * is passed.
 */
data class GlobalEditor(
    // holds all args for current editor view
    val editorArgs: EditorScreenArgs,
    // holds all full editor data in runtime
    val editor: NewEditor,
    val preset: Preset?,
    val pedalId: String?,
    val presetId: String?,
    val lastModified: Long = Clock.System.now().epochSeconds
) {
    /**
     * Empty string when there is no preset.
     */
    val presetName: String
        get() = preset?.name ?: ""
}
