/*
 * Declares the preset library contract, in which reads are Flows looked up by preset id or parent
 * id and every change is a suspend call returning Result. Most changes take a preset id, while
 * updatePresetInfo, updatePreset and savePresetAs take a whole Preset.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.XmlPresetData
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow

interface LibraryPresetsRepo {
    /**
     * Observed as a Flow, so the value can change while it is being collected.
     */
    fun getIsFirstSync(): Flow<Boolean>

    /**
     * The Flow item is nullable, so collectors must handle a missing preset.
     */
    fun  getPreset(presetId: String ):Flow<Preset?>
    /**
     * The list itself is nullable, which is distinct from an empty list.
     */
    fun getPresetByParentId(parentId: String): Flow<ImmutableList<Preset>?>
    suspend fun createPreset(preset: Preset): Result<String>

    suspend fun removePreset(presetId: String): Result<String>
    suspend fun renamePreset(presetId: String, newName: String): Result<String>
    suspend fun updatePresetInfo(preset: Preset): Result<Unit>
    suspend fun duplicatePreset(presetId: String): Result<String>
    suspend fun movePreset(presetId: String, newParentId: String): Result<String>
    suspend fun updatePreset(preset: Preset): Result<Unit>
    suspend fun savePresetAs(preset: Preset): Result<Unit>
    /**
     * The last four parameters are nullable, so a sample URL, clip id, cab-sim flag or input level
     * can be passed as null.
     */
    suspend fun saveEditor(editor: NewEditor, pedalType: PedalType, newPresetName: String, description: String, sampleUrl: String?, defaultClipId : Int?, isCabSimEnabled : Boolean?, inputLevel : Float?): Result<Unit>
    /**
     * Accepts null data, and the returned Result reports the outcome.
     */
    suspend fun saveImportedPreset(xmlPresetData: XmlPresetData?): Result<Unit>
}
