package com.fentatec.neuromultiplatform.data.repo.firmwareUpdate

import com.fentatec.neuro.multiplatform.MR
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.infrastructure.file.SharedFileReader

class FirmwareUpdateRepo(
    private val hardwareSetup: HardwareSetup,
    private val api: FirmwareUpdateApi,
    private val forcePedalType: Int?
) {
    class RawFloat {
        var dvalue: Double = 0.0
            set(newValue) {
                field = newValue
                // Raw bits keep the exact NaN payload. Writing bytes directly never updates
                // dvalue.
                bytes = java.lang.Double.doubleToRawLongBits(newValue).toByteArray()
            }

        var bytes = ByteArray(8)
    }

    // Undoes the rolling XOR obfuscation: the key starts at 1, grows by one per byte
    // and wraps back to 1 once it passes 127.
    fun decodeFile(fileContent: String): String {
        // The text is re-encoded as UTF-8 first. ASCII input stays ASCII after the XOR because bit
        // 7 is never touched.
        val rawBytes = fileContent.encodeToByteArray()
        val outputBytes = ByteArray(rawBytes.size)
        // The key stays between 1 and 127, so only the low seven bits ever change. Bytes 0 to 126
        // use keys 1 to 127, and byte 127 uses key 1 again.
        var rotater: UByte = 1u
        for (i in rawBytes.indices) {
            val input = rawBytes[i].toUByte()
            val outA = input xor rotater
            outputBytes[i] = outA.toByte()
            rotater++
            if (rotater > 127.toUByte()) {
                rotater = 1u
            }
        }
        return outputBytes.decodeToString()
    }

    fun getFirmwareFile(pid: Int): String? = SharedFileReader().run {
        // An unknown pid returns null rather than throwing. Pid 261 maps to the SA260A resource.
        when (pid) {
            163 -> readFileResourceAsText(MR.files.SA163_Reflex_1_2)
            164 -> readFileResourceAsText(MR.files.SA164_Hub_1_21_1)
            220 -> readFileResourceAsText(MR.files.SA220_Multiwave_1_5)
            221 -> readFileResourceAsText(MR.files.SA221_Multiwave_Bass_1_5)
            223 -> readFileResourceAsText(MR.files.SA223_Manta_1_8)
            224 -> readFileResourceAsText(MR.files.SA224_Stingray_1_8)
            225 -> readFileResourceAsText(MR.files.SA225_Dimension_1_6)
            226 -> readFileResourceAsText(MR.files.SA226_Orbital_1_6)
            227 -> readFileResourceAsText(MR.files.SA227_OFD_1_5)
            228 -> readFileResourceAsText(MR.files.SA228_OFD_Bass_1_5)
            240 -> readFileResourceAsText(MR.files.SA240_Mercury_5_0)
            241 -> readFileResourceAsText(MR.files.SA241_Lunar_5_0)
            242 -> readFileResourceAsText(MR.files.SA242_Gemini_5_0)
            243 -> readFileResourceAsText(MR.files.SA243_Vertigo_5_0)
            244 -> readFileResourceAsText(MR.files.SA244_LALady_4_5)
            245 -> readFileResourceAsText(MR.files.SA245_Kingmaker_4_5)
            246 -> readFileResourceAsText(MR.files.SA246_Aftershock_4_5)
            247 -> readFileResourceAsText(MR.files.SA247_True_Spring_1_13)
            248 -> readFileResourceAsText(MR.files.SA248_Spectrum_Filter_1_11)
            249 -> readFileResourceAsText(MR.files.SA249_C4_Synth_1_22_6)
            250 -> readFileResourceAsText(MR.files.SA250_Ultrawave_1_10_8)
            251 -> readFileResourceAsText(MR.files.SA251_Ultrawave_Bass_1_10_5)
            252 -> readFileResourceAsText(MR.files.SA252_Atlas_1_12_1)
            260 -> readFileResourceAsText(MR.files.SA260_Nemesis_243_25_2)
            261 -> readFileResourceAsText(MR.files.SA260A_Nemesis_244_27_3)
            262 -> readFileResourceAsText(MR.files.SA262_Ventris_1_31_2)
            263 -> readFileResourceAsText(MR.files.SA263_Collider_1_16_3)
            264 -> readFileResourceAsText(MR.files.SA264_Encounter_1_22_1)
            270 -> readFileResourceAsText(MR.files.SA270_EQ2_1_21_2)
            280 -> readFileResourceAsText(MR.files.SA280_Artifakt_175_4)
            else -> null
        }
    }

    fun checkSaxfProductMatch(saxfFileContent: String, productId: Int): Boolean {
        val fileContent = when {
            // A "START_DATA" marker means the content is already plain text, so it is not decoded
            // again.
            saxfFileContent.contains("START_DATA") -> saxfFileContent
            else -> decodeFile(saxfFileContent)
        }
        val patchPid = fileContent.contains("PRODUCT_ID=$productId")
        return patchPid
    }
}
