/*
 * Holds top-level helpers for the pedal communication code, exposed to Java under the class name
 * PedalApiKt through the JvmName annotation. isBootMode reads marker bytes from a byte array at
 * the positions given by a BootModeInfo. getFirmwareVersionOffset copies a FirmwareVersionOffset
 * into a Pair. availableFirmwareVersion maps product ids to version strings. disableReadBack is a
 * mutable top-level flag shared by every caller in the process.
 */
@file:JvmName("PedalApiKt")

package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.domain.entities.firmware.BootModeInfo
import com.fentatec.neuromultiplatform.domain.entities.firmware.FirmwareVersionOffset

const val PRESET_MEMORY_AREA_BYTE_SIZE = 4096

/**
 * Global state: any code that sets this changes it for every reader.
 */
var disableReadBack = false

// An explicit flag wins; otherwise the marker bytes decide whether the pedal is in boot mode.
fun isBootMode(info: BootModeInfo, byteArray: ByteArray): Boolean {
    info.isBootModeDisabled?.let { return it }
    val first = info.firstParam
    val second = info.secondParam
    if (first != null && second != null) {
        // With both params set, the first byte must equal its value and the second only has to
        // reach its value. For example, first {index 2, value 1} and second {index 3, value 4}
        // with bytes[2]=1 and bytes[3]=6 give true. Bytes compare as signed, so a value above 127
        // turns negative after toByte. An index past the array end throws.
        return byteArray[first.byteIndex] == first.value.toByte() &&
                byteArray[second.byteIndex] >= second.value.toByte()
    }
    if (first != null) {
        return byteArray[first.byteIndex] == first.value.toByte()
    }
    // Reached when there is no flag and no first param, including the case where only secondParam
    // is set, so the default answer is boot mode.
    return true
}

fun getFirmwareVersionOffset(firmVersionOffset: FirmwareVersionOffset): Pair<Int, Int> {
    return Pair(firmVersionOffset.first, firmVersionOffset.second)
}

// Latest firmware version known for a product id, or null when none is known.
fun availableFirmwareVersion(productId: Int) =
    when (productId) {
        163 -> {
            "1.15"
        }
        164 -> {
            "1.21"
        }
        220 -> {
            "1.05"
        }
        221 -> {
            "1.05"
        }
        223 -> {
            "1.08"
        }
        224 -> {
            "1.08"
        }
        225 -> {
            "1.06"
        }
        226 -> {
            "1.06"
        }
        227 -> {
            "1.05"
        }
        228 -> {
            "1.05"
        }
        240 -> {
            "1.10"
        }
        241 -> {
            "1.10"
        }
        242 -> {
            "1.10"
        }
        243 -> {
            "1.11"
        }
        244 -> {
            "1.05"
        }
        245 -> {
            "1.05"
        }
        246 -> {
            "1.05"
        }
        247 -> {
            "1.09"
        }
        248 -> {
            "1.11"
        }
        249 -> {
            "1.22"
        }
        250 -> {
            "1.10"
        }
        251 -> {
            "1.10"
        }
        252 -> {
            "1.12"
        }
        260 -> {
            "1.25"
        }
        261 -> {
            "1.27"
        }
        262 -> {
            "1.26"
        }
        // Two product ids share one version through a combined branch.
        263,
        264 -> {
            "1.16"
        }
        270 -> {
            "1.21"
        }
        280 -> {
            "1.11"
        }
        281 -> {
            "1.11"
        }

        else -> null
    }
