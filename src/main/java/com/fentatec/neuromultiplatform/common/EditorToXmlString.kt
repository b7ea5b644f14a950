/*
 * Serializes preset metadata and parameter values into tab-indented XML text under a neuro_preset
 * root. Three public entry points serve an editor, a Preset paired with an editor, and a plain
 * value map, and all of them pass the same seven info fields and a value map to buildXmlString.
 * That function writes a fixed info block with the text fields escaped, then hands the values to
 * createValueLines. createValueLines chooses by product id: either it writes the map as it is, or
 * createModulatorControlLines first packs the external control settings into one extra value.
 */
package com.fentatec.neuromultiplatform.common

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.Preset

/**
 * Uses the editor's current valueMap as the parameter values, while every info field comes from
 * the caller.
 */
fun NewEditor.toXmlString(
    productId: Int,
    pedalTypeName: String,
    effectName: String,
    description: String,
    presetName: String,
    ownerId: String,
    originalCreatorId: String
): String {
    return buildXmlString(
        productId,
        pedalTypeName,
        effectName,
        description,
        presetName,
        ownerId,
        originalCreatorId,
        valueMap
    )
}

/**
 * The info fields come from this preset but the values come from the given editor, and nothing
 * here checks that both refer to the same product.
 */
fun Preset.toXmlString(editor: NewEditor): String {
    val productId = pedalInfo.productId
    val pedalTypeName = pedalInfo.name
    val effectName = pedalInfo.effectName
    // A null description becomes an empty description element rather than being left out.
    val description = description ?: ""
    val presetName = name
    val ownerId = owner.id
    val originalCreatorId = originalCreatorId

    return buildXmlString(
        productId,
        pedalTypeName,
        effectName,
        description,
        presetName,
        ownerId,
        originalCreatorId,
        editor.valueMap
    )
}

fun Map<String, Long>.toXmlString(
    productId: Int,
    pedalTypeName: String,
    effectName: String,
    description: String,
    presetName: String,
    ownerId: String,
    originalCreatorId: String
): String {
    return buildXmlString(
        productId,
        pedalTypeName,
        effectName,
        description,
        presetName,
        ownerId,
        originalCreatorId,
        this
    )
}

private fun buildXmlString(
    productId: Int,
    pedalTypeName: String,
    effectName: String,
    description: String,
    presetName: String,
    ownerId: String,
    originalCreatorId: String,
    valueMap: Map<String, Long>
): String {
    // Every element is followed by a newline, and version is always written as 1; productId is not
    // escaped because it is an Int.
    val xmlString = buildString {
        append("<neuro_preset>")
        append('\n')
        append("\t<info>")
        append('\n')
        append("\t\t<version>1</version>")
        append('\n')
        append("\t\t<product_id>$productId</product_id>")
        append('\n')
        append("\t\t<name>${pedalTypeName.escapeXmlText()}</name>")
        append('\n')
        append("\t\t<subname>${effectName.escapeXmlText()}</subname>")
        append('\n')
        append("\t\t<description>${description.escapeXmlText()}</description>")
        append('\n')
        append("\t\t<preset_name>${presetName.escapeXmlText()}</preset_name>")
        append('\n')
        append("\t\t<preset_owner>${ownerId.escapeXmlText()}</preset_owner>")
        append('\n')
        append("\t\t<original_creator_id>${originalCreatorId.escapeXmlText()}</original_creator_id>")
        append('\n')
        append("\t</info>")
        append('\n')

        // The value elements follow the info block directly as children of neuro_preset, one
        // element per map entry.
        val valueLines = createValueLines(productId, valueMap)
        append(valueLines)

        append("</neuro_preset>")
        append('\n')
    }
    return xmlString
}

/**
 * Replaces each of the five predefined XML entity characters one character at a time, so an
 * existing "&amp;" is escaped again. Example: a<b becomes a&lt;b.
 */
private fun String.escapeXmlText(): String {
    return buildString {
        for (c in this@escapeXmlText) {
            when (c) {
                '&' -> append("&amp;")
                '<' -> append("&lt;")
                '>' -> append("&gt;")
                '"' -> append("&quot;")
                '\'' -> append("&apos;")
                else -> append(c)
            }
        }
    }
}

