/*
 * Lists the encodings a pedal value can be sent with, each read from and written to JSON as the
 * string in its SerialName, such as "16bit" or "presetIndex"; the names show bit width and kind.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SendTypeDto {
    @SerialName("8bitSigned")
    CONTROL_8BIT_SIGNED,

    @SerialName("8bitSa26x")
    CONTROL_8BIT_SA26X,

    @SerialName("8bitSa250_251_248_249")
    CONTROL_8BIT_SA250_251_248_249,

    @SerialName("8bitSa252")
    CONTROL_8BIT_SA252,

    @SerialName("16bit")
    CONTROL_16BIT,

    @SerialName("16bitSa26x")
    CONTROL_16BIT_SA26X,

    @SerialName("16bitSa250_251_248_249")
    CONTROL_16BIT_SA250_251_248_249,

    @SerialName("32bitSa26x")
    CONTROL_32BIT_SA26X,

    @SerialName("32bitSa250_251_248_249")
    CONTROL_32BIT_SA250_251_248_249,

    @SerialName("engageSa263")
    ENGAGE_SA263,

    @SerialName("8bitHardwareOption")
    HARDWARE_8BIT,

    @SerialName("16bitHardwareOption")
    HARDWARE_16BIT,

    @SerialName("presetIndex")
    PRESET_INDEX,

    @SerialName("16bitSa270EqLevel")
    CONTROL_16BIT_SA270_EQ_LEVEL,

    /**
     * Having no SerialName, this constant appears in JSON under its own name, UNKNOWN.
     */
    UNKNOWN
}
