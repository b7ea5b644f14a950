/*
 * Builds an editor for a stored preset by decoding the pedal's JSON description, fetched by
 * product id, and applying values flattened from the preset's XML. Products 263 and 264 have their
 * routing mode adjusted first. A missing pedal or a null result from applying the values yields
 * EmptyEditor.
 */
package com.fentatec.neuromultiplatform.data.extensions

import com.fentatec.neuromultiplatform.data.editor.EmptyEditor
import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.toEditor
import com.fentatec.neuromultiplatform.data.parse.parseXmlToMap
import com.fentatec.neuromultiplatform.data.parse.toValueMapFromXmlMap
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.usecases.pedal.GetPedalJsonByProductIdUseCase
import kotlinx.serialization.decodeFromString

fun Preset.toNewEditor(): NewEditor {
    val pedal = GetPedalJsonByProductIdUseCase().execute(this.pedalInfo.productId)
    // Without JSON for this product id, no parsing happens and EmptyEditor is returned.
    if (pedal !== null) {
        val jsonRig = pedal
        val rigMap = parseXmlToMap(this.preset)
        val valueMap = rigMap.toValueMapFromXmlMap().toMutableMap()
        // Products 263 and 264 store the routing mode shifted by 2
        if (this.pedalInfo.productId == 263 || this.pedalInfo.productId == 264) {
            val mode = valueMap["routing_mode"]
            // The routing_mode key wins when present. The legacy mode key is read only when
            // routing_mode is absent, and then both keys get the shifted value, so mode 3 becomes
            // routing_mode 1 and mode 1. Values below 2 are left unchanged.
            when {
                mode !== null -> {
                    val modeInt = mode.toInt()
                    if (modeInt >= 2) {
                        valueMap["routing_mode"] = (modeInt - 2).toLong()
                    }
                }

                else -> {
                    val legacyMode = valueMap["mode"]
                    if (legacyMode !== null) {
                        val modeInt = legacyMode.toInt()
                        if (modeInt >= 2) {
                            valueMap["routing_mode"] = (modeInt - 2).toLong()
                            valueMap["mode"] = (modeInt - 2).toLong()
                        }
                    }
                }
            }
        }
        val jsonParsed = neuroDefaultJson.decodeFromString<PedalDto>(jsonRig)
        val editor = jsonParsed.toEditor().updateValueMap(valueMap)
        if (editor !== null) {
            return editor
        }
    }
    return EmptyEditor
}
