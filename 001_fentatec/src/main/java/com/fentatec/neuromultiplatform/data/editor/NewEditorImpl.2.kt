package com.fentatec.neuromultiplatform.data.editor

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorPage
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Rebuilds the tree with the map as the source of current state. Structure and nesting come from
 * this list, while values and page enablement come from the map entry with the same id. Elements
 * whose id is absent from the map are dropped at every depth.
 */
private fun ImmutableList<NewEditorElement>.updateElements(
    editorElementMap: Map<String, NewEditorElement>,
): ImmutableList<NewEditorElement> {
    val removedElements: MutableList<String> = mutableListOf()

    // Recursively update the elements nested in blocks and segments.
    return map { element ->
        when {
            // The element is returned unchanged only as a placeholder; the filterNot at the end
            // removes it, along with any nested content.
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
                                    // A title switch must be in the map as a Switch, otherwise
                                    // this throws.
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
                        // Pages are paired by index, here and in every Segments branch below. The
                        // map entry needs at least as many pages as this element, or the lookup
                        // throws IndexOutOfBoundsException.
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
                        // Plain controls are replaced wholesale by the map entry.
                        editorElementMap[element.id] ?: error("Control ${element.id} not found in map")
                    }
                }
            }
        }
    }.filterNot { removedElements.contains(it.id) }.toImmutableList()
}

/**
 * Writes pedal-updated elements back into the map. Entries change in place for the caller and for
 * later lookups in the same pass.
 */
fun ImmutableList<NewEditorElement>.updateElements(
    editorElementMap: MutableMap<String, NewEditorElement>,
    sendingInfoIdToPedalValueMap: Map<String, Long>,
    pedalParameterDescriptionMap: Map<String, PedalParameterDescription>,
): ImmutableList<NewEditorElement> {
    val removedElements: MutableList<String> = mutableListOf()

    return map { element ->
        when {
            // Dropped elements are never passed to updateFromPedalParameterValues.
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
                // Unlike the private overload, a Block here starts from the map entry, so its
                // updated title and other fields are kept. A non-null entry that is not a Block
                // fails the cast with ClassCastException instead of reaching the error call.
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
                        val newControl = editorElementMap[element.id] as? NewEditorElement.Control.Segments
                            ?: error("Segments ${element.id} not found in map")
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
                        // Unlike the private overload, Segments also take linkButton from the map
                        // entry.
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
                        editorElementMap[element.id] ?: error("Control ${element.id} not found in map")
                    }
                }
            }
        }
    }.filterNot { removedElements.contains(it.id) }.toImmutableList()
}
