/*
 * Declares how a NewEditor is built from a preset, a pedal, or a product id together with raw
 * pedal bytes.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.Preset
import kotlinx.collections.immutable.ImmutableList

interface EditorRepo {

    fun getEditorFromPreset(preset: Preset): NewEditor
    /**
     * Unlike getEditorFromPreset, this may return null, so callers must handle it.
     */
    fun getEditorFromPedal(pedal: Pedal): NewEditor?
    suspend fun getEditorFromPedalTypeByProductId(productId:Int, pedalData:ImmutableList<Byte>):NewEditor?

}
