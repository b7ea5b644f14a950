/*
 * Hands a product id and raw pedal bytes to the injected EditorRepo and returns its nullable
 * editor unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.interfaces.EditorRepo

import kotlinx.collections.immutable.ImmutableList

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetEditorFromPedalTypeByProductIdUseCase : KoinComponent {
    /**
     * Resolved from Koin when this use case is constructed.
     */
    private val editorRepo: EditorRepo = get()
    suspend fun execute(productId: Int, pedalData: ImmutableList<Byte>): NewEditor? {
        return editorRepo.getEditorFromPedalTypeByProductId(productId, pedalData)
    }
}
