/*
 * Builds NewEditor instances from a preset, from a pedal's stored JSON, or from a product id
 * together with a raw pedal byte dump. The last path looks up the pedal type through PedalTypeRepo
 * and decodes its PedalDto JSON into an editor. It then unpacks the dump into per-parameter values
 * with byteArrayToParams and applies them with updateValueMap. Decode and lookup failures yield
 * null instead of throwing.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.extensions.toNewEditor
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.EndianType
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.toEditor
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.EditorRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result

import kotlinx.collections.immutable.ImmutableList

class EditorRepoImpl(
    val pedalTypeRepo: PedalTypeRepo
) : EditorRepo {
    override fun getEditorFromPreset(preset: Preset): NewEditor =
        preset.toNewEditor()

    /**
     * Returns null when the pedal type has no JSON. The inner catch logs the message and JSON,
     * then returns null; runCatching covers anything thrown outside it.
     */
    override fun getEditorFromPedal(pedal: Pedal): NewEditor? =
        runCatching {
            val json = pedal.type.json ?: return null
            try {
                neuroDefaultJson.decodeFromString<PedalDto>(json).toEditor()
            } catch (e: Exception) {
                println("Failed to decode PedalDto: ${e.message}\nJSON: $json")
                e.printStackTrace()
                null
            }
        }.getOrNull()

    override suspend fun getEditorFromPedalTypeByProductId(
        productId: Int,
        pedalData: ImmutableList<Byte>
    ): NewEditor? =
        runCatching {
            // The cast assumes a success result. Any other result throws, and so does an empty
            // list at first(); runCatching turns either into a null editor.
            val result = pedalTypeRepo.getPedalTypeByProductId(productId) as Result.Success<ImmutableList<PedalType>>
            val json = result.value!!.first().json ?: return null
            val editor = neuroDefaultJson.decodeFromString<PedalDto>(json).toEditor()
            // Copies the dump into a fixed 128-byte buffer, so longer input is cut off and shorter
            // input leaves trailing zeros.
            val byteArray = ByteArray(128)
            pedalData.forEachIndexed { idx, b ->
                if (idx < byteArray.size) byteArray[idx] = b
            }
            editor.updateValueMap(byteArrayToParams(editor.parameters, byteArray))
        }.getOrNull()

    /**
     * Maps each parameter id to a Long read from the buffer. Parameters without sendAll, or with a
     * negative bitIndex or a non-positive bitSize, are left out of the map.
     */
    private fun byteArrayToParams(
        parameters: Map<String, PedalParameterDescription>,
        byteArray: ByteArray
    ) = buildMap<String, Long> {
        parameters.forEach { (id, param) ->
            param.sendAll ?: return@forEach
            val bitIndex = param.sendAll.bitIndex
            val bitSize = param.sendAll.bitSize
            if (bitIndex < 0 || bitSize <= 0) return@forEach
            // Byte-aligned sizes are read as whole bytes starting at bitIndex / 8, so any bit
            // offset inside that byte is dropped. Bytes past the buffer count as zero.
            if (bitSize >= 8 && bitSize % 8 == 0) {
                val byteCount = bitSize / 8
                val valueBytes = ByteArray(byteCount)
                for (i in 0 until byteCount) {
                    val srcIdx = (bitIndex / 8) + i
                    // Example: bitIndex 8, bitSize 16. BIG gives buffer[2] shl 8 or buffer[1]; any
                    // other endian gives buffer[1] shl 8 or buffer[2].
                    val destIdx = if (param.sendAll.byteEndianInParam == EndianType.BIG) {
                        (byteCount - 1) - i
                    } else {
                        i
                    }
                    if (srcIdx < byteArray.size) {
                        valueBytes[destIdx] = byteArray[srcIdx]
                    } else {
                        valueBytes[destIdx] = 0
                    }
                }
                // Masking with 0xFF reads each byte as unsigned before shifting, and the result is
                // then clamped to maxValue.
                var value = valueBytes.fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xFF) }
                if (value > param.maxValue) value = param.maxValue
                this[id] = value
                // After clamping, a routing_mode value of 2 or more is stored lowered by 2.
                if (id == "routing_mode" && value >= 2L) {
                    this[id] = value - 2
                }
            } else {
                // Reads the field bit by bit, taking the most significant bit of each byte first.
                // Example: bitIndex 3, bitSize 2 takes bits shifted right by 4 and 3 from byte 0.
                // Bits beyond the buffer are skipped rather than appended.
                var value = 0L
                for (bit in 0 until bitSize) {
                    val byteIdx = (bitIndex + bit) / 8
                    val bitInByte = (bitIndex + bit) % 8
                    if (byteIdx < byteArray.size) {
                        val bitVal = (byteArray[byteIdx].toInt() shr (8 - bitInByte - 1)) and 1
                        value = (value shl 1) or bitVal.toLong()
                    }
                }
                if (value > param.maxValue) value = param.maxValue
                this[id] = value
                if (id == "routing_mode" && value >= 2L) {
                    this[id] = value - 2
                }
            }
        }
    }
}
