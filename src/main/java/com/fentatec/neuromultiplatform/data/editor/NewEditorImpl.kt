/*
 * Keeps a pedal editor's state in two mutable maps: parameter values keyed by sending id, and
 * editor elements keyed by element id. Each change mutates those maps directly, through side
 * effects or through the update scope, and then calls syncPagesWithElementsMap. That method
 * refreshes every element from the values and builds a new instance, whose constructor applies the
 * optional filter and walks the page tree with the public updateElements extension. Successive
 * instances pass along the same mutable maps, so an older instance observes later writes; only
 * resetToDefaults starts from new copies.
 */
package com.fentatec.neuromultiplatform.data.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalCombinedParameterDescription
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.EditorElementValue
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorPage
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.collections.immutable.toPersistentList
import kotlinx.collections.immutable.toImmutableList

/**
 * The primary constructor takes the mutable maps as given, so syncPagesWithElementsMap can hand
 * the same value and element maps to the next instance. defaultEditorElementsMap is carried
 * unchanged across instances and is what resetToDefaults copies from. The default for
 * pedalParameterValueMap starts each parameter at its description's defaultValue.
 */
internal class NewEditorImpl private constructor(
    override val productId: Int,
    private val fullPages: ImmutableList<NewEditorPage>,
    private val pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
    private val pedalParameterValueMap: MutableMap<String, Long> =
        pedalParameterDescriptionMap.mapValues { it.value.defaultValue }.toMutableMap(),
    override val sideEffects: Map<String, List<Effect>>?,
    private val filter: ((Map<String, NewEditorElement>, Map<String, Long>) -> Map<String, NewEditorElement>)?,
    override val allEditorElementsMap: MutableMap<String, NewEditorElement>,
    override val defaultEditorElementsMap: ImmutableMap<String, NewEditorElement>,
    override val combinedParameters: Map<String, PedalCombinedParameterDescription>,
) : NewEditor {
    // Builds fresh state from the inputs, so later edits never touch the caller's
    // allEditorElements. defaultEditorElementsMap becomes an immutable snapshot of the starting
    // elements, and every parameter starts at its defaultValue.
    constructor(
        productId: Int,
        pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
        combinedParametersMap: Map<String, PedalCombinedParameterDescription>,
        allEditorElements: Map<String, NewEditorElement>,
        fullPages: ImmutableList<NewEditorPage>,
        filter: ((Map<String, NewEditorElement>, Map<String, Long>) -> Map<String, NewEditorElement>)?,
        sideEffects: Map<String, List<Effect>>?,
    ) : this(
        productId = productId,
        fullPages = fullPages,
        pedalParameterDescriptionMap = pedalParameterDescriptionMap,
        pedalParameterValueMap = pedalParameterDescriptionMap.mapValues { it.value.defaultValue }.toMutableMap(),
        sideEffects = sideEffects,
        filter = filter,
        allEditorElementsMap = allEditorElements.toMutableMap(),
        defaultEditorElementsMap = allEditorElements.toImmutableMap(),
        combinedParameters = combinedParametersMap,
    )

    // Created once per instance and bound to this instance's maps, so writes made through update()
    // land in the same maps that syncPagesWithElementsMap then reads.
    private val update: NewEditorUpdateScope = editorUpdateScope()

    // Computed once at construction. With a filter, the filter decides which elements exist for
    // pages: any id missing from its result is dropped from pages below. Without a filter this is
    // the very allEditorElementsMap object, not a copy.
    override val currentEditorElementsMap: Map<String, NewEditorElement> =
        filter?.invoke(allEditorElementsMap, pedalParameterValueMap)
            ?: allEditorElementsMap

    // Built eagerly: each page's content is refreshed against the current values. Because
    // updateElements writes each refreshed element back, building pages also updates
    // currentEditorElementsMap, and so allEditorElementsMap when there is no filter.
    override val pages: ImmutableList<NewEditorPage> =
        fullPages
            .map { page ->
                page.copy(
                    content =
                        page.content.updateElements(
                            // the filter's result is a mutable copy; without a filter this is allEditorElementsMap
                            currentEditorElementsMap as MutableMap<String, NewEditorElement>,
                            pedalParameterValueMap,
                            pedalParameterDescriptionMap,
                        ),
                )
            }.toPersistentList()

    override val parameters: Map<String, PedalParameterDescription>
        get() = pedalParameterDescriptionMap

    // Returns the live mutable map typed as read-only; later updates on this editor or on a
    // derived one show through it.
    override val valueMap: Map<String, Long>
        get() = pedalParameterValueMap

    // Applies the change to the shared maps, then returns a new editor built from them; the
    // receiver's own pages are not rebuilt.
    override fun <T : Any> updateEditorElementValue(
        elementId: String,
        updatedEditorElement: NewEditorElement?,
        updatedValue: EditorElementValue<T>,
    ): NewEditor {
        updateEditorElementValueImpl(elementId, updatedEditorElement, updatedValue)
        return syncPagesWithElementsMap()
    }

    // Starts over in new maps from defaultEditorElementsMap and each parameter's defaultValue, so
    // the result no longer shares state with this editor or earlier ones; sideEffects and the
    // filter carry over.
    override fun resetToDefaults(): NewEditor =
        NewEditorImpl(
            productId = productId,
            fullPages = fullPages,
            pedalParameterDescriptionMap = pedalParameterDescriptionMap,
            pedalParameterValueMap = pedalParameterDescriptionMap.mapValues { it.value.defaultValue }.toMutableMap(),
            sideEffects = sideEffects,
            filter = filter,
            allEditorElementsMap = defaultEditorElementsMap.toMutableMap(),
            defaultEditorElementsMap = defaultEditorElementsMap,
            combinedParameters = combinedParameters,
        )

    // Runs the caller's block against the shared scope, so several element and value writes are
    // batched and pages are rebuilt only once, afterwards.
    override fun update(scope: NewEditorUpdateScope.() -> Unit): NewEditor {
        update.scope()
        return syncPagesWithElementsMap()
    }

    override fun updateValueMap(newValueMap: Map<String, Long>): NewEditor {
        // Merges rather than replaces: ids absent from newValueMap keep their value, and new ids
        // are added. No side effects are applied to these writes.
        newValueMap.forEach { (id, value) ->
            pedalParameterValueMap[id] = value
        }
        // Refreshes every element in map order; setValue on an entry replaces the value without
        // structural change, so the iteration stays valid. An element refreshed later sees the
        // already refreshed earlier ones through editorElements, and syncPagesWithElementsMap then
        // runs the same refresh over the map once more.
        allEditorElementsMap.entries.forEach { entry ->
            val updatedElement = entry.value.updateFromPedalParameterValues(
                editorElements = allEditorElementsMap,
                valueMap = pedalParameterValueMap,
                pedalParameterDescriptionMap = pedalParameterDescriptionMap,
            )
            entry.setValue(updatedElement)
        }
        return syncPagesWithElementsMap()
    }

    // True only for the product ids listed below; any other id gives false.
    override fun hasEngines(): Boolean =
        when (productId) {
            240 -> true
            241 -> true
            242 -> true
            243 -> true
            244 -> true
            245 -> true
            246 -> true
            247 -> true
            249 -> true
            260 -> true
            262 -> true
            263 -> true
            264 -> true
            280 -> true
            281 -> true
            else -> false
        }

    // Both return a snapshot copy, so later writes to the live maps do not show in the result.
    override fun allElementMapToImmutable(): ImmutableMap<String, NewEditorElement> = allEditorElementsMap.toImmutableMap()

    override fun currentElementMapToImmutable(): ImmutableMap<String, NewEditorElement> = currentEditorElementsMap.toImmutableMap()

    // -- impl helper functions -- //

    private fun <T : Any> updateEditorElementValueImpl(
        elementId: String,
        updatedEditorElement: NewEditorElement?,
        updatedValue: EditorElementValue<T>,
    ) {
        // A null element leaves the element map as is; only the value part below is applied.
        updatedEditorElement?.let { allEditorElementsMap[elementId] = updatedEditorElement }
        // A value with no pedal form leaves the value map untouched and triggers no side effects.
        // Otherwise the value is stored under the sending id before the side effects run, and
        // those effects may then overwrite other ids.
        updatedValue.toPedalValue()?.let { pedalValue ->
            pedalParameterValueMap[updatedValue.sendingInfoId] = pedalValue
            sideEffects?.apply(updatedValue.sendingInfoId, pedalValue)
        }
        // a preset selection also writes the preset's stored control values
        if (updatedEditorElement is NewEditorElement.Control.ControlPresetSelector) {
            // The preset writes come after the side effects, so for a control id written by both,
            // the preset's value wins. If no preset has an itemIndex equal to the selection,
            // nothing is written.
            val selection = updatedEditorElement.value.value
            updatedEditorElement.presetMap.firstOrNull { it.itemIndex == selection }?.controlPresetValueList?.forEach {
                pedalParameterValueMap[it.controlId] = it.controlPedalValue
            }
        }
    }

    // Refreshes every element against the current values in place, then hands the same maps to a
    // new instance whose constructor applies the filter and rebuilds pages.
    private fun syncPagesWithElementsMap(): NewEditor {
        val newCurrentEditorElements =
            updateElements(
                allEditorElementsMap,
                pedalParameterValueMap,
                pedalParameterDescriptionMap,
            )

        return NewEditorImpl(
            productId = productId,
            fullPages = fullPages,
            pedalParameterDescriptionMap = pedalParameterDescriptionMap,
            pedalParameterValueMap = pedalParameterValueMap,
            sideEffects = sideEffects,
            filter = filter,
            allEditorElementsMap = newCurrentEditorElements,
            defaultEditorElementsMap = defaultEditorElementsMap,
            combinedParameters = combinedParameters,
        )
    }

    private fun updateElements(
        elements: MutableMap<String, NewEditorElement>,
        sendingInfoIdToPedalValueMap: Map<String, Long>,
        pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
    ): MutableMap<String, NewEditorElement> {
        // Writes each refreshed element back under its own id while iterating. This relies on
        // every key equalling its element's id, so the write replaces an existing value without
        // structural change. Elements later in the order see the refreshed earlier ones.
        elements.entries.forEach { (_, element) ->
            elements[
                element.id,
            ] =
                element.updateFromPedalParameterValues(
                    editorElements = elements,
                    valueMap = sendingInfoIdToPedalValueMap,
                    pedalParameterDescriptionMap = pedalParameterDescriptionMap,
                )
        }

        // Returns the same map object it was given, not a copy.
        return elements
    }

    // Looks up the effects registered for the sending id that just changed and writes their
    // results straight into pedalParameterValueMap. Writes are not chained, so an affected
    // control's own effects are not applied. Effects run in list order, so a later effect on the
    // same control overrides an earlier one.
    private fun Map<String, List<Effect>>.apply(
        sendingInfoId: String,
        pedalValue: Long,
    ) {
        // A sending id with no registered effects changes nothing.
        val effects = this[sendingInfoId] ?: return
        effects.forEach { effect ->
            when (effect.effectType) {
                // RESET sets the affected control to 0 whatever the new value is. EQUAL copies it,
                // so a pedalValue of 3 makes the affected control 3.
                EffectType.RESET -> pedalParameterValueMap[effect.affectedControlId] = 0
                EffectType.EQUAL -> pedalParameterValueMap[effect.affectedControlId] = pedalValue
                else ->
                    effect.valueMap[pedalValue]?.let {
                        // Any other type maps through the effect's valueMap; if the new value has
                        // no entry, the affected control keeps its value.
                        pedalParameterValueMap[
                            effect.affectedControlId,
                        ] = it
                    }
            }
        }
    }

    // Both scope methods only write the maps; nothing is rebuilt until the caller of the scope
    // syncs.
    private fun editorUpdateScope(): NewEditorUpdateScope =
        object : NewEditorUpdateScope {
            override fun <T : Any> updateEditorElementValue(
                elementId: String,
                updatedEditorElement: NewEditorElement?,
                updatedValue: EditorElementValue<T>,
            ) {
                updateEditorElementValueImpl(elementId, updatedEditorElement, updatedValue)
            }

            override fun updatePedalValue(
                id: String,
                value: Long,
            ) {
                // A raw write: unlike updateEditorElementValue, no side effects or preset values
                // follow.
                pedalParameterValueMap[id] = value
            }
        }
}


