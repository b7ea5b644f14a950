/*
 * Decodes a pedal type JSON with one page, one block and two knobs into an editor, then checks the
 * scaling between stored parameter values and 0..100 knob values in both directions, and the
 * parametric send bytes built from a changed value.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.domain.entities.editor.NewEditorElement
import com.fentatec.neuromultiplatform.infrastructure.communication.getParametricSendCommand
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals

/** A pedal type JSON becomes an editor; a turned knob changes its parameter and the bytes sent for it. */
class PedalDtoEditorTest {
    /**
     * Builds one parametersForSending entry with range 0..max; here gain fills sendAll bits 0..7
     * and freq bits 8..23, together the 24 of sendAllBitSize.
     */
    private fun param(id: String, max: Int, default: Int, index: Int, sendType: String, bitIndex: Int, bits: Int) =
        """{"id":"$id","minValue":0,"maxValue":$max,"defaultValue":$default,
            "parametricSend":{"index":$index,"sendType":"$sendType"},"sendAll":{"bitIndex":$bitIndex,"bitSize":$bits}}"""

    /**
     * Builds a knob with display range 0..100 whose sendingInfoId ties it to the parameter of the
     * same id.
     */
    private fun knob(name: String, id: String) =
        """"$id":{"type":"knob","name":"$name","value":{"sendingInfoId":"$id","minValue":0,"maxValue":100}}"""

    private val json = """{
        "minAppVersion":{"iOS":"1","android":"1","desktop":"1"},"minPedalFirmwareVersion":"1",
        "id":"test","productId":900,"name":"Test","shortName":"T","subName":"","color":"#000000",
        "imageUrl":"","imageSmallUrl":"",
        "presetEditor":{"pages":[{"id":"main","title":"Main","elements":[{"type":"block","key":"knobs"}]}],
            "blocks":[{"id":"knobs","title":null,"separated":true,"elements":[{"type":"control","key":"gain"},{"type":"control","key":"freq"}]}],
            "controls":{${knob("Gain", "gain")},${knob("Freq", "freq")}}},
        "hardwareOptionsEditor":{"page":[],"blocks":[],"controls":{}},
        "pedalStructure":{"sendAllBitSize":24,"presetMemorySlotsAmount":4,"availableConnectionTypes":["usb_hid"],
            "parametersForSending":[${param("gain", 255, 51, 1, "8bitSigned", 0, 8)},${param("freq", 65535, 0, 2, "16bit", 8, 16)}],
            "hardwareOptionsParametersForSending":[],
            "hardwareOptionsReadType":{"type":"sa24xsa270","length":1,"responseOffset":0},
            "midiMapStructure":{"userMapAddressHex":"0","unassignedIndex":0,"controls":[]}},
        "aboutPedal":{"about":"","photos":[],"videos":[]}
    }"""

    @Test
    fun knobChangeReachesParameterBytes() {
        val editor = neuroDefaultJson.decodeFromString(PedalDto.serializer(), json).toEditor()
        // The JSON has one page whose only element is the knobs block, so single() fails on any
        // other shape.
        val block = editor.pages.single().content.single() as NewEditorElement.Block
        val gain = block.content[0] as NewEditorElement.Control.Knob
        // stored 51 of 0..255 shows as 20 of 0..100
        assertEquals(20f, gain.value.value)

        val freq = editor.currentEditorElementsMap["freq"] as NewEditorElement.Control.Knob
        // freq 50 of 0..100 maps to 50/100 × 65535 = 32767.5, and the expected 32767 drops the
        // half, while gain keeps its stored 51.
        val changed = editor.updateEditorElementValue("freq", null, freq.value.copy(value = 50f))
        assertEquals(mapOf("gain" to 51L, "freq" to 32767L), changed.valueMap)

        val sendInfo = changed.parameters.getValue("freq").parametricSend!!
        val bytes = sendInfo.getParametricSendCommand(changed.valueMap.getValue("freq").toInt()).bytes()
        // 'p', then the send index 2, then 32767 = 0x7FFF as two bytes, high byte first.
        assertContentEquals(byteArrayOf('p'.code.toByte(), 2, 0x7F, 0xFF.toByte()), bytes)
    }
}
