/*
 * Declares the editor contract that NewEditorImpl implements: callers hold one editor and replace
 * it with the instance each update, reset or value-map change returns. update runs a whole block
 * of writes on a NewEditorUpdateScope and rebuilds the pages once, after the block ends.
 */
package com.fentatec.neuromultiplatform.data.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalCombinedParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorPage
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap

/**
 * A pedal's sound editor: its pages of elements and the pedal parameter values behind them. Every
 * change returns the editor to use from then on.
 */
interface NewEditor {
    val productId: Int
    val pages: ImmutableList<NewEditorPage>
    val parameters: Map<String, PedalParameterDescription>
    val combinedParameters: Map<String, PedalCombinedParameterDescription>
    /**
     * Current pedal value per parameter id; NewEditorImpl starts each entry at the parameter's
     * defaultValue.
     */
    val valueMap: Map<String, Long>
    /**
     * Keyed by the parameter whose change triggers the effects; null means no parameter has any.
     */
    val sideEffects: Map<String, List<Effect>>?
    val defaultEditorElementsMap: ImmutableMap<String, NewEditorElement>
    val allEditorElementsMap: Map<String, NewEditorElement>
    /**
     * allEditorElementsMap narrowed by the optional filter against current values; NewEditorImpl
     * builds pages from this map.
     */
    val currentEditorElementsMap: Map<String, NewEditorElement>

    fun <T : Any> updateEditorElementValue(
        elementId: String,
        updatedEditorElement: NewEditorElement?,
        updatedValue: EditorElementValue<T>,
    ): NewEditor

    fun resetToDefaults(): NewEditor
    fun update(scope: NewEditorUpdateScope.() -> Unit): NewEditor
    fun updateValueMap(newValueMap: Map<String, Long>): NewEditor
    /**
     * NewEditorImpl returns true only for a fixed set of product ids.
     */
    fun hasEngines(): Boolean
    fun allElementMapToImmutable(): ImmutableMap<String, NewEditorElement>
    fun currentElementMapToImmutable(): ImmutableMap<String, NewEditorElement>
}

/** The changes one NewEditor.update block makes before the editor is rebuilt. */
interface NewEditorUpdateScope {
    fun <T : Any> updateEditorElementValue(
        elementId: String,
        updatedEditorElement: NewEditorElement?,
        updatedValue: EditorElementValue<T>,
    )

    /**
     * Writes one raw value, skipping side effects and preset values.
     */
    fun updatePedalValue(id: String, value: Long)
}
