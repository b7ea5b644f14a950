/*
 * Turns JSON descriptions of hardware-options read messages into domain read command types.
 * kotlinx.serialization picks the subclass from the class discriminator value, which is "type" by
 * default. toReadType then gives the matching domain variant with length and responseOffset copied
 * unchanged.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class HardwareOptionsReadMessageTypeDto {
    abstract val length: Int
    abstract val responseOffset: Int

    /**
     * Each subclass returns the domain variant of the same name, so no JSON variant can map to a
     * different domain case.
     */
    abstract fun toReadType(): HardwareOptionsReadCommandType

    @Serializable
    @SerialName("sa24xsa270")
    data class Sa24xSa270(
        override val length: Int,
        override val responseOffset: Int,
    ) : HardwareOptionsReadMessageTypeDto() {
        override fun toReadType() = HardwareOptionsReadCommandType.Sa24xSa270(
            length = length, responseOffset = responseOffset
        )
    }

    @Serializable
    @SerialName("sa250")
    data class Sa250(
        override val length: Int,
        override val responseOffset: Int,
    ) : HardwareOptionsReadMessageTypeDto() {
        override fun toReadType() = HardwareOptionsReadCommandType.Sa250(
            length = length, responseOffset = responseOffset
        )
    }

    @Serializable
    @SerialName("sa26x")
    data class Sa26x(
        override val length: Int,
        override val responseOffset: Int,
    ) : HardwareOptionsReadMessageTypeDto() {
        override fun toReadType() = HardwareOptionsReadCommandType.Sa26x(
            length = length, responseOffset = responseOffset
        )
    }
}
