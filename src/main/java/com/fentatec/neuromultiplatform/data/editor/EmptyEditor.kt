/*
 * Implements NewEditor as a single object with no content: productId is 0, every collection is
 * empty and sideEffects is null. Each update, reset and value-map method ignores its arguments and
 * returns this same object, so a chain of updates stays on the empty editor. The immutable-map
 * conversions copy the empty element maps.
 */
package com.fentatec.neuromultiplatform.data.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalCombinedParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorPage
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toImmutableMap

object EmptyEditor : NewEditor {
    override fun <T : Any> updateEditorElementValue(
        elementId: String,
        updatedEditorElement: NewEditorElement?,
        updatedValue: EditorElementValue<T>
    ): NewEditor {
        return this
    }

    override val productId: Int
        get() = 0
    override val pages: ImmutableList<NewEditorPage>
        get() = persistentListOf()
    override val parameters: Map<String, PedalParameterDescription>
        get() = emptyMap()
    override val combinedParameters: Map<String, PedalCombinedParameterDescription>
        get() = emptyMap()
    override val valueMap: Map<String, Long>
        get() = emptyMap()
    /**
     * Null rather than an empty map, so readers of sideEffects must handle the null case even
     * here.
     */
    override val sideEffects: Map<String, List<Effect>>?
        get() = null
    override val defaultEditorElementsMap: ImmutableMap<String, NewEditorElement>
        get() = persistentMapOf()
    /**
     * Each access builds a new empty mutable map, so nothing written into it is kept.
     */
    override val allEditorElementsMap: Map<String, NewEditorElement>
        get() = mutableMapOf()
    override val currentEditorElementsMap: Map<String, NewEditorElement>
        get() = mutableMapOf()

    override fun resetToDefaults(): NewEditor {
        return this
    }

    /**
     * The scope lambda is never invoked, so any changes made inside it never happen.
     */
    override fun update(scope: (updateScope: NewEditorUpdateScope) -> Unit): NewEditor {
        return this
    }

    override fun updateValueMap(newValueMap: Map<String, Long>): NewEditor {
        return this
    }

    override fun hasEngines(): Boolean {
        // Because productId is fixed at 0 and none of the listed ids is 0, this always returns
        // false for the empty editor.
        return productId == 240 || productId == 241 || productId == 242 || productId == 243 ||
            productId == 244 || productId == 245 || productId == 246 || productId == 247 ||
            productId == 249 || productId == 260 || productId == 262 || productId == 263 ||
            productId == 264
    }

    override fun allElementMapToImmutable(): ImmutableMap<String, NewEditorElement> {
        return allEditorElementsMap.toImmutableMap()
    }

    override fun currentElementMapToImmutable(): ImmutableMap<String, NewEditorElement> {
        return currentEditorElementsMap.toImmutableMap()
    }
}