private fun ImmutableList<NewEditorElement>.updateElements(
    editorElementMap: Map<String, NewEditorElement>,
): ImmutableList<NewEditorElement> {
    val removedElements: MutableList<String> = mutableListOf()

    // Recursively update the elements nested in blocks and segments.
    return map { element ->
        when {
            !editorElementMap.containsKey(element.id) -> {
                removedElements.add(element.id)
                element
            }

            else -> {
                when (element) {
                    is NewEditorElement.Block -> {
                        element.copy(
                            title = when (val t = element.title) {
                                is NewEditorElement.Block.Title.Switch -> {
                                    t.copy(
                                        switch = editorElementMap[t.switch.id] as? NewEditorElement.Control.Switch
                                            ?: error("Switch ${t.switch.id} not found in map")
                                    )
                                }

                                else -> t
                            },
                            content = element.content.updateElements(editorElementMap)
                        )
                    }
                    is NewEditorElement.Control.Segments -> {
                        val newControl = editorElementMap[element.id] as? NewEditorElement.Control.Segments
                            ?: error("Segments ${element.id} not found in map")
                        element.copy(
                            value = newControl.value,
                            pages = element.pages.mapIndexed { index, page ->
                                page.copy(
                                    content = page.content.updateElements(editorElementMap),
                                    enabled = newControl.pages[index].enabled
                                )
                            }.toImmutableList()
                        )
                    }
                    is NewEditorElement.Segments -> {
                        val newControl = editorElementMap[element.id] as? NewEditorElement.Segments
                            ?: error("Segments ${element.id} not found in map")
                        element.copy(
                            pages = element.pages.mapIndexed { index, page ->
                                page.copy(
                                    content = page.content.updateElements(editorElementMap),
                                    enabled = newControl.pages[index].enabled
                                )
                            }.toImmutableList()
                        )
                    }
                    else -> {
                        editorElementMap[element.id] ?: error("Control ${element.id} not found in map")
                    }
                }
            }
        }
    }.filterNot { removedElements.contains(it.id) }.toImmutableList()
}

