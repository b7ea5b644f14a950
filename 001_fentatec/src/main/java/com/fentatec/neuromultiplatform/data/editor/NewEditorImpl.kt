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

/**
 * Instances built by syncPagesWithElementsMap share the same mutable value map and element map
 * with the instance that built them, so an update also changes what earlier instances report
 * through valueMap and allEditorElementsMap.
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

    private val update: NewEditorUpdateScope = editorUpdateScope()

    // Evaluated once at construction. The filter sees the live maps, and with no filter this is
    // the same map object as allEditorElementsMap.
    override val currentEditorElementsMap: Map<String, NewEditorElement> =
        filter?.invoke(allEditorElementsMap, pedalParameterValueMap)
            ?: allEditorElementsMap

    // Pages are fixed when the instance is built, which is why every mutating call returns a new
    // instance instead of this one.
    override val pages: ImmutableList<NewEditorPage> =
        fullPages
            .map { page ->
                page.copy(
                    content =
                        updateElements(
                            page.content,
                            currentEditorElementsMap,
                            pedalParameterValueMap,
                            pedalParameterDescriptionMap,
                        ),
                )
            }.toPersistentList()

    override val parameters: Map<String, PedalParameterDescription>
        get() = pedalParameterDescriptionMap

    override val valueMap: Map<String, Long>
        get() = pedalParameterValueMap

    override fun <T : Any> updateEditorElementValue(
        elementId: String,
        updatedEditorElement: NewEditorElement?,
        updatedValue: EditorElementValue<T>,
    ): NewEditor {
        updateEditorElementValueImpl(elementId, updatedEditorElement, updatedValue)
        return syncPagesWithElementsMap()
    }

    // Fresh copies of the default values and elements, so the reset instance shares no mutable
    // state with this one.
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

    override fun update(scope: NewEditorUpdateScope.() -> Unit): NewEditor {
        // Updates made in the scope only reach pages and elements once the sync below runs, after
        // the whole block.
        update.scope()
        return syncPagesWithElementsMap()
    }

    override fun updateValueMap(newValueMap: Map<String, Long>): NewEditor {
        newValueMap.forEach { (id, value) ->
            pedalParameterValueMap[id] = value
        }
        // Replacing a value through the entry changes no keys, so iterating while writing is
        // allowed. The sync below then recomputes every element a second time.
        allEditorElementsMap.entries.forEach { entry ->
            val updatedElement = entry.value.updateFromPedalParameterValues(
                allEditorElementElements = allEditorElementsMap,
                sendingInfoIdToPedalValueMap = pedalParameterValueMap,
                pedalParameterDescriptionMap = pedalParameterDescriptionMap,
            )
            entry.setValue(updatedElement)
        }
        return syncPagesWithElementsMap()
    }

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

    override fun allElementMapToImmutable(): ImmutableMap<String, NewEditorElement> = allEditorElementsMap.toImmutableMap()

    override fun currentElementMapToImmutable(): ImmutableMap<String, NewEditorElement> = currentEditorElementsMap.toImmutableMap()

    // -- impl helper functions -- //

    private fun <T : Any> updateEditorElementValueImpl(
        elementId: String,
        updatedEditorElement: NewEditorElement?,
        updatedValue: EditorElementValue<T>,
    ) {
        updatedEditorElement?.let { allEditorElementsMap[elementId] = updatedEditorElement }
        // Side effects run only when the value converts to a pedal value, and after the direct
        // write, so they can override related controls.
        updatedValue.toPedalValue()?.let { pedalValue ->
            pedalParameterValueMap[updatedValue.sendingInfoId] = pedalValue
            sideEffects?.apply(updatedValue.sendingInfoId, pedalValue)
        }
        // a preset selection also writes the preset's stored control values
        if (updatedEditorElement is NewEditorElement.Control.ControlPresetSelector) {
            val selection = updatedEditorElement.value.value_2
            updatedEditorElement.presetMap.firstOrNull { it.itemIndex == selection }?.controlPresetValueList?.forEach {
                pedalParameterValueMap[it.controlId] = it.controlPedalValue
            }
        }
    }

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
        // Assumes each element's id equals its key. Then the write only replaces a value, not a
        // key, during iteration. Elements later in the pass see the already updated earlier
        // elements.
        elements.entries.forEach { (_, element) ->
            elements[
                element.id,
            ] =
                element.updateFromPedalParameterValues(
                    allEditorElementElements = elements,
                    sendingInfoIdToPedalValueMap = sendingInfoIdToPedalValueMap,
                    pedalParameterDescriptionMap = pedalParameterDescriptionMap,
                )
        }

        return elements
    }

    // This is a private extension, not Kotlin's scope function; the two-argument call selects it.
    private fun Map<String, List<Effect>>.apply(
        sendingInfoId: String,
        pedalValue: Long,
    ) {
        // A parameter with no registered effects changes nothing else.
        val effects = this[sendingInfoId] ?: return
        effects.forEach { effect ->
            when (effect.effectType) {
                EffectType.RESET -> pedalParameterValueMap[effect.affectedControlId] = 0
                EffectType.EQUAL -> pedalParameterValueMap[effect.affectedControlId] = pedalValue
                else ->
                    effect.valueMap[pedalValue]?.let {
                        pedalParameterValueMap[
                            effect.affectedControlId,
                        ] = it
                    }
            }
        }
    }

    private fun editorUpdateScope(): NewEditorUpdateScope =
        object : NewEditorUpdateScope {
            override fun <T : Any> updateEditorElementValue(
                elementId: String,
                updatedEditorElement: NewEditorElement?,
                updatedValue: EditorElementValue<T>,
            ) {
                updateEditorElementValueImpl(elementId, updatedEditorElement, updatedValue)
            }

            // Writes the raw value only: no element update, side effects or preset values.
            override fun updatePedalValue(
                id: String,
                value: Long,
            ) {
                pedalParameterValueMap[id] = value
            }
        }
}
