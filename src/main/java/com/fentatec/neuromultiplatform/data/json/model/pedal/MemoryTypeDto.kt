/*
 * Pedal memory kinds as spelled in JSON, where EEPROM is uppercase and flash is lowercase.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MemoryTypeDto {
    @SerialName("EEPROM") EEPROM,
    @SerialName("flash") FLASH,
    /**
     * Default when the JSON omits memoryType.
     */
    UNKNOWN
}
