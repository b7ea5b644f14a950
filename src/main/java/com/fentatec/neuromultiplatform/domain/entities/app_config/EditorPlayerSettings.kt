/*
 * Editor player state, with the counter defaulting to zero and shown to true.
 */
package com.fentatec.neuromultiplatform.domain.entities.app_config

data class EditorPlayerSettings(
    val editorPlayerUpdateCount: Int = 0,
    val isEditorPlayerShowed: Boolean = true
)