private fun createValueLines(
    productId: Int,
    valueMap: Map<String, Long>
): String {
    return buildString {
        // Products 240, 241 and 242 share the MODULATOR layout, 243 uses VERTIGO and 260 uses
        // NEMESIS; every other product writes the map unchanged, apart from the routing_mode shift
        // below.
        when (productId) {
            240 -> {
                val valueLines = createModulatorControlLines(
                    controlMode = ExtControlModeType.MODULATOR,
                    valueMap = valueMap
                )
                append(valueLines)
            }
            241 -> {
                val valueLines = createModulatorControlLines(
                    controlMode = ExtControlModeType.MODULATOR,
                    valueMap = valueMap
                )
                append(valueLines)
            }
            242 -> {
                val valueLines = createModulatorControlLines(
                    controlMode = ExtControlModeType.MODULATOR,
                    valueMap = valueMap
                )
                append(valueLines)
            }
            243 -> {
                val valueLines = createModulatorControlLines(
                    controlMode = ExtControlModeType.VERTIGO,
                    valueMap = valueMap
                )
                append(valueLines)
            }
            260 -> {
                val valueLines = createModulatorControlLines(
                    controlMode = ExtControlModeType.NEMESIS,
                    valueMap = valueMap
                )
                append(valueLines)
            }
            else -> {
                valueMap.entries.forEach { mutableEntry ->
                    val id = mutableEntry.key
                    // Products 263 and 264 store routing_mode values below 2 shifted up by 2
                    val value = if (
                        productId == 263
                        || productId == 264
                        ) {
                        if (id == "routing_mode" && mutableEntry.value < 2) {
                            mutableEntry.value + 2
                        } else {
                            mutableEntry.value
                        }
                    } else {
                        mutableEntry.value
                    }
                    // Keys become tag names as they stand, and values are written as decimal
                    // numbers in the map's iteration order.
                    append("\t<" + id + '>' + value + "</" + id + '>')
                    append('\n')
                }
            }
        }
    }
}

private fun createModulatorControlLines(
    controlMode: ExtControlModeType,
    valueMap: Map<String, Long>
): String {
    // A setting missing from the map counts as 0, which leaves its bits clear in the packed value.
    val enableExternal = valueMap[controlMode.enableId] ?: 0L
    val syncMidiClock = valueMap[controlMode.syncMidiClockId] ?: 0L
    val controlDestination = valueMap[controlMode.controlDestId] ?: 0L
    val extControlSource = valueMap[controlMode.controlSourceId] ?: 0L

    val additionalItems = combineExtControlModeModulator(
        controlMode = controlMode,
        enableExternal = enableExternal,
        syncMidiClock = syncMidiClock,
        controlDestination = controlDestination,
        extControlSource = extControlSource
    )

    // Adding the pair overwrites any entry already stored under extControlModeId, so the packed
    // value replaces it and no duplicate element is written.
    val allItems = valueMap + additionalItems

    return buildString {
        allItems.entries.forEach { mutableEntry ->
            val id = mutableEntry.key
            val value = mutableEntry.value

            append("\t<" + id + '>' + value + "</" + id + '>')
            append('\n')
        }
    }
}

// Packs the external control settings into a single byte: bit 0 enable, bits 1-2 MIDI clock sync,
// bits 3-4 control destination, bits 5+ control source.
private fun combineExtControlModeModulator(
    controlMode: ExtControlModeType,
    enableExternal: Long,
    syncMidiClock: Long,
    controlDestination: Long,
    extControlSource: Long
): Pair<String, Long> {
    // Example: enable 1, sync 1, destination 2 and source 3 give 1 + 2 + 16 + 96 = 115; toUByte
    // keeps only the low 8 bits, so the result always lies between 0 and 255.
    val combinedValue = (enableExternal.shl(0) or syncMidiClock.shl(1) or controlDestination.shl(3) or extControlSource.shl(5)).toUByte()
    return controlMode.extControlModeId to combinedValue.toLong()
}
