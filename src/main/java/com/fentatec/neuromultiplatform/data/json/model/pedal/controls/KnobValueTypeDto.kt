/*
 * Serializable enum of knob value units keyed by their JSON strings, each mapped to the domain
 * KnobValueType.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal.controls

import com.fentatec.neuromultiplatform.domain.entities.editor.KnobValueType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class KnobValueTypeDto {
    @SerialName("percentage") PERCENTAGE,
    @SerialName("hz") HZ,
    @SerialName("db") DB,
    @SerialName("value") VALUE,
    @SerialName("angle") ANGLE,
    @SerialName("ms") MS,
    @SerialName("division") DIVISION,
    /**
     * Without a SerialName, this constant is encoded under its own name.
     */
    UNKNOWN;

    /**
     * The when has no else branch, so any added constant fails to compile until it is mapped here.
     */
    fun toKnobValueType(): KnobValueType =
        when (this) {
            PERCENTAGE -> KnobValueType.PERCENTAGE
            HZ -> KnobValueType.HZ
            DB -> KnobValueType.DB
            VALUE -> KnobValueType.VALUE
            ANGLE -> KnobValueType.ANGLE
            MS -> KnobValueType.MS
            DIVISION -> KnobValueType.DIVISION
            UNKNOWN -> KnobValueType.VALUE // unknown types fall back to VALUE
        }
}
