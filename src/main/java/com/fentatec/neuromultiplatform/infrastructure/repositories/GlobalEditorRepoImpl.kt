/*
 * Holds at most one open global editor in memory and publishes it as a StateFlow. setCurrentEditor
 * replaces it unconditionally. The update methods replace it only when the open editor's pedal or
 * preset id equals the given one, and closeEditor clears it when both given ids match. Nothing is
 * persisted, so each new instance starts with no editor.
 */
package com.fentatec.neuromultiplatform.infrastructure.repositories

import com.fentatec.neuromultiplatform.domain.entities.editor.GlobalEditor
import com.fentatec.neuromultiplatform.domain.interfaces.GlobalEditorRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GlobalEditorRepoImpl : GlobalEditorRepo {
    private val _currentEditor = MutableStateFlow<GlobalEditor?>(value = null)

    /**
     * Read-only view, so only this class's methods can change the editor.
     */
    override val currentEditor: StateFlow<GlobalEditor?> get() = _currentEditor.asStateFlow()

    override suspend fun setCurrentEditor(globalEditor: GlobalEditor) {
        _currentEditor.value = globalEditor
    }

    override suspend fun updateEditorByPedalId(
        pedalId: String,
        globalEditor: GlobalEditor,
    ) {
        val current = _currentEditor.value
        // With no editor open, current is null, the comparison is false and the update is ignored
        // rather than opening an editor.
        if (current?.pedalId == pedalId) {
            _currentEditor.value = globalEditor
        }
    }

    override suspend fun updateEditorByPresetId(
        presetId: String,
        globalEditor: GlobalEditor,
    ) {
        val current = _currentEditor.value
        if (current?.presetId == presetId) {
            _currentEditor.value = globalEditor
        }
    }

    override suspend fun closeEditor(
        pedalId: String?,
        presetId: String?,
    ) {
        val current = _currentEditor.value
        if (current != null) {
            // A null id matches any open editor.
            val matchesPedal = pedalId == null || current.pedalId == pedalId
            val matchesPreset = presetId == null || current.presetId == presetId
            // For example, closeEditor(null, null) closes any open editor, while closeEditor("p1",
            // null) closes it only if its pedalId is "p1".
            if (matchesPedal && matchesPreset) {
                _currentEditor.value = null
            }
        }
    }
}
