/*
 * Describes a pedal element decoded from JSON: a required key, a mobile-ignore flag, and a type
 * that falls back to UNKNOWN when omitted.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ElementDto(
    val type: ElementTypeDto = ElementTypeDto.UNKNOWN,
    val mobileIgnored: Boolean = false,
    val key: String,
) {
    @Serializable
    enum class ElementTypeDto {
        @SerialName("block") BLOCK,
        @SerialName("segment") SEGMENT,
        @SerialName("control") CONTROL,
        /**
         * UNKNOWN has no SerialName, so it serializes under its own name; it is also the default
         * for type.
         */
        UNKNOWN
    }
}