/**
 * Walks one level of page content, recursing into blocks and segment pages, and returns a rebuilt
 * list. It also mutates editorElementMap: every element it meets is refreshed and stored back.
 * Elements whose id is missing from the map are dropped from the result, together with their
 * nested content.
 */
fun ImmutableList<NewEditorElement>.updateElements(
    editorElementMap: MutableMap<String, NewEditorElement>,
    sendingInfoIdToPedalValueMap: Map<String, Long>,
    pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
): ImmutableList<NewEditorElement> {
    // Ids gathered here are filtered out after mapping; map keeps a missing element in place only
    // so it can be removed afterwards.
    val removedElements: MutableList<String> = mutableListOf()

    return map { element ->
        when {
            !editorElementMap.containsKey(element.id) -> {
                removedElements.add(element.id)
                element
            }
            else -> {
                // Update from pedal parameter value first before recursively updating nested elements
                editorElementMap[element.id]?.updateFromPedalParameterValues(
                    editorElementMap,
                    sendingInfoIdToPedalValueMap,
                    pedalParameterDescriptionMap
                )?.let { editorElementMap[element.id] = it }
                // Structure, such as nested content and page lists, comes from element, the list
                // entry; state such as values and enabled flags comes from the refreshed map
                // entry. For a block, the map's block is kept, but its content is replaced by the
                // rebuilt content of the list entry.
                when (element) {
                    is NewEditorElement.Block -> {
                        (editorElementMap[element.id] as NewEditorElement.Block?
                            ?: error("Block ${element.title} not found in map")).copy(
                            content = element.content.updateElements(
                                editorElementMap,
                                sendingInfoIdToPedalValueMap,
                                pedalParameterDescriptionMap
                            ),
                        )
                    }
                    is NewEditorElement.Control.Segments -> {
                        // A map entry of another type throws IllegalStateException via error.
                        val newControl = editorElementMap[element.id] as? NewEditorElement.Control.Segments
                            ?: error("Segments ${element.id} not found in map")
                        // Enabled flags are paired by page index, so the map's control must have
                        // at least as many pages as the list entry; for example, page 2 takes
                        // newControl.pages[2].enabled.
                        element.copy(
                            value = newControl.value,
                            pages = element.pages.mapIndexed { index, page ->
                                page.copy(
                                    content = page.content.updateElements(
                                        editorElementMap,
                                        sendingInfoIdToPedalValueMap,
                                        pedalParameterDescriptionMap
                                    ),
                                    enabled = newControl.pages[index].enabled
                                )
                            }.toImmutableList()
                        )
                    }
                    is NewEditorElement.Segments -> {
                        val newControl = editorElementMap[element.id] as? NewEditorElement.Segments
                            ?: error("Segments ${element.id} not found in map")
                        // Works as for Control.Segments, except that the link button, not a value,
                        // is taken from the map's element.
                        element.copy(
                            linkButton = newControl.linkButton,
                            pages = element.pages.mapIndexed { index, page ->
                                page.copy(
                                    content = page.content.updateElements(
                                        editorElementMap,
                                        sendingInfoIdToPedalValueMap,
                                        pedalParameterDescriptionMap
                                    ),
                                    enabled = newControl.pages[index].enabled
                                )
                            }.toImmutableList()
                        )
                    }
                    else -> {
                        // Leaf elements are replaced wholesale by their refreshed map entry.
                        editorElementMap[element.id] ?: error("Control ${element.id} not found in map")
                    }
                }
            }
        }
    }.filterNot { removedElements.contains(it.id) }.toImmutableList()
}
