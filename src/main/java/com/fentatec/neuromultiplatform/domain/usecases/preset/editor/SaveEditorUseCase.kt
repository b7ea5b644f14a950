/*
 * Saves editor state with its pedal type, name, description and optional settings by forwarding
 * every argument in order to the preset repository, which reports success or failure as a Result.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.editor

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.LibraryPresetsRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SaveEditorUseCase: KoinComponent {

    private val presetRepo: LibraryPresetsRepo = get()

    /**
     * Nullable arguments are passed on as null, not replaced with defaults here.
     */
    suspend fun execute(
        editor: NewEditor,
        pedalType: PedalType,
        newPresetName: String,
        description: String,
        sampleUrl: String?,
        defaultClipId: Int?,
        isCabSimEnabled: Boolean?,
        inputLevel: Float?
    ): Result<Unit> = presetRepo.saveEditor(editor,pedalType,newPresetName,description,sampleUrl,defaultClipId,isCabSimEnabled, inputLevel)
}
