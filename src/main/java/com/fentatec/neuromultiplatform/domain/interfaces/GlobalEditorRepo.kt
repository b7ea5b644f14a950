/*
 * Holds one current GlobalEditor as a StateFlow, which suspend calls set, update by pedal or
 * preset id, or close.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.editor.GlobalEditor
import kotlinx.coroutines.flow.StateFlow

interface GlobalEditorRepo {

    val currentEditor: StateFlow<GlobalEditor?>

    suspend fun setCurrentEditor(globalEditor:GlobalEditor)
    suspend fun updateEditorByPedalId(pedalId:String, globalEditor:GlobalEditor)
    suspend fun updateEditorByPresetId(presetId:String, globalEditor:GlobalEditor)
    /**
     * Both ids default to null, so it can be called with either id, both or neither.
     */
    suspend fun closeEditor(pedalId:String? = null, presetId:String? = null)
}
