/*
 * Turns a preset's or editor's parameters into the byte form the pedal repository builds. A Preset
 * is first converted into an editor by the editor repository. Both paths then pass the editor's
 * parameters and value map to the same repository call. The Swift variants re-express those bytes
 * as an immutable list of unsigned bytes.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.EditorRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import kotlinx.collections.immutable.toImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPresetParamsAsByteArrayUseCase: KoinComponent {
    private val pedalRepo: PedalRepo = get()
    private val editorRepo: EditorRepo = get()

    /**
     * Both overloads pass isHubParamsExcluded = true, so a preset and an editor with the same
     * parameters and values yield the same bytes.
     */
    fun execute(preset: Preset): ByteArray = editorRepo.getEditorFromPreset(preset).let {
        pedalRepo.getPresetParamsAsByteArray(
            parameters = it.parameters,
            valueMap = it.valueMap,
            isHubParamsExcluded = true
        )
    }

    fun execute(editor: NewEditor): ByteArray = pedalRepo.getPresetParamsAsByteArray(
        parameters = editor.parameters,
        valueMap = editor.valueMap,
        isHubParamsExcluded = true,
    )

    // Unsigned bytes for the Swift side
    @OptIn(ExperimentalUnsignedTypes::class)
    fun executeSwift(preset: Preset) = execute(preset).toUByteArray().map { it }.toImmutableList()

    /**
     * Each signed byte becomes the unsigned value with the same bits, so -1 turns into 255 and 127
     * stays 127.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    fun executeSwift(editor: NewEditor) = execute(editor).toUByteArray().map { it }.toImmutableList()
}
