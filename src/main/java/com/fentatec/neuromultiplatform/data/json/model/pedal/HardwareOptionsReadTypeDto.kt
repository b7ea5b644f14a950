/*
 * Decodes a polymorphic JSON description of a hardware-options read into one of three variants,
 * chosen by the serial name in the class discriminator, and maps it to the domain command type.
 * Each variant carries a length and a response offset and passes both unchanged to the matching
 * domain variant.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class HardwareOptionsReadTypeDto {
    abstract val length: Int
    abstract val responseOffset: Int
    abstract fun toReadType(): HardwareOptionsReadCommandType

    /**
     * The serial name "sa24xsa270" in the JSON selects this variant.
     */
    @Serializable
    @SerialName("sa24xsa270")
    data class Sa24xSa270(
        override val length: Int,
        override val responseOffset: Int
    ) : HardwareOptionsReadTypeDto() {
        /**
         * No range check happens here, so a zero or negative length or offset reaches the domain
         * object as is.
         */
        override fun toReadType() = HardwareOptionsReadCommandType.Sa24xSa270(length, responseOffset)
    }

    @Serializable
    @SerialName("sa250")
    data class Sa250(
        override val length: Int,
        override val responseOffset: Int
    ) : HardwareOptionsReadTypeDto() {
        override fun toReadType() = HardwareOptionsReadCommandType.Sa250(length, responseOffset)
    }

    @Serializable
    @SerialName("sa26x")
    data class Sa26x(
        override val length: Int,
        override val responseOffset: Int
    ) : HardwareOptionsReadTypeDto() {
        override fun toReadType() = HardwareOptionsReadCommandType.Sa26x(length, responseOffset)
    }
}
