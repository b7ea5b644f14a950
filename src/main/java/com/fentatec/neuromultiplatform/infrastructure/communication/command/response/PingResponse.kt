/*
 * Decodes a device's ping reply bytes into a PingResponse. The byte layout is chosen by PingType.
 * parse is the only entry point. Every branch reads the product id from byte 2. Some branches also
 * read a checksum, a preset number and edited flag, or meter levels at fixed offsets. Multi-byte
 * levels are packed big-endian by dataListToLong and scaled by compLevelConvertToDouble, and
 * dataListToDoubleValue multiplies the result by 192. Fields a branch does not fill keep their
 * constructor defaults. parse returns null for NONE or when a frame is below a branch's required
 * length.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication.command.response

import com.fentatec.neuromultiplatform.infrastructure.communication.PingType

/**
 * Holds one decoded ping. Each parse branch fills only its own subset of fields, so unset numbers
 * read 0 or 0.0, unset nullable fields read null, and isBootMode is false.
 */
data class PingResponse(
    val checksum: Int = 0,
    val envLevel: Double = 0.0,
    val compL: Double = 0.0,
    val compR: Double = 0.0,
    val compALevelL: Double = 0.0,
    val compALevelR: Double = 0.0,
    val compBLevelL: Double = 0.0,
    val compBLevelR: Double = 0.0,
    val compAReductionL: Double = 0.0,
    val compAReductionR: Double = 0.0,
    val compBReductionL: Double = 0.0,
    val compBReductionR: Double = 0.0,
    val outputL: Double = 0.0,
    val outputR: Double = 0.0,
    val productId: Int? = null,
    val currentPresetNumber: Int? = null,
    val isPresetEdited : Boolean? = null,
    val isBootMode: Boolean = false
) {
    companion object {
        /**
         * Reads by absolute byte index, so every layout assumes byte 2 holds the product id.
         */
        fun parse(bytes: ByteArray, pingType: PingType): PingResponse? {
            return when (pingType) {
                // No length guard here. Indexes 2, 5 and 6 must exist or indexing throws. The two
                // 4-byte levels fall back to 0.0 and byte 15 to null when the frame is too short.
                PingType.ULTRAWAVE_250_251 -> {

                    val productId = bytes[2].toUByte().toInt().and(0x0FF)
                    val lChecksum = dataListToDoubleValue(bytes, 7, 4)
                    val rChecksum = dataListToDoubleValue(bytes, 11, 4)
                    // Checksum puts byte 5 in the high position (shifted left 8) and ORs in byte 6
                    // masked to its low 8 bits.
                    val checksum = (bytes[5].toInt().shl(8) or (bytes[6].toInt() and 0xFF))
                    // Bytes 5 and 6 were already read, so byte 4 exists and the preset number is
                    // never null in this branch.
                    val currentPresetNumber = bytes.getOrNull(4)?.let {
                        it.toUByte().toInt().and(0x0FF)
                    }

                    val isPresetEdited = bytes.getOrNull(15)?.let{
                        it.toUByte().toInt().and(0x0FF) == 1
                    }

                    PingResponse(
                        productId = productId,
                        compL = lChecksum,
                        compR = rChecksum,
                        checksum = checksum,
                        currentPresetNumber = currentPresetNumber,
                        isPresetEdited = isPresetEdited
                    )
                }

                PingType.ATLAS_252 -> {
                    // Only 16 bytes are required, but levels are read up to index 37. A level
                    // whose three bytes run past the end decodes as 0.0 through dataListToLong
                    // instead of throwing.
                    if (bytes.size < 16) {
                        return null
                    }

                    val productId = bytes[2].toUByte().toInt().and(0x0FF)
                    val checksum = bytes[5].toInt().shl(8) or (bytes[6].toInt() and 0xFF)
                    // Levels are 3-byte fields packed back to back from index 8: A/B levels for L,
                    // then for R, then A/B reductions for L and R, then the two outputs.
                    val compressorALevelL = dataListToDoubleValue(bytes, 8, 3)
                    val compressorBLevelL = dataListToDoubleValue(bytes, 11, 3)
                    val compressorALevelR = dataListToDoubleValue(bytes, 14, 3)
                    val compressorBLevelR = dataListToDoubleValue(bytes, 17, 3)
                    val compressorAReductionL = dataListToDoubleValue(bytes, 20, 3)
                    val compressorBReductionL = dataListToDoubleValue(bytes, 23, 3)
                    val compressorAReductionR = dataListToDoubleValue(bytes, 26, 3)
                    val compressorBReductionR = dataListToDoubleValue(bytes, 29, 3)
                    val lOutputLevel = dataListToDoubleValue(bytes, 32, 3)
                    val rOutputLevel = dataListToDoubleValue(bytes, 35, 3)
                    // With at least 16 bytes, bytes 4 and 7 always exist, so neither preset field
                    // is null here.
                    val currentPresetNumber = bytes.getOrNull(4)?.let {
                        it.toUByte().toInt().and(0x0FF)
                    }

                    val isPresetEdited = bytes.getOrNull(7)?.let{
                        it.toUByte().toInt().and(0x0FF) == 1
                    }

                    PingResponse(
                        productId = productId,
                        checksum = checksum,
                        compALevelL = compressorALevelL,
                        compALevelR = compressorALevelR,
                        compBLevelL = compressorBLevelL,
                        compBLevelR = compressorBLevelR,
                        compAReductionL = compressorAReductionL,
                        compAReductionR = compressorAReductionR,
                        compBReductionL = compressorBReductionL,
                        compBReductionR = compressorBReductionR,
                        outputL = lOutputLevel,
                        outputR = rOutputLevel,
                        currentPresetNumber = currentPresetNumber,
                        isPresetEdited = isPresetEdited
                    )
                }

                PingType.EQ2_270,
                PingType.ARTIFAKT_280 -> {
                    // Here the checksum sits at bytes 34–35, so 36 bytes are required. Byte 36 is
                    // optional, and without it the preset number and edited flag are null.
                    if (bytes.size < 36) {
                        return null
                    }

                    val productId = bytes[2].toUByte().toInt().and(0x0FF)
                    val checksum = bytes[34].toInt().shl(8) or (bytes[35].toInt() and 0xFF)
                    // Bytes 6, 7 and 8 land in bits 31–24, 23–16 and 15–8, and the low byte stays
                    // zero. For example, 0x00, 0x80, 0x00 gives 0x00800000, which converts to 1.0
                    // and then a level of 100.0.
                    val envDataAdd =
                        (bytes[6].toInt() shl 24) + ((bytes[7].toInt() and 0xFF) shl 16) + ((bytes[8].toInt() and 0xFF) shl 8)
                    // Masking to 32 bits removes the Int's sign extension, so the converter sees
                    // the raw unsigned pattern.
                    val level = compLevelConvertToDouble(envDataAdd.toLong() and 0x0FFFFFFFF) * 100.0
                    // Byte 36 packs two values: the low 7 bits are the preset number and the top
                    // bit is the edited flag. For example, 0x85 gives preset 5 and edited true.
                    val currentPresetNumber = bytes.getOrNull(36)?.let {
                        it.toUByte().toInt().and(0x0FF).and(0x7F)
                    }

                    val isPresetEdited = bytes.getOrNull(36)?.let{
                        it.toUByte().toInt().and(0x0FF).shr(7) == 1
                    }

                    PingResponse(
                        productId = productId, checksum = checksum, envLevel = level,
                        currentPresetNumber = currentPresetNumber, isPresetEdited = isPresetEdited
                    )
                }

                PingType.C4_249 -> {
                    // A minimum of 34 bytes covers byte 33, so isPresetEdited is never null in
                    // this branch.
                    if (bytes.size < 34) {
                        return null
                    }

                    val productId = bytes[2].toUByte().toInt().and(0x0FF)
                    val checksum = bytes[31].toInt().shl(8) or (bytes[32].toInt() and 0xFF)

                    val currentPresetNumber = bytes.getOrNull(4)?.let {
                        it.toUByte().toInt().and(0x0FF)
                    }

                    val isPresetEdited = bytes.getOrNull(33)?.let{
                        it.toUByte().toInt().and(0x0FF) == 1
                    }

                    PingResponse(
                        productId = productId,
                        checksum = checksum,
                        currentPresetNumber = currentPresetNumber,
                        isPresetEdited = isPresetEdited
                    )
                }

                PingType.SPECTRUM_248 -> {
                    // No length guard; only index 2 is read.
                    val productId = bytes[2].toUByte().toInt().and(0x0FF)
                    PingResponse(
                        productId = productId
                    )
                }

                PingType.NEMESIS_260,
                PingType.VENTRIS_262,
                PingType.COLLIDER_263,
                PingType.PRODUCT_ID,
                PingType.SA_24X,
                -> {
                    val productId = bytes[2].toUByte().toInt().and(0x0FF)
                    PingResponse(
                        productId = productId
                    )
                }

                // NONE produces no response.
                PingType.NONE -> null
            }
        }

        /**
         * Example: three bytes 0x00, 0x40, 0x00 pack to 0x00400000, which converts to 0.5 and
         * returns 96.0.
         */
        private fun dataListToDoubleValue(dataList: ByteArray, start: Int, size: Int): Double {
            val value = dataListToLong(dataList, start, size)
            return compLevelConvertToDouble(value) * 192.0
        }

        /**
         * Packs big-endian starting at bit 24, with byte i shifted left by 24 − 8i. Three bytes
         * leave the low byte zero, and four fill all 32 bits. Returns 0 when the requested range
         * runs past the array end.
         */
        private fun dataListToLong(dataList: ByteArray, start: Int, size: Int): Long {
            if (start + size <= dataList.size) {
                var ret = 0L
                var modify = 0L
                val startBitOffset = 24
                for (i in 0 until size) {
                    // Masking as unsigned keeps a byte such as 0x80 from sign-extending into
                    // higher bits.
                    modify = dataList[start + i].toUByte().toLong().and(0xFF)
                    ret = ret or (modify shl (startBitOffset - (i * 8)))
                }
                return ret
            } else {
                return 0
            }
        }

        /**
         * Divides by 8,388,608, so 0x00800000 maps to 1.0.
         */
        private fun compLevelConvertToDouble(compLevel: Long): Double {
            var retValue = 0.0
            if (compLevel <= 0x07FFFFFF) {
                retValue = compLevel / 8_388_608.0
            } else {
                // Values above 0x07FFFFFF take this branch: subtract 1, invert 32 bits, keep the
                // low 28 bits, then negate. For example, 0xFF800000 becomes 0xFF7FFFFF, then
                // 0x00800000, giving −1.0.
                var value = compLevel - 1
                value = value xor 0xFFFFFFFFL
                value = value and 0x0FFFFFFFL
                retValue = -1.0 * value / 8_388_608.0
            }

            return retValue
        }
    }
}
